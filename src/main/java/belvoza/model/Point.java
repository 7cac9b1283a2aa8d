package belvoza.model;

import belvoza.core.ObjectList;
import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A point of the plane (model units, y up). A point without parents is free: the user can drag it.
 * It also serves as a plain pair of coordinates.
 */
public class Point extends Figure {
	private double x;
	private double y;
	/** Place and state last handed on to the dependents (NaN before the first update). */
	private double lastX = Double.NaN;
	private double lastY = Double.NaN;
	private boolean lastDefined;

	public Point() {
	}

	/** A free point at (x, y). */
	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double distance(Point p) {
		return Math.hypot(p.getX() - x, p.getY() - y);
	}

	/** True when the point has no parents. */
	protected boolean isFree() {
		GeoObject[] parents = getParents();
		return parents == null || parents.length == 0;
	}

	/**
	 * The user moves the point to p. A free point goes there and everything built on it follows;
	 * a point built from other objects stays where they put it.
	 */
	public void moveTo(Point p) {
		// A point built from other objects ignores the move.
		if (p == null || !isFree())
			return;
		setCoords(p);
		update();
	}

	/** Sets the coordinates, without updating the dependents (null is ignored). */
	public void setPosition(Point p) {
		setCoords(p);
	}

	/** Sets the coordinates, without updating the dependents (null is ignored). */
	public void setCoords(Point p) {
		if (p == null)
			return;
		x = p.getX();
		y = p.getY();
	}

	/** Sets the coordinates from numbers. */
	protected void setCoords(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** A point built from other objects is valid while it can be computed. */
	public void setValid(boolean valid) {
		setDefined(valid);
	}

	/**
	 * Recomputes the point, then its dependents; when the point neither moved nor changed its
	 * state since it last did so, its dependents are already up to date and are left alone.
	 */
	public void update() {
		recompute();
		// Comparing place and state together means a point that only becomes undefined or defined
		// still updates its dependents.
		if (x == lastX && y == lastY && isDefined() == lastDefined)
			return;
		lastX = x;
		lastY = y;
		lastDefined = isDefined();
		updateDependents();
	}

	/**
	 * Resets colour and visibility of the point and of its label. The objects of dependents, when not null,
	 * join its dependents.
	 */
	public void reset(Color color, boolean visible, boolean labelVisible, ObjectList dependents) {
		setColor(color);
		setHidden(!visible);
		if (getLabel() != null)
			getLabel().setHidden(!labelVisible);
		if (dependents != null) {
			getDependents().addAll(dependents);
		}
	}

	/** A free point is always defined; others are defined with their parents. */
	protected void recompute() {
		// When the parents are defined, a point built from them keeps its state here. Subclasses
		// set the place and the state.
		if (isFree())
			setDefined(true);
		else if (!parentsDefined())
			setDefined(false);
	}

	public void draw(Graphics g, DrawingArea area) {
		if (!isDrawable())
			return;
		PixelPoint p = DrawingArea.pixelOf(this);
		int r = 3;
		// The fill is 2r+1 pixels wide, the same as the outline, because drawOval covers one pixel
		// more than its size. For r 3 both are 7 pixels.
		if (getThickness() > 0 || isSelected() || isHighlighted())
			r = 4;
		int px = (int) p.getX();
		int py = (int) p.getY();
		g.setColor(drawColor());
		g.fillOval(px - r, py - r, 2 * r + 1, 2 * r + 1);
		g.setColor(Color.black);
		g.drawOval(px - r, py - r, 2 * r, 2 * r);
	}

	protected PixelPoint labelAnchor() {
		return DrawingArea.pixelOf(this);
	}
}
