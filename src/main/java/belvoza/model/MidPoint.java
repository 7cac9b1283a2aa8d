/*
 * Places a derived point halfway between its two parent points, recomputing it from their current
 * coordinates.
 */
package belvoza.model;

/**
 * The middle of two points.
 */
public class MidPoint extends Point {
	private Point a;
	private Point b;

	public MidPoint(Point a, Point b) {
		this.a = a;
		this.b = b;
		setParents(new GeoObject[] { a, b });
		recompute();
	}

	public Point getFirst() {
		return a;
	}

	public Point getSecond() {
		return b;
	}

	protected void recompute() {
		setDefined(parentsDefined());
		// Averages even when a parent is undefined; for example, (0,0) and (4,2) give (2,1).
		if (a != null && b != null)
			setCoords((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
	}
}
