package belvoza.geom;

import belvoza.model.Constraint;
import belvoza.model.GeoObject;
import belvoza.model.Point;
import belvoza.model.Segment;

/**
 * A point held by a constraint; the user does not drag it freely. It sits on an axis at the
 * measure's value from the axis' first point, and follows the measure.
 */
public class ConstrainedPoint extends Point {
	private Segment axis;
	private Constraint measure;

	public ConstrainedPoint(Segment axis, Constraint measure) {
		this.axis = axis;
		this.measure = measure;
		// Axis first, measure second: the order parentsOf writes and the .geo reader passes to
		// this constructor.
		setParents(new GeoObject[] { axis, measure });
		recompute();
	}

	protected void recompute() {
		setDefined(parentsDefined());
		Point a = axis.getFirst();
		Point b = axis.getSecond();
		// v is the measure in units of the axis length. Axis (0,0)-(2,0) and measure 3 give v =
		// 1.5 and the point (3, 0).
		double v = measure.getValue() / a.distance(b);
		setCoords(a.getX() + v * (b.getX() - a.getX()), a.getY() + v * (b.getY() - a.getY()));
	}
}
