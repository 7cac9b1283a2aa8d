package belvoza.model;

import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

import java.awt.Graphics;

/**
 * Circle with a centre, through a second point.
 */
public class Circle extends Figure {
	protected Point center;
	protected Point radiusPoint;

	public Circle(Point center, Point onCircle) {
		this.center = center;
		this.radiusPoint = onCircle;
		// Both points become parents, so the circle is recomputed when either one moves.
		setParents(new GeoObject[] { center, onCircle });
		recompute();
	}

	/** For subclasses that set the centre and parents themselves. */
	protected Circle() {
	}

	/** The centre. */
	public Point getFirst() {
		return getCenter();
	}

	public Point getCenter() {
		return center;
	}

	/** The point the circle goes through. */
	public Point getSecond() {
		return getRadiusPoint();
	}

	public Point getRadiusPoint() {
		return radiusPoint;
	}

	public double getRadius() {
		return getCenter().distance(getRadiusPoint());
	}

	/** The two crossings with a line (see intersect(Segment)). */
	public Point[] intersect(Line l) {
		// The cast selects the Segment overload; without it this method would call itself forever.
		return intersect((Segment) l);
	}

	/** The two crossings with an arc (see intersect(Segment)). */
	public Point[] intersect(Circle3 c) {
		// Here too the cast avoids calling this method again.
		return intersect((Segment) c);
	}

	/**
	 * The crossings with a segment, line or arc: two, or only the one that falls on the segment
	 * (or arc); null when the figures do not meet there at all. With a straight figure the entries
	 * follow its direction from first to second point.
	 */
	public Point[] intersect(Segment s) {
		if (s == null || !isDefined() || !s.isDefined())
			return null;
		Point c = getCenter();
		double r = getRadius();
		Point[] cand;
		if (s.isArc()) {
			Circle3 a = (Circle3) s;
			cand = Segment.circleCircle(c.getX(), c.getY(), r, a.getCenterX(), a.getCenterY(), a.getRadius());
		} else {
			cand = Segment.lineCircle(s, c.getX(), c.getY(), r, true);
		}
		if (cand == null)
			return null;
		// Candidates outside the segment or arc are dropped, even when they lie on its full line
		// or circle.
		for (int i = 0; i < cand.length; i++) {
			if (cand[i] != null && !s.holds(cand[i]))
				cand[i] = null;
		}
		// Callers get an array of length 2 or 1, or null, never an array holding a null entry.
		if (cand[0] == null || cand[1] == null)
			return (cand[0] == null && cand[1] == null) ? null : new Point[] { cand[0] == null ? cand[1] : cand[0] };
		return cand;
	}

	/**
	 * The two crossings with another circle: the first on the left of the line from this centre
	 * to the other, the second on its right (equal when the circles touch). Null when they do not
	 * meet.
	 */
	public Point[] intersect(Circle o) {
		if (o == null || !isDefined() || !o.isDefined())
			return null;
		Point c1 = getCenter();
		Point c2 = o.getCenter();
		return Segment.circleCircle(c1.getX(), c1.getY(), getRadius(), c2.getX(), c2.getY(), o.getRadius());
	}

	public void draw(Graphics g, DrawingArea area) {
		if (!isDrawable())
			return;
		PixelPoint c = DrawingArea.pixelOf(getCenter());
		// The radius is in model units and is scaled to pixels here.
		double r = getRadius() * DrawingArea.getScale();
		prepare(g);
		// drawOval takes the top-left corner of the bounding square and the diameter as width and
		// height.
		g.drawOval((int) Math.round(c.getX() - r), (int) Math.round(c.getY() - r), (int) Math.round(2 * r), (int) Math.round(2 * r));
	}

	/** The point of the circle up and to the right of the centre. */
	protected PixelPoint labelAnchor() {
		PixelPoint c = DrawingArea.pixelOf(getCenter());
		// r·√0.5 is the 45° offset. For example, a pixel radius of 40 gives about 28 right and 28
		// up, because pixel y grows downward.
		double r = getRadius() * DrawingArea.getScale() * Math.sqrt(0.5);
		return new PixelPoint(c.getX() + Math.round(r), c.getY() - Math.round(r));
	}
}
