package belvoza.io;

import belvoza.AppWindow;
import belvoza.BelvoZa;
import belvoza.core.FileUtils;
import belvoza.core.Formatter;
import belvoza.core.ObjectList;
import belvoza.geom.AngleMeasure;
import belvoza.geom.ConstrainedPoint;
import belvoza.geom.ConstructionSet;
import belvoza.geom.DistanceMeasure;
import belvoza.geom.Polygon;
import belvoza.geom.Ray;
import belvoza.model.AreaMeasure;
import belvoza.model.Circle;
import belvoza.model.Circle2;
import belvoza.model.Circle3;
import belvoza.model.CircleArc;
import belvoza.model.Constraint;
import belvoza.model.Figure;
import belvoza.model.GeoObject;
import belvoza.model.ImageItem;
import belvoza.model.IntersectionPoint;
import belvoza.model.LabelObject;
import belvoza.model.Line;
import belvoza.model.Locus;
import belvoza.model.MidPoint;
import belvoza.model.ParallelLine;
import belvoza.model.PerpendicularLine;
import belvoza.model.Point;
import belvoza.model.PointRef;
import belvoza.model.ReflectedPoint;
import belvoza.model.Segment;
import belvoza.model.TextObject;
import belvoza.text.Messages;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;
import belvoza.ui.ToolBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

//=====================================================
// Arquivo .geo (gravar, ler, copiar e colar), página web e textos da construção.
//
// Formato: texto UTF-8; a primeira linha é o cabeçalho "belvoZa 1" (mais " restrito" no modo de
// edição restrita); linhas vazias e as que começam por "#" são ignoradas; depois, um objeto por
// linha, os pais antes dos filhos, com os campos separados por "|":
//   tipo|id|pais|números|cor|escondido|espessura|rótulo|rótulo visível|fonte|texto|cor do rótulo
// tipo: nome da classe do modelo (Point, PointRef, Segment, ...) ou Axis/Origin (eixos do plano);
// id: número do objeto no arquivo; pais: ids separados por vírgula; números: próprios do tipo
// (ponto livre x,y; ponto sobre objeto x,y,t; interseção modo,x,y; texto e medidas pixel x,y;
// imagem x,y,largura,altura; eixo 0 ou 1); cores #rrggbb; escondido e rótulo visível 0/1;
// fonte como "Arial-PLAIN-12"; texto: o de um texto ou o endereço de uma imagem.
// Em rótulos e textos, "\" vira "\\", "|" vira "\p" e as quebras de linha "\n" e "\r".
//=====================================================
public class GeometryIO {
  /** First word of every .geo text. */
  public static final String HEADER = "belvoZa";
  /** Format version written in the header. */
  public static final int VERSION = 1;
  /** Header word of the restricted edit mode. */
  private static final String RESTRICTED_WORD = "restrito";
  /** Extra height of the page's applet for its tool bar and status bar. */
  private static final int BARS_HEIGHT = 110;

  /** Restricted edit mode: set by loading a file whose header says so, written back on save. */
  public static boolean restricted = false;
  /** Set while a menu copies or exports. */
  private static boolean exporting = false;
  /** Set while the popup menu or palette copies. */
  private static boolean copying = false;
  /** Full descriptions list every object (exercise items too) with ids; stays set once set. */
  private static boolean special = false;

  /** Set while a web page and its .geo are written. */
  private boolean webExport = false;
  /**
   * Set by setArea; load() returns null while it is unset.
   */
  private DrawingArea area;

  /**
   * Field positions in a line, in the order of the header comment. FIELDS is how many fields every
   * written line has.
   */
  private static final int F_KIND = 0;
  private static final int F_ID = 1;
  private static final int F_PARENTS = 2;
  private static final int F_NUMBERS = 3;
  private static final int F_COLOR = 4;
  private static final int F_HIDDEN = 5;
  private static final int F_THICKNESS = 6;
  private static final int F_LABEL = 7;
  private static final int F_LABEL_VISIBLE = 8;
  private static final int F_FONT = 9;
  private static final int F_TEXT = 10;
  private static final int F_LABEL_COLOR = 11;
  private static final int FIELDS = 12;

  /**
   * Kinds of the file, with the fewest and most parents and the fewest numbers of each.
   * A kind not in this table is an error.
   */
  private static final Object[][] KINDS = {
    {"Point", 0, 0, 2}, {"PointRef", 1, 1, 2}, {"IntersectionPoint", 2, 2, 1},
    {"MidPoint", 2, 2, 0}, {"ReflectedPoint", 2, 2, 0}, {"ConstrainedPoint", 2, 2, 0},
    {"Segment", 2, 2, 0}, {"Line", 2, 2, 0}, {"Ray", 2, 2, 0},
    {"ParallelLine", 2, 2, 0}, {"PerpendicularLine", 2, 2, 0},
    {"Circle3", 3, 3, 0}, {"Circle", 2, 2, 0}, {"Circle2", 2, 2, 0}, {"CircleArc", 1, 1, 0},
    {"Polygon", 1, Integer.MAX_VALUE, 0}, {"Locus", 3, 3, 0},
    {"TextObject", 0, 0, 2}, {"DistanceMeasure", 2, 2, 0}, {"AngleMeasure", 3, 3, 0},
    {"AreaMeasure", 1, 1, 0}, {"ImageItem", 0, 0, 4}, {"Axis", 0, 0, 1}, {"Origin", 0, 0, 0}
  };

  /**
   * @param application main window (null in the applet).
   * @param applet applet window (null in the application).
   */
  public GeometryIO(BelvoZa application, AppWindow applet) {
  }

  public void setArea(DrawingArea area) {this.area = area;}

  public static void setExporting(boolean state) {exporting = state;}
  public static void setCopying(boolean state) {copying = state;}
  public static void setSpecial(boolean state) {special = state;}
  public void setWebExport(boolean state) {webExport = state;}

  /** A script's own text (as tool 50 attaches it to a button), not the name of a script file. */
  public static boolean isScript(String name) {
    // One "\n" marks a script text rather than a file name.
    return name != null && name.indexOf('\n') >= 0;
  }

  /** Reads the whole text, one "\n" after each line. */
  public String read(BufferedReader in) throws IOException {
    StringBuilder sb = new StringBuilder();
    String line;
    // readLine drops "\n" and "\r\n" alike, so the result always uses "\n" and ends with one
    // unless it is empty.
    while ((line = in.readLine()) != null) {
      sb.append(line).append('\n');
    }
    return sb.toString();
  }

