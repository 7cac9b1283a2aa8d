package belvoza.ui;

import belvoza.control.ActionController;
import belvoza.core.DocumentModel;
import belvoza.io.GeometryIO;
import belvoza.text.Messages;
import belvoza.tools.ButtonGroup;
import belvoza.tools.SecondaryGroup;
import belvoza.tools.Tool;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Barra de ferramentas: a linha dos botões primários (0 a 12) e, abaixo, o grupo de secundários do
 * primário escolhido (DocumentModel.GROUPS). Um clique num botão vai para
 * ActionController.handleClick. Os textos vêm das chaves botaoN (nome curto), msgBotaoN (dicas,
 * labels) e msgBarraN (messages).
 */
public class ToolBar extends ScriptState {
	public static String version = "1.0";
	/** Fundo das janelas de entrada. */
	public static Color backgroundColor = new Color(64, 128, 198);
	/** Realce de linha selecionada. */
	public static Color selectionColor = new Color(255, 230, 120);
	/** Ícones dos botões (índice = id). */
	public static Image[] icons = new Image[63];

	private static final String[] HEADER_NAMES = {"cabecalho-belvoza.gif", "cab-esq.gif",
		"cab-espaco.gif", "logo-belvoza12.gif", "cab-separa.gif", "belvoza.gif"};
	private static final int COUNT = 63;
	/**
	 * Text tables hold indexes 0..119, more than the 63 button ids.
	 */
	private static final int TEXTS = 120;
	/** Botão corrente (ferramenta em uso). */
	private static int current = 5;

	/** Área de desenho ativa. */
	public DrawingArea area;
	/** Dicas da barra de estado por índice (msgBotaoN); o controlador troca algumas. */
	public String[] labels;
	/** Outras mensagens por índice (msgBarraN). */
	public String[] messages;
	/** Imagens de cabeçalho. */
	public Image[] captions;
	/** Dentro de uma página web (applet)? */
	public boolean appletMode;
	/** Janela ou applet que contém a barra. */
	public final Host host = new Host();

	private DocumentModel document;
	private ActionController controller;
	private ButtonGroup primaryGroup;
	private Panel groupPanel;
	private CardLayout groupCards;
	private int openGroup = -1;
	private int lastSecondary = -1;

	/** Janela (BelvoZa) ou applet (AppWindow) que contém a barra. */
	public static class Host {
		public Frame frame;
		public Applet applet;
	}

	/**
	 * @param frame janela do aplicativo, ou null no applet
	 * @param icons ícones por id (os que faltam são carregados, botaoN.gif)
	 * @param headerImages imagens de cabeçalho (as que faltam são carregadas)
	 * @param applet o applet, ou null no aplicativo
	 */
	public ToolBar(Frame frame, DocumentModel document, ActionController controller, GeometryIO helper,
			StatusBar statusBar, Image[] icons, Image[] headerImages, Applet applet) {
		this.document = document;
		this.controller = controller;
		this.statusBar = statusBar;
		host.frame = frame;
		host.applet = applet;
		appletMode = applet != null;
		// Sets the program-wide Settings: script buttons keep local file paths only outside the
		// applet.
		Settings.scriptFiles = !appletMode;
		// A caller's table replaces the shared one only when it covers all 63 ids; missing entries
		// are then loaded into it in place.
		if (icons != null && icons.length >= COUNT) {
			ToolBar.icons = icons;
		}
		for (int i = 0; i < COUNT; i++) {
			if (ToolBar.icons[i] == null) {
				ToolBar.icons[i] = ImageLoader.load("botao" + i + ".gif");
			}
		}
		// A caller's array is filled in place; only indexes present both in it and in HEADER_NAMES
		// are loaded.
		captions = headerImages != null ? headerImages : new Image[HEADER_NAMES.length];
		for (int i = 0; i < captions.length && i < HEADER_NAMES.length; i++) {
			if (captions[i] == null) {
				captions[i] = ImageLoader.load(HEADER_NAMES[i]);
			}
		}
		labels = texts("msgBotao");
		messages = texts("msgBarra");
		// Script buttons 55..58 take their names from msgBotaoScript1..4.
		for (int k = 0; k < 4; k++) {
			buttonLabels[55 + k] = Messages.get("msgBotaoScript" + (k + 1));
		}
		buttons = new Shape[COUNT];
		for (int i = 0; i < COUNT; i++) {
			// A preset name wins; otherwise botaoN, which is "" when the key is missing.
			String name = buttonLabels[i] != null ? buttonLabels[i] : text("botao" + i);
			buttons[i] = new Shape(this, i, name, labels[i], ToolBar.icons[i]);
		}
		// Script buttons start disabled; finishSetup enables each one that gets a script.
		for (int k = 0; k < 4; k++) {
			buttons[55 + k].setEnabled(false);
		}
		setBackground(new Color(225, 232, 242));
	}

