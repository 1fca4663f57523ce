/*
 * Robolectric tests that drive the Settings screen and the screens it starts (change password,
 * feedback list and form, report history) against the local ApiServer that TestSupport.start
 * returns. setUp starts the server and saves a login before Settings is built, so every test
 * begins logged in. Tests move between screens with open, then check SweetAlert dialogs, toasts,
 * shared preferences, and the server's user map and lists. Replies arrive asynchronously, so
 * results are polled with TestSupport.await; some tests rewrite urls.baseUrl from /api/ to /none/
 * so later calls get an HTTP error.
 */
package shivam.cvm.pinglearn.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pinglearn.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shivam.cvm.pinglearn.Constants;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.TestSupport;
import shivam.cvm.pinglearn.loginsection.LoginActivity;
import shivam.cvm.pinglearn.urls;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept so tests can read what it received (feedback) and seed what it returns (reports).
     */
    private ApiServer server;
    /**
     * The server's record of the test user; tests read password, id and regToken back from it
     * after calls to see what the server changed.
     */
    private Map<String, Object> user;
    private Settings settings;

    @Before
    public void setUp() {
        server = TestSupport.start();
        user = TestSupport.user("9876543210", "secret");
        TestSupport.saveLogin(user);
        settings = Robolectric.setupActivity(Settings.class);
    }

    /**
     * Latest dialog shown anywhere, cast to SweetAlertDialog; null when none has been shown, and a
     * ClassCastException if the latest is some other kind of dialog.
     */
    private static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view and starts the activity that the click asked for. */
    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Building with that intent passes its extras to the new activity; setup runs create,
        // start and resume, so its first network call starts here.
        return (Activity) Robolectric.buildActivity(loadClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> loadClass(Intent i) {
        try {
            return (Class<Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity a, String... values) {
        // Values fill old, new and confirm in that order; fewer values leave later fields as they
        // were, and a fourth would overflow ids.
        int[] ids = {R.id.oldPassword, R.id.newPassword, R.id.confirmNewPassword};
        for (int i = 0; i < values.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
    }

    private static String pref(String key) {
        return SharedPreferenceHandler.sharedPreferencesGet(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * Polls until exactly rows children exist; measuring (with unspecified specs) and laying out
     * inside the poll matters because a RecyclerView only creates rows on layout, and its data
     * arrives after the screen opens.
     */
    private static RecyclerView list(Activity a, int rows) {
        RecyclerView r = a.findViewById(R.id.recyclereport);
        TestSupport.await(() -> {
            r.measure(0, 0);
            r.layout(0, 0, 480, 2000);
            return r.getChildCount() == rows;
        });
        return r;
    }

    @Test
    public void settingsShowsVersionAndLogsOutAfterConfirming() {
        assertEquals("V 2.3", text(settings, R.id.version));
        settings.findViewById(R.id.settinglogout).performClick();
        assertEquals("Really Logout?", dialog().getTitleText());
        // In this dialog the cancel_button is the one that goes on to log out, as the checks below
        // show.
        dialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Logout completes after a network round trip, so the cleared LOGIN_STATUS is polled for
        // rather than read at once.
        TestSupport.await(() -> "NOT AVAILABLE".equals(pref("LOGIN_STATUS")));
        assertEquals("NOT AVAILABLE", pref("USER_ID"));
        assertEquals("the device token (FCM) was sent, so the stand-in forgot it", "", user.get("regToken"));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsBackOpensHomeOnProfile() {
        settings.onBackPressed();
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("settings", home.getStringExtra("from"));
    }

    @Test
    public void logoutOfflineShowsNotConnectedAndKeepsLogin() {
        // Offline, logout stops at a dialog and LOGIN_STATUS keeps its saved value true.
        TestSupport.offline();
        settings.findViewById(R.id.settinglogout).performClick();
        assertEquals("You are not connected", dialog().getContentText());
        assertEquals("true", pref("LOGIN_STATUS"));
    }

    @Test
    public void changePasswordShowsServersMessage() {
        Activity change = open(settings, R.id.settingchangePassword);
        assertEquals("CHANGE PASSWORD", text(change, R.id.toolbar_title));
        type(change, "secret", "better1", "better1");
        change.findViewById(R.id.changePasswordS).performClick();
        TestSupport.await(() -> "Woo!".equals(dialog().getTitleText()));
        assertEquals("Password changed", dialog().getContentText());
        assertEquals("better1", user.get("password"));
    }

    @Test
    public void changePasswordRejectsEmptyMismatchedAndWrongOld() {
        Activity change = open(settings, R.id.settingchangePassword);
        change.findViewById(R.id.changePasswordS).performClick();
        assertEquals("Please fill the passwords", dialog().getContentText());
        type(change, "secret", "better1", "better2");
        change.findViewById(R.id.changePasswordS).performClick();
        assertEquals("Passwords did'nt match", dialog().getContentText());
        assertEquals("", text(change, R.id.oldPassword) + text(change, R.id.newPassword) + text(change, R.id.confirmNewPassword));
        type(change, "wrong", "better1", "better1");
        change.findViewById(R.id.changePasswordS).performClick();
        // Only this case waits, since it needs the server's reply; the two before are decided on
        // the device.
        TestSupport.await(() -> "Old password is wrong".equals(dialog().getContentText()));
        assertEquals("secret", user.get("password"));
    }

    /** Runs step against an API that answers with an HTTP error (no body): no crash, a new failure dialog, no loading left. */
    private static void failsOnHttpError(Runnable step) {
        // Remembered so the wait below requires a fresh dialog, not one left over from an earlier
        // step.
        Dialog before = ShadowDialog.getLatestDialog();
        step.run();
        TestSupport.await(() -> dialog() != before && Constants.ON_FAILURE_MESSAGE.equals(dialog().getContentText()));
        // Scans every dialog shown so far, so a progress dialog left open by a failed call fails
        // the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && ((SweetAlertDialog) d).getAlerType() == SweetAlertDialog.PROGRESS_TYPE);
        }
    }

    @Test
    public void changePasswordAndFeedbackShowTheFailureOnAnHttpError() {
        // Both screens are opened while the URL is still good, so only the actions after the
        // rewrite meet the HTTP error.
        Activity change = open(settings, R.id.settingchangePassword);
        Activity list = open(settings, R.id.settingfeeback);
        TestSupport.await(() -> "No feedback found".equals(ShadowToast.getTextOfLatestToast()));
        Activity give = open(list, R.id.giveFeedback);
        // Replacing /api/ with /none/ sends every later call to paths the server does not serve.
        urls.baseUrl = urls.baseUrl.replace("/api/", "/none/");
        type(change, "secret", "better1", "better1");
        failsOnHttpError(() -> change.findViewById(R.id.changePasswordS).performClick());
        assertEquals("secret", user.get("password"));
        failsOnHttpError(() -> give.findViewById(R.id.sendFeedback).performClick());
        assertEquals(0, server.feedback.size());
    }

    @Test
    public void feedbackAndReportListsShowTheFailureOnAnHttpError() {
        // Here the rewrite comes first because these lists request their data as they open, so
        // opening alone must produce the failure dialog.
        urls.baseUrl = urls.baseUrl.replace("/api/", "/none/");
        failsOnHttpError(() -> open(settings, R.id.settingfeeback));
        failsOnHttpError(() -> open(settings, R.id.settingreporthistory));
    }

    @Test
    public void feedbackIsGivenWithRatingAndNoteThenListed() {
        Activity list = open(settings, R.id.settingfeeback);
        assertEquals("FEEDBACK", text(list, R.id.toolbar_title));
        TestSupport.await(() -> "No feedback found".equals(ShadowToast.getTextOfLatestToast()));
        Activity give = open(list, R.id.giveFeedback);
        give.findViewById(R.id.three).performClick();
        assertEquals(R.drawable.ic_three, shadowOf(((ImageView) give.findViewById(R.id.selectedrating)).getDrawable()).getCreatedFromResId());
        ((EditText) give.findViewById(R.id.note)).setText("Clear answers");
        give.findViewById(R.id.sendFeedback).performClick();
        TestSupport.await(() -> "Thank You".equals(dialog().getTitleText()));
        assertEquals("Thank you for your feedback", dialog().getContentText());
        Map<String, Object> sent = server.feedback.get(0);
        // The four fields the server received are joined with spaces so one assertion checks user
        // id, rating 3, the note and app version 2.3.
        assertEquals(user.get("id") + " 3 Clear answers 2.3", sent.get("userId") + " " + sent.get("rating") + " " + sent.get("feedback") + " " + sent.get("app"));

        // A fresh feedback screen fetches again and should now lay out exactly one row.
        RecyclerView rows = list(open(settings, R.id.settingfeeback), 1);
        assertEquals("Feedback ID", ((TextView) rows.getChildAt(0).findViewById(R.id.idforreport)).getText().toString());
        assertEquals("Clear answers", ((TextView) rows.getChildAt(0).findViewById(R.id.messagelayout)).getText().toString());
        assertEquals("Version 2.3\nLearnapp", ((TextView) rows.getChildAt(0).findViewById(R.id.versionInfo)).getText().toString());
    }

    @Test
    public void reportHistoryListsReportsAndShowsUnansweredAsPending() {
        open(settings, R.id.settingreporthistory);
        // The first opening sees an empty report list; the report added below only appears to a
        // screen opened afterwards.
        TestSupport.await(() -> "No Reports found".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("id", "r1");
        report.put("userId", user.get("id"));
        report.put("msg", "I think 2+2 is 5");
        report.put("reportedMsg", "Wrong sum");
        report.put("response", "");
        server.reports.add(report);

        Activity history = open(settings, R.id.settingreporthistory);
        assertEquals("REPORT HISTORY", text(history, R.id.toolbar_title));
        RecyclerView rows = list(history, 1);
        assertEquals("Report ID", ((TextView) rows.getChildAt(0).findViewById(R.id.idforreport)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.card).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        // Same as open, but the click was on a list row, so the started intent is read and built
        // here.
        Activity one = (Activity) Robolectric.buildActivity(loadClass(next), next).setup().get();
        assertTrue(one instanceof ReportHistory);
        assertEquals("REPORT r1 I think 2+2 is 5 Wrong sum Pending", text(one, R.id.toolbar_title) + " " + text(one, R.id.idrh) + " "
                + text(one, R.id.messagerh) + " " + text(one, R.id.messagerm) + " " + text(one, R.id.responserh));
    }
}
