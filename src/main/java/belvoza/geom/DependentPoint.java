package belvoza.geom;

import belvoza.model.Point;

/**
 * A point whose place comes from other objects of the construction; the user does not drag it.
 */
public class DependentPoint extends Point {
}
