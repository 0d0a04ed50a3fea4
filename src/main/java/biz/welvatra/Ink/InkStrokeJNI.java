/*
 * Builds the Android Path outline of one ink stroke from its input points, picking a builder from
 * the pen tip, ignorePressure, fitToCurve and bRenderRaw. addInkPoint routes each point to one
 * incremental builder, and endInkPoint finishes the shape, or for fitted strokes without raw
 * rendering throws the path away and rebuilds it from every stored point. The builders share a
 * small window of recent points (pts with its fill level ctr), the running count, the edge lines
 * in ls, the committed outline in path, and tmpPath, a preview of the unfinished tail that is
 * repainted per point. Constructors call reset first, then points arrive in order, then
 * endInkPoint runs once, and draw paints path plus tmpPath when bRenderRaw.
 */
package biz.welvatra.Ink;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Geometry is accumulated as closed, filled sub-shapes whose union forms the visible stroke,
 * except the circle tip without pressure, which is a stroked centreline.
 */
public class InkStrokeJNI extends InkStroke {
		
	/**
	 * Points fed to the incremental builder since reset; 1 and 2 mark the first point and first
	 * segment, and in _addInkPoint the first point counts twice, so 4 marks the first curve.
	 */
	int			count;
	/**
	 * Committed outline that draw always paints.
	 */
	Path		path;
	/**
	 * Preview of the tail past the last committed segment, rebuilt on each point and painted only
	 * when bRenderRaw.
	 */
	Path 		tmpPath;

	/**
	 * Sliding window of recent points; the line builders keep at most two, the curve builder four.
	 */
	InkPoint[]	pts = new InkPoint[5];
	/**
	 * Perpendicular edge lines; ls[0] holds the edge where the next segment must start so
	 * neighbouring pieces share it exactly.
	 */
	InkLine[]	ls = new InkLine[5];
	InkLine		lsPrevOld = null;

    int ctr;

	/**
	 * Chooses the getTillerHansonPathJNI branch of _addInkPoint over the local Bezier
	 * construction.
	 */
	boolean bWetJNI = false;

	// Paint 설정
	Paint		linePaint;

	/**
	 * Half the attribute size, the offset from centreline to each edge before pressure scaling.
	 */
	float 		lineWidth = 1.0f;		// 선 굵기

	int splitDegree = 120;
	/**
	 * Direction in degrees of the previous segment, used by _addInkPointForLineRect to fill the
	 * outer side of a turn.
	 */
	float old_a_degree = 0.0f;

	public InkStrokeJNI( InkDrawingAttributes attributes ) {
		super( attributes );
		// Halved because every builder offsets both sides of the centreline by this amount.
		lineWidth = attributes.size/2.0f;
		reset();
	}

	public InkStrokeJNI( InkDrawingAttributes attributes, boolean bRenderRaw ) {
		super( attributes, bRenderRaw );
		lineWidth = attributes.size/2.0f;
		reset();
	}

	@Override
	public InkStroke copy( boolean bFull ) {
		// The copy gets the same attributes and raw flag; its geometry is rebuilt by replaying
		// points, not copied.
		InkStrokeJNI copyStroke = new InkStrokeJNI( inkDrawingAttributes, bRenderRaw );

		// When bFull is false the result is an empty stroke with the same settings.
		if (bFull) {
			for (InkPoint inkPoint : inkPoints) {
				copyStroke.addInkPoint(inkPoint);
			}
			copyStroke.endInkPoint();
		}

		return copyStroke;
	}

	@Override
	public void reset() {
		path = new Path();
		// WINDING makes overlapping quads, caps and joint triangles unite; an even-odd fill would
		// punch holes where they overlap.
		path.setFillType( Path.FillType.WINDING );
		tmpPath = new Path();
		tmpPath.setFillType( Path.FillType.WINDING );

		// Zeroed counters make the next point be treated as the first of a stroke.
		ctr = 0;
		count = 0;
		lsPrevOld = null;

		resetPaint();
	}

