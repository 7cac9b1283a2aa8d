package belvoza.geom;

import belvoza.model.GeoObject;
import belvoza.model.Point;
import belvoza.model.Segment;
import belvoza.model.Constraint;
import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

/**
 * Distance between two points, or from a point to the line through a segment.
 */
public class DistanceMeasure extends Constraint {
	private Point point;
	private Point other;
	private Segment line;

	public DistanceMeasure(Point a, Point b) {
		point = a;
		other = b;
		text = nameOf(a) + nameOf(b);
		setMeasured(new GeoObject[] { a, b });
	}

	public DistanceMeasure(Point p, Segment line) {
		point = p;
		this.line = line;
		text = "d(" + nameOf(p) + "," + nameOf(line) + ")";
		setMeasured(new GeoObject[] { p, line });
	}

	protected double measure() {
		// line is null exactly for the two-point form.
		if (line == null)
			return point.distance(other);
		return point.distance(foot());
	}

	// Foot of the perpendicular from the point to the line.
	private Point foot() {
		Point a = line.getFirst();
		Point b = line.getSecond();
		double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
		double d2 = dx * dx + dy * dy;
		// Coinciding points give no direction; the distance is then taken to that point.
		if (d2 == 0)
			return a;
		// s is the projection along the line, not clamped to 0..1. Line (0,0)-(2,0) and point
		// (1,3) give s = 0.5, foot (1,0) and distance 3.
		double s = ((point.getX() - a.getX()) * dx + (point.getY() - a.getY()) * dy) / d2;
		return new Point(a.getX() + s * dx, a.getY() + s * dy);
	}

	/** Middle of the two points (or of the point and its foot on the line). */
	protected PixelPoint basePixel() {
		// Each call builds a new foot from the current positions.
		Point q = line == null ? other : foot();
		return DrawingArea.pixelOf(new Point((point.getX() + q.getX()) / 2, (point.getY() + q.getY()) / 2));
	}
}
