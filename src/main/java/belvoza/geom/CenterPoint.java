package belvoza.geom;

import belvoza.model.Point;

/**
 * A fixed centre, such as the origin of the axes: it cannot be moved.
 */
public class CenterPoint extends Point {
	/**
	 * moveTo is empty, so drags leave the point in place. Unless it is the area's origin, a .geo
	 * file writes it as a free Point.
	 */
	public CenterPoint(double x, double y) {
		super(x, y);
	}

	/** A centre stays where it is. */
	public void moveTo(Point p) {
	}
}
