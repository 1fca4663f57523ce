/*
 * Drives sign-up and log-in through the Facebook and Google buttons under Robolectric, against the
 * ApiServer that TestSupport.start returns. answer simulates each social sign-in by replying to
 * the intent the activity started for a result, either with an account intent or with a cancel.
 * The tests check how the form is filled from the account fields and the OTP path to General_info.
 * They also check that a refreshed Firebase token is kept under the FCM preference and sent as the
 * user's regToken, and that a known account lands on HomeActivity.
 */
package shivam.cvm.pinglearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pinglearn.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shivam.cvm.pinglearn.FCM.FirebaseInstanceIDService;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.loginsection.LoginActivity;
import shivam.cvm.pinglearn.signupsection.General_info;
import shivam.cvm.pinglearn.signupsection.SignupActivity;
import standin.ApiServer;

/** Sign up / log in with Facebook or Google, and the refreshed push token, stored and sent. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Kept so a test can look up the user the server stored, by one of its fields.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    @Test
    public void facebookSignUpFillsTheFormAndSendsTheRefreshedToken() throws Exception {
        // Running the service's token refresh stores the current Firebase token under the FCM
        // preference.
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, pref("FCM"));

        // Opened from the launcher's button, so the sign-up screen gets the intent the launcher
        // really sends.
        SignupActivity signup = fromStart(SignupActivity.class, R.id.signup_button_complete_home);
        signup.findViewById(R.id.sign_up_with_facebook).performClick();
        // The birthday is given month first and shows as "21 May, 2002". The first and middle
        // names are joined into the first-name field.
        answer(signup, new Intent().putExtra("id", "fb-77").putExtra("first_name", "Ravi").putExtra("middle_name", "K")
                .putExtra("last_name", "Sharma").putExtra("email", "ravi@example.com").putExtra("birthday", "05/21/2002"));
        // The form is filled later, so the test waits for the email before reading the other
        // fields.
        TestSupport.await(() -> text(signup, R.id.email).equals("ravi@example.com"));
        assertEquals("Ravi K", text(signup, R.id.first_name));
        assertEquals("Sharma", text(signup, R.id.last_name));
        assertEquals("21 May, 2002", text(signup, R.id.date_of_birth));
        // The password card is hidden because the account signs the user in.
        assertEquals(View.GONE, signup.findViewById(R.id.password_card).getVisibility());

        ((EditText) signup.findViewById(R.id.mobileNo)).setText("9876543210");
        signup.findViewById(R.id.sign_up).performClick();
        // The OTP panel shows only after the server has taken the number, so the test waits for
        // it.
        TestSupport.await(() -> signup.findViewById(R.id.OTPPannel).getVisibility() == View.VISIBLE);
        ((EditText) signup.findViewById(R.id.otptext)).setText(TestSupport.otp("9876543210"));
        signup.findViewById(R.id.submitOTP).performClick();
        TestSupport.await(() -> next(signup, General_info.class));

        // The stored user has the Facebook id, "1" as gid when there is no Google account, and the
        // refreshed token as regToken.
        Map<String, Object> stored = server.find("phone", "9876543210");
        assertEquals("fb-77", stored.get("fbid"));
        assertEquals("1", stored.get("gid"));
        assertEquals(token, stored.get("regToken"));
    }

    @Test
    public void facebookSignUpWithoutAMiddleNameFillsTheFirstNameAlone() {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        signup.findViewById(R.id.sign_up_with_facebook).performClick();
        answer(signup, new Intent().putExtra("id", "fb-78").putExtra("first_name", "Leela").putExtra("last_name", "Menon")
                .putExtra("email", "leela@example.com"));
        TestSupport.await(() -> text(signup, R.id.email).equals("leela@example.com"));
        // With no middle name, the first-name field holds the first name alone, with no trailing
        // space.
        assertEquals("Leela", text(signup, R.id.first_name));
    }

    @Test
    public void googleSignUpFillsTheFormAndAFailedOneLeavesItEmpty() {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        signup.findViewById(R.id.sign_up_with_google).performClick();
        // A cancelled Google sign-in shows the "Login Failed" toast and leaves the form empty.
        answer(signup, null);
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(signup, R.id.email));

        signup.findViewById(R.id.sign_up_with_google).performClick();
        // Google accounts give the names as given_name and family_name instead of first_name and
        // last_name.
        answer(signup, new Intent().putExtra("id", "g-55").putExtra("email", "meera@example.com")
                .putExtra("given_name", "Meera").putExtra("family_name", "Iyer"));
        assertEquals("Meera", text(signup, R.id.first_name));
        assertEquals("Iyer", text(signup, R.id.last_name));
        assertEquals("meera@example.com", text(signup, R.id.email));
        assertEquals(View.GONE, signup.findViewById(R.id.password_card).getVisibility());
    }

    @Test
    public void facebookAndGoogleLogInWithTheirIdsAndSendTheToken() throws Exception {
        // The user starts with regToken "fcm-token", as the check after the failed sign-in reads.
        Map<String, Object> user = TestSupport.user("9000000001", "secret");
        user.put("fbid", "fb-9");
        user.put("gid", "g-9");
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();

        LoginActivity login = fromStart(LoginActivity.class, R.id.login_button_complete_home);
        login.findViewById(R.id.signin_with_google).performClick();
        answer(login, null);
        // After the cancel, the progress dialog is no longer showing.
        assertFalse("a failed Google sign-in leaves the login screen usable", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("nothing was sent", "fcm-token", user.get("regToken"));

        login.findViewById(R.id.signin_with_fb).performClick();
        answer(login, new Intent().putExtra("id", "fb-9").putExtra("first_name", "Asha").putExtra("last_name", "Rao"));
        // The Facebook id matches the stored user, so login goes to HomeActivity and sends the
        // token.
        TestSupport.await(() -> next(login, HomeActivity.class));
        assertEquals(token, user.get("regToken"));
        assertEquals(user.get("id"), pref("USER_ID"));
        // Clearing the token means the check after the Google login shows that this second login
        // sent it again.
        user.put("regToken", "");

        // The stored login flag is removed before a second login screen is set up.
        SharedPreferenceHandler.sharedPreferenceRemove(login, "LOGIN_STATUS");
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        again.findViewById(R.id.signin_with_google).performClick();
        answer(again, new Intent().putExtra("id", "g-9").putExtra("email", user.get("email").toString()));
        TestSupport.await(() -> next(again, HomeActivity.class));
        assertEquals("found by gid, with fbid \"1\"", token, user.get("regToken"));
    }

    /** Opens screen with a button of the launcher activity. */
    private static <T extends Activity> T fromStart(Class<T> screen, int button) {
        Activity home = Robolectric.setupActivity(CompleteHome.class);
        home.findViewById(button).performClick();
        // The intent the click started is the one the screen is built with, so its extras match a
        // real launch.
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The person at the sign-in screen answers the intent the activity started for a result (no account: cancelled). */
    static void answer(Activity activity, Intent account) {
        ShadowActivity shadow = shadowOf(activity);
        // Taking the next started-for-result intent uses it up, so each answer pairs with one
        // click.
        Intent started = shadow.getNextStartedActivityForResult().intent;
        // A null account replies RESULT_CANCELED with no data, and any other account replies
        // RESULT_OK with the account as data.
        shadow.receiveResult(started, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
        // Idling the main looper runs what the result handler posted before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean next(Activity activity, Class<?> screen) {
        // Peeks without taking the intent, so await can poll this check repeatedly.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName());
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a stored preference through the app's own handler, from the application context.
     */
    private static String pref(String key) {
        return SharedPreferenceHandler.sharedPreferencesGet(RuntimeEnvironment.getApplication(), key);
    }

}
