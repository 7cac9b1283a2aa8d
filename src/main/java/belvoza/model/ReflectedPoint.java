/*
 * Keeps a point at the mirror image of a parent point across the line through a parent segment.
 * reflect does the arithmetic and computeCoords applies it to the current parents. The full
 * constructor and init both set the parents, place the point, register it with both parents and
 * set its label and color. update recomputes the position after a change, and the overridden
 * setPosition ignores outside moves, so only the parents decide where the point sits.
 */
package belvoza.model;

import belvoza.core.ObjectList;
import belvoza.ui.ColorDefaults;

import java.awt.Color;

public class ReflectedPoint extends Point {
	private Point point;
	private Segment line;

	public GeoObject[] getParentsCached() {
		if(parentsCache == null) {
			parentsCache = new GeoObject[2];
			parentsCache[0] = point;
			parentsCache[1] = line;
		}
		return parentsCache;
	}

	// Mirror image of p across the line through s.
	public static double[] reflect(Point p, Segment s) {
		// With E the segment end and v = start - end, t = ((p-E)·v)/|v|² gives the foot E + t·v,
		// and the result is 2·foot - p. For start (2,0), end (0,0) and p=(1,3): v=(2,0),
		// t=2/4=0.5, foot=(1,0), result (1,-3).
		try {
			double x1, y1;
			double vx, vy;
			double xp, yp, t;
			double ret[] = new double[2];

			x1 = s.getEnd().getX();
			vx = s.getStart().getX() - x1;
			y1 = s.getEnd().getY();
			vy = s.getStart().getY() - y1;

			xp = p.getX();
			yp = p.getY();

			t = ((xp - x1) * vx + (yp - y1) * vy) / (vx * vx + vy * vy);
			ret[0] = 2 * (t * vx + x1) - xp;
			ret[1] = 2 * (t * vy + y1) - yp;

			return ret;

		} catch (Exception e) {
			// Any exception, such as one from a null parent, makes the result null.
			return null;
		}
	}

	public double[] computeCoords() {
		return reflect(this.getPoint(), this.getLine());
	}

	/**
	 * Leaves both parents unset; init supplies them.
	 */
	public ReflectedPoint() {
	}

	public ReflectedPoint(int id) {
		this.load(id);
	}

	public ReflectedPoint(Segment mirror, Point p, String label, boolean labelVisible) {
		point = p;
		line = mirror;
		double coords[] = computeCoords();
		super.setCoords(new Point(coords[0], coords[1]));

		line.addDependent(this);
		point.addDependent(this);
		this.setLabel(new LabelObject(label, this, labelVisible));
		this.setColor(ColorDefaults.getDefault());
	}

	public void init(Segment mirror, Point p, String label, boolean labelVisible) {
		point = p;
		line = mirror;
		double coords[] = computeCoords();
		super.setCoords(new Point(coords[0], coords[1]));

		line.addDependent(this);
		point.addDependent(this);
		this.setLabel(new LabelObject(label, this, labelVisible));

		this.setColor(ColorDefaults.getDefault());
	}

	/**
	 * Empty on purpose, so direct moves are ignored; update positions the point through
	 * super.setPosition.
	 */
	public void setPosition(Point p) {
	}

	public void update() {
		double coords[] = computeCoords();
		// A null result leaves the previous position in place.
		if (coords != null) {
			super.setPosition(new Point(coords[0], coords[1]));
		}
	}

	/**
	 * Swaps in the new parents without repositioning; the point moves on the next update.
	 */
	public void reset(Color color, boolean visible, boolean labelVisible, ObjectList dependents, Segment mirror, Point p) {
		super.reset(color, visible, labelVisible, dependents);
		point = p;
		line = mirror;

	}

	public Point getPoint() {
		return point;
	}

	public Segment getLine() {
		return line;
	}

}
