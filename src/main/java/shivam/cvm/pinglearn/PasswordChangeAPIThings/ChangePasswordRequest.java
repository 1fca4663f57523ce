/*
 * Request body for changing a password while signed in, carrying the username, the current
 * password and the new password, each set by its own setter.
 */
package shivam.cvm.pinglearn.PasswordChangeAPIThings;

public class ChangePasswordRequest {
    private String username;
    private String password;
    private String newpassword;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }
}
