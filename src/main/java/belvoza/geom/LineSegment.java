package belvoza.geom;

import belvoza.model.Line;
import belvoza.model.Point;

/**
 * Straight piece between two points, kept as a line figure.
 */
public class LineSegment extends Line {
	public LineSegment(Point a, Point b) {
		super(a, b);
	}

	/**
	 * Parameters 0 and 1 bound the line to the piece between its two points. A .geo file writes it
	 * with the kind Line.
	 */
	protected double getMinParameter() {
		return 0;
	}

	protected double getMaxParameter() {
		return 1;
	}
}
