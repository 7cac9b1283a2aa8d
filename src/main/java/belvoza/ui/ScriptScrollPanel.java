/*
 * Paints the lines of a ScriptViewer into an off-screen image and shows them beside a vertical
 * scroll bar. It highlights the row under the mouse pointer and briefly marks that row's objects
 * in the drawing area. The scroll bar runs from 0 to 1400 with 700 as its zero point, and
 * adjustmentValueChanged turns its value into scrollOffset, the index of the first line drawn.
 * Scrolling and mouse movement update scrollOffset or mouseY and call repaintBuffer, which runs
 * paint. paint redraws every line into offImage and copies it to the panel through getGraphics.
 */
package belvoza.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class ScriptScrollPanel extends Panel implements AdjustmentListener, MouseMotionListener {

  protected void moveUp() {
    topLine--;
  }

  public void setCanvas(DrawingArea area) {
    this.area = area;
  }

  /**
   * A value of 720 gives offset 20. Any value below 700, such as 650, gives offset 0 and pushes
   * the bar back to 700, so the bar cannot rest above its midpoint.
   */
  public void adjustmentValueChanged(AdjustmentEvent adjustmentevent) {
    int i = scrollBar.getValue();
    int j = i - 700;
    if(j >= 0) {
      scrollOffset = Math.abs(j);
      scrollBar.setValue(i);
      repaintBuffer();
    } else {
      scrollOffset = 0;
      scrollBar.setValue(700);
      repaintBuffer();
    }
  }

  public void mouseMoved(MouseEvent mouseevent) {
    mouseY = mouseevent.getY();
    repaintBuffer();
  }

  public void mouseDragged(MouseEvent mouseevent) {
  }

  /**
   * The range is 0 to 1400 with a visible amount of 0, and the bar starts at 700 so that the
   * initial offset is 0.
   */
  private static Scrollbar createScrollBar(int orientation, AdjustmentListener adjustmentlistener) {
    Scrollbar scrollbar = new Scrollbar(orientation, 0, 0, 0, 1400);
    scrollbar.setValue(700);
    scrollbar.setBlockIncrement(10);
    scrollbar.addAdjustmentListener(adjustmentlistener);
    return scrollbar;
  }

  public ScriptScrollPanel(ScriptViewer scriptWindow, DrawingArea area) {
    topLine = 0;
    mouseY = -1;
    scrollOffset = 0;
    offGraphics = null;
    offImage = null;
    window = scriptWindow;
    this.area = area;
    try {
      // A null area is only logged; later highlighting through area then fails inside paint's
      // catch blocks, which print the error.
      if(area == null) {
        System.err.println("Erro: painel scroll de script, área de desenho vazia...: " + area);
      }
    } catch(Exception exception) {
      System.err.println("Erro: em painel de scroll, não foi possível pegar ADD de script! " + exception);
      exception.printStackTrace();
    }
    scrollBar = createScrollBar(Scrollbar.VERTICAL, this);
    setLayout(new BorderLayout());
    leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    add(leftPanel, BorderLayout.WEST);
    add(scrollBar, BorderLayout.EAST);
    addMouseMotionListener(this);
  }

  /**
   * The scroll bar keeps its value, so the next adjustment sets scrollOffset from that value
   * again.
   */
  public void reset() {
    scrollOffset = 0;
    topLine = 0;
  }

  public void refresh(String s) {
    repaintBuffer();
  }

  /**
   * Until the first AWT paint has created offImage, getGraphics throws here and the error is only
   * printed.
   */
  private void repaintBuffer() {
    Graphics graphics = null;
    try {
      graphics = offImage.getGraphics();
      if(graphics != null) {
        paint(graphics);
      } else {
        System.out.print("<vazio>");
        repaint();
      }
    } catch(Exception exception) {
      System.err.println("Erro: painel para scroll, com paint: " + graphics + ": " + exception);
    }
  }

  /**
   * Flips each object's mark, redraws the area, then flips each mark back. The objects appear
   * marked only in that one redraw, and their state ends as it began. An empty list still triggers
   * the redraw.
   */
  public void toggleEntries(belvoza.core.ObjectList objectlist) {
    if(objectlist == null) {
      return;
    }
    for(belvoza.model.GeoObject object = objectlist.first(); object != null; object = objectlist.next()) {
      object.setMarked(!object.isMarked());
    }

    area.redraw();
    for(belvoza.model.GeoObject object = objectlist.first(); object != null; object = objectlist.next()) {
      object.setMarked(!object.isMarked());
    }

  }

  /**
   * The graphics argument is used only for font metrics; the finished image is drawn through the
   * panel's own getGraphics at the end.
   */
  public final void paint(Graphics graphics) {
    Dimension d0 = window.getSize();
    int scriptWidth = d0.width;
    int scriptHeight = d0.height;
    d0 = getSize();
    int width = d0.width;
    int height = d0.height;
    // Together with the null check below, this creates a new image on every paint, sized to the
    // panel's current size.
    if(offImage != null) {
      offImage = createImage(width, height);
    }
    FontMetrics fontmetrics = graphics.getFontMetrics(font);
    int textX = 23;
    int rowHeight = fontmetrics.getHeight();
    // lineHeight is static, so it keeps the first row height measured by any instance.
    if(ScriptScrollPanel.lineHeight < 0) {
      ScriptScrollPanel.lineHeight = rowHeight;
    }
    if(offImage == null) {
      offImage = createImage(width, height);
    }
    offGraphics = offImage.getGraphics();
    offGraphics.setFont(font);
    offGraphics.setColor(backColor);
    offGraphics.fillRect(0, 0, width, height);
    offGraphics.setColor(textColor);
    offGraphics.drawRect(10, 1, width - 30, height - 2);
    int offset = scrollOffset;
    int count = 0;
    try {
      count = window.lines.size();
    } catch(Exception _ex) {
      System.err.println("Erro: em painel para script, sem instruções!: " + _ex);
    }
    int y = 0;
    for(int row = 0; row + offset < count; row++) {
      try {
        // the row under the mouse pointer is highlighted and its objects marked in the drawing
        if(y <= mouseY && mouseY < y + rowHeight) {
          try {
            Object item = window.getObject(offset + row);
            if(item instanceof belvoza.model.GeoObject) {
              belvoza.model.GeoObject object = (belvoza.model.GeoObject)item;
              // As in toggleEntries, the mark is flipped only around this one highlight and
              // redraw, then restored.
              object.setMarked(!object.isMarked());
              area.getHighlighter().highlight(object);
              area.redraw();
              object.setMarked(!object.isMarked());
            } else
            if(item instanceof belvoza.core.ObjectList) {
              toggleEntries((belvoza.core.ObjectList)item);
            }
          } catch(Exception exception) {
            String windowInfo = " janScript=" + window;
            if(window != null && window.getScript() != null) {
              windowInfo = " janScript.script=" + window.getScript();
            }
            System.out.println("Erro: PS: i=" + row + " " + windowInfo + ": " + exception);
          }
          offGraphics.setColor(selectionColor);
          offGraphics.fillRect(11, y + 5, width - 2, rowHeight - 2);
          offGraphics.setColor(textColor);
        }
        String line;
        try {
          // A non-string entry or a bad index draws "Err: " and the line index instead of stopping
          // the loop.
          line = (String)window.lines.elementAt(offset + row);
        } catch(Exception exception1) {
          System.err.println("Erro: em painel para script, código base com problema: " + exception1);
          line = "Err: " + (offset + row);
        }
        // The baseline sits one row height below y, so the text fills the row that starts at y.
        offGraphics.drawString(line, textX, y + rowHeight);
        y += rowHeight;
      } catch(Exception exception2) {
        String windowInfo = " jan. script=" + window;
        if(window != null && window.getScript() != null) {
          windowInfo = " jan. script.script=" + window.getScript();
        }
        System.err.println("Erro: em painel para scroll, ao tentar pegar objeto " + row + " " + windowInfo + ": " + exception2);
      }
    }

    graphics = getGraphics();
    graphics.drawImage(offImage, 0, 0, this);
  }

  ScriptViewer window = null;
  DrawingArea area = null;
  private Scrollbar scrollBar;
  private Panel leftPanel = new Panel();
  private int mouseY;
  private int topLine;
  private static final Font font;

  private static int lineHeight = -1;
  private int scrollOffset;
  public static final Color backColor;
  public static final Color selectionColor;
  public static final Color textColor;
  private Graphics offGraphics;
  private Image offImage;

  static {
    font = ScriptViewer.scriptFont;
    backColor = ToolBar.backgroundColor;
    selectionColor = ToolBar.selectionColor;
    textColor = ScriptViewer.lineColor;
  }
}
