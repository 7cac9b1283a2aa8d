package belvoza.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Coloca janelas lado a lado: a janela da area de desenho na metade esquerda da tela e um
 * dialogo (ex.: conteudo da construcao) na metade direita.
 */
public class FrameHelper {

   /**
    * A Window (dialog, frame) goes to the right half of the screen; any other component (a drawing
    * area) moves the window around it to the left half. Sizes are kept within the half.
    */
   public static void place(Component c) {
      // Toolkit.getScreenSize throws HeadlessException when there is no screen, so nothing is
      // placed then.
      if (c == null || GraphicsEnvironment.isHeadless())
         return;
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      int half = screen.width / 2;
      Window w;
      boolean right;
      if (c instanceof Window) {
         w = (Window) c;
         right = true;
      } else {
         Component p = c;
         while (p != null && !(p instanceof Window))
            p = p.getParent();
         // A component not yet inside any window is left where it is.
         if (p == null)
            return;
         w = (Window) p;
         right = false;
      }
      Rectangle r = w.getBounds();
      // A window not yet sized gets the whole half. With a 1920-pixel screen, half is 960, so a
      // 1200-wide dialog becomes 960 wide at x = 960.
      int width = Math.min(r.width > 0 ? r.width : half, half);
      int height = Math.min(r.height > 0 ? r.height : screen.height, screen.height);
      w.setBounds(right ? half : 0, 0, width, height);
   }
}
