/*
 * Pins the native ink rules that the board relies on, through small exact inputs: where
 * splitPoints cuts a polyline by turn angle, which points simplifyJNI keeps and how long their
 * handles are, how splitStrokeJNI cuts a stroke by an eraser's swept square, how square and round
 * tips cap their paths, and how a container's bounding box follows added and erased strokes. The
 * helpers build flat float arrays and small strokes so that each expected value can be worked out
 * by hand.
 */
package biz.welvatra.Ink;

import android.graphics.RectF;

import org.junit.Test;

import biz.welvatra.easyboard.BoardTestBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the native ink library that pen strokes and the eraser rest on.
 */
public class NativeInkTest extends BoardTestBase {
    /**
     * JUnit makes a new test instance for each method, so every test starts with a fresh
     * default-attribute stroke.
     */
    private final InkStroke stroke = new InkStrokeJNI(new InkDrawingAttributes());

    /**
     * Packs (x, y) pairs into the flat triple layout that the native calls take, with the third
     * value of each triple fixed at 0.5.
     */
    private static float[] triples(float[]... points) {
        float[] values = new float[points.length * 3];
        for (int i = 0; i < points.length; i++) {
            values[i * 3] = points[i][0];
            values[i * 3 + 1] = points[i][1];
            values[i * 3 + 2] = 0.5f;
        }
        return values;
    }

    @Test
    public void splitPointsCutsOnlyWhereTheLineTurnsMoreThanTheAngle() {
        // a 45 degree turn at point 2, a 135 degree turn back at point 4
        float[] points = triples(new float[] {0, 0}, new float[] {10, 0}, new float[] {20, 0},
                new float[] {30, 10}, new float[] {40, 20}, new float[] {30, 20}, new float[] {20, 20});

        // The arrays read as a count followed by that many point indexes: the 135 degree turn
        // exceeds 90, so the path is cut at point 4, but the 45 degree turn is not, giving start
        // 0, cut 4 and end 6.
        assertArrayEquals(new float[] {3, 0, 4, 6}, stroke.splitPoints(points, 90), 0);
        // At 150 neither turn exceeds the angle, so only the ends 0 and 6 remain.
        assertArrayEquals(new float[] {2, 0, 6}, stroke.splitPoints(points, 150), 0);
    }

    @Test
    public void simplifyKeepsTheEndsAndDropsPointsNearTheCurve() {
        float[] straight = triples(new float[] {0, 0}, new float[] {10, 0.2f}, new float[] {20, -0.2f},
                new float[] {30, 0.1f}, new float[] {40, 0});
        float[] records = stroke.simplifyJNI(straight);

        // Five floats for each kept point; the wobble of at most 0.2 px drops the three middle
        // points, leaving two records.
        assertEquals(10, records.length);
        assertEquals(0, records[0], 0);
        // Each record starts with the kept point's index, so the first and last input points, 0
        // and 4, survive.
        assertEquals(4, records[5], 0);
        // handles run along the line, a third of the way to the next point
        assertEquals(40 / 3f, records[3], 0.01);
        // The 40 px span gives 40/3 forward from the first point at records[3] and 40/3 back from
        // the last point at records[6].
        assertEquals(-40 / 3f, records[6], 0.01);

        // 21 points on a quarter circle of radius 100, spaced 4.5 degrees apart.
        float[][] arc = new float[21][];
        for (int i = 0; i <= 20; i++) {
            double a = Math.PI / 2 * i / 20;
            arc[i] = new float[] {(float) (100 * Math.cos(a)), (float) (100 * Math.sin(a))};
        }
        records = stroke.simplifyJNI(triples(arc));
        int kept = records.length / 5;
        // A curve needs more than its two ends but fewer than all 21 points.
        assertTrue(kept > 2 && kept < 21);
        assertEquals(0, records[0], 0);
        // The last record's index must be 20, the final arc point.
        assertEquals(20, records[(kept - 1) * 5], 0);
    }

