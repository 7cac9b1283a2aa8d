package belvoza.tools;

import belvoza.ui.Shape;

/**
 * Posição de um botão: o botão, os seus textos (texts[0] é a dica da barra de estado) e a
 * ferramenta do primário a que ele pertence (secondary).
 */
public class ToolSlot {

   public Shape button;

   public String[] texts;

   /** Ferramenta do botão primário do grupo (para um secundário), ou null. */
   public Tool secondary;

   /**
    * The arrays are kept as given. secondary starts as null.
    */
   public ToolSlot(Shape button, String[] texts) {
      this.button = button;
      this.texts = texts;
   }
}
