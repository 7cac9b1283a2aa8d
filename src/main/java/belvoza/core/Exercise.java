package belvoza.core;

import belvoza.BelvoZa;
import belvoza.geom.Polygon;
import belvoza.geom.Ray;
import belvoza.model.Circle;
import belvoza.model.Circle3;
import belvoza.model.CircleArc;
import belvoza.model.Constraint;
import belvoza.model.Figure;
import belvoza.model.GeoObject;
import belvoza.model.Line;
import belvoza.model.Locus;
import belvoza.model.ParallelLine;
import belvoza.model.PerpendicularLine;
import belvoza.model.Point;
import belvoza.model.Segment;
import belvoza.model.TextObject;
import belvoza.text.Messages;
import belvoza.ui.ConfirmDialog;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.MainMenu;
import belvoza.ui.ScriptRecorder;
import belvoza.ui.TabbedArea;

import java.awt.Label;
import java.awt.Panel;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Vector;

/**
 * Exercicio local de uma area de desenho: o professor seleciona os objetos da resposta (os
 * objetos exigidos), que ficam escondidos do aluno; o resto da construcao e a figura dada. O
 * aluno constroi, seleciona a resposta e a envia; cada objeto exigido e comparado com os do
 * aluno (mesmo tipo, mesma posicao) e o resultado aparece na barra de estado e num dialogo.
 */
public class Exercise {

   /** Painel de mensagens do exercicio. */
   public static class MessagePanel extends Panel {
      public Label messageLabel = new Label();

      public MessagePanel() {
         add(messageLabel);
      }
   }

   /** Em modo de montagem, a resposta enviada entra no exercicio em vez de ser conferida. */
   public static boolean buildMode = false;

   /**
    * These are shared by every area. setResult reports to the exercise that last received an
    * answer, and commands keeps the last result's text.
    */
   private static String commands = null;
   private static Exercise last = null;

   /** Exercicio animado: o script pode ser gravado a qualquer momento. */
   public boolean animated = false;
   public MessagePanel messagePanel = new MessagePanel();

   private DrawingArea area;
   private String script = null;
   private ObjectList responseList = new ObjectList();
   private ObjectList keyList = null;
   private ObjectList measureList = null;
   private ObjectList otherList = null;
   /** Objetos escolhidos pelo professor como resposta (null sem exercicio). */
   private ObjectList required = null;
   /** Objetos que o exercicio escondeu (para mostra-los de novo ao cancelar). */
   private ObjectList hidden = new ObjectList();

   public Exercise(DrawingArea area) {
      this.area = area;
   }

   public ObjectList getResponseList() { return responseList; }
   public ObjectList getKeyList() { return keyList; }
   public ObjectList getMeasureList() { return measureList; }
   public ObjectList getOtherList() { return otherList; }
   public void setKeyList(ObjectList l) { keyList = l; }
   public void setMeasureList(ObjectList l) { measureList = l; }
   public void setOtherList(ObjectList l) { otherList = l; }

   /** Objetos exigidos na resposta, ou null sem exercicio. */
   public ObjectList getRequired() { return required; }

   /** A figura dada pelo professor, ou null sem exercicio. */
   public ObjectList getTeacherObjects() { return required == null ? null : otherList; }

   /** Objetos escondidos pelo exercicio (nunca null). */
   public ObjectList getHiddenObjects() { return hidden; }

   /** True while no answer script was sent with this exercise. */
   public boolean hasEmptyScript() {
      // A script made only of blanks counts as empty.
      return script == null || script.trim().length() == 0;
   }

   /** An exercise is in course (created and not cancelled). */
   public boolean inCourse() {
      return required != null;
   }

   // ------------------------------------------------------------ create and cancel

