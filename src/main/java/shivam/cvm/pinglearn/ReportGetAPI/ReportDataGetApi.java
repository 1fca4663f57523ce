/*
 * One report entry as the report-fetch call returns it: an id, the message, the reported message
 * and the response given to it.
 */
package shivam.cvm.pinglearn.ReportGetAPI;

public class ReportDataGetApi {
    private String id;
    private String msg;
    private String reportedMsg;
    private String response;

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getReportedMsg() {
        return reportedMsg;
    }

    public String getResponse() {
        return response;
    }
}
