/*
 * Declares one Retrofit call that posts a SignRequest body to the login path, with a fixed Basic
 * Authorization header, returning a LoginResponse.
 */
package shivam.cvm.pinglearn.loginRetroFitApiThings;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginInApi {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST("login")
        Call<LoginResponse> signInStatus(@Body SignRequest user);
}
