package belvoza.script;

import belvoza.AppWindow;
import belvoza.ui.ToolBar;

/**
 * Liga o texto de um script a um dos quatro botoes de script (55 a 58) da barra de ferramentas.
 */
public class ScriptAssociator {

   /**
    * Binds script to slot 0-3: the tool bar keeps it (getScript(slot)), the controller runs it
    * from scriptNames[slot], and button 55+slot is enabled.
    */
   public static void associate(int slot, String script, AppWindow window) {
      // A slot outside 0..3 or a null window is ignored without any message.
      if (slot < 0 || slot > 3 || window == null)
         return;
      ToolBar bar = window.getToolBar();
      if (bar != null) {
         bar.setScript(slot, script);
         // Slot s maps to button 55+s, so slot 2 is button 57. Passing a null script unbinds the
         // slot and disables its button.
         if (bar.buttons != null && bar.buttons[55 + slot] != null)
            bar.buttons[55 + slot].setEnabled(script != null);
      }
      // The controller's copy is skipped when the controller or its array is missing.
      if (window.getController() != null && window.getController().scriptNames != null)
         window.getController().scriptNames[slot] = script;
   }
}
