/*
 * Reply to the feedback post, holding its status and message strings.
 */
package shivam.cvm.pinglearn.FeebackAPI;

public class FeedbackResponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
