/*
 * Declares a Retrofit POST to the path in urls.messageReceiveAPI that sends a
 * MessageReceiveRequest as its body and returns a MessageReceiveResponse, under a fixed Basic
 * Authorization header.
 */
package shivam.cvm.pinglearn.MessageReceiveAPI;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface MessageReceiveAPI {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.messageReceiveAPI)
        Call<MessageReceiveResponse> receiveResponse(@Body MessageReceiveRequest request);
}
