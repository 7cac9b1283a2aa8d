package belvoza.model;

import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

import java.awt.Graphics;

/**
 * Arc of circle from a first point, through a middle point, to a third point. Its start is the
 * first point and its end the third. Three points on a line give the segment from first to third.
 */
public class Circle3 extends Segment {
	protected Point middle;
	private double cx;
	private double cy;
	private double radius;
	/** Angle of the first point, in radians. */
	private double start;
	/** Signed turn from the first to the third point: positive counterclockwise. */
	private double sweep;
	private boolean linear = true;

	public Circle3(Point a, Point b, Point c) {
		// The first and third points are the segment's ends, so the straight fallback runs from
		// first to third.
		super(a, c);
		middle = b;
		setParents(new GeoObject[] { a, b, c });
		recompute();
	}

	public Point getMiddle() {
		return middle;
	}

	double getCenterX() {
		return cx;
	}

	double getCenterY() {
		return cy;
	}

	double getRadius() {
		return radius;
	}

	protected boolean isArc() {
		return !linear;
	}

	/** Finds the circle through the three points and the turn of the arc. */
	protected void recompute() {
		// middle is null until the constructor sets it; recompute does nothing before then.
		if (middle == null)
			return;
		setDefined(parentsDefined());
		double ax = first.getX(), ay = first.getY();
		double bx = middle.getX(), by = middle.getY();
		double qx = second.getX(), qy = second.getY();
		// The longest side gives the scale for the collinearity test below.
		double size = Math.max(Math.hypot(bx - ax, by - ay), Math.max(Math.hypot(qx - ax, qy - ay), Math.hypot(qx - bx, qy - by)));
		// d is four times the signed area of the triangle, so it is 0 when the three points are
		// collinear.
		double d = 2 * (ax * (by - qy) + bx * (qy - ay) + qx * (ay - by));
		// All three points coincide, so there is neither an arc nor a segment.
		if (size == 0) {
			linear = true;
			setDefined(false);
			return;
		}
		// Dividing by size² makes the test independent of scale. Near-collinear points keep the
		// straight segment and stay defined.
		if (Math.abs(d) <= EPS * size * size) {
			linear = true;
			return;
		}
		linear = false;
		double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, q2 = qx * qx + qy * qy;
		// Circumcentre formula. For example, (1,0), (0,1) and (-1,0) give d = 4, centre (0,0) and
		// radius 1.
		cx = (a2 * (by - qy) + b2 * (qy - ay) + q2 * (ay - by)) / d;
		cy = (a2 * (qx - bx) + b2 * (ax - qx) + q2 * (bx - ax)) / d;
		radius = Math.hypot(ax - cx, ay - cy);
		start = Math.atan2(ay - cy, ax - cx);
		double toEnd = mod(Math.atan2(qy - cy, qx - cx) - start);
		double toMiddle = mod(Math.atan2(by - cy, bx - cx) - start);
		// Counterclockwise if the middle point comes before the end when turning counterclockwise,
		// otherwise clockwise. For example, middle (0,1) gives sweep π, and middle (0,-1) gives
		// -π.
		if (toMiddle <= toEnd)
			sweep = toEnd;
		else
			sweep = -(2 * Math.PI - toEnd);
	}

	/**
	 * Java's % keeps the sign of the angle, so negatives are shifted into [0, 2π).
	 */
	private static double mod(double angle) {
		double m = angle % (2 * Math.PI);
		if (m < 0)
			m += 2 * Math.PI;
		return m;
	}

	/** Fraction (0 at the first point, 1 at the third) of the arc at the angle of (px, py). */
	double fraction(double px, double py) {
		double turn = mod(Math.atan2(py - cy, px - cx) - start);
		if (sweep >= 0)
			return turn / sweep;
		// For a clockwise arc the turn is measured clockwise.
		return mod(-turn) / -sweep;
	}

	/** Point of the arc at a fraction of it. */
	Point pointAtFraction(double f) {
		double angle = start + f * sweep;
		return new Point(cx + radius * Math.cos(angle), cy + radius * Math.sin(angle));
	}

	boolean holds(Point p) {
		if (linear)
			return super.holds(p);
		double f = fraction(p.getX(), p.getY());
		// A fraction close to 2π/|sweep| lies just before the start, so this tolerance wraps
		// around the first point.
		return f <= 1 + EPS || f >= Math.abs(2 * Math.PI / sweep) - EPS;
	}

	/** Distance from p to the arc. */
	public double distance(Point p) {
		if (linear)
			return super.distance(p);
		double f = fraction(p.getX(), p.getY());
		// Within the arc's angle the distance is radial; outside it, the distance is to the nearer
		// end.
		if (f <= 1)
			return Math.abs(Math.hypot(p.getX() - cx, p.getY() - cy) - radius);
		return Math.min(first.distance(p), second.distance(p));
	}

	/** Arc length. */
	public double length() {
		if (linear)
			return super.length();
		return radius * Math.abs(sweep);
	}

	/** Tells if m is within the hit distance (3 units) of the arc. */
	public boolean containsPoint(Point m) {
		if (m == null || !isDefined())
			return false;
		return distance(m) <= NEAR;
	}

	public void draw(Graphics g, DrawingArea area) {
		if (!isDrawable())
			return;
		if (linear) {
			super.draw(g, area);
			return;
		}
		prepare(g);
		// About 24 chords per radian, at least 8. For example, a half circle gives 76.
		int steps = Math.max(8, (int) Math.ceil(Math.abs(sweep) * 24));
		PixelPoint prev = DrawingArea.pixelOf(first);
		for (int i = 1; i <= steps; i++) {
			PixelPoint next = DrawingArea.pixelOf(pointAtFraction((double) i / steps));
			g.drawLine((int) prev.getX(), (int) prev.getY(), (int) next.getX(), (int) next.getY());
			prev = next;
		}
	}

	/** The middle point. */
	protected PixelPoint labelAnchor() {
		return DrawingArea.pixelOf(middle);
	}
}
