package belvoza.core;

/**
 * A free vector of the plane.
 */
public class Vector2 {
	private final double x;
	private final double y;

	public Vector2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** Dot product. */
	public double dot(Vector2 v) {
		// Zero for perpendicular vectors; (1, 2)·(3, 4) = 3 + 8 = 11.
		return x * v.x + y * v.y;
	}
}
