package belvoza.core;

import java.util.Vector;

/**
 * Helpers for lists.
 */
public class ListUtil {
	/** Removes, in place, every element already seen earlier in the vector (identity). */
	public static void removeDuplicates(Vector v) {
		if (v == null)
			return;
		for (int i = 0; i < v.size(); i++) {
			Object o = v.elementAt(i);
			// Scanning from the end keeps the indices still to check in place as elements go; the
			// first occurrence stays.
			for (int j = v.size() - 1; j > i; j--) {
				if (v.elementAt(j) == o)
					v.removeElementAt(j);
			}
		}
	}
}
