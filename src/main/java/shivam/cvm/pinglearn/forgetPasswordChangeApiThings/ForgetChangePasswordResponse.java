/*
 * The forgotten-password reset answer, read back as a status string and a message.
 */
package shivam.cvm.pinglearn.forgetPasswordChangeApiThings;

public class ForgetChangePasswordResponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
