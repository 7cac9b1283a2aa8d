/*
 * Looks for a circle that links two points, for example as the basis of an arc. getCircles
 * collects the circles a point is built on. findCommonCircle returns a circle shared by both
 * points, or a circle of one point whose radius point is the other point. When none is found it
 * stores a formatted message in the static lastError and returns null.
 */
package belvoza.ui;

import belvoza.text.Messages;
import belvoza.model.Circle;
import belvoza.model.IntersectionPoint;
import belvoza.model.Point;
import belvoza.model.PointRef;

public class PointFinder {

	public static String lastError = null;

	/**
	 * An intersection point yields those of its parents that are Circles, one or two; a PointRef
	 * whose path is a Circle yields that circle; any other point yields null.
	 */
	public static Circle[] getCircles(Point p) {
		Circle[] owned = null;
		if(p instanceof IntersectionPoint) {
			if(((IntersectionPoint)p).getFirst() instanceof Circle &&
					((IntersectionPoint)p).getSecond() instanceof Circle) {
				owned = new Circle[2];
				owned[0] = (Circle)(((IntersectionPoint)p).getFirst());
				owned[1] = (Circle)(((IntersectionPoint)p).getSecond());
			} else if(((IntersectionPoint)p).getFirst() instanceof Circle) {
				owned = new Circle[1];
				owned[0] = (Circle)(((IntersectionPoint)p).getFirst());
			} else if(((IntersectionPoint)p).getSecond() instanceof Circle) {
				owned = new Circle[1];
				owned[0] = (Circle)(((IntersectionPoint)p).getSecond());
			}
		}
		if(p instanceof PointRef) {
			if(((PointRef)p).getPath() instanceof Circle) {
				owned = new Circle[1];
				owned[0] = (Circle)((PointRef)p).getPath();
			}
		}
		return owned;
	}

	/**
	 * Compares by identity. For each pair it checks a shared circle, then p2 as o1's radius point,
	 * then p1 as o2's, and returns the first match. The message key depends on which points had
	 * circles. lastError is written only on failure, so a success leaves the earlier message in
	 * place.
	 */
	public static Circle findCommonCircle(Point p1, Point p2, String[] strs) {
		Circle o1[] = getCircles(p1);
		Circle o2[] = getCircles(p2);
		if(o1 != null && o2 != null) {
			for(int i = 0; i < o1.length; i ++) {
				for(int j = 0; j < o2.length; j ++) {
					if(o1[i] == o2[j]) { return o1[i]; }
					if(o1[i].getRadiusPoint() == p2) { return o1[i]; }
					if(o2[j].getRadiusPoint() == p1) { return o2[j]; }
				}
			}
			lastError = Messages.format("msgADDarco2", "OBJ", strs);
		} else if(o1 != null) {
			for(int i = 0; i < o1.length; i ++) {
				if(o1[i].getRadiusPoint() == p2) { return o1[i]; }
			}
			lastError = Messages.format("msgADDarco3", "OBJ", strs);
		} else if(o2 != null) {
			for(int i = 0; i < o2.length; i ++) {
				if(o2[i].getRadiusPoint() == p1) { return o2[i]; }
			}
			lastError = Messages.format("msgADDarco4", "OBJ", strs);
		} else {
			lastError = Messages.format("msgADDarco1", "OBJ", strs);
		}
		return null;
		
	}

}
