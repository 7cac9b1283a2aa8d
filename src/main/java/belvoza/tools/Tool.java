package belvoza.tools;

import belvoza.ui.Shape;

/**
 * Ferramenta de um botão. Num botão primário com grupo de secundários, slot e secondary indicam o
 * secundário escolhido por último; nos demais, slot é o do próprio botão e secondary é null.
 */
public class Tool {

   /** Posição (botão e textos) que esta ferramenta usa agora. */
   public ToolSlot slot;

   /** Ferramenta do secundário escolhido, ou null. */
   public Tool secondary;

   /**
    * The pressed and released button is fixed at construction, even when slot later points to
    * another button.
    */
   private final Shape button;

   public Tool(Shape button, ToolSlot slot) {
      this.button = button;
      this.slot = slot;
   }

   /** Liga: o botão fica pressionado. */
   public void activate() {
      // activate and deactivate touch only the button, never slot or secondary.
      button.press();
   }

   /** Desliga: o botão é solto. */
   public void deactivate() {
      button.release();
   }
}
