/*
 * Reply of FirstRunAPI: a status string and the list of DataItem messages.
 */
package shivam.cvm.pinglearn.FirstRunMessagesRetroFitAPI;

import java.util.List;

public class FirstRunResponse {
    private String status;
    private List<DataItem> data;

    public String getStatus() {
        return status;
    }

    public List<DataItem> getData() {
        return data;
    }
}
