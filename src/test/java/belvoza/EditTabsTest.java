/*
 * Drives the Edit and Tabs menus the way the menu bar does, by handing the localised item text to
 * onMenuAction, and checks the drawing area, the tool bar mode and the menu items afterwards. Each
 * test starts from a new construction with a at (0,0), b at (30,40) and segment s between them, so
 * lengths and angles have known values. Tab tests open areas through the menu and close them in
 * finally blocks, so the next test finds the first tab active again.
 */
package belvoza;

import static org.junit.Assert.*;

import belvoza.core.ObjectList;
import belvoza.model.GeoObject;
import belvoza.model.Locus;
import belvoza.model.MidPoint;
import belvoza.model.Point;
import belvoza.model.PointRef;
import belvoza.model.Segment;
import belvoza.model.Constraint;
import belvoza.text.Messages;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.MainMenu;
import belvoza.ui.TabbedArea;

import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/** Edit menu (hide, show, trace, clear, measure, labels, grid, axes) and Tabs menu (new, close, copy, paste). */
public class EditTabsTest {
	private BelvoZa app;
	private DrawingArea area;
	private Point a, b;
	private Segment s;

	@Before
	public void freshDrawing() {
		app = TestApp.start();
		area = app.getArea();
		// A static flag, so it is set here rather than left as an earlier test put it.
		DrawingArea.appendMode = false;
		area.setConstruction(new Construction(area, app.getToolBar()));
		a = area.createPoint(0, 0);
		b = area.createPoint(30, 40);
		s = area.createSegment(a, b);
	}

	private void menu(String key) {
		// The command is chosen by the localised text alone; the item passed is new and empty.
		app.onMenuAction(new MenuItem(), Messages.get(key));
	}

	// A click on a checkbox item flips it before the menu command runs.
	private void click(CheckboxMenuItem item, String key) {
		item.setState(!item.getState());
		menu(key);
	}

	private void select(GeoObject... objs) {
		area.deselectAll();
		for (GeoObject o : objs) area.select(o);
	}

	private static Constraint lastMeasure(DrawingArea da) {
		ObjectList m = da.getConstruction().getMeasures();
		// Newest measure, or null when there is none.
		return m.size() == 0 ? null : (Constraint) m.get(m.size() - 1);
	}

	@Test
	public void hideThenShowHidden() {
		select(a, s);
		menu("msgMenuEsconder");
		assertTrue(a.isHidden());
		assertTrue(s.isHidden());
		assertFalse(b.isHidden());
		assertNull(area.getSelection());
		menu("msgMenuMostrar");
		assertFalse(a.isHidden());
		assertFalse(s.isHidden());
	}

	@Test
	public void measureOfSegmentEqualsItsLengthAndFollowsItsPoints() {
		select(s);
		menu("msgMenuMedirDist");
		Constraint m = lastMeasure(area);
		assertNotNull(m);
		assertEquals(s.length(), m.getValue(), 1e-9);
		// From (0,0) to (30,40) is 50; after b moves to (0,20) the same measure reads 20, so it is
		// recomputed from its points.
		assertEquals(50, m.getValue(), 1e-9);
		b.moveTo(new Point(0, 20));
		assertEquals(20, m.getValue(), 1e-9);
	}

	@Test
	public void measureAngleAtTheMiddlePointAndWrongSelectionsMeasureNothing() {
		Point c = area.createPoint(30, 0);
		// Selection order b, a, c puts the vertex at a, between the rays to (30,40) and (30,0):
		// atan2(40,30), about 53.13 degrees.
		select(b, a, c);
		menu("msgMenuMedirArco");
		Constraint m = lastMeasure(area);
		assertNotNull(m);
		assertEquals(Math.toDegrees(Math.atan2(40, 30)), m.getValue(), 1e-6);
		int n = area.getConstruction().getMeasures().size();
		// Two points for an angle, or one point for a distance, must add no measure, which the
		// unchanged count n shows.
		select(a, b);
		menu("msgMenuMedirArco");
		select(a);
		menu("msgMenuMedirDist");
		assertEquals(n, area.getConstruction().getMeasures().size());
	}

	@Test
	public void traceTurnsOnWithTool30AndOffWithTool6ClearTraceEmptiesIt() {
		select(a);
		// Turning trace on makes tool 30 current; clearing the trace switches to tool 6, and
		// turning trace off leaves 6.
		menu("msgMenuRastrear");
		assertTrue(area.isTracing());
		assertEquals(30, app.getToolBar().getMode());
		assertTrue(area.getTraceCount() > 0);
		menu("msgMenuLimparTraco");
		assertEquals(0, area.getTraceCount());
		assertEquals(6, app.getToolBar().getMode());
		menu("msgMenuRastrear");
		assertFalse(area.isTracing());
		assertEquals(6, app.getToolBar().getMode());
	}

