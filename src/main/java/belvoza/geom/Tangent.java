package belvoza.geom;

import belvoza.model.Segment;
import belvoza.model.Point;

/**
 * Tangent segment between two points.
 */
public class Tangent extends Segment {
	/**
	 * A .geo file writes this with the kind Segment, and it reads back as a Segment.
	 */
	public Tangent(Point a, Point b) {
		super(a, b);
	}
}
