/*
 * Declares a Retrofit POST to the path in urls.changePasswordApi that sends a
 * ChangePasswordRequest as its body and returns a ChangePasswordResponse, under a fixed Basic
 * Authorization header.
 */
package shivam.cvm.pinglearn.PasswordChangeAPIThings;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface ChangePasswordApi {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.changePasswordApi)
        Call<ChangePasswordResponse> changePasswordResponse(@Body ChangePasswordRequest request);
}
