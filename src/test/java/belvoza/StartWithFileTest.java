/*
 * Writes a one-point .geo file into a temporary directory under target and starts main with its
 * path given three ways: absolute without the ending, absolute with it, and relative to the
 * working directory. Each time the first tab must hold point A at (23,-11) and a file name ending
 * in tri.geo.
 */
package belvoza;

import static org.junit.Assert.*;

import belvoza.model.Point;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Start with a .geo file as the argument (in a JVM of its own: main makes a second window here). */
public class StartWithFileTest {
	@Test
	public void mainOpensTheFileArgumentWithOrWithoutItsEndingInTheFirstTab() throws Exception {
		File dir = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "start").toFile();
		Files.write(new File(dir, "tri.geo").toPath(), "belvoZa 1\nPoint|0||23,-11||0|0|A|1||\n".getBytes(StandardCharsets.UTF_8));
		for (String arg : new String[] { dir + "/tri", dir + "/tri.geo", "target/" + dir.getName() + "/tri" }) {
			BelvoZa.main(new String[] { arg });
			BelvoZa app = null;
			// main is void, so the window is found among the showing frames; it is disposed at the
			// end of each pass so the next pass finds only its own window.
			for (Frame f : Frame.getFrames()) if (f instanceof BelvoZa && f.isShowing()) app = (BelvoZa) f;
			assertSame(app.getArea(), app.getTabs().getAreas()[0]);
			assertEquals(1, app.getArea().getConstruction().getPoints().size());
			Point a = (Point) app.getArea().getConstruction().getPoints().get(0);
			assertEquals("A", a.getLabel().getText());
			assertEquals(23, a.getX(), 1e-9);
			assertEquals(-11, a.getY(), 1e-9);
			assertTrue(app.getTabs().getFileName(0).endsWith("tri.geo"));
			app.dispose();
		}
	}
}
