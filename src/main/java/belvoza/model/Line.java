package belvoza.model;

/**
 * The whole straight line through two points.
 */
public class Line extends Segment {
	public Line(Point a, Point b) {
		super(a, b);
	}

	protected double getMinParameter() {
		return Double.NEGATIVE_INFINITY;
	}

	protected double getMaxParameter() {
		return Double.POSITIVE_INFINITY;
	}

	/** A line needs two distinct points. */
	protected void recompute() {
		super.recompute();
		// Two coincident points give no direction, so the line is undefined even though both
		// points are defined.
		if (first != null && second != null && length() == 0)
			setDefined(false);
	}

	/**
	 * Tells if m lies on the figure: exactly (up to rounding) when exact is true, otherwise
	 * within the hit distance of 3 units.
	 */
	public boolean contains(Point m, boolean exact) {
		if (m == null || !isDefined())
			return false;
		double d = distance(m);
		if (exact)
			return d <= EPS * (1 + length() + first.distance(m));
		return d <= NEAR;
	}
}
