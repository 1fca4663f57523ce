/*
 * Holds one chat message as plain strings, copied field by field from a database row; the
 * constructor only assigns, in the same order as its parameters.
 */
package shivam.cvm.pinglearn.ChatActivity;

/** A stored chat message, with the fields ChatActivity reads. */
public class DBtoCHAT {

    /**
     * All fields are public and mutable; messageBy "0" marks the student's own message, as the
     * chat adapter reads it.
     */
    public String cloudMessageID, studentID, teacherID, subjectID, message, attachment, extenstion, sendTime,
            sendStatus, isSeen, messageBy;

    public DBtoCHAT(String cloudMessageID, String studentID, String teacherID, String subjectID, String message,
                    String attachment, String extenstion, String sendTime, String sendStatus, String isSeen,
                    String messageBy) {
        this.cloudMessageID = cloudMessageID;
        this.studentID = studentID;
        this.teacherID = teacherID;
        this.subjectID = subjectID;
        this.message = message;
        this.attachment = attachment;
        this.extenstion = extenstion;
        this.sendTime = sendTime;
        this.sendStatus = sendStatus;
        this.isSeen = isSeen;
        this.messageBy = messageBy;
    }
}
