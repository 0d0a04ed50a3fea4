/*
 * Pen settings for a stroke: colour, curve fitting, pressure handling, size and tip shape. The
 * defaults are a black round pen of size 5.
 */
package biz.welvatra.Ink;

import android.graphics.Color;

public class InkDrawingAttributes {
	public int color;
	public boolean fitToCurve;
	public boolean ignorePressure;
	public float size;
	public  PenTipType penTip;
	
	public enum PenTipType {
		Circle,
		Square,
		Rectangle
	}
	
	public InkDrawingAttributes() {
		color = Color.BLACK;
		fitToCurve = true;
		ignorePressure = false;
		size = 5;
		penTip = PenTipType.Circle;
	}
	
	/**
	 * Copies field by field, so changes to the copy do not reach strokes that hold the original.
	 */
	public InkDrawingAttributes copy() {
		InkDrawingAttributes copy = new InkDrawingAttributes();
		copy.color = color;
		copy.fitToCurve = fitToCurve;
		copy.ignorePressure = ignorePressure;
		copy.size = size;
		copy.penTip = penTip;
		return copy;
	}
}
