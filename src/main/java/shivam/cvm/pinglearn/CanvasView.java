/*
 * Records touches as per-shape point lists and repaints every shown shape in onDraw. onTouchEvent
 * starts a shape on down, dropping any redoable shapes first. On move and up it grows a pen stroke
 * or moves the last point of other shapes. A quadratic bezier takes two gestures: the first sets
 * its ends, and the second bends it while it is still the newest shown shape. Colour and width are
 * read from the shared paint as each point is made, so changing them affects only later shapes.
 */
package shivam.cvm.pinglearn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * White drawing surface of the Canvas screen. Each shape is kept as its touch points (MyPoints,
 * carrying the colour, width and drawer it was drawn with), so undo and redo just move the end of
 * the shown list.
 */
public class CanvasView extends View {

    public enum Drawer {
        PEN, LINE, RECTANGLE, CIRCLE, ELLIPSE, QUADRATIC_BEZIER
    }

    /**
     * Each inner list is one shape; its first point's colour, width and drawer decide how the
     * whole shape is drawn.
     */
    private final List<List<MyPoints>> shapes = new ArrayList<>();
    // shapes[0..shown) are on screen; the ones after them can be redone.
    private int shown = 0;
    private Drawer drawer = Drawer.PEN;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Shapes are drawn as outlines; the fill colour is only kept.
    private int fillColor = Color.BLACK;
    // A bezier line waiting for the touch that bends it.
    private List<MyPoints> bending;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke style with round caps and joins; onDraw copies this paint, so these settings
        // apply to every shape.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3F);
    }

    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
        // Switching drawer abandons a bezier still waiting to be bent, so the next touch starts a
        // new shape.
        bending = null;
    }

    public float getPaintStrokeWidth() {
        return paint.getStrokeWidth();
    }

    public void setPaintStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public int getPaintStrokeColor() {
        return paint.getColor();
    }

    public void setPaintStrokeColor(int color) {
        paint.setColor(color);
    }

    public void setPaintFillColor(int color) {
        fillColor = color;
    }

    public void undo() {
        if (shown > 0) {
            shown--;
            invalidate();
        }
    }

    public void redo() {
        if (shown < shapes.size()) {
            shown++;
            invalidate();
        }
    }

    public void clear() {
        shapes.clear();
        shown = 0;
        bending = null;
        invalidate();
    }

    /** The drawing as the screen shows it. */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    private MyPoints point(MotionEvent event) {
        MyPoints p = new MyPoints();
        p.x = event.getX();
        p.y = event.getY();
        p.paintColor = paint.getColor();
        // The width is cut to an int when stored, so a width of 2.7 is drawn as 2.
        p.paintStroke = (int) paint.getStrokeWidth();
        p.shape = drawer.ordinal();
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Bends only when the pending bezier is still the last shown shape; after an undo
                // it falls through and starts a new shape instead.
                if (bending != null && shown > 0 && shapes.get(shown - 1) == bending) {
                    // The second touch of a bezier: its position is the control point.
                    bending.add(point(event));
                    bending = null;
                } else {
                    List<MyPoints> shape = new ArrayList<>();
                    shape.add(point(event));
                    if (drawer != Drawer.PEN) {
                        // Non-pen shapes hold a start point and an end point, both placed at the
                        // touch; the second one then follows the finger.
                        shape.add(point(event));
                    }
                    // Starting a shape discards everything undone, so redo has nothing left: with
                    // 5 shapes and shown 3, this leaves 3 and the new one becomes the 4th.
                    shapes.subList(shown, shapes.size()).clear();
                    shapes.add(shape);
                    shown = shapes.size();
                    if (drawer == Drawer.QUADRATIC_BEZIER) {
                        bending = shape;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move with nothing shown, such as after undoing everything, is consumed without
                // drawing.
                if (shown == 0) {
                    return true;
                }
                List<MyPoints> shape = shapes.get(shown - 1);
                MyPoints p = point(event);
                if (drawer == Drawer.PEN) {
                    shape.add(p);
                } else {
                    // The last point follows the finger: a shape's end, or a bezier's control point.
                    MyPoints last = shape.get(shape.size() - 1);
                    last.x = p.x;
                    last.y = p.y;
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        Paint shapePaint = new Paint(paint);
        for (int i = 0; i < shown; i++) {
            List<MyPoints> shape = shapes.get(i);
            MyPoints a = shape.get(0);
            shapePaint.setColor(a.paintColor);
            shapePaint.setStrokeWidth(a.paintStroke);
            // Only a pen tap leaves a single point, and it is drawn as a dot.
            if (shape.size() == 1) {
                canvas.drawPoint(a.x, a.y, shapePaint);
                continue;
            }
            MyPoints b = shape.get(1);
            // The box spans the two points whichever way the finger went: (50,80) to (10,20) gives
            // left 10, top 20, right 50, bottom 80.
            RectF box = new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
            switch (Drawer.values()[a.shape]) {
                case PEN:
                    Path path = new Path();
                    path.moveTo(a.x, a.y);
                    for (MyPoints p : shape.subList(1, shape.size())) {
                        path.lineTo(p.x, p.y);
                    }
                    canvas.drawPath(path, shapePaint);
                    break;
                case LINE:
                    canvas.drawLine(a.x, a.y, b.x, b.y, shapePaint);
                    break;
                case RECTANGLE:
                    canvas.drawRect(box, shapePaint);
                    break;
                case CIRCLE:
                    // The first touch is the centre and the radius is the distance to the end; an
                    // offset of 3,4 gives a radius of 5.
                    canvas.drawCircle(a.x, a.y, (float) Math.hypot(b.x - a.x, b.y - a.y), shapePaint);
                    break;
                case ELLIPSE:
                    canvas.drawOval(box, shapePaint);
                    break;
                case QUADRATIC_BEZIER:
                    // Until the bending touch, the control point is the end itself, so the curve
                    // draws as a straight line.
                    MyPoints control = shape.size() > 2 ? shape.get(2) : b;
                    Path curve = new Path();
                    curve.moveTo(a.x, a.y);
                    curve.quadTo(control.x, control.y, b.x, b.y);
                    canvas.drawPath(curve, shapePaint);
                    break;
            }
        }
    }
}
