package belvoza.geom;

import belvoza.model.Segment;
import belvoza.model.Point;

/**
 * Radius: segment from a centre to a point of its circle.
 */
public class Radius extends Segment {
	/**
	 * A .geo file writes this with the kind Segment, and it reads back as a Segment.
	 */
	public Radius(Point a, Point b) {
		super(a, b);
	}
}
