/*
 * Holds two ink points as the ends of a line; either end may be null.
 */
package biz.welvatra.Ink;

public class InkLine {
	public InkPoint firstPoint;
	public InkPoint lastPoint;
	
	public InkLine() {
		firstPoint = null;
		lastPoint = null;
	}

	public InkLine(InkPoint first, InkPoint last) {
		firstPoint = first;
		lastPoint = last;
	}
}