	/** Textos das chaves prefixo0 .. prefixo119 ("" quando a chave não existe). */
	private static String[] texts(String prefix) {
		String[] t = new String[TEXTS];
		for (int i = 0; i < TEXTS; i++) {
			t[i] = text(prefix + i);
		}
		return t;
	}

	private static String text(String key) {
		String s = Messages.get(key);
		// A value equal to the key is taken as a missing key and becomes "", so the tables never
		// hold null.
		return s.equals(key) ? "" : s;
	}

	/** Altura da barra: duas linhas de botões. */
	public static int getBarHeight() {
		// Two rows, each Shape.HEIGHT plus 4: 2 * (44 + 4) = 96.
		return 2 * (Shape.HEIGHT + 4);
	}

	/** Id do botão corrente. */
	public static int selectedIndex() {
		return current;
	}

	/** O botão corrente index passa a ser o botão state (ex.: 5 seleção, 6 mover). */
	public void setState(int index, int state) {
		// Changes only when index is the current button and state is a valid id; otherwise nothing
		// happens.
		if (index == current && state >= 0 && state < COUNT) {
			current = state;
		}
	}

	/** Id do botão corrente; a área de desenho o usa como ferramenta ativa. */
	public int getMode() {
		return current;
	}

	/** Torna id o botão corrente, mostra o grupo a que ele pertence e a sua dica. */
	public void setCurrentButton(int id) {
		current = id;
		// A secondary opens its primary's group and is remembered; an id with no group (-1) leaves
		// the open group as it was.
		int p = DocumentModel.getGroupOf(id);
		if (p > -1) {
			lastSecondary = id;
			openGroup(p);
		}
		// id must be 0..62, or the array access throws.
		String s = buttons[id].getText();
		if (statusBar != null && s != null && s.length() > 0) {
			statusBar.setMessage(s);
		}
	}

	/** Último secundário que foi o botão corrente. */
	public int getLastSecondary() {
		return lastSecondary;
	}

	/** Índice da dica do botão de ponto. */
	public int getPointLabel() {
		return 2;
	}

	/** O botão id passa a ter a dica labels[labelIndex] (mostrada já, se ele é o corrente). */
	public void setButtonLabel(int id, int labelIndex) {
		buttons[id].setText(labels[labelIndex]);
		if (id == current && statusBar != null && labels[labelIndex].length() > 0) {
			statusBar.setMessage(labels[labelIndex]);
		}
	}

	/** Solta o botão from e escolhe a ferramenta to. */
	public void switchButton(int from, int to) {
		buttons[from].release();
		selectTool(to);
	}

	/** Escolhe a ferramenta do botão id (sem a ação do clique). */
	public void selectTool(int id) {
		// With a controller and tool table the controller does the selection; otherwise the button
		// is pressed and made current here.
		if (controller != null && tools != null) {
			controller.selectTool(tools[id], id);
		} else {
			buttons[id].press();
			setCurrentButton(id);
		}
	}

	/** Ferramenta do botão corrente. */
	public Tool getCurrentTool() {
		return tools == null ? null : tools[current];
	}

	/** Escolhe a ferramenta t; com again, mesmo que ela já seja a corrente. */
	public void selectTool(Tool t, boolean again) {
		for (int i = 0; tools != null && i < tools.length; i++) {
			if (tools[i] == t) {
				// again forces reselecting the tool already current; a tool not in the table does
				// nothing.
				if (again || i != current) {
					selectTool(i);
				}
				return;
			}
		}
	}

