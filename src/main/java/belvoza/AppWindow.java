package belvoza;

import belvoza.control.ActionController;
import belvoza.core.DocumentModel;
import belvoza.io.GeometryIO;
import belvoza.text.Messages;
import belvoza.ui.Construction;
import belvoza.ui.DrawingArea;
import belvoza.ui.MainMenu;
import belvoza.ui.StatusBar;
import belvoza.ui.TabbedArea;
import belvoza.ui.ToolBar;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;

/**
 * O belvoZa na página web (applet): barra de ferramentas, uma área de desenho e a barra de
 * estado, com a construção indicada no parâmetro "arquivo" da página.
 */
public class AppWindow extends Applet {
	/** Parâmetros da página: modo de exercício ("1"), destino do conteúdo e permissão de cópia ("permite"). */
	public String exerciseMode = "";
	public String contentTarget = "";
	public String copyPermission = "";
	private DrawingArea area;
	private ToolBar toolBar;
	private ActionController controller;
	private GeometryIO helper;
	private DocumentModel document;
	private MainMenu menuBar;
	private StatusBar statusBar;
	private boolean busy = false;
	private String path = "";

	public DrawingArea getArea() {
		return area;
	}
	public ToolBar getToolBar() {
		return toolBar;
	}
	public ActionController getController() {
		return controller;
	}
	public GeometryIO getHelper() {
		return helper;
	}
	public DocumentModel getDocument() {
		return document;
	}
	/** O applet não tem abas. */
	public TabbedArea getTabs() {
		return null;
	}
	/** Menu do applet: só o item colar e a marca de execução passo a passo. */
	public MainMenu getMainMenu() {
		return menuBar;
	}
	public boolean isBusy() {
		return busy;
	}
	public void setBusy(boolean b) {
		busy = b;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPath() {
		return path;
	}

	/**
	 * A missing parameter becomes "", so the three public parameter fields are never null.
	 */
	private String parameter(String name) {
		String s = getParameter(name);
		return s == null ? "" : s;
	}

	/** Monta as partes como BelvoZa.initialize e carrega a construção da página. */
	public void init() {
		exerciseMode = parameter("exercicio");
		contentTarget = parameter("destino");
		copyPermission = parameter("copia");
		menuBar = new MainMenu(this);
		statusBar = new StatusBar();
		helper = new GeometryIO(null, null);
		controller = new ActionController(this, null);
		document = new DocumentModel();
		toolBar = new ToolBar(null, document, controller, helper, statusBar, BelvoZa.icons, BelvoZa.headerImages, this);
		// The drawing area needs the tool bar object, and the bar and the helper only get the area
		// once it exists.
		area = new DrawingArea(toolBar, this);
		controller.setToolBar(toolBar);
		// Reads toolBar.buttons and toolBar.labels and sets toolBar.tools, so it must follow the
		// tool bar's construction.
		document.init(null, toolBar, controller);
		controller.init(document, toolBar);
		toolBar.finishSetup();
		toolBar.setArea(area);
		helper.setArea(area);
		setLayout(new BorderLayout());
		add(BorderLayout.NORTH, toolBar);
		add(BorderLayout.CENTER, area);
		add(BorderLayout.SOUTH, statusBar);
		toolBar.layoutTools();
		toolBar.initTools();
		String fileName = parameter("arquivo");
		if (fileName.length() > 0) {
			try {
				// The name is taken relative to the page. File(URI) accepts only file: addresses,
				// so any other scheme throws and ends in the catch below.
				File file = new File(new URL(getDocumentBase(), fileName).toURI());
				// load takes the file name and the folder separately.
				Construction c = helper.load(toolBar, file.getName(), file.getParent());
				// A null construction means the file was not read, and the area keeps what it had.
				if (c != null) area.setConstruction(c);
				else statusBar.setMessage(Messages.get("msgErroArqLer") + " " + fileName);
			} catch (Exception e) {
				// Errors are only logged and shown in the status bar, and init still completes.
				System.err.println("Erro: applet, ao ler " + fileName + ": " + e);
				statusBar.setMessage(Messages.get("msgErroArqLer") + " " + fileName);
			}
		}
	}

	public void start() {
		// Lays out the components added in init before the first repaint.
		validate();
		area.repaint();
	}
}
