/*
 * One server message in FirstRunResponse, read-only. It has the same nine fields
 * DatabaseHelper.cloudMessage takes: _id, student, teacher and subject ids, text, attachment,
 * extension, send time and sender, all strings.
 */
package shivam.cvm.pinglearn.FirstRunMessagesRetroFitAPI;

public class DataItem {
    private String _id;
    private String stuId;
    private String teachId;
    private String subId;
    private String msg;
    private String attachment;
    private String extension;
    private String sendTime;
    private String msgBy;

    public String get_id() {
        return _id;
    }

    public String getStuId() {
        return stuId;
    }

    public String getTeachId() {
        return teachId;
    }

    public String getSubId() {
        return subId;
    }

    public String getMsg() {
        return msg;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getExtension() {
        return extension;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getMsgBy() {
        return msgBy;
    }
}
