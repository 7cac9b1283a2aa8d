/*
 * Holds the objects of one geometric construction in per-kind lists (points, other figures,
 * polygons, measures, labels, loci, images, temporaries) and carries out the operations on them:
 * adding objects with fresh ids and undo records, selecting by point or rectangle, moving,
 * deleting and restoring, and writing text listings. Every object gets its id from the global
 * GeoObject counter, and the canvas is given the counter's new value after each change. In
 * exercise mode, sorted id arrays (key, other, measure, response) are searched by binarySearch,
 * and that keeps exercise items out of selection, listing and deletion. Most methods walk the
 * lists with first()/next() and print failures to the console instead of throwing them.
 */
package belvoza.ui;

import belvoza.core.Exercise;
import belvoza.core.ListUtil;
import belvoza.core.ObjectList;
import belvoza.core.ObjectRegistry;
import belvoza.core.Vectors;
import belvoza.geom.AngleMeasure;
import belvoza.geom.Arc;
import belvoza.model.AreaMeasure;
import belvoza.geom.CenterPoint;
import belvoza.model.Circle;
import belvoza.model.Circle2;
import belvoza.model.Circle3;
import belvoza.model.CircleArc;
import belvoza.geom.ComputedPoint;
import belvoza.geom.Conic;
import belvoza.geom.ConstrainedPoint;
import belvoza.model.Constraint;
import belvoza.geom.ConstructionSet;
import belvoza.geom.DependentPoint;
import belvoza.geom.DistanceMeasure;
import belvoza.model.Figure;
import belvoza.model.GeoObject;
import belvoza.model.ImageItem;
import belvoza.model.IntersectionPoint;
import belvoza.model.LabelObject;
import belvoza.model.Line;
import belvoza.geom.LineSegment;
import belvoza.model.Locus;
import belvoza.model.MidPoint;
import belvoza.model.ParallelLine;
import belvoza.model.PerpendicularLine;
import belvoza.model.Point;
import belvoza.model.PointRef;
import belvoza.model.ReflectedPoint;
import belvoza.geom.Polygon;
import belvoza.geom.Radius;
import belvoza.geom.Ray;
import belvoza.model.Segment;
import belvoza.geom.Semicircle;
import belvoza.geom.Tangent;
import belvoza.geom.TangentCircle;
import belvoza.geom.TangentLine;
import belvoza.model.TextObject;
import belvoza.io.GeometryIO;
import belvoza.io.TypeNames;
import belvoza.text.Messages;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.Rectangle;
import java.util.Vector;

//=====================================================
// Estruturas da construção geométrica e operação sobre elas:
//   Pontos, Figuras, e Objetos
//     Os objetos contém: Medidas, Rótulos e Abstração para área de desenho
//=====================================================
public class Construction {
  /**
   * Step in pixels of the diagonal cascade that addObjects uses for texts without a position. Both
   * offsets start at this value, and resetOffsets sets them back to it.
   */
  private static int pixelStep = 5;
  private int offsetX = pixelStep;
  private int offsetY = pixelStep;
  public void resetOffsets() {offsetX = pixelStep; offsetY = pixelStep;}
  /**
   * Fallback font for the hit boxes of measures whose own font is null.
   */
  private static Font labelFont = new Font("Arial", Font.PLAIN, 12);
  private static String logPrefix = "[Construcao!ListaObjetos(Lista)]";
  StatusBar statusBar;
  /**
   * This field is static, so one lock covers every Construction. While it is set, setRecording
   * changes the recording flag but leaves the main menu alone.
   */
  private static boolean locked;
  public static boolean getLocked() {return locked;}
  public static void setLocked(boolean lock) {
    locked = lock;
  }
  private static boolean debug = false;
  /**
   * Minimum width of the number column in listings. padLabel fills shorter numbers with blanks on
   * the left.
   */
  private static int labelWidth = 4;

  /**
   * points holds Point objects only. others holds the remaining figures, loci included. polygons
   * holds Polygon and CircleArc objects; addObject shows this routing.
   */
  private ObjectList points;
  private ObjectList others;
  private ObjectList measures;
  /**
   * labels holds the label objects of figures. addObject, removeFromLists and restoreObject keep
   * it in step, and findLabelsAt and findLabelNear search it.
   */
  private ObjectList labels;
  private ObjectList polygons;
  private ObjectList loci;
  /**
   * Objects whose state was changed for display. clearTemporaries gives each one back its saved
   * state and then starts a new list.
   */
  private ObjectList temporaries;
  private ObjectList images;

  private DrawingArea canvas;

  public ObjectList getPoints() {return points;}
  public ObjectList getOthers() {return others;}
  public ObjectList getMeasures() {return measures;}
  public ObjectList getImages() {return images;}
  public ObjectList getTemporaries() {return temporaries;}
  public ObjectList getLoci() {return loci;}
  public void setPolygons(ObjectList polys) {polygons = polys;}
  public ObjectList getPolygons() {return polygons;}

  private ToolBar toolBar = null;

  /**
   * Per-section counters that buildSummary resets. describeList adds to the counter for its type,
   * and it also sums all of them to carry the numbering on from earlier sections.
   */
  private int pointCount = 0;
  private int otherCount = 0;
  private int polygonCount = 0;
  private int locusCount = 0;
  private int distanceCount = 0;
  private int measureCount = 0;
  private int imageCount = 0;

  public DrawingArea getCanvas() {return canvas;}
  public void setCanvas(DrawingArea area) {canvas = area;}
  /**
   * While true, each object added (and the axes in resetCoordinates) is also stored as an exercise
   * response, unless the undo manager is busy.
   */
  private boolean recording = false;
  public boolean getRecording() {return recording;}

  public void initialize() {}

  public void setRecording(boolean state) {
    recording = state;
    // When the construction is locked, only the flag changes and the menu keeps its current state.
    if (!locked) {
      canvas.getMainMenu().setRecording(state);
      if (state) {
        canvas.getMainMenu().setEditable(false);
        canvas.getMainMenu().setSaveEnabled(true);
        canvas.getMainMenu().setRebuildEnabled(true);
        // When the recording is not animated, the script item ends up enabled only if the exercise
        // script is empty. An animated exercise always enables it.
        if (!canvas.getExercise().animated) {
          canvas.getMainMenu().setScriptEnabled(false);
          if (canvas.getExercise().hasEmptyScript()) {
            canvas.getMainMenu().setScriptEnabled(true);
          }
          else {
            canvas.getMainMenu().setScriptEnabled(false);
          }
        }
        else canvas.getMainMenu().setScriptEnabled(true);
      }
      else {
        canvas.getMainMenu().setEditable(true);
        canvas.getMainMenu().setSaveEnabled(false);
        canvas.getMainMenu().setRebuildEnabled(false);
        canvas.getMainMenu().setScriptEnabled(false);
        // Stopping the recording reselects the current tool, if there is one, so the tool bar goes
        // back to its normal state. toolBar must be non-null on this path.
        if (toolBar.getCurrentTool() != null) toolBar.selectTool(toolBar.getCurrentTool(), true);
      }
    }
  }

  /**
   * Id arrays for exercise mode. They are searched only with binarySearch, so measureIds,
   * othersIds and responseIds are filled through an ordered insert. keyIds is filled instead by
   * buildExercise, in key-list order.
   */
  private int[] responseIds = null;
  private int[] othersIds;
  private int[] keyIds;
  private int[] measureIds;
  private ObjectList responses = null;
  public ObjectList getResponses() {
    return responses;
  }

  /**
   * Records od as a student response. The object goes into responses and into the exercise's
   * response list in call order, while its id goes into responseIds at its sorted position. If the
   * exercise has no response list, nothing is recorded, not even in responses.
   */
  private void addResponse(GeoObject od) {
    int id = od.getId();
    if (canvas.getExercise().getResponseList() == null) {
      System.out.println("[Crt] insira ordenado erro: não é exercício?");
      return;
    }
    if (responses == null) {
      responses = new ObjectList();
    }
    responses.add(od);
    if (responseIds == null) {
      responseIds = new int[1];
      responseIds[0] = id;
      canvas.getExercise().getResponseList().append(od);
    } else {
      // The loop finds the first stored id that is not smaller than the new one, and the copies
      // below shift the rest one slot to the right. For example, {3,7,9} with id 8 stops at pos 2
      // and gives {3,7,8,9}. An equal id is kept, and the new one goes before it.
      int length = responseIds.length;
      int pos = 0;
      while (pos < length && responseIds[pos] < id) {
        pos = pos + 1;
      }
      int newLength = length + 1;
      int[] newResponseIds = new int[newLength];
      // copy responses before insertion point
      for (int i = 0; i < pos; i++) {
        newResponseIds[i] = responseIds[i];
      }
      // insert new id
      newResponseIds[pos] = id;
      canvas.getExercise().getResponseList().append(od);
      // copy responses after insertion point
      for (int i = pos + 1; i < newLength; i++) {
        newResponseIds[i] = responseIds[i - 1];
      }
      // replace the old array with the new one
      responseIds = newResponseIds;
    }
  }

  /**
   * Unhighlights and unselects every object in the exercise key list and measure list, and
   * restores the temporaries. Objects outside those two lists keep their flags.
   */
  public void clearSelection() {
    GeoObject od = null;
    Exercise exercise = canvas.getExercise();
    ObjectList list = exercise.getKeyList();

    od = (list==null) ? null : list.first();
    while (od != null) {
      od.setHighlighted(false);
      od.setSelected(false);
      od = (list==null) ? null : list.next();
    }

    clearTemporaries();

    list = exercise.getMeasureList();
    od = (list==null) ? null : list.first();
    while (od != null) {
      od.setHighlighted(false);
      od.setSelected(false);
      od = (list==null) ? null : list.next();
    }
  }

  public void clearTemporaries() {
    // Each temporary gets its saved state back before the list is replaced, so no object is left
    // in its temporary display state.
    GeoObject od = temporaries.first();
    while (od != null) {
      od.setState(od.getSavedState());
      od = temporaries.next();
    }
    temporaries = new ObjectList();
    // The exercise message panel is optional, so its text is cleared only when the panel exists.
    if (canvas.getExercise().messagePanel != null)
      canvas.getExercise().messagePanel.messageLabel.setText("");
    canvas.repaint();
  }

  /**
   * Step 1 forgets the measure ids and gives the exercise an empty measure list. Step 2 does the
   * same for the other ids and the other list. Any other step changes nothing.
   */
  public void clearExercise(int gabCode, int stepCode) {
    if (stepCode == 1) {
      measureIds = null;
      canvas.getExercise().setMeasureList(new ObjectList());
    }
    else if (stepCode == 2) {
      othersIds = null;
      canvas.getExercise().setOtherList(new ObjectList());
    }
  }

  /**
   * Registers an id as an exercise entry for the given step (1 for measures, 2 for others) and
   * keeps the array sorted for binarySearch. Other steps are ignored. An id added twice is stored
   * twice.
   */
  public void addEntry(int gab, int id, int step) {
    if (step == 1) {
      measureIds = appendSorted(measureIds, id);
    }
    if (step == 2) {
      othersIds = appendSorted(othersIds, id);
    }
  }

  public void buildExercise(int nGabs) {
    // Splits the construction's objects among the exercise lists and records the key ids. It needs
    // the other ids from addEntry. With none, or with more other ids than nGabs, it only logs and
    // returns. For example, nGabs 2 with 3 other ids gives 2+1-3 = 0, which is below 1.
    if (this.othersIds == null) {
      System.err.println("Erro: ao tentar construir listas de exercicio - vetor de entradas vazio!");
      return;
    }
    if (nGabs+1 - this.othersIds.length < 1) {
      System.err.println("Erro: ao tentar construir listas de exercicio - vetor de entradas sem elementos!");
      return;
    }

    GeoObject od = null;
    Exercise exercise;
    // If getting the exercise fails, the recording also ends.
    try {
      exercise = canvas.getExercise();
    }
    catch (Exception Err) {
      recording = false;
      System.err.println("Erro: ao tentar construir listas de exercicio: "+Err);
      return;
    }

    // Only the key list is replaced. The other and measure lists receive objects on top of
    // whatever they already hold; clearExercise is what empties them.
    exercise.setKeyList(new ObjectList());

    // Distribute the objects among the exercise lists
    od = points.first();
    while (od != null) {
      if (isOther(od.getId())) {
        exercise.getOtherList().append(od);
      }
      else if (isMeasure(od.getId())) {
        exercise.getMeasureList().append(od);
      }
      else if (!isResponse(od)) {
        exercise.getKeyList().append(od);
      }
      od = points.next();
    }

    od = others.first();
    while (od != null) {
      if (isOther(od.getId())) {
        exercise.getOtherList().append(od);
      }
      else if (isMeasure(od.getId())) {
        exercise.getMeasureList().append(od);
      }
      else if (!isResponse(od)) {
        exercise.getKeyList().append(od);
      }
      od = others.next();
    }

    od = polygons.first();
    while (od != null) {
      if (isOther(od.getId())) {
        exercise.getOtherList().append(od);
      }
      else if (isMeasure(od.getId())) {
        exercise.getMeasureList().append(od);
      }
      else if (!isResponse(od)) {
        exercise.getKeyList().append(od);
      }
      od = polygons.next();
    }

    od = measures.first();
    while (od != null) {
      if (isOther(od.getId())) {
        exercise.getOtherList().append(od);
      }
      else if (isMeasure(od.getId())) {
        exercise.getMeasureList().append(od);
      }
      else if (!isResponse(od)) {
        exercise.getKeyList().append(od);
      }
      od = measures.next();
    }

    // keyIds copies the key-list ids in list order. isKey binary-searches this array, so it relies
    // on those ids being in ascending order.
    int key = 0;
    int n = exercise.getKeyList().size();
    GeoObject node = exercise.getKeyList().first();
    keyIds = new int[n];
    for (int i = 0; i < n; i++) {
      if (node != null) {
        key = node.getId();
        keyIds[i] = key;
      } else {
        System.out.println(" - [Crt] entrada gabarito null ");
      }
      node = exercise.getKeyList().next();
    }

    // An empty measure list is only reported. The method still finishes, with the key ids set.
    if (exercise.getMeasureList() == null || exercise.getMeasureList().size() == 0) {
      System.out.println("Erro: ao tentar recuperar dados de exercício: gabarito vazio!");
    }
  }

