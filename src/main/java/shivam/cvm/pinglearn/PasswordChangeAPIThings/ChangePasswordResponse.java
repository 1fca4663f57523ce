/*
 * The change-password answer, read back as a status string and a message.
 */
package shivam.cvm.pinglearn.PasswordChangeAPIThings;

public class ChangePasswordResponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
