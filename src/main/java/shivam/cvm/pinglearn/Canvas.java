/*
 * Full-screen drawing screen that wraps a CanvasView and drives it from a floating menu. The menu
 * offers a shape picker dialog, a color dialog, an eraser, undo, redo, clear and a send button.
 * The seek bar sets the stroke width, applied when the user lifts off the bar. The eraser paints
 * white at width 100, and oldColor and oldStroke keep the pen settings so that choosing a shape
 * afterwards restores them. Sending stamps a watermark on a copy of the drawing, returns it as PNG
 * bytes in the result intent and closes the activity. Back must be pressed twice with no button
 * click in between to leave.
 */
package shivam.cvm.pinglearn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pinglearn.R;
import com.thebluealliance.spectrum.SpectrumDialog;

import java.io.ByteArrayOutputStream;

public class Canvas extends AppCompatActivity implements View.OnClickListener {

    //Layout elements
    private CanvasView myCanvas=null;
    /**
     * Floating menu holding the tool buttons; each tool action closes it with toggle(false), which
     * skips the close animation.
     */
    private FloatingActionMenu settings;
    private FloatingActionButton shapes,colorCanvas,eraser,undo,redo,clear,sendCanvas;
    /**
     * Stroke-width bar; its range is 0 to 100 once onCreate sets the max, and that integer is used
     * directly as the pen width.
     */
    private SeekBar stroke;

    private final String watermarkText="Created By Pinglearn";
    /**
     * Pen color reapplied after the eraser or after a dismissed color dialog; starts as black.
     */
    private int oldColor=Color.BLACK;
    /**
     * Stroke width saved when the eraser is picked and restored when the shapes button is pressed.
     */
    private float oldStroke;
    private Context context;

    /**
     * Back-press guard: true means the next back press only warns. The first press sets it false,
     * and any button click sets it back to true, so a click between presses starts the count
     * again.
     */
    private Boolean first=true;

    /**
     * Passed as the result code, not a request code, when the drawing is returned to the caller.
     */
    private static final int CANVAS_RESPONSE = 102;

    /**
     * Looks up every view field this activity uses; it must run after setContentView, or
     * findViewById finds nothing.
     */
    private void init(){
        myCanvas=(CanvasView)findViewById(R.id.canvas);
        settings=(FloatingActionMenu) findViewById(R.id.settings);
        shapes = (FloatingActionButton) findViewById(R.id.shapes);
        colorCanvas=(FloatingActionButton) findViewById(R.id.colorcanvas);
        eraser = (FloatingActionButton) findViewById(R.id.erasercanvas);
        undo = (FloatingActionButton) findViewById(R.id.undocanvas);
        redo = (FloatingActionButton) findViewById(R.id.redocanvas);
        clear = (FloatingActionButton) findViewById(R.id.clearcanvas);
        stroke=(SeekBar) findViewById(R.id.stroke);
        sendCanvas=(FloatingActionButton)findViewById(R.id.sendCanvas);
    }

