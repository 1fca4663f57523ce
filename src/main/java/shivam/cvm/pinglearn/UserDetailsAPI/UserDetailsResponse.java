/*
 * The user-details answer, read back as a status string and a message.
 */
package shivam.cvm.pinglearn.UserDetailsAPI;

public class UserDetailsResponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
