/*
 * Declares a Retrofit POST to the path in urls.forgetChangePasswordApi that sends a
 * ForgetChangePasswordRequest and returns a ForgetChangePasswordResponse.
 */
package shivam.cvm.pinglearn.forgetPasswordChangeApiThings;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface ForgetChangePasswordApi {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.forgetChangePasswordApi)
        Call<ForgetChangePasswordResponse> changePasswordResponse(@Body ForgetChangePasswordRequest request);
}
