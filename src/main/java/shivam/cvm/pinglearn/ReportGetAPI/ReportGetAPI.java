/*
 * Declares a form-encoded Retrofit POST to the path in urls.reportGetAPI that sends only a userId
 * field and returns that user's reports as a ReportGetResponse.
 */
package shivam.cvm.pinglearn.ReportGetAPI;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface ReportGetAPI {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @FormUrlEncoded
        @POST(urls.reportGetAPI)
        Call<ReportGetResponse> reportResponse(@Field("userId") String userId);
}
