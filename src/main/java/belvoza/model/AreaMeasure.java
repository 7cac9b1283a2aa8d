package belvoza.model;

import belvoza.geom.Polygon;
import belvoza.text.Messages;
import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

/**
 * Area of a polygon or of a disk.
 */
public class AreaMeasure extends Constraint {
	private Figure figure;

	public AreaMeasure(Polygon p) {
		figure = p;
		init();
	}

	public AreaMeasure(CircleArc c) {
		figure = c;
		init();
	}

	private void init() {
		text = Messages.get("msgMedidaArea");
		offsetX = -20;
		offsetY = 4;
		// Without a figure nothing is measured: the parents stay null, the measure counts as
		// defined, and it shows 0.
		if (figure != null)
			setMeasured(new GeoObject[] { figure });
	}

	/** The polygon or disk measured (null if none was given). */
	public Figure getFigure() {
		return figure;
	}

	protected double measure() {
		if (figure instanceof Polygon)
			return ((Polygon) figure).area();
		if (figure instanceof CircleArc) {
			double r = ((CircleArc) figure).getRadius();
			// For example, radius 2 gives 4π, shown as 12.57.
			return Math.PI * r * r;
		}
		return 0;
	}

	/** The centre of the disk, or the middle of the polygon's vertices. */
	protected PixelPoint basePixel() {
		if (figure instanceof CircleArc)
			return DrawingArea.pixelOf(((CircleArc) figure).getCenter());
		if (figure instanceof Polygon) {
			Point[] v = ((Polygon) figure).getVertices();
			if (v.length > 0) {
				double x = 0, y = 0;
				for (int i = 0; i < v.length; i++) {
					x += v[i].getX();
					y += v[i].getY();
				}
				// This is the plain average of the vertices, not the area centroid. For example,
				// (0,0), (4,0) and (4,2) give about (2.67, 0.67).
				return DrawingArea.pixelOf(new Point(x / v.length, y / v.length));
			}
		}
		// A polygon with no vertices falls back to the default base pixel.
		return super.basePixel();
	}
}
