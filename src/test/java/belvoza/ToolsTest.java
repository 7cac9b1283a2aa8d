/*
 * Tests the drawing tools end to end by pressing tool bar buttons and sending synthetic mouse
 * events to the drawing area, then checking which geometric objects end up in the construction.
 * Each test gets a new application and an empty construction from fresh, so objects and labels
 * start over. Objects are either built directly through the area's create methods, or made by a
 * tool from the current selection on a button press, or from the points clicked afterwards. Every
 * call that touches the user interface goes through edt, so events and checks run in the same
 * order the program would see them. The all helper reads the construction's lists back by exact
 * class to count and inspect the results.
 */
package belvoza;

import static belvoza.TestApp.*;
import static org.junit.Assert.*;

import belvoza.core.DocumentModel;
import belvoza.core.ObjectList;
import belvoza.model.*;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;
import belvoza.ui.ToolBar;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Drawing tools I: the tool bar buttons and the mouse on the drawing, as the program joins them. */
public class ToolsTest {
	/**
	 * Tolerance for lengths and areas; point positions use the looser 1e-3 in at.
	 */
	private static final double E = 1e-6;
	private BelvoZa app;
	private DrawingArea area;
	private ToolBar bar;

	/**
	 * A new Construction per test, tied to the area and tool bar, followed by deselectAll, so each
	 * test starts with no objects and an empty selection.
	 */
	@Before
	public void fresh() throws Exception {
		app = TestApp.start();
		edt(() -> {
			area = app.getArea();
			bar = app.getToolBar();
			area.setConstruction(new Construction(area, bar));
			area.deselectAll();
		});
	}

	// ---- helpers: everything runs on the AWT thread, as the program's own events do

	/** A press on the tool bar button, as Shape.mousePressed makes it. */
	private void press(int id) throws Exception {
		// Calls the button's select directly instead of clicking its pixels, so the tool bar's own
		// dispatch runs without any layout dependence.
		edt(() -> bar.buttons[id].select());
	}

	/**
	 * Takes drawing coordinates and converts them to absolute pixels with DrawingArea.pixelOf
	 * before sending the event.
	 */
	private void mouse(int type, double x, double y) throws Exception {
		PixelPoint p = DrawingArea.pixelOf(new Point(x, y));
		mousePx(type, p.getX(), p.getY());
	}

	/**
	 * Event positions are relative to the visible part of the area, so the scroll offsets are
	 * subtracted; the long pixel is cast to int, which assumes it fits.
	 */
	private void mousePx(int type, long cx, long cy) throws Exception {
		edt(() -> area.dispatchEvent(new MouseEvent(area, type, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
				(int) cx - area.scrollX, (int) cy - area.scrollY, 1, false, MouseEvent.BUTTON1)));
	}

