/*
 * Starts the local API server, opens CompleteHome under Robolectric with native graphics, forces
 * the window to 1080 by 1920, draws it into a bitmap saved as target/start.png, then prints every
 * visible, non-empty text whose left edge lies inside the window.
 */
package shivam.cvm.pinglearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the API stand-in on 127.0.0.1, then the launcher activity under
 * Robolectric; saves target/start.png and prints the texts the screen shows.
 * Not a test: surefire runs it only when named (mvn test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.start();
        System.out.println("API stand-in on " + urls.baseUrl);

        Activity activity = Robolectric.buildActivity(CompleteHome.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the size whatever the content asks for; measure and layout must both
        // run before draw or the views have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist; try-with-resources closes
        // the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png; it shows:");
        printTexts(root);
    }

    /**
     * Checks only the horizontal position: a view placed at x 1080 or beyond, or left of zero, is
     * skipped; vertical position is not tested.
     */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] >= 0 && at[0] < view.getRootView().getWidth();
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && onScreen(view)) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
