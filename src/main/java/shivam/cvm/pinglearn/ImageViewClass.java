/*
 * Full-screen viewer that shows a chat attachment with pinch zoom and left and right rotation
 * buttons. onCreate reads the extras by, attachment and extension. When by is "0" it looks in the
 * sent folder on external storage, otherwise in the received folder. If that local file exists,
 * Glide loads its path; otherwise Glide loads the remote URL built from urls.s3ImageUrlAvatars.
 * The pos field holds the running rotation shared by both button listeners.
 */
package shivam.cvm.pinglearn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pinglearn.R;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewClass extends AppCompatActivity {

    public static final String TAG = "ImageViewClass";
    /**
     * Rotation in degrees, summed without wrapping: three left clicks give -270, and four right
     * clicks give 360.
     */
    int pos = 0;
    File file;
    String compURL, strDirectory, attachment, extension;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_class);

        Intent intent = getIntent();
        // The launching Intent must carry extras with the keys by, attachment and extension.
        Bundle b = intent.getExtras();
        String by = b.getString("by");
        attachment = b.getString("attachment");
        extension = b.getString("extension");

        imageView = (ImageView) findViewById(R.id.fullScreenImage);

        ImageView left = (ImageView) findViewById(R.id.left);
        ImageView right = (ImageView) findViewById(R.id.right);

        strDirectory = Environment.getExternalStorageDirectory().toString();


        try {

            // Only the exact string "0" selects the sent folder; null or any other value goes to
            // the received folder.
            if ("0".equals(by)) {
                // The remote URL uses the attachment name without its extension, while the local
                // file adds it. For example, attachment abc with extension jpg gives base +
                // pinglearn/abc remotely and .../Pinglearn Sent/abc.jpg locally.
                compURL = urls.s3ImageUrlAvatars + "pinglearn" + "/" + attachment;
                file = new File(strDirectory, "/Pinglearn/Pinglearn Sent/" + attachment + "." + extension);
                if (file.exists()) {
                    compURL = file.getAbsolutePath();
                }
                glideLoad(compURL);
            } else {
                compURL = urls.s3ImageUrlAvatars + "pinglearn" + "/" + attachment;
                file = new File(strDirectory, "/Pinglearn/Pinglearn Received/" + attachment + "." + extension);
                if (file.exists()) {
                    compURL = file.getAbsolutePath();
                }
                glideLoad(compURL);
            }

        } catch (Exception e) {
            // On an exception, retries the load with whatever file and URL were set before the
            // failure.
            if (file.exists()) {
                compURL = file.getAbsolutePath();
            }
            glideLoad(compURL);
            Log.i("onCreate: ", "Cloud");
        }


        // FIT_XY stretches the image to the view bounds, and the attacher below is given the same
        // scale type.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);

        // Animates to the starting rotation of 0 over 200 ms with a linear interpolator.
        imageView
                .animate()
                .rotation(pos)
                .setInterpolator(new LinearInterpolator())
                .setDuration(200);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click turns a further 90 degrees counter-clockwise from the last target, so
                // quick clicks add up instead of being lost.
                pos = pos - 90;
                imageView
                        .animate()
                        .rotation(pos)
                        .setInterpolator(new LinearInterpolator())
                        .setDuration(200);

            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the left button: adds 90 degrees, which is clockwise in view rotation.
                pos = pos + 90;
                imageView
                        .animate()
                        .rotation(pos)
                        .setInterpolator(new LinearInterpolator())
                        .setDuration(200);

            }
        });


    }

    /**
     * Glide takes either the absolute file path or the http URL as a string; fitCenter scales the
     * image to fit inside the view.
     */
    private void glideLoad(String compURL) {
        Glide.with(this)
                .load(compURL)
                .fitCenter()
                .into(imageView);
    }



}
