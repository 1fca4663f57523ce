/*
 * Request body for the message-receive call: a list of message ids together with the student id
 * and the seenBy and recBy values, so one request covers several messages.
 */
package shivam.cvm.pinglearn.MessageReceiveAPI;

import java.util.List;

public class MessageReceiveRequest {
    private List<String> msgId;
    private String stuId;
    private String seenBy;
    private String recBy;

    public void setMsgId(List<String> msgId) {
        this.msgId = msgId;
    }

    public void setStuId(String stuId) {
        this.stuId = stuId;
    }

    public void setSeenBy(String seenBy) {
        this.seenBy = seenBy;
    }

    public void setRecBy(String recBy) {
        this.recBy = recBy;
    }
}
