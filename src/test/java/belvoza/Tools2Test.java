/*
 * Exercises toolbar tools on the shared program by calling ActionController.handleClick directly,
 * from the test thread and not through edt. Each test starts from a new empty construction with
 * nothing selected. A dialog a tool opens is either filled in by an AWT event listener or left for
 * TestApp's closer, which shuts it after about a second. Tests that switch the grid or global
 * drawing flags switch them back, since those states outlive a test.
 */
package belvoza;

import static org.junit.Assert.*;

import belvoza.control.ActionController;
import belvoza.geom.DistanceMeasure;
import belvoza.model.Circle;
import belvoza.model.LabelObject;
import belvoza.model.Locus;
import belvoza.model.Point;
import belvoza.model.PointRef;
import belvoza.text.Messages;
import belvoza.ui.*;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import org.junit.Before;
import org.junit.Test;

/** Drawing tools II: grid, distance to axis, reset, undo, labels, locus, trace, animation, copy, texts, popup. */
public class Tools2Test {
	private BelvoZa app;
	private DrawingArea area;
	private ToolBar bar;
	private ActionController ctl;

	@Before
	public void fresh() {
		app = TestApp.start();
		area = app.getArea();
		bar = app.getToolBar();
		ctl = app.getController();
		area.setConstruction(new Construction(area, bar));
		area.deselectAll();
	}

	private void click(int id) {
		// Passes the button straight to the controller, with no mouse event and no event thread.
		ctl.handleClick(bar.buttons[id]);
	}

	private void grid(boolean on) {
		// Tool 22 toggles the grid, so it is clicked only when the current state differs.
		if (area.gridActive != on) click(22);
	}

	/**
	 * Depth-first search that returns the first component of the kind, cast to TextComponent; when
	 * a child container holds a match, it is searched a second time to return it.
	 */
	private static TextComponent findText(Container c, Class<?> kind) {
		for (Component k : c.getComponents()) {
			if (kind.isInstance(k)) return (TextComponent) k;
			if (k instanceof Container && findText((Container) k, kind) != null) return findText((Container) k, kind);
		}
		return null;
	}

	@Test
	public void gridButtonTurnsGridOnAndOffWithMenuItem() {
		grid(false);
		click(22);
		assertTrue(area.gridActive && area.getGrid().isActive() && area.showAxes);
		assertTrue(app.getMainMenu().cbmiGrade.getState());
		click(22);
		assertFalse(area.gridActive || area.getGrid().isActive());
		assertFalse(app.getMainMenu().cbmiGrade.getState());
	}

