/*
 * Builds a popup menu of view actions for a drawing area whose owner is either an AppWindow or a
 * BelvoZa component. buildMenu adds four leading entries, or seven when copy and paste are
 * offered, then the thick-line and contrast entries; relabelItems resets the labels from Messages.
 * Each click reaches handleAction, which fetches the area, tool bar, controller and GeometryIO
 * from the owner. It picks the action by comparing the command, which defaults to the item's
 * label, with the localized texts. Copy and paste pass text through the owner's setPath and
 * getPath, which serve as the clipboard between a copy and a later paste.
 */
package belvoza.ui;

import belvoza.AppWindow;
import belvoza.BelvoZa;
import belvoza.text.Messages;
import belvoza.io.GeometryIO;
import belvoza.control.ActionController;

import java.awt.Component;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ViewPanel  extends PopupMenu implements ActionListener {

  /**
   * owner is assigned before buildMenu, which decides the number of entries from the owner's type.
   */
  public ViewPanel(GeometryIO geometryIO, Component component, DrawingArea drawingArea) {
    super(Messages.get("botaoTitulo"));
    owner = null;
    area = null;
    copySource = null;
    inAppWindow = false;
    clipboardText = "";
    owner = component;
    area = drawingArea;
    buildMenu();
  }

  /**
   * items has length 9 when the copy entries exist and 6 otherwise, so the last two labels go to
   * indexes 7 and 8, or 4 and 5. This keeps each label equal to the text handleAction compares
   * commands against.
   */
  public void relabelItems() {
    int i = 4;
    int j = items.length;
    setLabel(Messages.get("botaoTitulo"));
    items[0].setLabel(Messages.get("botaoConfig"));
    items[1].setLabel(Messages.get("botaoSelecionar"));
    items[2].setLabel(Messages.get("botaoMover"));
    items[3].setLabel(Messages.get("botaoMudaSel"));
    if(j == 9) {
      items[4].setLabel(Messages.get("msgMenuCopiarTudoApp"));
      items[5].setLabel(Messages.get("msgMenuCopiarSelApp"));
      items[6].setLabel(Messages.get("msgMenuColarApp"));
      i = 7;
    }
    items[i].setLabel(Messages.get("botaoLinhaGrossa"));
    items[i + 1].setLabel(Messages.get("botaoContraste"));
  }

  
private void buildMenu() {
    if(owner instanceof AppWindow) {
      inAppWindow = true;
    }
    int i;
    // An AppWindow owner whose copyPermission is "permite" gets seven entries and one without it
    // gets four. Any other owner gets seven.
    if(inAppWindow) {
      int j = 4;
      AppWindow appwindow = (AppWindow)owner;
      // the copy and paste entries are only offered when the page allows them
      if(appwindow != null && appwindow.copyPermission != null && appwindow.copyPermission.equals("permite")) {
        j = 7;
      }
      i = j;
    } else {
      i = 7;
    }
    strings = new String[i];
    strings[0] = Messages.get("botaoConfig");
    strings[1] = Messages.get("botaoSelecionar");
    strings[2] = Messages.get("botaoMover");
    strings[3] = Messages.get("botaoMudaSel");
    if(i == 7) {
      strings[4] = Messages.get("msgMenuCopiarTudoApp");
      strings[5] = Messages.get("msgMenuCopiarSelApp");
      strings[6] = Messages.get("msgMenuColarApp");
    }
    setFont(font);
    ViewPanel.buildCount++;
    items = new MenuItem[i + 2];
    int n;
    for(n = 0; n < i; n++) {
      // A separator comes before entries 1, 2 and 3, and one more comes before each of the two
      // fixed entries added after the loop.
      if(n == 1 || n == 2 || n == 3) {
        addSeparator();
      }
      items[n] = new MenuItem(strings[n]);
      add(items[n]);
      items[n].addActionListener(this);
    }

    // After the loop n equals i, so with four entries the thick-line item goes to items[4] and
    // contrast to items[5].
    addSeparator();
    items[n] = new MenuItem(Messages.get("botaoLinhaGrossa"));
    add(items[n]);
    items[n].addActionListener(this);
    addSeparator();
    n++;
    items[n] = new MenuItem(Messages.get("botaoContraste"));
    add(items[n]);
    items[n].addActionListener(this);
  }

  
public void setCanvas(Component component) {
    if(!(component instanceof DrawingArea)) {
      // A non-DrawingArea argument is only logged, and area keeps its previous value.
      System.err.println("[WOP] Erro: área de desenho vazia! " + area);
    } else {
      area = (DrawingArea)component;
    }
  }

  public void actionPerformed(ActionEvent event) {
    String cmd = event.getActionCommand();
    handleAction(event, cmd);
  }

  /**
   * The local area shadows the field; both receive the owner's current area.
   */
  public void handleAction(ActionEvent e, String cmd) {
    GeometryIO io = null;
    ToolBar toolBar = null;
    DrawingArea area = null;
    Construction construction = null;
    ActionController controller = null;
    // The area, tool bar, controller and helper are fetched from the owner on every action, so
    // this.area always follows the owner's current area.
    if(owner instanceof AppWindow) {
      inAppWindow = true;
      this.area = area = ((AppWindow)owner).getArea();
      toolBar = ((AppWindow)owner).getToolBar();
      controller = ((AppWindow)owner).getController();
      io = ((AppWindow)owner).getHelper();
    } else
    if(owner instanceof BelvoZa) {
      this.area = area = ((BelvoZa)owner).getArea();
      toolBar = ((BelvoZa)owner).getToolBar();
      controller = ((BelvoZa)owner).getController();
      io = ((BelvoZa)owner).getHelper();
    } else {
      System.err.println("[WOP] Erro: componente vazio: " + owner);
      return;
    }
    // The helper is pointed at the area even when the source is not a menu item and nothing else
    // happens.
    io.setArea(area);
    Object source = e.getSource();
    if(!(source instanceof MenuItem)) {
      return;
    }
    construction = area.getConstruction();
    if(cmd.equals(Messages.get("botaoConfig"))) {
      new ConfigDialog(owner, area, Messages.get("botaoConfig"));
      return;
    }
    if(cmd.equals(Messages.get("botaoMudaSel"))) {
      DrawingState.toggleSelectionMode();
      return;
    }
    // The select and move commands both set the tool bar state at the selected index and then pass
    // that button to controller.handleClick.
    if(cmd.equals(Messages.get("botaoSelecionar"))) {
      toolBar.setState(ToolBar.selectedIndex(), 5);
      controller.handleClick(toolBar.buttons[ToolBar.selectedIndex()]);
      return;
    }
    if(cmd.equals(Messages.get("botaoMover"))) {
      toolBar.setState(ToolBar.selectedIndex(), 6);
      controller.handleClick(toolBar.buttons[ToolBar.selectedIndex()]);
      return;
    }
    if(cmd.equals(Messages.get("msgMenuCopiarTudoApp"))) {
      strings = null;
      ViewPanel.buildCount = 0;
      clipboardText = "";
      GeometryIO.setCopying(true);
      // The catch keeps a failing copyAll from skipping the copying-flag reset and the paste
      // enablement below, and empties the clipboard so that paste inserts nothing stale.
      try {
        clipboardText = io.copyAll(area, construction);
        setClipboard(clipboardText);
      } catch(Exception exception) {
        System.out.println("[WO] ADD=" + area + " GL=" + io);
        exception.printStackTrace();
        setClipboard(clipboardText);
      }
      area.getMainMenu().miColarAba.setEnabled(true);
      // Recording the copied area lets a later paste deselect it.
      copySource = area;
      GeometryIO.setCopying(false);
      return;
    }
    if(cmd.equals(Messages.get("msgMenuCopiarSelApp"))) {
      strings = null;
      ViewPanel.buildCount = 0;
      clipboardText = "";
      copySource = null;
      // With no selection the method returns after clearing the stored text and copySource. The
      // owner's clipboard and the paste item are left unchanged.
      if(area.getSelection() == null) {
        return;
      }
      GeometryIO.setCopying(true);
      clipboardText = io.copySelection(area, construction);
      setClipboard(clipboardText);
      area.getMainMenu().miColarAba.setEnabled(true);
      GeometryIO.setCopying(false);
      area.deselectAll();
      area.refresh();
      return;
    }
    if(cmd.equals(Messages.get("msgMenuColarApp"))) {
      clipboardText = getClipboard();
      if(clipboardText == "") {
        return;
      }
      // pasteMode is set before the paste runs and is not cleared in this method.
      DrawingArea.pasteMode = true;
      if(!clipboardText.equals("")) {
        Construction pasted;
        if(inAppWindow) {
          pasted = io.paste((AppWindow)owner, area, clipboardText, 2);
        } else {
          pasted = io.paste(null, area, clipboardText, 2);
        }
        area.addConstruction(pasted);
      }
      // Only the local copy is cleared; the owner still holds the text, and the paste item stays
      // disabled until a copy enables it again.
      clipboardText = "";
      area.getMainMenu().miColarAba.setEnabled(false);
      if(copySource != null) {
        copySource.deselectAll();
      }
      return;
    }
    if(cmd.equals(Messages.get("botaoLinhaGrossa"))) {
      DrawingState.toggleThickLines();
      area.repaint();
      return;
    }
    if(cmd.equals(Messages.get("botaoContraste"))) {
      DrawingState.toggleContrast();
      area.updateContrast();
      return;
    }
  }

  /**
   * The casts hold because handleAction returns early for any owner that is neither an AppWindow
   * nor a BelvoZa; inAppWindow picks which of the two.
   */
  private void setClipboard(String s) {
    if(inAppWindow) {
      AppWindow appwindow = (AppWindow)owner;
      appwindow.setPath(s);
    } else {
      BelvoZa belvoZa = (BelvoZa)owner;
      belvoZa.setPath(s);
    }
  }

  private String getClipboard() {
    if(inAppWindow) {
      AppWindow appwindow = (AppWindow)owner;
      return appwindow.getPath();
    } else {
      BelvoZa belvoZa = (BelvoZa)owner;
      return belvoZa.getPath();
    }
  }

  private Component owner;
  private MenuItem items[];
  private DrawingArea area;
  private DrawingArea copySource;
  private boolean inAppWindow;
  
private String clipboardText;
  private static final Font font;
  /**
   * Shared by every instance: each buildMenu replaces it, and both copy commands set it to null.
   * relabelItems does not read it.
   */
  private static String[] strings = null;
  /**
   * Counts buildMenu calls across all instances and is reset to 0 by both copy commands.
   */
  static int buildCount = 0;

  static {
    font = new Font("SansSerif", Font.PLAIN, 10);
  }
}