  //---------------------------------------------------------
  // W R I T I N G
  //---------------------------------------------------------

  /** The .geo text of every object of the construction. */
  public String serialize(DrawingArea area, Construction construction) {
    return write(area, allObjects(construction));
  }

  /** The copy text of every object of the construction: its .geo text. */
  public String copyAll(DrawingArea area, Construction construction) {
    return serialize(area, construction);
  }

  /** The copy text of the selected objects, with the objects they are built on. */
  public String copySelection(DrawingArea area, Construction construction) {
    // Roots keep the selection order; emit adds the objects they are built on.
    List<GeoObject> roots = new ArrayList<GeoObject>();
    ObjectList selection = area == null ? null : area.getSelection();
    if (selection != null) {
      for (int i = 0; i < selection.size(); i++) {
        GeoObject od = selection.get(i);
        // Labels stand for their figures.
        if (od instanceof LabelObject) od = ((LabelObject) od).getOwner();
        if (od != null && !roots.contains(od)) roots.add(od);
      }
    }
    return write(area, roots);
  }

  /** Every object of the construction, sorted by id (parents come first anyway, see emit). */
  private static List<GeoObject> allObjects(Construction c) {
    List<GeoObject> all = new ArrayList<GeoObject>();
    if (c == null) return all;
    ObjectList[] lists = {c.getPoints(), c.getOthers(), c.getPolygons(), c.getMeasures(), c.getImages()};
    for (int k = 0; k < lists.length; k++) {
      ObjectList list = lists[k];
      if (list == null) continue;
      for (int i = 0; i < list.size(); i++) {
        GeoObject od = list.get(i);
        // Loci sit in two lists; removed objects are gone from the drawing.
        if (od == null || od.isRemoved() || all.contains(od)) continue;
        all.add(od);
      }
    }
    // List.sort is stable: objects without an id go last, in list order.
    all.sort((a, b) -> Integer.compare(idOrMax(a), idOrMax(b)));
    return all;
  }

  private static int idOrMax(GeoObject od) {
    return od.getId() < 0 ? Integer.MAX_VALUE : od.getId();
  }

  private String write(DrawingArea area, List<GeoObject> roots) {
    StringBuilder sb = new StringBuilder();
    sb.append(HEADER).append(' ').append(VERSION);
    // Written back so a restricted file stays restricted after saving.
    if (restricted) sb.append(' ').append(RESTRICTED_WORD);
    sb.append('\n');
    sb.append("# kind|id|parents|numbers|color|hidden|thickness|label|labelVisible|font|text|labelColor\n");
    // Identity maps: two objects that are equal() still get separate ids.
    IdentityHashMap<GeoObject, Integer> ids = new IdentityHashMap<GeoObject, Integer>();
    // An object met again while its own parents are being written is skipped. This stops a cycle
    // from recursing forever; its child then lacks a parent id and is reported.
    IdentityHashMap<GeoObject, Boolean> visiting = new IdentityHashMap<GeoObject, Boolean>();
    ConstructionSet axes = constructionSet(area);
    for (GeoObject od : roots) {
      emit(od, ids, visiting, sb, axes);
    }
    return sb.toString();
  }

  /** Writes the parents of an object (depth first), then the object; each object once. */
  private void emit(GeoObject od, IdentityHashMap<GeoObject, Integer> ids,
      IdentityHashMap<GeoObject, Boolean> visiting, StringBuilder sb, ConstructionSet axes) {
    if (od == null || ids.containsKey(od) || visiting.containsKey(od)) return;
    visiting.put(od, Boolean.TRUE);
    String kind = kindOf(od, axes);
    // The axes and the origin belong to the area: no parents are written, and the reader looks
    // them up.
    GeoObject[] parents = kind == null || kind.equals("Axis") || kind.equals("Origin") ? null : parentsOf(od);
    if (parents != null) {
      for (int i = 0; i < parents.length; i++) emit(parents[i], ids, visiting, sb, axes);
    }
    // Its parents are already written. Objects built on this one are left out too, since it gets
    // no id.
    if (kind == null) {
      System.err.println("Erro: arquivo .geo: tipo de objeto sem gravação: " + encode(od, area));
      return;
    }
    StringBuilder parentIds = new StringBuilder();
    if (parents != null) {
      for (int i = 0; i < parents.length; i++) {
        Integer pid = parents[i] == null ? null : ids.get(parents[i]);
        // Leaving the object out keeps the rule the reader checks: every parent id appears on an
        // earlier line.
        if (pid == null) {
          System.err.println("Erro: arquivo .geo: objeto sem origem gravada: " + encode(od, area));
          return;
        }
        if (i > 0) parentIds.append(',');
        parentIds.append(pid);
      }
    }
    // File ids are 0, 1, 2 ... in writing order, unrelated to getId(); a parent's id is always
    // smaller than its child's.
    int id = ids.size();
    ids.put(od, id);

    String[] f = new String[FIELDS];
    f[F_KIND] = kind;
    f[F_ID] = "" + id;
    f[F_PARENTS] = parentIds.toString();
    f[F_NUMBERS] = joinNumbers(numbersOf(od, kind, axes));
    Color color = od.getColor();
    // Alpha is not kept: only #rrggbb.
    f[F_COLOR] = color == null ? "" : String.format("#%06x", color.getRGB() & 0xffffff);
    f[F_HIDDEN] = od.isHidden() ? "1" : "0";
    // Empty fields keep all twelve positions on every line.
    f[F_THICKNESS] = "";
    f[F_LABEL] = "";
    f[F_LABEL_VISIBLE] = "";
    f[F_FONT] = "";
    f[F_TEXT] = "";
    f[F_LABEL_COLOR] = "";
    if (od instanceof Figure) {
      Figure fig = (Figure) od;
      f[F_THICKNESS] = "" + fig.getThickness();
      LabelObject label = fig.getLabel();
      if (label != null) {
        f[F_LABEL] = escape(label.getText());
        // Written as visible, the opposite of the label's hidden flag.
        f[F_LABEL_VISIBLE] = label.isHidden() ? "0" : "1";
        if (label.getFont() != null) f[F_FONT] = Formatter.fontName(label.getFont());
        if (label.getColor() != null) f[F_LABEL_COLOR] = String.format("#%06x", label.getColor().getRGB() & 0xffffff);
      }
    } else if (od instanceof Constraint) {
      Font font = ((Constraint) od).getFont();
      if (font != null) f[F_FONT] = Formatter.fontName(font);
      if (od instanceof TextObject) f[F_TEXT] = escape(((TextObject) od).getText());
    } else if (od instanceof ImageItem) {
      f[F_TEXT] = escape(((ImageItem) od).getSource());
    }
    for (int i = 0; i < FIELDS; i++) {
      if (i > 0) sb.append('|');
      sb.append(f[i]);
    }
    sb.append('\n');
  }

