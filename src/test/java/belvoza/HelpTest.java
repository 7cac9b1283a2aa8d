/*
 * Tests the help menu and the dialogs it opens, reading their labels and text areas and closing
 * them with their buttons or the window's close box. The manual's address is handed to an external
 * program named by the belvoza.browser system property. The tests point that property at a script
 * or at /bin/false, and clearOpener removes it after each test.
 */
package belvoza;

import static belvoza.TestApp.*;
import static org.junit.Assert.*;

import belvoza.model.Point;
import belvoza.text.Messages;
import belvoza.ui.AboutDialog;
import belvoza.ui.ConfirmDialog;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.MessageFrame;
import belvoza.ui.ObjectListDialog;
import belvoza.ui.ToolBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Help menu (manual, about, object lists) and the answers of the message dialogs. */
public class HelpTest {

	@After
	public void clearOpener() {
		System.clearProperty("belvoza.browser");
	}

	private static DrawingArea freshArea(BelvoZa app) {
		DrawingArea area = app.getArea();
		area.setConstruction(new Construction(area, app.getToolBar()));
		return area;
	}

	private static void menu(BelvoZa app, String key) {
		app.onMenuAction(new MenuItem(), Messages.get(key));
	}

	/**
	 * Returns a showing frame of the given kind that is not in the snapshot, or null; an empty
	 * snapshot accepts any showing one.
	 */
	private static Frame newFrame(Class<? extends Frame> kind, List<Frame> before) {
		for (Frame f : Frame.getFrames()) {
			if (kind.isInstance(f) && f.isShowing() && !before.contains(f)) return f;
		}
		return null;
	}

	private static String texts(Container c) {
		StringBuilder b = new StringBuilder();
		for (Label l : find(c, Label.class)) b.append(l.getText()).append('\n');
		return b.toString();
	}

	@Test
	public void manualGivesItsAddressToTheOpener() throws Exception {
		BelvoZa app = TestApp.start();
		File record = File.createTempFile("manual", ".txt");
		File opener = File.createTempFile("opener", ".sh");
		// A shell script that writes its first argument to the record file, so the test can read
		// the address the app passed.
		Files.write(opener.toPath(), ("#!/bin/sh\necho \"$1\" > " + record + "\n").getBytes(StandardCharsets.UTF_8));
		opener.setExecutable(true);
		System.setProperty("belvoza.browser", opener.getPath());
		menu(app, "msgMenuManual");
		String url = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim();
		assertTrue(url, url.startsWith("http://") && url.contains("/manual?"));
	}

	@Test
	public void failingOpenerMakesManualShowBrowserError() throws Exception {
		BelvoZa app = TestApp.start();
		// /bin/false exits with failure, so the app must report a browser error in a confirm
		// dialog, which is answered with OK.
		System.setProperty("belvoza.browser", "/bin/false");
		Window shown = pressWhileShowing(ConfirmDialog.class, "OK", () -> menu(app, "msgMenuManual"));
		assertTrue(texts((Container) shown).contains(Messages.get("msgErroNavegador")));
	}

	@Test
	public void aboutShowsNameVersionSiteAndClosesWithButtonAndCloseBox() throws Exception {
		BelvoZa app = TestApp.start();
		for (int round = 0; round < 2; round++) {
			menu(app, "msgMenuSobre");
			// An empty snapshot is enough here because each round checks that its dialog is hidden
			// before the next round opens one.
			Frame about = newFrame(AboutDialog.class, new ArrayList<Frame>());
			assertNotNull(about);
			TextArea text = find(about, TextArea.class).get(0);
			assertTrue(text.getText().contains("belvoZa"));
			assertTrue(text.getText().contains(ToolBar.version));
			assertTrue(text.getText().contains("http://"));
			// The header and the text lie inside the window.
			for (Component c : new Component[] {find(about, MessageFrame.AboutPanel.class).get(0), text}) {
				java.awt.Point p = c.getLocationOnScreen();
				java.awt.Point w = about.getLocationOnScreen();
				assertTrue(c.getHeight() > 0);
				assertTrue(p.y >= w.y && p.y + c.getHeight() <= w.y + about.getHeight());
			}
			// The first round closes with the OK button and the second with a window-closing
			// event; both must hide the dialog.
			if (round == 0) press(about, "OK");
			else about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
			assertFalse(about.isShowing());
		}
	}

	private static String objectList(BelvoZa app, String key) {
		// Frames that exist before the command are excluded, so an older object list dialog cannot
		// be picked up.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		menu(app, key);
		Frame f = newFrame(ObjectListDialog.class, before);
		assertNotNull(f);
		String s = find(f, TextArea.class).get(0).getText();
		press(f, "OK");
		assertFalse(f.isShowing());
		return s;
	}

	@Test
	public void objectListsNameEachObjectAndCountThem() {
		BelvoZa app = TestApp.start();
		DrawingArea area = freshArea(app);
		String count = Messages.get("msgCrtNumObj") + ": ";
		// An empty drawing reports a count of zero in both lists.
		assertTrue(objectList(app, "msgMenuObjetos").contains(count + "0"));
		assertTrue(objectList(app, "msgMenuObjetosID").contains(count + "0"));
		Point a = area.createPoint(1, 2);
		Point b = area.createPoint(3, 4);
		area.createSegment(a, b);
		for (String key : new String[] {"msgMenuObjetos", "msgMenuObjetosID"}) {
			String s = objectList(app, key);
			assertTrue(s, s.contains(count + "3"));
			// Two points and one segment make three objects, named A, B and a.
			assertTrue(s, s.contains(" A ") && s.contains(" B ") && s.contains(" a "));
		}
	}
}
