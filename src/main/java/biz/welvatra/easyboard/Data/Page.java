/*
 * One board page: its strokes and, once setCanvasBmp has run, a full-size bitmap kept in step with
 * them so the screen can be drawn with a single bitmap copy. New strokes are painted onto that
 * bitmap directly, and erasing redraws only the affected rectangle through a second cache bitmap.
 * A change flag drives lazy thumbnail rebuilding. The updatingThumbnail flag makes draw render the
 * strokes instead of the bitmap while off-screen images are built.
 */
package biz.welvatra.easyboard.Data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.Size;

import biz.welvatra.Ink.InkPoint;
import biz.welvatra.Ink.InkStroke;
import biz.welvatra.Ink.InkStrokeContainer;
import biz.welvatra.easyboard.ConfigVal;

public class Page {

    private InkStrokeContainer strokeContainer = null;
    private Canvas canvasOrg, canvasCache;
    private Bitmap bmpOriginal = null, bmpCache = null;
    private Bitmap bmpThumbnail = null;

    private Paint paintAnti = null;
    private int colorBack;

    /**
     * Set when strokes are added or erased; cleared when the thumbnail is rebuilt or discarded.
     */
    private boolean needThumbUpdate;
    private boolean updatingThumbnail;

    public void setChanged(boolean need) {
        needThumbUpdate = need;
    }

    public Bitmap getThumbnail() {
        return bmpThumbnail;
    }

    public Bitmap getOriginalImage() {
        return bmpOriginal;
    }


    public Page() {
        Log.d("Page", "construct Page");
        strokeContainer = new InkStrokeContainer();
        paintAnti = new Paint();
        paintAnti.setAntiAlias(true);
        colorBack = Color.parseColor(ConfigVal.CANVAS_LIGHT_BACKGROUND_COLOR);
    }

    public void setCanvasBmp(Bitmap bmpOrg, Bitmap bmpCache) {
        bmpOriginal = bmpOrg;
        this.bmpCache = bmpCache;
        // Wrapping the new bitmap and repainting the background plus every stroke makes it match
        // this page's stroke list, whatever it held before.
        canvasOrg = new Canvas(bmpOriginal);
        initDrawingOrg();
        canvasCache = new Canvas(this.bmpCache);
    }

    public void addStroke(InkStroke stroke) {
        setChanged(true);
        strokeContainer.addStroke(stroke);
    }

    public void drawCacheStroke(InkStroke stroke) {
        // Paints onto the original bitmap, not the cache, so the shown image gains the stroke
        // without a full redraw. setCanvasBmp must have run first.
        stroke.draw(canvasOrg);
    }

    public void initDrawingOrg() {
        canvasOrg.drawColor(colorBack);
        strokeContainer.draw(canvasOrg);
    }

    /**
     * The caller's rectangle is changed in place.
     */
    public void drawCacheStrokes(final RectF area) {
        // area 근처의 stroke를 cache에 그림
        area.left = (int) area.left - 10;
        // Each side moves out by 10 after truncation. For example, left 12.7 becomes 2 and right
        // 40.2 becomes 50, so strokes just outside the erased line are included.
        area.right = (int) area.right + 10;
        area.top = (int) area.top - 10;
        area.bottom = (int) area.bottom + 10;

        // The whole cache is cleared to the background, but only the area rectangle is copied
        // afterwards, so cache content outside it never reaches the original.
        canvasCache.drawColor(colorBack);

        for (InkStroke stroke : strokeContainer.getInkStrokes()) {
            // intersect shrinks the rectangle it is called on, so a copy is used to keep the
            // stroke's own bounds intact.
            RectF region = new RectF(stroke.getBoundingRect());
            if (region.intersect(area)) {
                stroke.draw(canvasCache);
            }
        }

        // cache bitmap을 원본 bitmap으로 그림
        Rect rcnSrc = new Rect ((int)area.left, (int)area.top, (int)area.right, (int)area.bottom);
        // Using the same rectangle as source and destination replaces that region of the original
        // with background plus the surviving strokes.
        canvasOrg.drawBitmap(bmpCache, rcnSrc, area, paintAnti);
    }

