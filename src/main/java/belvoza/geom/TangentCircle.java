package belvoza.geom;

import belvoza.model.Circle3;
import belvoza.model.Point;

/**
 * Arc tangent to another figure, through three points.
 */
public class TangentCircle extends Circle3 {
	/**
	 * A .geo file writes this with the kind Circle3, and it reads back as a Circle3.
	 */
	public TangentCircle(Point a, Point b, Point c) {
		super(a, b, c);
	}
}
