/*
 * Tests and cuts ink strokes against one eraser movement from pt1 to pt2. With sizing on, the
 * eraser is a polygon that encloses the squares getRect puts around both endpoints; with sizing
 * off, it is the bare segment between them. Both modes keep a min/max box, and checkInBounds uses
 * it as a cheap rejection before any segment test. splitStroke hands the eraser squares and the
 * stroke coordinates to a native routine and rebuilds the surviving pieces as new strokes in the
 * given container.
 */
package biz.welvatra.Ink;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class EraserChecker {
	InkPoint pt1;
	InkPoint pt2;
	/**
	 * Corners of the eraser's bounding box. makePolygon fills them when sizing is on, and
	 * setUseSize fills them from pt1/pt2 when it is off, so they match the current mode.
	 */
	PointF minPoint;
	PointF maxPoint;
	boolean bUseSize = true;
	/**
	 * Outline vertices in order. This is null when sizing is off, and the instance
	 * hasIntersectionLine does not read it in that mode.
	 */
	ArrayList<PointF> polygon;
	ArrayList<PointF> polygonBig;
	boolean useJNI = true;
	public native float[] splitStrokeJNI(float[] rects, float[] pts);
	
	public ArrayList<PointF> getPolygon() {
		return polygon;
	}
	
	static {
		// Loads the native library behind splitStrokeJNI once, when the class initialises.
		System.loadLibrary("jniInk");
	}

	public EraserChecker(InkPoint pt1, InkPoint pt2, boolean bUseSize) {
		this.pt1 = pt1;
		this.pt2 = pt2;
		minPoint = new PointF();
		maxPoint = new PointF();
		setUseSize(bUseSize);
	}
	
	/**
	 * Switching modes recomputes both the shape and the min/max box. polygonBig is only cleared
	 * here and is never filled.
	 */
	public void setUseSize(boolean bEnable) {
		bUseSize = bEnable;
		if (bUseSize) {
			polygon = makePolygon(0);
		} else {
			polygon = null;
			polygonBig = null;
			minPoint.x = Math.min(pt1.x, pt2.x);
			maxPoint.x = Math.max(pt1.x, pt2.x);
			minPoint.y = Math.min(pt1.y, pt2.y);
			maxPoint.y = Math.max(pt1.y, pt2.y);
		}
	}
	
	/**
	 * Checks whether rct overlaps the min/max box. Edges that merely touch count as overlapping;
	 * for example, rct.left equal to maxPoint.x passes.
	 */
	public boolean checkInBounds(RectF rct) {
		if (rct.left > maxPoint.x)
			return false;
		if (rct.right < minPoint.x)
			return false;
		if (rct.top > maxPoint.y)
			return false;
		if (rct.bottom < minPoint.y)
			return false;
		return true;
	}
	
	//TODO ここ精度はこれでいいのか確認。場合によっては互いにほぼ重なっている点があったらここがエラーで帰ってきてしまう？
	static boolean hasIntersectionLine(float a1X, float a1Y, float a2X, float a2Y, float b1X, float b1Y, float b2X, float b2Y) {
		// Parallel segments never intersect
		double S = (b2Y - b1Y) * (a2X - a1X) - (b2X - b1X) * (a2Y - a1Y);
		// A zero cross product also covers collinear segments, so they report false even when they
		// overlap.
		if (S ==0) 
			return false;
		// S1 and S2 are the positions of the crossing along the two segments, as fractions from 0
		// to 1. For (0,0)-(2,2) against (0,2)-(2,0), S is -8 and both come out 0.5, so the
		// segments cross.
		double S1 = ((b2X - b1X) * (a1Y - b1Y) - (b2Y - b1Y) * (a1X - b1X)) / S;
		double S2 = ((a2X - a1X) * (a1Y - b1Y) - (a2Y - a1Y) * (a1X - b1X)) / S;

		if (!(S1 >=0 && S1 <= 1 && S2 >=0 && S2 <= 1))
			return false;
		return true;
	}
	
	public boolean hasIntersectionLine(float a1X, float a1Y, float a2X, float a2Y) {
		if (!bUseSize) {
			return hasIntersectionLine(a1X, a1Y, a2X, a2Y,
				pt1.x, pt1.y, pt2.x, pt2.y);
		}
		
		// Starting from the last vertex closes the outline, so the edge from the last point back
		// to the first is also tested.
		PointF ptOld = polygon.get(polygon.size() - 1);
		for (int i=0; i<polygon.size(); i++) {
			PointF pt = polygon.get(i);
			if (hasIntersectionLine(a1X, a1Y, a2X, a2Y,
				ptOld.x, ptOld.y, pt.x, pt.y)) {
				return true;
			}
			ptOld = pt;
		}
		return false;
	}
	
	// TODO  tmp. サイズ固定も必要かな
	ArrayList<PointF> makePolygon(int nModifySize) {
		// Builds the outline of both endpoint squares, grown by nModifySize on every side. It
		// starts at the top-left of the square with the smaller x and walks the outer edges,
		// rewriting minPoint and maxPoint as a side effect.
		ArrayList<PointF> ret = new ArrayList<PointF>();
		
		RectF rctLeft;
		RectF rctRight;
		
		if (pt1.x > pt2.x){
			rctLeft = pt2.getRect();
			rctRight = pt1.getRect();
		} else {
			rctLeft = pt1.getRect();
			rctRight = pt2.getRect();
		}
		if (nModifySize != 0) {
			rctLeft.inset(-nModifySize, -nModifySize);		
			rctRight.inset(-nModifySize, -nModifySize);		
		}
		minPoint.x = Math.min(rctLeft.left, rctRight.left);
		maxPoint.x = Math.max(rctLeft.right, rctRight.right);
		minPoint.y = Math.min(rctLeft.top, rctRight.top);
		maxPoint.y = Math.max(rctLeft.bottom, rctRight.bottom);
		
		ret.add(new PointF(rctLeft.left, rctLeft.top));
		// Squares separated in x. For example, left (0,0,2,2) and right (5,1,7,3) take the inner
		// else branch and give (0,0),(2,0),(7,1),(7,3),(5,3),(0,2).
		if ( rctLeft.right < rctRight.left ) {
			if (rctLeft.top > rctRight.top) { // 上辺はみ出し型
				ret.add(new PointF(rctRight.left, rctRight.top));
				ret.add(new PointF(rctRight.right, rctRight.top));	
				ret.add(new PointF(rctRight.right, rctRight.bottom));
				if (rctLeft.bottom > rctRight.bottom) {
					ret.add(new PointF(rctLeft.right, rctLeft.bottom));
				} else {
					ret.add(new PointF(rctRight.left, rctRight.bottom));
				}
			} else {
				ret.add(new PointF(rctLeft.right, rctLeft.top));
				ret.add(new PointF(rctRight.right, rctRight.top));	
				ret.add(new PointF(rctRight.right, rctRight.bottom));
				if (rctLeft.bottom > rctRight.bottom) {
					ret.add(new PointF(rctLeft.right, rctLeft.bottom));
				} else {
					ret.add(new PointF(rctRight.left, rctRight.bottom));
				}
			}
			ret.add(new PointF(rctLeft.left, rctLeft.bottom));
		} else {
			if (rctLeft.top > rctRight.top) {
				ret.add(new PointF(rctRight.left, rctRight.top));
				ret.add(new PointF(rctRight.right, rctRight.top));	
				if (rctLeft.right > rctRight.right) {
					ret.add(new PointF(rctLeft.right, rctLeft.top));
					ret.add(new PointF(rctLeft.right, rctLeft.bottom));
					if (rctRight.bottom > rctLeft.bottom) { // 下辺はみ出し型 
						ret.add(new PointF(rctRight.right, rctRight.bottom));
						ret.add(new PointF(rctRight.left, rctRight.bottom));
					}
				} else {
					ret.add(new PointF(rctRight.right, rctRight.bottom));
					if (rctLeft.bottom > rctRight.bottom) {
						ret.add(new PointF(rctLeft.right, rctLeft.bottom));
					} else {
						ret.add(new PointF(rctRight.left, rctRight.bottom));
					}
				}
			} else {
				ret.add(new PointF(rctLeft.right, rctLeft.top));
				if (rctLeft.right < rctRight.right) { // 右辺のみはみ出し型
					ret.add(new PointF(rctRight.right, rctRight.top));	
		 			ret.add(new PointF(rctRight.right, rctRight.bottom));
					if (rctLeft.bottom > rctRight.bottom) {
						ret.add(new PointF(rctLeft.right, rctLeft.bottom));
					} else {
						ret.add(new PointF(rctRight.left, rctRight.bottom));
					}
				} else {
					ret.add(new PointF(rctLeft.right, rctLeft.bottom));
					if (rctRight.bottom > rctLeft.bottom) {
						ret.add(new PointF(rctRight.right, rctRight.bottom));
						ret.add(new PointF(rctRight.left, rctRight.bottom));
					}
				}
			}
			ret.add(new PointF(rctLeft.left, rctLeft.bottom));
		}
		return ret;
	}

	// TODO ちゃんとさないと ポイント間がベジェなので、ある点から座標が外に出るが除去する範囲までどうだったか？とかの考慮も必要
	// 真ん中あたり点がないとベジェのカーブ適用がかわってくる。ベジェ計算時に間挟むか、分割点の座標の補正を加える
	// ペリメータが均一でない場合は？直線で補正を分割点に加えるかなにかしてどうにかするしかない
	// 戻り値は最後で除去点があったかどうか
	public boolean splitStroke(InkStroke stroke, InkStrokeContainer container) {
		// Returns false early when the stroke's box misses the eraser box, and the container is
		// left untouched.
		boolean bHit = false;
		
		if (!checkInBounds(stroke.getBoundingRect())) {
			return bHit;
		}

		// The stroke needs at least one point, because the interpolation seeds below read index 0.
		ArrayList<InkPoint> inkPoints = stroke.getInkPoints();
		// Eight floats: the left, top, right and bottom of pt1's square, then the same four for
		// pt2's square.
		float[] rects = new float[8];
		float[] pts = new float[inkPoints.size() * 2];
		rects[0] = pt1.getRect().left;
		rects[1] = pt1.getRect().top;
		rects[2] = pt1.getRect().right;
		rects[3] = pt1.getRect().bottom;
		rects[4] = pt2.getRect().left;
		rects[5] = pt2.getRect().top;
		rects[6] = pt2.getRect().right;
		rects[7] = pt2.getRect().bottom;
		
		for (int i=0; i<inkPoints.size(); i++) {
			InkPoint pt = inkPoints.get(i);
			pts[i*2 + 0] = pt.x;
			pts[i*2 + 1] = pt.y;
		}

		// Result layout: hit flag, stroke count, then per stroke a point count followed by
		// point pairs; a pair starting with -999 refers to an index of an original point
		float[] ret = splitStrokeJNI(rects, pts);
		int cnt = 0;
		bHit = ((int)ret[cnt++] == 1);
		int nStrokeCount = (int)ret[cnt++];
		// Tracks the last original point the result refers to and that point's successor. Both
		// start at the first point.
		InkPoint ptStart = inkPoints.get(0);
		InkPoint ptEnd = inkPoints.get(0);
		for (int s=0; s<nStrokeCount; s++) {
			int nCount = (int)ret[cnt++];
			// Each piece takes the stroke's attributes and render mode but none of its points.
			InkStroke newStroke = stroke.copy(false);
			for (int i=0; i<nCount; i++) {
				InkPoint pt = null;
				if (ret[cnt] == -999.0f) {
					cnt++;
					int n = (int)ret[cnt++];
					pt = inkPoints.get(n);
					// The final original point has no successor, so it pairs with itself.
					if (n == inkPoints.size() - 1)
						ptEnd = pt;
					else
						ptEnd = inkPoints.get(n+1);
					ptStart = pt;
				} else {
					// pressure, size あとは点と点の間の時間も入れたいけど今のままだときりばなせてない感じ...
					pt = new InkPoint(ret[cnt++], ret[cnt++], (ptStart.size + ptEnd.size) / 2, (ptStart.pressure + ptEnd.pressure) / 2, 0);
				}
				newStroke.addInkPoint(pt);
			}
			// Recomputes the piece's bounding box before it joins the container. Without this its
			// box would stay at zero.
			newStroke.endInkPoint();
			container.addStroke(newStroke);
		}
		// Only the pieces are added; the stroke that was passed in is neither changed nor removed
		// here.
		return bHit;
	}
}
