package belvoza.geom;

import belvoza.model.Point;

/**
 * A point placed by a computation; the user does not drag it.
 */
public class ComputedPoint extends Point {
}
