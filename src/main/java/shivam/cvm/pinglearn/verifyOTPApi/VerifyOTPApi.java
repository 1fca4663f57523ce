/*
 * Retrofit call that POSTs a phone and OTP to urls.verifyOTPApi with a fixed Basic authorization
 * header, returning status and message.
 */
package shivam.cvm.pinglearn.verifyOTPApi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface VerifyOTPApi {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.verifyOTPApi)
        Call<VerifyOTPResponse> verifyOTPResponse(@Body VerifyOTPRequest request);
}