	// Paint 설정
	void resetPaint() {
		linePaint = new Paint();
		linePaint.setColor(inkDrawingAttributes.color);
		linePaint.setStrokeWidth( 1.0f );
		// Outlines are closed shapes and so are filled; STROKE in DEBUG shows only their edges.
		if (!DEBUG) linePaint.setStyle( Paint.Style.FILL );
		else linePaint.setStyle( Paint.Style.STROKE );
		linePaint.setStrokeJoin( Paint.Join.ROUND );
		linePaint.setStrokeCap( Paint.Cap.ROUND );
		linePaint.setAntiAlias( true );

		if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Circle ) {
			// For this tip the path is a bare centreline, so the paint strokes it at the full size
			// with round caps and joins instead of filling.
			if( inkDrawingAttributes.ignorePressure ) {
				linePaint.setStrokeWidth( inkDrawingAttributes.size );
				linePaint.setStyle( Paint.Style.STROKE );
			}
		}
	}

	/**
	 * Circle tip adds a disc of radius lineWidth times pressure at pt; other tips add the
	 * axis-aligned box of the edge endpoints, e.g. (0,0) and (4,-8) give left 0, top -8, right 4,
	 * bottom 0, so argument order does not matter.
	 */
	void drawCapJNI( Path path, float firstX, float firstY, float lastX, float lastY, InkPoint pt ) {
		if (inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Circle) {
			float p = pt.getPressure();
			if (inkDrawingAttributes.ignorePressure) p = 1.0f;
			path.addCircle(pt.x, pt.y, lineWidth * p, Path.Direction.CW);
		} else {
			float left = Math.min(firstX, lastX);
			float right = Math.max(firstX, lastX);
			float top = Math.min(firstY, lastY);
			float bottom = Math.max(firstY, lastY);
			path.addRect( left, top, right, bottom, Path.Direction.CW );
		}
	}

	/**
	 * Circle tip adds a disc at p0 and ignores line; other tips add either a triangle on the given
	 * edge or, with no edge, a tip-shaped rectangle around p0.
	 */
	void drawCap( Path path, InkLine line, InkPoint p0, InkPoint p1, boolean start ) {
		if (inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Circle) {
			float p = p0.getPressure();
			if (inkDrawingAttributes.ignorePressure) p = 1.0f;
			path.addCircle( p0.x, p0.y, lineWidth * p, Path.Direction.CW );
		}
		if( inkDrawingAttributes.penTip != InkDrawingAttributes.PenTipType.Circle ) {
			if( line != null ) {
				// poly line
				path.moveTo( line.firstPoint.x, line.firstPoint.y );
				path.lineTo( line.lastPoint.x, line.lastPoint.y );

				if( p0.x < p1.x ) {
					// The triangle's third vertex is a corner of the edge's bounding box, chosen
					// by the travel direction from p0 to p1; XOR with start puts it on the
					// opposite corner for the start end.
					if( (p0.y < p1.y) ^ start ) path.lineTo( line.firstPoint.x, line.lastPoint.y );
					else path.lineTo( line.lastPoint.x, line.firstPoint.y );
				} else {
					if( (p0.y < p1.y) ^ start ) path.lineTo( line.lastPoint.x, line.firstPoint.y );
					else path.lineTo( line.firstPoint.x, line.lastPoint.y );
				}
			} else {
				// rectangle
				double _tan = 2.0;
				if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Square ) _tan = 1.0;
				float lineW = lineWidth * (inkDrawingAttributes.ignorePressure ? 1.0f : p0.getPressure());
				float lineH = (float)(lineW * _tan);
				path.moveTo( p0.x - lineW, p0.y - lineH );
				path.lineTo( p0.x + lineW, p0.y - lineH );
				path.lineTo( p0.x + lineW, p0.y + lineH );
				path.lineTo( p0.x - lineW, p0.y + lineH );
			}
			path.close();
		}
	}

	// 두 점 사이의 각도 구하기
	float getADegree( InkPoint dp, InkPoint pp ) {
		// atan2 yields -180..180; adding 360 and taking mod 360 maps it to 0..360, and the next
		// line folds values over 180 back, giving (-180, 180], e.g. a straight-up step of (0,-1)
		// gives 270 then -90.
		float degree =  (float)(360 + ( Math.atan2( pp.y-dp.y, pp.x-dp.x ) * 180.0f / Math.PI)) % 360f;
		if( degree > 180.0f ) degree = -(360.0f-degree);
		return degree;
	}

	// 점의 사각형 구하기
	RectF getRect( InkPoint pt ) {
		// Half-width p and half-height p times tan, e.g. lineWidth 4, pressure 0.5, Rectangle tip
		// give x within 2 and y within 4 of the point.
		float p = lineWidth * pt.getPressure();
		if (inkDrawingAttributes.ignorePressure) p = lineWidth * 1.0f;
		float tan = 2.0f;
		if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Square ) tan = 1.0f; 
		RectF rt = new RectF( pt.x - p, pt.y - (p*tan), pt.x + p, pt.y + (p*tan) );
		return rt;
	}

	// Polygon 으로 그려진 선 구하기
	void _addInkPointForLinePolygon( InkPoint pt ) {
		count++;
		pts[ctr] = pt;
		ctr++;

		if( count == 1 ) {
			RectF rect1 = getRect(pts[0]);
			path.addRect( rect1, Path.Direction.CW );
		} else {
			RectF rect1 = getRect(pts[0]);
			RectF rect2 = getRect(pts[1]);
			// Swapping makes rect1 the left one, so the outline always starts at its top-left
			// corner and walks clockwise.
			if( rect1.left > rect2.left ) {
				RectF rectT = rect1;
				rect1 = rect2;
				rect2 = rectT;
			}

			float left = Math.min(rect1.left, rect2.left);
			float right = Math.max(rect1.right, rect2.right);
			float top = Math.min(rect1.top, rect2.top);
			float bottom = Math.max(rect1.bottom, rect2.bottom);

			path.moveTo( rect1.left, rect1.top );
			// rect1 ends before rect2 begins horizontally, so the hull needs no shared edge.
			if( rect1.right < rect2.left ) {
				// 두 사각형이 떨어져 있는 경우
				if( rect1.top > rect2.top ) {
					path.lineTo( rect2.left, rect2.top );
					path.lineTo( rect2.right, rect2.top );
					path.lineTo( rect2.right, rect2.bottom );
					if( rect1.bottom > rect2.bottom ) path.lineTo( rect1.right, rect1.bottom );
					else path.lineTo( rect2.left, rect2.bottom );
				} else {
					path.lineTo( rect1.right, rect1.top );
					path.lineTo( rect2.right, rect2.top );
					path.lineTo( rect2.right, rect2.bottom );
					if( rect1.bottom > rect2.bottom ) path.lineTo( rect1.right, rect1.bottom );
					else path.lineTo( rect2.left, rect2.bottom );
				}
				path.lineTo( rect1.left, rect1.bottom );
			} else {
				// 두 사각형이 오버랩 되는 경우
				if( rect1.top > rect2.top ) {
					path.lineTo( rect2.left, rect2.top );
					path.lineTo( rect2.right, rect2.top );
					if( rect1.right > rect2.right ) {
						// 1번 사각형이 시작인 경우
						path.lineTo( rect1.right, rect1.top );
						path.lineTo( rect1.right, rect1.bottom );
						if( rect2.bottom > rect1.bottom ) {
							path.lineTo( rect2.right, rect2.bottom );
							path.lineTo( rect2.left, rect2.bottom );
						}
					} else {
						path.lineTo( rect2.right, rect2.bottom );
						if( rect1.bottom > rect2.bottom ) path.lineTo( rect1.right, rect1.bottom );
						else path.lineTo( rect2.left, rect2.bottom );
					}
				} else {
					path.lineTo( rect1.right, rect1.top );
					if( rect1.right < rect2.right ) {
						// 2번 사각형이 끝일 경우
						path.lineTo( rect2.right, rect2.top );
						path.lineTo( rect2.right, rect2.bottom );
						if( rect1.bottom > rect2.bottom ) path.lineTo( rect1.right, rect1.bottom );
						else path.lineTo( rect2.left, rect2.bottom );
					} else {
						// 1번 사각형이 끝일 경우
						path.lineTo( rect1.right, rect1.bottom );
						if( rect2.bottom > rect1.bottom ) {
							path.lineTo( rect2.right, rect2.bottom );
							path.lineTo( rect2.left, rect2.bottom );
						}
					}
				}
				path.lineTo( rect1.left, rect1.bottom );
			}

			path.close();

			// 1 -> 2번 점 하나만 유지
			pts[0] = pts[1];
			// The window keeps only the newest point, which pairs with the next one, so pts never
			// holds more than two entries here.
			ctr = 1;
		}
	}

	/**
	 * Finishes the circle-tip, pressure-free stroke; with raw rendering or no fitting the polyline
	 * already stands and only a one-point stroke needs work, otherwise the path is rebuilt from
	 * every stored point.
	 */
	public void _endInkPointForStroke() {
		int ptCount = inkPoints.size();

		if( !bRenderRaw && inkDrawingAttributes.fitToCurve ) {
			path.reset();
			if( ptCount == 1 ) {
				InkPoint point1 = inkPoints.get(0);
				path.moveTo(point1.x, point1.y);
				// A 0.5 long segment gives the round-capped stroke paint a length to draw, so a
				// single tap shows as a dot.
				path.lineTo(point1.x, point1.y + 0.5f);
			} else if (ptCount == 2) {
				InkPoint point1 = inkPoints.get(0);
				InkPoint point2 = inkPoints.get(1);
				path.moveTo(point1.x, point1.y);
				path.lineTo(point2.x, point2.y);
			} else {
				// Points are packed as x, y, pressure triples, the layout passed to splitPoints
				// and simplifyJNI.
				float[] f = new float[ptCount * 3];

				for (int i = 0; i < ptCount; i++) {
					InkPoint p = inkPoints.get(i);
					int idx = i * 3;
					f[idx] = p.x;
					f[idx + 1] = p.y;
					f[idx + 2] = p.getPressure();
				}
				float[] splited = splitPoints(f, 90.0f);

				// consecutive split indices bound each sub-stroke
				for (int j = 1; j < splited[0]; j++) {
					int start = (int) splited[j];
					int end = (int) splited[j + 1];

					float[] tmp = new float[(end - start + 1) * 3];
					InkPoint point1 = inkPoints.get(start);
					InkPoint point2 = inkPoints.get(end);
					// More than six floats means more than two points; a two-point piece is drawn
					// as a straight line between its ends.
					if (tmp.length > 6) {
						for (int i = 0; i < (end - start + 1); i++) {
							InkPoint p = inkPoints.get(start + i);
							tmp[i * 3] = p.x;
							tmp[i * 3 + 1] = p.y;
							tmp[i * 3 + 2] = p.getPressure();
						}
						ArrayList<InkSegment> segs = new ArrayList<InkSegment>();
						float[] a = simplifyJNI(tmp);
						segs.clear();
						// simplifyJNI output is read as five-float records: point index within the
						// piece, then handle-in x,y and handle-out x,y; adding start turns the
						// index into an inkPoints index.
						for (int i = 0; i < a.length; i = i + 5) {
							int num = (int) a[i];
							segs.add(new InkSegment(inkPoints.get(num + start), new InkPoint(a[i + 1], a[i + 2]), new InkPoint(a[i + 3], a[i + 4])));
						}
						for (int i = 0; i < segs.size() - 1; i++) {
							InkSegment curr = segs.get(i);
							InkSegment next = segs.get(i + 1);
							InkPoint p1 = curr.point;
							InkPoint p2 = next.point;
							// Handles are offsets from their anchors, so they are added to the
							// anchor to get absolute control points.
							InkPoint c1 = curr.handleOut.add(p1);
							InkPoint c2 = next.handleIn.add(p2);
							// Only the first curve of a piece moves the pen; later curves continue
							// from the previous end.
							if (i == 0) {
								path.moveTo(p1.x, p1.y);
								path.cubicTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
							} else {
								path.cubicTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
							}
						}
					} else {
						path.moveTo(point1.x, point1.y);
						path.lineTo(point2.x, point2.y);
					}
				}
			}
		} else {
			if (ptCount == 1) {
				path.lineTo(pts[0].x, pts[0].y + 0.5f);
			}
		}

	}

	/**
	 * Builds the centreline polyline: moveTo for the first point, lineTo for each later one,
	 * keeping a one-point window.
	 */
	public void _addInkPointForStroke( InkPoint inkPoint ) {
		count++;

		pts[ctr] = inkPoint;
		ctr ++;
		if( count == 1 ) {
			path.moveTo(pts[0].x, pts[0].y);
		} else {
			path.lineTo(pts[1].x, pts[1].y);
			pts[0] = pts[1];
			ctr = 1;
		}
	}

	/**
	 * Caps the end of a circle-tip, pressure-sensitive line; with one point drawCap adds a disc,
	 * otherwise a disc goes at the last point on the last edge.
	 */
	public void _endInkPointForLineRect() {
		int s = inkPoints.size();
		
		if( s == 0 ) return;
		
		// Clearing the preview stops the live end cap from being painted alongside the final one.
		tmpPath.reset();
		if( s == 1 ) {
			drawCap( path, null, pts[0], pts[0], true );
		} else {
			drawCapJNI( path, ls[1].firstPoint.x, ls[1].firstPoint.y, ls[1].lastPoint.x, ls[1].lastPoint.y, pts[1] );
		}
	}

	/**
	 * Each segment becomes a quad between perpendicular edges at its two points, each with its own
	 * pressure width, so the line tapers; turns get a triangle filling the outer gap.
	 */
	public void _addInkPointForLineRect( InkPoint inkPoint ) {
		count++;

		pts[ctr] = inkPoint;
		ctr ++;

		if( count == 1 ) {

		} else {
			float lw1 = lineWidth * (inkDrawingAttributes.ignorePressure ? 1.0f : pts[0].getPressure());
			float lw2 = lineWidth * (inkDrawingAttributes.ignorePressure ? 1.0f : pts[1].getPressure());

			float a_degree = getADegree( pts[0], pts[1] );
			InkLine lPLine1 = getLinePerpendicular( pts[0], pts[1], pts[0], lw1 );
			if( count > 2 ) {
				// 이전 두 선의 꺾이는 방향을 확인하여 꼭지점 채우기
				float degree = a_degree - old_a_degree;
				// Normalising to [-180, 180] keeps wrap-around from flipping the sign, e.g.
				// previous 170 and new -170 give -340, then 20, a small turn.
				if (degree < -180f) degree += 360f;
				if (degree > 180f) degree -= 360f;
				// The sign picks which side opened up: positive fills between the firstPoint
				// offsets of the old end edge and new start edge, otherwise between the lastPoint
				// offsets.
				if( degree > 0.0f ) {
					path.moveTo( pts[0].x, pts[0].y );
					path.lineTo( ls[0].firstPoint.x, ls[0].firstPoint.y );
					path.lineTo( lPLine1.firstPoint.x, lPLine1.firstPoint.y );
					path.close();
				} else {
					path.moveTo( pts[0].x, pts[0].y );
					path.lineTo( lPLine1.lastPoint.x, lPLine1.lastPoint.y );
					path.lineTo( ls[0].lastPoint.x, ls[0].lastPoint.y );
					path.close();
				}
			}

			// 이전 선의 뒷부분을 PerpendicularLine 으로 대체한다.
			ls[0] = lPLine1;
			ls[1] = getLinePerpendicular( pts[0], pts[1], pts[1], lw2 );

			path.moveTo( ls[0].firstPoint.x, ls[0].firstPoint.y );
			path.lineTo( ls[1].firstPoint.x, ls[1].firstPoint.y );
			path.lineTo( ls[1].lastPoint.x, ls[1].lastPoint.y );
			path.lineTo( ls[0].lastPoint.x, ls[0].lastPoint.y );
			path.lineTo( ls[0].firstPoint.x, ls[0].firstPoint.y );
			path.close();

			// Only the first segment draws the start cap; later starts are covered by the joint
			// triangles.
			if( count == 2 ) {
				drawCapJNI( path, ls[0].firstPoint.x, ls[0].firstPoint.y, ls[0].lastPoint.x, ls[0].lastPoint.y, pts[0] );
			}

			// The preview holds just the cap at the newest point and is replaced on every call.
			if( bRenderRaw ) {
				tmpPath.reset();
				drawCapJNI( tmpPath, ls[1].firstPoint.x, ls[1].firstPoint.y, ls[1].lastPoint.x, ls[1].lastPoint.y, pts[1] );
			}

			old_a_degree = a_degree;
			ls[0] = ls[1];
			pts[0] = pts[1];
			ctr = 1;
		}
	}

	/**
	 * Draws the curved ribbon for fitted, raw-rendered strokes; the first point is duplicated so
	 * the window starts as [p, p], and each time four points are present the ribbon between pts[1]
	 * and pts[2] is drawn using pts[0] and pts[3] for tangents.
	 */
	public void _addInkPoint( InkPoint inkPoint ) {
		count++;

		pts[ctr] = inkPoint;
		ctr ++;

		if( ctr == 1 ) {
			count++;
			pts[ctr] = inkPoint.copy();
			ctr ++;
		}

		if( ctr == 4 ) {
			if( bWetJNI ) {
				// JNI 버전
				float floatLine[] = new float[28];

				if( count == 4 ) {
					// 처음
					floatLine[0] = 0; floatLine[1] = 0; floatLine[2] = 0; floatLine[3] = 0;
					ls[0] = new InkLine( new InkPoint(0,0), new InkPoint(0,0) );
				} else {
					// 나머지
					floatLine[0] = ls[0].firstPoint.x; floatLine[1] = ls[0].firstPoint.y; floatLine[2] = ls[0].lastPoint.x; floatLine[3] = ls[0].lastPoint.y;
				}
				for( int i=0; i<4; i++ ) {
					floatLine[ 4 + i * 3 ] = pts[i].x;
					floatLine[ 4 + i * 3 + 1 ] = pts[i].y;
					floatLine[ 4 + i * 3 + 2 ] = pts[i].getPressure();
				}


				// Circle and any other tip map to 0, Square to 1, Rectangle to 2, the same codes
				// used for simplifyAllEnhancedJNI.
				int penTipType = 0;
				if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Square ) penTipType = 1;
				if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Rectangle ) penTipType = 2;


				float[] retLines = getTillerHansonPathJNI( lineWidth, inkDrawingAttributes.ignorePressure, penTipType, floatLine );
				// retLines is read as a cubic along one side (0..7), a line to the other side and
				// a cubic back (8..15), and two preview points (16..19); the point ending the
				// first cubic and the one starting the second become the next start edge.
				path.moveTo(retLines[0], retLines[1]);
				path.cubicTo(retLines[2], retLines[3], retLines[4], retLines[5], retLines[6], retLines[7]);
				path.lineTo(retLines[8], retLines[9]);
				path.cubicTo(retLines[10], retLines[11], retLines[12], retLines[13], retLines[14], retLines[15]);
				path.close();
				ls[0].firstPoint = new InkPoint(retLines[6], retLines[7]);
				ls[0].lastPoint = new InkPoint(retLines[8], retLines[9]);

				// The first curve's start cap sits at pts[1], the duplicated first point.
				if( count == 4 ) drawCapJNI( path, retLines[0], retLines[1], retLines[14], retLines[15], pts[1] );

				if( bRenderRaw ) {
					tmpPath.reset();
					tmpPath.moveTo( ls[0].firstPoint.x, ls[0].firstPoint.y );
					tmpPath.lineTo( retLines[16], retLines[17] );
					tmpPath.lineTo( retLines[18], retLines[19] );
					tmpPath.lineTo( ls[0].lastPoint.x, ls[0].lastPoint.y );
					tmpPath.close();
					drawCapJNI( tmpPath, retLines[16], retLines[17], retLines[18], retLines[19], pts[3] );
				}
			} else {
				// cp1.c2 is the control leaving pts[1] toward pts[2] and cp2.c1 the control
				// arriving at pts[2], so the ribbon follows pts[1] to pts[2].
				ControlPoints cp1 = calculateCurveControlPoints( pts[0], pts[1], pts[2] );
				ControlPoints cp2 = calculateCurveControlPoints( pts[1], pts[2], pts[3] );

				// The control edges use widths weighted 2:1 and 1:2 between the two ends, e.g. lw2
				// 3 and lw3 6 give 4 and 5, so the width changes smoothly along the curve.
				float lw2 = lineWidth * (inkDrawingAttributes.ignorePressure ? 1.0f : pts[1].getPressure());
				float lw3 = lineWidth * (inkDrawingAttributes.ignorePressure ? 1.0f : pts[2].getPressure());

				InkPoint dp0 = pts[1];
				InkPoint dp3 = pts[2];
				// Offsetting the anchors and controls gives two offset curves: firstPoint ends
				// form the upper cubic, lastPoint ends the lower one.
				ls[1] = getLinePerpendicular( dp0, cp1.c2, cp1.c2, (lw2*2+lw3)/3 );
				ls[2] = getLinePerpendicular( cp2.c1, dp3, cp2.c1, (lw2+lw3*2)/3 );
				ls[3] = getLinePerpendicular( cp2.c1, dp3, dp3, lw3 );

				// Only the first curve computes a start edge; later ones reuse ls[0], the previous
				// end edge, so adjacent ribbons meet with no seam.
				if( count == 4 ) {
					ls[0] = getLinePerpendicular( dp0, cp1.c2, dp0, lw2 );
					drawCapJNI( path, ls[0].firstPoint.x, ls[0].firstPoint.y, ls[0].lastPoint.x, ls[0].lastPoint.y, dp0 );
				}
				// -------- 상단 ---------
				// Bezier 2
				path.moveTo(ls[0].firstPoint.x, ls[0].firstPoint.y);
				path.cubicTo(ls[1].firstPoint.x, ls[1].firstPoint.y, ls[2].firstPoint.x, ls[2].firstPoint.y, ls[3].firstPoint.x, ls[3].firstPoint.y);
				// -------- 하단 ---------
				path.lineTo(ls[3].lastPoint.x, ls[3].lastPoint.y);
				path.cubicTo(ls[2].lastPoint.x, ls[2].lastPoint.y, ls[1].lastPoint.x, ls[1].lastPoint.y, ls[0].lastPoint.x, ls[0].lastPoint.y);
				path.close();

				// The preview quad runs from the committed end edge to a perpendicular at pts[3],
				// plus a cap, covering the stretch not yet curved.
				if( bRenderRaw ) {
					InkLine lTop1 = ls[3];
					InkLine lTop2 = getLinePerpendicular( pts[2], pts[3], pts[3], lineWidth*(inkDrawingAttributes.ignorePressure ? 1.0f : pts[3].getPressure()) );
					tmpPath.reset();
					tmpPath.moveTo(lTop1.firstPoint.x, lTop1.firstPoint.y);
					tmpPath.lineTo(lTop2.firstPoint.x, lTop2.firstPoint.y);
					tmpPath.lineTo(lTop2.lastPoint.x, lTop2.lastPoint.y);
					tmpPath.lineTo(lTop1.lastPoint.x, lTop1.lastPoint.y);
					tmpPath.close();
					drawCapJNI( tmpPath, lTop2.firstPoint.x, lTop2.firstPoint.y, lTop2.lastPoint.x, lTop2.lastPoint.y, pts[3] );
				}
			}

			// Slide the window by one point and keep three, so the next added point completes a
			// new four-point window. The last edge becomes the next start edge; the native path
			// already kept its closing edge in ls[0].
			if( !bWetJNI ) ls[0] = ls[3];
			pts[0] = pts[1];
			pts[1] = pts[2];
			pts[2] = pts[3];
			ctr = 3;
		} else {
			// With fewer than four points nothing is committed; ctr is 2 only right after the
			// first point and 3 only after the second.
			if( bRenderRaw ) {
				// Line
				if( ctr == 2 ) {
					if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Circle ) {
						InkLine lPLine1N = getLinePerpendicular( pts[ctr-2], pts[ctr-1], pts[ctr-2], lineWidth * (inkDrawingAttributes.ignorePressure ? 1.0f : pts[ctr-2].getPressure()) );
						InkLine lPLine2N = getLinePerpendicular( pts[ctr-2], pts[ctr-1], pts[ctr-1], lineWidth * (inkDrawingAttributes.ignorePressure ? 1.0f : pts[ctr-1].getPressure()) );
						// For the circle tip drawCap adds only a disc at pts[0] and does not use
						// the line.
						drawCap( tmpPath, lPLine1N, pts[0], pts[1], false );

					}
				} else {
					InkLine lPLine1N = getLinePerpendicular( pts[ctr-2], pts[ctr-1], pts[ctr-2], lineWidth * (inkDrawingAttributes.ignorePressure ? 1.0f : pts[ctr-2].getPressure()) );
					InkLine lPLine2N = getLinePerpendicular( pts[ctr-2], pts[ctr-1], pts[ctr-1], lineWidth * (inkDrawingAttributes.ignorePressure ? 1.0f : pts[ctr-1].getPressure()) );
					tmpPath.moveTo( lPLine1N.firstPoint.x, lPLine1N.firstPoint.y );
					tmpPath.lineTo( lPLine2N.firstPoint.x, lPLine2N.firstPoint.y );
					tmpPath.lineTo( lPLine2N.lastPoint.x, lPLine2N.lastPoint.y );
					tmpPath.lineTo( lPLine1N.lastPoint.x, lPLine1N.lastPoint.y );
					tmpPath.close();
				}
			}
		}
	}

	@Override
	public void addInkPoint( InkPoint inkPoint ) {
		super.addInkPoint( inkPoint );

		if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Circle && inkDrawingAttributes.ignorePressure ) {
			if( bRenderRaw || !inkDrawingAttributes.fitToCurve ) _addInkPointForStroke( inkPoint );
		} else {
			if( !inkDrawingAttributes.fitToCurve ) {
				if( inkDrawingAttributes.penTip != InkDrawingAttributes.PenTipType.Circle )
					_addInkPointForLinePolygon( inkPoint );
				else
					_addInkPointForLineRect( inkPoint );
			} else {
				// Bezier
				if( bRenderRaw ) {
					_addInkPoint( inkPoint );
				}
			}
		}
	}

	@Override
	public void endInkPoint() {
		super.endInkPoint();

		// s counts every point of the stroke, not only the current window.
		final int s = inkPoints.size();

		if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Circle && inkDrawingAttributes.ignorePressure ) {
			_endInkPointForStroke();
		} else {
			if( !inkDrawingAttributes.fitToCurve ) {
				if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Circle ) {
					_endInkPointForLineRect();
				}
			} else {
				if( bRenderRaw ) {
					// Bezier
					if( s == 0 ) return;

					// Feeding a copy of the last point fills one more window so the final curve
					// reaches the real last point; after the shift pts[ctr-2] is that point and
					// pts[ctr-3] its predecessor, giving the end cap position and direction.
					_addInkPoint( pts[ctr-1].copy() );
					tmpPath.reset();
					drawCap( path, ls[0], pts[ctr-2], pts[ctr-3], true );
				} else {
					
					// Fitting Bezier
					this.path.reset();
					
					// With one point only a cap is drawn, and with none the path stays empty.
					if (s > 1) {
						float[] floatArray = new float[s*3];

						for (int i = 0; i < s; i++) {
							InkPoint inkPoint = inkPoints.get(i);
							int idx = i * 3;
							floatArray[idx] = inkPoint.x;
							floatArray[idx + 1] = inkPoint.y;
							floatArray[idx + 2] = inkPoint.getPressure();
						}

						// divide angle > 90
						float[] splitedArray = splitPoints( floatArray, 90.0f );

						// simplify points
						for( int sp=1; sp<splitedArray[0]; sp++ ) {
							int startIndex = (int)splitedArray[sp];
							int endIndex = (int)splitedArray[sp + 1];

							float[] floatArr = new float[(endIndex-startIndex+1)*3];

							InkPoint pa = inkPoints.get(startIndex), pb = inkPoints.get(endIndex);

							for (int i = 0; i < (endIndex-startIndex+1); i++) {
								InkPoint inkPoint = inkPoints.get(startIndex+i);
								int idx = i * 3;
								floatArr[idx] = inkPoint.x;
								floatArr[idx + 1] = inkPoint.y;
								floatArr[idx + 2] = inkPoint.getPressure();
							}

							int penTipInt = 0;

							switch (inkDrawingAttributes.penTip) {
								case Circle:
									penTipInt = 0;
									break;
								case Square:
									penTipInt = 1;
									break;
								case Rectangle:
									penTipInt = 2;
									break;
							}

							// floatA[0] is the number of records; records begin at index 2 and
							// vary in length, so each makePath2 call returns where the next one
							// starts.
							float floatA[] = simplifyAllEnhancedJNI( lineWidth, inkDrawingAttributes.ignorePressure, penTipInt, floatArr );

							int c = (int)floatA[0];
							int idx = 2;

							for (int i = 0; i < c; i++) {
								// Caps go on the first and last record of each piece at pa and pb,
								// so every split point is covered by the caps of both neighbouring
								// pieces.
								idx = makePath2( floatA, idx, i == 0, i == c - 1, pa, pb, i );
							}
						}
					} else if (s == 1) {
						// draw point
						InkPoint inkPoint1 = inkPoints.get(0);
						drawCap( path, null, inkPoint1, inkPoint1, false );
					}
				}
			}
		}


	}

	/**
	 * Decodes one record of floatLine into closed outline pieces: two type codes, an optional
	 * eight-float start connector when type_s is 1 or 2, sixteen floats of main edges, an optional
	 * eight-float end connector, e.g. type_s 1 with type_e 0 consumes 26 floats; type_s 100
	 * consumes only the two codes and draws nothing.
	 */
	int makePath2( float[] floatLine, int idx, boolean bStart, boolean bEnd, InkPoint ps, InkPoint pe, int num ) {
		InkLine lLeft = new InkLine();
		InkLine lRight = new InkLine();
		InkLine lTop = new InkLine();
		InkLine lBottom = new InkLine();
		InkPoint cLS0 = null, cLS1 = null, cLS2 = null, cLS3 = null;
		InkPoint cLE0 = null, cLE1 = null, cLE2 = null, cLE3 = null;
		int type_s = (int)floatLine[idx+0];
		int type_e = (int)floatLine[idx+1];

		if( type_s == 100 ) return idx + 2;

		// DividePoint
		idx = idx + 2;
		if (type_s == 1 || type_s == 2) {
			cLS0 = new InkPoint( floatLine[idx+0], floatLine[idx+1] );
			cLS1 = new InkPoint( floatLine[idx+2], floatLine[idx+3] );
			cLS2 = new InkPoint( floatLine[idx+4], floatLine[idx+5] );
			cLS3 = new InkPoint( floatLine[idx+6], floatLine[idx+7] );
			idx = idx + 8;
		}
		lLeft.firstPoint = new InkPoint( floatLine[idx+0], floatLine[idx+1] );
		lTop.firstPoint = new InkPoint( floatLine[idx+2], floatLine[idx+3] );
		lBottom.firstPoint = new InkPoint( floatLine[idx+4], floatLine[idx+5] );
		lRight.firstPoint = new InkPoint( floatLine[idx+6], floatLine[idx+7] );
		lRight.lastPoint = new InkPoint( floatLine[idx+8], floatLine[idx+9] );
		lBottom.lastPoint = new InkPoint( floatLine[idx+10], floatLine[idx+11] );
		lTop.lastPoint = new InkPoint( floatLine[idx+12], floatLine[idx+13] );
		lLeft.lastPoint = new InkPoint( floatLine[idx+14], floatLine[idx+15] );
		idx = idx + 16;
		if (type_e == 1 || type_e == 2) {
			cLE0 = new InkPoint( floatLine[idx+0], floatLine[idx+1] );
			cLE1 = new InkPoint( floatLine[idx+2], floatLine[idx+3] );
			cLE2 = new InkPoint( floatLine[idx+4], floatLine[idx+5] );
			cLE3 = new InkPoint( floatLine[idx+6], floatLine[idx+7] );
			idx = idx + 8;
		}

		// TypeStart
		if (type_s == 1) {
			if (cLS0 != null) {
				path.moveTo(cLS0.x, cLS0.y);
				path.lineTo(cLS1.x, cLS1.y);
				path.cubicTo(cLS2.x, cLS2.y, cLS3.x, cLS3.y, lLeft.firstPoint.x, lLeft.firstPoint.y);
			}
		} else if (type_s == 2) {
			if (cLS0 != null) {
				path.moveTo(cLS0.x, cLS0.y);
				path.lineTo(lLeft.firstPoint.x, lLeft.firstPoint.y);
			}
		} else {
			path.moveTo(lLeft.firstPoint.x, lLeft.firstPoint.y);
		}
		// Main
		path.cubicTo(lTop.firstPoint.x, lTop.firstPoint.y, lBottom.firstPoint.x, lBottom.firstPoint.y, lRight.firstPoint.x, lRight.firstPoint.y);
		// TypeEnd
		if (type_e == 1) {
			if (cLE0 != null) {
				path.cubicTo(cLE2.x, cLE2.y, cLE3.x, cLE3.y, cLE1.x, cLE1.y);
				path.lineTo(cLE0.x, cLE0.y);
				path.lineTo(lRight.lastPoint.x, lRight.lastPoint.y);
			}
		} else if (type_e == 2) {
			if (cLE0 != null) {
				path.lineTo(cLE0.x, cLE0.y);
				path.lineTo(cLE1.x, cLE1.y);
				path.cubicTo(cLE2.x, cLE2.y, cLE3.x, cLE3.y, lRight.lastPoint.x, lRight.lastPoint.y);
			}
		} else {
			path.lineTo(lRight.lastPoint.x, lRight.lastPoint.y);
		}
		// Return side: cubic back from lRight.lastPoint region through the lBottom and lTop last
		// points to lLeft.lastPoint.
		path.cubicTo(lBottom.lastPoint.x, lBottom.lastPoint.y, lTop.lastPoint.x, lTop.lastPoint.y, lLeft.lastPoint.x, lLeft.lastPoint.y);
		// TypeStart
		if (type_s == 2) {
			if (cLS0 != null) {
				path.cubicTo(cLS2.x, cLS2.y, cLS3.x, cLS3.y, cLS1.x, cLS1.y);
			}
		}
		// Path close
		path.close();
		// Cap
		if (bStart)
			drawCapJNI( path, lLeft.firstPoint.x, lLeft.firstPoint.y, lLeft.lastPoint.x, lLeft.lastPoint.y, ps );
		if (bEnd)
			drawCapJNI( path, lRight.firstPoint.x, lRight.firstPoint.y, lRight.lastPoint.x, lRight.lastPoint.y, pe );

		// The caller passes this index back in to read the next record.
		return idx;
	}

	/**
	 * Returns a segment through cp across the direction p0 to p1; for the circle tip it is a true
	 * perpendicular of half-length width, e.g. direction (3,4), width 5 gives k 1 and ends at cp
	 * plus (4,-3) and cp minus (4,-3).
	 */
	InkLine getLinePerpendicular( InkPoint p0, InkPoint p1, InkPoint cp, float width ) {
		float x1 = p0.x;
		float y1 = p0.y;
		float x2 = p1.x;
		float y2 = p1.y;

		InkPoint p, pt;

		if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Circle ) {
			float Len = (float)Math.sqrt( (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) );

			float k = width / Len;
			float dx = (y2 - y1) * k;
			float dy = k * (x2 - x1);

			p = new InkPoint( cp.x + dx, cp.y - dy );
			pt = new InkPoint( cp.x - dx, cp.y + dy );
		} else {
			// For rectangular tips the segment follows the tip outline: steep directions fix the
			// horizontal offset at width, shallow ones fix the vertical offset at width times tan.
			float _tan = 2.0f;
			if( inkDrawingAttributes.penTip == InkDrawingAttributes.PenTipType.Square ) _tan = 1.0f;

			float x = x2 - x1;
			float y = y2 - y1;

			int f = 0;
			float _width, _height;
			// Example, Square tip, width 2, direction (4,1): shallow, so half-height 2 and x
			// offset 2 times 1/4 = 0.5, giving cp plus (0.5,-2) and cp minus (0.5,-2).
			if( x != 0 && Math.abs(x) > Math.abs(y) * _tan ) {
				if( x < 0 ) f = 1;
				_height = width * _tan;
				_width = _height * y / x;
			} else if( y != 0 ) {
				// f flips the ends for leftward or upward travel so firstPoint keeps a consistent
				// side relative to the travel direction.
				if( y < 0 ) f = 1;
				_width = width;
				_height = _width * x / y;
			} else {
				// A zero direction gives zero offsets, so both ends land on cp.
				_width = y;
				_height = x;
			}
			if (f == 0) {
				p = new InkPoint(cp.x + _width, cp.y - _height);
				pt = new InkPoint(cp.x - _width, cp.y + _height);
			} else {
				p = new InkPoint(cp.x - _width, cp.y + _height);
				pt = new InkPoint(cp.x + _width, cp.y - _height);
			}
		}

		return new InkLine( p, pt );
	}

	/**
	 * Same offset as the circle branch of getLinePerpendicular, without checking the tip.
	 */
	InkLine getLinePerpendicularCircle( InkPoint p0, InkPoint p1, InkPoint cp, float width ) {
		float x = p1.x - p0.x;
		float y = p1.y - p0.y;
		float k = width / (float)Math.sqrt( x * x + y * y );
		float dx = y * k;
		float dy = k * x;
		return new InkLine( new InkPoint( cp.x + dx, cp.y - dy ), new InkPoint( cp.x - dx, cp.y + dy ) );
	}

	// 세 점을 지나는 곡선의 제어점 구하기
	private ControlPoints calculateCurveControlPoints(InkPoint s1, InkPoint s2, InkPoint s3) {
		float dx1 = s1.x - s2.x;
		float dy1 = s1.y - s2.y;
		float dx2 = s2.x - s3.x;
		float dy2 = s2.y - s3.y;
		float m1x = (s1.x + s2.x) / 2.0f;
		float m1y = (s1.y + s2.y) / 2.0f;
		float m2x = (s2.x + s3.x) / 2.0f;
		float m2y = (s2.y + s3.y) / 2.0f;
		float l1 = (float)Math.sqrt(dx1 * dx1 + dy1 * dy1);
		float l2 = (float)Math.sqrt(dx2 * dx2 + dy2 * dy2);
		float dxm = (m1x - m2x);
		float dym = (m1y - m2y);
		float k = l2 / (l1 + l2);
		// k is NaN only when both chords are zero, i.e. all three points coincide; 0 keeps the
		// controls finite and equal to s2.
		if( Float.isNaN(k) ) k = 0.0f;
		float cmx = m2x + dxm * k;
		float cmy = m2y + dym * k;
		float tx = s2.x - cmx;
		float ty = s2.y - cmy;
		return new ControlPoints(new InkPoint(m1x + tx, m1y + ty), new InkPoint(m2x + tx, m2y + ty));
	}

	/**
	 * c1 is the control on the s1 side of the middle point, c2 on the s3 side.
	 */
	public class ControlPoints {
		public ControlPoints(InkPoint c1, InkPoint c2) {
			this.c1 = c1;
			this.c2 = c2;
		}

		public InkPoint c1;
		public InkPoint c2;
	}

	/**
	 * An anchor with in and out handles stored as offsets from the anchor.
	 */
	public class InkSegment {
		public InkSegment( InkPoint pt, InkPoint hIn, InkPoint hOut ) {
			point = pt;
			handleIn = hIn;
			handleOut = hOut;
		}

		public InkPoint point;
		public InkPoint handleIn;
		public InkPoint handleOut;
	}

	@Override
	public void draw( Canvas canvas ) {
		// 붓의 설정이 바뀌었을 경우
		if( CHANGE_DEBUG ) {
			resetPaint();
			CHANGE_DEBUG = false;
		}

		// The tail preview is painted only for raw rendering, on top of the committed outline.
		if( bRenderRaw ) {
			canvas.drawPath( path, linePaint );
			canvas.drawPath( tmpPath, linePaint );
		} else {
			canvas.drawPath( path, linePaint );
		}
	}
}