  // Public API
  public boolean isResponse(GeoObject od) {
    // Each of these lookups returns false while its array is null. So before any exercise data
    // exists, nothing counts as a response, key, other or measure.
    if (responseIds == null) return false;
    return binarySearch(0, responseIds.length, od.getId(), responseIds);
  }

  public boolean isKey(int key) {
    if (keyIds != null)
      return binarySearch(0, keyIds.length, key, keyIds);
    return false;
  }

  public boolean isOther(int key) {
    if (othersIds != null)
      return binarySearch(0, othersIds.length, key, othersIds);
    return false;
  }

  public boolean isMeasure(int key) {
    if (measureIds != null)
      return binarySearch(0, measureIds.length, key, measureIds);
    return false;
  }

  // Deny access the predefined key elements
  public boolean isExerciseItem(GeoObject od) {
    // Decides whether od belongs to the exercise, which keeps it out of selection, listing and
    // deletion.
    if (od == null) return false;

    int key = od.getId();
    // Id -1 marks an object outside the numbered construction. A label answers for its owner, and
    // any other such object counts as an exercise item.
    if (key == -1) {
      if (od instanceof LabelObject) {
        return isExerciseItem(((LabelObject) od).getOwner());
      }
      else return true;
    }
    // Neither keys nor measures are free objects to be cleared or selected
    return isKey(key) || isMeasure(key);
  }

  // Keys and measures not listed as others are hidden from selection and manipulation
  public boolean isExerciseHidden(GeoObject od) {
    // Uses the same id -1 rule as isExerciseItem. For numbered objects, keys are always hidden,
    // while measures are hidden only when they are not also listed as others. For example, id 12
    // in both measureIds and othersIds stays visible.
    if (od == null) return false;

    int key = od.getId();
    if (key == -1) {
      if (od instanceof LabelObject) {
        return isExerciseItem(((LabelObject) od).getOwner());
      }
      else return true;
    }
    return isKey(key) || (isMeasure(key) && !isOther(key));
  }

  // Helper operations
  /**Insert new element in sorted array*/
  public static int[] appendSorted(int[] array, int element) {
    int[] newArray;
    int i = 0;
    int n = 0;

    // A null array stands for an empty one, so the first insert yields a one-element array. The
    // input array is never changed; a new array is always returned.
    if (array == null) {
      newArray = new int[1];
      newArray[0] = element;
      return newArray;
    }

    n = array.length;
    newArray = new int[n + 1];
    // Inserção: find the first stored value not smaller than the element (i reaches n when the
    // element is the largest), then shift the values from i one slot right and put the element at
    // i, so {2,5,8,9} + 7 gives {2,5,7,8,9}.
    i = 0;
    while (i < n && array[i] < element) i++;
    for (int j = 0; j < i; j++) {
      newArray[j] = array[j];
    }
    newArray[i] = element;
    for (int j = i; j < n; j++) {
      newArray[j + 1] = array[j];
    }
    return newArray;
  }

  /**
   * Recursive search over the half-open range [begin, end) of an ascending array. For example,
   * searching {2,5,8,9} for 6: mid 2 holds 8, so the range becomes [0,2); mid 1 holds 5, so it
   * becomes [2,2), which is empty, giving false. An unsorted array gives wrong answers without any
   * error.
   */
  public boolean binarySearch(int begin, int end, int key, int[] elements) {
    int mid = 0;
    if (begin < end) {
      // (begin+end)/2 rounds down, so mid always lies inside [begin,end) and each call makes the
      // range smaller.
      mid = (begin + end) / 2;
      if (elements[mid] == key)
        return true;
      else if (elements[mid] < key)
        return binarySearch(mid + 1, end, key, elements);
      else
        return binarySearch(begin, mid, key, elements);
    }
    else return false;
  }

  /**
   * Forgets every exercise id array, so no object counts as key, other, measure or response any
   * more. The exercise's own lists are left as they are.
   */
  public void clearAll() {
    // Forget the exercise ids
    othersIds = null;
    keyIds = null;
    measureIds = null;
    responseIds = null;

    clearTemporaries();
  }

  public int countObjects() {
    // Points are not counted. Labels and temporaries are, and a locus is counted twice: once in
    // others and once in loci.
    return others.size() + measures.size() + labels.size() + polygons.size() + loci.size() + temporaries.size();
  }

  //---------------------------------------------------------
  // M O D E L   C O N S T R U C T I O N
  //---------------------------------------------------------

  /**Set drawing area and status bar to show the labels of objects.*/
  public Construction(DrawingArea area, ToolBar bar) {
    // Unless ids are to be kept, the global id counter restarts at 0, so the first object added
    // gets id 0. The canvas then receives the same next id.
    if (!DrawingArea.keepIds) GeoObject.setNextId(0);
    canvas = area;
    toolBar = bar;
    canvas.setNextId(GeoObject.getNextId());

    // The registry maps label texts to figures. addObject registers every labelled figure in it.
    canvas.registry = new ObjectRegistry(canvas);
    // Without a tool bar, statusBar stays unset, and only the console reports it.
    if (bar != null) {
      statusBar = bar.statusBar;
    }
    else System.err.println("Erro em construção: barra de \"status\" ainda não está definida!");

    points = new ObjectList();
    others = new ObjectList();
    labels = new ObjectList();
    measures = new ObjectList();
    polygons = new ObjectList();
    loci = new ObjectList();
    images = new ObjectList();
    temporaries = new ObjectList();
    // responses starts as an empty list rather than null, so restoreObject's recording check can
    // pass before any response has been added.
    responses = new ObjectList();
  }

  /**
   * Adds each object in array order, then places any text whose pixel has a negative coordinate.
   * Returns this so that calls can be chained.
   */
  public Construction addObjects(GeoObject[] objects) {
    int nObjects = objects.length;
    PixelPoint p;

    for (int i = 0; i < nObjects; i++) {
      addObject(objects[i]);
      if (objects[i] instanceof TextObject) {
        p = ((TextObject) objects[i]).getPixel();
        long x = p.getX();
        long y = p.getY();
        boolean adjust = false;
        // Texts without a position are placed in a diagonal cascade
        if (x < 0) {
          offsetX = offsetX + pixelStep;
          x = offsetX;
          adjust = true;
        }
        if (y < 0) {
          offsetY = offsetY + pixelStep;
          y = offsetY;
          adjust = true;
        }
        if (adjust) {
          System.out.println(" [Crt] "+objects[i].getId()+" "+objects[i]+" (px.x,px.y)=("
              +p.getX()+","+p.getY()+") -> ("+x+","+y+")");
          p.setLocation(x,y);
        }
      }
    }
    return this;
  }

  // ---------------------------------------------
  // Actions
  private void updateSelection(GeoObject od, boolean negativeSelection) {
    // Deselects od when it lies outside a selection rectangle. With negativeSelection set,
    // tool-bar mode 5 leaves the selection unchanged.
    if (negativeSelection) {
      if (canvas.getToolBar().getMode() == 5) return;
    }
    if (od.isSelected()) {
      od.setSelected(false);
      canvas.deselect(od);
    }
  }

  /**Inserts into the selection list every object that is not an exercise item.*/
  public GeoObject[] collectAll() {
    GeoObject od = null;

    // resetSelection can leave the selection null, so an empty list is created before anything is
    // added.
    canvas.resetSelection();
    if (canvas.getSelection() == null)
      canvas.setSelection(new ObjectList());
    od = (Figure)points.first();
    while (od != null) {
      if (isExerciseItem(od)) {
        od = (Figure)points.next();
        continue;
      }
      od.setSelected(true);
      canvas.getSelection().add(od);
      od = (Figure)points.next();
    }

    od = (Figure)others.first();
    while (od != null) {
      if (isExerciseItem(od)) {
        od = (Figure)others.next();
        continue;
      }
      od.setSelected(true);
      canvas.getSelection().add(od);
      od = (Figure)others.next();
    }

    od = (Figure)polygons.first();
    while (od != null) {
      if (isExerciseItem(od)) {
        od = (Figure)polygons.next();
        continue;
      }
      od.setSelected(true);
      canvas.getSelection().add(od);
      od = (Figure)polygons.next();
    }

    od = images.first();
    while (od != null) {
      if (isExerciseItem(od)) {
        od = images.next();
        continue;
      }
      od.setSelected(true);
      canvas.getSelection().add(od);
      od = images.next();
    }

    od = measures.first();
    while (od != null) {
      if (isExerciseItem(od)) {
        od = measures.next();
        continue;
      }
      od.setSelected(true);
      canvas.getSelection().add(od);
      od = measures.next();
    }

    canvas.repaint();
    // extractMarked adds the ancestors of each selected object and returns all selected objects as
    // an array, or null when none are selected.
    return extractMarked();
  }

  /**Insert in the list of selected items all measures.*/
  public Constraint[] collectMeasures() {
    // Selects every non-exercise measure and adds it to the canvas selection, which must already
    // exist. The result lists all selected measures, including any that were selected earlier.
    Constraint measure = null;

    measure = (Constraint)measures.first();
    while (measure != null) {
      if (isExerciseItem(measure)) {
        measure = (Constraint)measures.next();
        continue;
      }
      measure.setSelected(true);
      canvas.getSelection().add(measure);
      measure = (Constraint)measures.next();
    }
    return collectActiveMeasures();
  }

  /** Collects the objects a given object is built on, marking them as selected. */
  private ObjectList findAncestors(GeoObject od) {
    // This walks the parents of the object, and for figures their measures too,
    // recursively. It returns the object followed by everything reached.
    GeoObject[] father = null;
    Figure fig = null;
    Constraint rel = null;

    if (od == null)
      return null;

    ObjectList ancestors = new ObjectList();
    ancestors.add(od);

    // Marking the object before recursing stops cycles and repeated visits. A marked object is not
    // walked again until extractMarked clears the marks.
    od.setMarked(true);

    if (od instanceof Figure) {
      fig = (Figure) od;
      father = fig.getParents();
    }
    else if (od instanceof Constraint) {
      rel = (Constraint) od;
      father = rel.getParents();
    }
    // An object that is neither a figure nor a constraint, or that has no parents, ends the walk
    // with just itself.
    if (father == null) return ancestors;

    // All parents are listed, exercise items included, but only parents that are unmarked and not
    // exercise items are walked further and selected.
    ancestors.addAll(father);
    GeoObject g = null;
    for (int i = 0; i < father.length; i++) {
      g = father[i];
      if (g != null) {
        if (!g.isMarked() && !isExerciseItem(g)) ancestors.addAll(findAncestors(father[i]));
        if (!g.isSelected() && !isExerciseItem(g)) g.setSelected(true);
      }
    }

    // The figure's measures are walked in the same way as its parents, so measures built on the
    // figure count among the objects found.
    if (fig != null) {
      ObjectList list = fig.getMeasures();
      // A figure whose measure list is null makes the whole call return null, which selectAncestors
      // treats as nothing to select.
      if (list == null) return null;
      g = list.first();
      while (g != null){
        if (!g.isMarked() && !isExerciseItem(g)) ancestors.addAll(findAncestors(g));
        if (!g.isSelected() && !isExerciseItem(g)) g.setSelected(true);
        g = list.next();
      }
    }

    return ancestors;
  }

  /**
   * Selects every object that findAncestors returned, including od itself. findAncestors has
   * already selected the parents as it went.
   */
  private void selectAncestors(GeoObject od) {
    ObjectList ancestors = findAncestors(od);
    if (ancestors == null) return;

    GeoObject ancestor = ancestors.first();
    while (ancestor != null) {
      ancestor.setSelected(true);
      ancestor = ancestors.next();
    }
  }

  /**
   * Gathers every selected object in list order: points, others, polygons, measures, images.
   * Labels and temporaries are not scanned, and loci are reached only through others.
   */
  private ObjectList collectMarked() {
    ObjectList marked = new ObjectList();
    GeoObject od = null;

    od = (Figure)points.first();
    while (od != null) {
      if (od.isSelected()) {
        marked.append(od);
      }
      od = (Figure)points.next();
    }

    od = (Figure)others.first();
    while (od != null) {
      if (od.isSelected()) {
        marked.append(od);
      }
      od = (Figure)others.next();
    }

    od = (Figure)polygons.first();
    while (od != null) {
      if (od.isSelected()) {
        marked.append(od);
      }
      od = (Figure)polygons.next();
    }

    // Collect measures
    od = measures.first();
    while (od != null) {
      if (od.isSelected()) {
        marked.append(od);
      }
      od = measures.next();
    }

    od = images.first();
    while (od != null) {
      if (od.isSelected()) {
        marked.append(od);
      }
      od = images.next();
    }

    return marked;
  }