  /** Kind name written in the file; null for objects that cannot be written. */
  private static String kindOf(GeoObject od, ConstructionSet axes) {
    // The axes are tested first; without an area they are written as ordinary lines and points.
    if (axes != null) {
      if (od == axes.getFirstAxis() || od == axes.getSecondAxis()) return "Axis";
      if (od == axes.getOrigin()) return "Origin";
    }
    // A kind must be tested before the kinds it extends (Ray before Line). Moving a test below its
    // base changes the kind written.
    if (od instanceof PointRef) return "PointRef";
    if (od instanceof IntersectionPoint) return "IntersectionPoint";
    if (od instanceof ReflectedPoint) return "ReflectedPoint";
    if (od instanceof MidPoint) return "MidPoint";
    if (od instanceof ConstrainedPoint) return "ConstrainedPoint";
    // Other points keep their place only: they are written as free points.
    if (od instanceof Point) return "Point";
    if (od instanceof ParallelLine) return "ParallelLine";
    if (od instanceof PerpendicularLine) return "PerpendicularLine";
    if (od instanceof Ray) return "Ray";
    if (od instanceof Line) return "Line";
    if (od instanceof Circle3) return "Circle3";
    if (od instanceof Segment) return "Segment";
    if (od instanceof CircleArc) return "CircleArc";
    if (od instanceof Circle2) return "Circle2";
    if (od instanceof Circle) return "Circle";
    if (od instanceof Polygon) return "Polygon";
    if (od instanceof Locus) return "Locus";
    if (od instanceof TextObject) return "TextObject";
    if (od instanceof DistanceMeasure) return "DistanceMeasure";
    if (od instanceof AngleMeasure) return "AngleMeasure";
    if (od instanceof AreaMeasure) return "AreaMeasure";
    if (od instanceof ImageItem) return "ImageItem";
    return null;
  }

  /**
   * Parents of an object in the order its constructor takes them. Measures and arcs through three
   * points use getParents(), in their constructor order.
   */
  private static GeoObject[] parentsOf(GeoObject od) {
    // Each order here must match the argument order create() uses for the kind, e.g.
    // ReflectedPoint: line, then point.
    if (od instanceof PointRef) return new GeoObject[] {((PointRef) od).getPath()};
    if (od instanceof IntersectionPoint)
      return new GeoObject[] {((IntersectionPoint) od).getFirst(), ((IntersectionPoint) od).getSecond()};
    if (od instanceof ReflectedPoint)
      return new GeoObject[] {((ReflectedPoint) od).getLine(), ((ReflectedPoint) od).getPoint()};
    if (od instanceof MidPoint) return new GeoObject[] {((MidPoint) od).getFirst(), ((MidPoint) od).getSecond()};
    if (od instanceof ConstrainedPoint) return od.getParents();
    if (od instanceof Point) return new GeoObject[0];
    if (od instanceof ParallelLine)
      return new GeoObject[] {((ParallelLine) od).getPoint(), ((ParallelLine) od).getBase()};
    if (od instanceof PerpendicularLine)
      return new GeoObject[] {((PerpendicularLine) od).getPoint(), ((PerpendicularLine) od).getBase()};
    if (od instanceof Circle3) return od.getParents();
    if (od instanceof Segment) return new GeoObject[] {((Segment) od).getFirst(), ((Segment) od).getSecond()};
    if (od instanceof CircleArc) return new GeoObject[] {((CircleArc) od).getCircle()};
    if (od instanceof Circle2) return new GeoObject[] {((Circle2) od).getCenter(), ((Circle2) od).getRadiusLine()};
    if (od instanceof Circle) return new GeoObject[] {((Circle) od).getCenter(), ((Circle) od).getRadiusPoint()};
    if (od instanceof Polygon) return ((Polygon) od).getVertices();
    if (od instanceof Locus) {
      Locus locus = (Locus) od;
      PointRef driver = locus.getDriver();
      // Driver, its path, traced point: the order of the Locus constructor in create(). A null
      // driver leaves a null parent, and the object is then left out.
      return new GeoObject[] {driver, driver == null ? null : driver.getPath(), locus.getTraced()};
    }
    if (od instanceof AreaMeasure) return new GeoObject[] {((AreaMeasure) od).getFigure()};
    if (od instanceof TextObject || od instanceof ImageItem) return new GeoObject[0];
    GeoObject[] parents = od.getParents();
    return parents == null ? new GeoObject[0] : parents;
  }

  private static double[] numbersOf(GeoObject od, String kind, ConstructionSet axes) {
    // 0 for the first axis, 1 for the second; the reader takes any value other than 0 as the
    // second.
    if (kind.equals("Axis")) return new double[] {od == axes.getFirstAxis() ? 0 : 1};
    if (kind.equals("Origin")) return new double[0];
    if (od instanceof PointRef) {
      PointRef p = (PointRef) od;
      // x, y and the parameter on the path; the reader ignores a NaN parameter.
      return new double[] {p.getX(), p.getY(), p.getParameter()};
    }
    if (od instanceof IntersectionPoint) {
      IntersectionPoint p = (IntersectionPoint) od;
      return new double[] {p.getMode(), p.getX(), p.getY()};
    }
    if (od instanceof Point) return new double[] {((Point) od).getX(), ((Point) od).getY()};
    if (od instanceof Constraint) {
      PixelPoint px = ((Constraint) od).getPixel();
      // -1, -1 mark no saved place: placeAfterAdd skips negative numbers.
      if (px == null) return new double[] {-1, -1};
      return new double[] {px.getX(), px.getY()};
    }
    if (od instanceof ImageItem) {
      ImageItem img = (ImageItem) od;
      return new double[] {img.getX(), img.getY(), img.getWidth(), img.getHeight()};
    }
    return new double[0];
  }

