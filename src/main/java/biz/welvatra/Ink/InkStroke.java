/*
 * Holds one ink stroke as an ordered list of points, with drawing attributes and a cached bounding
 * box. addInkPoint appends points, and only endInkPoint refreshes the box, so callers add every
 * point first and then call it; copy, setRenderMode and the eraser code follow that order. The
 * stroke keeps a link to its container and invalidates that container's box when the link changes.
 * Tests against polygons and EraserChecker reuse a parametric segment-crossing test.
 */
package biz.welvatra.Ink;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;

public class InkStroke {

	private InkStrokeContainer inkStrokeContainer;
	/**
	 * Starts as an empty rect at the origin. reset and clear replace the object, so a rect
	 * obtained earlier from getBoundingRect stops tracking the stroke.
	 */
	RectF boundingRect = new RectF(0, 0, 0, 0);
	public boolean selected;
	protected InkDrawingAttributes inkDrawingAttributes; // draw(用属性)
	protected boolean bRenderRaw = false;
	public static boolean DEBUG = false; // Debug用
	protected ArrayList<InkPoint> inkPoints = new ArrayList<InkPoint>();
	protected InkPoint lastPoint;
	public int tag;
	public boolean CHANGE_DEBUG = false;

	public void resetInkStrokeContainer() {
		setInkStrokeContainer(null, true);
	}

	/**
	 * When requested, the old container and then the new one are invalidated. Attaching while
	 * already attached only logs, and the link is still replaced.
	 */
	public void setInkStrokeContainer(InkStrokeContainer c, boolean resetBoundingRect) {
		if (inkStrokeContainer != null && c != null) {
			Log.d("InkStroke", "error!!!");
		}
		if (resetBoundingRect && inkStrokeContainer != null) {
			inkStrokeContainer.invalidateBoundingRect();
		}
		inkStrokeContainer = c;
		if (resetBoundingRect && inkStrokeContainer != null) {
			inkStrokeContainer.invalidateBoundingRect();
		}
	}

	public RectF getBoundingRect() {
		return boundingRect;
	}

	public InkPoint getLastPoint() {
		return lastPoint;
	}

	public InkDrawingAttributes getInkDrawingAttributes() {
		return inkDrawingAttributes;
	}

	static {
		System.loadLibrary("jniInk");
	}

	public InkStroke(InkDrawingAttributes ida) {
		inkDrawingAttributes = ida;
		// This constructor always starts in raw render mode.
		bRenderRaw = true;
	}

	public InkStroke(InkDrawingAttributes ida, boolean bRaw) {
		inkDrawingAttributes = ida;
		bRenderRaw = bRaw;
	}
	
	/**
	 * Shares the same attributes object and, when bAddPoint is set, the same InkPoint instances,
	 * so edits through either stroke show in both.
	 */
	public InkStroke copy(boolean bAddPoint) {
		InkStroke c = new InkStroke(inkDrawingAttributes, bRenderRaw);
		if (bAddPoint) {
			for (InkPoint pt : inkPoints) {
				c.addInkPoint(pt);
			}
			c.endInkPoint();
		}
		return c;
	}

	/**
	 * Does not touch boundingRect; call endInkPoint after the last point.
	 */
	public void addInkPoint(InkPoint val) {
		inkPoints.add(val);
		lastPoint = val;
	}

	public ArrayList<InkPoint> getInkPoints() {
		return inkPoints;
	}

	public void reset() {
		inkPoints.clear();
		boundingRect = new RectF(0, 0, 0, 0);
		lastPoint = null;
	}
	
	/**
	 * Unlike reset, this also drops the attributes, and endInkPoint then fails on the null
	 * attributes.
	 */
	public void clear() {
		inkPoints.clear();
		boundingRect = new RectF(0, 0, 0, 0);
		lastPoint = null;
		inkDrawingAttributes = null;
	}

	public void endInkPoint() {
		// Set boundingRect
		boolean bFirst = true;
		// The first point seeds all four edges, so one point cannot be both below left and above
		// right, which is why else-if suffices. With no points, the previous box values are kept
		// and only padded.
		for (InkPoint pt : inkPoints) {
			float x = pt.x;
			float y = pt.y;
			if (bFirst) {
				bFirst = false;
				boundingRect.left = x;
				boundingRect.right = x;
				boundingRect.top = y;
				boundingRect.bottom = y;
			} else {
				if (x < boundingRect.left) {
					boundingRect.left = x;
				} else if (x > boundingRect.right) {
					boundingRect.right = x;
				}

				if (y < boundingRect.top) {
					boundingRect.top = y;
				} else if (y > boundingRect.bottom) {
					boundingRect.bottom = y;
				}
			}
		}
		// Padding is half the pen size, or the full size vertically for a Rectangle tip, plus 1.
		// Size 5 round gives 3.5, so points spanning x 10..20 and y 0..4 yield
		// (6.5,-3.5,23.5,7.5).
		float mx = inkDrawingAttributes.size / 2;
		float my = (inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Rectangle) ? inkDrawingAttributes.size : inkDrawingAttributes.size / 2;
		mx += 1; // あぶないので大きめに設定
		my += 1;
		boundingRect.left -= mx;
		boundingRect.right += mx;
		boundingRect.top -= my;
		boundingRect.bottom += my;
	}

