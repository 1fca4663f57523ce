/*
 * Request body for resetting a forgotten password, carrying only the username and the new
 * password, without the old one.
 */
package shivam.cvm.pinglearn.forgetPasswordChangeApiThings;

public class ForgetChangePasswordRequest {
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
