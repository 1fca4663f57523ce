/*
 * Request body for reporting a message. It carries the user id, the message id and text, the
 * reportedMsg text, the reportedBy value and a response field, each set through its own setter.
 */
package shivam.cvm.pinglearn.ReportAPI;

public class ReportRequest {
    private String userId;
    private String response;
    private String msg;
    private String msgId;
    private String reportedBy;
    private String reportedMsg;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setReportedBy(String reportedBy) {
        this.reportedBy = reportedBy;
    }

    public void setReportedMsg(String reportedMsg) {
        this.reportedMsg = reportedMsg;
    }
}