	@Test
	public void clearObjectsEmptiesTheDrawing() {
		menu("msgMenuLimparObj");
		Construction c = area.getConstruction();
		// The point may be flagged removed or taken out of the list; either outcome passes.
		assertTrue(a.isRemoved() || !c.getPoints().contains(a));
		assertFalse(c.getOthers().contains(s));
		assertEquals(0, area.objects.size());
	}

	// A cleared locus leaves every list; undo puts an image back in images only and no undone measure
	@Test
	public void clearObjectsThenUndoRestoresEachObjectOnceInItsList() throws Exception {
		// Builds a distance measure, a locus and an imported image before clearing everything, so
		// undo has objects of every list to put back.
		select(s);
		menu("msgMenuMedirDist");
		app.getController().handleClick(app.getToolBar().buttons[25]);
		// (0,50) is 50 from a, the same distance as b.
		PointRef p = area.createPointOn(area.createCircle(a, b), 0, 50);
		select(p, area.createMidpoint(p, b));
		app.getController().handleClick(app.getToolBar().buttons[29]);
		Construction c = area.getConstruction();
		Locus k = (Locus) c.getLoci().get(0);
		File f = File.createTempFile("img", ".gif");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", f);
		// TestApp.answering gives f to the import command, so the 4x4 GIF is imported.
		TestApp.answering(f, () -> menu("msgMenuImportaImg"));
		GeoObject img = c.getImages().get(0);
		menu("msgMenuLimparObj");
		assertFalse(c.getOthers().contains(k));
		while (area.getUndoRecord() != null && area.getUndoRecord().getKind() == 'r') app.getController().handleClick(app.getToolBar().buttons[25]);
		assertTrue(c.getImages().contains(img) && c.getOthers().contains(k));
		assertFalse(c.getOthers().contains(img));
		// The measure made before the clear is not among what undo restores.
		assertEquals(0, c.getMeasures().size());
	}

	@Test
	public void labelsOfSelectionToggleAndWithoutSelectionAllLabelsTurnOff() {
		MainMenu mm = app.getMainMenu();
		select(a);
		// With a selected, the command hides a's label while the global flag and checkbox stay on.
		click(mm.cbmiRotulos, "msgMenuRotular");
		assertTrue(a.getLabel().isHidden());
		assertTrue(DrawingArea.showLabels);
		assertTrue(mm.cbmiRotulos.getState());
		// The second click turns the global flag and checkbox off; the finally click turns them
		// back on because showLabels is static and would carry into other tests.
		click(mm.cbmiRotulos, "msgMenuRotular");
		try {
			assertFalse(DrawingArea.showLabels);
			assertFalse(mm.cbmiRotulos.getState());
		} finally {
			click(mm.cbmiRotulos, "msgMenuRotular");
		}
		assertTrue(DrawingArea.showLabels);
	}

	@Test
	public void gridAndAxesFollowTheirCheckboxesAndTheTabShown() {
		MainMenu mm = app.getMainMenu();
		boolean axes = area.showAxes;
		click(mm.cbmiGrade, "msgMenuGrid");
		assertEquals(mm.cbmiGrade.getState(), area.gridActive);
		click(mm.cbmiEixos, "msgMenuEixos");
		assertEquals(!axes, area.showAxes);
		// A new tab starts with grid and axes off and the checkboxes follow it; closing it brings
		// back the first tab's states, and the last two clicks restore the starting values.
		DrawingArea da = newTab();
		assertFalse(mm.cbmiGrade.getState());
		assertFalse(mm.cbmiEixos.getState());
		closeTab(da);
		assertEquals(area.gridActive, mm.cbmiGrade.getState());
		assertEquals(area.showAxes, mm.cbmiEixos.getState());
		click(mm.cbmiGrade, "msgMenuGrid");
		click(mm.cbmiEixos, "msgMenuEixos");
		assertEquals(axes, area.showAxes);
		assertEquals(mm.cbmiGrade.getState(), area.gridActive);
	}

	// Opens a tab through the menu and returns its area (the active one).
	private DrawingArea newTab() {
		int n = TabbedArea.getCount();
		menu("msgMenuAbrirArea");
		assertEquals(n + 1, TabbedArea.getCount());
		DrawingArea da = app.getArea();
		// The new area is last in tab order, active in both the app and the tool bar, and its
		// index is selected.
		assertSame(da, TabbedArea.getAreas()[n]);
		assertSame(da, app.getToolBar().area);
		assertEquals(n, app.getTabs().getSelectedIndex());
		return da;
	}

