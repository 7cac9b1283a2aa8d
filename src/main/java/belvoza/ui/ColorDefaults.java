package belvoza.ui;

import belvoza.model.CircleArc;
import belvoza.model.Constraint;
import belvoza.model.Figure;
import belvoza.model.GeoObject;
import belvoza.model.LabelObject;
import belvoza.model.Locus;
import belvoza.model.Point;
import belvoza.geom.Polygon;

import java.awt.Color;

/**
 * Default colours of the objects of the drawing.
 */
public class ColorDefaults {
	/** Free points, which the user can drag. */
	public static Color freePointColor = new Color(0, 0, 200);
	/** Points built from other objects. */
	public static Color pointColor = new Color(90, 90, 90);
	/** Lines, segments, circles and arcs. */
	public static Color lineColor = Color.black;
	/** Interior of polygons and disks (translucent). */
	public static Color fillColor = new Color(120, 170, 230, 90);
	/** Loci. */
	public static Color locusColor = new Color(0, 140, 120);
	/** Measures and texts. */
	public static Color textColor = new Color(0, 0, 120);

	/** Colour of the points built from other objects (intersections, reflections, ...). */
	public static Color getDefault() {
		// Same object as pointColor. Reassigning the field changes what this returns.
		return pointColor;
	}

	/** Default colour of an object, by its kind. */
	public static Color defaultColor(GeoObject geo) {
		if (geo instanceof Point) {
			// A point with null or no parents counts as free and draggable.
			GeoObject[] parents = geo.getParents();
			if (parents == null || parents.length == 0)
				return freePointColor;
			return pointColor;
		}
		// The tests run in this order, so an object matching several kinds gets the colour of the
		// first match.
		if (geo instanceof Locus)
			return locusColor;
		if (geo instanceof Polygon || geo instanceof CircleArc)
			return fillColor;
		if (geo instanceof Constraint)
			return textColor;
		// Labels are black, not textColor, unless an earlier test matched first.
		if (geo instanceof LabelObject)
			return Color.black;
		return lineColor;
	}

	/** Current colour of a figure: its own, or else its default. */
	public static Color forFigure(Figure f) {
		// A null figure gets the line colour.
		if (f == null)
			return lineColor;
		if (f.getColor() != null)
			return f.getColor();
		return defaultColor(f);
	}
}