  private static String joinNumbers(double[] n) {
    StringBuilder sb = new StringBuilder();
    // Example: 3.0 is written "3" and 2.5 "2.5"; below 1e15 the cast to long is exact.
    for (int i = 0; i < n.length; i++) {
      if (i > 0) sb.append(',');
      // Whole numbers without ".0" keep ids, modes and pixels readable.
      if (n[i] == Math.rint(n[i]) && Math.abs(n[i]) < 1e15) sb.append((long) n[i]);
      else sb.append(Double.toString(n[i]));
    }
    return sb.toString();
  }

  private static ConstructionSet constructionSet(DrawingArea area) {
    if (area == null) return null;
    try {
      // A failure here makes the axes count as ordinary objects.
      return area.getConstructionSet();
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** Escapes "\", "|" and line breaks of a text field. */
  private static String escape(String s) {
    if (s == null) return "";
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        // Example: a|b\c becomes a\pb\\c.
        case '\\': b.append("\\\\"); break;
        case '|': b.append("\\p"); break;
        case '\n': b.append("\\n"); break;
        case '\r': b.append("\\r"); break;
        default: b.append(ch);
      }
    }
    return b.toString();
  }

  /** Splits a line at "|" and undoes escape(). */
  private static String[] split(String line) {
    List<String> fields = new ArrayList<String>();
    StringBuilder cur = new StringBuilder();
    for (int i = 0; i < line.length(); i++) {
      char ch = line.charAt(i);
      // A lone backslash at the end of the line is kept; an unknown escape keeps the next
      // character, so "\x" gives "x".
      if (ch == '\\' && i + 1 < line.length()) {
        char next = line.charAt(++i);
        if (next == 'n') cur.append('\n');
        else if (next == 'r') cur.append('\r');
        else if (next == 'p') cur.append('|');
        else cur.append(next);
      } else if (ch == '|') {
        // An escaped "\p" never splits, so text fields may hold "|".
        fields.add(cur.toString());
        cur = new StringBuilder();
      } else {
        cur.append(ch);
      }
    }
    // The last field is always added: "a|" gives "a" and an empty field.
    fields.add(cur.toString());
    return fields.toArray(new String[0]);
  }

  //---------------------------------------------------------
  // R E A D I N G
  //---------------------------------------------------------

  /** One parsed object line. */
  private static class Record {
    int line;
    String kind;
    int id;
    int[] parents;
    double[] numbers;
    String[] fields;
  }

  /**
   * Reads a .geo file into a new construction of the area given by setArea. With
   * DrawingArea.appendMode the objects are added to the area's current construction instead, which
   * is returned (new ids, nothing replaced).
   * @param folderName folder of the file, or an address ("http://...", "file:...") in the page.
   * @return the construction, or null when the file cannot be read or is not a construction.
   */
  public Construction load(ToolBar toolBar, String fileName, String folderName) {
    if (area == null) {
      System.err.println("Erro: arquivo .geo: área de desenho ausente para " + fileName);
      return null;
    }
    String source = fileName;
    BufferedReader in = null;
    try {
      InputStream stream;
      // Only a ':' after position 1 makes an address, so "C:\..." stays a file; an existing folder
      // is always a file path.
      if (folderName != null && folderName.indexOf(':') > 1 && !new File(folderName).isDirectory()) {
        // An address of the page: the file name is relative to it.
        String base = folderName.endsWith("/") ? folderName : folderName + "/";
        URL url = new URL(new URL(base), fileName);
        source = url.toString();
        stream = url.openStream();
      } else {
        File file = (folderName == null || folderName.length() == 0)
            ? new File(fileName) : new File(folderName, fileName);
        // ".geo" is tried only when the name as given is no file and does not already end in
        // ".geo", in any letter case.
        if (!file.isFile() && !fileName.toLowerCase().endsWith(".geo")) {
          file = new File(file.getPath() + ".geo");
        }
        source = file.getPath();
        stream = new FileInputStream(file);
      }
      in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
      List<Record> records = parse(in, source);
      if (records == null) return null;
      // Without a current construction, append mode builds a new one.
      boolean append = DrawingArea.appendMode && area.getConstruction() != null;
      Construction c = append ? area.getConstruction() : new Construction(area, toolBar);
      // The restricted mode only follows a new file's header; appending keeps the current mode.
      if (append) moveNextIdPast(c);
      else restricted = headerRestricted;
      build(records, c, area, source);
      return c;
    } catch (IOException e) {
      report(toolBar, Messages.format("msgErroGeoLer", "ARQ", source) + ": " + e.getMessage());
      return null;
    } finally {
      if (in != null) {
        // The reader closes the stream under it; errors on close are ignored.
        try { in.close(); } catch (IOException e) { }
      }
    }
  }

  /**
   * Reads copied text into a construction.
   * @param app applet window that pastes, or null.
   * @param mode 2 adds the objects to the area's current construction and returns it; any other
   *   mode builds a new construction.
   * @return the construction, or null when the text is not a construction.
   */
  public Construction paste(AppWindow app, DrawingArea area, String text, int mode) {
    if (area == null || text == null) return null;
    ToolBar bar = (app != null && app.getToolBar() != null) ? app.getToolBar() : area.getToolBar();
    try {
      // An empty source keeps file names out of the error messages.
      List<Record> records = parse(new BufferedReader(new StringReader(text)), "");
      if (records == null) return null;
      Construction c;
      if (mode == 2 && area.getConstruction() != null) {
        c = area.getConstruction();
        moveNextIdPast(c);
      } else {
        c = new Construction(area, bar);
      }
      build(records, c, area, "");
      return c;
    } catch (IOException e) {
      report(bar, Messages.get("msgErroTextoGeo") + ": " + e.getMessage());
      return null;
    }
  }

  /** Header of the last text parsed said "restrito". */
  private boolean headerRestricted = false;

