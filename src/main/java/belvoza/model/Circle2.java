package belvoza.model;

/**
 * Circle with a centre and a radius equal to the length of a segment.
 */
public class Circle2 extends Circle {
	private Segment radiusLine;

	public Circle2(Point center, Segment radiusLine) {
		this.center = center;
		this.radiusLine = radiusLine;
		// The radius point is this circle's own point, not a parent; recompute places it.
		this.radiusPoint = new Point(center.getX(), center.getY());
		setParents(new GeoObject[] { center, radiusLine });
		recompute();
	}

	/** The segment whose length is the radius. */
	public Segment getRadiusLine() {
		return radiusLine;
	}

	public double getRadius() {
		// The radius follows the segment's length; the radius point plays no part in it.
		return radiusLine.getFirst().distance(radiusLine.getSecond());
	}

	/** Keeps the point of the circle (to the right of the centre) at the radius. */
	protected void recompute() {
		super.recompute();
		// For example, centre (1,2) and a segment of length 3 put the radius point at (4,2).
		radiusPoint.setCoords(center.getX() + getRadius(), center.getY());
	}
}
