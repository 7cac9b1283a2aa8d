package belvoza.ui;

import belvoza.BelvoZa;
import belvoza.control.ActionController;
import belvoza.core.DocumentModel;
import belvoza.text.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Abas de desenho: uma linha de títulos e, abaixo, a área de desenho da aba escolhida (CardLayout).
 * Há uma só instância (a da janela BelvoZa).
 */
public class TabbedArea extends Panel {
	/**
	 * Set by every constructor, so the static methods use the last TabbedArea created.
	 */
	private static TabbedArea instance;
	private static final Font TAB_FONT = new Font("SansSerif", Font.PLAIN, 12);
	private static final Font SELECTED_FONT = new Font("SansSerif", Font.BOLD, 12);

	private final BelvoZa frame;
	private final Vector<Tab> tabs = new Vector<Tab>();
	private final Panel titleRow = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 1));
	private final CardLayout cards = new CardLayout();
	private final Panel areas = new Panel(cards);
	private ToolBar toolBar;
	private int selected = -1;
	/**
	 * Counter for tab titles; nextNumber returns 1 first.
	 */
	private int numbered = 0;
	/**
	 * Only grows, so CardLayout card names stay unique even after tabs are closed.
	 */
	private int serial = 0;

	/** Uma aba: área de desenho, título, arquivo e o rótulo na linha de títulos. */
	public static class Tab {
		DrawingArea area;
		String title = "";
		String fileName = "";
		final String name;
		final Label label = new Label();

		Tab(DrawingArea area, String name) {
			this.area = area;
			this.name = name;
		}

		/** Marca a construção da aba como gravada. */
		public void markSaved() {
			if (area != null) {
				area.modified = false;
			}
			// Refreshing the labels removes the " *" mark; without an instance only the flag
			// changes.
			if (instance != null) {
				instance.updateLabels();
			}
		}
	}

	public TabbedArea(BelvoZa frame) {
		this.frame = frame;
		instance = this;
		setLayout(new BorderLayout());
		titleRow.setBackground(new Color(225, 232, 242));
		add(BorderLayout.NORTH, titleRow);
		add(BorderLayout.CENTER, areas);
	}

	/** A instância das abas (uma vazia quando não há janela BelvoZa, como no applet). */
	public static TabbedArea getInstance() {
		// With no window, this creates an empty instance with no frame, which then becomes the
		// instance.
		if (instance == null) {
			new TabbedArea(null);
		}
		return instance;
	}

	public static int getCount() {
		return instance == null ? 0 : instance.tabs.size();
	}

	public static DrawingArea[] getAreas() {
		DrawingArea[] a = new DrawingArea[getCount()];
		for (int i = 0; i < a.length; i++) {
			a[i] = instance.tabs.elementAt(i).area;
		}
		return a;
	}

	/** Arquivos das abas ("" para aba nunca gravada). */
	public static Vector<String> getFileNames() {
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < getCount(); i++) {
			v.addElement(instance.tabs.elementAt(i).fileName);
		}
		return v;
	}

	public static Vector<String> getTitles() {
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < getCount(); i++) {
			v.addElement(instance.tabs.elementAt(i).title);
		}
		return v;
	}

	/** Aba escolhida, ou null. */
	public static Tab getCurrentTab() {
		if (instance == null || instance.selected < 0 || instance.selected >= instance.tabs.size()) {
			return null;
		}
		return instance.tabs.elementAt(instance.selected);
	}

	/** Atualiza os títulos (marca "*" nas abas modificadas) e redesenha a área escolhida. */
	public static void refresh() {
		if (instance != null) {
			instance.updateLabels();
			Tab t = getCurrentTab();
			if (t != null && t.area != null) {
				t.area.repaint();
			}
		}
	}

	/** Liga a barra de ferramentas usada nas áreas novas. */
	public void setup(ToolBar toolBar, DocumentModel document, ActionController controller) {
		this.toolBar = toolBar;
	}

	/** Põe a área na aba index; cria a aba quando index passa do fim. */
	public void setArea(int index, DrawingArea area) {
		// Replacing an area keeps the tab's card name and its place in the row.
		if (index < tabs.size()) {
			Tab t = tabs.elementAt(index);
			areas.remove(t.area);
			t.area = area;
			areas.add(area, t.name);
			// Reselecting shows the new card and makes the window use the new area.
			if (index == selected) {
				selectTab(index);
			}
		} else {
			// Any index at or past the end appends exactly one tab with an empty title.
			insert(area, "");
		}
	}

	/** Nova aba com a área (ou só o título, se a área já tem aba) e a escolhe. */
	public void addTab(String title, DrawingArea area) {
		// An area already in a tab only gets the new title; no second tab is made for it.
		int i = indexOf(area);
		if (i < 0) {
			insert(area, title);
			i = tabs.size() - 1;
		} else {
			tabs.elementAt(i).title = title;
		}
		selectTab(i);
	}

	private void insert(DrawingArea area, String title) {
		final Tab t = new Tab(area, "aba" + (serial++));
		t.title = title;
		t.label.setFont(TAB_FONT);
		t.label.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The index is looked up at click time, since closing earlier tabs shifts
				// positions.
				int i = tabs.indexOf(t);
				if (i >= 0) {
					selectTab(i);
				}
			}
		});
		tabs.addElement(t);
		titleRow.add(t.label);
		areas.add(area, t.name);
		updateLabels();
		validate();
	}

	/** Número para o título da próxima aba. */
	public int nextNumber() {
		return ++numbered;
	}

	public int getSelectedIndex() {
		return selected;
	}

	/** Mostra a aba index e faz da sua área a área ativa da janela. */
	public void selectTab(int index) {
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		selected = index;
		Tab t = tabs.elementAt(index);
		cards.show(areas, t.name);
		if (frame != null && t.area != null) {
			frame.setArea(t.area);
			MainMenu menu = frame.getMainMenu();
			// The Axes and Grid checkboxes follow the tab being shown.
			if (menu != null && menu.cbmiEixos != null) {
				menu.cbmiEixos.setState(t.area.showAxes);
				menu.cbmiGrade.setState(t.area.gridActive);
			}
		}
		updateLabels();
		if (t.area != null) {
			t.area.repaint();
		}
	}

	/** Atualiza a aba index; com select, também a escolhe. */
	public void refresh(int index, boolean select) {
		if (select) {
			selectTab(index);
		} else {
			updateLabels();
		}
	}

	/** Escolhe a aba da área. */
	public void showArea(DrawingArea area) {
		selectTab(indexOf(area));
	}

	/**
	 * Fecha a aba da área (null: todas). Se há construção modificada, pergunta antes com message.
	 * Quando a última fecha, fica uma aba vazia nova.
	 */
	public void closeArea(DrawingArea area, String message) {
		boolean modified = false;
		for (int i = 0; i < tabs.size(); i++) {
			Tab t = tabs.elementAt(i);
			// One question covers all affected tabs, however many are modified.
			if ((area == null || t.area == area) && t.area != null && t.area.modified) {
				modified = true;
			}
		}
		// An answer of -1 cancels, and nothing is closed.
		if (modified && new ConfirmDialog(frame, new String[] {message}).getAnswer() == -1) {
			return;
		}
		// Walks backwards so removing index i does not shift tabs still to be visited.
		for (int i = tabs.size() - 1; i >= 0; i--) {
			Tab t = tabs.elementAt(i);
			if (area == null || t.area == area) {
				tabs.removeElementAt(i);
				titleRow.remove(t.label);
				areas.remove(t.area);
				// Keeps selected on the same tab when an earlier one goes, or moves to the one
				// before when the selected tab goes; it stops at 0. E.g. selected 2: closing tab 1
				// gives 1, closing tab 2 also gives 1.
				if (selected >= i && selected > 0) {
					selected--;
				}
			}
		}
		// With no tabs left, a fresh empty tab is added only when both toolbar and frame are set;
		// otherwise the row stays empty and selectTab below does nothing.
		if (tabs.isEmpty()) {
			selected = -1;
			if (toolBar != null && frame != null) {
				DrawingArea newArea = new DrawingArea(toolBar, frame);
				insert(newArea, Messages.get("rotAba") + newArea.getAreaTitle());
				selected = 0;
			}
		}
		validate();
		// Math.max turns -1 into 0; with no tabs selectTab ignores it.
		selectTab(Math.max(0, selected));
	}

	private int indexOf(DrawingArea area) {
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.elementAt(i).area == area) {
				return i;
			}
		}
		return -1;
	}

	private void updateLabels() {
		for (int i = 0; i < tabs.size(); i++) {
			Tab t = tabs.elementAt(i);
			// A saved tab shows its file name without folders, otherwise its title; " *" marks
			// unsaved changes.
			String s = t.fileName != null && t.fileName.length() > 0 ? new java.io.File(t.fileName).getName() : t.title;
			if (t.area != null && t.area.modified) {
				s = s + " *";
			}
			if (!s.equals(t.label.getText())) {
				t.label.setText(s);
			}
			t.label.setFont(i == selected ? SELECTED_FONT : TAB_FONT);
			t.label.setBackground(i == selected ? Color.white : new Color(225, 232, 242));
		}
		// Label texts and fonts may change width, so the row is laid out again.
		titleRow.validate();
	}

	public String getFileName(int index) {
		// An index out of range gives "", never null.
		return index >= 0 && index < tabs.size() ? tabs.elementAt(index).fileName : "";
	}

	public void setFileName(String fileName, int index) {
		if (index >= 0 && index < tabs.size()) {
			tabs.elementAt(index).fileName = fileName == null ? "" : fileName;
			updateLabels();
		}
	}

	/** Título da aba escolhida. */
	public String getTitle() {
		Tab t = getCurrentTab();
		return t == null ? "" : t.title;
	}

	/** Rótulo da aba escolhida (habilitado enquanto a aba está em uso). */
	public java.awt.Component getStatus() {
		Tab t = getCurrentTab();
		// With no selected tab the title row is returned, so the result is never null.
		return t == null ? titleRow : t.label;
	}
}
