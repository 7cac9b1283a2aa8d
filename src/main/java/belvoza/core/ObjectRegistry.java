package belvoza.core;

import belvoza.model.Figure;
import belvoza.ui.DrawingArea;

import java.util.HashMap;

/**
 * Registro de figuras pelo texto do rotulo (nome -> figura) de uma area de desenho.
 */
public class ObjectRegistry {

   private DrawingArea area;
   private HashMap<String, Figure> names = new HashMap<String, Figure>();

   public ObjectRegistry(DrawingArea area) {
      this.area = area;
   }

   /** Registers fig under its label text; a later figure with the same name replaces it. */
   public void register(String name, Figure fig) {
      if (name == null || fig == null)
         return;
      // The new figure takes the name even while the old one is still live.
      names.put(name, fig);
   }

   /** The figure registered under name, or null (a removed figure counts as absent). */
   public Figure get(String name) {
      Figure fig = names.get(name);
      // Removed figures stay in the map; they are hidden here rather than deleted. A null name
      // finds nothing, since register never stores one.
      if (fig != null && fig.isRemoved())
         return null;
      return fig;
   }
}
