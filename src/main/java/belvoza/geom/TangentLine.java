package belvoza.geom;

import belvoza.model.Line;
import belvoza.model.Point;

/**
 * Line tangent to a curve, given by two of its points.
 */
public class TangentLine extends Line {
	/**
	 * A .geo file writes this with the kind Line, and it reads back as a Line.
	 */
	public TangentLine(Point a, Point b) {
		super(a, b);
	}
}
