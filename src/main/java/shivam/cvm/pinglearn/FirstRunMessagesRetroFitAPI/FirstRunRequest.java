/*
 * Request body for FirstRunAPI, filled only through setters. newmsg, user, send time, subject and
 * page are all strings, so the caller must turn page numbers into text.
 */
package shivam.cvm.pinglearn.FirstRunMessagesRetroFitAPI;

public class FirstRunRequest {
    private String newmsg;
    private String userId;
    private String sendTime;
    private String subId;
    private String page;

    public void setNewmsg(String newmsg) {
        this.newmsg = newmsg;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
