/*
 * Walks the launcher, sign-up, log-in and forgot-password screens under Robolectric by typing into
 * fields and clicking buttons. It checks the dialogs shown, the stored shared preferences and the
 * users held by TestSupport's server. The server is reached through urls.baseUrl. errorStatus
 * rewrites that path so later calls get an HTTP error status, and TestSupport.offline sets up the
 * no-connection case. Progress and failure dialogs are SweetAlertDialogs read through
 * ShadowDialog, and follow, next and dialogText are shared with StartScreensTest.
 */
package shivam.cvm.pinglearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shivam.cvm.pinglearn.StartScreensTest.dialogText;
import static shivam.cvm.pinglearn.StartScreensTest.follow;
import static shivam.cvm.pinglearn.StartScreensTest.next;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pinglearn.R;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.loginsection.LoginActivity;
import shivam.cvm.pinglearn.loginsection.fragment_forgetpassword;
import shivam.cvm.pinglearn.loginsection.fragment_login;
import shivam.cvm.pinglearn.signupsection.General_info;
import shivam.cvm.pinglearn.signupsection.SignupActivity;

/** Sign up, the OTP from an SMS, log in, forgot password and the offline dialog. */
@RunWith(RobolectricTestRunner.class)
public class SignupLoginTest {

    /**
     * The application context, used to read shared preferences and string resources and to send
     * the SMS broadcast.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.start();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** An SMS_RECEIVED broadcast of one 3GPP message with text, as the phone delivers it. */
    private void receiveSms(String text) {
        // The fixed header bytes are written as given, and only the last one varies: the message
        // length in characters.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 0, 0x62, 0x10, 0x71, 0x12, 0, 0, 0, (byte) text.length()});
        // Packs each character's low 7 bits into acc and writes each full byte out, lowest bits
        // first. For two characters, the first leaves bits at 7 and writes nothing. The second,
        // shifted left by 7, raises bits to 14, so one byte is written and 6 bits remain.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc & 0xff);
        }
        // The bits left in a partial byte are written last. In the two-character case that is the
        // sixth bit group, which makes two bytes in all.
        if (bits > 0) pdu.write(acc);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The pdus array and the format extra are what an SMS_RECEIVED broadcast carries, and the
        // message is read from them.
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        TestSupport.await(() -> true);
    }

    /** Whether a "Please wait" progress dialog is on screen. */
    private static boolean loadingShown() {
        // Only a showing SweetAlertDialog of the progress type counts, so a failure dialog on
        // screen is not taken for loading.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SweetAlertDialog && d.isShowing()
                && ((SweetAlertDialog) d).getAlerType() == SweetAlertDialog.PROGRESS_TYPE);
    }

    /** The text of the failure on screen once the loading is gone; the failure is then confirmed. */
    private static String failureShown() {
        // Waits for the loading to go first, because the failure dialog replaces it.
        TestSupport.await(() -> !loadingShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String text = dialogText();
        // Confirming dismisses the failure, so the next step starts with no dialog on screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        return text;
    }

    /** Calls made from now on get an HTTP error status with no body (the stand-ins serve nothing under /none/), or not. */
    private static void errorStatus(boolean on) {
        // Either way the call only changes a path segment that is present. For example, calling it
        // with true twice leaves "/none/" in place, because the second replace finds no "/api/".
        urls.baseUrl = on ? urls.baseUrl.replace("/api/", "/none/") : urls.baseUrl.replace("/none/", "/api/");
    }

    @Test
    public void signUpChecksTheFormThenOtpFromSmsOpensGeneralInfo() {
        CompleteHome home = Robolectric.buildActivity(CompleteHome.class).setup().get();
        click(home, R.id.signup_button_complete_home);
        SignupActivity signup = follow(SignupActivity.class);
        type(signup, R.id.first_name, "Asha");
        type(signup, R.id.email, "asha@example.com");
        type(signup, R.id.password_signup, "secret1");
        type(signup, R.id.date_of_birth, "01 Jan, 2005");
        type(signup, R.id.mobileNo, "98765");
        // A five-digit number is rejected on the form before any call, with the short-number
        // message.
        click(signup, R.id.sign_up);
        assertEquals(app.getString(R.string.mobileNoShortErrorMessage), dialogText());

        type(signup, R.id.mobileNo, "9876543210");
        click(signup, R.id.sign_up);
        View otpPanel = signup.findViewById(R.id.OTPPannel);
        // The OTP panel appears only once the server has accepted the number.
        TestSupport.await(() -> otpPanel.getVisibility() == View.VISIBLE);

        // The SMS alone enters the OTP and completes sign-up, so the sign-up screen finishes
        // without a submit click.
        receiveSms("Your OTP is " + TestSupport.otp("9876543210"));
        TestSupport.await(() -> signup.isFinishing());
        General_info info = follow(General_info.class);
        assertEquals("true", SharedPreferenceHandler.sharedPreferencesGet(app, "LOGIN_STATUS"));
        // TestSupport.server().find returns the server's own map for the user, so later changes on
        // the server show in it.
        Map<String, Object> user = TestSupport.server().find("phone", "9876543210");
        assertEquals(user.get("id"), SharedPreferenceHandler.sharedPreferencesGet(app, "USER_ID"));
        assertEquals(user.get("uniqueCode"), SharedPreferenceHandler.sharedPreferencesGet(app, "REFERRAL_CODE"));

        // General info left with Back; logged in again on a fresh device, a tap on a tutor asks for it
        info.onBackPressed();
        // Clearing the whole preference file makes the app look like a fresh device, with no login
        // or user data.
        app.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = openLogin();
        type(login, R.id.username, "9876543210");
        type(login, R.id.password, "secret1");
        click(login, R.id.login_btn);
        TestSupport.await(login::isFinishing);
        HomeActivity chats = follow(HomeActivity.class);
        // The subject buttons appear only after the chats screen has loaded, so the test waits for
        // them.
        TestSupport.await(() -> chats.findViewById(R.id.maths) != null);
        click(chats, R.id.maths);
        info = follow(General_info.class);
        ((Spinner) info.findViewById(R.id.info_grade)).setSelection(1);
        type(info, R.id.info_city, "Kochi");
        type(info, R.id.info_school, "Hill School");
        click(info, R.id.info_submit);
        TestSupport.await(info::isFinishing);
        follow(HomeActivity.class);
        // The map comes from the server, so "Kochi" here shows the submitted form reached it.
        assertEquals("Kochi", user.get("city"));
    }

    @Test
    public void signUpShowsTheFailureOfAnErrorStatusAtEachStepAndAShortOtpLeavesNoLoading() {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        type(signup, R.id.first_name, "Asha");
        type(signup, R.id.email, "asha@example.com");
        type(signup, R.id.password_signup, "secret1");
        type(signup, R.id.date_of_birth, "01 Jan, 2005");
        type(signup, R.id.mobileNo, "9876543210");
        errorStatus(true);
        click(signup, R.id.sign_up);
        // An error status on the first sign-up call shows the general failure message.
        assertEquals(Constants.ON_FAILURE_MESSAGE, failureShown());

        errorStatus(false);
        click(signup, R.id.sign_up);
        View otpPanel = signup.findViewById(R.id.OTPPannel);
        TestSupport.await(() -> otpPanel.getVisibility() == View.VISIBLE);
        type(signup, R.id.otptext, "12");
        click(signup, R.id.submitOTP);
        // A two-digit OTP is rejected on the screen with this message, before any loading starts.
        assertEquals("OTP should be of 4 digits", dialogText());
        assertFalse(loadingShown());

        // verify OTP's failure only takes the loading away
        type(signup, R.id.otptext, TestSupport.otp("9876543210"));
        errorStatus(true);
        click(signup, R.id.submitOTP);
        TestSupport.await(() -> !loadingShown());
        // After the failed verify, the OTP panel stays, so the user can submit again.
        assertEquals(View.VISIBLE, otpPanel.getVisibility());

        errorStatus(false);
        click(signup, R.id.submitOTP);
        errorStatus(true); // for the sign-up call made once the OTP is verified
        assertEquals(Constants.ON_FAILURE_MESSAGE, failureShown());
        // The final failure keeps the user on the sign-up screen.
        assertFalse(signup.isFinishing());
    }

    private LoginActivity openLogin() {
        CompleteHome home = Robolectric.buildActivity(CompleteHome.class).setup().get();
        click(home, R.id.login_button_complete_home);
        return follow(LoginActivity.class);
    }

    private Fragment shown(LoginActivity login) {
        // TestSupport.await is called with a condition already true before the container's
        // fragment is read.
        TestSupport.await(() -> true);
        return login.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void logInChecksFieldsPasswordAndBlockingThenOpensHome() {
        TestSupport.user("9876543210", "secret1");
        TestSupport.user("9123456780", "secret2").put("blockingStatus", true);
        LoginActivity login = openLogin();
        assertTrue(shown(login) instanceof fragment_login);

        click(login, R.id.login_btn);
        // Empty fields are rejected with this message.
        assertEquals("Username or password can't be Empty", dialogText());

        EditText password = (EditText) login.findViewById(R.id.password);
        click(login, R.id.showPassword);
        // The show-password button turns the field into visible-password input.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());

        type(login, R.id.username, "9876543210");
        type(login, R.id.password, "wrong");
        click(login, R.id.login_btn);
        // The server rejects a wrong password, and the answer arrives later, so the test waits for
        // its dialog.
        TestSupport.await(() -> "Wrong password".equals(dialogText()));

        type(login, R.id.username, "9123456780");
        type(login, R.id.password, "secret2");
        click(login, R.id.login_btn);
        // A user the server marks as blocked gets this dialog even with the right password.
        TestSupport.await(() -> "Sorry you are blocked".equals(dialogText()));

        // a Facebook account the server doesn't know, then the typed name and password
        click(login, R.id.signin_with_fb);
        // An account with only an unknown Facebook id is not found on the server.
        SignInTest.answer(login, new Intent().putExtra("id", "fb-0"));
        TestSupport.await(() -> "No account found".equals(dialogText()));
        type(login, R.id.username, "9876543210");
        type(login, R.id.password, "secret1");
        click(login, R.id.login_btn);
        TestSupport.await(() -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        // The first name and blocked flag are stored from the server's user, and the password is
        // not kept in preferences.
        assertEquals("Asha", SharedPreferenceHandler.sharedPreferencesGet(app, "FIRST_NAME"));
        assertEquals("false", SharedPreferenceHandler.sharedPreferencesGet(app, "BLOCKED"));
        assertFalse(app.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE).contains("PASSWORD"));
    }

    @Test
    public void logInGivenAnErrorStatusTakesTheLoadingAwayAndStays() {
        TestSupport.user("9876543210", "secret1");
        LoginActivity login = openLogin();
        shown(login);
        type(login, R.id.username, "9876543210");
        type(login, R.id.password, "secret1");
        errorStatus(true);
        click(login, R.id.login_btn);
        TestSupport.await(() -> !loadingShown());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordRejectsAMismatchThenSetsTheNewOneAndReturnsToLogin() {
        Map<String, Object> user = TestSupport.user("9876543210", "secret1");
        LoginActivity login = openLogin();
        shown(login);
        click(login, R.id.forget_password);
        assertTrue(shown(login) instanceof fragment_forgetpassword);
        // The country spinner holds more than one entry.
        assertTrue(((Spinner) login.findViewById(R.id.countryListSpinner)).getCount() > 1);

        type(login, R.id.mobileNumbers, "9876543210");
        click(login, R.id.send_otp);
        View otpLayout = login.findViewById(R.id.send_otp_received_layout);
        TestSupport.await(() -> otpLayout.getVisibility() == View.VISIBLE);
        type(login, R.id.otp1digit, TestSupport.otp("9876543210"));
        click(login, R.id.verify_otp);
        View change = login.findViewById(R.id.changePasswordLayout);
        TestSupport.await(() -> change.getVisibility() == View.VISIBLE);

        type(login, R.id.new_password, "newpass1");
        type(login, R.id.confirm_password, "newpass2");
        click(login, R.id.changePassword);
        // A mismatch shows this dialog and clears the new-password field.
        assertEquals("Password Doesn't Match", dialogText());
        assertEquals("", ((EditText) login.findViewById(R.id.new_password)).getText().toString());

        type(login, R.id.new_password, "newpass1");
        type(login, R.id.confirm_password, "newpass1");
        click(login, R.id.changePassword);
        // The server's stored password changes before the confirmation dialog shows.
        TestSupport.await(() -> "newpass1".equals(user.get("password")) && "Password changed".equals(dialogText()));
        // Confirming the dialog puts the login fragment back in the container.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(shown(login) instanceof fragment_login);

        login.onBackPressed();
        // Back from the login screen starts the launcher screen.
        assertEquals(CompleteHome.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordShowsTheFailureOfAnErrorStatusAtEachStep() {
        TestSupport.user("9876543210", "secret1");
        LoginActivity login = openLogin();
        shown(login);
        click(login, R.id.forget_password);
        shown(login);
        type(login, R.id.mobileNumbers, "9876543210");
        errorStatus(true);
        click(login, R.id.send_otp);
        // Checked right after the click, before any waiting, while the request is still running.
        assertTrue("the loading stays while the request runs", loadingShown());
        assertEquals(Constants.ON_FAILURE_MESSAGE, failureShown());

        errorStatus(false);
        click(login, R.id.send_otp);
        View otpLayout = login.findViewById(R.id.send_otp_received_layout);
        TestSupport.await(() -> otpLayout.getVisibility() == View.VISIBLE);
        type(login, R.id.otp1digit, TestSupport.otp("9876543210"));
        errorStatus(true);
        click(login, R.id.verify_otp);
        // A failed verify shows "Something went wrong" instead of the general failure message.
        assertEquals("Something went wrong", failureShown());

        errorStatus(false);
        click(login, R.id.verify_otp);
        View change = login.findViewById(R.id.changePasswordLayout);
        TestSupport.await(() -> change.getVisibility() == View.VISIBLE);
        type(login, R.id.new_password, "newpass1");
        type(login, R.id.confirm_password, "newpass1");
        errorStatus(true);
        click(login, R.id.changePassword);
        assertEquals(Constants.ON_FAILURE_MESSAGE, failureShown());
    }

    @Test
    public void offlineShowsNotConnected() {
        LoginActivity login = openLogin();
        shown(login);
        type(login, R.id.username, "9876543210");
        type(login, R.id.password, "secret1");
        TestSupport.offline();
        click(login, R.id.login_btn);
        // With no connection, the dialog shows at once on the click, without any wait.
        assertEquals(Constants.NO_CONNECTION, dialogText());
    }
}
