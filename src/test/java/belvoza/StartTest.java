package belvoza;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void mainOpensWindowWithMenuToolBarAndDrawingArea() {
		BelvoZa app = TestApp.start();
		assertNotNull(app);
		assertTrue(app.isShowing());
		assertSame(app.getMainMenu(), app.getMenuBar());
		assertTrue(app.getMainMenu().getMenuCount() > 6);
		assertTrue(app.getToolBar().isShowing());
		assertNotNull(app.getArea());
		assertTrue(app.getArea().isShowing());
		assertSame(app.getArea(), app.getTabs().getAreas()[0]);
	}
}
