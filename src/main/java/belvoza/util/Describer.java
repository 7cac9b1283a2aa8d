package belvoza.util;

import belvoza.io.GeometryIO;
import belvoza.ui.Context;
import belvoza.ui.DrawingArea;

/**
 * Descrição de uma linha de qualquer objeto (mensagens de erro, diálogos).
 */
public class Describer {
  /**
   * One-line description of an object, as in the construction's object list.
   * @param ctx drawing area of the object, or null.
   */
  public static String describe(Object obj, Context ctx) {
    // Any other Context, or null, gives a null area to encode.
    DrawingArea area = (ctx instanceof DrawingArea) ? (DrawingArea) ctx : null;
    return GeometryIO.encode(obj, area);
  }
}
