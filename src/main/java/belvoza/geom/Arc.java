package belvoza.geom;

import belvoza.model.Circle3;
import belvoza.model.Point;

/**
 * Arc from a first point, through a second, to a third.
 */
public class Arc extends Circle3 {
	/**
	 * A .geo file writes this with the kind Circle3, and it reads back as a Circle3.
	 */
	public Arc(Point a, Point b, Point c) {
		super(a, b, c);
	}
}
