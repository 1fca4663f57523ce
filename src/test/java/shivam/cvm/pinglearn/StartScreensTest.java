/*
 * Robolectric tests that walk the app's first screens against an in-process ApiServer: the intro
 * pager, the general-info form that the home screen opens when the saved login has no city, text
 * and images shared into chat, and the profile page with its edit screen. Each screen is driven by
 * clicks. The intent it launches is then taken with next and rebuilt into the target activity by
 * follow, so extras pass along as on a device. Server replies are posted to the main looper, so
 * every step that waits on the network goes through TestSupport.await. Users are added to the
 * server's user list, and where a logged-in start is needed they are also written to the
 * preferences with saveLogin.
 */
package shivam.cvm.pinglearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pinglearn.R;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shivam.cvm.pinglearn.ChatActivity.ChatActivity;
import shivam.cvm.pinglearn.EditProfile.EditProfile;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.MainContent.ProfileFragment;
import shivam.cvm.pinglearn.MainContent.SubjectSelectionForChat;
import shivam.cvm.pinglearn.loginsection.LoginActivity;
import shivam.cvm.pinglearn.signupsection.General_info;
import standin.ApiServer;

/** The intro, general info, home, profile and edit profile. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void setUp() {
        // Each test gets a new ApiServer object on a new port, and urls are repointed at it before
        // any activity is built.
        TestSupport.start();
    }

    static String dialogText() {
        // Reads the body of the most recently shown dialog, where the screens put validation and
        // error messages; if no dialog was shown, getLatestDialog gives null and this throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
    }

    static Intent next() {
        // Each call consumes one started intent from the application's queue, so an extra call
        // skips an intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int dotDrawable(Activity a, int id) {
        // The dots are told apart by the drawable resource their background was created from:
        // rounded_textview_selected marks the current page.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void introPagesMoveTheDotsAndBackAsksToExit() {
        // No login is saved in this test, so CompleteHome stays on the intro pages instead of
        // moving on to HomeActivity.
        CompleteHome home = Robolectric.buildActivity(CompleteHome.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.scroll_screen);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(R.drawable.rounded_textview_selected, dotDrawable(home, R.id.fisrdot));
        pager.setCurrentItem(2);
        // An always-true condition just idles the main looper once, so the page-change callback
        // recolours the dots; item 2 is the third page, so thirddot becomes selected and fisrdot
        // and fourdot do not.
        TestSupport.await(() -> true);
        assertEquals(R.drawable.rounded_textview_notselected, dotDrawable(home, R.id.fisrdot));
        assertEquals(R.drawable.rounded_textview_selected, dotDrawable(home, R.id.thirddot));
        assertEquals(R.drawable.rounded_textview_notselected, dotDrawable(home, R.id.fourdot));

        home.onBackPressed();
        assertEquals("Really Exit?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());

        home.findViewById(R.id.login_button_complete_home).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The activity that the last started intent opens, built from that intent. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent intent = next();
        // Checking the class first makes a wrong navigation fail here with a clear message rather
        // than somewhere inside setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the launched intent so that its extras reach it, and setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A saved login: the app's start goes straight to HomeActivity. */
    private static HomeActivity homeFromStart(Map<String, Object> user) {
        TestSupport.saveLogin(user);
        // The built CompleteHome is discarded; only the HomeActivity intent it starts on launch
        // matters.
        Robolectric.buildActivity(CompleteHome.class).setup();
        return follow(HomeActivity.class);
    }

    private static Fragment page(HomeActivity home) {
        // Idles first so that a fragment transaction committed by the last click has run before
        // the container is read.
        TestSupport.await(() -> true);
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void chatWithoutCityAsksGeneralInfoWhichNeedsEveryFieldThenSaves() {
        Map<String, Object> user = TestSupport.user("9876543210", "secret1");
        // An empty city is what makes the subject button open General_info instead of the chat.
        user.put("city", "");
        HomeActivity home = homeFromStart(user);
        home.findViewById(R.id.maths).performClick();
        General_info info = follow(General_info.class);
        // Submitting with nothing filled in reports the grade first.
        info.findViewById(R.id.info_submit).performClick();
        assertEquals("Please select your grade", dialogText());

        ((Spinner) info.findViewById(R.id.info_grade)).setSelection(2);
        ((EditText) info.findViewById(R.id.info_city)).setText("Pune");
        // Grade and city are now set but the school is still empty, so the school message comes
        // next; spinner position 2 is saved as grade "7", as asserted below.
        info.findViewById(R.id.info_submit).performClick();
        assertEquals("Please enter your school", dialogText());
        ((EditText) info.findViewById(R.id.info_school)).setText("City School");
        info.findViewById(R.id.info_submit).performClick();
        // The form finishes only after the server has answered the update.
        TestSupport.await(info::isFinishing);
        follow(HomeActivity.class);
        // The map is the same object held in server.users, so the server's update shows here in
        // place.
        assertEquals("7", user.get("grade"));
        assertEquals("Pune", user.get("city"));
        assertEquals("7", SharedPreferenceHandler.sharedPreferencesGet(info, "GRADE"));
        assertEquals("City School", SharedPreferenceHandler.sharedPreferencesGet(info, "SCHOOL"));
    }

    @Test
    public void sharedTextAndImageAreSentFromTheChatAndBackLeavesTheProfilePage() throws Exception {
        Map<String, Object> user = TestSupport.user("9876543210", "secret1");
        TestSupport.saveLogin(user);
        // A plain-text ACTION_SEND given straight to HomeActivity, as a share from another app
        // would arrive.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "What is 2+2?");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, share).setup().get();
        assertTrue(page(home) instanceof SubjectSelectionForChat);
        home.findViewById(R.id.home_profile).performClick();
        assertTrue(page(home) instanceof ProfileFragment);
        // Back on the profile page returns to subject selection instead of leaving the activity.
        home.onBackPressed();
        assertTrue(page(home) instanceof SubjectSelectionForChat);

        home.findViewById(R.id.science).performClick();
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("What is 2+2?", chat.getStringExtra("shareText"));
        // The server is fetched before the chat opens, because the chat sends the shared text on
        // its own as it starts.
        ApiServer server = TestSupport.server();
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        TestSupport.await(() -> server.messages.size() == 1);
        assertEquals("What is 2+2?", server.messages.get(0).get("msg"));
        assertEquals(user.get("id"), server.messages.get(0).get("stuId"));

        // A 50-pixel PNG on external storage, shared by file URI.
        File photo = UploadsTest.png(new File(Environment.getExternalStorageDirectory(), "DCIM/shared.png"), 50);
        share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        home = Robolectric.buildActivity(HomeActivity.class, share).setup().get();
        // Called only to idle the looper so that the subject page is attached before its button is
        // clicked.
        page(home);
        home.findViewById(R.id.maths).performClick();
        follow(ChatActivity.class);
        TestSupport.await(() -> server.messages.size() == 2);
        Map<String, Object> image = server.messages.get(1);
        assertEquals(user.get("id"), image.get("stuId"));
        // The attachment value is the storage key; a non-empty object under it shows the image was
        // uploaded before the message was sent.
        assertTrue(server.storage.object(ApiServer.BUCKET, String.valueOf(image.get("attachment"))).length() > 0);
        // One more idle, then the count check, shows the shared image is sent once, not again.
        TestSupport.await(() -> true);
        assertEquals(2, server.messages.size());
    }

    @Test
    public void profileShowsTheUserRefersAFriendAndEditsTheDetails() {
        Map<String, Object> user = TestSupport.user("9876543210", "secret1");
        HomeActivity home = homeFromStart(user);
        home.findViewById(R.id.home_profile).performClick();
        page(home);
        // Name, school and coins come from the defaults in TestSupport.user: "Asha" + "Rao" and
        // "10" + " Coins".
        assertEquals("Asha Rao", text(home, R.id.profilestudentname));
        assertEquals("City School", text(home, R.id.profileschoolname));
        assertEquals("10 Coins", text(home, R.id.profilecoins));
        ImageView grade = (ImageView) home.findViewById(R.id.profilegrade);
        // Grade "9" is shown with the nineclicked drawable.
        assertEquals(R.drawable.nineclicked, shadowOf(grade.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.profilereferfriend).performClick();
        // The refer button starts a chooser; the actual share intent is inside its EXTRA_INTENT,
        // and its text carries the uniqueCode "PL" + phone.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("PL9876543210"));

        home.findViewById(R.id.profileedit).performClick();
        EditProfile edit = follow(EditProfile.class);
        assertEquals("Asha", text(edit, R.id.edit_first_name));
        // The spinner is preselected from the saved grade.
        assertEquals("9", ((Spinner) edit.findViewById(R.id.info_grade)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.edit_first_name)).setText("");
        edit.findViewById(R.id.info_submit).performClick();
        // An empty first name is rejected with the text of the firstNameErrorMessage string
        // resource.
        assertEquals(edit.getString(R.string.firstNameErrorMessage), dialogText());
        ((EditText) edit.findViewById(R.id.edit_first_name)).setText("Asha");
        ((EditText) edit.findViewById(R.id.info_city)).setText("Mumbai");
        edit.findViewById(R.id.info_submit).performClick();
        TestSupport.await(edit::isFinishing);
        assertEquals("Mumbai", user.get("city"));
        // Saving finishes EditProfile and reopens HomeActivity on the profile page, which shows
        // the new city.
        HomeActivity back = follow(HomeActivity.class);
        assertTrue(page(back) instanceof ProfileFragment);
        assertEquals("Mumbai", text(back, R.id.profilecityname));
    }
}
