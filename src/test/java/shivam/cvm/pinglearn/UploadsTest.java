package shivam.cvm.pinglearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pinglearn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.ApiServer;

/** Jobs 17, 18 and 13: files picked, chosen or drawn reach the storage stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UploadsTest {
    private ApiServer server;
    private Map<String, Object> user;

    @Before
    public void start() throws Exception {
        File avatars = Files.createTempDirectory("avatars").toFile();
        for (String name : new String[] {"a.png", "b.png", "c.png"}) png(new File(avatars, name), 64);
        server = TestSupport.start(avatars);
        user = TestSupport.user("9000000001", "secret1");
        TestSupport.saveLogin(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File png(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File stored(String key) {
        return server.storage.object(ApiServer.BUCKET, key);
    }

    /** Answers the image picker that host started last with the image at path. */
    private void pick(FragmentActivity host, File path) {
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, picker).setup().get();
        ViewGroup content = selector.findViewById(android.R.id.content);
        ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (path.getPath().equals(list.getItemAtPosition(i))) shadowOf(list).performItemClick(i);
        }
        shadowOf(host).receiveResult(picker, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void avatarsInTwoColumnsAndTheChosenOneIsUploaded() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ProfilePic dialog = new ProfilePic();
        dialog.show(host.getSupportFragmentManager(), "sometag");
        TestSupport.await(() -> dialog.getView() != null);
        RecyclerView recycler = (RecyclerView) dialog.getView().findViewById(R.id.recycleProfilePic);
        TestSupport.await(() -> recycler.getAdapter() != null && recycler.getChildCount() == 2);

        View lastRow = recycler.getChildAt(1);
        assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.avatar2).getVisibility());
        recycler.getChildAt(0).findViewById(R.id.avatar2).performClick();

        File avatar = stored("profilePicsStudent/" + user.get("id"));
        TestSupport.await(() -> avatar.isFile() && !dialog.isAdded());
        assertEquals(64, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pinglearn/Profile/profile.png").isFile());

        File photo = png(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png"), 1024);
        ProfilePic fromGallery = new ProfilePic();
        fromGallery.show(host.getSupportFragmentManager(), "sometag");
        TestSupport.await(() -> fromGallery.getView() != null);
        fromGallery.getView().findViewById(R.id.uploadFromGal).performClick();
        pick(host, photo);
        TestSupport.await(() -> !fromGallery.isAdded());
        assertEquals(512, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
    }
}
