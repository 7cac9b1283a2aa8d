package belvoza.geom;

import belvoza.model.Line;
import belvoza.model.Point;

/**
 * Ray from a first point through a second one.
 */
public class Ray extends Line {
	public Ray(Point a, Point b) {
		super(a, b);
	}

	/**
	 * From 0 upward without end: the ray starts at the first point and runs past the second. A
	 * .geo file writes it with the kind Ray.
	 */
	protected double getMinParameter() {
		return 0;
	}

	protected double getMaxParameter() {
		return Double.POSITIVE_INFINITY;
	}
}
