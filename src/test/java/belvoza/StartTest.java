/*
 * Checks that starting gives a showing window whose menu bar is the main menu, with a showing
 * toolbar and a drawing area that is the first tab. The exit test installs a SecurityManager whose
 * checkExit throws, so System.exit becomes a catchable SecurityException. The previous manager is
 * put back in finally.
 */
package belvoza;

import static org.junit.Assert.*;

import belvoza.text.Messages;
import belvoza.ui.ConfirmDialog;

import java.awt.MenuItem;
import java.io.File;
import java.security.Permission;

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

	@Test
	public void closeAsksWhileUnsavedAndExitsOnceSaved() throws Exception {
		BelvoZa app = TestApp.start();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so only exit is blocked.
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { throw new SecurityException("exit"); }
		});
		try {
			// With modified set, both exit paths show a ConfirmDialog; answering msgNao keeps the
			// window showing.
			app.getArea().modified = true;
			TestApp.pressWhileShowing(ConfirmDialog.class, Messages.get("msgNao"), () -> BelvoZa.requestExit(app));
			assertTrue(app.isShowing());
			// Arquivo > Sair asks the same.
			TestApp.pressWhileShowing(ConfirmDialog.class, Messages.get("msgNao"), () -> app.onMenuAction(new MenuItem(), Messages.get("msgMenuSair")));
			assertTrue(app.isShowing());
			File saved = File.createTempFile("saved", ".geo");
			app.saveFile(saved.getPath());
			// With nothing unsaved no dialog asks (the test's closer would answer it with "no"): it exits.
			try {
				BelvoZa.requestExit(app);
				fail("no exit after saving");
			} catch (SecurityException exit) {
			}
		} finally {
			System.setSecurityManager(before);
		}
	}
}
