package belvoza.model;

import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Segment from a first to a second point. The points of the figure are first + s*(second - first)
 * for s between getMinParameter() and getMaxParameter(): 0 to 1 for a segment; Line and Ray widen
 * the range. Circle3 bends it into an arc.
 */
public class Segment extends Figure {
	/** Tolerance of the exact tests, relative to the sizes involved. */
	static final double EPS = 1e-9;
	/** Distance, in plane units, within which a point counts as on the figure (hit test). */
	static final double NEAR = 3;

	/**
	 * Subclasses move these points directly. ParallelLine and PerpendicularLine move second.
	 */
	protected Point first;
	protected Point second;

	public Segment(Point a, Point b) {
		first = a;
		second = b;
		setParents(new GeoObject[] { a, b });
		// This call goes to a subclass override before the subclass has set its own fields.
		recompute();
	}

	public Point getFirst() {
		return first;
	}

	public Point getSecond() {
		return second;
	}

	public Point getStart() {
		return first;
	}

	public Point getEnd() {
		return second;
	}

	/** Smallest parameter s of the figure (may be negative infinity). */
	protected double getMinParameter() {
		return 0;
	}

	/** Largest parameter s of the figure (may be infinity). */
	protected double getMaxParameter() {
		return 1;
	}

	/** True when the figure is a real arc (Circle3 not degenerate). */
	protected boolean isArc() {
		return false;
	}

	/** Distance between the two points. */
	public double length() {
		return first.distance(second);
	}

	/** Parameter s of the foot of the perpendicular from (px, py), not bounded. */
	double project(double px, double py) {
		double dx = second.getX() - first.getX();
		double dy = second.getY() - first.getY();
		double d2 = dx * dx + dy * dy;
		// With both points equal every point projects to s 0, the first point.
		if (d2 == 0)
			return 0;
		return ((px - first.getX()) * dx + (py - first.getY()) * dy) / d2;
	}

	/** s limited to the figure's parameter range. */
	double clamp(double s) {
		return Math.max(getMinParameter(), Math.min(getMaxParameter(), s));
	}

	/** Point of parameter s. */
	Point pointAt(double s) {
		return new Point(first.getX() + s * (second.getX() - first.getX()),
				first.getY() + s * (second.getY() - first.getY()));
	}

	/** Distance from p to the figure (to the nearest end beyond the ends). */
	public double distance(Point p) {
		// With both points equal the distance is measured to the first point.
		if (length() == 0)
			return first.distance(p);
		return pointAt(clamp(project(p.getX(), p.getY()))).distance(p);
	}

	/** True when the point p, known to lie on the figure's full line or circle, is on the figure. */
	boolean holds(Point p) {
		double s = project(p.getX(), p.getY());
		// EPS is used here as an absolute margin on the parameter. It is not scaled by length.
		return s >= getMinParameter() - EPS && s <= getMaxParameter() + EPS;
	}

	public Point intersect(Line l) {
		return crossing(l);
	}

	public Point intersect(Circle3 c) {
		return crossing(c);
	}

	public Point intersect(Segment s) {
		return crossing(s);
	}

	/** The two crossings with a circle (see Circle.intersect). */
	public Point[] intersect(Circle c) {
		return c.intersect(this);
	}

	/** The crossing of this figure with another linear figure or arc, or null when none. */
	Point crossing(Segment o) {
		if (o == null || !isDefined() || !o.isDefined())
			return null;
		if (isArc() || o.isArc()) {
			Point[] cand;
			if (isArc() && o.isArc()) {
				Circle3 a = (Circle3) this;
				Circle3 b = (Circle3) o;
				// The candidates come from the full circles. They are filtered below by each
				// figure's holds.
				cand = circleCircle(a.getCenterX(), a.getCenterY(), a.getRadius(), b.getCenterX(), b.getCenterY(), b.getRadius());
			} else if (isArc()) {
				Circle3 a = (Circle3) this;
				cand = lineCircle(o, a.getCenterX(), a.getCenterY(), a.getRadius(), false);
			} else {
				Circle3 b = (Circle3) o;
				cand = lineCircle(this, b.getCenterX(), b.getCenterY(), b.getRadius(), false);
			}
			if (cand == null)
				return null;
			for (int i = 0; i < cand.length; i++) {
				// The first candidate accepted by both figures is returned, even when both
				// candidates pass.
				if (cand[i] != null && holds(cand[i]) && o.holds(cand[i]))
					return cand[i];
			}
			return null;
		}
		double ax = first.getX(), ay = first.getY();
		double dx = second.getX() - ax, dy = second.getY() - ay;
		double cx = o.first.getX(), cy = o.first.getY();
		double ex = o.second.getX() - cx, ey = o.second.getY() - cy;
		// Cross product of the two directions: 0 when they are parallel.
		double cross = dx * ey - dy * ex;
		double norm = Math.hypot(dx, dy) * Math.hypot(ex, ey);
		// Parallel or degenerate figures have no single crossing.
		if (norm == 0 || Math.abs(cross) <= EPS * norm)
			return null;
		// This solves first + s*d = o.first + u*e. For example, (0,0)-(2,0) with (1,-1)-(1,1)
		// gives cross 4, s 0.5 and u 0.5, so the crossing is (1,0).
		double s = ((cx - ax) * ey - (cy - ay) * ex) / cross;
		double u = ((cx - ax) * dy - (cy - ay) * dx) / cross;
		if (s < getMinParameter() - EPS || s > getMaxParameter() + EPS)
			return null;
		if (u < o.getMinParameter() - EPS || u > o.getMaxParameter() + EPS)
			return null;
		return new Point(ax + s * dx, ay + s * dy);
	}

