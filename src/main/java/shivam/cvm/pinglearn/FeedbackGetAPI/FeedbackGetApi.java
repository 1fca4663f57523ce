/*
 * Retrofit endpoint posting userId as a form-encoded field to urls.feedbackGetApi with a fixed
 * Basic Authorization header, returning FeebackGetResponse.
 */
package shivam.cvm.pinglearn.FeedbackGetAPI;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface FeedbackGetApi {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @FormUrlEncoded
        @POST(urls.feedbackGetApi)
        Call<FeebackGetResponse> feedbackGetResponse(@Field("userId") String userId);
}
