/*
 * Uses the same request and answer types as SendOTPApi but posts to urls.sendOTPApiForget, the
 * path for the forgot-password flow.
 */
package shivam.cvm.pinglearn.SendOTPApi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface SendOTPApiForget {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.sendOTPApiForget)
        Call<SendOTPResponse> sendOTPStatus(@Body SendOTPRequest request);
}
