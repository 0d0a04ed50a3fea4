/*
 * Transparent view that gathers eraser touches into a point list, reports each step to a listener
 * and marks the latest point with a circle. Pen and highlighter input from a non-eraser pointer is
 * declined, so it reaches the views beneath. setAttribute must be called before touches arrive,
 * because both the thickness lookup and the tool check read its attributes.
 */
package biz.welvatra.easyboard.Canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import biz.welvatra.Ink.InkPoint;
import biz.welvatra.easyboard.Attributes.ToolAttributes;
import biz.welvatra.easyboard.ConfigVal;

import java.util.ArrayList;

public class ToolCanvas extends View {
    /**
     * onAction receives the masked action, the pointer's tool type and the live point list. That
     * list is cleared after an up action, so a listener that keeps the points must copy them.
     */
    public interface OnToolCanvasListener {
        void onAction(int action, int toolType, ArrayList<InkPoint> pts);
        boolean onClosePopup();
        int getInputMode();
    }

    OnToolCanvasListener onToolCanvasListener;
    int eraserThickness;
    ToolAttributes toolAttr;
    Paint paintEraser;
    ArrayList<InkPoint> points = new ArrayList<>();
    
    public void setOnToolCanvasListener(OnToolCanvasListener l) {
        onToolCanvasListener = l;
    }

    public ToolCanvas(Context context) {
        super(context);
        paintEraser = new Paint();
        paintEraser.setColor(0x80FF0000);
        paintEraser.setStrokeWidth(2.0f);
        paintEraser.setAntiAlias(true);
        paintEraser.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setAttribute(ToolAttributes attr) {
        toolAttr = attr;
        updateEraserThickness();
        
    }
    
    public void updateEraserThickness() {
        // The stored eraser thickness is an index into ConfigVal.Attr.EraserThickness. The value
        // found there is the width given to each point and the radius of the drawn circle.
        eraserThickness = ConfigVal.Attr.EraserThickness[toolAttr.getEraserThickness()];
    }

 
    
     @Override
    public boolean onTouchEvent(MotionEvent event) {
        onToolCanvasListener.onClosePopup();
        int toolType = event.getToolType(event.getActionIndex());
        int mask = event.getActionMasked();
        Log.d("ToolCanvas", String.format("onTouchEvent mask = %d", mask));
        // A stylus eraser end always goes on to erase, whatever tool is selected. Other pointers
        // erase only when the tool is neither pen nor highlighter.
        if (toolType != MotionEvent.TOOL_TYPE_ERASER) {
            if (toolAttr.getType() == ToolAttributes.ToolType.PEN_TYPE ||
                    toolAttr.getType() == ToolAttributes.ToolType.HL_TYPE) {
                Log.d("ToolCanvas", String.format("onTouchEvent return false event = %d, tool = %s, ", toolType, toolAttr.getType().toString()));
                return false;
            }
        }

        switch (mask) {
            case MotionEvent.ACTION_DOWN :
            case MotionEvent.ACTION_MOVE :
                // A down action starts a new gesture with an empty list; move actions keep
                // appending to it.
                if (mask == MotionEvent.ACTION_DOWN)
                    points.clear();

                points.add(new InkPoint(event.getX(), event.getY(), eraserThickness, event.getPressure(), event.getEventTime()));
                if ( onToolCanvasListener != null)
                    onToolCanvasListener.onAction(mask, toolType, points);
                invalidate();

            break;

            case MotionEvent.ACTION_UP :

            // The listener sees the full list once more before it is cleared, and clearing it
            // makes onDraw draw nothing.
            case MotionEvent.ACTION_POINTER_UP :
                if ( onToolCanvasListener != null)
                    onToolCanvasListener.onAction(mask, toolType, points);
                points.clear();
                invalidate();
                break;


        }
        // All other actions are consumed as well, with no effect.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points.size() > 0) {
            InkPoint pt = points.get(points.size() - 1);
            // Only the latest point is marked, with the eraser thickness as the radius.
            canvas.drawCircle(pt.x, pt.y, eraserThickness, paintEraser);
            Log.d("ToolCanavs", "Draw circle");
        }
    }
}
