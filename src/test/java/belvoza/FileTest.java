/*
 * Tests the file commands on a small construction of two points, their segment, its midpoint and a
 * circle centred at the first point through the second. Commands are fired through onMenuAction or
 * the app's save, open and export methods. Results are checked by comparing sorted text encodings
 * of every drawn object, by reading written files back, and by looking at pixels of exported
 * images. The mouse helpers turn plane coordinates into mouse events on the area, so a moved point
 * is updated along the path a user's drag takes.
 */
package belvoza;

import static belvoza.TestApp.*;
import static org.junit.Assert.*;

import belvoza.core.ObjectList;
import belvoza.io.GeometryIO;
import belvoza.model.Circle;
import belvoza.model.GeoObject;
import belvoza.model.ImageItem;
import belvoza.model.MidPoint;
import belvoza.model.Point;
import belvoza.text.Messages;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.MessageDialog;
import belvoza.ui.PixelPoint;
import belvoza.ui.ToolBar;

import java.awt.Color;
import java.awt.MenuItem;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File menu: new, open, open preserving, save, save algorithm, export GIF, web page, and a bad file. */
public class FileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BelvoZa app;
	private DrawingArea area;
	private ToolBar bar;
	private Point a, b;
	private MidPoint m;

	@Before
	public void freshDrawing() throws Exception {
		app = TestApp.start();
		edt(() -> {
			area = app.getArea();
			bar = app.getToolBar();
			// Cleared so a plain open replaces the drawing instead of adding to it;
			// openPreservingKeepsBothConstructions checks that it is off again afterwards.
			DrawingArea.appendMode = false;
			area.setConstruction(new Construction(area, bar));
			a = area.createPoint(0, 0);
			b = area.createPoint(60, 40);
			area.createSegment(a, b);
			m = area.createMidpoint(a, b);
			area.createCircle(a, b);
		});
	}

	/** The objects drawn, points first. */
	private List<GeoObject> objects() {
		Construction c = area.getConstruction();
		List<GeoObject> r = new ArrayList<>();
		// The lists are walked in this order, and an object found in more than one list is kept
		// once; null and removed entries are skipped.
		for (ObjectList l : new ObjectList[] { c.getPoints(), c.getOthers(), c.getPolygons(), c.getMeasures(), c.getImages() }) {
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) != null && !l.get(i).isRemoved() && !r.contains(l.get(i))) r.add(l.get(i));
			}
		}
		return r;
	}

	/** One description per object (kind, label, parents, place), sorted. */
	private List<String> descriptions() {
		List<String> r = new ArrayList<>();
		for (GeoObject o : objects()) r.add(GeometryIO.encode(o, area));
		// Sorting makes the comparison independent of list order and of the order in which a file
		// is read back.
		Collections.sort(r);
		return r;
	}

	private <T> T first(Class<T> c) {
		for (GeoObject o : objects()) if (c.isInstance(o)) return c.cast(o);
		return null;
	}

	private void mouse(int type, double x, double y) throws Exception {
		// The plane point is mapped to an absolute pixel and the scroll offset subtracted, which
		// gives the coordinates inside the visible component that a real mouse event carries.
		PixelPoint p = DrawingArea.pixelOf(new Point(x, y));
		edt(() -> area.dispatchEvent(new MouseEvent(area, type, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
				(int) p.getX() - area.scrollX, (int) p.getY() - area.scrollY, 1, false, MouseEvent.BUTTON1)));
	}

	/** A drag with the Move tool (6), as the user makes it. */
	private void drag(double x0, double y0, double x1, double y1) throws Exception {
		edt(() -> bar.buttons[6].select());
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
		// The halfway event gives the tool an intermediate position before the final one, as in a
		// real drag.
		mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2);
		mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void newEmptiesTheDrawing() throws Exception {
		edt(() -> app.onMenuAction(new MenuItem(), Messages.get("msgMenuNovo")));
		assertTrue(objects().isEmpty());
	}

	@Test
	public void saveThenOpenGivesTheSameObjectsWithLiveDependents() throws Exception {
		File dir = tmp.getRoot();
		List<String> before = descriptions();
		edt(() -> app.saveFile(new File(dir, "tri.geo").getPath()));
		// A successful save clears the modified flag.
		assertFalse(area.isModified());
		edt(() -> area.setConstruction(new Construction(area, bar)));
		edt(() -> app.openFile("tri.geo", dir.getPath()));
		// The reopened objects encode exactly as before, and the tab takes the file's name.
		assertEquals(before, descriptions());
		assertTrue(app.getTabs().getFileName(app.getTabs().getSelectedIndex()).endsWith("tri.geo"));
		// The Open dialog lists constructions and scripts only.
		assertTrue(app.accept(dir, "x.GEO") && app.accept(dir, "x.scr"));
		assertFalse(app.accept(dir, "x.txt"));

		Point a2 = null;
		// The exact class test excludes subclasses such as MidPoint, so this finds the reopened
		// free point that was at the origin.
		for (GeoObject o : objects()) if (o instanceof Point && o.getClass() == Point.class && ((Point) o).getX() == 0) a2 = (Point) o;
		MidPoint m2 = first(MidPoint.class);
		assertNotNull(a2);
		// Opening builds new objects rather than reusing the ones already in memory.
		assertNotSame(m, m2);
		// Moving A from (0,0) to (40,20) puts the reopened midpoint at ((40+60)/2, (20+40)/2) =
		// (50,30), and the circle's radius must still equal the distance from A to its radius
		// point, so the dependents were rebuilt with live links to their parents.
		drag(0, 0, 40, 20);
		assertEquals(40, a2.getX(), 1);
		assertEquals(50, m2.getX(), 1);
		assertEquals(30, m2.getY(), 1);
		assertEquals(a2.distance(first(Circle.class).getRadiusPoint()), first(Circle.class).getRadius(), 1e-6);
	}

	@Test
	public void labelColourIsKeptBySaveAndOpen() throws Exception {
		File dir = tmp.getRoot();
		edt(() -> {
			a.getLabel().setColor(Color.red);
			app.saveFile(new File(dir, "red.geo").getPath());
			area.setConstruction(new Construction(area, bar));
			app.openFile("red.geo", dir.getPath());
		});
		assertEquals(Color.red, first(Point.class).getLabel().getColor());
		// The midpoint never had a label colour set, and reopening must not give it one.
		assertNull(first(MidPoint.class).getLabel().getColor());
	}

	@Test
	public void openPreservingKeepsBothConstructions() throws Exception {
		File f = new File(tmp.getRoot(), "two.geo");
		int n = objects().size();
		edt(() -> app.saveFile(f.getPath()));
		// Opening the same file while preserving adds a second copy of all n objects beside the
		// originals.
		answering(f, () -> app.onMenuAction(new MenuItem(), Messages.get("msgMenuAbrirPreserv")));
		List<GeoObject> all = objects();
		assertEquals(2 * n, all.size());
		assertTrue(all.contains(a) && all.contains(b) && all.contains(m));
		List<Integer> ids = new ArrayList<>();
		for (GeoObject o : all) {
			// Every id must be distinct, so the added copies received ids of their own instead of
			// those of the originals.
			assertFalse("id " + o.getId() + " twice", ids.contains(o.getId()));
			ids.add(o.getId());
		}
		assertFalse(DrawingArea.appendMode);
	}

	@Test
	public void algorithmFileListsEveryObject() throws Exception {
		File f = new File(tmp.getRoot(), "tri.txt");
		edt(() -> app.saveAlgorithm(f.getPath()));
		String text = read(f);
		assertTrue(text.contains(Messages.get("msgCrtAlgCabecalho")));
		for (GeoObject o : objects()) {
			// Each object's encoding is the assertion message, so a failure names the missing
			// line.
			assertTrue(GeometryIO.encode(o, area), text.contains(GeometryIO.encode(o, area)));
		}
	}

	@Test
	public void gifHasTheDrawingsSizeAndShowsIt() throws Exception {
		File f = new File(tmp.getRoot(), "tri.gif");
		edt(() -> app.exportImage(f.getPath()));
		BufferedImage img = ImageIO.read(f);
		assertNotNull(img);
		// The image has the drawing area's size, and the pixel under the midpoint, mapped as for
		// mouse events, must not be white.
		assertEquals(area.getSize().width, img.getWidth());
		assertEquals(area.getSize().height, img.getHeight());
		PixelPoint p = DrawingArea.pixelOf(m);
		int rgb = img.getRGB((int) p.getX() - area.scrollX, (int) p.getY() - area.scrollY) & 0xffffff;
		assertNotEquals("the midpoint is drawn", 0xffffff, rgb);
	}

	@Test
	public void webPageNamesTheAppletAndItsGeoWrittenBesideIt() throws Exception {
		File f = new File(tmp.getRoot(), "page.html");
		answering(f, () -> app.onMenuAction(new MenuItem(), Messages.get("msgMenuExpHTML")));
		String html = read(f);
		assertTrue(html.contains("belvoza.AppWindow"));
		// The page refers to a .geo file named after the page, and that file holds exactly the
		// serialised construction.
		assertTrue(html.contains("value=\"page.geo\""));
		assertEquals(app.getHelper().serialize(area, area.getConstruction()), read(new File(tmp.getRoot(), "page.geo")));
	}

	@Test
	public void importedImageIsDrawn() throws Exception {
		File f = new File(tmp.getRoot(), "red.gif");
		BufferedImage red = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		// A 30 by 20 image of pure red; the exported drawing must contain exactly 600 such pixels,
		// so the image is expected whole and unscaled, with no other pixel of that colour.
		for (int x = 0; x < 30; x++) for (int y = 0; y < 20; y++) red.setRGB(x, y, 0xff0000);
		ImageIO.write(red, "gif", f);
		answering(f, () -> app.onMenuAction(new MenuItem(), Messages.get("msgMenuImportaImg")));
		assertNotNull(first(ImageItem.class));
		File shot = new File(tmp.getRoot(), "shot.gif");
		edt(() -> app.exportImage(shot.getPath()));
		BufferedImage img = ImageIO.read(shot);
		int reds = 0;
		for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) if ((img.getRGB(x, y) & 0xffffff) == 0xff0000) reds++;
		assertEquals(30 * 20, reds);
	}

	@Test
	public void badFileLeavesTheDrawingAsItWas() throws Exception {
		File dir = tmp.getRoot();
		// Text that is no construction, then a name that does not exist: neither open may change
		// the construction object, its objects or the tab's file name.
		Files.write(new File(dir, "bad.geo").toPath(), "isto não é uma construção\n".getBytes(StandardCharsets.UTF_8));
		Construction c = area.getConstruction();
		List<String> before = descriptions();
		String tab = app.getTabs().getFileName(app.getTabs().getSelectedIndex());
		edt(() -> app.openFile("bad.geo", dir.getPath()));
		edt(() -> app.openFile("missing.geo", dir.getPath()));
		assertSame(c, area.getConstruction());
		assertEquals(before, descriptions());
		assertEquals(tab, app.getTabs().getFileName(app.getTabs().getSelectedIndex()));
		// A file that cannot be written leaves the tab unsaved, and the status bar says so.
		answering(new File(dir, "no/such/dir/x.geo"), () -> app.onMenuAction(new MenuItem(), Messages.get("msgMenuGravar")));
		assertTrue(area.isModified());
		assertEquals(tab, app.getTabs().getFileName(app.getTabs().getSelectedIndex()));
		assertTrue(bar.statusBar.getMessage().startsWith(Messages.get("msgErroArqGraveImp")));
	}

	@Test
	public void saveAndSaveAsOverAnExistingFileWriteItOnceConfirmed() throws Exception {
		File f = new File(tmp.getRoot(), "old.geo");
		String text = app.getHelper().serialize(area, area.getConstruction());
		for (String command : new String[] { "msgMenuGravar", "msgMenuGravaComo" }) {
			// The file is made to exist with other content before each command, so an overwrite
			// confirmation appears; it is answered yes, and the file must then hold the serialised
			// construction in place of the old text.
			Files.write(f.toPath(), "velho".getBytes(StandardCharsets.UTF_8));
			pressWhileShowing(MessageDialog.class, Messages.get("msgSim"), () -> {
				try {
					answering(f, () -> app.onMenuAction(new MenuItem(), Messages.get(command)));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals(command, text, read(f));
		}
	}
}
