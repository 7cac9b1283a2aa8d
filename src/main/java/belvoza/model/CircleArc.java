package belvoza.model;

import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

import java.awt.Graphics;

/**
 * The disk inside a circle, drawn filled, with its area measure.
 */
public class CircleArc extends Circle {
	private Circle circle;

	/**
	 * The centre and radius fields are never set; the getters below read the wrapped circle, so
	 * the disk follows it.
	 */
	public CircleArc(Circle c, DrawingArea area) {
		circle = c;
		// The circle is the only parent, so the disk is updated whenever the circle changes.
		setParents(new GeoObject[] { c });
		recompute();
	}

	public Circle getCircle() {
		return circle;
	}

	/** The circle around the disk. */
	public Figure getBoundary() {
		return circle;
	}

	/** The measure stays among the construction's measures; the figure does not keep it. */
	public void setAreaMeasure(AreaMeasure measure) {
	}

	public Point getCenter() {
		return circle.getCenter();
	}

	public Point getRadiusPoint() {
		return circle.getRadiusPoint();
	}

	public double getRadius() {
		return circle.getRadius();
	}

	public void draw(Graphics g, DrawingArea area) {
		if (!isDrawable())
			return;
		PixelPoint c = DrawingArea.pixelOf(getCenter());
		double r = getRadius() * DrawingArea.getScale();
		int x = (int) Math.round(c.getX() - r), y = (int) Math.round(c.getY() - r), d = (int) Math.round(2 * r);
		// Only a fill is drawn, with no outline, using the translucent fill colour so figures
		// beneath stay visible.
		g.setColor(fillColor());
		g.fillOval(x, y, d, d);
	}

	/** The centre. */
	protected PixelPoint labelAnchor() {
		return DrawingArea.pixelOf(getCenter());
	}
}
