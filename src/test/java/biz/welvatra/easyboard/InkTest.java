/*
 * Draws on the board through the test base's touch helpers, then checks both the stroke recorded
 * on the current page and the pixels of that page's original image. Each test starts a fresh
 * board, feeds one gesture, and compares sampled pixels with the light canvas background read from
 * the configuration.
 */
package biz.welvatra.easyboard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

import biz.welvatra.Ink.InkDrawingAttributes;
import biz.welvatra.Ink.InkStroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class InkTest extends BoardTestBase {
    /**
     * Parsed once from the configured light canvas colour; a pixel equal to it means nothing was
     * drawn there.
     */
    private static final int BACKGROUND = Color.parseColor(ConfigVal.CANVAS_LIGHT_BACKGROUND_COLOR);

    @Test
    public void penStrokeGoesToThePageSmoothedWithItsCorners() {
        startBoard();
        // a V: down to the right, then sharply back up to the right
        float[][] down = line(600, 400, 800, 600);
        // The second leg starts 10 px right of and 10 px above where the first ends at (800, 600),
        // and sending both legs in one gesture is what joins them into a single V.
        float[][] up = line(810, 590, 900, 400);
        float[][] points = new float[down.length + up.length][];
        System.arraycopy(down, 0, points, 0, down.length);
        System.arraycopy(up, 0, points, down.length, up.length);
        draw(points);

        assertEquals(1, strokes(currentPage()).size());
        InkDrawingAttributes attributes = strokes(currentPage()).get(0).getInkDrawingAttributes();
        assertEquals(Color.parseColor(ConfigVal.Attr.PenColor[0]), attributes.color);
        assertEquals(ConfigVal.Attr.PenThickness[0], attributes.size, 0);
        Bitmap page = currentPage().getOriginalImage();
        // OR-ing in full alpha ignores the stored alpha, so this checks only that the RGB at (700,
        // 500), the midpoint of the first leg, is black.
        assertEquals(Color.BLACK, page.getPixel(700, 500) | 0xff000000);
        // the corner is kept, not cut by the curve
        assertNotEquals(BACKGROUND, page.getPixel(800, 599));
        // The point (700, 520) lies 20 px below the first leg, which passes through (700, 500), so
        // it must stay background: the smoothing may not bulge into the inside of the V.
        assertEquals(BACKGROUND, page.getPixel(700, 520));
    }

    @Test
    public void penTapLeavesADot() {
        startBoard();
        draw(new float[] {1000, 300});

        assertEquals(1, strokes(currentPage()).size());
        assertNotEquals(BACKGROUND, currentPage().getOriginalImage().getPixel(1000, 300));
    }

    @Test
    public void highlighterDrawsTranslucentRectangleTips() {
        startBoard();
        click(R.id.leftHLBtn);
        draw(line(600, 700, 1000, 700));

        InkStroke stroke = strokes(currentPage()).get(0);
        int color = Color.parseColor(ConfigVal.Attr.HLColor[0]);
        assertEquals(color, stroke.getInkDrawingAttributes().color);
        // The highlighter's default takes colour entry 0 but thickness entry 1, unlike the pen,
        // which uses entry 0 of both.
        assertEquals(ConfigVal.Attr.HLThickness[1], stroke.getInkDrawingAttributes().size, 0);
        assertEquals(InkDrawingAttributes.PenTipType.Rectangle, stroke.getInkDrawingAttributes().penTip);
        int drawn = currentPage().getOriginalImage().getPixel(800, 700);
        assertNotEquals(BACKGROUND, drawn);
        // Differing from the opaque highlighter colour shows the ink was blended with the
        // background rather than painted over it.
        assertNotEquals(color | 0xff000000, drawn);
        // the rectangle tip reaches the full size above and below the line
        assertNotEquals(BACKGROUND, currentPage().getOriginalImage().getPixel(800, 700 - ConfigVal.Attr.HLThickness[1] / 2 - 1));
        assertTrue(Color.red(drawn) > Color.blue(drawn));
    }

    @Test
    public void movesWithoutSamplesAndACancelledGestureStillDraw() {
        startBoard();
        long down = SystemClock.uptimeMillis();
        float[][] points = line(600, 900, 1000, 900);
        // Every event of this gesture shares one down time and uses the finger tool type.
        touch(down, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, points[0], false);
        for (int i = 1; i < points.length; i++) {
            touch(down, MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, points[i], false);
        }
        // The gesture ends with CANCEL instead of UP, yet the test expects the stroke to be kept.
        touch(down, MotionEvent.ACTION_CANCEL, MotionEvent.TOOL_TYPE_FINGER, points[points.length - 1], false);
        idle();

        assertEquals(1, strokes(currentPage()).size());
        assertNotEquals(BACKGROUND, currentPage().getOriginalImage().getPixel(800, 900));
    }
}
