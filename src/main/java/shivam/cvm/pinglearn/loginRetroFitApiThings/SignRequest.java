/*
 * Request body for login, carrying a username and password, or the fbid or gid value, together
 * with the registration token. Each field is set through its own setter.
 */
package shivam.cvm.pinglearn.loginRetroFitApiThings;

public class SignRequest {
    private String username;
    private String password;
    private String fbid;
    private String gid;
    private String regToken;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setRegToken(String regToken) {
        this.regToken = regToken;
    }
}
