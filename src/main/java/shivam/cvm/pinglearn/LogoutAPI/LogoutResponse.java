/*
 * The logout answer, read back as a status string and a message.
 */
package shivam.cvm.pinglearn.LogoutAPI;

public class LogoutResponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