  /** Walks the dependents (and their measures) of an object, breadth first. */
  private ObjectList collectDependents(GeoObject od) {
    // Breadth first: the dependents Vector is both the result and the queue, and index points at
    // the object being expanded. For example, if A has dependent s and s has dependent t, the
    // Vector grows [A] → [A,s] → [A,s,t].
    if (od == null)
      return null;
    Vector dependents = new Vector();
    GeoObject current = od;
    int index = 0;
    while (current != null) {
      // contains guards only the current object. Children and measures are appended as they come,
      // so an object reached twice appears twice, and deleteSelected removes the repeats
      // afterwards.
      if (!dependents.contains(current)) {
        dependents.addElement(current);
      }
      ObjectList children = current.getDependents();
      // An object with a null dependent list ends the whole walk, not only its own branch.
      if (children == null) {
        break;
      }
      // The measures follow the dependents in the walk; the object's own lists are left as they are.
      dependents = Vectors.addAll(Vectors.addAll(dependents, children), current.getMeasures());
      // Moves to the next queued object. When index reaches the last element, the walk ends.
      try {
        if (index + 1 < dependents.size()) {
          index++;
          current = (GeoObject) dependents.elementAt(index);
          continue;
        }
        current = null;
      } catch (Exception err) {
        System.err.println("Erro: em construcao, ao tentar pegar dependentes de "
            + GeometryIO.encode(current, canvas) + ": " + err);
        current = null;
      }
    }
    ObjectList result = new ObjectList();
    for (int i = 0; i < dependents.size(); i++) {
      result.add((GeoObject) dependents.elementAt(i));
    }
    return result;
  }

  /**
   * Works in two passes. First, each selected non-exercise object pulls in its ancestors. Then
   * every selected object is copied into an array and unmarked. Returns null when nothing is
   * selected.
   */
  public GeoObject[] extractMarked() {
    GeoObject od = null;
    GeoObject[] marked = null;
    ObjectList lista = null;
    GeoObject geo = null;
    int i = 0;

    od = (Figure)points.first();
    while (od != null) {
      if (od.isSelected() && !isExerciseItem(od))
        selectAncestors(od);
      od = (Figure)points.next();
    }
    od = (Figure)others.first();
    while (od != null) {
      if (od.isSelected() && !isExerciseItem(od))
        selectAncestors(od);
      od = (Figure)others.next();
    }
    od = (Figure)polygons.first();
    while (od != null) {
      if (od.isSelected() && !isExerciseItem(od))
        selectAncestors(od);
      od = (Figure)polygons.next();
    }
    od = measures.first();
    while (od != null) {
      if (od.isSelected() && !isExerciseItem(od))
        selectAncestors(od);
      od = measures.next();
    }

    od = images.first();
    while (od != null) {
      if (od.isSelected() && !isExerciseItem(od))
        selectAncestors(od);
      od = images.next();
    }

    lista = collectMarked();
    if (lista.size() > 0) {
      marked = new GeoObject[lista.size()];
      geo = lista.first();
      while (geo != null) {
        marked[i] = geo;
        i = i + 1;
        // Marks set by findAncestors are cleared here so the next extraction starts fresh.
        geo.setMarked(false); // unmark after putting it in the list
        geo = lista.next();
      }
      return marked;
    } else
      return null;
  }

  /**
   * Builds the summary section by section. The counters are reset first so that describeList can
   * number objects continuously across sections. The closing total sums the counters, so only
   * objects actually listed are counted.
   */
  public String buildSummary() {
    String aux = "";
    String s = "";
    int total = 0;
    pointCount = 0;
    otherCount = 0;
    polygonCount = 0;
    locusCount = 0;
    distanceCount = 0;
    measureCount = 0;
    imageCount = 0;
    // The points heading uses the type name of Point from TypeNames. The other headings come from
    // Messages.
    String nomePonto = TypeNames.nameOf(TypeNames.typeOf(new Point()));

    aux = describeList(points, 0);
    // != compares references. This works because describeList returns its own empty literal when
    // it appends nothing, and Java interns equal string literals.
    if (aux != "") {
      s = new String("\n- " + nomePonto + "s\n");
      s = s + aux;
    }

    aux = describeList(others, 4);
    if (aux != "") {
      s = s + new String("\n- "+Messages.get("msgCrtOutros")+"\n");
      s = s + aux;
    }

    aux = describeList(loci, 2);
    if (aux != "") {
      s = s + new String("\n- "+Messages.get("msgCrtLocus")+"\n");
      s = s + aux;
    }

    aux = describeList(polygons, 1);
    if (aux != "") {
      s = s + new String("\n- "+Messages.get("msgCrtPoligonos")+"\n");
      s = s + aux;
    }

    // measures is described twice: type 5 keeps only texts, and type 6 below keeps only the
    // measures that are not texts.
    aux = describeList(measures, 5);
    if (aux != "") {
      s = s + new String("\n- "+Messages.get("msgCrtTxt")+"\n");
      s = s + aux;
    }

    aux = describeList(images, 3);
    if (aux != "") {
      s = s + new String("\n- "+Messages.get("msgCrtImg")+"\n");
      s = s + aux;
    }

    aux = describeList(measures, 6); // Apenas medidas de distancia
    if (aux != "") {
      s = s + new String("\n- "+Messages.get("msgCrtMedDist")+"\n");
      s = s + aux;
    }

    total = pointCount + otherCount + locusCount + polygonCount + measureCount + imageCount + distanceCount;
    aux = "\n" + Messages.get("msgCrtNumObj")+": " + total + "\n\n";
    s = s + aux;
    return s;
  }

  /**
   * Lists the non-exercise objects of one list, one line each, and adds to the counter for its
   * type: 0 points, 1 polygons, 2 loci, 3 images, 4 others, 5 texts, and any other type the
   * distance count. A NullPointerException ends the walk, and the lines built so far are returned.
   */
  private String describeList(ObjectList list, int type) {
    GeoObject od = list.first();
    String caracterizado = "";
    String aux = null;
    int id = 0;
    // number goes on from the counters of sections already described, so numbering runs across
    // sections. When it is 0, describeObject prints the object's id instead.
    int number = pointCount + polygonCount + locusCount + imageCount + otherCount + measureCount + distanceCount;

    try {
      // The status bar is reached through toolBar here, so a missing tool bar falls into the
      // NullPointerException handler below.
      toolBar.statusBar.show(Messages.get("msgCrtAguardeObjs"));
      while (od != null) {
        // Keep only texts in the list of measures
        if ((type == 5) && !(od instanceof TextObject)) {
          od = list.next();
          continue;
        }

        // Ignore exercise keys and hidden keys
        if (isExerciseItem(od)) {
          od = list.next();
          continue;
        }
        id = od.getId();
        // A type greater than 5 drops texts, which is the counterpart of the type 5 filter above.
        if ((type > 5) && (od instanceof TextObject)) {
          od = list.next();
          continue;
        }

        // number goes up for every listed object, so each section continues where the previous one
        // ended. For example, after 3 points the first other object is numbered 3.
        aux = describeObject(od, number, id);
        number++;
        aux = aux + "\n";
        if (aux != null) {
          switch (type) {
          case 0:
            pointCount++;
            break;
          case 1:
            polygonCount++;
            break;
          case 2:
            locusCount++;
            break;
          case 3:
            imageCount++;
            break;
          case 4:
            otherCount++;
            break;
          case 5:
            measureCount++;
            break;
          default:
            distanceCount++;
            break;
          }
          caracterizado = caracterizado + aux;
        }
        od = list.next();
      }
    }
    catch (java.lang.NullPointerException err) {
      // The log line shows the failing object's label text when it has one.
      aux = (od instanceof Figure && ((Figure)od).getLabel() != null)
          ? "" + ((Figure)od).getLabel().getText() : "<>";
      System.out.println(logPrefix + " ID=" + od.getId() + " " + od + " " + aux);
      err.printStackTrace();
    }
    return caracterizado;
  }

  /**
   * Lists the objects of the canvas's current construction, which need not be this one, in id
   * order from collectSortedObjects. Texts and images get their index among objects of their own
   * kind; everything else gets -1.
   */
  public String describeObjects() {
    GeoObject[] objects;
    GeoObject od = null;
    int i;
    String buffer = "";
    String entry = null;
    int id = 0;
    int number = 0;
    Construction construction;

    construction = canvas.currentConstruction;
    if (construction == null) {
      System.out.println(
       "[Crt] Erro, não foi possível listar os objetos, pois a lista atual está vazia!");
      return "";
    }
    objects = construction.collectSortedObjects();
    int k = 0;
    int m = 0;
    for (i = 0; i < objects.length; i++) {
      try {
        od = objects[i];
        id = -1;
        if (od instanceof TextObject)
          id = k++;
        else if (od instanceof ImageItem)
          id = m++;
        entry = describeObject(od, number, id);
        // Exercise items give null and are skipped without using up a number, but the count in the
        // header is still the full array length.
        if (entry != null) {
          buffer = buffer + entry + "\n";
          number++;
        }
      } catch (Exception err) {
        System.out.println(logPrefix + ": erro em codificação de objeto " + i);
      }
    }
    buffer =
      Messages.get("msgCrtNumObj")+": " +
      objects.length + "\n" + buffer;
    return buffer;
  }

  // ---------------------------
  // Connecting DrawingArea level with this level
  /**Translates a geometric object into one line of text.
   *
   * @param number (int) is the index printed before the object; when not positive the object's id is used.
   * @param index (int) is the position of texts and images among the objects of their kind.
   * @return String with the textual representation of the object, or null for exercise items. */
  public String describeObject(GeoObject od, int number, int index) {
    // Exercise items return null before anything is encoded. A failure in these checks is only
    // logged, and encoding still goes on.
    try {
      if (isExerciseItem(od)) return null;
      if (number <= 0) number = od.getId();
    } catch (Exception err) {
      System.out.println("[Crt] od="+od+" add="+canvas);
    }

    // Order matters here. Polygon, CircleArc and Point are tested before the general figure case,
    // and DistanceMeasure before Constraint. A CircleArc is encoded through its Circle form.
    if (od instanceof Figure) {
      if (od instanceof Polygon) {
        return "   " + padLabel(number) + ": " + GeometryIO.encode((Polygon) od);
      } else if (od instanceof CircleArc) {
        return "   " + padLabel(number) + ": " + GeometryIO.encode((Circle)(CircleArc)od);
      } else if (od instanceof Point) {
        return "   " + padLabel(number) + ": " + describePoint((Point)od);
      } else if (od instanceof Locus) {
        return "   " + padLabel(number) + ": " + GeometryIO.encode((Locus)od);
      } else {
        return "   " + padLabel(number) + ": " + describeNamed(canvas, (Figure)od);
      }
    } else if (od instanceof TextObject) {
      return "   " + padLabel(number) + ": " + GeometryIO.encode((TextObject)od, index);
    } else if (od instanceof ImageItem) {
      return "   " + padLabel(number) + ": " + GeometryIO.encode((ImageItem)od, index);
    } else if (od instanceof DistanceMeasure) {
      return "   " + padLabel(number) + ": " + describeMeasure((DistanceMeasure)od);
    } else if (od instanceof Constraint) {
      return "   " + padLabel(number) + ": " + ((Constraint)od).description;
    } else {
      return "   " + padLabel(number) + ": ? ID=" + od.getId();
    }
  }

  /**
   * An object that is null or has a negative id gets the largest int, so sorting by this value
   * puts it last.
   */
  private static int idOrMax(GeoObject od) {
    if ((od != null) && (od.getId() > -1))
      return od.getId();
    return Integer.MAX_VALUE;
  }

  /**
   * Pads on the left to labelWidth. For example, 7 gives three blanks followed by 7, 1234 stays as
   * it is, and 12345 is longer than the width and gets no padding.
   */
  private static String padLabel(int number) {
    String label = new String();
    String blanks = "";
    label = label + number;
    int count = label.length();
    while (count++ < labelWidth) {
      blanks = blanks + " ";
    }
    return blanks + label;
  }

  /**
   * A PointRef is encoded through its own overload, and an IntersectionPoint together with its two
   * intersected objects. All other points use the plain point encoding.
   */
  private static String describePoint(Point pt) {
    if (pt instanceof PointRef) {
      return GeometryIO.encode((PointRef)pt);
    }
    if (pt instanceof IntersectionPoint) {
      return GeometryIO.encode((IntersectionPoint)pt, ((IntersectionPoint)pt).getFirst(),
                     ((IntersectionPoint)pt).getSecond());
    }
    return GeometryIO.encode(pt);
  }

  /**
   * Encodes a figure by its most specific class. Circle2 is tested before Circle, and
   * PerpendicularLine and ParallelLine before the general Segment branch.
   */
  public static String describeNamed(DrawingArea area, Figure fig) {
    GeoObject od = fig;
    if (od instanceof Circle2) {
      return GeometryIO.encode((Circle2)od);
    } else if (od instanceof Circle) {
      return GeometryIO.encode((Circle)od);
    } else if (od instanceof PerpendicularLine) {
      return GeometryIO.encode((PerpendicularLine)od);
    } else if (od instanceof ParallelLine) {
      return GeometryIO.encode((ParallelLine)od);
    } else if (od instanceof Segment) {
      // Reference code of the kind of curve
      int ref;
      // ref is a code chosen by the segment's class and passed to GeometryIO.encode. A TangentLine
      // gets its own code even when it is also a Ray or a LineSegment.
      if (od instanceof Line) {
        if (od instanceof Ray) ref = 35;
        else if (od instanceof LineSegment) ref = 55;
        else ref = 6;
        if (od instanceof TangentLine)
          ref = 45;
      }
      else if (od instanceof Circle3) {
        if (od instanceof Arc) ref = 34;
        else if (od instanceof Semicircle) ref = 54;
        else if (od instanceof TangentCircle) ref = 44;
        else ref = 5;
      }
      else {
        if (od instanceof Tangent) ref = 33;
        else if (od instanceof Conic) ref = 53;
        else if (od instanceof Radius) ref = 43;
        else ref = 4;
      }

      return GeometryIO.encode(
          area, ref, (Segment)od);
    } else if (od instanceof Polygon) {
      return GeometryIO.encode((Polygon)od);
    } else if (od instanceof Locus) {
      return GeometryIO.encode((Locus)od);
    } else {
      // An unknown figure produces a marker line ending in a question mark rather than an
      // exception.
      return od + " OG" + " ?\n";
    }
  }