	public void draw(Canvas canvas) {
	}

	public native void setSimplicationConfig(float tolerance);

	public native float[] simplifyJNI(float[] input);
	public native float[] simplifyAllJNI(float tillerHansonParam, boolean bMakeSmallerPoint, int outputPathType, float[] inputPoints);
	public native float[] simplifyAllEnhancedJNI(float tillerHansonParam, boolean bMakeSmallerPoint, int outputPathType, float[] inputPoints);
	public native float[] splitPoints(float[] points, float maxDistance);
	public native float[] getTillerHansonPathJNI(float tillerHansonParam, boolean bMakeSmallerPoint, int outputPathType, float[] inputPoints);

	// Counts crossings of the ray from the origin to each point; an even count means outside
	public boolean isInsidePolygon(ArrayList<InkPoint> points) {
		// Fewer than two points give no edges, so the result is false. The points form an open
		// chain with no edge back to the first, and an empty stroke returns true.
		if (points.size() < 2)
			return false;

		for (InkPoint pt : inkPoints) {
			int nCount = 0;
			InkPoint ptOld = points.get(0);
			for (int i=1; i<points.size(); i++) {
				InkPoint pt2 = points.get(i);
				if (EraserChecker.hasIntersectionLine(0, 0, pt.x, pt.y, ptOld.x, ptOld.y, pt2.x, pt2.y)) {
					nCount++;
				}
				ptOld = pt2;
			}					
			// One stroke point with an even count rejects the whole stroke.
			if (nCount % 2 == 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Integer version of the EraserChecker segment test with the same 0..1 parameter check;
	 * parallel and collinear segments return false.
	 */
	public boolean hasLineIntersection(int a1X, int a1Y, int a2X, int a2Y, int b1X, int b1Y, int b2X, int b2Y) {
		int dBY = b2Y - b1Y;
		int dAX = a2X - a1X;
		int dBX = b2X - b1X;
		int dAY = a2Y - a1Y;
		double S = (double) dBY * dAX - dBX * dAY;
		if (S ==0) return false;
		int oY = a1Y - b1Y;
		int oX = a1X - b1X;
		double T1 = (dBX * oY - dBY * oX) / S;
		double T2 = (dAX * oY - dAY * oX) / S;

		if (T1 >=0 && T1 <= 1 && T2 >=0 && T2 <= 1)
			return true;
		return false;
	}
	
	public boolean hasIntersectionLine(EraserChecker checker) {
		// Box rejection comes first, then each pair of consecutive points is tested as a segment
		// against the eraser.
		if (!checker.checkInBounds(boundingRect)) {
			return false;
		}
		
		// Requires a non-empty stroke; a single point has no segments and yields false.
		InkPoint ptOld = inkPoints.get(0);
		for (int i=1; i<inkPoints.size(); i++) {
			InkPoint pt = inkPoints.get(i);
			if (checker.hasIntersectionLine(ptOld.x, ptOld.y, pt.x, pt.y)) {
				return true;
			}
			ptOld = pt;
		}
		return false;
	}

	@Override
	public void finalize() {
	}

	public void DebugPrint() {
		Log.d("InkStroke", String.format("%d points", inkPoints.size()));
		for (InkPoint pt : inkPoints) {
			Log.d("InkStroke", String.format(" %.1f , %.1f", pt.x, pt.y));
		}
	}
	public void dumpPoints() {
		Log.d("InkStroke", String.format("%d points", inkPoints.size()));
		for (InkPoint pt : inkPoints) {
			Log.d("InkStroke", String.format(" {%.0f , %.0f , %.2ff}", pt.x, pt.y, pt.pressure));
		}
	}
	
	/**
	 * Rebuilds the list through reset and addInkPoint, then recomputes the box. The InkPoint
	 * objects are kept, but the list and the rect are new objects.
	 */
	public void setRenderMode(boolean bRaw) {
		bRenderRaw = bRaw;
		ArrayList<InkPoint> pts = inkPoints;
		inkPoints = new ArrayList<InkPoint>();
		reset();
		for (InkPoint pt : pts) {
			addInkPoint(pt);
		}
		endInkPoint();
	}

}
