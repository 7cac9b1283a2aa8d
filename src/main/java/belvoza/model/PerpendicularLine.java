package belvoza.model;

/**
 * The line through a point perpendicular to a base segment (or line).
 */
public class PerpendicularLine extends Line {
	private Segment base;

	public PerpendicularLine(Point p, Segment s) {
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

	/** Places the hidden second point on the base direction turned a quarter turn. */
	protected void recompute() {
		// The Segment constructor calls this before base is set, so the call does nothing then.
		// The constructor calls it again afterwards.
		if (base == null)
			return;
		setDefined(parentsDefined());
		double dx = base.getSecond().getX() - base.getFirst().getX();
		double dy = base.getSecond().getY() - base.getFirst().getY();
		if (dx == 0 && dy == 0) {
			setDefined(false);
			return;
		}
		// (dx, dy) turned counterclockwise is (-dy, dx). For example a base of (2, 0) puts the
		// second point at first + (0, 2).
		second.setCoords(first.getX() - dy, first.getY() + dx);
	}
}
