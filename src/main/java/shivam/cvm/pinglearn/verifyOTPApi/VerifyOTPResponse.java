/*
 * Status and message returned by either OTP-verification call, read through getters.
 */
package shivam.cvm.pinglearn.verifyOTPApi;

public class VerifyOTPResponse {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