  /**
   * Encodes a constraint by its class, passing the canvas to the angle and distance encodings. An
   * unknown kind gives a marker line.
   */
  private String describeMeasure(Constraint der) {
    DrawingArea area = this.canvas;
    if (der instanceof AngleMeasure) {
      return GeometryIO.encode((AngleMeasure)der, area);
    } else if (der instanceof DistanceMeasure) {
      return GeometryIO.encode((DistanceMeasure)der, area);
    } else if (der instanceof TextObject) {
      return GeometryIO.encode((TextObject)der);
    } else if (der instanceof AreaMeasure) {
      return GeometryIO.encode((AreaMeasure)der);
    } else {
      return der + " " + "Med" + " ?\n";
    }
  }

  /**
   * Returns the object listing with a header: the title framed by two rulers of dashes as long as
   * the title. For example, a 30-character title gets 30 dashes.
   */
  public String buildHeader() {
    String title = new StringBuffer().append("belvoZa - ")
      .append(Messages.get("msgBSupBelvoZa")).append(" - ")
      .append(ToolBar.version)
      .toString();
    String ruler = "";
    int i = 0;
    while (i < title.length()) {
      ruler = ruler + "-";
      i++;
    }
    // The title always starts with fixed text, so the ruler is never empty and always gets its
    // line break.
    if (ruler != "")
      ruler = ruler + "\n";
    String s = "";
    s = s + ruler
      + title + "\n" + "http://www.geometry-site.example/app\n"
      + Messages.get("msgCrtAlgCabecalho") + "\n" + ruler
      + "";
    s = s + describeObjects();
    return s;
  }

  /**
   * Collects the visible objects: from each list, the ones that are neither hidden nor hidden by
   * the exercise, in list order (points, others, polygons, measures, images). The for loops count
   * j up to the list size, while first()/next() supply the objects.
   */
  public ObjectList collectLiveObjects() {
    GeoObject fig1 = points.first();
    GeoObject fig2 = others.first();
    GeoObject fig3 = polygons.first();
    GeoObject der = measures.first();
    labels.first();
    GeoObject img = images.first();

    int n = points.size() + others.size() + polygons.size() + measures.size() + images.size();
    ObjectList lista = new ObjectList();
    int[] listaID = new int[n+1];
    int k = 0;
    for (int j = 0; j < points.size(); j++) {
      if (fig1 != null && !fig1.isHidden() && !isExerciseHidden(fig1)) {
        try {
          lista.append(fig1);
          listaID[k] = idOrMax(fig1);
          fig1 = points.next();
          ++k;
        } catch (Exception err) {
          System.out.println(logPrefix + " #pontos=" + points.size() + " ");
        }
      } else {
        fig1 = points.next();
      }
    }
    try {
      for (int j = 0; j < others.size(); j++) {
        if (fig2 != null && !fig2.isHidden() && !isExerciseHidden(fig2)) {
          try {
            listaID[k] = idOrMax(fig2);
            lista.append(fig2);
            ++k;
            fig2 = others.next();
          } catch (Exception err) {
            System.out.println(logPrefix + " #outros obj.=" + others.size() + " ");
          }
        } else {
          fig2 = others.next();
        }
      }
      for (int j = 0; j < polygons.size(); j++) {
        if (fig3 != null && !fig3.isHidden() && !isExerciseHidden(fig3)) {
          try {
            listaID[k] = idOrMax(fig3);
            lista.append(fig3);
            ++k;
            fig3 = polygons.next();
          } catch (Exception err) {
            System.out.println(logPrefix + " #polígonos=" + polygons.size() + " ");
          }
        } else {
          fig3 = polygons.next();
        }
      }
      for (int j = 0; j < measures.size(); j++) {
        if (der != null && !der.isHidden() && !isExerciseHidden(der)) {
          try {
            listaID[k] = der.getId();
            lista.append(der);
            ++k;
            der = measures.next();
          } catch (Exception err) {
            System.out.println(logPrefix + " #medidas=" + measures.size() + " ");
          }
        } else {
          der = measures.next();
        }
      }
      for (int j = 0; j < images.size(); j++) {
        if (img != null && !img.isHidden() && !isExerciseHidden(img)) {
          try {
            listaID[k] = img.getId();
            lista.append(img);
            ++k;
            img = images.next();
          } catch (Exception err) {
            System.out.println(logPrefix + " #imagens=" + images.size() + " ");
          }
        } else {
          img = images.next();
        }
      }
    } catch (Exception err) {
      System.err.println(logPrefix + " Erro em montar lista de objetos!");
    }

    return lista;
  }

  /**
   * Returns the objects of the points, others, polygons, measures and images lists in one array
   * ordered by id. Points with a negative id are left out, and the array is sized to match.
   */
  public GeoObject[] collectSortedObjects() {
    int i = 0;
    int k = 0;
    int n = 0;
    int id = 0;
    GeoObject fig = points.first();
    GeoObject fig2 = others.first();
    GeoObject fig3 = polygons.first();
    GeoObject der = measures.first();
    labels.first();
    GeoObject img = images.first();
    int[] listaID = null;

    n = points.size() + others.size() + polygons.size() + measures.size() + images.size();
    // The axes' origin sits among the points without an id: it is not one of the user's objects.
    for (int j = 0; j < points.size(); j++) if (points.get(j).getId() < 0) n--;

    GeoObject[] lista = new GeoObject[n];
    listaID = new int[n+1];
    // Points are copied first, in list order. The insertion below scans this prefix for the first
    // larger id, so it needs the prefix to be in ascending id order.
    for (int j = 0; j < points.size(); j++) {
      try {
        if (fig.getId() < 0) { fig = points.next(); continue; }
        lista[k] = fig;
        listaID[k] = idOrMax(fig);
        fig = points.next();
        ++k;
      } catch (Exception err) {
        System.err.println(logPrefix + " #pontos=" + points.size() + " ");
      }
    }

    // The other kinds are inserted keeping the list sorted by id
    try {
      for (int j = 0; j < others.size(); j++) {
        try {
          // Writing the new id at listaID[k] first makes it a sentinel, so the scan for the first
          // larger id stops at k at the latest. For example, with ids [0,1,3] and new id 2, the
          // scan stops at 2, 3 moves to slot 3, and 2 goes into slot 2.
          id = idOrMax(fig2);
          listaID[k] = id;
          i = 0;
          while (listaID[i] < id) i++;
          // Shifts objects and ids from the insertion point one slot to the right, working from
          // the end backwards so that nothing is overwritten.
          int o = k;
          while (o > i) {
            lista[o] = lista[o-1];
            listaID[o] = listaID[o-1];
            o--;
          }
          listaID[i] = id;
          lista[i++] = fig2;
          ++k;
          fig2 = others.next();
        } catch (Exception err) {
          System.out.println(logPrefix + " #outros obj.=" + others.size() + " ");
        }
      }
      for (int j = 0; j < polygons.size(); j++) {
        try {
          id = idOrMax(fig3);
          listaID[k] = id;
          i = 0;
          while (listaID[i] < id) ++i;
          int o = k;
          while (o > i) {
            lista[o] = lista[o-1];
            listaID[o] = listaID[o-1];
            o--;
          }
          listaID[i] = id;
          lista[i++] = fig3;
          ++k;
          fig3 = polygons.next();
        } catch (Exception err) {
          System.out.println(logPrefix + " #polígonos=" + polygons.size() + " ");
        }
      }
      for (int j = 0; j < measures.size(); j++) {
        try {
          // Measures and images use getId directly, so an id of -1 sorts before every numbered
          // object instead of last.
          id = der.getId();
          listaID[k] = id;
          i = 0;
          while (listaID[i] < id) ++i;
          int o = k;
          while (o > i) {
            lista[o] = lista[o-1];
            listaID[o] = listaID[o-1];
            o--;
          }
          listaID[i] = id;
          lista[i++] = der;
          ++k;
          der = measures.next();
        } catch (Exception err) {
          System.out.println(logPrefix + " #medidas=" + measures.size() + " ");
        }
      }

      for (int j = 0; j < images.size(); j++) {
        try {
          id = img.getId();
          listaID[k] = id;
          i = 0;
          while (listaID[i] < id) ++i;
          int o = k;
          while (o > i) {
            lista[o] = lista[o-1];
            listaID[o] = listaID[o-1];
            o--;
          }
          listaID[i] = id;
          lista[i++] = img;
          ++k;
          img = images.next();
        } catch (Exception err) {
          System.out.println(logPrefix + " #imagens=" + images.size() + " ");
        }
      }
    } catch (Exception err) {
      System.out.println(logPrefix + " Erro em montar lista de objetos!");
    }
    return lista;
  }

  /**
   * The array has one slot per measure. Selected measures fill it from the start, and the
   * remaining slots stay null, so callers must stop at the first null.
   */
  public Constraint[] collectActiveMeasures() {
    Constraint measure = null;
    Constraint[] activeMeasures = new Constraint[measures.count()];

    int n = 0;
    measure = (Constraint)measures.first();
    while (measure != null) {
      if (measure.isSelected()) {
        activeMeasures[n++] = measure;
      }
      measure = (Constraint)measures.next();
    }
    return activeMeasures;
  }

  /**Number of points, other figures and measures.*/
  public int countPrimaries() {
    return points.size() + others.size() + measures.size();
  }

  /**
   * Returns an existing segment joining p and q, in either order, that is not part of the exercise
   * lists.
   */
  public Segment findSegment(Point p, Point q) {
    Segment s = null;

    GeoObject perim = null;
    ObjectList busca = null;
    boolean noExercise = false;
    Exercise exercise = canvas.getExercise();
    // noExercise is true when there is no exercise or no measure list, and then no segment is
    // filtered out.
    if (exercise == null || (exercise != null && exercise.getMeasureList() == null))
      noExercise = true;

    // Only the shorter of the two dependent lists is scanned.
    if (p.getDependents().size() < q.getDependents().size())
      busca = p.getDependents();
    else
      busca = q.getDependents();
    perim = busca.first();
    while (perim != null) {
      if (perim instanceof Segment) {
        s = (Segment) perim;
        // When the points are in the same order, the segment must be in none of the measure, key
        // and other lists. When they are reversed, only the measure and key lists are checked.
        if (s.getFirst() == p && s.getSecond() == q) {
          if (noExercise || (!exercise.getMeasureList().contains(s)
                                 && !exercise.getKeyList().contains(s)
                                 && !exercise.getOtherList().contains(s))
              ) {
            return s;
          }
        }
        else if (s.getFirst() == q && s.getSecond() == p) {
          if (noExercise || (!exercise.getMeasureList().contains(s)
                                 && !exercise.getKeyList().contains(s)))
            return s;
        }
      }
      perim = busca.next();
    }

    return null;
  }

  /**
   * Finds an existing circle whose first point is p and second point is q, in that order only, and
   * which is outside the exercise lists. If getting the exercise fails, it returns null at once.
   */
  public Circle findCircle(Point p, Point q) {
    Circle circle = null;
    GeoObject perim = null;
    ObjectList busca = null;
    boolean noExercise = false;
    Exercise exercise = null;
    try { exercise = (this.getCanvas().getExercise()); }
    catch (Exception err) {
      System.err.println("Erro: em construcao, ao tentar pegar exerc. em ADD: "+err.toString());
      return null;
    }
    if (exercise == null || (exercise != null && exercise.getMeasureList() == null))
      noExercise = true;

    if (p.getDependents().size() < q.getDependents().size()) {
      busca = p.getDependents();
    }
    else {
      busca = q.getDependents();
    }
    perim = busca.first();
    while (perim != null) {
      if (perim instanceof Circle) {
        circle = (Circle) perim;
        if (circle.getFirst() == p && circle.getSecond() == q) {
          if (noExercise || (exercise != null && (!exercise.getMeasureList().contains(circle)
                                                      && !exercise.getKeyList().contains(circle)
                                                      && !exercise.getOtherList().contains(circle)))
              ) {
            return circle;
          }
        }
      }
      perim = busca.next();
    }
    return null;
  }