  /**
   * Parses and checks every line: header, known kinds, parent counts, parents defined before.
   * @return the records, or null (after printing the error) when anything is wrong.
   */
  private List<Record> parse(BufferedReader in, String source) throws IOException {
    String line = in.readLine();
    int lineNumber = 1;
    // Blank lines before the header are skipped but counted, so error line numbers match the file.
    while (line != null && line.trim().length() == 0) {
      line = in.readLine();
      lineNumber++;
    }
    // Only the first word is checked; the version number is not read.
    if (line == null || !line.trim().startsWith(HEADER)) {
      error(source, lineNumber, Messages.get("msgErroGeoCabecalho"));
      return null;
    }
    // Padding with spaces makes "restrito" match only as a whole word, e.g. "belvoZa 1 restrito".
    headerRestricted = (" " + line.trim() + " ").indexOf(" " + RESTRICTED_WORD + " ") >= 0;
    List<Record> records = new ArrayList<Record>();
    HashMap<Integer, Record> byId = new HashMap<Integer, Record>();
    while ((line = in.readLine()) != null) {
      lineNumber++;
      // A comment needs "#" in the first column; an indented "#" is read as an object line.
      if (line.trim().length() == 0 || line.startsWith("#")) continue;
      String[] f = split(line);
      // Kind, id, parents and numbers are required. Later fields may be missing and read as empty
      // through field().
      if (f.length < F_NUMBERS + 1) {
        error(source, lineNumber, Messages.get("msgErroGeoLinha"));
        return null;
      }
      Record r = new Record();
      r.line = lineNumber;
      r.kind = f[F_KIND].trim();
      r.fields = f;
      Object[] spec = kindSpec(r.kind);
      if (spec == null) {
        error(source, lineNumber, Messages.get("msgErroGeoTipo") + " \"" + r.kind + "\"");
        return null;
      }
      try {
        r.id = Integer.parseInt(f[F_ID].trim());
        r.parents = parseInts(f[F_PARENTS]);
        r.numbers = parseDoubles(f[F_NUMBERS]);
      } catch (NumberFormatException e) {
        error(source, lineNumber, Messages.get("msgErroGeoLinha") + " (" + e.getMessage() + ")");
        return null;
      }
      // spec[1] and spec[2] bound the parent count, and spec[3] is the fewest numbers; extra
      // numbers are allowed.
      if (r.parents.length < (Integer) spec[1] || r.parents.length > (Integer) spec[2]
          || r.numbers.length < (Integer) spec[3]) {
        error(source, lineNumber, Messages.get("msgErroGeoLinha") + " (" + r.kind + ")");
        return null;
      }
      for (int i = 0; i < r.parents.length; i++) {
        // A parent must appear on an earlier line, so build() resolves everything in one pass and
        // no cycle can be read.
        if (!byId.containsKey(r.parents[i])) {
          error(source, lineNumber, Messages.get("msgErroGeoPai") + " " + r.parents[i]);
          return null;
        }
      }
      // Ids need not be consecutive or ordered, only distinct.
      if (byId.containsKey(r.id)) {
        error(source, lineNumber, Messages.get("msgErroGeoLinha") + " (id " + r.id + ")");
        return null;
      }
      byId.put(r.id, r);
      records.add(r);
    }
    return records;
  }

  private static Object[] kindSpec(String kind) {
    for (int i = 0; i < KINDS.length; i++) {
      if (KINDS[i][0].equals(kind)) return KINDS[i];
    }
    return null;
  }

  private static int[] parseInts(String s) {
    s = s.trim();
    if (s.length() == 0) return new int[0];
    String[] parts = s.split(",");
    int[] v = new int[parts.length];
    for (int i = 0; i < parts.length; i++) v[i] = Integer.parseInt(parts[i].trim());
    return v;
  }

  private static double[] parseDoubles(String s) {
    s = s.trim();
    if (s.length() == 0) return new double[0];
    String[] parts = s.split(",");
    double[] v = new double[parts.length];
    // Double.parseDouble also accepts "NaN" and "Infinity".
    for (int i = 0; i < parts.length; i++) v[i] = Double.parseDouble(parts[i].trim());
    return v;
  }

  /**
   * Builds the objects in file order and adds them to the construction; each file id is mapped to
   * its new object so children are built on the live parents. An object that cannot be built is
   * reported and left out, with the objects built on it.
   */
  private void build(List<Record> records, Construction c, DrawingArea area, String source) {
    // File id to the live object.
    HashMap<Integer, GeoObject> objects = new HashMap<Integer, GeoObject>();
    ConstructionSet axes = null;
    for (Record r : records) {
      GeoObject[] parents = new GeoObject[r.parents.length];
      boolean missing = false;
      for (int i = 0; i < parents.length; i++) {
        parents[i] = objects.get(r.parents[i]);
        // A parent is missing here when its own line failed to build, so the failure spreads to
        // every descendant.
        if (parents[i] == null) missing = true;
      }
      if (missing) {
        error(source, r.line, Messages.get("msgErroGeoPai"));
        continue;
      }
      try {
        if (r.kind.equals("Axis") || r.kind.equals("Origin")) {
          // The axes belong to the area: they are looked up, not built.
          if (axes == null) axes = area.getConstructionSet();
          GeoObject od = r.kind.equals("Origin") ? axes.getOrigin()
              : (r.numbers[0] == 0 ? axes.getFirstAxis() : axes.getSecondAxis());
          if (od == null) throw new IllegalStateException(r.kind);
          // The origin sits in the points list once the axes are used (Construction.resetCoordinates).
          if (r.kind.equals("Origin") && !c.getPoints().contains(od)) c.getPoints().add(od);
          objects.put(r.id, od);
          continue;
        }
        // Looks are applied before addObject, and the pixel place after it.
        GeoObject od = create(r, parents, area);
        applyLooks(od, r);
        c.addObject(od);
        placeAfterAdd(od, r);
        objects.put(r.id, od);
      } catch (RuntimeException e) {
        error(source, r.line, r.kind + ": " + e);
      }
    }
  }