   /**
    * Makes an exercise of the area's construction: the selected objects (and what depends on
    * them) become the hidden required objects, the rest the given figure. Returns the area's
    * exercise (a new one when it had none).
    */
   public static Exercise create(DrawingArea area) {
      // A new Exercise is not stored in the area here, so the caller keeps the returned one.
      Exercise ex = area.getExercise();
      if (ex == null)
         ex = new Exercise(area);
      ObjectList sel = area.getSelection();
      if (sel == null || sel.size() == 0) {
         ex.status(Messages.get("msgExercSelecione"));
         return ex;
      }
      // Copied before restore and deselectAll change the construction and the selection.
      Vector<GeoObject> chosen = items(sel);
      // Without this, objects still hidden by the previous exercise would be skipped by build as
      // already hidden, and cancel would never show them again.
      if (ex.inCourse())
         ex.restore();
      ex.required = new ObjectList();
      for (GeoObject o : chosen)
         ex.required.append(o);
      // build fails when every object with a non-negative id depends on the selection. required is
      // then reset so that no exercise stays in course.
      if (!ex.build()) {
         ex.required = null;
         ex.status(Messages.get("msgExercSemFigura"));
         return ex;
      }
      area.deselectAll();
      setMenu(area, true);
      // NUM counts only the selected objects, not the dependents hidden with them.
      ex.status(Messages.format("msgExercCriado", "NUM", "" + ex.required.size()));
      area.repaint();
      return ex;
   }

   /** Drops the area's exercise: the hidden objects show again. */
   public static void cancel(DrawingArea area) {
      Exercise ex = area.getExercise();
      if (ex == null || !ex.inCourse()) {
         if (ex != null)
            ex.status(Messages.get("msgExercErNao"));
         return;
      }
      ex.restore();
      ex.required = null;
      setMenu(area, false);
      ex.status(Messages.get("msgExercCancelado"));
      area.repaint();
   }

   /** Build mode: the selection is added to the required objects. */
   public void assemble(DrawingArea area) {
      // Unlike create, this keeps the earlier required objects and adds the selection to them
      // without repeats.
      this.area = area;
      ObjectList sel = area.getSelection();
      if (sel == null || sel.size() == 0)
         return;
      Vector<GeoObject> chosen = items(sel);
      // Saved first, since required is replaced below.
      ObjectList before = required;
      if (inCourse())
         restore();
      required = new ObjectList();
      if (before != null)
         for (GeoObject o : items(before))
            required.append(o);
      for (GeoObject o : chosen)
         if (!required.contains(o))
            required.append(o);
      if (!build()) {
         required = null;
         status(Messages.get("msgExercSemFigura"));
         return;
      }
      area.deselectAll();
      setMenu(area, true);
      status(Messages.format("msgExercCriado", "NUM", "" + required.size()));
   }

   /** Splits the construction into hidden (required and their dependents) and given objects. */
   private boolean build() {
      Construction c = area.getConstruction();
      IdentityHashMap<GeoObject, Boolean> closed = new IdentityHashMap<GeoObject, Boolean>();
      for (GeoObject o : items(required))
         addWithDependents(o, closed);
      Vector<GeoObject> all = allObjects(c);
      Vector<GeoObject> given = new Vector<GeoObject>();
      // Objects with a negative id never enter the given list.
      for (GeoObject o : all)
         if (!closed.containsKey(o) && o.getId() >= 0)
            given.add(o);
      // Returns before touching the construction, so a failed build leaves it as it was.
      if (given.size() == 0)
         return false;
      c.clearExercise(0, 1);
      c.clearExercise(0, 2);
      for (GeoObject o : given)
         c.addEntry(0, o.getId(), 2);
      c.buildExercise(given.size());
      hidden = new ObjectList();
      for (GeoObject o : all) {
         // Objects that were already hidden are not recorded, so restore leaves them hidden.
         if (closed.containsKey(o) && !o.isHidden()) {
            o.setHidden(true);
            o.setSelected(false);
            hidden.append(o);
         }
      }
      return true;
   }

   /** Shows the hidden objects again and empties the exercise lists. */
   private void restore() {
      // Only the objects this exercise hid are shown again.
      for (GeoObject o : items(hidden))
         o.setHidden(false);
      hidden = new ObjectList();
      Construction c = area.getConstruction();
      Vector<GeoObject> all = allObjects(c);
      c.clearExercise(0, 1);
      c.clearExercise(0, 2);
      // every object listed as given leaves the key list empty, so no id stays a key
      int n = 0;
      for (GeoObject o : all)
         if (o.getId() >= 0) {
            c.addEntry(0, o.getId(), 2);
            n++;
         }
      // buildExercise runs only when some object has an id. The given entries are cleared again
      // afterwards either way.
      if (n > 0)
         c.buildExercise(n);
      c.clearExercise(0, 2);
      keyList = null;
      measureList = null;
      otherList = null;
   }