  /**
   * Works like findCircle(Point, Point) but matches a Circle2 by its first point and its radius
   * line. If getting the exercise fails, this is only logged, and the search runs as if there were
   * no exercise.
   */
  public Circle2 findCircle(Point p, Line q) {
    Circle2 circle = null;
    GeoObject perim = null;
    ObjectList busca = null;
    boolean noExercise = false;
    Exercise exercise = null;
    try { exercise = (this.getCanvas().getExercise()); }
    catch (Exception err) {
      System.err.println("Erro: em construcao de circ. raio, ao tentar pegar exerc. em ADD: "+err.toString());
    }
    if (exercise == null || (exercise != null && exercise.getMeasureList() == null))
      noExercise = true;

    if (p.getDependents().size() < q.getDependents().size()) {
      busca = p.getDependents();
    } else
      busca = q.getDependents();
    perim = busca.first();
    while (perim != null) {
      if (perim instanceof Circle2) {
        circle = (Circle2) perim;
        if (circle.getFirst() == p && circle.getRadiusLine() == q) {
          if (noExercise || (exercise != null && (!exercise.getMeasureList().contains(circle)
                                                      && !exercise.getKeyList().contains(circle)
                                                      && !exercise.getOtherList().contains(circle)))
              ) {
            return circle;
          }
        }
      }
      perim = busca.next();
    }

    return null;
  }

  /** Explicit object creation.
   * @return Locus is the new geometric relation.*/
  public Locus createLocus() {
    // Builds a locus from the first two selected objects: a PointRef moving along a Circle or
    // Segment path, then a Point. Each failed check shows a message naming the object's label and
    // returns null.
    PointRef pt = null;
    GeoObject first = null;
    GeoObject second = null;
    Figure caminho = null;
    Point xFixo = null;
    String[] map = new String[1];
    String msg = null;

    if (canvas.getSelection() == null || canvas.getSelection().size() < 2) {
      this.statusBar.show(Messages.get("msgCrtLocusNumObj"));
      return null;
    }

    map[0] = "";
    first = canvas.getSelection().first();
    if (first instanceof Figure) {
      // map fills the OBJ placeholder of the status messages. It holds the first object's label
      // until the second object's label replaces it.
      map[0] = ((Figure)first).getLabel().getText();
    }

    if (first instanceof PointRef) {
      pt = (PointRef)first;
      caminho = pt.getPath();
      // The empty statement accepts circles and segments as paths; any other path is refused.
      if (caminho instanceof Circle || caminho instanceof Segment) {
        ;
      } else {
        msg = Messages.format("msgCrtLocusObjNSobre", "OBJ", map);
        this.statusBar.show(msg);
        return null;
      }
    } else {
      msg = Messages.format("msgCrtLocusNPtSobre", "OBJ", map);
      this.statusBar.show(msg);
      System.err.println("Erro: em construção: "+msg);
      return null;
    }

    second = canvas.getSelection().next();
    if (second instanceof Figure) {
      map[0] = ((Figure)second).getLabel().getText();
    }
    if (second instanceof Point) {
      xFixo = (Point)second;
    } else {
      msg = Messages.format("msgCrtLocusPtSeg", "OBJ", map);
      this.statusBar.show(msg);
      return null;
    }

    Locus lugar = new Locus(canvas, pt, caminho, xFixo);
    // addObject gives the locus its id and puts it in both loci and others. The selection is
    // dropped afterwards.
    addObject(lugar);
    canvas.setSelection((ObjectList)null);
    canvas.repaint();
    return lugar;
  }

  /**
   * Numbers the two axes and their marker with the next three ids and adds the origin to the
   * points. For example, next id 10 gives 10, 11 and 12, and the counter moves on to 13. The
   * origin keeps its own id and is not renumbered here.
   */
  public void resetCoordinates() {
    ConstructionSet axes = canvas.getConstructionSet();
    canvas.modified = true;
    canvas.getDrawing().setChanged(true);
    axes.firstAxis.setId(GeoObject.getNextId());
    axes.secondAxis.setId(GeoObject.getNextId() + 1);
    axes.getMarker().setId(GeoObject.getNextId() + 2);
    points.add(axes.getOrigin());
    GeoObject.setNextId(GeoObject.getNextId() + 3);
    canvas.setNextId(GeoObject.getNextId());
    // While recording, both axes become student responses, unless the undo manager is busy.
    if (recording) {
      if (!canvas.getUndoManager().isBusy())
        addResponse(axes.firstAxis);
      if (!canvas.getUndoManager().isBusy())
        addResponse(axes.secondAxis);
    }
  }

  /**
   * Creates the area measure of a CircleArc or a Polygon, links it back to the figure, and adds
   * only the measure; the figure itself is not added here. Any other figure gives null.
   */
  public AreaMeasure createAreaMeasure(Figure fig) {
    AreaMeasure measure = null;
    try {
      if (fig instanceof CircleArc) {
        measure = new AreaMeasure((CircleArc)fig);
        ((CircleArc)fig).setAreaMeasure(measure);
        addObject((GeoObject)measure);
      } else if (fig instanceof Polygon) {
        measure = new AreaMeasure((Polygon)fig);
        ((Polygon)fig).setAreaMeasure(measure);
        addObject((GeoObject)measure);
      } else {
        System.err.println(
            "Erro: em construção, ao tentar construir medida de área para objeto inválido "+
            GeometryIO.encode(fig, canvas));
      }
    } catch (Exception err) {
      System.err.println(
          "Erro: em construção, ao tentar construir medida de área "+
          GeometryIO.encode(fig, canvas)+": "+err);
    }
    return measure;
  }

  /**
   * Adds the arc and then its area measure, and links the measure back to the arc last. If
   * getCircle throws, nothing is added.
   */
  public void createCircleInterior(CircleArc arc) {
    AreaMeasure measure = null;
    try {
      arc.getCircle();
      addObject((GeoObject) arc);
      measure = new AreaMeasure(arc);
      addObject((GeoObject) measure);
      arc.setAreaMeasure(measure);
    } catch (Exception err) {
      System.err.println(
          "Erro: em construção, ao tentar construir interior de circ. "+
          GeometryIO.encode(arc, canvas)+": "+err);
    }
  }

  /**
   * Links the measure to the polygon before adding both. The polygon is added first, so its id is
   * smaller than its measure's id.
   */
  public void createPolygonMeasure(Polygon poly) {
    AreaMeasure measure = null;
    try {
      measure = new AreaMeasure(poly);
      poly.setAreaMeasure(measure);
      addObject((GeoObject)poly);
      addObject((GeoObject)measure);
    } catch (Exception err) {
      System.err.println(
      "Erro: em construção, ao tentar construir polígono "+
       GeometryIO.encode(poly, canvas)+": "+err);
    }
  }

  /**Gives the object a new id, stores it in the list of its kind and records the insertion for undo.*/
  public void addObject(GeoObject od) {
    try {
      if (od == null) {
        return;
      }
      // A point already in points, or another figure already in others, is refused with a message.
      // Other kinds are not checked for duplicates.
      if (od instanceof Point) {
        if (points.contains((Point)od)) {
          String msg = GeometryIO.encode(od, canvas)+": "+
            Messages.get("msgADDodExiste");
          statusBar.show(msg);
          System.out.println(msg);
          return;
        }
      } else if (od instanceof Figure) {
        if (others.contains(od)) {
          String msg = GeometryIO.encode(od, canvas)+": "+
            Messages.get("msgADDodExiste");
          statusBar.show(msg);
          System.out.println(msg);
          return;
        }
      }

      // The id comes from the global counter, which then moves on by one, and the canvas is given
      // the new value. While recording, the object also becomes a response, unless the undo
      // manager is busy.
      od.setId(GeoObject.getNextId());
      if (recording) {
        if (!canvas.getUndoManager().isBusy()) addResponse(od);
      }
      GeoObject.setNextId(GeoObject.getNextId() + 1);
      canvas.setNextId(GeoObject.getNextId());

      if (debug) {
        if (od instanceof Figure) {
          if (((Figure)od).getLabel() != null) {
            System.out.println("Crt: "+((Figure)od).getLabel().getText()+" id="+od.getId());
          } else {
            System.out.println("Crt: "+od+" id="+od.getId());
          }
        }
      }

      // Preprocessing objects depending on their class
      if (od instanceof Constraint) {
        // Distance and angle measures compute their values on entry. An area measure without a
        // figure is dropped and the counter steps back by one, so the id it was given is handed
        // out again.
        if (od instanceof DistanceMeasure) {
          DistanceMeasure distance = (DistanceMeasure)od;
          distance.compute();
        } else if (od instanceof AngleMeasure) {
          AngleMeasure angle = (AngleMeasure) od;
          angle.compute();
        } else if (od instanceof AreaMeasure) {
          AreaMeasure measure = (AreaMeasure)od;
          if (measure.getFigure()==null) {
            GeoObject.setNextId(GeoObject.getNextId()-1);
            canvas.setNextId(GeoObject.getNextId());
            return;
          }
        }

        measures.add(od);
      } else if (od instanceof Locus) {
        // A locus is computed on entry and kept in both loci and others, so it also takes part in
        // every search over others.
        Locus lugar = (Locus) od;
        lugar.compute();
        loci.add(od);
        others.add(od);

      } else if (od instanceof ImageItem) {

        images.add(od);

      } else if (od instanceof Figure) {
        // A labelled figure is registered under its label text, and its label joins labels so that
        // label hit tests can find it.
        Figure fig = (Figure) od;
        if (fig.getLabel() != null) {
          canvas.registry.register(fig.getLabel().getText(), fig);
        }
        if (fig.getLabel() != null) {
          labels.add(fig.getLabel());
        }

        if (od instanceof Point) {
          points.add((Point) od);
        } else if (od instanceof Polygon) {
          // A polygon with no vertices is dropped the same way as a figureless area measure,
          // giving its id back. CircleArcs share the polygons list.
          if (((Polygon) fig).getVertices().length <= 0) {
            GeoObject.setNextId(GeoObject.getNextId()-1);
            canvas.setNextId(GeoObject.getNextId());
            return;
          }
          polygons.add(od);
        }
        else if (od instanceof CircleArc) {
          polygons.add(od);
        }
        else {
          others.add(od);
        }
      }

      // Every stored object is updated once before the undo record is made.
      if (od != null) od.update();

      UndoRecord undoRecord = null;
      // The insertion is pushed as an undo record of kind 'i' only when the undo manager is not
      // busy. deleteSelected pushes records of kind 'r' for removals.
      if (!canvas.getUndoManager().isBusy()) {
        undoRecord = canvas.createUndoRecord("Construcao", od, 'i');
        canvas.pushUndo(undoRecord, false);
      }
    }
    catch (Exception err) {
      // Any failure is only logged with the object's encoding and id. At that point the object may
      // already be in one of the lists.
      String msgErro;
      if (od != null) {
        msgErro = " ID="+od.getId();
      } else {
        msgErro = " ID=<>: "+err;
      }
      System.err.println("Erro: em construção, não foi possível atualizar "+
                         GeometryIO.encode(od, canvas)+msgErro);
    }
  }

  /**Without a selection, selects the listed objects; with one, unselects them and clears the selection.*/
  public void selectAll() {
    // doNotInvertSelection records whether a selection existed on entry. It chooses between the
    // two modes for every list below.
    boolean doNotInvertSelection = false;
    GeoObject od = null;

    if (canvas.getSelection() == null) {
      canvas.setSelection(new ObjectList());
    }
    else doNotInvertSelection = true;

    for (od = points.first(); od != null; od = points.next()) {
      if (!doNotInvertSelection) {
        // In selecting mode, only objects whose isHidden() reports true are taken, exercise items
        // excepted. The same test repeats for labels, others, measures, images and polygons.
        if (od.isHidden() && !isExerciseItem(od)) {
          od.setHighlighted(false);
          od.setSelected(true);
          canvas.getSelection().add(od);
        }
      }
      else if (od.isSelected() && !isExerciseItem(od)) {
        od.setHighlighted(false);
        od.setSelected(false);
        canvas.getSelection().remove(od);
      }
    }

    for (od = labels.first(); od != null; od = labels.next()) {
      if (!doNotInvertSelection) {
        if (od.isHidden() && !isExerciseItem(od)) {
          od.setHighlighted(false);
          od.setSelected(true);
          canvas.getSelection().add(od);
        }
      }
      else if (od.isSelected() && !isExerciseItem(od)) {
        od.setHighlighted(false);
        od.setSelected(false);
        canvas.getSelection().remove(od);
      }
    }

    for (od = others.first(); od != null; od = others.next()) {
      if (!doNotInvertSelection) {
        if (od.isHidden() && !isExerciseItem(od)) {
          od.setHighlighted(false);
          od.setSelected(true);
          canvas.getSelection().add(od);
        }
      }
      else if (od.isSelected() && !isExerciseItem(od)) {
        od.setHighlighted(false);
        od.setSelected(false);
        canvas.getSelection().remove(od);
      }
    }

    for (od = measures.first(); od != null; od = measures.next()) {
      if (!doNotInvertSelection) {
        if (od.isHidden() && !isExerciseItem(od)) {
          od.setHighlighted(false);
          od.setSelected(true);
          canvas.getSelection().add(od);
        }
      }
      else if (od.isSelected() && !isExerciseItem(od)) {
        od.setHighlighted(false);
        od.setSelected(false);
        canvas.getSelection().remove(od);
      }
    }

    for (od = images.first(); od != null; od = images.next()) {
      if (!doNotInvertSelection) {
        if (od.isHidden() && !isExerciseItem(od)) {
          od.setHighlighted(false);
          od.setSelected(true);
          canvas.getSelection().add(od);
        }
      }
      else if (od.isSelected() && !isExerciseItem(od)) {
        od.setHighlighted(false);
        od.setSelected(false);
        canvas.getSelection().remove(od);
      }
    }

    for (od = polygons.first(); od != null; od = polygons.next()) {
      if (!doNotInvertSelection) {
        if (od.isHidden() && !isExerciseItem(od)) {
          od.setHighlighted(false);
          od.setSelected(true);
          canvas.getSelection().add(od);
        }
      }
      else if (od.isSelected() && !isExerciseItem(od)) {
        od.setHighlighted(false);
        od.setSelected(false);
        canvas.getSelection().remove(od);
      }
    }

    // An empty selection is stored as null, and in unselect mode the selection is always cleared
    // at the end.
    if (canvas.getSelection().size() < 1) {
      canvas.setSelection((ObjectList)null);
    }
    if (doNotInvertSelection) {
      canvas.setSelection((ObjectList)null);
    }
  }

