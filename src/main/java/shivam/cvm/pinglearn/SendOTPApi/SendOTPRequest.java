/*
 * Request body for sending a one-time code, carrying the cCode value, the phone number and the
 * email address.
 */
package shivam.cvm.pinglearn.SendOTPApi;

public class SendOTPRequest {
    private String cCode;
    private String phone;
    private String email;

    public void setcCode(String cCode) {
        this.cCode = cCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