   private static void addWithDependents(GeoObject o, IdentityHashMap<GeoObject, Boolean> closed) {
      // The identity map keeps objects apart even when equals would merge them. The check stops at
      // objects already seen, so shared dependents and cycles terminate.
      if (o == null || closed.containsKey(o))
         return;
      closed.put(o, Boolean.TRUE);
      ObjectList deps = o.getDependents();
      if (deps != null)
         for (GeoObject d : items(deps))
            addWithDependents(d, closed);
   }

   private static Vector<GeoObject> allObjects(Construction c) {
      Vector<GeoObject> v = new Vector<GeoObject>();
      // An object found in more than one list is kept once, at its first place.
      ObjectList[] lists = { c.getPoints(), c.getOthers(), c.getPolygons(), c.getMeasures() };
      for (ObjectList l : lists)
         for (GeoObject o : items(l))
            if (!v.contains(o))
               v.add(o);
      return v;
   }

   private static void setMenu(DrawingArea area, boolean on) {
      try {
         MainMenu m = area.getMainMenu();
         m.setCancelExerciseEnabled(on);
         m.setExportCourseEnabled(on);
         m.setExportCourseHtmlEnabled(on);
      } catch (Exception e) {
         // the applet's menu has no exercise items
      }
   }

   // ------------------------------------------------------------ answers

   /** Nothing selected: an empty answer, which is not right. */
   public void sendEmpty(boolean partial) {
      // Set even without an exercise, so a later setResult with a negative value clears this
      // panel.
      last = this;
      if (!inCourse()) {
         status(Messages.get("msgExercErNao"));
         return;
      }
      status(Messages.get("msgExercRespVazia"));
      messagePanel.messageLabel.setText(Messages.get("msgExercRespVazia"));
   }

   /**
    * Compares each required object with the student's objects (same kind and same place) and
    * sets the result: 1 when every required object is matched by a different answer object.
    */
   public void sendAnswer(DrawingArea area, Construction construction, ObjectList answer, String text) {
      this.area = area;
      last = this;
      // A null text keeps the script that was sent before.
      if (text != null)
         script = text;
      if (!inCourse()) {
         status(Messages.get("msgExercErNao"));
         return;
      }
      // A copy, so matched objects can be removed without touching the answer list.
      Vector<GeoObject> given = items(answer);
      boolean right = true;
      for (GeoObject r : items(required)) {
         GeoObject found = null;
         for (GeoObject s : given)
            if (same(r, s)) {
               found = s;
               break;
            }
         if (found == null) {
            right = false;
            break;
         }
         // Each answer object serves at most one required object, so two required points at the
         // same place need two answer points. Extra answer objects do not make the answer wrong.
         given.remove(found);
      }
      setResult(right ? 1 : 0, text);
   }

   /**
    * Shows a result: a negative value clears the last one; 0 wrong; a positive value right.
    * The text (answer commands) is kept with it.
    */
   public static void setResult(int value, String text) {
      // Stored for every value, negative ones included.
      commands = text;
      if (value < 0) {
         if (last != null)
            last.messagePanel.messageLabel.setText("");
         return;
      }
      String msg = Messages.get(value > 0 ? "msgExercCerto" : "msgExercErrado");
      if (last != null) {
         last.status(msg);
         last.messagePanel.messageLabel.setText(msg);
      }
      // The dialog is made for every non-negative value, even when no exercise has answered.
      new ConfirmDialog(Messages.get("msgExerciciosJan"), msg);
   }

