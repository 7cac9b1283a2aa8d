package belvoza.geom;

import belvoza.model.GeoObject;
import belvoza.model.Line;
import belvoza.model.Point;
import belvoza.model.Segment;

import java.awt.Color;

/**
 * The standard construction: the origin, the unit point of the first axis and the two axes.
 */
public class ConstructionSet {
	/**
	 * GeometryIO tells the axes apart by identity with what the getters return.
	 */
	public Segment firstAxis;
	public Segment secondAxis;
	private Point origin;
	private Point marker;

	public ConstructionSet() {
		// CenterPoints ignore moveTo, so the origin and the axis points cannot be dragged.
		origin = new CenterPoint(0, 0);
		marker = new CenterPoint(1, 0);
		firstAxis = new Line(origin, marker);
		// The point (0, 1) is kept only by the second axis.
		secondAxis = new Line(origin, new CenterPoint(0, 1));
		firstAxis.setColor(Color.gray);
		secondAxis.setColor(Color.gray);
	}

	public Segment getFirstAxis() {
		return firstAxis;
	}

	public Segment getXAxis() {
		return firstAxis;
	}

	public Segment getSecondAxis() {
		return secondAxis;
	}

	public Segment getYAxis() {
		return secondAxis;
	}

	/** The unit point (1, 0) of the first axis. */
	public GeoObject getMarker() {
		return marker;
	}

	public Point getOrigin() {
		return origin;
	}
}
