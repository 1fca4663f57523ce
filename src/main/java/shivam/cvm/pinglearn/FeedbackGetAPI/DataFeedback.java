/*
 * One entry in FeebackGetResponse's data list: a feedback's id, text, app version and response,
 * all read-only strings.
 */
package shivam.cvm.pinglearn.FeedbackGetAPI;

public class DataFeedback {
    private String id;
    private String feedback;
    private String appversion;
    private String response;

    public String getId() {
        return id;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getAppversion() {
        return appversion;
    }

    public String getResponse() {
        return response;
    }
}
