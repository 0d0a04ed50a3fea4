/*
 * Holds an ordered list of ink strokes, keeps each stroke's link back to its container in step as
 * strokes are added or removed, and caches the union of their bounding rectangles. Erasing works
 * in two ways: strokes touched by an eraser segment or lying inside a polygon are dropped whole,
 * or an EraserChecker splits a touched stroke and its pieces go back in at the stroke's former
 * index. getBoundingRect recomputes the cached rectangle lazily, once invalidateBoundingRect or an
 * addStroke overload has marked it dirty.
 */
package biz.welvatra.Ink;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

public class InkStrokeContainer {
    /**
     * List order is drawing order; getInkStrokes hands out this list itself, so callers that
     * change it change the container.
     */
    ArrayList<InkStroke> strokes = new ArrayList<>();

    public ArrayList<InkStroke> getInkStrokes() {
        return strokes;
    }


    public void invalidateBoundingRect() {
        bDirtyBoundingRect = true;
    }
    /**
     * Starts true so the first getBoundingRect computes the rectangle; only invalidateBoundingRect
     * and the addStroke overloads set it again.
     */
    boolean bDirtyBoundingRect = true;
    RectF boundingRect;
    /**
     * The first stroke seeds the rectangle so the (0,0,0,0) start is not merged in; e.g. rects
     * (0,0,10,10) and (5,-2,20,8) give (0,-2,20,10). An empty list leaves (0,0,0,0).
     */
    void calcBoundingRect() {
        boundingRect = new RectF(0.0f,0.0f, 0.0f, 0.0f);
        boolean first = true;
        for (InkStroke inkStroke : strokes) {
            RectF rt = inkStroke.getBoundingRect();
            if (first) {
                boundingRect.left = rt.left;
                boundingRect.right = rt.right;
                boundingRect.top = rt.top;
                boundingRect.bottom = rt.bottom;
                first = false;
            } else {
                if(boundingRect.left > rt.left)
                    boundingRect.left  = rt.left;
                if(boundingRect.right  < rt.right)
                    boundingRect.right  = rt.right;
                if(boundingRect.top  > rt.top)
                    boundingRect.top  = rt.top;
                if(boundingRect.bottom < rt.bottom)
                    boundingRect.bottom = rt.bottom;
            }
        }
        bDirtyBoundingRect = false;
    }
    /**
     * Each stroke's points and container link are cleared before the list is emptied.
     */
    public void clearStrokes() {
        for (InkStroke inkStroke : strokes  ) {
            inkStroke.clear();
            inkStroke.resetInkStrokeContainer();
        }
        strokes.clear();
    }

    public RectF getBoundingRect() {
        if (bDirtyBoundingRect) calcBoundingRect();
        return boundingRect;
    }

