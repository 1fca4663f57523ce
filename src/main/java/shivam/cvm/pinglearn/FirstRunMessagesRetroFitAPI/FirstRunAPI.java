/*
 * Retrofit endpoint posting a FirstRunRequest body to urls.firstRunMsgAPI with a fixed Basic
 * Authorization header, answered by FirstRunResponse.
 */
package shivam.cvm.pinglearn.FirstRunMessagesRetroFitAPI;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface FirstRunAPI {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.firstRunMsgAPI)
        Call<FirstRunResponse> receiveResponse(@Body FirstRunRequest request);
}
