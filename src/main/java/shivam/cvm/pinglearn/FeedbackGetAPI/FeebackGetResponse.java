/*
 * Reply of FeedbackGetApi: a status string and the list of DataFeedback entries.
 */
package shivam.cvm.pinglearn.FeedbackGetAPI;

import java.util.List;

public class FeebackGetResponse {
    private String status;
    private List<DataFeedback> data;

    public String getStatus() {
        return status;
    }

    public List<DataFeedback> getData() {
        return data;
    }
}
