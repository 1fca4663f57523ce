/*
 * Request body for the logout call, holding the user id, the registration token, the logout value
 * and the session token. Each is set by its own setter, and there are no getters.
 */
package shivam.cvm.pinglearn.LogoutAPI;

public class LogoutRequest {
    private String userId;
    private String regToken;
    private String logout;
    private String token;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegToken(String regToken) {
        this.regToken = regToken;
    }

    public void setLogout(String logout) {
        this.logout = logout;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
