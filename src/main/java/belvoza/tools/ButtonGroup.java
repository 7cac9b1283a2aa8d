package belvoza.tools;

import java.awt.FlowLayout;
import java.awt.Panel;

/**
 * Grupo (linha) de botões da barra de ferramentas.
 */
public class ButtonGroup extends Panel {

   /** Avisado dos botões primários pressionados, se houver. */
   public ToolHandler listener;

   public ButtonGroup() {
      // Buttons flow left-aligned, with a 2-pixel gap around each one.
      setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
   }
}
