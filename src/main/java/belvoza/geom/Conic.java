package belvoza.geom;

import belvoza.model.Segment;
import belvoza.model.Point;

/**
 * Conic figure kept by two of its points.
 */
public class Conic extends Segment {
	/**
	 * A .geo file writes this with the kind Segment, and it reads back as a Segment.
	 */
	public Conic(Point a, Point b) {
		super(a, b);
	}
}
