/*
 * Declares one Retrofit call: a POST to the path in urls.logoutAPI with a LogoutRequest as its
 * body, answered by a LogoutResponse.
 */
package shivam.cvm.pinglearn.LogoutAPI;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface LogoutAPI {
        /**
         * Every logout call carries this fixed Basic Authorization header.
         */
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.logoutAPI)
        Call<LogoutResponse> logoutResponse(@Body LogoutRequest request);
}