	// The point follows its measure when the measured point is dragged, and keeps both parents in a file
	@Test
	public void distanceToAxisMarksMeasureOnAxisAndReportsMissingPart() throws Exception {
		grid(true);
		Point a = area.createPoint(0, 0);
		Point b = area.createPoint(30, 40);
		DistanceMeasure d = new DistanceMeasure(a, b);
		area.getConstruction().addObject(d);
		area.select(d);
		// With only the measure selected, the axis is missing and msgErroEixoDistSoMD appears;
		// with only the y axis selected, msgErroEixoDistSoEx appears.
		click(23);
		assertEquals(Messages.get("msgErroEixoDistSoMD"), bar.statusBar.getMessage());
		area.deselectAll();
		area.select(area.getConstructionSet().getYAxis());
		click(23);
		assertEquals(Messages.get("msgErroEixoDistSoEx"), bar.statusBar.getMessage());
		area.select(d);
		// Axis and measure together give a new point on the y axis at the distance: sqrt(30² +
		// 40²) = 50.
		click(23);
		Point p = (Point) area.getConstruction().getPoints().get(area.getConstruction().getPoints().size() - 1);
		assertEquals(50.0, p.getY(), 1e-6);
		assertEquals(0.0, p.getX(), 1e-6);
		// Tool 6 drags B 20 pixels left. The distance changes, and the point's y follows it by
		// more than 1.
		click(6);
		PixelPoint px = DrawingArea.pixelOf(b);
		int x = (int) px.getX() - area.scrollX, y = (int) px.getY() - area.scrollY;
		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, 0, 0, x - 20, y, 1, false, MouseEvent.BUTTON1));
		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, 0, 0, x - 20, y, 1, false, MouseEvent.BUTTON1));
		assertEquals(d.getValue(), p.getY(), 1e-6);
		assertNotEquals(50.0, p.getY(), 1);
		java.io.File f = java.io.File.createTempFile("axis", ".geo");
		f.deleteOnExit();
		app.saveFile(f.getPath());
		// Reopening the saved file rebuilds the point with the y axis and the measure as its
		// parents.
		app.openFile(f.getName(), f.getParent());
		p = (Point) area.getConstruction().getPoints().get(2); // A, B, this point, then the origin
		assertSame(area.getConstructionSet().getYAxis(), p.getParents()[0]);
		assertSame(area.getConstruction().getMeasures().get(0), p.getParents()[1]);
		assertEquals(p.getY(), ((DistanceMeasure) p.getParents()[1]).getValue(), 1e-6);
		grid(false);
	}

	@Test
	public void newDrawingThenResetClearsWithoutAskingAndResetAsksOtherwise() {
		grid(false);
		area.createPoint(10, 10);
		// Tool 36 empties the drawing, shows msgTMnovaADD and arms tool 24, so the next reset asks
		// nothing.
		click(36);
		assertEquals(0, area.getConstruction().getPoints().size());
		assertEquals(Messages.get("msgTMnovaADD"), bar.statusBar.getMessage());
		area.createPoint(20, 20);
		click(24); // armed by 36: resets at once
		assertEquals(0, area.getConstruction().getPoints().size());
		area.createPoint(30, 30);
		click(24); // asks; the closed question keeps the drawing
		assertEquals(1, area.getConstruction().getPoints().size());
	}

	@Test
	public void undoTakesBackLastInsertionOnly() {
		Point a = area.createPoint(0, 0);
		Point b = area.createPoint(50, 0);
		// Tool 25 removes b, the last object inserted, and marks it removed. The second undo
		// removes a, and the third finds nothing to undo.
		click(25);
		assertTrue(b.isRemoved());
		assertFalse(area.getConstruction().getPoints().contains(b));
		assertTrue(area.getConstruction().getPoints().contains(a));
		click(25);
		click(25); // nothing left: no failure
		assertEquals(0, area.getConstruction().getPoints().size());
	}

	@Test
	public void labelsButtonWithoutSelectionTurnsLabelsOffAndOn() {
		boolean was = DrawingArea.showLabels;
		// With nothing selected, tool 28 flips the global showLabels flag and the matching menu
		// item.
		click(28);
		assertEquals(!was, DrawingArea.showLabels);
		assertEquals(!was, app.getMainMenu().cbmiRotulos.getState());
		click(28);
		assertEquals(was, DrawingArea.showLabels);
	}

	// OK in the dialog (shown once) changes text and colour; undo restores both
	@Test
	public void labelDialogEditsLabelOnceAndUndoRestoresIt() throws Exception {
		Point a = area.createPoint(0, 0);
		LabelObject l = a.getLabel();
		String name = l.getText();
		Color old = l.getColor();
		final int[] opened = new int[1];
		// On the dialog's WINDOW_OPENED event, another thread waits and then sets the text, colour
		// and apply on the event queue. The assertions below rely on click(28) returning only
		// after the dialog is done.
		java.awt.event.AWTEventListener ok = e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof LabelEditDialog) {
				LabelEditDialog dlg = (LabelEditDialog) e.getSource();
				opened[0]++;
				new Thread(() -> {
					try { Thread.sleep(300); } catch (InterruptedException x) { }
					java.awt.EventQueue.invokeLater(() -> {
						findText(dlg, TextComponent.class).setText("Pq");
						dlg.setColor(Color.red);
						dlg.apply();
					});
				}).start();
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(ok, AWTEvent.WINDOW_EVENT_MASK);
		try {
			area.select(l);
			click(28);
		} finally {
			// Removed in finally so dialogs in later tests are not filled in.
			Toolkit.getDefaultToolkit().removeAWTEventListener(ok);
		}
		assertEquals("Pq", l.getText());
		assertEquals(Color.red, l.getColor());
		assertEquals(1, opened[0]);
		assertNull(area.getSelection());
		// One undo brings back both the old text and the old colour.
		click(25);
		assertEquals(name, l.getText());
		assertEquals(old, l.getColor());
	}

	@Test
	public void locusNeedsPointOnPathThenDependentPoint() {
		Circle c = area.createCircle(area.createPoint(0, 0), area.createPoint(100, 0));
		PointRef p = area.createPointOn(c, 0, 100);
		Point q = area.createPoint(-150, 50);
		Point m = area.createMidpoint(p, q);
		area.select(q);
		area.select(m);
		// q is a free point, not on a path, so tool 29 refuses with the botaoLocus message; the
		// circle stays the only other object.
		click(29);
		assertEquals(Messages.get("botaoLocus"), bar.statusBar.getMessage());
		assertEquals(1, area.getConstruction().getOthers().size());
		area.deselectAll();
		area.select(p);
		area.select(m);
		// p lies on the circle and drives m, so a locus is built, sampled at more than 10
		// positions, and the selection is cleared.
		click(29);
		Locus k = (Locus) area.getConstruction().getOthers().get(1);
		assertSame(p, k.getDriver());
		assertSame(m, k.getTraced());
		assertTrue(k.samples.size() > 10);
		assertNull(area.getSelection());
	}

	@Test
	public void traceFollowsDraggedPointAndClearRemovesIt() {
		Point p = area.createPoint(0, 0);
		area.select(p);
		click(30); // selected point gets a trace at once
		assertEquals(1, area.getTraceCount());
		assertTrue(area.isTracing() && bar.buttons[30].isPressed());
		PixelPoint px = DrawingArea.pixelOf(p);
		int x = (int) px.getX() - area.scrollX, y = (int) px.getY() - area.scrollY;
		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, 0, 0, x + 30, y + 20, 1, false, MouseEvent.BUTTON1));
		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, 0, 0, x + 30, y + 20, 1, false, MouseEvent.BUTTON1));
		// A 30-pixel drag moves the model x by 30 / scale, and the trace gets at least two points.
		assertEquals(30, p.getX() * DrawingArea.getScale(), 1e-6);
		assertTrue(area.getTrace(0).npoints >= 2);
		click(30); // off
		assertFalse(area.isTracing() || bar.buttons[30].isPressed());
		click(30); // with traces kept and nothing selected: tracing stays off
		assertFalse(area.isTracing());
		// Tool 31 removes every trace and releases tool 30.
		click(31);
		assertEquals(0, area.getTraceCount());
		assertFalse(bar.buttons[30].isPressed());
	}

	@Test
	public void animationRunsPointAlongPathUntilPressedAgain() throws Exception {
		Circle c = area.createCircle(area.createPoint(0, 0), area.createPoint(100, 0));
		PointRef p = area.createPointOn(c, 100, 0);
		double t = p.getParameter();
		area.select(p);
		// Tool 37 moves the selected point along its circle while the test sleeps, so its
		// parameter has changed after 600 ms.
		click(37);
		assertTrue(area.animating);
		Thread.sleep(600);
		assertNotEquals(t, p.getParameter(), 1e-9);
		// The second press stops the animation; after the 300 ms wait, the parameter no longer
		// moves.
		click(37);
		Thread.sleep(300);
		assertFalse(area.animating);
		double stopped = p.getParameter();
		Thread.sleep(300);
		assertEquals(stopped, p.getParameter(), 1e-12);
	}

	@Test
	public void copySelectionPutsItsTextOnClipboardAndEnablesPaste() {
		area.createPoint(0, 0);
		Point b = area.createPoint(60, 80);
		area.select(b);
		// Tool 44 copies only the selection: the copied text has B's 60 and not A's |0,0|. Paste
		// becomes enabled and the selection is cleared.
		click(44);
		assertTrue(app.getPath().contains("60"));
		assertFalse(app.getPath().contains("|0,0|"));
		assertTrue(app.getMainMenu().miColarAba.isEnabled());
		assertNull(area.getSelection());
	}

	// The text shown by tool 59 or 60 (its dialog is closed).
	private String contentText(int id) {
		// Tools 59 and 60 open a ContentDialog, a Frame, so it is found among the showing frames.
		// It is disposed first, and its text is read afterwards.
		click(id);
		ContentDialog shown = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof ContentDialog && f.isShowing()) shown = (ContentDialog) f;
		}
		assertNotNull(shown);
		shown.dispose();
		return findText(shown, java.awt.TextArea.class).getText();
	}

	@Test
	public void constructionTextAndFullDescriptionShowInContentDialogs() {
		area.createPoint(0, 0);
		assertTrue(contentText(59).contains("A"));
		assertTrue(contentText(60).contains("A"));
	}

	// The axes' origin, among the points since the grid is on, is neither counted nor listed
	@Test
	public void constructionTextWithGridOnListsAndCountsOnlyTheUsersObjects() {
		grid(false);
		grid(true);
		Point a = area.createPoint(0, 0);
		area.getConstruction().addObject(new DistanceMeasure(a, area.createPoint(30, 40)));
		String text = contentText(59), full = contentText(60);
		grid(false);
		// The count is 3: A, B and the measure. The measure's line, with its value 50, comes after
		// B's.
		assertTrue(text.contains(Messages.get("msgCrtNumObj") + ": 3\n"));
		assertTrue(text.indexOf("B (") < text.indexOf("= 50"));
		assertFalse(full.contains("-1:"));
	}

	@Test
	public void popupTriggerShowsViewPanelWhoseItemsReachToolsAndToggles() {
		// A press with the popup-trigger flag set, using button 3 at (50,50), opens the ViewPanel
		// inside the drawing area.
		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, true, MouseEvent.BUTTON3));
		ViewPanel v = app.getPanel();
		assertNotNull(v);
		assertSame(area, v.getParent());
		// Each panel item is reached by handleAction with its localized text as the command.
		java.util.function.Consumer<String> run = k -> v.handleAction(
				new ActionEvent(new java.awt.MenuItem(), ActionEvent.ACTION_PERFORMED, Messages.get(k)), Messages.get(k));
		run.accept("botaoMover");
		// botaoMover sets mode 6 and botaoSelecionar sets mode 5.
		assertEquals(6, bar.getMode());
		run.accept("botaoSelecionar");
		assertEquals(5, bar.getMode());
		boolean thick = DrawingState.thickLines, single = DrawingState.singleSelection;
		run.accept("botaoLinhaGrossa");
		run.accept("botaoMudaSel");
		assertEquals(!thick, DrawingState.thickLines);
		assertEquals(!single, DrawingState.singleSelection);
		// A second run of each toggle puts the static flags back for later tests.
		run.accept("botaoLinhaGrossa");
		run.accept("botaoMudaSel");
		Point b = area.createPoint(5, 5);
		area.select(b);
		// Copy and then paste of the selected point make a second point, and the paste item is
		// disabled after pasting.
		run.accept("msgMenuCopiarSelApp");
		run.accept("msgMenuColarApp");
		assertEquals(2, area.getConstruction().getPoints().size());
		assertFalse(app.getMainMenu().miColarAba.isEnabled());
	}
}
