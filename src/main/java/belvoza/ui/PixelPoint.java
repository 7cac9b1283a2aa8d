package belvoza.ui;

/**
 * A point in pixels of the drawing (content coordinates, independent of the scroll).
 */
public class PixelPoint {
	/**
	 * Content coordinates held as long; toString gives, for example, (3,4).
	 */
	private long x;
	private long y;

	public PixelPoint(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	/**
	 * The point is mutable, so every holder of this object sees the change.
	 */
	public void setLocation(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
