/*
 * A 2D ink sample carrying size, pressure and timestamp, with vector helpers that treat it as a
 * position or a direction.
 */
package biz.welvatra.Ink;

import android.graphics.RectF;
import android.util.Log;

public class InkPoint {
	public float x;
	public float y;
	public float size;
	public float pressure;

	public long timestamp;
	
	/**
	 * Returns a fixed 0.5 and does not read the pressure field.
	 */
	public float getPressure() {
		return 0.5f;
	}

	public InkPoint(float x, float y, float size, float pressure, long timestamp) {
		this.x = x;
		this.y = y;
		this.size = size;
		this.pressure = pressure;
		this.timestamp = timestamp;
	}
	
	/**
	 * Size, pressure and timestamp stay 0. The arithmetic helpers below build their results this
	 * way.
	 */
	public InkPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public InkPoint copy() {
		return new InkPoint(x, y, size, pressure, timestamp);
	}


	/**
	 * Returns a square centred on the point with half-side size; x=10, y=10, size=3 gives
	 * (7,7,13,13).
	 */
	public RectF getRect() {
		return new RectF ( x - size, y - size, x + size, y + size ); 
	}
	
	public void DebugPrint() {
		Log.d("InkPoint", String.format("%.1f %.1f", x, y));
	}
	
	public float dot(InkPoint target) {
		return (x * target.x) + (y * target.y);
	}
	
	/**
	 * Scales the vector from the origin to length newBoxSize. For example, (3,4) with 10 has
	 * distance 5, factor 2 and result (6,8); the zero vector stays zero.
	 */
	public InkPoint normalize(float newBoxSize) {
		float dist = this.getDistance(new InkPoint(0, 0));
		float mag = (dist == 0) ? 0 : newBoxSize / dist;
		return new InkPoint(x * mag, y * mag);
	}
	
	public float getDistance(InkPoint tp) {
        float sqX = x - tp.x;
        float sqY = y - tp.y;

        return (float)Math.sqrt((sqX * sqX) + (sqY * sqY));
    }
	public InkPoint add(InkPoint ip) {
		return new InkPoint(x + ip.x, y + ip.y);
	}
	public InkPoint substract(InkPoint ip) {
		return new InkPoint(x - ip.x, y - ip.y);
	}
	public InkPoint multiply(float val) {
		return new InkPoint(x * val, y * val);
	}
	public InkPoint negate() {
		return new InkPoint(-x, -y); 
	}
}
