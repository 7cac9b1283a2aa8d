/*
 * Tests exercise mode by driving it as a user would: objects are selected, a menu command or
 * toolbar button is fired, and the result is read back from the exercise, the construction, the
 * objects' hidden flags, the status bar and the enabled state of menu items. Every test starts
 * from the construction built in setUp, and tearDown cancels the exercise so none outlives its
 * test.
 */
package belvoza;

import static org.junit.Assert.*;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import belvoza.control.ActionController;
import belvoza.core.Exercise;
import belvoza.model.GeoObject;
import belvoza.model.MidPoint;
import belvoza.model.Point;
import belvoza.model.Segment;
import belvoza.model.TextObject;
import belvoza.text.Messages;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.TabbedArea;

/** Exercises: create, cancel, send answer, new answer, subproblem. */
public class ExerciseTest {
	private BelvoZa app;
	private DrawingArea area;
	private ActionController controller;
	private Point a, b, c;
	private MidPoint m, n;

	/** Fresh drawing with A, B, C, segment AB, midpoints M of AB and N of BC. */
	@Before
	public void setUp() {
		app = TestApp.start();
		area = app.getArea();
		controller = app.getController();
		// Cancelled before the construction is replaced, so an exercise left running on this area
		// does not carry over to the new drawing.
		area.cancelExercise();
		area.setConstruction(new Construction(area, app.getToolBar()));
		a = area.createPoint(-2, 0);
		b = area.createPoint(2, 0);
		c = area.createPoint(0, 3);
		area.createSegment(a, b);
		m = area.createMidpoint(a, b);
		// N is built on B and C, which gives a second dependent object apart from M, used as a
		// second answer or as one that must stay shown.
		n = area.createMidpoint(b, c);
		area.deselectAll();
	}

	@After
	public void tearDown() {
		area.cancelExercise();
	}

	private void menu(String key) {
		// Goes through the same entry point as a menu click, where the command is matched by its
		// translated label.
		app.onMenuAction(new MenuItem(), Messages.get(key));
	}

	/** The teacher's exercise: the given objects become the answer. */
	private void create(GeoObject... answer) {
		area.deselectAll();
		for (GeoObject p : answer) area.select(p);
		menu("msgMenuExercicioCriar");
	}

	private void send(GeoObject... answer) {
		area.deselectAll();
		for (GeoObject p : answer) area.select(p);
		// Toolbar button 45 submits the current selection, and the verdict appears on the status
		// bar, as rightAnswerSucceeds and wrongAnswerFails check.
		controller.handleClick(app.getToolBar().buttons[45]);
	}

	private String status() {
		return app.getToolBar().statusBar.getMessage();
	}

