/*
 * Body holding the phone and numeric OTP passed to both OTP-verifying calls.
 */
package shivam.cvm.pinglearn.verifyOTPApi;

public class VerifyOTPRequest {
    private String phone;
    private int otp;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOtp(int otp) {
        this.otp = otp;
    }
}
