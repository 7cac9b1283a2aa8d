/*
 * Runs the exported web page through the applet class without a browser, and drives the floating
 * tool palette's copy and paste. The first test saves a construction, exports its HTML page,
 * scrapes the param tags from it and hands them to AppWindow through a stub, then checks that the
 * applet holds the same four objects and that dependents still follow free points. The second
 * checks that paste does nothing before a copy, doubles the construction after one, and is
 * disabled afterwards.
 */
package belvoza;

import static org.junit.Assert.*;

import belvoza.model.Point;
import belvoza.text.Messages;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.ToolPaletteWindow;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class AppletTest {
	/**
	 * Points plus all other objects; the fixture below gives two free points, a midpoint and a
	 * segment, so 4.
	 */
	private static int count(Construction c) {
		return c.getPoints().size() + c.getOthers().size();
	}

	private static DrawingArea freshArea(BelvoZa app) {
		DrawingArea area = app.getArea();
		area.setConstruction(new Construction(area, app.getToolBar()));
		// Free points at (-50,0) and (60,30), so the midpoint starts at (5,15).
		Point p = area.createPoint(-50, 0), q = area.createPoint(60, 30);
		area.createSegment(p, q);
		area.createMidpoint(p, q);
		return area;
	}

	@Test
	public void exportedPageRunsInTheAppletWithItsConstruction() throws Exception {
		BelvoZa app = TestApp.start();
		freshArea(app);
		File dir = Files.createTempDirectory("applet").toFile();
		String page = new File(dir, "fig.html").getPath();
		app.saveFile(new File(dir, "fig.geo").getPath());
		app.exportWebPage(page);
		String html = new String(Files.readAllBytes(new File(page).toPath()), "UTF-8");
		Map<String, String> params = new HashMap<>();
		// Only tags written as name then value, both in double quotes, are matched; each pair
		// becomes a stub parameter.
		Matcher m = Pattern.compile("<param name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
		while (m.find()) params.put(m.group(1), m.group(2));
		URL base = new File(page).toURI().toURL();
		AppWindow applet = new AppWindow();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int w, int h) { }
		});
		Frame frame = new Frame();
		frame.add(applet);
		// init runs before the frame is shown and start after it, in the usual applet order.
		applet.init();
		frame.setSize(600, 500);
		frame.setVisible(true);
		applet.start();
		Construction c = applet.getArea().getConstruction();
		assertEquals(4, count(c));
		assertEquals("permite", applet.copyPermission);
		// a dependent still follows its free point in the applet
		Point a = (Point) c.getPoints().first();
		// With the other point still at (60,30), the midpoint's x becomes (-150 + 60) / 2 = -45.
		a.moveTo(new Point(-150, 0));
		Point mid = null;
		for (belvoza.model.GeoObject o = c.getPoints().first(); o != null; o = c.getPoints().next()) {
			if (o instanceof belvoza.model.MidPoint) mid = (Point) o;
		}
		assertEquals(-45, mid.getX(), 1e-9);
		frame.dispose();
	}

	private static void press(ToolPaletteWindow palette, String key) {
		// Looks for the button whose label equals the localised text of key and sends a press
		// straight to the palette's listener; the cast expects every palette component to be a
		// Button, and the test fails with key when none matches.
		for (Component b : palette.getComponents()) {
			if (((Button) b).getLabel().equals(Messages.get(key))) {
				palette.mousePressed(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
				return;
			}
		}
		fail(key);
	}

	@Test
	public void paletteCopiesAndPastesTheConstruction() {
		BelvoZa app = TestApp.start();
		DrawingArea area = freshArea(app);
		ToolPaletteWindow palette = new ToolPaletteWindow(app);
		press(palette, "msgMenuColarApp"); // nothing copied yet: nothing pasted
		assertEquals(4, count(area.getConstruction()));
		press(palette, "msgMenuCopiarTudoApp");
		assertTrue(app.getMainMenu().miColarAba.isEnabled());
		// After copying all four objects, a paste adds four more, so 8, and then paste is
		// disabled.
		press(palette, "msgMenuColarApp");
		assertEquals(8, count(area.getConstruction()));
		assertFalse(app.getMainMenu().miColarAba.isEnabled());
		palette.dispose();
	}
}