    @Override
    public void onBackPressed() {
        if(first){
            Toast.makeText(context, "Press again to dismiss the canvas", Toast.LENGTH_SHORT).show();
            first=false;
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, which throws if the order is
        // reversed, so this call has to stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_canvas);
        // Kept for the toasts, dialogs and asset font loading done later from listeners.
        context=this;
        init();
        shapes.setOnClickListener(this);
        colorCanvas.setOnClickListener(this);
        eraser.setOnClickListener(this);
        undo.setOnClickListener(this);
        redo.setOnClickListener(this);
        clear.setOnClickListener(this);
        sendCanvas.setOnClickListener(this);
        // Start the bar at the canvas's current stroke width, truncated to an int.
        stroke.setProgress((int)myCanvas.getPaintStrokeWidth());
        stroke.setMax(100);
        // The listener remembers the latest value and applies it only in onStopTrackingTouch, so
        // the width changes once per drag; e.g. dragging from 10 to 40 sets width 40 on release.
        stroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                myCanvas.setPaintStrokeWidth(progress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any button press re-arms the two-step back guard.
        first=true;
        switch (v.getId()){
            case R.id.sendCanvas:
                Intent canvasResponse = new Intent();

                // Copy as mutable: an android.graphics.Canvas can only draw into a mutable bitmap,
                // and the watermark then goes onto the copy rather than the canvas view's own
                // bitmap.
                Bitmap canvas=myCanvas.getBitmap();
                canvas = canvas.copy(canvas.getConfig(), true);
                // Text size scales with screen density; at density 2.0 the watermark is 14 × 2 =
                // 28 px.
                float scale = getResources().getDisplayMetrics().density;
                // Stamp the watermark near the bottom-left corner of a copy of the drawing
                android.graphics.Canvas can = new android.graphics.Canvas(canvas);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.parseColor("#78909C"));
                Typeface type = Typeface.createFromAsset(context.getAssets(),"Myriad_Pro_Bold.ttf");
                paint.setTypeface(type);
                paint.setTextSize((int) (14 * scale));
                paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
                Rect bounds = new Rect();
                paint.getTextBounds(watermarkText, 0, watermarkText.length(), bounds);
                // Drawn 5 px from the left with its baseline 10 px above the bottom; on a 1000 px
                // tall bitmap the baseline lands at y = 990.
                can.drawText(watermarkText, 5, canvas.getHeight() - 10, paint);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 does not change the output.
                canvas.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                // The caller reads the whole image from the "canvas" extra as PNG bytes.
                canvasResponse.putExtra("canvas",byteArray);
                setResult(CANVAS_RESPONSE,canvasResponse);
                finish();
                break;
            case R.id.shapes:
                // Restore the pen color and width saved before the eraser, so the next shape is
                // not drawn in white; each shape button then sets the width again from the seek
                // bar.
                myCanvas.setPaintStrokeWidth(oldStroke);
                myCanvas.setPaintStrokeColor(oldColor);
                myCanvas.setPaintFillColor(oldColor);
                showDesigns();
                break;
            case R.id.colorcanvas:
                showColors();
                break;
            case R.id.erasercanvas:
                // The eraser is a white pen of width 100, so it paints over strokes rather than
                // removing them; the previous width goes into oldStroke for the shapes button to
                // restore.
                oldStroke=myCanvas.getPaintStrokeWidth();
                myCanvas.setPaintStrokeColor(Color.WHITE);
                myCanvas.setDrawer(CanvasView.Drawer.PEN);
                myCanvas.setPaintFillColor(Color.WHITE);
                myCanvas.setPaintStrokeWidth(100f);
                settings.toggle(false);
                break;
            case R.id.clearcanvas:
                // Clear, undo and redo are handled inside CanvasView; only clear also closes the
                // menu.
                myCanvas.clear();
                settings.toggle(false);
                break;
            case R.id.undocanvas:
                myCanvas.undo();
                break;
            case R.id.redocanvas:
                myCanvas.redo();
                break;
        }
    }

    /**
     * Opens the color palette. The current stroke color is saved first, so dismissing without a
     * choice (positiveResult false) reapplies that color instead of a new one.
     */
    private void showColors(){
        oldColor= myCanvas.getPaintStrokeColor();

        new SpectrumDialog.Builder(context)
                .setColors(R.array.colors)
                .setSelectedColorRes(R.color.colorBlack)
                .setDismissOnColorSelected(true)
                .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                        // Both outcomes continue below: the chosen or saved color goes to the pen
                        // stroke and fill and tints all seven tool buttons, but not the settings
                        // menu.
                        if(positiveResult) {
                            oldColor=color;
                        }
                        colorCanvas.setColorNormal(oldColor);
                        colorCanvas.setColorPressed(oldColor);
                        myCanvas.setPaintStrokeColor(oldColor);
                        myCanvas.setPaintFillColor(oldColor);
                        sendCanvas.setColorNormal(oldColor);
                        sendCanvas.setColorPressed(oldColor);
                        undo.setColorNormal(oldColor);
                        undo.setColorPressed(oldColor);
                        redo.setColorNormal(oldColor);
                        redo.setColorPressed(oldColor);
                        shapes.setColorNormal(oldColor);
                        shapes.setColorPressed(oldColor);
                        eraser.setColorNormal(oldColor);
                        eraser.setColorPressed(oldColor);
                        clear.setColorNormal(oldColor);
                        clear.setColorPressed(oldColor);
                        settings.toggle(false);
                    }
                }).build().show(getSupportFragmentManager(), "");
    }

    /**
     * Shows the full-screen shape picker. Each of its six buttons sets the CanvasView drawer,
     * reapplies the seek bar width, swaps the shapes button icon to match, closes the menu and
     * dismisses the dialog. The dialog and its views are built anew on every call.
     */
    private void showDesigns(){
        final Dialog dialog = new Dialog(context,R.style.full_screen_dialog);
        dialog.setContentView(R.layout.dialogdesign);
        // Transparent window background, so only the layout's buttons show over the canvas.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FloatingActionButton line = (FloatingActionButton)dialog.findViewById(R.id.line);
        FloatingActionButton rectangle = (FloatingActionButton)dialog.findViewById(R.id.square);
        FloatingActionButton circle = (FloatingActionButton)dialog.findViewById(R.id.circle);
        FloatingActionButton ellipse = (FloatingActionButton)dialog.findViewById(R.id.ellipse);
        FloatingActionButton bezire = (FloatingActionButton)dialog.findViewById(R.id.bezire);
        final FloatingActionButton freehand = (FloatingActionButton)dialog.findViewById(R.id.freehand);

        // Back or a tap outside dismisses the picker and leaves the current drawer unchanged.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        freehand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCanvas.setDrawer(CanvasView.Drawer.PEN);
                myCanvas.setPaintStrokeWidth(stroke.getProgress());
                shapes.setImageResource(R.drawable.ic_floating_brush);
                settings.toggle(false);
                dialog.dismiss();
            }
        });
        // Long presses show the tool's name. Returning false leaves the event unconsumed, so on
        // release the normal click also runs and selects the tool.
        freehand.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "Free hand", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCanvas.setDrawer(CanvasView.Drawer.LINE);
                myCanvas.setPaintStrokeWidth(stroke.getProgress());
                shapes.setImageResource(R.drawable.ic_line);
                settings.toggle(false);
                dialog.dismiss();
            }
        });
        line.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "Line", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        rectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCanvas.setDrawer(CanvasView.Drawer.RECTANGLE);
                myCanvas.setPaintStrokeWidth(stroke.getProgress());
                shapes.setImageResource(R.drawable.ic_floating_square);
                settings.toggle(false);
                dialog.dismiss();
            }
        });
        rectangle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "Rectangle", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCanvas.setDrawer(CanvasView.Drawer.CIRCLE);
                myCanvas.setPaintStrokeWidth(stroke.getProgress());
                shapes.setImageResource(R.drawable.ic_floating_circle);
                settings.toggle(false);
                dialog.dismiss();
            }
        });
        circle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "Circle", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        ellipse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCanvas.setDrawer(CanvasView.Drawer.ELLIPSE);
                myCanvas.setPaintStrokeWidth(stroke.getProgress());
                shapes.setImageResource(R.drawable.ic_floating_ellipse);
                settings.toggle(false);
                dialog.dismiss();
            }
        });
        ellipse.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "Ellipse", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        bezire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCanvas.setDrawer(CanvasView.Drawer.QUADRATIC_BEZIER);
                myCanvas.setPaintStrokeWidth(stroke.getProgress());
                shapes.setImageResource(R.drawable.ic_floating_bezire);
                settings.toggle(false);
                dialog.dismiss();
            }
        });
        bezire.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, "Quadratic Bezier", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        dialog.show();
   }
}
