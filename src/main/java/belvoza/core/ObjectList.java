package belvoza.core;

import belvoza.model.GeoObject;

import java.util.ArrayList;
import java.util.Vector;

/**
 * List of geometric objects walked with an internal cursor: first() then next() until null.
 * Only one walk per list can be active at a time. The list never stores null and never stores the
 * same object twice.
 */
public class ObjectList {
	private ArrayList<GeoObject> items = new ArrayList<GeoObject>();
	/**
	 * Ranges from -1 to size(). Removing the head during a walk leaves -1, and next() then lands
	 * on index 0, the object that followed.
	 */
	private int cursor = 0;

	public ObjectList() {
	}

	/** Moves the cursor to the head. Returns the first object, or null when the list is empty. */
	public GeoObject first() {
		cursor = 0;
		return current();
	}

	/** Advances the cursor. Returns the next object, or null after the last one. */
	public GeoObject next() {
		// The cursor stops at size(), so next() past the end keeps returning null.
		if (cursor < items.size())
			cursor++;
		return current();
	}

	private GeoObject current() {
		if (cursor >= 0 && cursor < items.size())
			return items.get(cursor);
		return null;
	}

	public int size() {
		return items.size();
	}

	/** Same as size(). */
	public int count() {
		return items.size();
	}

	/** Object at an index (0 to size()-1), without touching the cursor. */
	public GeoObject get(int index) {
		return items.get(index);
	}

	/** Appends at the tail. Null and objects already present are ignored. */
	public void add(GeoObject od) {
		// contains is a linear identity search, so add costs O(n) and filling a list O(n²).
		if (od == null || contains(od))
			return;
		items.add(od);
	}

	/** Same as add(GeoObject). */
	public void append(GeoObject od) {
		add(od);
	}

	/** Appends every non-null entry of the array; a null array adds nothing. */
	public void addAll(GeoObject[] objects) {
		if (objects == null)
			return;
		for (int i = 0; i < objects.length; i++)
			add(objects[i]);
	}

	/** Appends every object of another list (its cursor is not moved); null adds nothing. */
	public void addAll(ObjectList list) {
		if (list == null || list == this)
			return;
		// Reads the other list's items directly, which leaves its cursor alone.
		for (int i = 0; i < list.items.size(); i++)
			add(list.items.get(i));
	}

	/**
	 * Removes the object if present, otherwise does nothing. A walk in progress goes on with the
	 * object that followed the removed one.
	 */
	public void remove(GeoObject od) {
		int index = indexOf(od);
		if (index < 0)
			return;
		// Example: with [A, B, C, D] and the cursor on C, removing B leaves the cursor on C at
		// index 1, and next() gives D.
		items.remove(index);
		// Removing the current object, or one before it, moves the cursor back one place.
		if (index <= cursor)
			cursor--;
	}

	/** Identity test. */
	public boolean contains(GeoObject od) {
		return indexOf(od) >= 0;
	}

	/**
	 * Identity, not equals(): two equal but distinct objects both fit in the list.
	 */
	private int indexOf(GeoObject od) {
		if (od == null)
			return -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == od)
				return i;
		}
		return -1;
	}

	public static Vector toVector(ObjectList list) {
		Vector v = new Vector();
		if (list != null) {
			for (int i = 0; i < list.items.size(); i++)
				v.addElement(list.items.get(i));
		}
		return v;
	}

	/** Keeps the GeoObject elements of the vector, in order. */
	public static ObjectList fromVector(Vector v) {
		ObjectList list = new ObjectList();
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				Object o = v.elementAt(i);
				// Null and non-GeoObject elements are dropped; repeats collapse through add().
				if (o instanceof GeoObject)
					list.add((GeoObject) o);
			}
		}
		return list;
	}
}
