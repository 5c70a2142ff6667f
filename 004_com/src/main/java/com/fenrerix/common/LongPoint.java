package com.fenrerix.common;

/**
 * Screen position in map pixels. Long, because at high zoom the world is wider than an int.
 */
public class LongPoint {
	public long x;
	public long y;

	public LongPoint(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}
}