  /**Select/unselect objects intercepted by rectangle.*/
  public void selectInRect(Rectangle rect) {
    // Each visible object is selected when it lies fully inside rect in pixels, and deselected
    // otherwise through updateSelection. Points test their own pixel, segments both end points,
    // polygons every vertex, circles and arcs their centre and four extreme points, measures their
    // anchor pixel, and images two opposite corners.
    PixelPoint px;
    Segment seg;
    Polygon polygon;

    for (GeoObject p = points.first(); p != null; p = points.next()) {
      if (p.isHidden()) continue;
      px = DrawingArea.pixelOf((Point)p);
      if (DrawingState.contains(rect, px.getX(), px.getY())) {
        // A point without an id that lies inside the rectangle is only reported, never selected.
        if (p.getId() > -1) {
          if (!p.isSelected()) {
            p.setSelected(true);
            canvas.select(p);
          }
        }
        else {
          System.err.println("Erro: em ADD, objeto sobrando: "+GeometryIO.encode(p, canvas));
        }
      }
      else updateSelection(p, true);
    }

    GeoObject od = others.first();
    while (od != null) {
      if (od.isHidden()) {
        od = others.next();
        continue;
      }
      // Circles go to selectCircleInRect, and segments need both end points inside. Figures of any
      // other kind, loci among them, can only lose their selection here.
      if (od instanceof Circle) {
        selectCircleInRect((Circle)od, rect);
      }
      else if (od instanceof Segment) {
        seg = (Segment)od;

        PixelPoint p1, p2;
        try {
          p1 = DrawingArea.pixelOf(seg.getFirst());
          p2 = DrawingArea.pixelOf(seg.getSecond());
        }
        catch (Exception err) {
          System.err.println("Error: drawing area: in pixel of object "+GeometryIO.encode(seg, canvas));
          od = others.next();
          continue;
        }
        if (DrawingState.contains(rect, p1.getX(), p1.getY())
            && DrawingState.contains(rect, p2.getX(), p2.getY())) {
          if (!od.isSelected()) {
            od.setSelected(true);
            canvas.select(od);
          }
        }
        else updateSelection(od, true);
      }
      else updateSelection(od, true);
      od = others.next();
    }

    for (od = polygons.first(); od != null; od = polygons.next()) {
      if (od.isHidden()) continue;
      boolean tudo = true;
      if (od instanceof Polygon) {
        polygon = (Polygon)od;
        int i = 0;
        while (i < polygon.getVertices().length) {
          Point point = polygon.getVertices()[i];
          PixelPoint pontoPixel = DrawingArea.pixelOf(point);
          if (!DrawingState.contains(rect, pontoPixel.getX(), pontoPixel.getY())) {
            tudo = false;
            break;
          }
          i++;
        }
        if (tudo) {
          if (!od.isSelected()) {
            od.setSelected(true);
            canvas.select(od);
          }
        }
        else {
          updateSelection(od, true);
        }
      } else {
        // Entries of polygons that are not Polygon objects are CircleArcs, the only other kind
        // addObject puts there, so the circle test applies to them.
        selectCircleInRect((CircleArc) od, rect);
      }
    }

    for (od = measures.first(); od != null; od = measures.next()) {
      if (od.isHidden()) continue;
      PixelPoint px1 = ((Constraint)od).getPixel();
      if (DrawingState.contains(rect, px1.getX(), px1.getY())) {
        if (!od.isSelected()) {
          od.setSelected(true);
          canvas.select(od);
        }
      } else {
        updateSelection(od, true);
      }
    }

    for (od = images.first(); od != null; od = images.next()) {
      if (od.isHidden()) continue;
      ImageItem img = (ImageItem) od;
      long x1 = img.getX();
      long y1 = img.getY();
      long x2 = x1 + img.getWidth();
      long y2 = y1 + img.getHeight();
      if (DrawingState.contains(rect, x1, y1)
          && DrawingState.contains(rect, x2, y2)) {
        if (!od.isSelected()) {
          od.setSelected(true);
          canvas.select(od);
        }
      } else {
        updateSelection(od, true);
      }
    }
  }

  /**
   * The centre must be inside first. Only then are the points r to the right, left, above and
   * below the centre, in plane units, converted to pixels and tested. For example, centre (0,0)
   * with r 2 gives (2,0), (-2,0), (0,2) and (0,-2).
   */
  private void selectCircleInRect(Circle od, Rectangle rect) {
    Point ponto = od.getFirst();
    od.getSecond();
    double r = od.getRadius();
    PixelPoint mm = DrawingArea.pixelOf(ponto);
    if (DrawingState.contains(rect, mm.getX(), mm.getY())) {
      // The circle is inside when its four extreme points are
      PixelPoint p1 = DrawingArea.pixelOf(new Point(ponto.getX()+r, ponto.getY()));
      PixelPoint p2 = DrawingArea.pixelOf(new Point(ponto.getX()-r, ponto.getY()));
      PixelPoint p3 = DrawingArea.pixelOf(new Point(ponto.getX(), ponto.getY()+r));
      PixelPoint p4 = DrawingArea.pixelOf(new Point(ponto.getX(), ponto.getY()-r));
      if (DrawingState.contains(rect, p1.getX(), p1.getY())
          && DrawingState.contains(rect, p2.getX(), p2.getY())
          && DrawingState.contains(rect, p3.getX(), p3.getY())
          && DrawingState.contains(rect, p4.getX(), p4.getY())) {
        if (!od.isSelected()) {
          od.setSelected(true);
          canvas.select(od);
        }
      }
      else updateSelection(od, true);
    } else updateSelection(od, true);
  }

  // ---------------------------------------------
  // Seleção de objetos

  /**Extracts the objects near of the informed point.*/
  public GeoObject[] findObjectsNear(Point m) {
    // Collects every visible non-exercise object near m: points within 4.0, figures in others and
    // polygons by isNear, images containing m's pixel, then measures and labels whose text box
    // covers m. The array keeps that order and is empty, not null, when nothing is found.
    int qtd = 0;
    GeoObject od = null;
    GeoObject[] ods = null;
    Point pt = null;
    Vector pool = new Vector();

    // Search near by points
    od = points.first();
    while (od != null) {
      if (od.isHidden()) {
        od = points.next();
        continue;
      }
      if (isExerciseItem(od)) {
        od = points.next();
        continue;
      }

      try {
        pt = (Point) od;
        if (pt.distance(m) <= 4.0) {
          pool.addElement(pt);
          qtd++;
        }
      } catch (Exception err) {
        err.printStackTrace();
      }

      od = points.next();
    }

    // Search near by lines and segments
    od = others.first();
    while (od != null) {
      if (od.isHidden()) {
        od = others.next();
        continue;
      }
      if (isExerciseItem(od)) {
        od = others.next();
        continue;
      }
      try {
        if (isNear(od, m)) {
          pool.addElement(od);
          qtd++;
        }
      } catch (Exception err) {
        err.printStackTrace();
      }
      od = others.next();
    }

    // Search near by polygons
    od = polygons.first();
    while (od != null) {
      if (od.isHidden()) {
        od = polygons.next();
        continue;
      }
      if (isExerciseItem(od)) {
        od = polygons.next();
        continue;
      }
      try {
        if (isNear(od, m)) {
          pool.addElement(od);
          qtd++;
        }
      } catch (Exception err) {
        err.printStackTrace();
      }
      od = polygons.next();
    }

    // images
    od = images.first();
    // Images are tested in pixels, so m is converted once before the loop.
    PixelPoint q = DrawingArea.toPixel(m);
    while (od != null) {
      if (od.isHidden()) {
        od = images.next();
        continue;
      }
      if (isExerciseItem(od)) {
        od = images.next();
        continue;
      }
      try {
        if (((ImageItem)od).contains(q.getX(), q.getY())) {
          pool.addElement((ImageItem)od);
          qtd++;
        }
      } catch (Exception err) {
        err.printStackTrace();
      }
      od = images.next();
    }

    // Search near by measures
    Constraint[] nearMeasures = findMeasuresAt(m);
    int nm = 0;
    if (nearMeasures != null)
      nm = nearMeasures.length;

    for (int i = 0; i < nm; i++) {
      try {
        pool.addElement(nearMeasures[i]);
        qtd++;
      } catch (Exception err) {
        err.printStackTrace();
      }
    }

    // Search near by labels
    LabelObject[] items = findLabelsAt(m);
    int nl = 0;
    if (items != null)
      nl = items.length;

    for (int i = 0; i < nl; i++) {
      try {
        pool.addElement(items[i]);
        qtd++;
      } catch (Exception err) {
        err.printStackTrace();
      }
    }

    ods = new GeoObject[qtd];
    for (int i = 0; i < qtd; i++) {
      ods[i] = (GeoObject)pool.elementAt(i);
    }

    return ods;
  }

  /**Extracts from the other figures the objects near of the informed point.
   * @return up to two objects.*/
  public Figure[] findNearOthers(Point m) {
    // Unlike findObjectsNear, this does not skip exercise items, and the search stops as soon as
    // two figures are found. With none found, it returns null.
    int qtd = 0;
    GeoObject od = null;
    Figure[] ods = null;
    Vector pool = new Vector();

    // Search for lines and segments
    od = others.first();
    while (od != null) {
      if (od.isHidden()) {
        od = others.next();
        continue;
      }
      try {
        if (isNear(od, m)) {
          pool.addElement((Figure)od);
          if (++qtd > 1) break;
        }
      } catch (Exception err) {
        err.printStackTrace();
      }
      od = others.next();
    }

    if (qtd > 1) {
      ods = new Figure[2];
      ods[0] = (Figure)pool.elementAt(0);
      ods[1] = (Figure)pool.elementAt(1);
      return ods;
    }
    else if (qtd > 0) {
      ods = new Figure[1];
      ods[0] = (Figure)pool.elementAt(0);
      return ods;
    }
    else return null;
  }

  /**Tells if a figure is near a given point in the plane.
   * @return true if the point is close enough to the figure (3 units for circles and segments).*/
  public static boolean isNear(GeoObject od, Point m) {
    // Tolerances are in plane units. A CircleArc counts when m lies inside its disc, a Circle when
    // m is within 3 of the circumference, and a Segment that is not a line or Circle3 when m is
    // within 3 of it. For example, with radius 5 and m at distance 7 from the centre, |5-7| = 2 ≤
    // 3, so it is near.
    try {
      if (od instanceof Circle) {
        if (od instanceof CircleArc) {
          CircleArc arc = (CircleArc)od;
          // A circle or arc with no first point is always reported as near.
          if (arc.getFirst()==null) { System.out.println(".Con"); return true; }
          if (arc.getFirst().distance(m) <= arc.getRadius()) return true;
          else return false;
        }
        Circle circ = (Circle)od;
        if (circ.getFirst()==null) { System.out.println(".Con"); return true; }
        if (Math.abs(circ.getRadius()-circ.getFirst().distance(m)) <= 3) return true;
        else return false;
      }
      else if (od instanceof Line) {
        // Line is tested before Circle3 and Segment, so lines use their own contains test.
        if (((Line)od).contains(m, false)) return true;
        else return false;
      }
      else if (od instanceof Circle3) {
        if (((Circle3)od).containsPoint(m)) return true;
        else return false;
      }
      else if (od instanceof Segment) {
        if (((Segment)od).distance(m) <= 3) return true;
        else return false;
      }
      else if (od instanceof Polygon) {
        if (((Polygon)od).contains(m)) return true;
        else return false;
      }
    }
    catch (NullPointerException err2) {
      err2.printStackTrace();
      return false;
    }

    return false;
  }

  /**Extracts the figure near of the informed point.
   * @return only one object. */
  public Figure findNearestObject(Point m) {
    // Returns the first match in priority order: visible non-exercise objects in others, then
    // visible polygons (exercise items included), then visible loci. Returns null if there is
    // none.
    GeoObject od = null;

    // Search for lines and segments
    od = others.first();
    while (od != null) {
      if (od.isHidden()) {
        od = others.next();
        continue;
      }

      if (isExerciseItem(od)) {
        od = others.next();
        continue;
      }

      if (isNear(od, m)) {
        return (Figure)od;
      }
      od = others.next();
    }

    // Search around polygons
    od = polygons.first();
    while (od != null) {
      if (od.isHidden()) {
        od = polygons.next();
        continue;
      }
      if (isNear(od, m)) { return (Figure)od; }
      od = polygons.next();
    }

    // Search loci
    for (Locus lugar = (Locus)loci.first(); lugar != null; lugar = (Locus)loci.next()) {
      if (lugar.isHidden()) continue;
      // The contains test does not depend on j, so a locus with at least one sample is tested, and
      // a locus with no samples is never returned.
      for (int j = 0; j < lugar.samples.size(); j++) {
        DrawingArea.toPixel(m);
        if (lugar.contains(m)) {
          return lugar;
        }
      }
    }

    return null;
  }

