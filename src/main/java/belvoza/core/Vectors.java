package belvoza.core;

import belvoza.model.GeoObject;

import java.util.Vector;

/**
 * Helpers for java.util.Vector.
 */
public class Vectors {
	/**
	 * Appends to the vector the objects of the list that it does not hold yet, and returns it (a
	 * new vector when the given one is null). The list's cursor is not moved.
	 */
	public static Vector addAll(Vector v, ObjectList list) {
		if (v == null)
			v = new Vector();
		if (list == null)
			return v;
		for (int i = 0; i < list.size(); i++) {
			GeoObject od = list.get(i);
			// Vector.contains compares with equals(), while ObjectList compares identity.
			if (!v.contains(od))
				v.addElement(od);
		}
		return v;
	}
}
