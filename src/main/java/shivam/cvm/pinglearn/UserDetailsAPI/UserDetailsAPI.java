/*
 * Declares a Retrofit POST to the path in urls.basicInfoAPI that sends a UserDetailsRequest and
 * returns a UserDetailsResponse, under a fixed Basic Authorization header.
 */
package shivam.cvm.pinglearn.UserDetailsAPI;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface UserDetailsAPI {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.basicInfoAPI)
        Call<UserDetailsResponse> userDetailsResponse(@Body UserDetailsRequest request);
}