  /** Extracts free geometric point from the drawing area near of an informed point. */
  public Point findNearPoint(Point m) {
    // Returns the first visible non-exercise point within 4.0 of m in list order, which is not
    // necessarily the closest one.
    Point p = null;
    p = (Point)points.first();
    if (p == null) return null;

    while (p != null) {
      if (p.isHidden()) {
        p = (Point)points.next();
        continue;
      }
      if (isExerciseItem(p)) {
        p = (Point)points.next();
        continue;
      }
      if (p.distance(m) <= 4.0) {
        return p;
      }
      p = (Point)points.next();
    }
    return null;
  }

  /** Extracts a point that is neither a key nor a measure of the exercise near of an informed point. */
  public Point findFreePoint(Point m) {
    // Unlike findNearPoint, hidden points are also candidates, and only key and measure ids are
    // excluded, so points with id -1 can be returned.
    Point p = null;
    p = (Point)points.first();
    while (p != null) {
      if (!isKey(p.getId()) && !isMeasure(p.getId())) {
        if (p.distance(m) <= 4.0) {
          return p;
        }
      }
      p = (Point)points.next();
    }
    return null;
  }

  /**
   * Static lookup through the area's construction. The pixel is shifted by the scroll offsets, and
   * the first image in list order that contains it is returned.
   */
  public static ImageItem findImageAt(DrawingArea area, long x, long y) {
    ImageItem od = (ImageItem) area.getConstruction().images.first();
    try {
      // If reading the scroll offsets fails, the failure is ignored and the unshifted pixel is
      // used.
      x += (long) area.scrollX;
      y += (long) area.scrollY;
    } catch (Exception err) { }
    while (od != null) {
      if (od.contains(x, y)) {
        return od;
      }
      od = (ImageItem)area.getConstruction().images.next();
    }
    return null;
  }

  /**
   * Priority order: a point, then a measure, then a label, then a figure. A numbered m that is
   * itself an exercise item gives null.
   */
  public GeoObject findObjectAt(Point m) {
    GeoObject ref = null;
    GeoObject od = null;

    if (m.getId() >= 0 && isExerciseItem(m)) {
      System.out.println("[Construcao!objeto(P)]: exerc=" + isExerciseItem(m)
          + ", P=" + GeometryIO.encode(m, canvas));
      return null;
    }

    ref = findNearPoint(m);
    if (ref != null) {
      return ref;
    }
    else {
      od = findMeasureAt(m);
      if (od != null) {
        return od;
      }
      else {
        od = findLabelNear(m);
        if (od != null) {
          return od;
        }
        else {
          return findNearestObject(m);
        }
      }
    }
  }

  /**Extracts labels around of informed point*/
  public LabelObject[] findLabelsAt(Point m) {
    // Collects visible non-exercise labels whose text box, padded by 3 pixels, holds m. The box
    // runs in x from the label's pixel minus 3 to the pixel plus the text width plus 3, and in y
    // from 3 below the baseline to the text height plus 3 above it. For example, pixel (100,50),
    // width 20, height 9 gives x 97..123 and y 38..53.
    Vector pool = new Vector();
    LabelObject label = null;
    int i=0, count=0;
    Font fnt = null;
    FontMetrics metric;
    double hStr;
    double wStr;
    LabelObject[] found = null;
    PixelPoint s = null, p = null;

    try {
      for (label = (LabelObject)this.labels.first(); label != null; label = (LabelObject)this.labels.next()) {
        if (label.isHidden() || isExerciseItem(label)) continue;
        s = label.getPixel();
        p = DrawingArea.pixelOf(m);
        // A temporary AWT Label supplies the font metrics, and the height is ascent minus descent.
        // A label without its own font uses the canvas font.
        Component temp = new Label();
        fnt = label.getFont();
        if (fnt==null) {
          fnt = canvas.getFont();
        }
        metric = temp.getFontMetrics(fnt);
        hStr = (metric.getAscent()-metric.getDescent());
        wStr = metric.stringWidth(label.getText());
        if (p.getX() >= s.getX()-3 && p.getX() <= s.getX()+wStr+3
            && p.getY() <= s.getY()+3 && p.getY() >= s.getY()-hStr-3) {
          pool.addElement(label);
          count++;
        }
      }
    }
    catch (Exception err) {
      String cadeia = "null";
      if (label!= null) cadeia = label.getText();
      System.out.println("[Crt] rotulos: "+
        "id="+m.getId()+": erro, "+err+" "+cadeia+" "+s+" "+p+" ");
    }

    // No hit gives null rather than an empty array.
    if (count == 0) return null;

    found = new LabelObject[count];
    for (i=0; i < count; i++) {
      found[i] = (LabelObject)pool.elementAt(i);
    }
    return found;
  }

  /**
   * Uses the same padded box as findLabelsAt, but takes the size from the label's own width and
   * height instead of font metrics.
   */
  public boolean isLabelAt(LabelObject label, Point m) {
    double hStr;
    double wStr;
    PixelPoint s = null, p = null;

    if (label.isHidden() || isExerciseItem(label)) return false;
    s = label.getPixel(); // Pos
    p = DrawingArea.pixelOf(m);

    wStr = label.getWidth();
    hStr = label.getHeight();
    if (p.getX() >= s.getX()-3 && p.getX() <= s.getX()+wStr+3
        && p.getY() <= s.getY()+3 && p.getY() >= s.getY()-hStr-3) {
      return true;
    }
    return false;
  }

  /**Extracts one label around of informed point*/
  public LabelObject findLabelNear(Point m) {
    // Returns the first label in list order whose box holds m. isLabelAt already skips hidden
    // labels and exercise labels.
    LabelObject label = null;

    try {
      for (label = (LabelObject)this.labels.first(); label != null; label = (LabelObject)this.labels.next()) {
        if (isLabelAt(label, m)) {
          return label;
        }
      }
    }
    catch (Exception err) {
      String cadeia = "null";
      if (label!= null) cadeia = label.getText();
      System.out.println("[Crt] rotulo: "+
        "- vem de objeto() id="+m.getId()+
        " - erro, "+err+" "+cadeia+" ");
    }
    return null;
  }

  /**Tells if a relation is graphically over an informed point.*/
  public boolean isMeasureAt(Constraint measure, Point m) {
    // Uses the same padded text box as the labels, measured with the measure's font or labelFont.
    // Hidden measures, and measures whose id is a key or measure entry, are never hit.
    PixelPoint p = DrawingArea.pixelOf(m);
    Font fnt = labelFont;
    Component temp = new Label();
    FontMetrics metric;
    double hStr;
    double wStr;
    PixelPoint q = null;

    if (measure != null && measure.getFont() != null) fnt = measure.getFont();
    metric = temp.getFontMetrics(fnt);
    hStr = (metric.getAscent()-metric.getDescent());

    if (!measure.isHidden() && !isKey(measure.getId()) && !isMeasure(measure.getId())) {
      wStr = metric.stringWidth(measure.getText(canvas));
      q = measure.getPixel();
      if (p.getX() >= q.getX()-3 && p.getX() <= q.getX()+wStr+3
          && p.getY() <= q.getY()+3 && p.getY() >= q.getY()-hStr-3) {
        return true;
      }
    }
    return false;
  }

  /**Extracts measures and texts around a point in the canvas.*/
  public Constraint[] findMeasuresAt(Point m) {
    // Collects every measure that isMeasureAt accepts, in list order. Returns null when there are
    // none.
    Vector pool = new Vector();
    Constraint measure = (Constraint)measures.first();
    int count = 0;
    Constraint[] items = null;

    while (measure != null) {
      if (isMeasureAt(measure, m)) {
        pool.addElement(measure);
        count++;
      }
      measure = (Constraint)measures.next();
    }
    if (count == 0) return null;

    items = new Constraint[count];
    for (int i=0; i<count; i++) {
      items[i] = (Constraint)pool.elementAt(i);
    }
    return items;
  }

  /**Extracts measure around point.*/
  public Constraint findMeasureAt(Point m) {
    // Returns the first hit in list order. The font metrics are taken once, from the first measure
    // (or labelFont), and used for every measure's width, whereas isMeasureAt uses each measure's
    // own font.
    PixelPoint p = DrawingArea.pixelOf(m);
    Constraint measure = (Constraint)measures.first();
    Component temp = new Label();
    Font fnt = labelFont;
    FontMetrics metric;
    double hStr;
    double wStr;
    PixelPoint q = null;

    if (measure != null && measure.getFont()!=null) fnt = measure.getFont();
    metric = temp.getFontMetrics(fnt);
    hStr = (metric.getAscent()-metric.getDescent());

    while (measure != null) {
      if (measure.isHidden() || isKey(measure.getId()) || isMeasure(measure.getId())) {
        measure = (Constraint)measures.next();
        continue;
      }

      wStr = metric.stringWidth(measure.getText(canvas));
      q = measure.getPixel();
      try {
        if (p.getX() >= q.getX()-3 && p.getX() <= q.getX()+wStr+3
            && p.getY() <= q.getY()+3 && p.getY() >= q.getY()-hStr-3) {
          return measure;
        }
      }
      catch (Exception err) {
        System.err.println("[Crt] medida de ("+GeometryIO.encode(m, canvas)+", id = "+m.getId()+
                           ", p="+q+", q="+p);
      }
      measure = (Constraint)measures.next();
    }

    return null;
  }

  /**
   * A PointRef can always be dragged, and the derived kinds listed (intersection, mid, centre,
   * dependent, computed, constrained) never can. Any other Point can be dragged.
   */
  private static boolean isDraggablePoint(Figure pt) {
    if (!(pt instanceof Point))
      return false;
    Point p = (Point)pt;
    if (p instanceof PointRef) {
      return true;
    }
    if (p instanceof IntersectionPoint) {
      return false;
    }
    if (p instanceof MidPoint) {
      return false;
    }
    if (p instanceof CenterPoint) {
      return false;
    }
    if (p instanceof DependentPoint) {
      return false;
    }
    if (p instanceof ComputedPoint) {
      return false;
    }
    if (p instanceof ConstrainedPoint) {
      return false;
    }
    return true;
  }

  /**Moves an object in the drawing area below the mouse.*/
  public void moveObjectByOffset(GeoObject od, double deltax, double deltay) {
    // deltax and deltay are used in two ways: as plane coordinates for points, with y negated,
    // and, truncated and shifted by the scroll offsets, as a pixel for labels and measures. For
    // example, (12.7, 4.2) with scroll (100, 0) moves a label to (112, 4).
    long x, y;
    ObjectList pontos;
    ObjectList poligonos;
    ObjectList medidas;

    x = (long)deltax;
    y = (long)deltay;
    try {
      x += (long) canvas.scrollX;
      y += (long) canvas.scrollY;
    } catch (Exception err) { }
    Point m = new Point(deltax, -deltay);

    // Only draggable points move. Every point and polygon is then marked as not computed and
    // updated, so positions derived from the moved point follow it.
    if (od instanceof Point && isDraggablePoint((Point)od)) {
      ((Point)od).moveTo(m);
      pontos = getPoints();
      Figure fig = (Figure)pontos.first();
      while (fig != null) {
        fig.setComputed(false);
        fig.update();
        fig = (Figure)pontos.next();
      }
      poligonos = getPolygons();
      fig = (Figure)poligonos.first();
      while (fig != null) {
        fig.setComputed(false);
        fig.update();
        fig = (Figure)poligonos.next();
      }

    }
    else if (od instanceof LabelObject) {
      ((LabelObject) od).moveTo((int)x, (int) y);
    }
    // Moving labels from Constraints
    else if (od instanceof Constraint) {
      ((Constraint) od).moveTo((int)x, (int)y);
    }

    // Update measures
    if (od instanceof Point && isDraggablePoint((Point)od)) {
      // After a point moves, the drawing is rebuilt and the area and distance measures attached to
      // the point are refreshed. Failures are only logged.
      try { canvas.getDrawing().rebuild(canvas.getConstruction()); }
      catch (Exception err) {
        System.err.println("[Crt] ERRO: area.contrucao");
      }

      try {
        medidas = ((Point)od).getMeasures();
        Constraint dependent = (Constraint)medidas.first();
        while (dependent != null) {
          if (dependent instanceof AreaMeasure || dependent instanceof DistanceMeasure) {
            dependent.setState(false);
            dependent.update();
          }
          dependent = (Constraint)medidas.next();
        }
      } catch (Exception err) {
        System.err.println("[Crt] ERRO: atual. medidas");
      }
    }
  }

  /**Moves an object in the drawing area to the given pixel.*/
  public void moveObjectToPixel(GeoObject od, long x, long y) {
    // Works like moveObjectByOffset, but the target is a pixel: the scroll offsets are added and
    // pointAt turns it into a plane point. Any Point is moved here, draggable or not, while the
    // rebuild and the measure refresh run only for draggable points.
    ObjectList pontos;
    ObjectList poligonos;
    ObjectList medidas;

    try {
      x += (long) canvas.scrollX;
      y += (long) canvas.scrollY;
    } catch (Exception err) { }
    Point m = DrawingArea.pointAt(x, y);

    if (od instanceof Point) {
      ((Point) od).moveTo(m);
      pontos = getPoints();
      Figure fig = (Figure)pontos.first();
      while (fig != null) {
        // A failing update is logged, and the walk goes on with the next point.
        try {
          fig.setComputed(false);
          fig.update();
          fig = (Figure)pontos.next();
        } catch (Exception err) {
          String idFig = "";
          if (fig != null) idFig = "id="+fig.getId()+")";
          else idFig = "(NULL)";
          System.err.println("Error: in construction move: "+GeometryIO.encode(fig, canvas)+" "+idFig);
          if (pontos != null) fig = (Figure)pontos.next();
          else break;
        }
      }
      poligonos = getPolygons();
      fig = (Figure)poligonos.first();
      while (fig != null) {
        fig.setComputed(false);
        fig.update();
        fig = (Figure)poligonos.next();
      }

    } else if (od instanceof LabelObject) {
      ((LabelObject)od).moveTo((int)x, (int) y);
    }
    else if (od instanceof Constraint) {
      ((Constraint)od).moveTo((int)x, (int)y);
    }
    if (od instanceof Point && isDraggablePoint((Point)od)) {
      try {
        canvas.getDrawing().rebuild(canvas.getConstruction());
      } catch (Exception err) {
        System.err.println("[Crt] ERRO: area.contrucao");
      }
      try {
        medidas = ((Point)od).getMeasures();
        Constraint dependent = (Constraint)medidas.first();
        while (dependent != null) {
          if (dependent instanceof AreaMeasure ||
              dependent instanceof DistanceMeasure) {
            dependent.setState(false);
            dependent.update();
          }
          dependent = (Constraint)medidas.next();
        }
      } catch (Exception err) {
        System.err.println("[Crt] ERRO: atual. medidas");
      }
    }
  }

