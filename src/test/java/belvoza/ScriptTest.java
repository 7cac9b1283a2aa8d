/*
 * Drives the running program through its script features on the event thread. Each test builds
 * points with pt and records steps between startScript and finishScript, either directly or
 * through menu commands. It then runs the recording on a selection and checks the objects added,
 * the status bar and which menu items are enabled. Menu commands go through answering, so any file
 * dialog they open gets the given file or Cancel. TestApp.start hands every test the same program,
 * so tests that change the script buttons or their list file put them back in finally blocks.
 */
package belvoza;

import static belvoza.TestApp.*;
import static org.junit.Assert.*;

import belvoza.core.ObjectList;
import belvoza.model.*;
import belvoza.model.Point;
import belvoza.text.Messages;
import belvoza.ui.*;

import java.awt.*;
import java.awt.event.*;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Scripts: record, finish, re-record, run, step by step, script buttons, the script viewer. */
public class ScriptTest {
	/**
	 * Filled by fresh before each test from the single program TestApp.start keeps; area and bar
	 * are the current tab's drawing area and the toolbar.
	 */
	private BelvoZa app;
	private DrawingArea area;
	private ToolBar bar;
	private MainMenu menu;

	@Before
	public void fresh() throws Exception {
		app = TestApp.start();
		// The reset goes through answering so that a file dialog opened by finishScript, for a
		// recording an earlier test left open, is cancelled instead of blocking.
		answering(null, () -> {
			area = app.getArea();
			bar = app.getToolBar();
			menu = app.getMainMenu();
			if (area.isRecording()) area.finishScript();
			// A new Construction empties the drawing, so counts taken in a test start from that
			// test's own objects only.
			area.setConstruction(new Construction(area, bar));
			area.deselectAll();
			app.setBusy(false);
			// Step mode is switched off and button 53 released here, so a run in a later test
			// builds all its steps at once.
			menu.cbmiExecPasso.setState(false);
			bar.buttons[53].release();
		});
	}

	private void menu(String key) throws Exception {
		menu(key, null);
	}

	/** Runs the menu command, answering the file dialog it opens with the file f, or Cancel when f is null. */
	private void menu(String key, File f) throws Exception {
		// onMenuAction receives the localized text of the key, not the key itself, with a blank
		// MenuItem as the source.
		answering(f, () -> app.onMenuAction(new MenuItem(), Messages.get(key)));
	}

	private void press(int id) throws Exception {
		edt(() -> bar.buttons[id].select());
	}

