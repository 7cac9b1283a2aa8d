package belvoza.model;

/**
 * The line through a point parallel to a base segment (or line).
 */
public class ParallelLine extends Line {
	private Segment base;

	public ParallelLine(Point p, Segment s) {
		// The second point is a new point of its own that recompute moves. It is not a parent.
		super(p, new Point(p.getX(), p.getY()));
		base = s;
		setParents(new GeoObject[] { p, s });
		recompute();
	}

	/** The point the line goes through. */
	public Point getPoint() {
		return first;
	}

	public Segment getBase() {
		return base;
	}

	/** Places the hidden second point one base length away along the base direction. */
	protected void recompute() {
		// The Segment constructor calls this before base is set, so the call does nothing then.
		// The constructor calls it again afterwards.
		if (base == null)
			return;
		setDefined(parentsDefined());
		double dx = base.getSecond().getX() - base.getFirst().getX();
		double dy = base.getSecond().getY() - base.getFirst().getY();
		// A base of zero length gives no direction. The second point keeps its last place.
		if (dx == 0 && dy == 0) {
			setDefined(false);
			return;
		}
		second.setCoords(first.getX() + dx, first.getY() + dy);
	}
}
