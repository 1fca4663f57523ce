/*
 * Robolectric tests, run with native graphics so that bitmaps hold real pixels, checking that
 * images reach the ApiServer's storage. The images are a school ID picked from the gallery, a
 * profile picture chosen from the avatar list or the gallery, a canvas drawing and a gallery photo
 * sent in chat, and a chat image whose upload failed and is retried by a tap. Before each test,
 * start serves three 64-pixel avatar files, adds a user, saves it as logged in and grants camera
 * and storage permissions. pick answers an image picker by building MultiImageSelectorActivity
 * from the intent the host started for a result, clicking the matching path and handing the result
 * back, and stored reads what the server kept under a key.
 */
package shivam.cvm.pinglearn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pinglearn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import shivam.cvm.pinglearn.ChatActivity.ChatActivity;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import standin.ApiServer;

/** School ID, profile picture and chat images: images picked, chosen or drawn reach the storage stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadsTest {
    /**
     * Files written under this directory serve as the gallery images the picker lists.
     */
    private final File sdcard = Environment.getExternalStorageDirectory();
    private ApiServer server;
    private Map<String, Object> user;

    @Before
    public void start() throws Exception {
        // A temporary folder whose three PNGs the server serves as the avatar list.
        File avatars = Files.createTempDirectory("avatars").toFile();
        for (String name : new String[] {"a.png", "b.png", "c.png"}) png(new File(avatars, name), 64);
        server = TestSupport.start(avatars);
        user = TestSupport.user("9000000001", "secret1");
        TestSupport.saveLogin(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a size-by-size ARGB_8888 bitmap as a PNG at quality 100, creating the parent folders
     * first; because graphics are native, the later width checks (64, 512) decode real image
     * sizes.
     */
    static File png(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File stored(Object key) {
        // The key may arrive as an Object from a message map, so it is turned into a string before
        // the lookup in BUCKET.
        return server.storage.object(ApiServer.BUCKET, String.valueOf(key));
    }

    /** Taps the avatar on the profile page: the ProfilePic dialog, once its view is up. */
    private ProfilePic profilePic(HomeActivity home) {
        home.findViewById(R.id.profilePic).performClick();
        // A one-element array lets the await lambda, which can only capture effectively final
        // locals, hand the dialog it finds back out.
        ProfilePic[] dialog = new ProfilePic[1];
        // Waits for both the fragment tagged "sometag" and its view, since the tests click views
        // inside it.
        TestSupport.await(() -> (dialog[0] = (ProfilePic) home.getSupportFragmentManager().findFragmentByTag("sometag")) != null
                && dialog[0].getView() != null);
        return dialog[0];
    }

    private HomeActivity profilePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_profile).performClick();
        // The profile fragment is added through the looper, so its avatar view appears only after
        // idling.
        TestSupport.await(() -> home.findViewById(R.id.profilePic) != null);
        return home;
    }

    /** Answers the image picker that host started last with the image at path (and Done where several may be picked). */
    private void pick(Activity host, File path) {
        // Takes the next activity the host started for a result, which is expected to be the image
        // picker.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, picker).setup().get();
        // The selector's root layout holds the path list as child 0 and, when several images may
        // be picked, a Done button as child 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // List items are path strings; only an item equal to the file's path is clicked, so an
            // unlisted file picks nothing.
            if (path.getPath().equals(list.getItemAtPosition(i))) shadowOf(list).performItemClick(i);
        }
        if (layout.getChildCount() > 1) layout.getChildAt(1).performClick();
        // Delivers the selector's result code and data to the host's onActivityResult under the
        // original request.
        shadowOf(host).receiveResult(picker, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void schoolIdFromTheGalleryIsStoredAndTheSuccessDialogShows() throws Exception {
        File id = png(new File(sdcard, "DCIM/school.png"), 100);
        HomeActivity home = profilePage();
        home.findViewById(R.id.profilereuploaddoc).performClick();
        pick(home, id);

        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Your ID is uploaded\nWe will review it and give you coins",
                ((TextView) success.findViewById(R.id.content_text)).getText().toString());
        // The stored bytes equal the file's bytes, so the ID goes up unchanged under
        // "schoolid/SchoolID" + user id.
        assertArrayEquals(Files.readAllBytes(id.toPath()), Files.readAllBytes(stored("schoolid/SchoolID" + user.get("id")).toPath()));
    }

    @Test
    public void avatarsInTwoColumnsAndTheChosenOrAGalleryImageIsUploaded() throws Exception {
        HomeActivity home = profilePage();
        ProfilePic dialog = profilePic(home);
        RecyclerView recycler = (RecyclerView) dialog.getView().findViewById(R.id.recycleProfilePic);
        // The three avatars are laid out two to a row, giving 2 rows: row 0 holds a and b, and row
        // 1 holds c with its second slot, avatar2, hidden.
        TestSupport.await(() -> recycler.getChildCount() == 2);
        assertEquals(View.INVISIBLE, recycler.getChildAt(1).findViewById(R.id.avatar2).getVisibility());
        recycler.getChildAt(0).findViewById(R.id.avatar2).performClick();

        // The profile picture is stored under "profilePicsStudent/" + user id.
        File avatar = stored("profilePicsStudent/" + user.get("id"));
        // Waits until the upload is written and the dialog has dismissed itself.
        TestSupport.await(() -> avatar.isFile() && !dialog.isAdded());
        assertEquals(64, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
        // A copy of the chosen picture is also saved on the device.
        assertTrue(new File(sdcard, "Pinglearn/Profile/profile.png").isFile());

        // Switching to chat and back rebuilds the profile page, which must load the uploaded
        // picture.
        home.findViewById(R.id.home_chat).performClick();
        home.findViewById(R.id.home_profile).performClick();
        TestSupport.await(() -> avatarWidth(home) == 64);         // the profile page, opened again, shows it

        File photo = png(new File(sdcard, "DCIM/photo.png"), 1024);
        ProfilePic fromGallery = profilePic(home);
        fromGallery.getView().findViewById(R.id.uploadFromGal).performClick();
        pick(home, photo);
        TestSupport.await(() -> !fromGallery.isAdded());
        // The 1024-pixel gallery photo is stored 512 wide, so the gallery path scales the image
        // down before uploading.
        assertEquals(512, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
        TestSupport.await(() -> avatarWidth(home) == 512);   // the profile shows the new picture, not the cached one
    }

    @Test
    public void theAvatarListShowsTheFailureOnAnHttpError() {
        HomeActivity home = profilePage();
        // Changed after the profile page is open, so only the avatar list request goes to a path
        // the server does not serve.
        urls.baseUrl = urls.baseUrl.replace("/api/", "/none/");
        ProfilePic dialog = profilePic(home);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && Constants.ON_FAILURE_MESSAGE.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // No progress dialog may still be showing once the failure is reported.
            assertFalse(d.isShowing() && d instanceof SweetAlertDialog && ((SweetAlertDialog) d).getAlerType() == SweetAlertDialog.PROGRESS_TYPE);
        }
        assertEquals(0, ((RecyclerView) dialog.getView().findViewById(R.id.recycleProfilePic)).getChildCount());
    }

    /** The width of the picture the profile's avatar shows (Picasso hands results on in batches, 200 ms apart). */
    private static int avatarWidth(HomeActivity home) {
        // Advances the main looper clock by 200 ms so that Picasso's batched result is delivered;
        // 0 means no bitmap is shown yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Drawable shown = ((ImageView) home.findViewById(R.id.profilePic)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    @Test
    public void aCanvasDrawingOnNewStorageAndAGalleryImageAreUploadedThenSent() throws Exception {
        // ChatActivity is opened directly with subject code 1.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("subjectCode", 1);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        chat.findViewById(R.id.canvas).performClick();
        Intent drawing = shadowOf(chat).getNextStartedActivityForResult().intent;
        Canvas canvas = Robolectric.buildActivity(Canvas.class, drawing).setup().get();
        // Sending from the canvas sets the canvas activity's result, which is handed back to the
        // chat below.
        canvas.findViewById(R.id.sendCanvas).performClick();
        shadowOf(chat).receiveResult(drawing, shadowOf(canvas).getResultCode(), shadowOf(canvas).getResultIntent());
        TestSupport.await(() -> server.messages.size() == 1);
        Map<String, Object> sent = server.messages.get(0);
        // The drawing is sent as a png attachment.
        assertEquals("png", sent.get("extension"));
        assertTrue(stored(sent.get("attachment")).length() > 0);

        File photo = png(new File(sdcard, "DCIM/photo.png"), 200);
        chat.findViewById(R.id.attach).performClick();
        pick(chat, photo);
        TestSupport.await(() -> server.messages.size() == 2);
        sent = server.messages.get(1);
        assertEquals("png", sent.get("extension"));
        assertTrue(stored(sent.get("attachment")).length() > 0);
        RecyclerView rows = chat.findViewById(R.id.recycleChat);
        // Waits for both messages to show as rows before tapping the image in the second one.
        TestSupport.await(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).findViewById(R.id.chatImage).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewClass.class.getName(), viewer.getComponent().getClassName());
        // The image viewer receives the same storage key that was sent.
        assertEquals(sent.get("attachment"), viewer.getStringExtra("attachment"));
    }

    @Test
    public void aChatImageWhoseUploadFailsIsFailedATapUploadsAndSendsItAndThePickedPhotoStays() throws Exception {
        String storage = urls.s3ImageUrlAvatars;
        urls.s3ImageUrlAvatars = storage + "api/";    // the storage answers 404; the chat reads the setting as it opens
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("subjectCode", 1);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        File photo = png(new File(sdcard, "DCIM/mine.png"), 200);
        chat.findViewById(R.id.attach).performClick();
        pick(chat, photo);
        RecyclerView rows = chat.findViewById(R.id.recycleChat);
        TestSupport.await(() -> rows.getChildCount() == 1
                && "Failed".equals(((TextView) rows.getChildAt(0).findViewById(R.id.chatStatus)).getText().toString()));

        // Restores the working storage address so that the retry below can upload.
        urls.s3ImageUrlAvatars = storage;
        // A second ChatActivity built from the same intent reads the restored setting and lists
        // the failed message again.
        RecyclerView again = Robolectric.buildActivity(ChatActivity.class, open).setup().get().findViewById(R.id.recycleChat);
        TestSupport.await(() -> again.getChildCount() == 1);
        again.getChildAt(0).performClick();
        TestSupport.await(() -> server.messages.size() == 1);
        assertTrue(stored(server.messages.get(0).get("attachment")).length() > 0);
        // The picked photo is not deleted after the upload.
        assertTrue(photo.isFile());
    }
}