  /** Builds one object with the model constructors. */
  private static GeoObject create(Record r, GeoObject[] p, DrawingArea area) {
    double[] n = r.numbers;
    String label = field(r, F_LABEL);
    // Visible unless the field is exactly "0", so a missing field means visible.
    boolean labelVisible = !"0".equals(field(r, F_LABEL_VISIBLE));
    String kind = r.kind;
    if (kind.equals("Point")) return new Point(n[0], n[1]);
    if (kind.equals("PointRef")) {
      PointRef pr = new PointRef((Figure) p[0], n[0], n[1]);
      // A missing or NaN parameter keeps the one the constructor chose.
      if (n.length > 2 && !Double.isNaN(n[2])) pr.setParameter(n[2]);
      return pr;
    }
    if (kind.equals("IntersectionPoint"))
      return new IntersectionPoint((Figure) p[0], (Figure) p[1], (int) n[0], label, labelVisible);
    if (kind.equals("MidPoint")) return new MidPoint((Point) p[0], (Point) p[1]);
    if (kind.equals("ReflectedPoint")) return new ReflectedPoint((Segment) p[0], (Point) p[1], label, labelVisible);
    if (kind.equals("ConstrainedPoint")) return new ConstrainedPoint((Segment) p[0], (Constraint) p[1]);
    if (kind.equals("Segment")) return new Segment((Point) p[0], (Point) p[1]);
    if (kind.equals("Line")) return new Line((Point) p[0], (Point) p[1]);
    if (kind.equals("Ray")) return new Ray((Point) p[0], (Point) p[1]);
    if (kind.equals("ParallelLine")) return new ParallelLine((Point) p[0], (Segment) p[1]);
    if (kind.equals("PerpendicularLine")) return new PerpendicularLine((Point) p[0], (Segment) p[1]);
    if (kind.equals("Circle3")) return new Circle3((Point) p[0], (Point) p[1], (Point) p[2]);
    if (kind.equals("Circle")) return new Circle((Point) p[0], (Point) p[1]);
    if (kind.equals("Circle2")) return new Circle2((Point) p[0], (Segment) p[1]);
    if (kind.equals("CircleArc")) return new CircleArc((Circle) p[0], area);
    if (kind.equals("Polygon")) {
      Point[] vertices = new Point[p.length];
      for (int i = 0; i < p.length; i++) vertices[i] = (Point) p[i];
      return new Polygon(vertices);
    }
    if (kind.equals("Locus")) return new Locus(area, (PointRef) p[0], (Figure) p[1], (Point) p[2]);
    if (kind.equals("TextObject")) return new TextObject(field(r, F_TEXT), (int) n[0], (int) n[1]);
    if (kind.equals("DistanceMeasure")) {
      // The second parent's kind picks the form: point to point, or point to line.
      if (p[1] instanceof Point) return new DistanceMeasure((Point) p[0], (Point) p[1]);
      return new DistanceMeasure((Point) p[0], (Segment) p[1]);
    }
    if (kind.equals("AngleMeasure")) return new AngleMeasure((Point) p[0], (Point) p[1], (Point) p[2]);
    if (kind.equals("AreaMeasure")) {
      if (p[0] instanceof CircleArc) return new AreaMeasure((CircleArc) p[0]);
      return new AreaMeasure((Polygon) p[0]);
    }
    if (kind.equals("ImageItem")) {
      // Numbers are x, y, width, height: the size goes to the constructor, and the place is set
      // after.
      ImageItem img = new ImageItem((int) n[2], (int) n[3], area, field(r, F_TEXT));
      img.setLocation((int) n[0], (int) n[1]);
      return img;
    }
    throw new IllegalArgumentException(kind);
  }

  /** Colour, hidden flag, thickness, label and font of the record, before the object is added. */
  private static void applyLooks(GeoObject od, Record r) {
    String color = field(r, F_COLOR);
    if (color.length() > 0) {
      // A colour that does not decode keeps the object's own.
      try { od.setColor(Color.decode(color)); } catch (NumberFormatException e) { }
    }
    // Hidden only for exactly "1".
    od.setHidden("1".equals(field(r, F_HIDDEN)));
    Font font = null;
    // This is the form Formatter.fontName writes, e.g. "Arial-BOLD-12".
    if (field(r, F_FONT).length() > 0) font = Font.decode(field(r, F_FONT));
    if (od instanceof Figure) {
      Figure fig = (Figure) od;
      String thickness = field(r, F_THICKNESS);
      if (thickness.length() > 0) {
        try { fig.setThickness(Integer.parseInt(thickness)); } catch (NumberFormatException e) { }
      }
      String text = field(r, F_LABEL);
      boolean visible = !"0".equals(field(r, F_LABEL_VISIBLE));
      if (text.length() > 0) {
        LabelObject label = fig.getLabel();
        // A label the constructor already made with this text is kept rather than replaced.
        if (label == null || !text.equals(label.getText())) {
          label = new LabelObject(text, fig, visible);
          fig.setLabel(label);
        }
        label.setHidden(!visible);
        if (font != null) label.setFont(font);
        if (field(r, F_LABEL_COLOR).length() > 0) {
          try { label.setColor(Color.decode(field(r, F_LABEL_COLOR))); } catch (NumberFormatException e) { }
        }
      }
    } else if (od instanceof Constraint && font != null) {
      ((Constraint) od).setFont(font);
    }
  }

  /** Measures go back to their pixel place once they are added. */
  private static void placeAfterAdd(GeoObject od, Record r) {
    // Texts are left out because their numbers already went to the constructor.
    if (od instanceof Constraint && !(od instanceof TextObject) && r.numbers.length >= 2
        && r.numbers[0] >= 0 && r.numbers[1] >= 0) {
      ((Constraint) od).moveTo((int) r.numbers[0], (int) r.numbers[1]);
    }
  }

  private static String field(Record r, int i) {
    return i < r.fields.length ? r.fields[i] : "";
  }

  /** Objects added to an existing construction get ids after every id it has. */
  private static void moveNextIdPast(Construction c) {
    int max = -1;
    for (GeoObject od : allObjects(c)) {
      if (od.getId() > max) max = od.getId();
    }
    // Example: ids up to 41 put the next id at 42 at least; the counter is never lowered.
    if (GeoObject.getNextId() <= max) GeoObject.setNextId(max + 1);
  }

  private void error(String source, int line, String message) {
    String where = (source == null || source.length() == 0) ? "" : source + ": ";
    report(area == null ? null : area.getToolBar(),
        where + Messages.getReplacing("msgErroGeoNaLinha", "NUM", "" + line) + " " + message);
  }

  private static void report(ToolBar bar, String message) {
    System.err.println(message);
    if (bar != null && bar.statusBar != null) bar.statusBar.setMessage(message);
  }

  //---------------------------------------------------------
  // P A G E   A N D   T E X T S
  //---------------------------------------------------------

