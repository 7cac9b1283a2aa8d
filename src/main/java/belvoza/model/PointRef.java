package belvoza.model;

/**
 * A point that stays on a path (circle, arc, segment, line or ray). The user drags it along the
 * path: every position it is moved to is projected onto the path. Its place is kept as a
 * parameter, so it follows the path when the path moves.
 */
public class PointRef extends Point {
	/** Span of parameters a line (or a ray from its start) is run over by getParameter(). */
	private static final double LINE_LOW = -2;
	/**
	 * A line runs over s from -2 to 3; a ray runs from its start lo to lo + 5. So on a line t 0.4
	 * gives s 0, the first point.
	 */
	private static final double LINE_HIGH = 3;
	private static final double RAY_HIGH = 5;

	private Figure path;
	/**
	 * Place on the path: the fraction of the turn (circle), of the arc (arc), or the parameter s
	 * of first + s*(second - first) (straight paths, not bounded for lines).
	 */
	private double place;

	public PointRef(Figure path, double x, double y) {
		super(x, y);
		this.path = path;
		setParents(new GeoObject[] { path });
		// The place is found before recompute. If (x, y) is a circle's centre, the default place 0
		// is kept.
		place = project(x, y);
		recompute();
	}

	public Figure getPath() {
		return path;
	}

	/**
	 * Parameter t that runs once along the path for t from 0 to 1: by angle on a circle (from
	 * the right of the centre, counterclockwise), from first to third point on an arc, from first
	 * to second point on a segment, and over a span around the two points on a line or ray. On a
	 * line or ray it may leave [0, 1) when the point was dragged beyond that span.
	 */
	public double getParameter() {
		if (path instanceof Segment && !((Segment) path).isArc()) {
			double[] span = span((Segment) path);
			// For example, s 0.5 on a line gives t (0.5 + 2) / 5 = 0.5. On a segment the span is 0
			// to 1, so t equals s.
			return (place - span[0]) / (span[1] - span[0]);
		}
		return place;
	}

	/** Moves the point to parameter t (see getParameter) and updates what depends on it. */
	public void setParameter(double t) {
		putAt(t);
		// Only the dependents are updated here, because putAt already recomputed the point itself.
		updateDependents();
	}

	/** Moves the point to parameter t without updating what depends on it. */
	void putAt(double t) {
		if (path instanceof Circle) {
			// On a circle the place wraps around: t 1.25 gives 0.25, and t 1 gives 0.
			place = t - Math.floor(t);
		} else if (path instanceof Segment && ((Segment) path).isArc()) {
			place = Math.max(0, Math.min(1, t));
		} else if (path instanceof Segment) {
			Segment s = (Segment) path;
			double[] span = span(s);
			// Limited to the figure's range: a segment stops at its ends. A line is not limited,
			// so t beyond 0 to 1 still moves along it.
			place = s.clamp(span[0] + t * (span[1] - span[0]));
		}
		recompute();
	}

	// Parameters s of a straight path run over by t from 0 to 1.
	private static double[] span(Segment s) {
		double lo = s.getMinParameter();
		double hi = s.getMaxParameter();
		if (Double.isInfinite(lo))
			lo = LINE_LOW;
		if (Double.isInfinite(hi))
			hi = Double.isInfinite(s.getMinParameter()) ? LINE_HIGH : lo + RAY_HIGH;
		return new double[] { lo, hi };
	}

	/** Moves to the point of the path nearest to p, then updates what depends on it. */
	public void moveTo(Point p) {
		if (p == null)
			return;
		place = project(p.getX(), p.getY());
		recompute();
		updateDependents();
	}

	// Place on the path nearest to (x, y).
	private double project(double x, double y) {
		if (path instanceof Circle) {
			Point c = ((Circle) path).getCenter();
			// The centre itself gives no direction, so the current place is kept.
			if (c.getX() == x && c.getY() == y)
				return place;
			double a = Math.atan2(y - c.getY(), x - c.getX()) / (2 * Math.PI);
			// atan2 / 2π lies in (-0.5, 0.5]. Shifting it gives [0, 1). For example, straight down
			// is -0.25, which becomes 0.75.
			return a - Math.floor(a);
		}
		// A Circle3 that is not an arc goes on to the straight-path branch below.
		if (path instanceof Circle3 && ((Circle3) path).isArc()) {
			Circle3 arc = (Circle3) path;
			double f = arc.fraction(x, y);
			// A fraction above 1 is off the arc. The point then goes to 0 when nearer the first
			// point than the second, otherwise to 1.
			if (f <= 1)
				return f;
			Point p = new Point(x, y);
			return arc.getFirst().distance(p) <= arc.getSecond().distance(p) ? 0 : 1;
		}
		if (path instanceof Segment) {
			Segment s = (Segment) path;
			return s.clamp(s.project(x, y));
		}
		return place;
	}

	/** Puts the point at its place on the path. */
	protected void recompute() {
		setDefined(parentsDefined());
		// While the path is undefined the coordinates keep their last values.
		if (!isDefined())
			return;
		if (path instanceof Circle) {
			Circle c = (Circle) path;
			double a = place * 2 * Math.PI;
			double r = c.getRadius();
			setCoords(c.getCenter().getX() + r * Math.cos(a), c.getCenter().getY() + r * Math.sin(a));
		} else if (path instanceof Circle3 && ((Circle3) path).isArc()) {
			setCoords(((Circle3) path).pointAtFraction(place));
		} else if (path instanceof Segment) {
			setCoords(((Segment) path).pointAt(place));
		}
	}
}
