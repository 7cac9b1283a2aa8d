/*
 * Tests geometry objects inside a live construction. Objects are built through the drawing area, a
 * point is moved with moveObjectToPixel, and dependent positions, validity, measures, loci and
 * picking are then checked against values worked out by hand within EPS.
 */
package belvoza;

import static org.junit.Assert.*;

import java.awt.Rectangle;

import org.junit.Before;
import org.junit.Test;

import belvoza.core.ObjectList;
import belvoza.geom.Polygon;
import belvoza.model.AreaMeasure;
import belvoza.model.Circle;
import belvoza.model.IntersectionPoint;
import belvoza.model.Line;
import belvoza.model.Locus;
import belvoza.model.MidPoint;
import belvoza.model.Point;
import belvoza.model.PointRef;
import belvoza.model.ReflectedPoint;
import belvoza.model.Segment;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

/** The geometry model as the construction uses it: intersections, reflections, dependents, areas, loci, picking. */
public class ModelTest {
	private static final double EPS = 1e-6;
	private DrawingArea area;
	private Construction c;

	@Before
	public void freshDrawing() {
		BelvoZa app = TestApp.start();
		area = app.getArea();
		c = new Construction(area, app.getToolBar());
		area.setConstruction(c);
	}

	private Point point(double x, double y) {
		return area.createPoint(x, y);
	}

	/** Drags p to the plane point (x, y) the way the area's drag does: through the pixel. */
	private void drag(Point p, double x, double y) {
		PixelPoint px = DrawingArea.pixelOf(new Point(x, y));
		c.moveObjectToPixel(p, px.getX() - area.scrollX, px.getY() - area.scrollY);
	}

	private static void assertAt(double x, double y, Point p) {
		assertTrue(p + " defined", p.isDefined());
		assertEquals(x, p.getX(), EPS);
		assertEquals(y, p.getY(), EPS);
	}

	@Test
	public void twoCirclesIntersectionFollowsModeAndIsInvalidWhileCirclesAreApart() {
		Circle c1 = area.createCircle(point(0, 0), point(50, 0));
		Point center2 = point(60, 0);
		Circle c2 = area.createCircle(center2, point(110, 0));
		// Both circles have radius 50 with centres 60 apart, so they cross at x = 30, y = ±√(50² −
		// 30²) = ±40.
		IntersectionPoint right = new IntersectionPoint(c1, c2, IntersectionPoint.BASE_FIRST);
		IntersectionPoint left = new IntersectionPoint(c1, c2, 0);
		c.addObject(right);
		c.addObject(left);
		// BASE_FIRST keeps the crossing on the right of the line from the first centre to the second
		assertAt(30, -40, right);
		assertAt(30, 40, left);
		// The second circle's radius point stays at (110,0), so with its centre at (200,0) the
		// radius is 90, and centres 200 apart exceed 50 + 90.
		drag(center2, 200, 0);
		assertFalse(right.isDefined());
		assertFalse(left.isDefined());
		// the second centre below the first: the right-hand crossing is now on the -x side
		drag(center2, 0, -100);
		// Now the radius is √(110² + 100²); the common chord lies 48 from the first centre, away
		// from the second, giving y = 48 and x = ±√(50² − 48²) = ±14.
		assertAt(-14, 48, right);
		assertAt(14, 48, left);
	}

	@Test
	public void segmentIntersectionsOutsideASegmentAreInvalid() {
		Segment ab = area.createSegment(point(0, 0), point(100, 0));
		Point d = point(50, 10);
		Segment cd = area.createSegment(point(50, 50), d);
		IntersectionPoint x = new IntersectionPoint(ab, cd, IntersectionPoint.BASE_FIRST);
		c.addObject(x);
		// CD runs down from (50,50) only to y = 10, so it never reaches AB.
		assertFalse(x.isDefined());
		drag(d, 50, -10);
		assertAt(50, 0, x);
		// CD's line now meets y = 0 at x = 50 + 100·50/60 ≈ 133, beyond B at 100.
		drag(d, 150, -10);
		assertFalse(x.isDefined());

		// a segment that starts inside a circle crosses it once: one point there, no stray second one
		Circle circle = area.createCircle(point(0, 100), point(30, 100));
		Segment out = area.createSegment(point(0, 100), point(100, 100));
		IntersectionPoint p1 = new IntersectionPoint(circle, out, IntersectionPoint.BASE_FIRST);
		IntersectionPoint p2 = new IntersectionPoint(circle, out, 0);
		c.addObject(p1);
		c.addObject(p2);
		// Of the two crossings of y = 100 with the circle, (30,100) lies on the segment and
		// (−30,100) does not.
		assertTrue(p1.isDefined() ^ p2.isDefined());
		assertAt(30, 100, p1.isDefined() ? p1 : p2);
	}

	@Test
	public void reflectedPointMirrorsAcrossTheWholeLineOfASegmentAndFollowsIt() {
		Point b = point(10, 0);
		Segment s = area.createSegment(point(0, 0), b);
		Point p = point(50, 20);
		ReflectedPoint r = new ReflectedPoint(s, p, "P'", true);
		c.addObject(r);
		// P at x = 50 lies beyond the segment's end at x = 10, yet it is mirrored across the full
		// line y = 0.
		assertAt(50, -20, r);
		drag(b, 10, 10);
		// With B at (10,10) the mirror is the line y = x, which swaps the coordinates of (50,20).
		assertAt(20, 50, r);
		drag(p, 0, 30);
		assertAt(30, 0, r);
	}

