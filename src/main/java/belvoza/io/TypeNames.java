/*
 * Maps construction objects to integer type codes and those codes to localized type names. typeOf
 * runs an ordered chain of instanceof tests and returns the first match, so a subclass test must
 * come before its superclass test. nameOf uses the code as an index into KEYS and looks the key up
 * through Messages. The constants and the KEYS array must therefore stay in the same order.
 */
package belvoza.io;

import belvoza.geom.AngleMeasure;
import belvoza.geom.Arc;
import belvoza.geom.DistanceMeasure;
import belvoza.geom.Polygon;
import belvoza.geom.Ray;
import belvoza.geom.Semicircle;
import belvoza.model.AreaMeasure;
import belvoza.model.Circle;
import belvoza.model.Circle2;
import belvoza.model.Circle3;
import belvoza.model.CircleArc;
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

/**
 * Códigos dos tipos de objetos e seus nomes (do arquivo de mensagens).
 */
public class TypeNames {
  /**
   * Each code is also the index of its message key in KEYS, so a new code needs its key at the
   * same position in the array.
   */
  public static final int OBJECT = 0;
  public static final int POINT = 1;
  public static final int POINT_ON = 2;
  public static final int INTERSECTION = 3;
  public static final int MIDPOINT = 4;
  public static final int REFLECTED = 5;
  public static final int SEGMENT = 6;
  public static final int LINE = 7;
  public static final int RAY = 8;
  public static final int PARALLEL = 9;
  public static final int PERPENDICULAR = 10;
  public static final int CIRCLE = 11;
  public static final int CIRCLE_RADIUS = 12;
  public static final int ARC = 13;
  public static final int DISK = 14;
  public static final int POLYGON = 15;
  public static final int LOCUS = 16;
  public static final int TEXT = 17;
  public static final int DISTANCE = 18;
  public static final int ANGLE = 19;
  public static final int AREA = 20;
  public static final int IMAGE = 21;
  public static final int LABEL = 22;
  public static final int SEMICIRCLE = 23;

  /** Message key of each code (index = code). */
  private static final String[] KEYS = {
    "tipoObjeto", "tipoPonto", "tipoPontoSobre", "tipoIntersecao", "tipoPontoMedio", "tipoSimetrico",
    "tipoSegmento", "tipoReta", "tipoSemirreta", "tipoParalela", "tipoPerpendicular",
    "tipoCircunferencia", "tipoCircRaio", "tipoArco", "tipoDisco", "tipoPoligono", "tipoLocus",
    "tipoTexto", "tipoDistancia", "tipoAngulo", "tipoArea", "tipoImagem", "tipoRotulo", "tipoSemicirculo"
  };

  /** Type code of an object; the most specific kind wins (a ray is RAY, not LINE). */
  public static int typeOf(GeoObject od) {
    // A null object gets the generic OBJECT code instead of failing.
    if (od == null) return OBJECT;
    if (od instanceof PointRef) return POINT_ON;
    if (od instanceof IntersectionPoint) return INTERSECTION;
    if (od instanceof MidPoint) return MIDPOINT;
    if (od instanceof ReflectedPoint) return REFLECTED;
    if (od instanceof Point) return POINT;
    if (od instanceof ParallelLine) return PARALLEL;
    if (od instanceof PerpendicularLine) return PERPENDICULAR;
    // Ray is checked before Line, so a Ray that is also a Line gets RAY, as the method comment
    // states.
    if (od instanceof Ray) return RAY;
    if (od instanceof Line) return LINE;
    if (od instanceof Semicircle) return SEMICIRCLE;
    // Circle3 extends Segment, so it must be tested before Segment; every Circle3, even three
    // collinear points drawn as a segment, is reported as ARC.
    if (od instanceof Arc || od instanceof Circle3) return ARC;
    if (od instanceof Segment) return SEGMENT;
    if (od instanceof CircleArc) return DISK;
    if (od instanceof Circle2) return CIRCLE_RADIUS;
    if (od instanceof Circle) return CIRCLE;
    if (od instanceof Polygon) return POLYGON;
    if (od instanceof Locus) return LOCUS;
    if (od instanceof TextObject) return TEXT;
    if (od instanceof DistanceMeasure) return DISTANCE;
    if (od instanceof AngleMeasure) return ANGLE;
    if (od instanceof AreaMeasure) return AREA;
    if (od instanceof ImageItem) return IMAGE;
    if (od instanceof LabelObject) return LABEL;
    return OBJECT;
  }

  /** Localized name of a type code ("Ponto", "Segmento", ...); unknown codes give "Objeto". */
  public static String nameOf(int code) {
    // Out-of-range codes such as -1 or 24 fall back to OBJECT, so the array index cannot throw.
    if (code < 0 || code >= KEYS.length) code = OBJECT;
    return Messages.get(KEYS[code]);
  }
}