	private void click(double x, double y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	/**
	 * One intermediate drag event at the midpoint before the end, so tools that react to motion
	 * see more than a single jump.
	 */
	private void drag(double x0, double y0, double x1, double y1) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
		mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2);
		mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
	}

	/**
	 * The one-element array carries the created object out of the lambda, which cannot assign a
	 * local variable.
	 */
	private Point pt(double x, double y) throws Exception {
		Point[] r = new Point[1];
		edt(() -> r[0] = area.createPoint(x, y));
		return r[0];
	}

	private Segment seg(Point a, Point b) throws Exception {
		Segment[] r = new Segment[1];
		edt(() -> r[0] = area.createSegment(a, b));
		return r[0];
	}

	private void select(GeoObject... os) throws Exception {
		edt(() -> { for (GeoObject o : os) area.select(o); });
	}

	/** The objects of exactly class c in the construction's lists. */
	private <T> List<T> all(Class<T> c) {
		Construction k = area.getConstruction();
		List<T> r = new ArrayList<>();
		for (ObjectList l : new ObjectList[] { k.getPoints(), k.getOthers(), k.getPolygons(), k.getMeasures() }) {
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) != null && l.get(i).getClass() == c && !r.contains(l.get(i))) r.add(c.cast(l.get(i)));
			}
		}
		return r;
	}

	private static void at(Point p, double x, double y) {
		assertEquals(x, p.getX(), 1e-3);
		assertEquals(y, p.getY(), 1e-3);
	}

	private String status() {
		return bar.statusBar.getMessage();
	}

	// ---- the tools

	@Test
	public void pointToolMakesFreePointsAndPointsOnAPath() throws Exception {
		press(2);
		click(-100, 40);
		click(100, 40);
		List<Point> free = all(Point.class);
		assertEquals(2, free.size());
		assertEquals("A", free.get(0).getLabel().getText());
		assertEquals("B", free.get(1).getLabel().getText());
		at(free.get(1), 100, 40);
		// Clicking on an existing point selects it rather than adding a third one.
		click(-100, 40); // on A: no new point
		assertEquals(2, area.getConstruction().getPoints().size());
		Segment s = seg(free.get(0), free.get(1));
		// (0,40) lies on the segment from (-100,40) to (100,40), so the click makes a point bound
		// to that path.
		click(0, 40);
		assertEquals(1, all(PointRef.class).size());
		assertSame(s, all(PointRef.class).get(0).getPath());
	}

	@Test
	public void selectByClickRectangleAllAndNone() throws Exception {
		Point a = pt(-100, 0), b = pt(0, 0), c = pt(100, 100);
		press(5);
		click(-100, 0);
		assertTrue(a.isSelected());
		assertEquals(1, area.getSelection().size());
		click(-100, 0);
		assertFalse(a.isSelected());
		// The rectangle spans x from -120 to 20 and y from -20 to 20, which holds a(-100,0) and
		// b(0,0) but not c(100,100).
		drag(-120, 20, 20, -20);
		assertTrue(a.isSelected() && b.isSelected() && !c.isSelected());
		press(39);
		assertEquals(3, area.getSelection().size());
		assertTrue(c.isSelected());
		press(38);
		assertNull(area.getSelection());
		assertFalse(a.isSelected() || b.isSelected() || c.isSelected());
	}

	@Test
	public void moveDragsFreePointsPointsOnPathAndLabels() throws Exception {
		Point a = pt(-100, 0), b = pt(100, 0), c = pt(100, 60);
		MidPoint[] m = new MidPoint[1];
		Circle[] k = new Circle[1];
		PointRef[] r = new PointRef[1];
		edt(() -> { m[0] = area.createMidpoint(a, b); k[0] = area.createCircle(b, c); r[0] = area.createPointOn(k[0], 160, 0); });
		press(6);
		drag(-100, 0, -100, 80);
		at(a, -100, 80);
		// After a moves to (-100,80), the midpoint with b(100,0) is ((-100+100)/2, (80+0)/2) =
		// (0,40).
		at(m[0], 0, 40);
		drag(r[0].getX(), r[0].getY(), 200, 60);
		// r lies on the circle centred at b through c, with radius 60, so dragging it toward
		// (200,60) keeps it at distance 60 from b.
		assertEquals(60, r[0].distance(b), 1e-3);
		assertTrue(r[0].getY() > 0);
		at(b, 100, 0);
		PixelPoint l0 = a.getLabel().getPixel();
		// The press hits the label 2 px right and 3 px above its anchor, and the drag ends 30 px
		// right and 10 px below the press, so the label moves by (30,10) while the point stays
		// put.
		mousePx(MouseEvent.MOUSE_PRESSED, l0.getX() + 2, l0.getY() - 3);
		mousePx(MouseEvent.MOUSE_DRAGGED, l0.getX() + 32, l0.getY() + 7);
		mousePx(MouseEvent.MOUSE_RELEASED, l0.getX() + 32, l0.getY() + 7);
		assertEquals(l0.getX() + 30, a.getLabel().getPixel().getX());
		assertEquals(l0.getY() + 10, a.getLabel().getPixel().getY());
		at(a, -100, 80);
	}

	@Test
	public void intersectionOfSelectedLinesAndOfClickedCircleAndSegment() throws Exception {
		Segment s1 = seg(pt(-100, -100), pt(100, 100));
		Segment s2 = seg(pt(-100, 100), pt(100, -100));
		select(s1, s2);
		press(3);
		assertEquals(1, all(IntersectionPoint.class).size());
		at(all(IntersectionPoint.class).get(0), 0, 0);
		assertNull(area.getSelection());
		// a circle crossed once by a segment: of the two candidates only the real crossing shows
		Point o = pt(-150, 0);
		edt(() -> area.createCircle(o, area.createPoint(-150, 100)));
		seg(o, pt(0, 0));
		press(3);
		// This click lands on the circle of radius 100 at angle 2.5 rad, away from the segment,
		// and the next click at (-100,0) lands on the segment.
		click(-150 + 100 * Math.cos(2.5), 100 * Math.sin(2.5));
		click(-100, 0);
		List<IntersectionPoint> ip = all(IntersectionPoint.class);
		assertEquals(3, ip.size());
		assertTrue(ip.get(1).isDefined() != ip.get(2).isDefined());
		// The segment runs from (-150,0) to (0,0), so of the candidates (-250,0) and (-50,0) only
		// (-50,0) is on it. ip.get(0) is the earlier crossing of s1 and s2.
		at(ip.get(1).isDefined() ? ip.get(1) : ip.get(2), -50, 0);
	}

	@Test
	public void midpointSelectedFirstOrClicked() throws Exception {
		Point a = pt(-100, 0), b = pt(100, 40), c = pt(0, 100);
		select(a, b);
		press(14);
		// Midpoint of (-100,0) and (100,40) is (0,20).
		at(all(MidPoint.class).get(0), 0, 20);
		press(4); // Construir: its midpoint tool
		click(-100, 0);
		click(0, 100);
		assertEquals(2, all(MidPoint.class).size());
		// Clicked a(-100,0) and c(0,100) give (-50,50).
		at(all(MidPoint.class).get(1), -50, 50);
		assertSame(c, all(MidPoint.class).get(1).getSecond());
	}

	@Test
	public void circlesByPointAndByRadiusSegmentBothWays() throws Exception {
		Point a = pt(-100, 0), b = pt(-40, 80), c = pt(100, 0);
		select(a, b);
		press(15);
		Circle k = all(Circle.class).get(0);
		assertSame(a, k.getCenter());
		// Radius is |ab| = sqrt(60² + 80²) = 100.
		assertEquals(100, k.getRadius(), E);
		Segment s = seg(a, b);
		press(16);
		click(100, 0);
		// (-70,40) is the midpoint of segment a–b, so the second click picks that segment, and its
		// length 100 becomes the radius around c.
		click(-70, 40);
		assertEquals(1, all(Circle2.class).size());
		assertSame(c, all(Circle2.class).get(0).getCenter());
		assertEquals(100, all(Circle2.class).get(0).getRadius(), E);
		select(s, pt(0, -100));
		press(16);
		assertEquals(2, all(Circle2.class).size());
	}

	@Test
	public void linesSegmentsRaysParallelsAndPerpendiculars() throws Exception {
		Point a = pt(-100, 0), b = pt(100, 0), c = pt(0, 80);
		int[] ids = { 17, 18, 19 };
		for (int id : ids) {
			// The selection is reselected each time because a successful build clears it, as the
			// intersection test checks.
			select(a, b);
			press(id);
		}
		assertEquals(1, all(Line.class).size());
		assertEquals(1, all(Segment.class).size());
		assertEquals(1, all(belvoza.geom.Ray.class).size());
		press(20);
		click(0, 80);
		click(50, 0);
		press(21);
		click(0, 80);
		click(50, 0);
		ParallelLine p = all(ParallelLine.class).get(0);
		PerpendicularLine q = all(PerpendicularLine.class).get(0);
		assertSame(c, p.getPoint());
		// The click at (50,0) picks the horizontal line through a and b, so the parallel through c
		// has equal y at both ends and the perpendicular has equal x.
		assertEquals(0, p.getSecond().getY() - p.getFirst().getY(), E);
		assertSame(c, q.getPoint());
		assertEquals(0, q.getSecond().getX() - q.getFirst().getX(), E);
		// one object only: the controller's message, nothing built
		select(c);
		press(21);
		assertEquals(belvoza.text.Messages.get("msgTMperp1"), status());
		assertEquals(1, all(PerpendicularLine.class).size());
	}

	@Test
	public void arcThroughSelectedOrClickedPoints() throws Exception {
		Point a = pt(-100, 0), b = pt(0, 100), c = pt(100, 0);
		select(a, b, c);
		press(26);
		assertEquals(1, all(Circle3.class).size());
		assertSame(b, all(Circle3.class).get(0).getMiddle());
		// With nothing selected the press just arms the mode, and the arc appears only after the
		// third clicked point.
		press(26);
		assertEquals(26, bar.getMode());
		click(-100, 0);
		click(0, 100);
		assertEquals(1, all(Circle3.class).size());
		click(100, 0);
		assertEquals(2, all(Circle3.class).size());
	}

	@Test
	public void reflectionOfSelectedOrClickedPointInSegment() throws Exception {
		Segment s = seg(pt(-100, 0), pt(100, 0));
		Point p = pt(50, 80);
		select(p, s);
		press(34);
		assertEquals(1, all(ReflectedPoint.class).size());
		at(all(ReflectedPoint.class).get(0), 50, -80);
		// The extra point is made only to be clicked; (0,0) then picks the segment, and (-40,30)
		// reflects to (-40,-30).
		pt(-40, 30);
		press(34);
		click(-40, 30);
		click(0, 0);
		assertEquals(2, all(ReflectedPoint.class).size());
		at(all(ReflectedPoint.class).get(1), -40, -30);
	}

	@Test
	public void polygonAndDiskWithAreaAndTheirErrorPaths() throws Exception {
		Point a = pt(-100, 0), b = pt(100, 0), c = pt(0, 100);
		press(40); // nothing selected
		// The same tool bar label is shown both with no selection and with too few points, and
		// nothing is built.
		assertEquals(bar.labels[107], status());
		select(a, b);
		press(40); // two points only
		assertEquals(bar.labels[107], status());
		assertEquals(0, all(belvoza.geom.Polygon.class).size());
		select(a, b, c);
		press(40);
		assertEquals(1, all(belvoza.geom.Polygon.class).size());
		assertEquals(1, all(AreaMeasure.class).size());
		// The triangle has base 200 and height 100, so its area is 200·100/2 = 10000.
		assertEquals(10000, all(AreaMeasure.class).get(0).getValue(), E);
		Circle[] k = new Circle[1];
		edt(() -> k[0] = area.createCircle(a, b));
		select(k[0]);
		press(40);
		CircleArc disk = all(CircleArc.class).get(0);
		assertSame(k[0], disk.getCircle());
		assertSame(disk, all(AreaMeasure.class).get(1).getFigure());
		// The circle is centred at a(-100,0) through b(100,0), so its radius is 200 and its disk
		// area is π·200².
		assertEquals(Math.PI * 200 * 200, all(AreaMeasure.class).get(1).getValue(), 1e-3);
	}

	@Test
	public void primaryButtonsOpenTheirGroupWithTheToolMessage() throws Exception {
		// Each primary button must show every member of its group, and the status text must be a
		// non-empty entry from the tool bar labels.
		for (int p = 0; p < DocumentModel.GROUPS.length; p++) {
			press(p);
			for (int s : DocumentModel.GROUPS[p]) {
				assertTrue("group " + p, bar.buttons[s].isShowing());
			}
			String m = status();
			assertTrue(m.length() > 0 && java.util.Arrays.asList(bar.labels).contains(m));
		}
	}
}