   /** Same kind and same place, within a small tolerance; texts by their text. */
   static boolean same(GeoObject a, GeoObject b) {
      // Each instanceof branch also catches subtypes, so the specific kinds come first: CircleArc
      // before Circle, and Circle3, Ray and Line before Segment. Moving a branch down would
      // compare those objects by the wider rule.
      if (a == b)
         return true;
      if (a == null || b == null)
         return false;
      if (a instanceof Point)
         return b instanceof Point && near((Point) a, (Point) b);
      if (a instanceof CircleArc)
         return b instanceof CircleArc && same(((CircleArc) a).getCircle(), ((CircleArc) b).getCircle());
      if (a instanceof Circle) {
         if (!(b instanceof Circle) || b instanceof CircleArc)
            return false;
         Circle p = (Circle) a, q = (Circle) b;
         return near(p.getCenter(), q.getCenter()) && nearlyEqual(p.getRadius(), q.getRadius());
      }
      if (a instanceof Circle3) {
         if (!(b instanceof Circle3))
            return false;
         Circle3 p = (Circle3) a, q = (Circle3) b;
         // The ends may come in either order, and a must also contain b's middle point.
         boolean ends = (near(p.getFirst(), q.getFirst()) && near(p.getSecond(), q.getSecond()))
            || (near(p.getFirst(), q.getSecond()) && near(p.getSecond(), q.getFirst()));
         return ends && p.containsPoint(q.getMiddle());
      }
      if (a instanceof Ray) {
         if (!(b instanceof Ray))
            return false;
         // Compares the start point and the unit direction, so a ray matches only one with the
         // same start and the same sense.
         double[] p = lineOf((Segment) a), q = lineOf((Segment) b);
         return p != null && q != null && nearlyEqual(p[0], q[0]) && nearlyEqual(p[1], q[1])
            && nearlyEqual(p[2], q[2]) && nearlyEqual(p[3], q[3]);
      }
      if (a instanceof Line) {
         if (!(b instanceof Line) || b instanceof Ray)
            return false;
         double[] p = lineOf((Segment) a), q = lineOf((Segment) b);
         if (p == null || q == null)
            return false;
         // parallel directions and q's point on p's line
         double cross = p[2] * q[3] - p[3] * q[2];
         double off = (q[0] - p[0]) * p[3] - (q[1] - p[1]) * p[2];
         return nearlyEqual(cross, 0) && nearlyEqual(off, 0);
      }
      if (a instanceof Segment) {
         if (!(b instanceof Segment) || b instanceof Line || b instanceof Circle3)
            return false;
         Segment p = (Segment) a, q = (Segment) b;
         // The endpoints may come in either order.
         return (near(p.getFirst(), q.getFirst()) && near(p.getSecond(), q.getSecond()))
            || (near(p.getFirst(), q.getSecond()) && near(p.getSecond(), q.getFirst()));
      }
      if (a instanceof Polygon) {
         if (!(b instanceof Polygon))
            return false;
         Point[] p = ((Polygon) a).getVertices(), q = ((Polygon) b).getVertices();
         // The vertex counts must agree, and each vertex of a needs a near vertex of b, in any
         // order and from any start.
         if (p == null || q == null || p.length != q.length)
            return false;
         for (Point v : p) {
            boolean hit = false;
            for (Point w : q)
               hit = hit || near(v, w);
            if (!hit)
               return false;
         }
         return true;
      }
      if (a instanceof Locus) {
         if (!(b instanceof Locus) || ((Locus) b).samples == null)
            return false;
         Vector samples = ((Locus) b).samples;
         // About 20 of b's samples are checked against a. With 100 samples every 5th is checked;
         // with fewer than 40, every one.
         int stepBy = Math.max(1, samples.size() / 20);
         for (int i = 0; i < samples.size(); i += stepBy)
            if (!((Locus) a).contains((Point) samples.elementAt(i)))
               return false;
         // A locus without samples never matches.
         return samples.size() > 0;
      }
      if (a instanceof TextObject)
         return b instanceof TextObject && Objects.equals(((TextObject) a).getText(), ((TextObject) b).getText());
      if (a instanceof Constraint)
         return a.getClass() == b.getClass() && nearlyEqual(((Constraint) a).getValue(), ((Constraint) b).getValue());
      return false;
   }

