/*
 * Declares a Retrofit POST to the path in urls.reportAPI that sends a ReportRequest as its body
 * and returns a ReportResponse, under a fixed Basic Authorization header.
 */
package shivam.cvm.pinglearn.ReportAPI;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import shivam.cvm.pinglearn.urls;

public interface ReportAPI {
        @Headers("Authorization: Basic <BASIC_AUTH_CREDENTIALS>")
        @POST(urls.reportAPI)
        Call<ReportResponse> reportResponse(@Body ReportRequest request);
}
