/*
 * Request body for sending one chat message. It carries the student, teacher and subject ids, the
 * text and who sent it, the sender's first name, an optional attachment with its extension, and
 * the seen and local times. The keys of the body follow these field names.
 */
package shivam.cvm.pinglearn.messageSendRetroFirApiThings;

public class MessageSentRequest {
    private String stuId;
    private String msg;
    private String firstName;
    private String msgBy;
    private String teachId;
    private String subId;
    private String attachment;
    private String extension;
    /**
     * Times are kept as strings, so whatever format the caller builds is sent unchanged.
     */
    private String seenTime;
    private String localTime;

    public void setStuId(String stuId) {
        this.stuId = stuId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMsgBy(String msgBy) {
        this.msgBy = msgBy;
    }

    public void setTeachId(String teachId) {
        this.teachId = teachId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSeenTime(String seenTime) {
        this.seenTime = seenTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }
}