	@Test
	public void midpointParallelAndPerpendicularFollowAMovedFreePoint() {
		Point a = point(0, 0);
		Point b = point(100, 0);
		Point q = point(20, 50);
		Segment ab = area.createSegment(a, b);
		MidPoint m = area.createMidpoint(a, b);
		Line par = area.createParallel(q, ab);
		Line perp = area.createPerpendicular(q, ab);
		drag(b, 60, 80);
		// The midpoint of (0,0) and (60,80); far lies three steps of AB's new direction from Q,
		// and Q + (−80,60) lies along the perpendicular.
		assertAt(30, 40, m);
		Point far = new Point(20 + 60 * 3, 50 + 80 * 3);
		assertTrue(par.contains(far, true));
		assertTrue(perp.contains(new Point(20 - 80, 50 + 60), true));
		assertFalse(perp.contains(far, true));
		drag(q, 0, 0);
		assertTrue(par.contains(b, true));
	}

	@Test
	public void polygonAreaMeasureFollowsItsVertices() {
		Point a = point(0, 0);
		Point b = point(40, 0);
		Point d = point(40, 30);
		Polygon poly = new Polygon(new Point[] { a, b, d, point(0, 30) });
		c.createPolygonMeasure(poly);
		AreaMeasure m = (AreaMeasure) c.getMeasures().get(0);
		// A 40 by 30 rectangle gives 1200; raising D to (40,60) makes a trapezoid, (30 + 60) / 2 ·
		// 40 = 1800.
		assertEquals(1200, m.getValue(), EPS);
		drag(d, 40, 60);
		assertEquals(1800, m.getValue(), EPS);
		assertTrue(poly.contains(new Point(10, 10)));
		assertFalse(poly.contains(new Point(50, 10)));
	}

	@Test
	public void locusTracesMidpointAsDriverRunsTheCircleAndFailsWithoutAPointOnAPath() {
		Point center = point(0, 0);
		Point fixed = point(100, 0);
		Circle path = area.createCircle(center, point(40, 0));
		PointRef driver = area.createPointOn(path, 0, 40);
		MidPoint traced = area.createMidpoint(driver, fixed);

		area.select(fixed);
		area.select(traced);
		// The fixed point lies on no path, so no locus is made.
		assertNull(c.createLocus());
		area.setSelection((ObjectList) null);

		area.select(driver);
		area.select(traced);
		Locus locus = c.createLocus();
		assertNotNull(locus);
		int n = locus.samples.size();
		// Halfway between a point on a radius-40 circle about the origin and (100,0) runs a circle
		// of radius 20 about (50,0).
		assertTrue(n > 8);
		for (int i = 0; i < n; i++) {
			assertEquals(20, ((Point) locus.samples.elementAt(i)).distance(new Point(50, 0)), EPS);
		}
		// the driver is back where it was, and a moved path resamples the whole curve
		assertAt(0, 40, driver);
		// The radius point stays at (40,0), so the path's radius becomes 50 and the traced circle
		// has radius 25 about (50,15), with the same sample count.
		drag(center, 0, 30);
		assertEquals(n, locus.samples.size());
		for (int i = 0; i < n; i++) {
			assertEquals(25, ((Point) locus.samples.elementAt(i)).distance(new Point(50, 15)), EPS);
		}
	}

	@Test
	public void findNearestObjectAndSelectInRectPickTheRightObjects() {
		Point a = point(0, 0);
		Point b = point(100, 0);
		Segment ab = area.createSegment(a, b);
		Circle circle = area.createCircle(point(0, 200), point(50, 200));
		Point far = point(300, 0);
		Segment hidden = area.createSegment(b, far);
		hidden.setHidden(true);
		assertSame(ab, c.findNearestObject(new Point(50, 2)));
		// (0,252) lies 2 from the circle; its centre is 50 from the curve and picks nothing;
		// (200,1) touches only the hidden segment, which is ignored.
		assertSame(circle, c.findNearestObject(new Point(0, 252)));
		assertNull(c.findNearestObject(new Point(0, 200)));
		assertNull(c.findNearestObject(new Point(200, 1)));
		assertSame(a, c.findObjectAt(new Point(1, 1)));

		area.setSelection((ObjectList) null);
		PixelPoint p1 = DrawingArea.pixelOf(new Point(-10, 260));
		PixelPoint p2 = DrawingArea.pixelOf(new Point(110, -10));
		// the circle reaches past the rectangle's top: it stays out, its centre comes in
		c.selectInRect(new Rectangle((int) p1.getX(), (int) p1.getY(), (int) (p2.getX() - p1.getX()), (int) (p2.getY() - p1.getY())));
		assertTrue(a.isSelected() && b.isSelected() && ab.isSelected());
		assertTrue(circle.getCenter().isSelected());
		assertFalse(circle.isSelected());
		assertFalse(far.isSelected() || hidden.isSelected());
	}

	@Test
	public void appendSortedKeepsTheIdsSortedForBinarySearch() {
		int[] ids = null;
		int[] in = { 9, 2, 8, 5, 7 };
		for (int i = 0; i < in.length; i++) {
			// Starting from null, each call inserts one id in order: 9, 2, 8, 5, 7 give 2, 5, 7,
			// 8, 9.
			ids = Construction.appendSorted(ids, in[i]);
		}
		assertArrayEquals(new int[] { 2, 5, 7, 8, 9 }, ids);
		for (int i = 0; i < in.length; i++) {
			assertTrue(c.binarySearch(0, ids.length, in[i], ids));
		}
		assertFalse(c.binarySearch(0, ids.length, 6, ids));
	}
}
