package belvoza.ui;

import belvoza.AppWindow;
import belvoza.BelvoZa;
import belvoza.control.ActionController;
import belvoza.io.GeometryIO;
import belvoza.text.Messages;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Janela que exibe uma paleta de bot&otilde;es suspensa sobre a tela.
 */
public class ToolPaletteWindow extends Window implements MouseListener{
	
	/**
	 * Static, so every palette shares one size; paint uses it for the button heights and the
	 * border.
	 */
	public static int panelWidth=150;
	public static int panelHeight=110;
	
	/** A janela pai (chamadora da paleta). */
	private Component target;
	
	private static Color themedColor(Color color) {
		// When default colours are on, every colour passed in is replaced by
		// DrawingState.defaultColor.
		if (DrawingState.isDefaultColors())
			return DrawingState.defaultColor;
		else
			return color;
	}
	
	// bot&otilde;es contidos na paleta
	private Button buttons[];
	
	/** Indica que a janela m&atilde;e &eacute; uma janela do aplicativo, e n&atilde;o do applet. */
	private boolean fromEditor;
	/** Texto dos objetos copiados, usado nas opera&ccedil;&otilde;es de c&oacute;pia e cola. */
	private String clipboardText;
	/** 
	 * Guarda a &aacute;rea de trabalho da qual a constru&ccedil;&atilde;o foi copiada.
	 * Ap&oacute;s a colagem, essa &aacute;rea &eacute; atualizada.
	 */
	private DrawingArea copiedSource;	

	/**
	 * Cria a paleta da janela indicada (BelvoZa ou AppWindow), com os seus bot&otilde;es.
	 * @param owner Janela pai, sobre a qual a paleta age.
	 */
	public ToolPaletteWindow(Component owner) {
		super(frameOf(owner));
		target = owner;
		String keys[] = {"botaoSelecionar", "botaoMover", "botaoMudaSel", "msgMenuCopiarTudoApp",
				"msgMenuCopiarSelApp", "msgMenuColarApp", "botaoLinhaGrossa"};
		setLayout(new java.awt.GridLayout(keys.length, 1));
		buttons = new Button[keys.length];
		for (int i=0; i<keys.length; i++) {
			buttons[i] = new Button(Messages.get(keys[i]));
			buttons[i].addMouseListener(this);
			add(buttons[i]);
		}
		setSize(panelWidth, panelHeight);
	}

	private static java.awt.Frame frameOf(Component c) {
		while (c != null && !(c instanceof java.awt.Frame)) c = c.getParent();
		return c != null ? (java.awt.Frame) c : new java.awt.Frame();
	}