   /** Unit-length direction form of a straight figure: {x, y, dx, dy}, or null. */
   private static double[] lineOf(Segment s) {
      Point p = s.getFirst();
      Point q = s.getSecond();
      double dx, dy;
      if (p != null && q != null && (p.getX() != q.getX() || p.getY() != q.getY())) {
         dx = q.getX() - p.getX();
         dy = q.getY() - p.getY();
      } else if (s instanceof ParallelLine || s instanceof PerpendicularLine) {
         Segment base = s instanceof ParallelLine ? ((ParallelLine) s).getBase() : ((PerpendicularLine) s).getBase();
         p = s instanceof ParallelLine ? ((ParallelLine) s).getPoint() : ((PerpendicularLine) s).getPoint();
         // The recursion follows base lines until one has two distinct points.
         double[] b = lineOf(base);
         if (b == null || p == null)
            return null;
         // A parallel line keeps the base direction. A perpendicular line turns it a quarter turn:
         // base (1, 0) gives (0, 1).
         dx = s instanceof ParallelLine ? b[2] : -b[3];
         dy = s instanceof ParallelLine ? b[3] : b[2];
      } else {
         return null;
      }
      double len = Math.sqrt(dx * dx + dy * dy);
      if (len == 0)
         return null;
      // The point is the first point or, for a parallel or perpendicular line without two distinct
      // points, the line's own point.
      return new double[] { p.getX(), p.getY(), dx / len, dy / len };
   }

   private static boolean near(Point p, Point q) {
      return p != null && q != null && nearlyEqual(p.getX(), q.getX()) && nearlyEqual(p.getY(), q.getY());
   }

   private static boolean nearlyEqual(double x, double y) {
      // The tolerance is an absolute 1e-6 for values up to 1 in size, and relative beyond that.
      // For example, 1000 and 1000.0005 differ by 0.0005, which is within 0.001, so they count as
      // equal.
      return Math.abs(x - y) <= 1e-6 * Math.max(1, Math.max(Math.abs(x), Math.abs(y)));
   }

   // ------------------------------------------------------------ subproblem

   /**
    * Opens a new tab with a copy of the exercise's given figure (the objects the student sees),
    * built again from its free points. Nothing else of the exercise goes with it.
    */
   public void openSubproblem(DrawingArea area) {
      this.area = area;
      // otherList must be set as well, not only required.
      if (!inCourse() || otherList == null) {
         status(Messages.get("msgExercErNao"));
         return;
      }
      BelvoZa app = area.getApplication();
      // Without an application there are no tabs for the subproblem.
      if (app == null) {
         status(Messages.get("msgExercSubSemAbas"));
         return;
      }
      // the given objects whose parents are all given, parents first (ids grow with building)
      Vector<GeoObject> objs = new Vector<GeoObject>();
      for (GeoObject o : items(otherList))
         if (!o.isHidden())
            objs.add(o);
      objs.sort((x, y) -> Integer.compare(x.getId(), y.getId()));
      boolean changed = true;
      // Repeats until nothing changes, since dropping one object may orphan later ones. Walking
      // backwards keeps remove(i) from skipping entries. Objects with no parents array are kept.
      while (changed) {
         changed = false;
         for (int i = objs.size() - 1; i >= 0; i--) {
            GeoObject[] ps = objs.get(i).getParents();
            if (ps == null)
               continue;
            for (GeoObject p : ps)
               if (p != null && !objs.contains(p)) {
                  objs.remove(i);
                  changed = true;
                  break;
               }
         }
      }
      // The new area is built by replaying the script of the kept objects, not by copying them.
      String text = ScriptRecorder.toScript(objs);
      DrawingArea subArea = new DrawingArea(app.getToolBar(), app);
      TabbedArea tabs = app.getTabs();
      tabs.addTab(Messages.get("msgExercSubproblema") + " " + subArea.getAreaTitle(), subArea);
      tabs.showArea(subArea);
      subArea.getScripts().replay(text);
      subArea.repaint();
      status(Messages.get("msgExercSubproblema"));
   }

   // ------------------------------------------------------------ helpers

   private static Vector<GeoObject> items(ObjectList l) {
      // A null list gives an empty vector. Callers loop over and remove from the copy, not the
      // list.
      Vector<GeoObject> v = new Vector<GeoObject>();
      if (l == null)
         return v;
      for (GeoObject o = l.first(); o != null; o = l.next())
         v.add(o);
      return v;
   }

   private void status(String msg) {
      // Any failure reaching the status bar falls back to standard output.
      try {
         area.getToolBar().statusBar.setMessage(msg);
      } catch (Exception e) {
         System.out.println("[Exercicio] " + msg);
      }
   }
}