	private void closeTab(DrawingArea da) {
		app.getTabs().showArea(da);
		// Unmodified, so closing asks nothing.
		da.modified = false;
		menu("msgMenuFecharArea");
	}

	@Test
	public void newTabThenCloseItAndClosingUnsavedAsks() {
		int n = TabbedArea.getCount();
		DrawingArea da = newTab();
		assertNotSame(area, da);
		assertEquals(0, da.objects.size());
		da.modified = true;
		menu("msgMenuFecharArea"); // the confirmation is dismissed: the tab stays
		assertEquals(n + 1, TabbedArea.getCount());
		closeTab(da);
		assertEquals(n, TabbedArea.getCount());
		assertNotSame(da, app.getArea());
	}

	@Test
	public void closeAllLeavesOneEmptyTab() {
		newTab();
		for (DrawingArea d : TabbedArea.getAreas()) d.modified = false;
		// Every area was marked unmodified first, so no confirmation appears; closing all leaves
		// one new empty tab titled rotAba plus its area title.
		menu("msgMenuFecharAreaAll");
		assertEquals(1, TabbedArea.getCount());
		assertSame(app.getArea(), TabbedArea.getAreas()[0]);
		assertEquals(0, app.getArea().objects.size());
		assertEquals(Messages.get("rotAba") + app.getArea().getAreaTitle(), TabbedArea.getTitles().get(0));
	}

	@Test
	public void copyAllFromTab1AndPasteInTab2GivesTheSameObjectsWithDependencies() {
		MidPoint m = area.createMidpoint(a, b);
		menu("msgMenuCopiarTudo");
		assertTrue(app.getMainMenu().miColarAba.isEnabled());
		DrawingArea da = newTab();
		try {
			menu("msgMenuColar");
			assertFalse(app.getMainMenu().miColarAba.isEnabled());
			// Paste brings a, b and the midpoint as three points and s as one other object.
			assertEquals(3, da.getConstruction().getPoints().size());
			assertEquals(1, da.getConstruction().getOthers().size());
			MidPoint pm = null;
			for (int i = 0; i < da.objects.size(); i++) {
				GeoObject o = da.objects.get(i);
				if (o instanceof MidPoint) pm = (MidPoint) o;
			}
			assertNotNull(pm);
			assertEquals(m.getX(), pm.getX(), 1e-9);
			assertEquals(m.getY(), pm.getY(), 1e-9);
			// Moving the copy's second parent to (10,10) puts its midpoint at x (0 + 10) / 2 = 5,
			// while the original stays at (0 + 30) / 2 = 15, so the copy is independent.
			pm.getSecond().moveTo(new Point(10, 10));
			assertEquals(5, pm.getX(), 1e-9);
			assertEquals(15, m.getX(), 1e-9);
		} finally {
			closeTab(da);
		}
	}

	@Test
	public void copySelectionPastesTheSelectedObjectWithItsParents() {
		MidPoint m = area.createMidpoint(a, b);
		select(m);
		menu("msgMenuCopiarSel");
		// Copying a selection also clears it.
		assertNull(area.getSelection());
		DrawingArea da = newTab();
		try {
			menu("msgMenuColar");
			// The midpoint comes with its parents a and b, but not segment s.
			assertEquals(3, da.getConstruction().getPoints().size());
			assertEquals(0, da.getConstruction().getOthers().size());
		} finally {
			closeTab(da);
		}
	}

	@Test
	public void copySelectionToolThenTabsPastePastesInAnotherTabOnly() {
		select(area.createMidpoint(a, b));
		// After button 44, a paste in the same tab still leaves three points; in the new tab it
		// gives three points with the midpoint third, after its parents.
		app.getController().handleClick(app.getToolBar().buttons[44]);
		menu("msgMenuColar");
		assertEquals(3, area.getConstruction().getPoints().size());
		DrawingArea da = newTab();
		try {
			menu("msgMenuColar");
			assertEquals(3, da.getConstruction().getPoints().size());
			assertTrue(da.objects.get(2) instanceof MidPoint);
		} finally {
			closeTab(da);
		}
	}

	@Test
	public void pasteIntoTheSameTabIsRefusedAndPasteStaysEnabled() {
		menu("msgMenuCopiarTudo");
		menu("msgMenuColar");
		// Paste into the tab that was copied from adds nothing: still two points, and paste stays
		// enabled.
		assertEquals(2, area.getConstruction().getPoints().size());
		assertTrue(app.getMainMenu().miColarAba.isEnabled());
		// No arguments: only deselects.
		select();
		menu("msgMenuCopiarSel"); // nothing selected: the clipboard stays as it was
		assertTrue(app.getMainMenu().miColarAba.isEnabled());
	}
}