	/**
	 * Crossings of the full line of a linear figure with the circle (cx, cy, r), ordered by the
	 * line parameter. With bounded true a crossing outside the figure's range becomes null. A
	 * tangent line gives the same point twice; no crossing gives null.
	 */
	static Point[] lineCircle(Segment s, double cx, double cy, double r, boolean bounded) {
		double ax = s.first.getX(), ay = s.first.getY();
		double dx = s.second.getX() - ax, dy = s.second.getY() - ay;
		// Solves a*t² + b*t + c = 0 for the line point first + t*d on the circle.
		double a = dx * dx + dy * dy;
		if (a == 0)
			return null;
		double fx = ax - cx, fy = ay - cy;
		double b = 2 * (fx * dx + fy * dy);
		double c = fx * fx + fy * fy - r * r;
		double disc = b * b - 4 * a * c;
		// A slightly negative discriminant from rounding still counts as a tangent. The root below
		// is then clamped to 0, which gives the same point twice.
		if (disc < -EPS * b * b - EPS * a * r * r)
			return null;
		double root = Math.sqrt(Math.max(0, disc));
		// Since a > 0 and root >= 0, t[0] <= t[1]. For example, (-2,0)-(2,0) with the unit circle
		// gives t 0.25 and 0.75, that is x -1 and 1.
		double[] t = { (-b - root) / (2 * a), (-b + root) / (2 * a) };
		Point[] res = new Point[2];
		for (int i = 0; i < 2; i++) {
			// With bounded true, the array may hold nulls, one or both.
			if (!bounded || (t[i] >= s.getMinParameter() - EPS && t[i] <= s.getMaxParameter() + EPS))
				res[i] = new Point(ax + t[i] * dx, ay + t[i] * dy);
		}
		return res;
	}

	/**
	 * The two crossings of two circles: the first on the left of the line from the first centre to
	 * the second, the other on its right (the same point when they touch). Null when they do not
	 * cross or are concentric.
	 */
	static Point[] circleCircle(double x1, double y1, double r1, double x2, double y2, double r2) {
		double dx = x2 - x1, dy = y2 - y1;
		double d = Math.hypot(dx, dy);
		// Concentric circles give null, even when the circles are equal.
		if (d == 0)
			return null;
		double tol = EPS * (r1 + r2 + d);
		if (d > r1 + r2 + tol || d < Math.abs(r1 - r2) - tol)
			return null;
		// a is the distance from the first centre along the centre line to the chord; h is half
		// the chord. For centres (0,0) and (8,0) with radii 5: a 4 and h 3, giving (4,3) then
		// (4,-3).
		double a = (r1 * r1 - r2 * r2 + d * d) / (2 * d);
		double h = Math.sqrt(Math.max(0, r1 * r1 - a * a));
		double mx = x1 + a * dx / d, my = y1 + a * dy / d;
		Point[] res = new Point[2];
		res[0] = new Point(mx - h * dy / d, my + h * dx / d);
		res[1] = new Point(mx + h * dy / d, my - h * dx / d);
		return res;
	}

	/** Draws the part of the line between the parameter limits, clipped to the visible area. */
	public void draw(Graphics g, DrawingArea area) {
		if (!isDrawable())
			return;
		PixelPoint pa = DrawingArea.pixelOf(first);
		PixelPoint pb = DrawingArea.pixelOf(second);
		double dx = pb.getX() - pa.getX();
		double dy = pb.getY() - pa.getY();
		double len = Math.hypot(dx, dy);
		double lo = getMinParameter();
		double hi = getMaxParameter();
		if (len == 0) {
			// Coincident points give a line or ray no direction, so nothing is drawn. A segment of
			// zero length draws one pixel.
			if (Double.isInfinite(lo) || Double.isInfinite(hi))
				return;
		} else if (Double.isInfinite(lo) || Double.isInfinite(hi)) {
			// Far enough to leave the visible area in every direction.
			double reach = 20000;
			Rectangle clip = g.getClipBounds();
			if (clip != null) {
				// The reach is the distance from pa to the farthest clip corner, plus 10 pixels. A
				// clip of 800x600 at (0,0) with pa at (100,100) gives about 870.
				double fx = Math.max(Math.abs(clip.x - pa.getX()), Math.abs(clip.x + clip.width - pa.getX()));
				double fy = Math.max(Math.abs(clip.y - pa.getY()), Math.abs(clip.y + clip.height - pa.getY()));
				reach = Math.hypot(fx, fy) + 10;
			}
			// k counts in steps of the pixel vector from pa to pb. A finite end, such as a ray's
			// start, stays where it is.
			double k = reach / len;
			if (Double.isInfinite(lo))
				lo = -k;
			if (Double.isInfinite(hi))
				hi = k;
		}
		prepare(g);
		// The ends are rounded here, whereas points are cut toward zero.
		g.drawLine((int) Math.round(pa.getX() + lo * dx), (int) Math.round(pa.getY() + lo * dy),
				(int) Math.round(pa.getX() + hi * dx), (int) Math.round(pa.getY() + hi * dy));
	}

	/** Middle of the two points. */
	protected PixelPoint labelAnchor() {
		PixelPoint pa = DrawingArea.pixelOf(first);
		PixelPoint pb = DrawingArea.pixelOf(second);
		// The anchor is taken between the two pixels, so it works the same for lines and rays.
		return new PixelPoint((pa.getX() + pb.getX()) / 2, (pa.getY() + pb.getY()) / 2);
	}
}
