/*
 * The message-receive answer, read back as a status string and a message.
 */
package shivam.cvm.pinglearn.MessageReceiveAPI;

public class MessageReceiveResponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