    /**
     * Walks from the end so remove(i) only shifts entries already visited; returns true if at
     * least one stroke was removed.
     */
    public boolean removeStrokeWithLine(InkPoint start, InkPoint end, boolean bRealCrossing) {
        boolean bRet = false;
        EraserChecker splitter = new EraserChecker(start, end, bRealCrossing);
        for (int i = strokes.size() -1; i >= 0; i--) {
            InkStroke s = strokes.get(i);
            if (s.hasIntersectionLine(splitter)) {
                s.resetInkStrokeContainer();
                strokes.remove(i);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Each hit stroke's rectangle is merged before removal, giving the area to redraw; stays
     * (0,0,0,0) when nothing is hit.
     */
    public RectF removeStrokeWithLineAndGetUpdateArea(InkPoint start, InkPoint end, boolean bRealCrossing) {
        RectF totalRect = new RectF(0,0,0,0);

        EraserChecker splitter = new EraserChecker(start, end, bRealCrossing);
        for (int i = strokes.size() -1; i >= 0; i--) {
            InkStroke s = strokes.get(i);
            if (s.hasIntersectionLine(splitter)) {
                totalRect.union(s.getBoundingRect());
                s.resetInkStrokeContainer();
                strokes.remove(i);
            }
        }
        return totalRect;
    }

    /**
     * Same back-to-front removal, but a stroke goes only when isInsidePolygon says it lies inside
     * the given outline.
     */
    public boolean removeStrokesWithPolygon(ArrayList<InkPoint> polygon) {
        boolean bRet = false;
        for (int i = strokes.size() -1; i >= 0; i--) {
            InkStroke s = strokes.get(i);
            if (s.isInsidePolygon(polygon)) {
                s.resetInkStrokeContainer();
                strokes.remove(i);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Moves every stroke of container into this one at index tag, then empties container. Going
     * back to front and inserting each at the same index keeps their order: pieces A,B at 3 insert
     * B, then A before it, giving A,B.
     */
    public void addStrokesFromInkStrokeContainer(InkStrokeContainer container, int tag) {
        ArrayList<InkStroke> vars = container.getInkStrokes();
        for (int i = vars.size() -1; i >= 0; i--) {
            InkStroke inkStroke = vars.get(i);
            container.removeStroke(inkStroke);
            addStroke(tag, inkStroke);
        }
        container.clearStrokes();
    }
    /**
     * When splitStroke cuts a stroke, its pieces are inserted at i; the loop then moves to i-1, so
     * the new pieces are never tested again.
     */
    public boolean removeStrokeByDotWithLine(InkPoint start, InkPoint end, boolean bRealCrossing) {
        boolean bRet = false;
        EraserChecker splitter = new EraserChecker(start, end, bRealCrossing);
        // One scratch container serves every stroke, since addStrokesFromInkStrokeContainer
        // empties it after each move.
        InkStrokeContainer container = new InkStrokeContainer();
        for (int i = strokes.size() - 1; i >= 0; i--) {
            InkStroke s = strokes.get(i);
            // Records the stroke's current index on it before splitStroke runs.
            s.tag = i;
            if (splitter.splitStroke(s, container)) {
                s.resetInkStrokeContainer();
                strokes.remove(i);
                addStrokesFromInkStrokeContainer(container, i);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Like removeStrokeByDotWithLine, but returns the union of the cut strokes' full rectangles as
     * the area to redraw.
     */
    public RectF removeStrokeByDotWithLineAndGetUpdateArea(InkPoint start, InkPoint end, boolean bRealCrossing) {
        RectF totalRect = new RectF(0,0,0,0);

        EraserChecker splitter = new EraserChecker(start, end, bRealCrossing);
        InkStrokeContainer container = new InkStrokeContainer();
        for (int i = strokes.size() - 1; i >= 0; i--) {
            InkStroke s = strokes.get(i);
            s.tag = i;
            if (splitter.splitStroke(s, container)) {
                totalRect.union(s.getBoundingRect());
                s.resetInkStrokeContainer();
                strokes.remove(i);
                addStrokesFromInkStrokeContainer(container, i);
            }
        }
        return totalRect;
    }

    /**
     * The stroke is linked to this container and the cached rectangle is marked stale.
     */
    public void addStroke(InkStroke inkStroke) {
        strokes.add(inkStroke);
        inkStroke.setInkStrokeContainer(this, true);
        invalidateBoundingRect();
    }
    public void addStroke(int index, InkStroke inkStroke) {
        strokes.add(index, inkStroke);
        inkStroke.setInkStrokeContainer(this, true);
        invalidateBoundingRect();
    }

    public void draw(Canvas canvas) {
        for (InkStroke inkStroke : strokes) {
            inkStroke.draw(canvas);
        }
    }

    /**
     * Unlinks the stroke before taking it out; the bounding rectangle is not marked stale here.
     */
    public void removeStroke(InkStroke inkStroke) {
        inkStroke.resetInkStrokeContainer();
        strokes.remove(inkStroke);
    }
}
