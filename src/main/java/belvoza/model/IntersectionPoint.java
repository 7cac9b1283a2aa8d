/*
 * Keeps a point at the intersection of two parent figures and recomputes it when asked. Each
 * constructor stores the parents and turns their runtime types into a case number with
 * computeKind. It then registers the point as a dependent of both parents and calls refresh, which
 * runs update. update gets candidates from computePoints, which casts the parents according to
 * that case number, and picks one of them, using mode and isOnSideOfBase when two can come back.
 * The case number must be recomputed whenever the parents change, as reset does before it calls
 * update.
 */
package belvoza.model;

import belvoza.core.ObjectList;
import belvoza.core.Vector2;
import belvoza.ui.ColorDefaults;

import java.awt.Color;

public class IntersectionPoint extends Point {
	/**
	 * Mode value that takes the candidate for which isOnSideOfBase is true; any other mode takes a
	 * candidate for which it is false.
	 */
	public static final int BASE_FIRST = 1;

	private Figure first;
	private Figure second;
	/**
	 * Case number from 1 to 16 set by computeKind; computePoints casts by it and update chooses
	 * its selection rule by it.
	 */
	private int kind;
	private int mode;

	/**
	 * Fills the inherited parentsCache on the first call and returns that same array on later
	 * calls.
	 */
	public GeoObject[] getParentsCached() {
		if(parentsCache == null) {
			parentsCache = new GeoObject[2];
			parentsCache[0] = first;
			parentsCache[1] = second;
		}
		return parentsCache;
	}

	public IntersectionPoint(Figure first, Figure second,int mode) {
		this.first = first;
		this.second = second;
		// Must run after both parents are assigned, because computeKind reads them, and before
		// refresh, because computePoints switches on it.
		this.kind = computeKind();
		this.mode = mode;
		first.addDependent(this);
		second.addDependent(this);

		// Runs after mode is set, because update uses mode to choose between two candidates.
		refresh();
		this.setColor(ColorDefaults.getDefault());
	}

	public IntersectionPoint(Figure first, Figure second, int mode, String label, boolean labelVisible) {
		this.first = first;
		this.second = second;
		this.kind = computeKind();
		this.mode = mode;
		first.addDependent(this);
		second.addDependent(this);

		refresh();
		this.setLabel(new LabelObject(label, this, labelVisible));

		this.setColor(ColorDefaults.getDefault());
	}
	
	/**
	 * Takes its state from load rather than from parent figures.
	 */
	public IntersectionPoint(int id) {
		this.load(id);
	}

	public Figure getFirst() {
		return first;
	}