	private MenuItem item(String key) {
		MenuBar bar = app.getMainMenu();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			MenuItem it = find(bar.getMenu(i), Messages.get(key));
			if (it != null) return it;
		}
		return null;
	}

	/**
	 * Depth-first search through nested submenus; returns the first item whose label matches, or
	 * null when none does.
	 */
	private MenuItem find(Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem it = menu.getItem(i);
			if (label.equals(it.getLabel())) return it;
			if (it instanceof Menu && find((Menu) it, label) != null) return find((Menu) it, label);
		}
		return null;
	}

	private boolean menuOn() {
		return item("msgMenuExercicioCancel").isEnabled() && item("msgMenuExpCurso").isEnabled()
				&& item("msgMenuExpCursoHTML").isEnabled();
	}

	@Test
	public void createHidesTheAnswerAndEnablesCancelAndCourseExports() {
		create(m);
		Exercise ex = area.getExercise();
		assertTrue(ex.inCourse());
		assertEquals(1, ex.getRequired().size());
		assertTrue(m.isHidden());
		// Only the chosen answer is hidden: the free point A and the other midpoint N stay
		// visible.
		assertFalse(a.isHidden() || n.isHidden());
		assertTrue(area.getConstruction().hasExercise());
		assertTrue(area.getConstruction().isExerciseItem(m));
		assertTrue(menuOn());
	}

	@Test
	public void createIsRefusedWithoutSelectionOrWithoutGivenFigure() {
		create();
		assertFalse(area.getExercise().inCourse());
		assertEquals(Messages.get("msgExercSelecione"), status());
		// Selecting only the free points A, B and C is refused too, with a different message, and
		// nothing is hidden.
		create(a, b, c);
		assertFalse(area.getExercise().inCourse());
		assertFalse(a.isHidden() || m.isHidden());
		assertEquals(Messages.get("msgExercSemFigura"), status());
	}

	@Test
	public void cancelShowsTheHiddenObjectsAgainAndResetsTheMenu() {
		create(m, n);
		assertTrue(m.isHidden() && n.isHidden());
		menu("msgMenuExercicioCancel");
		assertFalse(m.isHidden() || n.isHidden());
		assertFalse(area.getConstruction().hasExercise());
		assertFalse(area.getConstruction().isExerciseItem(m));
		assertFalse(area.getExercise().inCourse());
		assertFalse(item("msgMenuExercicioCancel").isEnabled() || item("msgMenuExpCursoHTML").isEnabled());
	}

	@Test
	public void rightAnswerSucceeds() {
		create(m);
		// The answer is built from the same points in reverse order, B then A, and still counts as
		// right.
		send(area.createMidpoint(b, a));
		assertEquals(Messages.get("msgExercCerto"), status());
	}

	@Test
	public void wrongAnswerFails() {
		create(m);
		// The midpoint of A and C lies elsewhere, so this answer is judged wrong.
		send(area.createMidpoint(a, c));
		assertEquals(Messages.get("msgExercErrado"), status());
	}

	@Test
	public void aTextIsJudgedByItsText() {
		// Both texts sit at the same place, so only their content, dez against onze, tells them
		// apart.
		TextObject t = new TextObject("dez", 10, 10), u = new TextObject("onze", 10, 10);
		area.getConstruction().addObject(t);
		create(t);
		area.getConstruction().addObject(u);
		send(u);
		assertEquals(Messages.get("msgExercErrado"), status());
	}

	@Test
	public void afterARecordingSendStaysOnAndJudges() {
		create(m);
		menu("msgMenuComecarScr");
		menu("msgMenuFinalizarScr"); // no step: no save dialog
		// Sending must stay available after a recording has started and stopped.
		assertTrue(item("msgMenuExercicioEnviar").isEnabled());
		area.select(area.createMidpoint(b, a));
		menu("msgMenuExercicioEnviar");
		assertEquals(Messages.get("msgExercCerto"), status());
	}

	@Test
	public void wrongCountGivesOneOrTwoAndEmptyAnswerIsSentEmpty() {
		create(m, n);
		area.select(a);
		// Two answers are required: sendAnswer returns 1 when fewer objects are selected and 2
		// when more, with both counts in the status message; with nothing selected it returns its
		// first argument unchanged, 7 here.
		assertEquals(1, controller.sendAnswer(0, null));
		assertTrue(status().contains("selecionados 1"));
		area.select(b);
		area.select(c);
		assertEquals(2, controller.sendAnswer(0, null));
		assertTrue(status().contains("pede 2 e foram selecionados 3"));
		area.deselectAll();
		assertEquals(7, controller.sendAnswer(7, null));
		assertEquals(Messages.get("msgExercRespVazia"), status());
	}

	@Test
	public void newAnswerDeletesOnlyTheStudentsObjectsAndResetStaysRefused() {
		create(m);
		// A given point is sent first, so the right answer d comes after an earlier try.
		send(a);
		MidPoint d = area.createMidpoint(a, b);
		send(d);
		assertEquals(Messages.get("msgExercCerto"), status());
		Construction cons = area.getConstruction();
		// Button 36 starts a new answer: it removes d, the object the student built, and leaves
		// the given figure in place.
		controller.handleClick(app.getToolBar().buttons[36]);
		assertFalse(cons.getPoints().contains(d));
		// the given point A sent before stays, and so does the hidden answer M built on it
		assertTrue(cons.getPoints().contains(a) && cons.getPoints().contains(m) && m.isHidden());
		// the deleted answer no longer counts: a wrong answer after it fails
		send(c);
		assertEquals(Messages.get("msgExercErrado"), status());
		// the reset armed by the new answer is refused while the exercise lasts
		controller.handleClick(app.getToolBar().buttons[24]);
		// The reset must not replace the construction, so the area still holds the same object
		// with B in it.
		assertSame(cons, area.getConstruction());
		assertTrue(cons.getPoints().contains(b));
	}

	@Test
	public void subproblemOpensATabWithTheGivenFigureOnly() {
		create(m);
		TabbedArea tabs = app.getTabs();
		int count = TabbedArea.getCount();
		// Button 46 opens the subproblem in a new tab appended after the existing ones, so its
		// area sits at index count.
		controller.handleClick(app.getToolBar().buttons[46]);
		assertEquals(count + 1, TabbedArea.getCount());
		DrawingArea sub = TabbedArea.getAreas()[count];
		Construction cons = sub.getConstruction();
		// Five points minus the hidden answer M leaves four, A, B, C and N, and the single other
		// object is segment AB.
		assertEquals(4, cons.getPoints().size());
		assertEquals(1, cons.getOthers().size());
		assertTrue(cons.getOthers().first() instanceof Segment);
		// The sub-tab is marked unmodified and closed, and this test's area is shown again.
		sub.modified = false;
		tabs.closeArea(sub, "");
		tabs.showArea(area);
	}
}
