/*
 * Declares a Retrofit POST to the path in urls.signUpAPI that sends a SignUpRequest and returns a
 * SignUpResponse, under a fixed Basic Authorization header.
 */
package shivam.cvm.pinglearn.SignUpRetroFitApiThings;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface SignUpApi {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.signUpAPI)
        Call<SignUpResponse> getSignUpStatus(@Body SignUpRequest request);
}
