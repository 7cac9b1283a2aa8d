package belvoza.model;

import belvoza.core.ObjectList;
import belvoza.ui.DrawingArea;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Root of every object of a construction. An object knows its parents (what it is built on), its
 * dependents (what is built on it) and its measures. update() recomputes the object from its
 * parents and then every object that depends on it, so a dragged free point moves everything
 * built on it.
 */
public abstract class GeoObject {
	private static int nextId = 0;
	/** True while a chain of dependents is being updated, so the dependents do not restart it. */
	private static boolean propagating = false;

	private int id = -1;
	private Color color;
	private boolean hidden;
	private boolean selected;
	private boolean highlighted;
	private boolean marked;
	private boolean removed;
	private int state;
	private int savedState;
	private ObjectList dependents = new ObjectList();
	private ObjectList measures = new ObjectList();

	/** The parents, set once by the constructors (see getParentsCached). */
	protected GeoObject[] parentsCache;

	public static int getNextId() {
		return nextId;
	}

	public static void setNextId(int id) {
		nextId = id;
	}

	/** -1 until the object is added to a construction. */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** Sets the id of an object being read back. */
	public void load(int id) {
		setId(id);
	}

	/** Null means the object uses its default colour. */
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	/** Visit mark of the walks over the construction. */
	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	/** Availability state; the previous state is kept as the saved state. */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		// Only one previous state is kept, so two calls in a row lose the first state.
		this.savedState = this.state;
		this.state = state;
	}

	public int getSavedState() {
		return savedState;
	}

	/** Objects built on this one (never null). */
	public ObjectList getDependents() {
		return dependents;
	}

	public void addDependent(GeoObject od) {
		dependents.add(od);
	}

	/** Measures of this object (never null). */
	public ObjectList getMeasures() {
		return measures;
	}

	/** What the object is built on; null for a free object. */
	public GeoObject[] getParents() {
		return getParentsCached();
	}

	public GeoObject[] getParentsCached() {
		return parentsCache;
	}

	/** Records the parents and registers this object as their dependent. */
	protected void setParents(GeoObject[] parents) {
		// If a parent appears twice it registers this object twice; dependentsOrder still visits
		// it once.
		parentsCache = parents;
		if (parents == null)
			return;
		for (int i = 0; i < parents.length; i++) {
			if (parents[i] != null)
				parents[i].addDependent(this);
		}
	}

	/** Recomputes the object's own state from its parents. */
	protected void recompute() {
	}

	/** Recomputes the object, then every object that depends on it, in construction order. */
	public void update() {
		// The object is recomputed first so its dependents read its new state.
		recompute();
		updateDependents();
	}

	/** Updates the dependents and measures of this object, each once, parents before children. */
	public void updateDependents() {
		// Each dependent's update() comes back here and stops, so only the sorted list drives the
		// chain and no object is updated twice.
		if (propagating)
			return;
		List<GeoObject> order = dependentsOrder(this);
		propagating = true;
		try {
			for (int i = 0; i < order.size(); i++)
				order.get(i).update();
		} finally {
			// Reset even if an update throws, so later updates are not blocked.
			propagating = false;
		}
	}

	/** Runs update() of each object of a list made by dependentsOrder, without further chains. */
	protected static void updateAll(List<GeoObject> order) {
		// The old value is restored, so a call made inside a chain leaves the flag set.
		boolean old = propagating;
		propagating = true;
		try {
			for (int i = 0; i < order.size(); i++)
				order.get(i).update();
		} finally {
			propagating = old;
		}
	}

	/**
	 * Every object reached from root through dependents and measures, root excluded, sorted so
	 * that each object comes after all of its reached parents.
	 */
	protected static List<GeoObject> dependentsOrder(GeoObject root) {
		ArrayList<GeoObject> post = new ArrayList<GeoObject>();
		// Objects are matched by identity.
		IdentityHashMap<GeoObject, Boolean> seen = new IdentityHashMap<GeoObject, Boolean>();
		visit(root, seen, post);
		ArrayList<GeoObject> order = new ArrayList<GeoObject>();
		// Reversed post order puts parents first. For example, root P with dependents A and B,
		// where B is built on A: post is [B, A, P], and the result is [A, B].
		for (int i = post.size() - 1; i >= 0; i--) {
			if (post.get(i) != root)
				order.add(post.get(i));
		}
		return order;
	}

	// Depth-first walk; an object is listed after everything reached from it (post order).
	private static void visit(GeoObject od, IdentityHashMap<GeoObject, Boolean> seen, List<GeoObject> post) {
		// Marking on entry also keeps a cycle from recursing forever.
		seen.put(od, Boolean.TRUE);
		// An object's measures are reached after its dependents.
		ObjectList[] lists = { od.dependents, od.measures };
		for (int l = 0; l < lists.length; l++) {
			for (int i = 0; i < lists[l].size(); i++) {
				GeoObject child = lists[l].get(i);
				if (child != null && !seen.containsKey(child))
					visit(child, seen, post);
			}
		}
		post.add(od);
	}

	/** Draws the object; nothing when hidden, removed or not defined. */
	public abstract void draw(Graphics g, DrawingArea area);

	/** Kind of the object. */
	public String toString() {
		return getClass().getSimpleName();
	}
}