  /**
   * Writes the web page that shows the construction through the applet (belvoza.AppWindow) with
   * the .geo file as its "arquivo" parameter.
   * @return true when the page was written.
   */
  public boolean exportPage(DrawingArea area, String htmlFileName, Construction construction, String geoFileName) {
    int width = 700;
    int height = 500;
    if (area != null) {
      Dimension size = area.getSize();
      if (size != null && size.width > 0 && size.height > 0) {
        width = size.width;
        // The bars add 110 pixels, so a 700 x 400 area gives a 700 x 510 applet. Without a
        // laid-out area the page uses 700 x 500.
        height = size.height + BARS_HEIGHT;
      }
    }
    // Only the base name is used: the page expects the .geo file next to it.
    String geo = FileUtils.baseName(geoFileName);
    String name = FileUtils.splitExtension(FileUtils.baseName(htmlFileName))[0];
    String text = "";
    try {
      if (construction != null) text = construction.describeObjects();
    } catch (RuntimeException e) {
      text = "";
    }
    boolean exercise = false;
    try {
      exercise = construction != null && construction.hasExercise();
    } catch (RuntimeException e) { }
    StringBuilder sb = new StringBuilder();
    sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n");
    sb.append("<title>belvoZa - ").append(html(name)).append("</title>\n</head>\n<body>\n");
    sb.append("<h2>").append(html(Messages.get("msgGeomInteratInternet"))).append("</h2>\n");
    sb.append("<applet code=\"belvoza.AppWindow\" archive=\"belvoza.jar\" width=\"").append(width)
      .append("\" height=\"").append(height).append("\">\n");
    sb.append("  <param name=\"arquivo\" value=\"").append(html(geo)).append("\">\n");
    sb.append("  <param name=\"exercicio\" value=\"").append(exercise ? "1" : "0").append("\">\n");
    sb.append("  <param name=\"destino\" value=\"\">\n");
    // The page's "copia" parameter follows the restricted mode.
    sb.append("  <param name=\"copia\" value=\"").append(restricted ? "nao" : "permite").append("\">\n");
    sb.append("  ").append(html(Messages.get("msgPaginaSemJava"))).append("\n");
    sb.append("</applet>\n");
    if (text.length() > 0) {
      sb.append("<pre>\n").append(html(text)).append("</pre>\n");
    }
    sb.append("</body>\n</html>\n");
    try {
      FileUtils.writeFile(htmlFileName, sb.toString(), "BelvoZa - " + Messages.get("msgMenuGerarApplet"));
      return true;
    } catch (IOException e) {
      System.err.println("Erro: " + e.getMessage());
      return false;
    }
  }