	public void setArea(DrawingArea area) {
		this.area = area;
	}

	public void setFrame(Frame frame) {
		host.frame = frame;
	}

	/** Endereço base do applet, ou null no aplicativo. */
	public URL getCodeBase() {
		return host.applet != null ? host.applet.getCodeBase() : null;
	}

	/** Scripts dos botões (a mesma tabela de getScriptFiles). */
	public String[] getScriptNames() {
		return getScriptFiles();
	}

	public void setScriptName(int slot, String name) {
		setScriptFile(slot, name);
	}

	public String getScript(int slot) {
		return getScriptFile(slot);
	}

	public void setScript(int slot, String script) {
		setScriptFile(slot, script);
	}

	/** Completa a barra depois do controlador: lê a lista dos scripts dos botões. */
	public void finishSetup() {
		// The applet never reads the script list.
		if (!Settings.usesScriptFiles()) {
			return;
		}
		File f = new File(scriptFilePath);
		// A missing list file is not an error; the script buttons just stay disabled.
		if (!f.isFile()) {
			return;
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
			String path;
			int k = 0;
			// The list is pairs of lines, path then title, for at most 4 scripts, filling buttons
			// 55..58 in order.
			while (k < 4 && (path = in.readLine()) != null) {
				String title = in.readLine();
				path = path.trim();
				// A blank path skips its pair without using a slot, so the next script takes that
				// button.
				if (path.length() == 0) {
					continue;
				}
				setScriptFile(k, path);
				// A missing or blank title falls back to msgBotaoScriptN.
				getButtonBar().setButtonLabel(k, title == null || title.trim().length() == 0
						? Messages.get("msgBotaoScript" + (k + 1)) : title.trim());
				buttons[55 + k].setEnabled(true);
				k++;
			}
		} catch (Exception e) {
			System.err.println("Erro: barra de ferramentas: lista de scripts " + f + ": " + e);
		}
	}

	/** Monta a linha dos primários e os grupos de secundários. */
	public void layoutTools() {
		// Rebuilds the bar from scratch, so it can be called again.
		removeAll();
		setLayout(new BorderLayout());
		primaryGroup = new ButtonGroup();
		// Buttons 0 .. GROUPS.length - 1 are the primaries; GROUPS[p] lists the secondary ids of
		// primary p.
		for (int p = 0; p < DocumentModel.GROUPS.length; p++) {
			primaryGroup.add(buttons[p]);
		}
		groupCards = new CardLayout();
		groupPanel = new Panel(groupCards);
		for (int p = 0; p < DocumentModel.GROUPS.length; p++) {
			SecondaryGroup g = new SecondaryGroup();
			for (int k = 0; k < DocumentModel.GROUPS[p].length; k++) {
				g.add(buttons[DocumentModel.GROUPS[p][k]]);
			}
			groupPanel.add(g, "g" + p);
		}
		add(BorderLayout.NORTH, primaryGroup);
		add(BorderLayout.CENTER, groupPanel);
		// The old group panel is gone, so no group counts as shown until openGroup runs.
		openGroup = -1;
		validate();
	}

	/** Mostra o grupo do botão corrente. */
	public void initTools() {
		int p = DocumentModel.getGroupOf(current);
		// A current button with no group opens its own group if it is a primary, otherwise group
		// 5.
		openGroup(p > -1 ? p : (current < DocumentModel.GROUPS.length ? current : 5));
	}

	/** Mostra o grupo de secundários do primário p. */
	private void openGroup(int p) {
		// Nothing to do when the group is already shown or layoutTools has not run yet.
		if (p == openGroup || groupCards == null) {
			return;
		}
		if (openGroup > -1) {
			buttons[openGroup].setOpen(false);
		}
		openGroup = p;
		buttons[p].setOpen(true);
		groupCards.show(groupPanel, "g" + p);
	}

	/** Clique no botão b: um primário mostra o seu grupo; o clique vai para o controlador. */
	void click(Shape b) {
		int id = b.getId();
		// Only primaries switch the group here; every click, primary or not, then goes to the
		// controller.
		if (id < DocumentModel.GROUPS.length) {
			openGroup(id);
		}
		if (controller != null) {
			controller.handleClick(b);
		}
	}
}
