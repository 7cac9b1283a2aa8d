package belvoza.geom;

import belvoza.core.ObjectList;
import belvoza.model.AreaMeasure;
import belvoza.model.Figure;
import belvoza.model.GeoObject;
import belvoza.model.Point;
import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

import java.awt.Graphics;

/**
 * A filled polygon on its vertices, in order.
 */
public class Polygon extends Figure {
	private Point[] vertices;

	/** The polygon on the points of the area's selection, in the order they were selected. */
	public Polygon(DrawingArea area) {
		// Non-point items of the selection are skipped.
		this(selectedPoints(area.getSelection()));
	}

	public Polygon(Point[] vertices) {
		// The given array is kept, not copied: getVertices() hands out this same array.
		this.vertices = vertices == null ? new Point[0] : vertices;
		GeoObject[] parents = new GeoObject[this.vertices.length];
		// The parents are a separate array, so later writes to the vertex array do not reach them.
		System.arraycopy(this.vertices, 0, parents, 0, parents.length);
		setParents(parents);
		recompute();
	}

	private static Point[] selectedPoints(ObjectList selection) {
		// Counted first so the array has no empty slots.
		Point[] res = new Point[countVertices(selection)];
		int n = 0;
		for (int i = 0; selection != null && i < selection.size(); i++) {
			if (selection.get(i) instanceof Point)
				res[n++] = (Point) selection.get(i);
		}
		return res;
	}

	/** Number of points in the list (0 for null). */
	public static int countVertices(ObjectList list) {
		int n = 0;
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i) instanceof Point)
				n++;
		}
		return n;
	}

	public Point[] getVertices() {
		return vertices;
	}

	/** The polygon is its own boundary: its sides are drawn with it. */
	public Figure getBoundary() {
		return this;
	}

	/** The measure stays among the construction's measures; the figure does not keep it. */
	public void setAreaMeasure(AreaMeasure measure) {
	}

	/** Area by the shoelace formula (positive whatever the order of the vertices). */
	public double area() {
		double sum = 0;
		int n = vertices.length;
		for (int i = 0; i < n; i++) {
			Point a = vertices[i];
			// (i + 1) % n closes the ring from the last vertex back to the first. The unit square
			// (0,0),(1,0),(1,1),(0,1) gives sum 2 and area 1. No vertices give 0.
			Point b = vertices[(i + 1) % n];
			sum += a.getX() * b.getY() - b.getX() * a.getY();
		}
		return Math.abs(sum) / 2;
	}

	/** Tells if m is inside the polygon (even-odd rule). */
	public boolean contains(Point m) {
		if (m == null || !isDefined())
			return false;
		boolean inside = false;
		int n = vertices.length;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			double xi = vertices[i].getX(), yi = vertices[i].getY();
			double xj = vertices[j].getX(), yj = vertices[j].getY();
			// An edge counts only when it straddles m's height, which also keeps yj - yi from
			// being zero. The strict > puts a vertex at that height on one side only, so it is not
			// counted twice.
			if ((yi > m.getY()) != (yj > m.getY())
					&& m.getX() < (xj - xi) * (m.getY() - yi) / (yj - yi) + xi)
				inside = !inside;
		}
		return inside;
	}

	public void draw(Graphics g, DrawingArea area) {
		if (!isDrawable() || vertices.length == 0)
			return;
		int n = vertices.length;
		int[] xs = new int[n];
		int[] ys = new int[n];
		for (int i = 0; i < n; i++) {
			PixelPoint p = DrawingArea.pixelOf(vertices[i]);
			xs[i] = (int) p.getX();
			ys[i] = (int) p.getY();
		}
		g.setColor(fillColor());
		g.fillPolygon(xs, ys, n);
		prepare(g);
		// The outline is a darker shade of the fill colour, drawn over the fill.
		g.setColor(fillColor().darker());
		g.drawPolygon(xs, ys, n);
	}

	/** The first vertex. */
	protected PixelPoint labelAnchor() {
		if (vertices.length == 0)
			return super.labelAnchor();
		return DrawingArea.pixelOf(vertices[0]);
	}
}
