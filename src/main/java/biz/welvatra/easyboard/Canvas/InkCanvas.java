/*
 * View that shows the current Page and gives it the two full-size bitmaps the page paints into.
 * onSizeChanged creates fresh bitmaps and hands them to the page, and setCurrentPage passes the
 * existing pair to a newly chosen page. Finished strokes arrive through addInkStroke. Touches are
 * only logged and never consumed.
 */
package biz.welvatra.easyboard.Canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import biz.welvatra.Ink.InkStroke;
import biz.welvatra.easyboard.Data.Page;

public class InkCanvas extends View {
    Page currentPage = null;
    Bitmap canvasBitmap = null;
    Bitmap cacheBitmap = null;
    int canvasWidth, canvasHeight;

    public Page getCurrentPage() {
        return currentPage;
    }

    public Size getCanvasSize() {
        return new Size(canvasWidth, canvasHeight);
    }

    public void setCurrentPage(Page page) {
        Log.d("InkCanvas", "setCurrentPage");

        currentPage = page;
        // Before the first non-zero size both bitmaps are null, so the page gets none and draws
        // its strokes directly instead.
        if (canvasBitmap != null && cacheBitmap != null)
            currentPage.setCanvasBmp(canvasBitmap, cacheBitmap);
        invalidate();
    }

    public InkCanvas(Context context) {
        super(context);
    }

    public void addInkStroke(InkStroke is) {
        // The stroke is stored for later redraws and also painted straight onto the page's bitmap,
        // so the next onDraw shows it without repainting every stroke.
        is.setRenderMode(false);
        currentPage.addStroke(is);
        currentPage.drawCacheStroke(is);

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String msg = String.format("%d", event.getAction());
        Log.d("InkCanvas", msg);
        // Returning false passes the touch on to other views.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentPage != null)
            currentPage.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        canvasWidth = w;
        canvasHeight = h;

        // With a zero size or no page, the old bitmaps stay in place. Otherwise the old pair is
        // recycled before being replaced, and a recycled bitmap can no longer be drawn.
        if (currentPage != null && w != 0 && h != 0){

            if (canvasBitmap != null)
                canvasBitmap.recycle();
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            if (cacheBitmap != null)
                cacheBitmap.recycle();
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            currentPage.setCanvasBmp(canvasBitmap, cacheBitmap);
        }

        Log.d("InkCanvas", String.format("onSizeChanged w=%d, h=%d, oldw=%d, oldh=%d", w, h, oldw, oldh));
    }
}
