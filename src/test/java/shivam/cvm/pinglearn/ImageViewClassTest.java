/*
 * Opens ImageViewClass with an attachment name and extension and checks where it loads the image
 * from and how its rotate buttons turn it. With by "0" it uses the file of that name under the
 * external "Pinglearn/Pinglearn Sent" folder, which is created here first. With by "1" it builds
 * the address from urls.s3ImageUrlAvatars, "pinglearn/" and the name, even though the local file
 * exists.
 */
package shivam.cvm.pinglearn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pinglearn.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewClassTest {

    /**
     * The intent's by extra picks the source. The attachment and extension extras form the file
     * name img42.jpg.
     */
    private ImageViewClass open(String by) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewClass.class)
                .putExtra("by", by).putExtra("attachment", "img42").putExtra("extension", "jpg");
        return Robolectric.buildActivity(ImageViewClass.class, intent).setup().get();
    }

    @Test
    public void showsTheLocalFileElseTheStoredOneAndRotates() throws Exception {
        TestSupport.start();
        // An empty file at this path is enough for the by "0" viewer to take the local path.
        File sent = new File(Environment.getExternalStorageDirectory(), "Pinglearn/Pinglearn Sent/img42.jpg");
        sent.getParentFile().mkdirs();
        sent.createNewFile();

        ImageViewClass viewer = open("0");
        assertEquals(sent.getAbsolutePath(), viewer.compURL);
        assertEquals(urls.s3ImageUrlAvatars + "pinglearn/img42", open("1").compURL);

        // Two turns right and one left leave one net right turn of 90 degrees.
        viewer.findViewById(R.id.right).performClick();
        viewer.findViewById(R.id.right).performClick();
        viewer.findViewById(R.id.left).performClick();
        // Lets the main looper run the work posted by the clicks for a second before the rotation
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(90f, viewer.imageView.getRotation(), 0.01f);
    }
}
