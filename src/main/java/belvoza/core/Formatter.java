package belvoza.core;

import belvoza.model.GeoObject;
import belvoza.text.Messages;
import belvoza.ui.Context;
import belvoza.util.Describer;

import java.awt.Color;
import java.awt.Font;

/**
 * Textos curtos de valores: objetos, cores e fontes.
 */
public class Formatter {
  /** Named colours and their message keys. */
  private static final Color[] COLORS = {
    Color.black, Color.white, Color.red, Color.green, Color.blue, Color.yellow, Color.orange,
    Color.pink, Color.magenta, Color.cyan, Color.gray, Color.lightGray, Color.darkGray
  };
  /**
   * Parallel to COLORS: the key at an index names the colour at the same index, so both arrays
   * keep the same length and order.
   */
  private static final String[] COLOR_KEYS = {
    "corPreto", "corBranco", "corVermelho", "corVerde", "corAzul", "corAmarelo", "corLaranja",
    "corRosa", "corMagenta", "corCiano", "corCinza", "corCinzaClaro", "corCinzaEscuro"
  };

  /**
   * Text of a value: objects by their description, lists item by item, colours and fonts by name.
   * @param ctx drawing area of the objects, or null.
   */
  public static String format(Object value, Context ctx) {
    if (value == null) return "<>";
    if (value instanceof Color) return colorName((Color) value);
    if (value instanceof Font) return fontName((Font) value);
    // Strings are quoted so a text reads apart from names and numbers.
    if (value instanceof String) return "'" + value + "'";
    if (value instanceof ObjectList) {
      ObjectList list = (ObjectList) value;
      StringBuilder sb = new StringBuilder("[");
      for (int i = 0; i < list.size(); i++) {
        if (i > 0) sb.append("; ");
        sb.append(Describer.describe(list.get(i), ctx));
      }
      return sb.append(']').toString();
    }
    if (value instanceof GeoObject) return Describer.describe(value, ctx);
    return String.valueOf(value);
  }

  /** Name of a colour ("vermelho"), or "#rrggbb" when it has none; null gives "<>". */
  public static String colorName(Color c) {
    if (c == null) return "<>";
    for (int i = 0; i < COLORS.length; i++) {
      // getRGB includes alpha, so a half-transparent red matches no name and falls through to the
      // hex form.
      if (COLORS[i].getRGB() == c.getRGB()) return Messages.get(COLOR_KEYS[i]);
    }
    // The mask drops alpha and %06x pads with zeros: new Color(0, 0, 128) gives "#000080".
    return String.format("#%06x", c.getRGB() & 0xffffff);
  }

  /** Font as "Arial-BOLD-12" (the form Font.decode reads back); null gives "<>". */
  public static String fontName(Font f) {
    if (f == null) return "<>";
    String style;
    if (f.isBold() && f.isItalic()) style = "BOLDITALIC";
    else if (f.isBold()) style = "BOLD";
    else if (f.isItalic()) style = "ITALIC";
    else style = "PLAIN";
    // A bold italic Arial of size 12 gives "Arial-BOLDITALIC-12".
    return f.getName() + "-" + style + "-" + f.getSize();
  }
}
