/*
 * Retrofit endpoint posting a FeedbackRequest as the request body to urls.feedbackAPI, with a
 * fixed Basic Authorization header.
 */
package shivam.cvm.pinglearn.FeebackAPI;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface FeedbackAPI {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.feedbackAPI)
        Call<FeedbackResponse> feedbackResponse(@Body FeedbackRequest request);
}