  private static String html(String s) {
    if (s == null) return "";
    // "&" goes first so the entities made by the later replacements are not escaped again: <a&b>
    // gives &lt;a&amp;b&gt;.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** The construction text (header and one line per object). */
  public String describe(DrawingArea area, Construction construction) {
    if (construction == null) return "";
    return construction.buildHeader();
  }

  /**
   * The construction text followed by every object with the objects it is built on.
   * @param indent put before each line of the detailed part.
   */
  public String describeFull(DrawingArea area, Construction construction, String indent) {
    if (construction == null) return "";
    if (area == null) area = construction.getCanvas();
    if (indent == null) indent = "";
    StringBuilder sb = new StringBuilder(construction.buildHeader());
    sb.append('\n').append(Messages.get("msgDescricaoCompleta")).append('\n');
    GeoObject[] all = construction.collectSortedObjects();
    for (int i = 0; i < all.length; i++) {
      GeoObject od = all[i];
      if (od == null) continue;
      // Exercise items show only after setSpecial(true).
      if (!special && construction.isExerciseItem(od)) continue;
      sb.append(indent).append(od.getId()).append(": ").append(encode(od, area)).append('\n');
      GeoObject[] parents = parentsOf(od);
      if (parents.length > 0) {
        sb.append(indent).append("    ").append(Messages.get("msgOrigem")).append(": ");
        for (int j = 0; j < parents.length; j++) {
          if (j > 0) sb.append(", ");
          sb.append(nameOf(parents[j]));
          if (special && parents[j] != null) sb.append(" (").append(parents[j].getId()).append(')');
        }
        sb.append('\n');
      }
    }
    return sb.toString();
  }

  //---------------------------------------------------------
  // E N C O D E: one-line descriptions
  //---------------------------------------------------------

  /** Description of any object; the specific encode of its kind. */
  public static String encode(Object obj, DrawingArea area) {
    if (obj == null) return "<null>";
    try {
      // More specific kinds come first (Circle2 before Circle, PointRef before Point); a reordered
      // test changes the description.
      if (obj instanceof Polygon) return encode((Polygon) obj);
      if (obj instanceof Circle2) return encode((Circle2) obj);
      if (obj instanceof Circle) return encode((Circle) obj);
      if (obj instanceof PointRef) return encode((PointRef) obj);
      if (obj instanceof IntersectionPoint) {
        IntersectionPoint ip = (IntersectionPoint) obj;
        return encode(ip, ip.getFirst(), ip.getSecond());
      }
      if (obj instanceof Point) return encode((Point) obj);
      if (obj instanceof PerpendicularLine) return encode((PerpendicularLine) obj);
      if (obj instanceof ParallelLine) return encode((ParallelLine) obj);
      if (obj instanceof Segment) return Construction.describeNamed(area, (Segment) obj);
      if (obj instanceof Locus) return encode((Locus) obj);
      if (obj instanceof TextObject) return encode((TextObject) obj);
      if (obj instanceof AngleMeasure) return encode((AngleMeasure) obj, area);
      if (obj instanceof DistanceMeasure) return encode((DistanceMeasure) obj, area);
      if (obj instanceof AreaMeasure) return encode((AreaMeasure) obj);
      if (obj instanceof Constraint) {
        String d = ((Constraint) obj).description;
        return d != null ? d : TypeNames.nameOf(TypeNames.OBJECT) + " " + nameOf((GeoObject) obj);
      }
      if (obj instanceof ImageItem) return encode((ImageItem) obj, -1);
      if (obj instanceof LabelObject) {
        LabelObject l = (LabelObject) obj;
        return fill("msgIORotulo", l.getText(), nameOf(l.getOwner()));
      }
      if (obj instanceof GeoObject) {
        return TypeNames.nameOf(TypeNames.typeOf((GeoObject) obj)) + " " + nameOf((GeoObject) obj);
      }
      return String.valueOf(obj);
    } catch (RuntimeException e) {
      // Descriptions also serve error messages about half-built objects: never fail.
      return obj.getClass().getSimpleName() + (obj instanceof GeoObject ? " #" + ((GeoObject) obj).getId() : "");
    }
  }

  public static String encode(Point pt) {
    if (pt == null) return "<null>";
    if (pt instanceof PointRef) return encode((PointRef) pt);
    if (pt instanceof IntersectionPoint) {
      IntersectionPoint ip = (IntersectionPoint) pt;
      return encode(ip, ip.getFirst(), ip.getSecond());
    }
    if (pt instanceof MidPoint) {
      MidPoint m = (MidPoint) pt;
      return fill("msgIOPontoMedio", nameOf(m), nameOf(m.getFirst()), nameOf(m.getSecond()));
    }
    if (pt instanceof ReflectedPoint) {
      ReflectedPoint r = (ReflectedPoint) pt;
      return fill("msgIOPontoSimetrico", nameOf(r), nameOf(r.getPoint()), nameOf(r.getLine()));
    }
    return fill("msgIOPonto", nameOf(pt), num(pt.getX()), num(pt.getY()));
  }

  public static String encode(PointRef pt) {
    return fill("msgIOPontoSobre", nameOf(pt), nameOf(pt.getPath()), num(pt.getX()), num(pt.getY()));
  }

  public static String encode(IntersectionPoint pt, Figure first, Figure second) {
    return fill("msgIOPontoIntersecao", nameOf(pt), nameOf(first), nameOf(second), num(pt.getX()), num(pt.getY()));
  }

  public static String encode(Circle c) {
    if (c instanceof CircleArc) return fill("msgIODisco", nameOf(c), nameOf(((CircleArc) c).getCircle()));
    if (c instanceof Circle2) return encode((Circle2) c);
    return fill("msgIOCircunferencia", nameOf(c), nameOf(c.getCenter()), nameOf(c.getRadiusPoint()));
  }

  public static String encode(Circle2 c) {
    return fill("msgIOCircRaio", nameOf(c), nameOf(c.getCenter()), nameOf(c.getRadiusLine()));
  }

  public static String encode(PerpendicularLine l) {
    return fill("msgIOPerpendicular", nameOf(l), nameOf(l.getBase()), nameOf(l.getPoint()));
  }

  public static String encode(ParallelLine l) {
    return fill("msgIOParalela", nameOf(l), nameOf(l.getBase()), nameOf(l.getPoint()));
  }

  /**
   * Description of a curve given by points, with the curve code of Construction.describeNamed
   * (4 segment, 6 line, 35 ray, 5 arc through three points, ...).
   */
  public static String encode(DrawingArea area, int curveCode, Segment s) {
    // An unknown code describes the curve as a segment.
    String type = Messages.get(curveKey(curveCode));
    if (s instanceof Circle3) {
      Circle3 arc = (Circle3) s;
      return fill("msgIOCurva3", type, nameOf(arc), nameOf(arc.getFirst()), nameOf(arc.getMiddle()),
          nameOf(arc.getSecond()));
    }
    return fill("msgIOCurva", type, nameOf(s), nameOf(s.getFirst()), nameOf(s.getSecond()));
  }

  public static String encode(Polygon p) {
    Point[] v = p.getVertices();
    StringBuilder names = new StringBuilder();
    for (int i = 0; v != null && i < v.length; i++) {
      if (i > 0) names.append(", ");
      names.append(nameOf(v[i]));
    }
    return fill("msgIOPoligono", nameOf(p), names.toString());
  }

  public static String encode(Locus l) {
    PointRef driver = l.getDriver();
    return fill("msgIOLocus", nameOf(l), nameOf(l.getTraced()), nameOf(driver),
        nameOf(driver == null ? null : driver.getPath()));
  }

  /** @param index position among the texts (from 0), or negative for none. */
  public static String encode(TextObject t, int index) {
    if (index < 0) return encode(t);
    return fill("msgIOTextoN", "" + (index + 1), t.getText());
  }

  public static String encode(TextObject t) {
    return fill("msgIOTexto", t.getText());
  }

  /** @param index position among the images (from 0), or negative for none. */
  public static String encode(ImageItem img, int index) {
    if (index < 0) return fill("msgIOImagem", img.getSource(), "" + img.getX(), "" + img.getY());
    return fill("msgIOImagemN", "" + (index + 1), img.getSource(), "" + img.getX(), "" + img.getY());
  }

  public static String encode(AngleMeasure m, DrawingArea area) {
    GeoObject[] p = m.getParents();
    String names = "";
    for (int i = 0; p != null && i < p.length; i++) names = names + (i > 0 ? ", " : "") + nameOf(p[i]);
    return fill("msgIOAngulo", names, num(m.getValue()));
  }

  public static String encode(DistanceMeasure m, DrawingArea area) {
    GeoObject[] p = m.getParents();
    String a = p != null && p.length > 0 ? nameOf(p[0]) : "?";
    String b = p != null && p.length > 1 ? nameOf(p[1]) : "?";
    return fill("msgIODistancia", a, b, num(m.getValue()));
  }

  public static String encode(AreaMeasure m) {
    return fill("msgIOArea", nameOf(m.getFigure()), num(m.getValue()));
  }

  private static String curveKey(int code) {
    switch (code) {
      case 6: return "tipoReta";
      case 35: return "tipoSemirreta";
      case 45: return "tipoRetaTangente";
      case 5: case 34: return "tipoArco";
      case 54: return "tipoSemicirculo";
      case 44: return "tipoCircTangente";
      case 33: return "tipoTangente";
      case 53: return "tipoConica";
      case 43: return "tipoRaio";
      default: return "tipoSegmento";
    }
  }

  /** Label text of an object, or "#id" when it has none. */
  static String nameOf(GeoObject od) {
    if (od == null) return "?";
    if (od instanceof Figure) {
      LabelObject label = ((Figure) od).getLabel();
      // An empty label counts as none.
      if (label != null && label.getText() != null && label.getText().length() > 0) return label.getText();
    }
    if (od instanceof TextObject && ((TextObject) od).getText() != null) return "\"" + ((TextObject) od).getText() + "\"";
    return "#" + od.getId();
  }

  /** A number rounded to 2 decimals: 1 gives "1.0", 2.345 gives "2.35". */
  static String num(double v) {
    if (Double.isNaN(v) || Double.isInfinite(v)) return "?";
    // Math.round rounds halves up; 3.14159 gives "3.14".
    return Double.toString(Math.round(v * 100) / 100.0);
  }

  /** The message of the key with %1, %2, ... replaced by the values (in one pass). */
  static String fill(String key, String... values) {
    String message = Messages.get(key);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < message.length(); i++) {
      char ch = message.charAt(i);
      // Only one digit is read, so placeholders run from %1 to %9. "%0" and a placeholder without
      // a value become empty.
      if (ch == '%' && i + 1 < message.length() && Character.isDigit(message.charAt(i + 1))) {
        int index = message.charAt(i + 1) - '1';
        sb.append(index >= 0 && index < values.length && values[index] != null ? values[index] : "");
        i++;
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }
}