	public void mouseExited(MouseEvent e){}
	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	
	/**
	 * Trata as chamadas dos bot&otilde;es da paleta.
	 * @param e Evento de mouse disparado na paleta.
	 */
	public void mousePressed(MouseEvent e){
		handleClick (e);
	}
	/**
	 * Resolves the area, tool bar, controller and helper from target. This works only when target
	 * is an AppWindow or an BelvoZa; otherwise area stays null for the button handling below.
	 */
	public void handleClick (MouseEvent e) {
		DrawingArea area = null;
		ToolBar toolBar = null;
		ActionController controller = null;
		GeometryIO gl = null;

		if (target instanceof AppWindow) {
			// fromEditor is only ever set to true, and only here. The paste branch uses it to
			// decide whether to hand the AppWindow to paste.
			fromEditor = true;
			area = ((AppWindow) target).getArea();
			toolBar = ((AppWindow) target).getToolBar();
			controller = ((AppWindow) target).getController();
			gl = ((AppWindow) target).getHelper();
		} else if (target instanceof BelvoZa) {
			area = ((BelvoZa) target).getArea();
			toolBar = ((BelvoZa) target).getToolBar();
			controller = ((BelvoZa) target).getController();
			gl = ((BelvoZa) target).getHelper();
		} else
			System.err.println("[WO] Erro: componente vazio: " + target);

		if (e.getComponent() instanceof Button) {
			area.beginUpdate();
			// pr&oacute;prio bot&atilde;o
			if (e.getComponent() instanceof Button) {
				String title = ((Button) e.getComponent()).getLabel();
				Construction construction = area.getConstruction();

				// Buttons are told apart by their label, so labels must equal the Messages text
				// for the current language.
				if (title.equals(Messages.get("botaoMudaSel"))) // Muda a forma
																// de sele&ccedil;&atilde;o
					DrawingState.toggleSelectionMode();

				else if (title.equals(Messages.get("botaoSelecionar"))) {
					toolBar.setState(ToolBar.selectedIndex(), 5);
					controller.handleClick(toolBar.buttons[ToolBar.selectedIndex()]);
				}
				else if (title.equals(Messages.get("botaoMover"))) {
					toolBar.setState(ToolBar.selectedIndex(), 6);
					controller.handleClick(toolBar.buttons[ToolBar.selectedIndex()]);
				}
				else if (title.equals(Messages.get("msgMenuCopiarTudoApp")))
	                   {
	                     // Reset first, so a failed export leaves an empty text and the paste
	                     // branch imports nothing.
	                     clipboardText = "";
	                     gl.setCopying(true);
	                     try {
	                     clipboardText = gl.copyAll(area, construction);
	                     } catch (Exception err) {
							System.out.println("[WO] ADD="+area+" GL="+ gl);
	                         err.printStackTrace();
	                         }
	                     area.getMainMenu().miColarAba.setEnabled(true);
	                     // Remembers the source area so it is refreshed after the paste. A
	                     // selection copy sets this to null instead.
	                     copiedSource = area;
	                     gl.setCopying(false);
	                   }
	                 else if (title.equals(Messages.get("msgMenuCopiarSelApp")))
	                   {
	                     copiedSource = null;
	                     // With no selection, the clipboard text and the paste item are left as
	                     // they were.
	                     if (area.getSelection() != null)
	                          {
	                           gl.setCopying(true);
	                           clipboardText = gl.copySelection(area, construction);
	                           area.getMainMenu().miColarAba.setEnabled(true);
	                           gl.setCopying(false);
	                           area.refresh();
	                           area.refreshState();
	                          }
	                     }
	                   else if (title.equals(Messages.get("msgMenuColarApp")))
	                   {
	                      if (clipboardText != null && !clipboardText.equals(""))
	                      {
	                      Construction novaConstrucao;
	                      DrawingArea.pasteMode = true;
	                      if (! clipboardText.equals(""))
	                        {
	                         if (fromEditor)
	                              novaConstrucao = gl.paste((AppWindow)target,area,clipboardText, 2);
	                            else
	                              novaConstrucao = gl.paste(null,area,clipboardText, 2);
	                             area.addConstruction(novaConstrucao);
	                              }
	                      // Cleared and disabled after each paste, so one copy is pasted once.
	                      clipboardText = "";
	                     area.getMainMenu().miColarAba.setEnabled(false);
	                    if (copiedSource != null) copiedSource.refresh();
	                      }
	                   }
				else if (title.equals(Messages.get("botaoLinhaGrossa"))) {
					DrawingState.toggleThickLines();
				}

			} // botao acionado
		} // evento de botao da paleta
	}
	
	/**
	 * Pinta a paleta de bot&otilde;es.
	 */
	public final void paint(Graphics g) {
		// With no buttons, not even the border is drawn.
		if (buttons == null) return;
		// altura de cada botao
		int buttonHeight = panelHeight/(buttons.length+1);
		buttonHeight--;
		// atualizar botoes
		for (int i=0; i<buttons.length; i++) 
			buttons[i].setSize(panelWidth,buttonHeight);
		// desenhar contorno
		g.setColor(themedColor(Color.gray));
		// Two nested rectangles draw a border 2 pixels wide.
		g.drawRect(0,0,panelWidth-1,panelHeight-1);
		g.drawRect(1,1,panelWidth-2,panelHeight-2);
	}
}
