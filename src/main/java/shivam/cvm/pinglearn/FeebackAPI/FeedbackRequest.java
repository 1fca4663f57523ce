/*
 * Request body for FeedbackAPI, built only through setters. With no getters, its private fields
 * are read only when the body is serialized, and every value, rating included, is a string.
 */
package shivam.cvm.pinglearn.FeebackAPI;

public class FeedbackRequest {
    private String userId;
    private String app;
    private String rating;
    private String response;
    private String feedback;
    private String android;
    private String model;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
