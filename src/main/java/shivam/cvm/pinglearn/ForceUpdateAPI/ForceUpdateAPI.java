/*
 * Retrofit endpoint posting one form field named data to the relative path forceupdate, with a
 * fixed Basic Authorization header, answered by ForceUpdateResponse.
 */
package shivam.cvm.pinglearn.ForceUpdateAPI;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface ForceUpdateAPI {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @FormUrlEncoded
        @POST("forceupdate")
        Call<ForceUpdateResponse> forceUpdateResponse(@Field("data") String data);
}
