/*
 * Overlay view that, while blur mode is on, darkens its whole area and takes every touch, so the
 * views beneath receive none. setCanvas must supply both the background and the ink view before
 * the overlay draws anything. Switching blur off drops both views' drawing caches. A static helper
 * blurs a bitmap in place with the RenderScript blur intrinsic.
 */
package biz.welvatra.easyboard.Canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;
import android.view.View;

public class BlurCanvas extends View {
    View bgCanvas = null;
    View inkCanvas = null;
    RenderScript rs = null;
    boolean isBlur = false;

    public BlurCanvas(Context context) {
        super(context);
        // The RenderScript context lasts as long as the view and is released in finalize.
        rs = RenderScript.create(context);
    }

    public void setCanvas(View bg, View ink) {
        bgCanvas = bg;
        inkCanvas = ink;
    }

    public void setBlur(boolean onoff) {
        isBlur = onoff;
        invalidate();
        // The two views' drawing caches are freed only when blur is switched off; while it is on
        // they are left alone.
        if (!isBlur) {
            if (bgCanvas != null)
                bgCanvas.destroyDrawingCache();
            if (inkCanvas != null)
                inkCanvas.destroyDrawingCache();
        }
    }

    /**
     * The blurred result is copied back into mb, so the input bitmap is overwritten and the same
     * object is returned. The allocations and the script are destroyed before returning.
     */
    public static Bitmap blur(RenderScript rs, Bitmap mb, int radius) throws RSRuntimeException {
        Allocation inputAlloc = Allocation.createFromBitmap(
                rs,
                mb,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);

        Allocation outputAlloc = Allocation.createTyped(rs, inputAlloc.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(
                rs,
                Element.U8_4(rs));

        blur.setInput(inputAlloc);
        // The radius is capped at 25, the largest the blur intrinsic accepts; for example, 40
        // becomes 25.
        blur.setRadius(radius > 25 ? 25 : radius);
        blur.forEach(outputAlloc);
        outputAlloc.copyTo(mb);
        inputAlloc.destroy();
        outputAlloc.destroy();
        blur.destroy();

        return mb;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (rs != null)
            rs.destroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both views are set, even with blur on.
        if (isBlur && bgCanvas != null && inkCanvas != null) {
            Paint p = new Paint();
            p.setColor(0x99000000);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);
        }
    }

     @Override
    public boolean onTouchEvent(MotionEvent e) {
         // Returning true consumes the event, so no view under the overlay gets a touch while blur
         // is on.
         if (isBlur) return isBlur;
         else
            return super.onTouchEvent(e);
     }
}