  /**
   * Moves a point to m; a ConstrainedPoint uses its own moveTo. The drawing is rebuilt unless the
   * point is one of the derived kinds listed, so moving a PointRef or a ConstrainedPoint does
   * trigger the rebuild.
   */
  public void setObjectPosition(GeoObject od, Point m) {
    if (od instanceof ConstrainedPoint) {
      ((ConstrainedPoint)od).moveTo(m);
    } else {
      if (od instanceof Point) {
        ((Point) od).moveTo(m);
      }
    }

    // Update construction measures
    if (od instanceof Point && !(od instanceof MidPoint) &&
        !(od instanceof IntersectionPoint) && !(od instanceof CenterPoint) &&
        !(od instanceof DependentPoint) && !(od instanceof ComputedPoint) ) {
      try {
        canvas.getDrawing().rebuild(canvas.getConstruction());
      } catch (Exception err) {
        System.err.println("[Crt] ERRO: area.contrucao");
      }
    }
  }

  // ---------------------------
  // Remover objetos

  /**Removes an object from the construction and from the dependents of its parents.*/
  public void removeObject(GeoObject od) {
    // Takes od out of this construction's lists, then out of the dependent and measure lists of
    // each of its parents, so walks starting from the parents no longer reach it. Its own parent
    // links are left in place, and restoreObject uses them to link it back.
    int i;

    if (od == null)
      return;
    removeFromLists(od);
    // The parents' dependents and measure lists drop the object.
    GeoObject[] parents = od.getParents();
    if (parents == null)
      return;
    GeoObject parent = null;
    for (i = 0; i < parents.length;
         i = i + 1) {
      parent = parents[i];
      if (parent != null) {
        parent.getDependents().remove(od);
        parent.getMeasures().remove(od);
      }
    }
  }

  /**
   * Undoes addObject's routing. Constraints leave measures, and a locus leaves both loci and
   * others. A figure's label leaves labels, and the figure leaves points, or else others and, for
   * a Polygon or CircleArc, polygons as well. Images leave images.
   */
  public void removeFromLists(GeoObject od) {
    Point p = null;

    try {
      if (od instanceof Constraint) {
        measures.remove(od);
      } else if (od instanceof Locus) {
        // A locus sits in both loci and others (see addObject).
        loci.remove(od);
        others.remove(od);
      } else if (od instanceof Figure) {
        Figure fig = (Figure) od;
        if (fig.getLabel() != null) {
          labels.remove(fig.getLabel());
        }
        if (od instanceof Point) {
          p = (Point) od;
          points.remove(p);
        } else {
          others.remove(od);
          if (od instanceof Polygon || od instanceof CircleArc) {
            polygons.remove(od);
          }
        }
      } else if (od instanceof ImageItem) {
        images.remove(od);
      }
    } catch (Exception Err) {
      String msgText = ""+od;
      try { msgText = GeometryIO.encode(od, canvas); } catch (Exception Err2) { }
      System.err.println
        ("Erro: remoção de objeto 1 ("+msgText+"): "+Err);
    }
  }

  // ---------------------------
  // Desfazer e refazer alterações
  /**Removes the selected objects (with their dependents) from the lists, recording each removal for undo.*/
  public void deleteSelected() {
    // Deletes the selection, each object together with everything that depends on it. If the first
    // selected object is the last undo or redo object, only the selection itself is removed.
    ObjectList listaExpandida = null;

    GeoObject od = null;
    Object lastUndoObject = null;
    Object lastRedoObject = null;
    UndoRecord undoRecord = null;
    UndoRecord redoRecord = null;
    int pathExercicio = 0;

    if (canvas==null || canvas.getSelection() == null) return;

    od = canvas.getSelection().first();
    undoRecord = canvas.getUndoRecord();
    redoRecord = canvas.getRedoRecord();
    lastUndoObject = UndoRecord.valueOf(undoRecord);
    lastRedoObject = UndoRecord.valueOf(redoRecord);

    if (od != lastUndoObject && od != lastRedoObject) {
      // Expand the selection with the dependents of each selected object
      ObjectList checkedList = new ObjectList();
      ObjectList selection = canvas.getSelection();
      GeoObject currentItem = selection.first();

      while (currentItem != null) {
        checkedList.addAll(collectDependents(currentItem));
        currentItem = selection.next();
      }
      // The dependent walks of different selected objects can overlap, so the combined list passes
      // through a Vector to drop repeats before deletion.
      Vector vect = ObjectList.toVector(checkedList);

      // delete repetitive in array
      ListUtil.removeDuplicates(vect);
      checkedList = ObjectList.fromVector(vect);
      listaExpandida = checkedList;
    }
    else {
      listaExpandida = canvas.getSelection();
    }

    // Tests if it is exercise mode
    if (canvas.getExercise() == null || canvas.getExercise().getOtherList() == null) {
      pathExercicio = 1;
    }

    for (od = listaExpandida.first(); od != null; od = listaExpandida.next()) {
      if (pathExercicio == 0 && canvas.getExercise().getOtherList().contains(od)) {
        statusBar.show(canvas.getToolBar().messages[115]);
      }
      else {
        // Only the lists are changed here and the parent links stay. Each removal is pushed as an
        // undo record of kind 'r'.
        removeFromLists(od);
        undoRecord = canvas.getUndoRecord();
        lastUndoObject = UndoRecord.valueOf(undoRecord);


        canvas.pushUndo(canvas.createUndoRecord("Construcao", od, 'r'), false);

        System.out.println("Construcao.removaSelecionados(): 'pilhaParaDesfazer' push od="+GeometryIO.encode(od, canvas)+", objPilhaD="+GeometryIO.encode(lastUndoObject, canvas));
      }
    }

    // The selection is dropped and the canvas refreshed once, after all removals.
    canvas.setSelection((ObjectList)null);
    canvas.refresh();
  }

  /** Recovers old set object, restoring dependency relations.*/
  public void restoreObject(GeoObject od) {
    // Puts a removed object back. It is recorded as a response while recording, linked back to its
    // parents (figures as dependents, other objects as measures), and added to its lists before
    // being updated. A null object only shows a status message.
    GeoObject[] pais;

    if (od == null) {
      statusBar.show(canvas.getToolBar().messages[113]);
      return;
    }

    try {
      if (recording && responses != null) {
        canvas.getExercise().getResponseList().append(od);
      }
    } catch (Exception err) {
      String msgText = ""+od;
      try { msgText = GeometryIO.encode(od, canvas); } catch (Exception Err2) { }
      System.err.println
        ("Erro: insercao de objeto na lista de resposta do aluno ("+msgText+"): "+err);
    }

    // Re-link the object to the objects it depends on
    od.setRemoved(false);
    pais = od.getParents();
    if (pais != null) {
      if (od instanceof Figure) {
        for (int n = 0; n < pais.length; n++) {
          try {
            GeoObject pai = pais[n];
            if (pai != null) {
              pai.getDependents().add(od);
            }
          } catch (Exception err) {
            String msgText = GeometryIO.encode((Figure)od, canvas);
            System.err.println("Erro: em construcao 1, em desfaz de dependentes tipo OG de "+msgText+": "+err);
          }
        }
      }
      else {
        for (int n = 0; n < pais.length; n++) {
          try {
            GeoObject pai = pais[n];
            if (pai != null) {
              pai.getMeasures().add(od);
            }
          }
          catch (Exception err) {
            String msgText = GeometryIO.encode(od, canvas);
            System.err.println("Erro: em construcao 2, em desfaz de dependentes de OD "+msgText+": "+err);
          }
        }
      }
    }

    // Insert objects in theirs lists
    if (od instanceof Locus) loci.add((Locus)od);
    else if (od instanceof ImageItem) images.add((ImageItem)od);
    else if (od == canvas.getConstructionSet().getFirstAxis() || od == canvas.getConstructionSet().getSecondAxis()) {
      // Restoring an axis writes it back into the construction set, marks the drawing as changed,
      // ticks the axes menu item and activates a tool of the tool bar.
      if (od == canvas.getConstructionSet().getFirstAxis()) {
        if (od instanceof Segment)
          canvas.getConstructionSet().firstAxis = (Segment)od;
      }
      else {
        if (od instanceof Segment)
          canvas.getConstructionSet().secondAxis = (Segment)od;
      }
      canvas.getDrawing().setChanged(true);
      canvas.modified = true;
      canvas.getMainMenu().cbmiEixos.setState(true);
      canvas.getToolBar().tools[22].activate();
    }

    // This chain runs after the one above, so a locus or an axis matched there still lands in one
    // of these lists as well; an image stays in images only.
    if (od instanceof Figure && ((Figure)od).getLabel()!=null) labels.add(((Figure)od).getLabel());
    // AreaMeasure and the other constraints all go to measures. The remaining figures are routed
    // as in addObject, so a locus ends up in others.
    if (od instanceof AreaMeasure) measures.add((AreaMeasure)od);
    else if (od instanceof Constraint) measures.add((Constraint)od);
    else if (od instanceof Polygon) polygons.add((Polygon)od);
    else if (od instanceof CircleArc) polygons.add((CircleArc)od);
    else if (od instanceof Point) points.add((Point)od);
    else if (!(od instanceof ImageItem)) others.add(od);

    // Update failures are ignored, so a restored object stays in its lists even when it cannot be
    // recomputed.
    try { od.update(); } catch (Exception err2) {}
  }

  /**
   * Adds od to the selection and then deletes the whole selection, so anything selected before is
   * deleted as well.
   */
  public void deleteObject(GeoObject od) {
    canvas.select(od);
    deleteSelected();
  }


  // ---------------------------------------------
  // Reflexão, grade, exercício

  /** Reflects every selected point in the first selected segment or line (the mirror); each image
   * is a ReflectedPoint named after its source with a prime (A gives A').*/
  public void reflect() {
    // The mirror is the first selected Segment that is not a Circle3. The selection is copied into
    // an array before any points are added. Entries that are not points, the mirror included, are
    // skipped.
    ObjectList sel = canvas.getSelection();
    if (sel == null) return;
    Segment mirror = null;
    for (int i = 0; i < sel.size() && mirror == null; i++) {
      GeoObject od = sel.get(i);
      if (od instanceof Segment && !(od instanceof Circle3)) mirror = (Segment) od;
    }
    if (mirror == null) {
      statusBar.show(Messages.get("msgReflexaoSel"));
      return;
    }
    GeoObject[] chosen = new GeoObject[sel.size()];
    for (int i = 0; i < chosen.length; i++) chosen[i] = sel.get(i);
    for (int i = 0; i < chosen.length; i++) {
      if (!(chosen[i] instanceof Point)) continue;
      Point p = (Point) chosen[i];
      // An unlabelled point gets a name from the canvas label formatter instead.
      String name = (p.getLabel() != null) ? p.getLabel().getText() + "'" : canvas.labelFormatter.getLabel(p);
      ReflectedPoint image = new ReflectedPoint(mirror, p, name, true);
      addObject(image);
      // While the canvas is recording, each reflected point is also passed to the recorder.
      if (canvas.isRecording()) canvas.recorder.record(34, image);
    }
    canvas.repaint();
  }

  /** Turns the grid on, with the coordinate system (axes and origin) of the canvas. */
  public void activateGrid() {
    // Switches the grid and the axes on, and ticks the axes menu item when there is one.
    canvas.gridActive = true;
    canvas.getGrid().setActive(true);
    ConstructionSet axes = canvas.getConstructionSet();
    // The origin joins the points only once, however often the grid is turned on.
    if (axes.getOrigin() != null && !points.contains(axes.getOrigin())) resetCoordinates();
    canvas.showAxes = true;
    if (canvas.getMainMenu() != null && canvas.getMainMenu().cbmiEixos != null) canvas.getMainMenu().cbmiEixos.setState(true);
    canvas.repaint();
  }

  /** Number of exercise entries (key, other and measure objects); while positive a reset is refused. */
  public int getExerciseEntryCount() {
    // Counts stored ids, so an id entered twice counts twice.
    int n = 0;
    if (keyIds != null) n += keyIds.length;
    if (othersIds != null) n += othersIds.length;
    if (measureIds != null) n += measureIds.length;
    return n;
  }

  /** An exercise is loaded: some object ids are exercise entries. */
  public boolean hasExercise() {
    return getExerciseEntryCount() > 0;
  }

  public static void setDebug(boolean state) {
    debug = state;
  }
}