    private static float[] splitStroke(float[] pts) {
        // eraser squares of half-side 10 around (50, 0) and (50, 40)
        InkPoint first = new InkPoint(50, 0, 10, 1, 0);
        InkPoint second = new InkPoint(50, 40, 10, 1, 0);
        // Rect coordinates of both squares go first, flattened as left, top, right, bottom, then
        // the stroke as x, y pairs.
        return new EraserChecker(first, second, true).splitStrokeJNI(new float[] {
                first.getRect().left, first.getRect().top, first.getRect().right, first.getRect().bottom,
                second.getRect().left, second.getRect().top, second.getRect().right, second.getRect().bottom}, pts);
    }

    @Test
    public void splitStrokeKeepsThePiecesOutsideTheSweptArea() {
        // crossing in the middle: two pieces that end on the area's edge (x = 40 and x = 60)
        assertArrayEquals(new float[] {1, 2,
                        3, -999, 0, -999, 1, 40, 20,
                        3, 60, 20, -999, 2, -999, 3},
                splitStroke(new float[] {0, 20, 30, 20, 70, 20, 100, 20}), 0.001f);
        // wholly inside: hit, no pieces
        assertArrayEquals(new float[] {1, 0}, splitStroke(new float[] {45, 10, 55, 30}), 0);
        // a miss keeps the stroke
        assertArrayEquals(new float[] {0, 0}, splitStroke(new float[] {0, 100, 100, 100}), 0);
    }

    private static InkStrokeJNI tipStroke(InkDrawingAttributes.PenTipType tip, boolean fitToCurve, boolean raw) {
        InkDrawingAttributes attributes = new InkDrawingAttributes();
        attributes.penTip = tip;
        attributes.fitToCurve = fitToCurve;
        attributes.size = 10;
        // Size 10 with a chosen tip and fit-to-curve; the raw flag goes to the constructor, and
        // the caps below depend on it.
        return new InkStrokeJNI(attributes, raw);
    }

    private static RectF bounds(android.graphics.Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void tipsLeaveTheirCaps() {
        // a square-tip tap leaves a square dot (half-width 5 at the fixed pressure 0.5)
        InkStrokeJNI square = tipStroke(InkDrawingAttributes.PenTipType.Square, true, false);
        square.addInkPoint(new InkPoint(100, 100, 1, 1, 0));
        square.endInkPoint();
        // A single tap yields a 5 px square centred on (100, 100).
        assertEquals(new RectF(97.5f, 97.5f, 102.5f, 102.5f), bounds(square.path));

        // raw curve: the provisional end cap is drawn in the temporary path, not kept in the stroke
        InkStrokeJNI curve = tipStroke(InkDrawingAttributes.PenTipType.Circle, true, true);
        for (int x = 100; x <= 120; x += 10) {
            curve.addInkPoint(new InkPoint(x, 100, 1, 1, 0));
        }
        // The temporary path reaches 2.5 px past the last point at 120, which is the provisional
        // round cap.
        assertEquals(122.5, bounds(curve.tmpPath).right, 0.01);
        // The kept path stops at 110, one point behind the newest point.
        assertEquals(110, bounds(curve.path).right, 0.01);
    }

    @Test
    public void containerBoxFollowsItsStrokes() {
        InkStrokeContainer container = new InkStrokeContainer();
        assertNotNull(container.getBoundingRect());
        // An empty container reports an empty, non-null box.
        assertEquals(new RectF(), container.getBoundingRect());

        stroke.addInkPoint(new InkPoint(100, 100, 1, 1, 0));
        stroke.addInkPoint(new InkPoint(200, 100, 1, 1, 0));
        stroke.endInkPoint();
        container.addStroke(stroke);
        // A line from x 100 to 200 at y 100 gives a box that reaches 3.5 px past the points on
        // every side.
        assertEquals(new RectF(96.5f, 96.5f, 203.5f, 103.5f), container.getBoundingRect());
        container.removeStrokeWithLine(new InkPoint(150, 50), new InkPoint(150, 150), false);
        // A vertical line across x 150 removes the whole stroke, so the box collapses back to
        // empty.
        assertEquals(new RectF(), container.getBoundingRect());
    }
}