	public Figure getSecond() {
		return second;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * The new mode is stored only while getId() is -1, and update is not called, so the position
	 * keeps its old choice until the next update.
	 */
	public void setMode(int mode) {
		if (this.getId() == -1)
			this.mode = mode;
	}

	/**
	 * The parents change here, so kind is recomputed before update runs its casts.
	 */
	public void reset(Color color, boolean visible, boolean labelVisible, ObjectList dependents, Figure first, Figure second, int mode) {
		super.reset(color, visible, labelVisible, dependents);
		this.first = first;
		this.second = second;
		this.kind = computeKind();
		this.mode = mode;
		update();
	}

	/**
	 * Builds a fresh array on each call, unlike getParentsCached.
	 */
	public Figure[] getParents() {
		Figure[] parents = new Figure[2];
		parents[0] = first;
		parents[1] = second;
		return parents;
	}

	// Encodes the types of both parents as a case number from 1 to 16.
	public int computeKind() {
		// The first parent picks a row and the second a column, each in the order Line, Circle3,
		// Segment, anything else, so the result is 4*row + column + 1. For example, a Segment
		// first and a Line second give 4*2 + 0 + 1 = 9. The first matching instanceof test wins.
		if (first instanceof Line) {
			if (second instanceof Line) {
				return 1;
			} else if (second instanceof Circle3) {
				return 2;
			} else if (second instanceof Segment) {
				return 3;
			} else {
				return 4;
			}

		} else if (first instanceof Circle3) {
			if (second instanceof Line) {
				return 5;
			} else if (second instanceof Circle3) {
				return 6;
			} else if (second instanceof Segment) {
				return 7;
			} else {
				return 8;
			}

		} else if (first instanceof Segment) {
			if (second instanceof Line) {
				return 9;
			} else if (second instanceof Circle3) {
				return 10;
			} else if (second instanceof Segment) {
				return 11;
			} else {
				return 12;
			}
		} else {
			if (second instanceof Line) {
				return 13;
			} else if (second instanceof Circle3) {
				return 14;
			} else if (second instanceof Segment) {
				return 15;
			} else {
				return 16;
			}
		}

	}

	/**
	 * Results that give a single point are wrapped in a one-element array, and null is returned
	 * when there is no intersection. Cases 4, 8 and 12 to 16 return the array from
	 * Circle.intersect directly, and update treats it as up to two candidates. Case 12 calls
	 * intersect on the circle with the segment, in the reverse order of the parents.
	 */
	public Point[] computePoints() {
		// Shared by all single-result cases; only one case runs per call.
		Point[] aux = new Point[1];
		Segment s;
		Circle c;
		try {
			switch (kind) {
			case 1:
				aux[0] = ((Line) first).intersect((Line) second);
				if (aux[0] != null)
					return aux;
				else
					return null;
			case 2:
				aux[0] = ((Line) first).intersect((Circle3) second);
				if (aux[0] != null)
					return aux;
				else
					return null;
			case 3:
				aux[0] = ((Line) first).intersect((Segment) second);
				if (aux[0] != null)
					return aux;
				else
					return null;
			case 4:
				return ((Line) first).intersect((Circle) second);

			case 5:
				aux[0] = ((Circle3) first).intersect((Line) second);
				if (aux[0] != null)
					return aux;
				else
					return null;
			case 6:
				aux[0] = ((Circle3) first).intersect((Circle3) second);
				if (aux[0] != null)
					return aux;
				else
					return null;
			case 7:
				aux[0] = ((Circle3) first).intersect((Segment) second);
				if (aux[0] != null)
					return aux;
				else
					return null;

			case 8:
				return ((Circle3) first).intersect((Circle) second);

			case 9:
				aux[0] = ((Segment) first).intersect((Line) second);
				if (aux[0] != null)
					return aux;
				else
					return null;
			case 10:
				aux[0] = ((Segment) first).intersect((Circle3) second);
				if (aux[0] != null)
					return aux;
				else
					return null;

			case 11:
				aux[0] = ((Segment) first).intersect((Segment) second);
				if (aux[0] != null)
					return aux;
				else
					return null;

			case 12:
				s = (Segment) first;
				return ((Circle) second).intersect(s);

			case 13:
				c = (Circle) first;
				return c.intersect((Line) second);

			case 14:
				c = (Circle) first;
				return c.intersect((Circle3) second);
			case 15:
				c = (Circle) first;
				return c.intersect((Segment) second);
			case 16:
				c = (Circle) first;
				return c.intersect((Circle) second);
			default:
				return null;
			}

		} catch (ClassCastException e) {
			// A cast that does not match the parents' actual types gives no candidates, and update
			// then marks the point invalid.
			return null;

		}
	}

	public void update() {
		// Without both parents defined there is nothing to intersect, so the point is marked
		// invalid and its position is left unchanged.
		if ((first == null) || (second == null)) {
			setValid(false);
			return;
		}
		if (!first.isDefined() || !second.isDefined()) {
			setValid(false);
			return;
		}

		Point[] inters = computePoints();

		if (inters == null) {
			setValid(false);
			return;
		}

		// Case 16 covers two parents that are neither Line, Circle3 nor Segment and are cast to
		// Circle. With BASE_FIRST it takes inters[0] if that point is on the base side and
		// otherwise inters[1]. With any other mode it takes inters[0] only if that point is off
		// the base side.
		switch (kind) {
		case 16:
			if (mode == BASE_FIRST) {
				if (isOnSideOfBase(inters[0]))	{
					if (inters[0] != null) {
						super.setPosition(inters[0]);
					} else {
						setValid(false);
						return;
					}
				} else {
					if ((inters.length > 1) && (inters[1] != null)) {
						super.setPosition(inters[1]);
					} else {
						setValid(false);
						return;
					}
				}
			} else {
				if ((inters[0] != null) && !isOnSideOfBase(inters[0])){
					if (inters[0] != null) {
						super.setPosition(inters[0]);
					} else {
						setValid(false);
						return;
					}
				} else {
					if (inters[1] != null) {
						super.setPosition(inters[1]);
					} else {
						setValid(false);
						return;
					}
				}
			}
			setValid(true);
			break;
		// Single-result cases take inters[0] as the position whenever it exists.
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
			if (inters[0] != null) {
				super.setPosition(inters[0]);
				setValid(true);
			} else {
				setValid(false);
			}
			break;
		// Cases 4, 8, 12, 13, 14 and 15 use the same two-candidate choice as case 16. Here
		// inters[1] is used only when the array has a second element.
		default:
			if (mode == BASE_FIRST) {
				if (isOnSideOfBase(inters[0])) {
					if (inters[0] != null) {
						super.setPosition(inters[0]);
					}
					setValid(true);
				} else if ((inters.length > 1) && (inters[1] != null)) {
					super.setPosition(inters[1]);
					setValid(true);
				} else {
					setValid(false);
				}
			} else {
				if ((inters[0] != null) && !isOnSideOfBase(inters[0])) {
					super.setPosition(inters[0]);
					setValid(true);
				} else if ((inters.length > 1) && (inters[1] != null)) {
					super.setPosition(inters[1]);
					setValid(true);
				} else {
					setValid(false);
				}
			}
			break;
		}
	}

	/**
	 * Delegates entirely to update.
	 */
	public void refresh() {
		update();
	}

	// Tells on which side of the base the candidate point lies.
	private boolean isOnSideOfBase(Point p) {
		// A missing candidate counts as off the base side, so in BASE_FIRST mode selection falls
		// through to inters[1].
		if (p == null) {
			return false;
		}
		if (kind == 16) {
			Circle c1 = (Circle) first;
			Circle c2 = (Circle) second;
			Point c1Center = c1.getCenter();
			Point c2Center = c2.getCenter();
			// The vector between the centers is rotated a quarter turn to (dy, -dx), so the sign
			// of the dot product tells which side of the line through both centers p lies on. For
			// centers (0,0) and (2,0), base is (0,-2). The candidate (1,√3) gives -2√3 and is off
			// the side, while (1,-√3) gives 2√3 and is on it.
			Vector2 base = new Vector2(c2Center.getY() - c1Center.getY(), c1Center.getX() - c2Center.getX());
			Vector2 toTest = new Vector2(p.getX() - c1Center.getX(), p.getY() - c1Center.getY());
			if (base.dot(toTest) >= 0) {
				return true;
			} else {
				return false;
			}

		} else {
			Circle c;
			Segment seg;
			// Otherwise one parent is taken as the circle and the other as the segment, in either
			// order.
			if (first instanceof Circle) {
				c = (Circle) first;
				seg = (Segment) second;
			} else {
				c = (Circle) second;
				seg = (Segment) first;
			}
			Point segStart = seg.getStart();
			Point segEnd = seg.getEnd();
			Point center = c.getCenter();
			// The segment's direction is held in a Point. p counts as on the base side when its
			// projection on that direction is at least the center's, and ties count as on the
			// side. For a segment from (0,0) to (1,0) and center (3,5), p=(4,5) gives 4 ≥ 3 (true)
			// and p=(2,5) gives 2 < 3 (false).
			Point base = new Point(segEnd.getX() - segStart.getX(), segEnd.getY() - segStart.getY());
			double baseProductCenter = (base.getX() * center.getX() + base.getY() * center.getY());
			double baseProductP = (base.getX() * p.getX() + base.getY() * p.getY());
			if (baseProductP >= baseProductCenter) {
				return true;
			} else {
				return false;
			}

		}
	}

}
