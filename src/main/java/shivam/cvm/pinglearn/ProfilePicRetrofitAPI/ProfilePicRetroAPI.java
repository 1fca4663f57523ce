/*
 * Declares a form-encoded Retrofit POST to the path in urls.avatars that sends one form field
 * named "data" and returns an AvatarsResponse, under a fixed Basic Authorization header.
 */
package shivam.cvm.pinglearn.ProfilePicRetrofitAPI;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface ProfilePicRetroAPI {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @FormUrlEncoded
        @POST(urls.avatars)
        Call<AvatarsResponse> avatarsResponse(@Field("data") String data);
}
