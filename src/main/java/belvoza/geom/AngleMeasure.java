package belvoza.geom;

import belvoza.model.Constraint;
import belvoza.model.GeoObject;
import belvoza.model.Point;
import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

import java.awt.Graphics;

/**
 * Angle at a vertex between the directions to two points, in degrees (0 to 180).
 */
public class AngleMeasure extends Constraint {
	/** Radius in pixels of the arc drawn at the vertex. */
	private static final int MARK = 18;

	private Point a;
	private Point vertex;
	private Point c;

	public AngleMeasure(Point a, Point vertex, Point c) {
		this.a = a;
		this.vertex = vertex;
		this.c = c;
		// The text names the points in order with the vertex in the middle, e.g. "ABC".
		text = nameOf(a) + nameOf(vertex) + nameOf(c);
		offsetX = 0;
		offsetY = 0;
		setMeasured(new GeoObject[] { a, vertex, c });
	}

	protected double measure() {
		double ux = a.getX() - vertex.getX(), uy = a.getY() - vertex.getY();
		double vx = c.getX() - vertex.getX(), vy = c.getY() - vertex.getY();
		// A side of length zero has no direction: the value is NaN, and draw() leaves out the arc.
		if ((ux == 0 && uy == 0) || (vx == 0 && vy == 0))
			return Double.NaN;
		// atan2(cross, dot) is the signed angle in -180..180 degrees; abs makes it independent of
		// the order of a and c. For u = (1, 0), v = (0, 1): cross 1, dot 0, angle 90.
		return Math.toDegrees(Math.abs(Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy)));
	}

	protected String unit() {
		return "\u00b0";
	}

	// Screen angle (degrees, counterclockwise as seen) of the direction from the vertex to p.
	private static double screenAngle(PixelPoint v, PixelPoint p) {
		// y is negated because pixel y grows downward; drawArc counts angles the same way.
		return Math.toDegrees(Math.atan2(-(p.getY() - v.getY()), p.getX() - v.getX()));
	}

	/** Outside the vertex, on the bisector of the angle. */
	protected PixelPoint basePixel() {
		PixelPoint v = DrawingArea.pixelOf(vertex);
		double a1 = screenAngle(v, DrawingArea.pixelOf(a));
		double turn = turn(a1, screenAngle(v, DrawingArea.pixelOf(c)));
		// Halfway along the smaller turn, so the text sits inside the angle whatever the order of
		// a and c.
		double mid = Math.toRadians(a1 + turn / 2);
		// MARK + 6 = 24 pixels from the vertex, just outside the 18-pixel arc.
		return new PixelPoint(v.getX() + Math.round((MARK + 6) * Math.cos(mid)),
				v.getY() - Math.round((MARK + 6) * Math.sin(mid)));
	}

	// Signed smallest turn from angle a1 to angle a2, in degrees.
	private static double turn(double a1, double a2) {
		// Java's % keeps the sign of the left side, so t starts in (-360, 360). Example: a1 = 350,
		// a2 = 10 gives -340, folded to 20.
		double t = (a2 - a1) % 360;
		if (t > 180)
			t -= 360;
		if (t < -180)
			t += 360;
		return t;
	}

	/** The text, and an arc at the vertex between the two sides. */
	public void draw(Graphics g, DrawingArea area) {
		// Constraint.draw draws the text before the checks below; only the arc depends on them.
		super.draw(g, area);
		if (isHidden() || isRemoved() || Double.isNaN(getValue()))
			return;
		PixelPoint v = DrawingArea.pixelOf(vertex);
		double a1 = screenAngle(v, DrawingArea.pixelOf(a));
		double t = turn(a1, screenAngle(v, DrawingArea.pixelOf(c)));
		// Start and extent are rounded to whole degrees; a positive extent runs counterclockwise.
		g.drawArc((int) v.getX() - MARK, (int) v.getY() - MARK, 2 * MARK, 2 * MARK,
				(int) Math.round(a1), (int) Math.round(t));
	}
}
