/*
 * Request body for sign-up. It holds the first and second name, password, date of birth, email,
 * referral code, phone with its cCode, the registration token, and the fbId and gId values. The
 * answer comes back as SignUpResponse, which has the same shape as LoginResponse.
 */
package shivam.cvm.pinglearn.SignUpRetroFitApiThings;

public class SignUpRequest {
    private String firstName;
    private String secondName;
    private String password;
    private String dob;
    private String email;
    private String fbId;
    private String gId;
    private String referralCode;
    private String phone;
    private String regToken;
    /**
     * cCode travels with the phone number here, as it does in SendOTPRequest.
     */
    private String cCode;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegToken(String regToken) {
        this.regToken = regToken;
    }

    public void setcCode(String cCode) {
        this.cCode = cCode;
    }
}
