package belvoza.geom;

import belvoza.model.Point;

/**
 * A point held by a constraint; the user does not drag it freely.
 */
public class ConstrainedPoint extends Point {
}
