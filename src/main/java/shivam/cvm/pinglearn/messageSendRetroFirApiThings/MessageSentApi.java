/*
 * Declares a Retrofit POST to the path in urls.messageSentApi that sends a MessageSentRequest and
 * returns a MessageSentResponse, under a fixed Basic Authorization header.
 */
package shivam.cvm.pinglearn.messageSendRetroFirApiThings;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface MessageSentApi {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.messageSentApi)
        Call<MessageSentResponse> messageSentResponse(@Body MessageSentRequest request);
}
