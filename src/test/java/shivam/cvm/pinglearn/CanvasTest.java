/*
 * Robolectric tests for the Canvas activity and its CanvasView, run with native graphics so drawn
 * pixels can be read back from view.getBitmap(). Drags are synthetic down, move and up events sent
 * straight to the view, and shapes are picked through the dialog the shapes button opens. Tests
 * check black ink on white at chosen points, undo and redo, the PNG returned with result code 102,
 * the two-press back, eraser width and a palette colour.
 */
package shivam.cvm.pinglearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.pinglearn.R;
import com.thebluealliance.spectrum.SpectrumDialog;
import com.thebluealliance.spectrum.internal.ColorItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The canvas the chat's canvas button opens (a plain intent, request code 102). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
    /**
     * The app's Canvas activity from this package, not android.graphics.Canvas.
     */
    private Canvas activity;
    private CanvasView view;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Canvas.class,
                new Intent(RuntimeEnvironment.getApplication(), Canvas.class)).setup().get();
        // Runs work posted during setup before the view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        view = activity.findViewById(R.id.canvas);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and metaState are all 0; events go to the view directly, not
        // through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // One move at the midpoint, so drag(20, 100, 200, 100) passes through (110, 100).
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void chooseShape(int id) {
        click(R.id.shapes);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void drawsTwoShapesUndoesRedoesAndSendsThePng() {
        drag(20, 100, 200, 100);                 // pen
        chooseShape(R.id.square);
        drag(50, 200, 150, 300);                 // rectangle
        Bitmap b = view.getBitmap();
        assertEquals(Color.BLACK, b.getPixel(100, 100));
        assertEquals(Color.BLACK, b.getPixel(50, 250));
        assertEquals(Color.WHITE, b.getPixel(100, 250));   // an outline, white inside

        // Undo removes only the rectangle; redo brings it back.
        click(R.id.undocanvas);
        assertEquals(Color.WHITE, view.getBitmap().getPixel(50, 250));
        assertEquals(Color.BLACK, view.getBitmap().getPixel(100, 100));
        click(R.id.redocanvas);
        assertEquals(Color.BLACK, view.getBitmap().getPixel(50, 250));

        click(R.id.sendCanvas);
        assertTrue(activity.isFinishing());
        assertEquals(102, shadowOf(activity).getResultCode());
        byte[] png = shadowOf(activity).getResultIntent().getByteArrayExtra("canvas");
        // 0x89 then 'P' open the PNG file signature.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(view.getWidth(), sent.getWidth());
        assertEquals(Color.BLACK, sent.getPixel(100, 100));
        assertEquals(Color.BLACK, sent.getPixel(50, 250));
        assertEquals(Color.WHITE, sent.getPixel(100, 250));
        // the watermark sits bottom left on the PNG, not on the screen
        int inked = 0;
        Bitmap screen = view.getBitmap();
        // The band is x 5 to 149 by the 14 rows from height minus 22, 2030 pixels; more than 50
        // must be inked on the PNG while every one stays white on screen.
        for (int x = 5; x < 150; x++) {
            for (int y = sent.getHeight() - 22; y < sent.getHeight() - 8; y++) {
                if (sent.getPixel(x, y) != Color.WHITE) inked++;
                assertEquals(Color.WHITE, screen.getPixel(x, y));
            }
        }
        assertTrue(inked > 50);
    }

    @Test
    public void undoingEverythingThenDrawingDropsTheRedoAndClearEmpties() {
        drag(20, 100, 200, 100);
        click(R.id.undocanvas);
        click(R.id.undocanvas);                  // nothing left: no harm
        chooseShape(R.id.line);
        drag(100, 20, 100, 200);
        click(R.id.redocanvas);                  // the undone pen line is gone for good
        assertEquals(Color.WHITE, view.getBitmap().getPixel(50, 100));
        assertEquals(Color.BLACK, view.getBitmap().getPixel(100, 50));
        click(R.id.clearcanvas);
        click(R.id.undocanvas);
        click(R.id.redocanvas);
        assertEquals(Color.WHITE, view.getBitmap().getPixel(100, 50));
    }

    @Test
    public void bezierBendsThroughItsSecondTouch() {
        chooseShape(R.id.bezire);
        drag(20, 100, 220, 100);
        assertEquals(Color.BLACK, view.getBitmap().getPixel(120, 100));
        drag(120, 300, 120, 300);               // control point below: the middle sinks to y 200
        Bitmap b = view.getBitmap();
        assertEquals(Color.WHITE, b.getPixel(120, 100));
        assertEquals(Color.BLACK, b.getPixel(120, 200));
    }

    @Test
    public void backNeedsTwoPressesAndATapRearmsTheWarning() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Press again to dismiss the canvas", ShadowToast.getTextOfLatestToast());
        click(R.id.undocanvas);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eraserWhitensAndItsWidthIsGivenBackWhenAShapeIsChosen() {
        SeekBar stroke = activity.findViewById(R.id.stroke);
        stroke.setProgress(20);
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener
        // itself; that is when the new width is applied.
        shadowOf(stroke).getOnSeekBarChangeListener().onStopTrackingTouch(stroke);
        assertEquals(20f, view.getPaintStrokeWidth(), 0);
        drag(20, 100, 200, 100);

        click(R.id.erasercanvas);
        // The eraser switches to width 100 and white; opening shapes restores the earlier 20 and
        // black.
        assertEquals(100f, view.getPaintStrokeWidth(), 0);
        drag(20, 100, 200, 100);
        assertEquals(Color.WHITE, view.getBitmap().getPixel(100, 100));

        click(R.id.shapes);
        assertEquals(20f, view.getPaintStrokeWidth(), 0);
        assertEquals(Color.BLACK, view.getPaintStrokeColor());
        ShadowDialog.getLatestDialog().findViewById(R.id.freehand).performClick();
        drag(20, 200, 200, 200);
        // A width-20 stroke along y 200 reaches 10 pixels either side, so y 209 is inked and y 215
        // is not.
        assertEquals(Color.BLACK, view.getBitmap().getPixel(100, 209));
        assertEquals(Color.WHITE, view.getBitmap().getPixel(100, 215));
    }

    private static void colorItems(View view, List<View> found) {
        // Collects ColorItem views in depth-first order, which the palette index below relies on.
        if (view instanceof ColorItem) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) colorItems(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void aColourChosenFromThePaletteDrawsTheNextStroke() {
        click(R.id.colorcanvas);
        // Idling lets the dialog fragment commit before it is looked up by its empty tag.
        shadowOf(Looper.getMainLooper()).idle();
        SpectrumDialog palette = (SpectrumDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        List<View> colours = new ArrayList<>();
        colorItems(palette.getDialog().getWindow().getDecorView(), colours);
        colours.get(1).performClick();                 // the second of R.array.colors, #F44336
        shadowOf(Looper.getMainLooper()).idle();
        drag(20, 100, 200, 100);
        assertEquals(Color.parseColor("#F44336"), view.getBitmap().getPixel(100, 100));
    }
}
