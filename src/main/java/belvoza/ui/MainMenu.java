/*
 * Builds the main window's AWT menu bar and routes its events. The BelvoZa constructor calls
 * createMenus and then attaches the submenus, items, listeners and disabled "|" separator menus in
 * a fixed order. updateLabels later relies on that order to relabel items by index. The enable
 * setters switch single items on and off. actionPerformed sets the area's course-export flag
 * before forwarding to the window. itemStateChanged either starts step mode or forwards checkbox
 * toggles.
 */
package belvoza.ui;

import belvoza.BelvoZa;
import belvoza.AppWindow;
import belvoza.text.Messages;

import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Menu bar of the BelvoZa window. Menu actions arrive at actionPerformed and checkbox changes at
 * itemStateChanged, and both forward to geom.onMenuAction.
 */
public class MainMenu extends MenuBar implements ActionListener,
		java.awt.event.ItemListener {

	/**
	 * Set only by the BelvoZa constructor. Under the AppWindow constructor it stays null, and
	 * itemStateChanged then logs an error and returns.
	 */
	private BelvoZa geom;

	private Menu m_arq;

	/**
	 * Nested inside m_arq rather than on the bar. mi_expcurso is its item 0, which is why
	 * updateLabels indexes only items 1 and 2.
	 */
	private Menu m_img;

	private Menu m_editar;

	private Menu m_abas;

	private Menu m_script;

	private Menu m_ajuda;

	private Menu m_botaoscript;

	/**
	 * Nested inside m_arq. The HTML export item sits at index 0, and mi_expcursohtml at index 1
	 * once the BelvoZa constructor adds it.
	 */
	private Menu m_applet;

	private Menu m_exercicio;

	private MenuItem mi_iniciarexercicio;

	private MenuItem mi_cancelarexercicio;

	private MenuItem mi_enviarexercicio;

	/**
	 * Starts disabled. Its label, and that of mi_expcursohtml, is what actionPerformed matches to
	 * switch course-export mode on.
	 */
	private MenuItem mi_expcurso;

	private MenuItem mi_expcursohtml;

	/**
	 * Both constructors create this item, and both leave it disabled at first.
	 */
	public MenuItem miColarAba;

	public MenuItem miCriarAba;

	public MenuItem miFecharAba;

	public MenuItem miFecharTodasAbas;

	public MenuItem miCopiar;

	public MenuItem miCopiarNorma;

	public MenuItem miScriptAdd;

	public MenuItem miScriptRemove;

	public MenuItem miAbout;

	public MenuItem miManual;

	public MenuItem miObjetos;

	public MenuItem miObjetosId;

	public MenuItem miIniciarScript;

	public MenuItem miGravarScript;

	public MenuItem miFinalizarScript;

	public MenuItem miExecutarScript;

	/**
	 * Starts checked, while the grid and axes checkboxes start unchecked.
	 */
	public CheckboxMenuItem cbmiRotulos;

	/**
	 * Its own state, not the state of the item that fired, decides which path itemStateChanged
	 * takes.
	 */
	public CheckboxMenuItem cbmiExecPasso;

	public CheckboxMenuItem cbmiGrade;

	public CheckboxMenuItem cbmiEixos;


	// disabled "|" menus serve as separators in the menu bar
	private Menu m_;

	private Menu m1_;

	private Menu m2_;

	private Menu m3_;

	private Menu m4_;

	private Menu m5_;

	/**
	 * These setters need the items built by createMenus(), which only the BelvoZa constructor calls.
	 */
	public void setExportCourseEnabled(boolean b) {
		mi_expcurso.setEnabled(b);
	}

	public void setExportCourseHtmlEnabled(boolean b) {
		mi_expcursohtml.setEnabled(b);
	}

	public void setCreateExerciseEnabled(boolean b) {
		mi_iniciarexercicio.setEnabled(b);
	}

	public void setCancelExerciseEnabled(boolean b) {
		mi_cancelarexercicio.setEnabled(b);
	}

	public void setSendExerciseEnabled(boolean b) {
		mi_enviarexercicio.setEnabled(b);
	}

	/** Liga ou desliga o rastro do ponto na área ativa. */
	public void setTraceEnabled(boolean b) {
		// Does nothing until geom and its drawing area exist.
		if (geom != null && geom.getArea() != null) geom.getArea().setTracing(b);
	}

	/** Durante a gravação de script, só finalizar e regravar ficam disponíveis. */
	public void setRecording(boolean b) {
		// The null check matters because the AppWindow constructor never creates this item.
		if (miIniciarScript != null) miIniciarScript.setEnabled(!b);
	}

	public void setEditable(boolean b) {
		// Disabling the menu also covers the three checkboxes appended to it.
		if (m_editar != null) m_editar.setEnabled(b);
	}

	public void setSaveEnabled(boolean b) {
		if (miFinalizarScript != null) miFinalizarScript.setEnabled(b);
	}

	public void setRebuildEnabled(boolean b) {
		if (miGravarScript != null) miGravarScript.setEnabled(b);
	}

	/** No item of this menu is the scripting that Construction.setRecording turns on and off. */
	public void setScriptEnabled(boolean b) {
	}

	/**
	 * Items are addressed by position, so this depends on the add order in createMenus() and the
	 * BelvoZa constructor. File holds six items from createMenus(), then the applet submenu at 6,
	 * the export submenu at 7, and exit at 8.
	 */
	public void updateLabels() {
		m_arq.setLabel(Messages.get("msgBMenuArquivo"));
		m_arq.getItem(0).setLabel(Messages.get("msgMenuNovo"));
		m_arq.getItem(1).setLabel(Messages.get("msgMenuAbrir"));
		m_arq.getItem(2).setLabel(Messages.get("msgMenuAbrirPreserv"));
		m_arq.getItem(3).setLabel(Messages.get("msgMenuGravar"));
		m_arq.getItem(4).setLabel(Messages.get("msgMenuGravarAlgoritmo"));
		m_arq.getItem(5).setLabel(Messages.get("msgMenuImportaImg"));

		m_applet.setLabel(Messages.get("msgMenuGerarApplet"));
		m_applet.getItem(0).setLabel(Messages.get("msgMenuExpHTML"));
		// Set through the field; it sits at index 1 of m_applet.
		mi_expcursohtml.setLabel(Messages.get("msgMenuExpCursoHTML"));

		m_img.setLabel(Messages.get("msgMenuExporta"));

		mi_expcurso.setLabel(Messages.get("msgMenuExpCurso"));
		m_img.getItem(1).setLabel(Messages.get("msgMenuImpPS"));
		m_img.getItem(2).setLabel(Messages.get("msgMenuExportaGIF"));
		// Index 8 is the exit item, which the BelvoZa constructor adds after the applet and export
		// submenus.
		m_arq.getItem(8).setLabel(Messages.get("msgMenuSair"));

		m_editar.setLabel(Messages.get("msgBMenuEditar"));
		m_editar.getItem(0).setLabel(Messages.get("msgMenuEsconder"));
		m_editar.getItem(1).setLabel(Messages.get("msgMenuMostrar"));
		m_editar.getItem(2).setLabel(Messages.get("msgMenuRastrear"));
		m_editar.getItem(3).setLabel(Messages.get("msgMenuLimparTraco"));
		m_editar.getItem(4).setLabel(Messages.get("msgMenuLimparObj"));
		m_editar.getItem(5).setLabel(Messages.get("msgMenuMedirDist"));
		m_editar.getItem(6).setLabel(Messages.get("msgMenuMedirArco"));
		// These checkboxes sit at indexes 7 to 9 of m_editar but are relabelled through their
		// fields.
		cbmiRotulos.setLabel(Messages.get("msgMenuRotular"));
		cbmiGrade.setLabel(Messages.get("msgMenuGrid"));
		cbmiEixos.setLabel(Messages.get("msgMenuEixos"));

		m_abas.setLabel(Messages.get("msgBMenuAbas"));
		miCriarAba.setLabel(Messages.get("msgMenuAbrirArea"));
		miFecharAba.setLabel(Messages.get("msgMenuFecharArea"));
		miFecharTodasAbas.setLabel(Messages.get("msgMenuFecharAreaAll"));
		miCopiarNorma.setLabel(Messages.get("msgMenuCopiarTudo"));
		miCopiar.setLabel(Messages.get("msgMenuCopiarSel"));
		miColarAba.setLabel(Messages.get("msgMenuColar"));

		m_script.setLabel(Messages.get("msgBMenuScript"));
		miIniciarScript.setLabel(Messages.get("msgMenuComecarScr"));
		miFinalizarScript.setLabel(Messages.get("msgMenuFinalizarScr"));
		miGravarScript.setLabel(Messages.get("msgMenuRecScr"));
		miExecutarScript.setLabel(Messages.get("msgMenuExeScr"));
		cbmiExecPasso.setLabel(Messages.get("msgBMenuExecPasso"));

		m_botaoscript.setLabel(Messages.get("msgBMenuBotoesScript"));
		miScriptAdd.setLabel(Messages.get("msgMenuAdicScript"));
		miScriptRemove.setLabel(Messages.get("msgMenuRemoveScript"));

		m_exercicio.setLabel(Messages.get("msgBMenuExercicio"));
		mi_iniciarexercicio.setLabel(Messages.get("msgMenuExercicioCriar"));
		mi_cancelarexercicio.setLabel(Messages.get("msgMenuExercicioCancel"));
		mi_enviarexercicio.setLabel(Messages.get("msgMenuExercicioEnviar"));

		m_ajuda.setLabel(Messages.get("msgBMenuAjuda"));
		miManual.setLabel(Messages.get("msgMenuManual"));
		miAbout.setLabel(Messages.get("msgMenuSobre"));
		miObjetos.setLabel(Messages.get("msgMenuObjetos"));
		miObjetosId.setLabel(Messages.get("msgMenuObjetosID"));
	}

	/**
	 * Builds the menus and items but attaches only some of them. The BelvoZa constructor adds the
	 * rest, and listeners, in the order updateLabels() relies on.
	 */
	public void createMenus() {

		m_img = new Menu(Messages.get("msgMenuExporta"));
		mi_expcurso = new MenuItem(Messages.get("msgMenuExpCurso"));
		m_img.add(mi_expcurso);
		m_img.add(new MenuItem(Messages.get("msgMenuImpPS")));
		m_img.add(new MenuItem(Messages.get("msgMenuExportaGIF")));

		m_arq = new Menu(Messages.get("msgBMenuArquivo"));
		m_arq.add(new MenuItem(Messages.get("msgMenuNovo")));
		m_arq.add(new MenuItem(Messages.get("msgMenuAbrir")));
		m_arq.add(new MenuItem(Messages.get("msgMenuAbrirPreserv")));
		m_arq.add(new MenuItem(Messages.get("msgMenuGravar")));
		m_arq.add(new MenuItem(Messages.get("msgMenuGravarAlgoritmo")));

		// m_arq ends here with six items, indexes 0 to 5.
		m_arq.add(new MenuItem(Messages.get("msgMenuImportaImg")));

		m_applet = new Menu(Messages.get("msgMenuGerarApplet"));
		m_applet.add(new MenuItem(Messages.get("msgMenuExpHTML")));
		// Created but not added; the BelvoZa constructor puts it into m_applet.
		mi_expcursohtml = new MenuItem(Messages.get("msgMenuExpCursoHTML"));

		m_editar = new Menu(Messages.get("msgBMenuEditar"));
		m_editar.add(new MenuItem(Messages.get("msgMenuEsconder")));
		m_editar.add(new MenuItem(Messages.get("msgMenuMostrar")));
		m_editar.add(new MenuItem(Messages.get("msgMenuRastrear")));
		m_editar.add(new MenuItem(Messages.get("msgMenuLimparTraco")));
		m_editar.add(new MenuItem(Messages.get("msgMenuLimparObj")));
		m_editar.add(new MenuItem(Messages.get("msgMenuMedirDist")));
		m_editar.add(new MenuItem(Messages.get("msgMenuMedirArco")));
		cbmiRotulos = new CheckboxMenuItem(Messages.get("msgMenuRotular"), true);
		cbmiGrade = new CheckboxMenuItem(Messages.get("msgMenuGrid"), false);
		cbmiEixos = new CheckboxMenuItem(Messages.get("msgMenuEixos"), false);

		// Created empty. The BelvoZa constructor fills it and inserts a separator at index 3.
		m_abas = new Menu(Messages.get("msgBMenuAbas"));
		miCriarAba = new MenuItem(Messages.get("msgMenuAbrirArea"));
		miFecharAba = new MenuItem(Messages.get("msgMenuFecharArea"));

		miFecharTodasAbas = new MenuItem(Messages.get("msgMenuFecharAreaAll"));
		miCopiarNorma = new MenuItem(Messages.get("msgMenuCopiarTudo"));
		miCopiar = new MenuItem(Messages.get("msgMenuCopiarSel"));
		miColarAba = new MenuItem(Messages.get("msgMenuColar"));

		m_script = new Menu(Messages.get("msgBMenuScript"));
		miIniciarScript = new MenuItem(Messages.get("msgMenuComecarScr"));
		miFinalizarScript = new MenuItem(Messages.get("msgMenuFinalizarScr"));
		miGravarScript = new MenuItem(Messages.get("msgMenuRecScr"));
		miExecutarScript = new MenuItem(Messages.get("msgMenuExeScr"));
		cbmiExecPasso = new CheckboxMenuItem(Messages.get("msgBMenuExecPasso"),
				false);

		m_botaoscript = new Menu(Messages.get("msgBMenuBotoesScript"));
		miScriptAdd = new MenuItem(Messages.get("msgMenuAdicScript"));
		miScriptRemove = new MenuItem(Messages.get("msgMenuRemoveScript"));

		m_exercicio = new Menu(Messages.get("msgBMenuExercicio"));
		mi_iniciarexercicio = new MenuItem(Messages.get("msgMenuExercicioCriar"));
		mi_cancelarexercicio = new MenuItem(Messages
				.get("msgMenuExercicioCancel"));
		mi_enviarexercicio = new MenuItem(Messages.get("msgMenuExercicioEnviar"));

		m_ajuda = new Menu(Messages.get("msgBMenuAjuda"));
		miManual = new MenuItem(Messages.get("msgMenuManual"));
		miAbout = new MenuItem(Messages.get("msgMenuSobre"));
		miObjetos = new MenuItem(Messages.get("msgMenuObjetos"));
		miObjetosId = new MenuItem(Messages.get("msgMenuObjetosID"));


	}

	public void itemStateChanged(ItemEvent e) {
		Object item = e.getItem();
		String label = "";
		// For a CheckboxMenuItem, AWT passes the item's label as the event item, so label becomes
		// the toggled checkbox's text.
		if (item instanceof String) {
			label = (String) item;
		}


		if (geom == null) {
			System.err.println(Messages.get("msgErrBelvoZaVazio") + " (bdm)");
			return;
		}

		ScriptState bar = geom.getToolBar();

		// While step-run is checked, toggling any checkbox sets the window busy and activates tool
		// 53 again, and that toggle is not forwarded.
		if (cbmiExecPasso.getState()) {
			geom.setBusy(true);
			bar.tools[53].activate();
		} else {
			bar.tools[53].deactivate();
			// Every forwarded toggle names m_editar as its source, even the step-run checkbox,
			// which lives in m_script.
			if (label != "") {
				geom.onMenuAction(m_editar, label);
			}

		}

	}


	/**
	 * Builds only the paste item and the step-run checkbox and adds no menus. Methods that touch
	 * other items need the BelvoZa constructor.
	 */
	public MainMenu(AppWindow geom) {

		miColarAba = new MenuItem(Messages.get("msgMenuColar"));
		miColarAba.setEnabled(false);
		cbmiExecPasso = new CheckboxMenuItem(Messages.get("msgBMenuExecPasso"),
				false);

	}

	public MainMenu(BelvoZa geom) {
		this.geom = geom;
		// Disabled "|" menus placed between the real menus act as visual separators on the bar.
		m_ = new Menu("|");
		m1_ = new Menu("|");
		m2_ = new Menu("|");
		m3_ = new Menu("|");
		m4_ = new Menu("|");
		m5_ = new Menu("|");

		setFont(new Font("Arial", Font.BOLD, 10));

		// Must run before the lines below, which use the menus and items it creates.
		createMenus();

		// Listeners go on the Menus; actionPerformed ignores any event whose source is not a Menu.
		m_img.addActionListener(this);
		m_applet.add(mi_expcursohtml);
		m_applet.addActionListener(this);
		m_arq.add(m_applet);
		m_arq.add(m_img);
		m_arq.add(new MenuItem(Messages.get("msgMenuSair")));
		add(m_arq);
		m_arq.addActionListener(this);

		add(m_);
		m_.setEnabled(false);

		// Appended after the seven items from createMenus, so the checkboxes sit at indexes 7, 8
		// and 9.
		cbmiRotulos.addItemListener(this);
		m_editar.add(cbmiRotulos);

		cbmiGrade.addItemListener(this);
		m_editar.add(cbmiGrade);

		cbmiEixos.addItemListener(this);
		m_editar.add(cbmiEixos);

		add(m_editar);
		m_editar.addActionListener(this);

		add(m1_);
		m1_.setEnabled(false);

		m_abas.add(miCriarAba);
		m_abas.add(miFecharAba);
		m_abas.add(miFecharTodasAbas);
		try {
			// If this throws IllegalArgumentException, the copy and paste items that follow in the
			// try are left out of the Tabs menu.
			m_abas.insertSeparator(3);
			m_abas.add(miCopiarNorma);
			m_abas.add(miCopiar);
			miColarAba.setEnabled(false);

			m_abas.add(miColarAba);
		} catch (IllegalArgumentException e2) {
		}
		add(m_abas);
		m_abas.addActionListener(this);

		add(m2_);
		m2_.setEnabled(false);

		cbmiExecPasso.addItemListener(this);
		// Order: run, start, finish, record, step. Finish and record start disabled until
		// setSaveEnabled and setRebuildEnabled turn them on.
		m_script.add(miExecutarScript);
		m_script.add(miIniciarScript);
		m_script.add(miFinalizarScript);
		m_script.add(miGravarScript);
		m_script.add(cbmiExecPasso);
		add(m_script);
		m_script.addActionListener(this);
		miFinalizarScript.setEnabled(false);
		miGravarScript.setEnabled(false);

		add(m3_);
		m3_.setEnabled(false);

		m_botaoscript.add(miScriptAdd);
		m_botaoscript.add(miScriptRemove);
		add(m_botaoscript);
		m_botaoscript.addActionListener(this);

		add(m4_);
		m4_.setEnabled(false);

		m_exercicio.add(mi_iniciarexercicio);
		m_exercicio.add(mi_cancelarexercicio);
		m_exercicio.add(mi_enviarexercicio);
		add(m_exercicio);
		m_exercicio.addActionListener(this);

		add(m5_);
		m5_.setEnabled(false);

		// Initial state: creating an exercise is enabled, both course exports and cancel are
		// disabled, and sending keeps the AWT default of enabled.
		mi_iniciarexercicio.setEnabled(true);
		mi_expcursohtml.setEnabled(false);
		mi_expcurso.setEnabled(false);
		mi_cancelarexercicio.setEnabled(false);


		add(m_ajuda);
		m_ajuda.add(miManual);
		m_ajuda.add(miAbout);
		m_ajuda.add(miObjetos);
		m_ajuda.add(miObjetosId);
		m_ajuda.addActionListener(this);

	}

	public void actionPerformed(ActionEvent e) {

		// Drops events that do not come from a Menu before geom is touched.
		if (!(e.getSource() instanceof Menu))
			return;
		String s = e.getActionCommand();
		DrawingArea da = geom.getArea();
		Object comp = e.getSource();

		// Matches against the current translated labels, so the check keeps working after
		// updateLabels. Choosing the plain HTML export, for example, clears the flag.
		if (s != null
				&& (s.equals(Messages.get("msgMenuExpCursoHTML")) || s
						.equals(Messages.get("msgMenuExpCurso")))) {
			// The flag is set before onMenuAction, so the handler already sees the mode.
			da.setExportingCourse(true);
			geom.onMenuAction(comp, s);
		} else {
			da.setExportingCourse(false);
			geom.onMenuAction(comp, s);
		}

	}

}