    private void clearThumbnail() {
        if (bmpThumbnail != null) {
            bmpThumbnail.recycle();
            bmpThumbnail = null;
        }
        needThumbUpdate = false;
    }

    private void clearImages() {
        clearThumbnail();
    }

    public void draw(Canvas canvas) {
        // An empty page draws nothing and discards its thumbnail.
        if (strokeContainer.getInkStrokes().size() == 0){
            clearImages();
        }
        else {
            // Strokes are drawn instead when no bitmap is attached, or while an off-screen image
            // at another size is being built.
            if (bmpOriginal != null && !updatingThumbnail) {
                canvas.drawBitmap(bmpOriginal, 0, 0, paintAnti);
            }
            else {
                strokeContainer.draw(canvas);
            }
        }
    }

    public RectF removeStrokeByDotWithLineAndGetUpdateArea(InkPoint start, InkPoint end, boolean bRealCrossing) {
        RectF rcnUpdate = strokeContainer.removeStrokeByDotWithLineAndGetUpdateArea(start, end, bRealCrossing);
        // A zero-width rectangle means no stroke was removed, so the thumbnail stays valid.
        if (rcnUpdate.width() > 0) {
            setChanged(true);
        }
        return  rcnUpdate;
    }

    public void updateThumbnail(Size szPage, Size szThumb) {
        if (needThumbUpdate == true) {
            clearThumbnail();
            updatingThumbnail = true;
            // Each axis is scaled by thumbnail size over page size; for example, page 1920x1080
            // with thumbnail 192x108 gives 0.1 on each. No background is drawn.
            bmpThumbnail = draw(szPage, (float) szThumb.getWidth() / szPage.getWidth(), (float) szThumb.getHeight() / szPage.getHeight(), false);
            updatingThumbnail = false;
        }
    }


    public Bitmap draw(Size szPage, float preferScale, boolean withBackground) {
        return draw(szPage, preferScale, preferScale, withBackground);
    }

    public Bitmap draw(Size szPage, float preferScaleW, float preferScaleH, boolean withBackground) {
        // With no strokes there is no image unless a background is requested; in that case a plain
        // background bitmap is returned.
        if (strokeContainer.getInkStrokes().size() == 0){
            clearImages();
            if (!withBackground)
                return null;
        }

        // The output size is the page size times the scale, truncated; for example, 1920x1080 at
        // 0.5 gives 960x540.
        Bitmap bmpDest = Bitmap.createBitmap((int)(szPage.getWidth() * preferScaleW), (int)(szPage.getHeight() * preferScaleH), Bitmap.Config.ARGB_8888);
        Canvas canvasDest = new Canvas(bmpDest);
        if (withBackground) {
            Paint ppBack = new Paint();
            ppBack.setColor(colorBack);
            ppBack.setAntiAlias(true);
            canvasDest.drawRect(0, 0, canvasDest.getWidth(), canvasDest.getHeight(), ppBack);
        }

        // The matrix is set when either scale differs from 1.
        if (preferScaleW != 1.0f || preferScaleH != 1.0f) {
            Matrix mx = new Matrix();
            mx.postScale(preferScaleW, preferScaleH);
            // Strokes stay in page coordinates, and the matrix scales them to the output size.
            canvasDest.setMatrix(mx);
        }

        // The strokes are drawn, not bmpOriginal: that is the canvas's bitmap, shared by every
        // page and holding only the page shown now.
        updatingThumbnail = true;
        draw(canvasDest);
        updatingThumbnail = false;

        return bmpDest;
    }

    public Bitmap renderBmp(Size pageSize) {
        // The bitmap is full page size with no scaling and no background, so unmarked areas stay
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(pageSize.getWidth(), pageSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        updatingThumbnail = true;
        draw(canvas);
        updatingThumbnail = false;

        return bitmap;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clearImages();
    }
}