	private void click(Point p) throws Exception {
		// Model coordinates become pixels; subtracting the scroll offset turns them into component
		// coordinates. A press and then a release of button 1 are sent, each on the event thread.
		PixelPoint px = DrawingArea.pixelOf(p);
		for (int type : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			edt(() -> area.dispatchEvent(new MouseEvent(area, type, 0, InputEvent.BUTTON1_DOWN_MASK,
					(int) px.getX() - area.scrollX, (int) px.getY() - area.scrollY, 1, false, MouseEvent.BUTTON1)));
	}

	private Point pt(double x, double y) throws Exception {
		// The one-element array carries the new point out of the lambda, which cannot assign a
		// local variable.
		Point[] r = new Point[1];
		edt(() -> r[0] = area.createPoint(x, y));
		return r[0];
	}

	private void select(GeoObject... os) throws Exception {
		ObjectList l = new ObjectList();
		for (GeoObject o : os) l.append(o);
		edt(() -> area.setSelection(l));
	}

	/**
	 * Only points and other objects are summed; the measures list is not. Tests therefore compare
	 * counts before and after a run, not absolute totals.
	 */
	private int count() {
		Construction c = area.getConstruction();
		return c.getPoints().size() + c.getOthers().size();
	}

	private MidPoint midpointOf(Point a, Point b) {
		return midpointOf(area, a, b);
	}

	/**
	 * Finds the MidPoint whose first and second parents are a and b by identity and in that order;
	 * a swapped pair is not found, and null means none.
	 */
	private static MidPoint midpointOf(DrawingArea da, Point a, Point b) {
		ObjectList l = da.getConstruction().getPoints();
		for (GeoObject o = l.first(); o != null; o = l.next())
			if (o instanceof MidPoint && ((MidPoint) o).getFirst() == a && ((MidPoint) o).getSecond() == b) return (MidPoint) o;
		return null;
	}

	/** Records a midpoint, a segment and a circle on two points: a three-step script. */
	private void recordThreeSteps() throws Exception {
		Point a = pt(0, 0), b = pt(40, 0);
		answering(null, () -> {
			// The recording holds the midpoint, the circle centred on it through a, and the
			// segment: three construction steps on two input points. The too-few-points message
			// asks for 2, and step mode builds three objects.
			area.startScript();
			area.createCircle(area.createMidpoint(a, b), a);
			area.createSegment(a, b);
			area.finishScript();
		});
	}

	private String status() {
		return app.statusBar.getMessage();
	}

	/** Picks entry i of the window's Choice as the user does. */
	private static void pick(Container w, int i) {
		// Choice.select fires no item event, so each listener is called by hand with the ItemEvent
		// a user's pick would produce.
		Choice c = find(w, Choice.class).get(0);
		c.select(i);
		for (ItemListener l : c.getItemListeners()) l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(i), ItemEvent.SELECTED));
	}

	@Test
	public void recordAMidpointSaveItAndRunItHereAndFromItsFileInANewTab() throws Exception {
		Point a = pt(-60, 10), b = pt(40, 30);
		// Once recording has started, the start item is disabled and the finish and save items are
		// enabled; after finishing, the reverse holds.
		menu("msgMenuComecarScr");
		assertFalse(menu.miIniciarScript.isEnabled());
		assertTrue(menu.miFinalizarScript.isEnabled() && menu.miGravarScript.isEnabled());
		// Tool 4 with a click on a and then on b records the midpoint step.
		press(4);
		click(a);
		click(b);
		File f = File.createTempFile("meio", ".scr");
		// Finishing opens a save dialog, answered here with f; the status message then names its
		// path.
		menu("msgMenuFinalizarScr", f);
		assertEquals(Messages.format("msgScrSalvo", "ARQ", f.getPath()), status());
		assertTrue(menu.miIniciarScript.isEnabled());
		assertFalse(menu.miFinalizarScript.isEnabled() || menu.miGravarScript.isEnabled());
		Point d = pt(-100, -80), e = pt(100, -40);
		select(d, e);
		// No file is given, so the run uses the script just recorded. The midpoint of d (-100,-80)
		// and e (100,-40) is (0,-60).
		menu("msgMenuExeScr");
		MidPoint m = midpointOf(d, e);
		assertEquals(0, m.getX(), 1e-9);
		assertEquals(-60, m.getY(), 1e-9);
		// The built midpoint depends on e: moving e to (100,80) gives y = (-80 + 80) / 2 = 0.
		edt(() -> e.moveTo(new Point(100, 80)));
		assertEquals(0, m.getY(), 1e-9);
		// a new tab has no script yet: running opens one
		menu("msgMenuAbrirArea");
		DrawingArea da = app.getArea();
		Point[] p = new Point[2];
		edt(() -> {
			da.select(p[0] = da.createPoint(0, 0));
			da.select(p[1] = da.createPoint(20, 0));
		});
		// The run in the new tab opens a file dialog, answered with f. The midpoint of (0,0) and
		// (20,0) has x = 10.
		menu("msgMenuExeScr", f);
		assertEquals(10, midpointOf(da, p[0], p[1]).getX(), 1e-9);
		// Clearing modified lets the tab close without asking to save.
		da.modified = false;
		menu("msgMenuFecharArea");
		f.delete();
	}

	@Test
	public void tooFewOrWrongInputsAndABadScriptBuildNothing() throws Exception {
		recordThreeSteps();
		Point d = pt(-100, -80);
		Point p = pt(0, 50), q = pt(20, 60);
		Segment[] s = new Segment[1];
		edt(() -> s[0] = area.createSegment(p, q));
		// n is taken after the inputs exist, so it counts only what the runs below might add.
		int n = count();
		String need = Messages.format("msgScrPrecisaPontos", "NUM", "2");
		// One selected point is fewer than the two inputs the script needs.
		select(d);
		menu("msgMenuExeScr");
		assertEquals(need, status());
		// A point and a segment still give the need-two-points message: the segment does not count
		// as a point input.
		select(d, s[0]);
		menu("msgMenuExeScr");
		assertEquals(need, status());
		// A line the script reader cannot parse produces a status that starts with msgScrInvalido.
		edt(() -> area.runScript("1 = nada"));
		assertTrue(status().startsWith(Messages.get("msgScrInvalido")));
		// None of the three attempts added an object.
		assertEquals(n, count());
	}

	@Test
	public void reRecordingDropsTheStepsMadeBefore() throws Exception {
		Point a = pt(0, 0), b = pt(50, 0);
		menu("msgMenuComecarScr");
		edt(() -> area.createMidpoint(a, b));
		// msgMenuRecScr during a recording starts it over: the midpoint made before is dropped,
		// and the segment made after is kept.
		menu("msgMenuRecScr");
		assertTrue(area.isRecording() && menu.miFinalizarScript.isEnabled());
		edt(() -> area.createSegment(a, b));
		menu("msgMenuFinalizarScr");
		String s = area.getScripts().getScript();
		assertTrue(s.contains("segmento"));
		assertFalse(s.contains("ponto_medio"));
	}

	@Test
	public void stepModeBuildsOneStepPerPressOfTool53() throws Exception {
		recordThreeSteps();
		edt(() -> {
			// setState fires no item event, so itemStateChanged is called by hand. This makes the
			// app busy and presses button 53.
			menu.cbmiExecPasso.setState(true);
			menu.itemStateChanged(new ItemEvent(menu.cbmiExecPasso, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED));
		});
		assertTrue(app.isBusy() && bar.buttons[53].isPressed());
		select(pt(-100, -80), pt(100, -40));
		int n = count();
		// In step mode a run builds only the first of the three steps; each press of button 53
		// builds the next one.
		menu("msgMenuExeScr");
		assertEquals(n + 1, count());
		press(53);
		assertEquals(n + 2, count());
		press(53);
		assertEquals(n + 3, count());
		// After the third step the status reports 3 steps executed.
		assertEquals(Messages.format("msgScrExecutado", "NUM", "3"), status());
		press(53); // no run waits: the press turns step mode off
		assertFalse(app.isBusy() || menu.cbmiExecPasso.getState() || bar.buttons[53].isPressed());
		select(pt(0, 100), pt(50, 100));
		menu("msgMenuExeScr");
		// With step mode off, the whole script runs at once. Counting up from n: 3 step-mode
		// objects, 2 new points and 3 more objects give n + 8.
		assertEquals(n + 8, count());
	}

	@Test
	public void scriptButtonsAttachRunRemoveAndReadBack() throws Exception {
		// The button list file lives on disk outside the test. Its bytes are kept so finally can
		// write them back, or delete the file if it did not exist.
		File list = new File(ToolBar.scriptFilePath);
		byte[] saved = list.isFile() ? Files.readAllBytes(list.toPath()) : null;
		File dir = Files.createTempDirectory("scr").toFile();
		try {
			recordThreeSteps();
			File one = new File(dir, "um.scr"), two = new File(dir, "dois.scr");
			Files.write(one.toPath(), area.getScripts().getScript().getBytes("UTF-8"));
			// A second script is written by hand with one point input.
			Files.write(two.toPath(), "entrada 1 ponto\n2 = circulo 15 : 1 1\n".getBytes("UTF-8"));
			for (int k = 0; k < 2; k++) {
				menu("msgMenuAdicScript");
				ScriptDialog dlg = shown(ScriptDialog.class);
				List<TextField> f = find(dlg, TextField.class);
				int slot = k + 1;
				edt(() -> {
					// Choice entry 1 or 2 picks script slot 1 or 2; slot 0 stays without a script.
					pick(dlg, slot);
					f.get(0).setText((slot == 1 ? one : two).getPath());
					f.get(1).setText(slot == 1 ? "Meio" : "Roda");
					TestApp.press(dlg, "OK");
				});
			}
			// Slots 1 and 2 show on buttons 56 and 57. Button 55, slot 0, has no script, so
			// pressing it gives msgBotaoSemScr.
			assertTrue(bar.buttons[56].isEnabled() && bar.buttons[57].isEnabled());
			assertEquals("Meio", bar.buttons[56].getLabel());
			Point d = pt(-100, -80), e = pt(100, -40);
			select(d, e);
			press(56);
			assertNotNull(midpointOf(d, e));
			press(55);
			assertEquals(Messages.get("msgBotaoSemScr"), status());

			menu("msgMenuRemoveScript");
			ScriptRemover rem = shown(ScriptRemover.class);
			TextField file = find(rem, TextField.class).get(0);
			assertEquals("", file.getText()); // button 1 has no script
			// Picking entry 1 fills the file field with the path held by slot 1.
			edt(() -> pick(rem, 1));
			assertEquals(one.getPath(), file.getText());
			edt(() -> TestApp.press(rem, "OK"));
			// Removing slot 1 clears it and disables button 56, relabelled "Script 2"; slot 2
			// keeps its file.
			assertNull(bar.getScript(1));
			assertEquals(two.getPath(), bar.getScript(2));
			assertFalse(bar.buttons[56].isEnabled());
			assertEquals("Script 2", bar.buttons[56].getLabel());
			ScriptState back = new ScriptState() { };
			// Reading the saved list into a bare ScriptState puts the remaining entry, dois.scr,
			// into slot 0 (button 55). Its label is the name followed by the file name in
			// parentheses.
			edt(() -> new ScriptWindow().loadScript(back, null, ToolBar.scriptFilePath));
			assertEquals(two.getPath(), back.getScriptFile(0));
			assertNull(back.getScriptFile(1));
			assertEquals("Roda (dois.scr)", ScriptState.buttonLabels[55]);
			assertFalse(back.buttons[55].isEnabled());
			// From a backslash path the label still takes only tres.scr, whatever separator the
			// running platform uses.
			Files.write(list.toPath(), "C:\\scr\\tres.scr\nTres\n".getBytes("UTF-8")); // a Windows path
			edt(() -> new ScriptWindow().loadScript(back, null, ToolBar.scriptFilePath));
			assertEquals("Tres (tres.scr)", ScriptState.buttonLabels[55]);
		} finally {
			// Clears all four slots, restores their default labels and then refreshes the buttons'
			// enabled state.
			edt(() -> {
				for (int k = 0; k < 4; k++) {
					bar.setScript(k, null);
					bar.getButtonBar().setButtonLabel(k, Messages.get("msgBotaoScript" + (k + 1)));
				}
				area.updateScriptButtons();
			});
			if (saved != null) Files.write(list.toPath(), saved);
			else list.delete();
		}
	}

	@Test
	public void tool61ShowsTheChosenButtonsScript() throws Exception {
		File f = File.createTempFile("ver", ".scr");
		Files.write(f.toPath(), "entrada 1 ponto\n2 = circulo 15 : 1 1\n".getBytes("UTF-8"));
		try {
			edt(() -> {
				// Attaches f to slot 1 under the label "Roda", with no dialog.
				bar.setScript(1, f.getPath());
				bar.getButtonBar().setButtonLabel(1, "Roda");
			});
			press(61);
			ButtonChooserDialog chooser = shown(ButtonChooserDialog.class);
			TextField desc = find(chooser, TextField.class).get(0);
			String choose = Messages.get("msgJAselecione") + ": ";
			// The chooser starts on entry 0, and slot 0 has no script, so nothing follows the
			// prompt.
			assertEquals(choose, desc.getText()); // button 1 has no script
			edt(() -> pick(chooser, 1));
			assertEquals(choose + "Roda", desc.getText());
			edt(() -> TestApp.press(chooser, "OK"));
			ContentDialog shown = shown(ContentDialog.class);
			// The title numbers the button from 1, so slot 1 ends in " 2".
			assertTrue(shown.getTitle().endsWith(" 2"));
			assertTrue(find(shown, TextArea.class).get(0).getText().contains("circulo 15"));
			edt(() -> shown.dispose());
		} finally {
			edt(() -> {
				bar.setScript(1, null);
				bar.getButtonBar().setButtonLabel(1, Messages.get("msgBotaoScript2"));
			});
			f.delete();
		}
	}

	@Test
	public void scriptViewerShowsTheRecordingAndTheObjectOfEachLine() throws Exception {
		Point a = pt(0, 0), b = pt(50, 0);
		MidPoint[] m = new MidPoint[1];
		edt(() -> {
			area.startScript();
			m[0] = area.createMidpoint(a, b);
			// Opened while the recording is still in progress, the viewer lists its one line and
			// maps that line back to the object it built.
			new MainFrameLauncher("Script", null, true);
		});
		ScriptViewer w = shown(ScriptViewer.class);
		assertEquals(1, w.lines.size());
		assertTrue(w.lines.get(0).toString().contains("ponto_medio"));
		assertSame(m[0], w.getObject(0));
		edt(() -> w.dispose());
	}

	@Test
	public void inTheAppletTool50AttachesTheRecordingToAButtonThatRunsIt() throws Exception {
		AppWindow w = new AppWindow();
		// A minimal stub: the code and document bases are the working directory, with no
		// parameters and no applet context.
		w.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return getCodeBase(); }
			public URL getCodeBase() { try { return new File(".").toURI().toURL(); } catch (Exception e) { return null; } }
			public String getParameter(String n) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int x, int y) { }
		});
		Frame f = new Frame();
		// The AppWindow is added to a Frame and initialised there before it is shown.
		edt(() -> { f.add(w); w.init(); f.setSize(600, 400); f.setVisible(true); });
		try {
			DrawingArea da = w.getArea();
			ToolBar tb = w.getToolBar();
			Point[] p = new Point[4];
			answering(null, () -> {
				p[0] = da.createPoint(0, 0);
				p[1] = da.createPoint(40, 0);
				da.startScript();
				da.createMidpoint(p[0], p[1]);
				// Tool 50, pressed during recording, attaches the recording to button 55. Pressing
				// 55 then runs it on the two selected points; the midpoint of (0,60) and (40,60)
				// has y = 60.
				tb.buttons[50].select();
				da.finishScript();
				p[2] = da.createPoint(0, 60);
				p[3] = da.createPoint(40, 60);
				ObjectList l = new ObjectList();
				l.append(p[2]);
				l.append(p[3]);
				da.setSelection(l);
				tb.buttons[55].select();
			});
			assertTrue(tb.buttons[55].isEnabled());
			assertEquals(60, midpointOf(da, p[2], p[3]).getY(), 1e-9);
		} finally {
			// The host frame is disposed even when an assertion fails.
			edt(() -> f.dispose());
		}
	}
}
