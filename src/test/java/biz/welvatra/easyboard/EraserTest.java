/*
 * Checks the eraser end to end through the board's views. Lines drawn with finger drags are cut
 * where an eraser drag passes, the resulting pieces end one eraser size either side of the
 * eraser's path, and the page image shows the background there. The tests cover the eraser button,
 * the stylus eraser end with the pen still selected, and each of the popup's four sizes, including
 * the width of the circle drawn during erasing.
 */
package biz.welvatra.easyboard;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.List;

import biz.welvatra.Ink.InkPoint;
import biz.welvatra.Ink.InkStroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class EraserTest extends BoardTestBase {
    /**
     * Page image pixels are compared with this to tell erased points from inked ones.
     */
    private static final int BACKGROUND = Color.parseColor(ConfigVal.CANVAS_LIGHT_BACKGROUND_COLOR);

    /**
     * A piece cut on its right side ends at the eraser, so its last point's x is what the tests
     * check.
     */
    private static float lastX(InkStroke stroke) {
        List<InkPoint> points = stroke.getInkPoints();
        return points.get(points.size() - 1).x;
    }

    @Test
    public void eraserCutsStrokesWhereItPasses() {
        startBoard();
        draw(line(600, 500, 1000, 500));
        draw(line(790, 700, 810, 700));
        draw(line(600, 900, 1000, 900));

        click(R.id.leftEraserBtn);
        // A vertical pass at x 800 crosses only the first line; the next pass covers the short
        // line at y 700 and nothing else.
        drag(MotionEvent.TOOL_TYPE_FINGER, line(800, 440, 800, 560));
        drag(MotionEvent.TOOL_TYPE_FINGER, line(800, 690, 800, 710));

        List<InkStroke> strokes = strokes(currentPage());
        // The count is two pieces of the first line plus the untouched third line, so the 20 px
        // line around x 800 is removed entirely.
        assertEquals(3, strokes.size());
        // The asserts take the second size in the table as the one in use right after the eraser
        // is chosen.
        int size = ConfigVal.Attr.EraserThickness[1];
        assertEquals(800 - size, lastX(strokes.get(0)), 0.01);
        assertEquals(800 + size, strokes.get(1).getInkPoints().get(0).x, 0.01);
        assertEquals(1000, lastX(strokes.get(1)), 0.01);
        assertEquals(900, strokes.get(2).getInkPoints().get(0).y, 0);
        // The erased point on the first line shows the background, while x 700 on the same line
        // keeps its ink.
        assertEquals(BACKGROUND, currentPage().getOriginalImage().getPixel(800, 500));
        assertNotEquals(BACKGROUND, currentPage().getOriginalImage().getPixel(700, 500));
    }

    @Test
    public void stylusEraserEndErasesWithThePenSelected() {
        startBoard();
        draw(line(600, 500, 1000, 500));
        // A TOOL_TYPE_ERASER drag erases even though the pen is still selected, splitting the line
        // in two.
        drag(MotionEvent.TOOL_TYPE_ERASER, line(800, 440, 800, 560));

        assertEquals(2, strokes(currentPage()).size());
        assertEquals(BACKGROUND, currentPage().getOriginalImage().getPixel(800, 500));
    }

    @Test
    public void eachEraserSizeSetsTheErasedWidthAndTheCircle() {
        startBoard();
        // The canvas's third child, whose pixels show the eraser circle while a gesture is in
        // progress.
        View toolCanvas = ((ViewGroup) view(R.id.canvas)).getChildAt(2);
        for (int i = 0; i < ConfigVal.Attr.EraserThickness.length; i++) {
            int size = ConfigVal.Attr.EraserThickness[i];
            int y = 150 + i * 200;
            click(R.id.leftPenBtn);
            draw(line(500, y, 1100, y));
            click(R.id.leftEraserBtn);
            // The i-th thickness button selects the i-th entry of the eraser size table.
            click(new int[] {R.id.detailThickness0, R.id.detailThickness1, R.id.detailThickness2, R.id.detailThickness3}[i]);

            long down = SystemClock.uptimeMillis();
            // A down and a move without an up, so the circle is still drawn when the pixels are
            // sampled; the move lands on the line at (800, y).
            touch(down, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, new float[] {800, y - 100}, false);
            touch(down, MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, new float[] {800, y}, false);
            // With size s the circle's edge lies at x 800 + s: 2 px inside is painted and 2 px
            // outside is transparent.
            assertNotEquals(0, pixel(toolCanvas, 800 + size - 2, y));
            assertEquals(0, pixel(toolCanvas, 800 + size + 2, y));
            touch(down, MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_FINGER, new float[] {800, y}, false);

            List<InkStroke> strokes = strokes(currentPage());
            // Each round adds one line at a new y, out of reach of earlier passes, and splits it,
            // so round i's two pieces sit at indexes 2i and 2i + 1.
            assertEquals(800 - size, lastX(strokes.get(2 * i)), 0.01);
            assertEquals(800 + size, strokes.get(2 * i + 1).getInkPoints().get(0).x, 0.01);
        }
    }
}
