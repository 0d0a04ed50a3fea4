/*
 * A View that turns touch input into live strokes, one per pointer id. A down creates a stroke,
 * with the canvas attributes or the listener's override, and adds it to the container so onDraw
 * shows it at once; moves append samples that pass the input tolerance; up or cancel ends the
 * stroke and posts a task that, when a listener is set, takes the stroke off this canvas and hands
 * it to onStrokeCollected. With drawingControlPoint on, raw sample positions are also kept and
 * drawn as circles.
 */
package biz.welvatra.Ink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class WetInkCanvas extends View {

    /**
     * Strokes currently shown on the canvas
     */
    protected InkStrokeContainer inkStrokeContainer = new InkStrokeContainer();

    /**
     * Strokes being drawn, keyed by pointer id
     */
    protected HashMap<Integer, InkStroke> currentInkStrokes = new HashMap<>();
    /**
     * Input tolerance
     */
    private float inputTolerance = 1.0f;
    /**
     * Reference to a {@link OnWetInkListener}
     */
    private OnWetInkListener onInkCanvasListener = null;

    /**
     * Ink current attributes (Pen brush type, size, color, etc...)
     */
    protected InkDrawingAttributes inkDrawingAttributes = new InkDrawingAttributes();

    /**
     * Outline-only green paint, 2 px wide, used for the control-point circles.
     */
    public WetInkCanvas(Context context) {
        super(context);
        paintPoint.setColor(Color.GREEN);
        paintPoint.setStrokeWidth(2);
        paintPoint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Set ink input listener
     *
     * @param onInkCanvasListener The {@link OnWetInkListener}
     * @see OnWetInkListener
     */
    public void setOnWetInkCanvasListener(OnWetInkListener onInkCanvasListener) {
        this.onInkCanvasListener = onInkCanvasListener;
    }

    /**
     * Set Ink current attributes (Pen type, size, color, etc...)
     *
     * @param inkDrawingAttributes Attributes to be set
     * @see InkDrawingAttributes
     */
    public void setInkDrawingAttributes(InkDrawingAttributes inkDrawingAttributes) {
        // Stored as a copy, so later changes to the caller's object do not reach new strokes.
        this.inkDrawingAttributes = inkDrawingAttributes.copy();
    }

    /**
     * Raw input positions, truncated to whole pixels, kept only while drawingControlPoint is on.
     */
    ArrayList<Point> inputPoints = new ArrayList<>();
    Paint paintPoint = new Paint();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For down and up the action index picks the pointer concerned; the move case walks every
        // pointer instead.
        int index = event.getActionIndex();
        int pointerID = event.getPointerId(index);
        int maskedAction = event.getActionMasked();
        InkStroke currentInkStroke = currentInkStrokes.get(pointerID);
        InkPoint inkPoint;
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                InkDrawingAttributes tempInkDrawingAttributes = inkDrawingAttributes;
                if (onInkCanvasListener != null) {
                    // Returning false declines the event; for ACTION_DOWN, Android then sends no
                    // further events of that gesture to this view.
                    if(onInkCanvasListener.onStrokeStart(pointerID, event) == StrokeStartType.NO_STROKE)
                        return false;
                    // A null result keeps the canvas's own attributes for this stroke.
                    InkDrawingAttributes instantDrawingAttribute = onInkCanvasListener.getInstantDrawingAttribute(event);
                    if(instantDrawingAttribute != null)
                        tempInkDrawingAttributes = instantDrawingAttribute;
                }

                // If this pointer id still has a stroke (no up seen), that stroke is taken off the
                // canvas and replaced.
                if (currentInkStroke != null)
                    inkStrokeContainer.removeStroke(currentInkStroke);
                currentInkStroke = InkStrokeFactory.createInkStroke(tempInkDrawingAttributes);
                currentInkStrokes.put(pointerID, currentInkStroke);
                inkStrokeContainer.addStroke(currentInkStroke);
                inkPoint = new InkPoint(event.getX(index), event.getY(index),
                        event.getSize(index), event.getPressure(index), event.getEventTime());
                // A new stroke starts a fresh set of control points.
                if(drawingControlPoint) {
                    if (inputPoints.size() > 0)
                        inputPoints.clear();
                    inputPoints.add(new Point((int) event.getX(index), (int) event.getY(index)));
                }
                currentInkStroke.addInkPoint(inkPoint);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // The stroke may be null if its down was declined or the cancel branch already
                // ended it.
                if (currentInkStroke != null)
                    currentInkStroke.endInkPoint();
                if(drawingControlPoint)
                    inputPoints.add(new Point((int) event.getX(index), (int) event.getY(index)));
                invalidate();
                // Hand-off is posted, so the ended stroke stays drawn until the posted task runs.
                if (currentInkStroke != null)
                    runBackground(currentInkStroke);
                currentInkStrokes.remove(pointerID);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture ends every stroke still being drawn and hands it off as an
                // up would.
                for (InkStroke inkStroke : currentInkStrokes.values()) {
                    inkStroke.endInkPoint();
                    runBackground(inkStroke);
                }
                currentInkStrokes.clear();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    pointerID = event.getPointerId(i);
                    currentInkStroke = currentInkStrokes.get(pointerID);
                    if (currentInkStroke == null) continue;
                    // The historical samples are read first; the last pass, j == histories, takes the
                    // event's current position.
                    int histories = event.getHistorySize();

                    // The stroke's last point is the reference for the tolerance test; when it is
                    // null, the first sample is always added.
                    inkPoint = currentInkStroke.getLastPoint();
                    for (int j = 0; j <= histories; j++) {
                        // Event time is read per sample index only, as all pointers in one batch
                        // share it.
                        InkPoint inkPoint2 = j < histories
                                ? new InkPoint(event.getHistoricalX(i, j),
                                event.getHistoricalY(i, j), event.getHistoricalSize(i, j),
                                event.getHistoricalPressure(i, j), event.getHistoricalEventTime(j))
                                : new InkPoint(event.getX(i), event.getY(i), event.getSize(i),
                                event.getPressure(i), event.getEventTime());
                        if(drawingControlPoint)
                            inputPoints.add(new Point((int) inkPoint2.x, (int) inkPoint2.y));

                        // Each axis is tested on its own: from (100,100) with tolerance 1,
                        // (100.9,100.9) is dropped although about 1.27 away, while (101.5,100) is
                        // added and becomes the new reference.
                        if (inkPoint == null || Math.abs(inkPoint.x - inkPoint2.x) > inputTolerance || Math.abs(inkPoint.y - inkPoint2.y) > inputTolerance) {
                            currentInkStroke.addInkPoint(inkPoint2);
                            inkPoint = inkPoint2;
                        }
                    }
                }
                invalidate();
                break;
            }
        }
        return true;
    }

    /**
     * new Handler() binds to the calling thread's looper, so the task runs after the current touch
     * event returns. Without a listener the stroke simply stays in the container.
     */
    void runBackground(final InkStroke currentInkStroke) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(onInkCanvasListener != null) {
                    inkStrokeContainer.removeStroke(currentInkStroke);
                    onInkCanvasListener.onStrokeCollected(currentInkStroke);
                    invalidate();
                }
            }
        });
    }

    boolean drawingControlPoint;

    public boolean getDrawingControlPoint() {
        return drawingControlPoint;
    }

    /**
     * Turning it on drops old points; turning it off keeps them but stops drawing them.
     */
    public void setDrawingControlPoint(boolean v) {
        drawingControlPoint = v;
        if(drawingControlPoint)
            inputPoints.clear();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes are drawn first so the 10 px circles sit on top.
        inkStrokeContainer.draw(canvas);
        if (drawingControlPoint) {
            for (Point inputPoint : inputPoints) {
                canvas.drawCircle(inputPoint.x, inputPoint.y, 10, paintPoint);
            }
        }
    }

    /**
     * Interface to communicate the Ink events
     *
     * @see #setOnWetInkCanvasListener(OnWetInkListener)
     */
    public interface OnWetInkListener {
        /**
         * Asked on every down; NO_STROKE declines the touch, and the other two values are treated
         * alike here.
         */
        StrokeStartType onStrokeStart(int id, MotionEvent event);

        /**
         * May return null to use the canvas's current attributes.
         */
        InkDrawingAttributes getInstantDrawingAttribute(MotionEvent event);

        /**
         * Called when a new stroke was collected
         *
         * @param currentInkStroke The collected stroke
         */
        void onStrokeCollected(InkStroke currentInkStroke);
    }

    /**
     * Returned by onStrokeStart; only NO_STROKE changes what onTouchEvent does.
     */
    public enum StrokeStartType {
        NO_STROKE,
        STROKE,
        STROKE_CHANGE_ATTRIBUTE
    }
}
