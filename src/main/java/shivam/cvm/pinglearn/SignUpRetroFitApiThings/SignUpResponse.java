package shivam.cvm.pinglearn.SignUpRetroFitApiThings;

import shivam.cvm.pinglearn.loginRetroFitApiThings.LoginResponse;

/**
 * The sign-up answer carries what a login answer does: status, msg, token and the new user's data.
 */
public class SignUpResponse extends LoginResponse {
}
