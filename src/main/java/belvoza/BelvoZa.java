/*
 * Main window of a geometry drawing program: a Frame that builds the menu, toolbar, tabbed drawing
 * areas and status bar, then turns menu commands into actions on the active DrawingArea. main
 * shows a splash, loads messages, constructs the frame and calls initialize. It then optionally
 * opens a file named in the arguments, lays out the components and shows the window; openFile
 * needs the tabs, toolbar and area that initialize creates. onMenuAction compares each command
 * with localized Messages strings and runs file dialogs, saving, export, printing, clipboard and
 * script actions. Static fields hold state shared by every frame: the copy/paste clipboard, the
 * current file name, the print Graphics and the icon arrays.
 */
package belvoza;

import belvoza.core.DocumentModel;
import belvoza.core.ImageWriter;
import belvoza.core.FileUtils;
import belvoza.event.ChangeListener;
import belvoza.tools.ToolHandler;
import belvoza.io.GeometryIO;
import belvoza.model.ImageItem;
import belvoza.control.ActionController;
import belvoza.ui.FileChooser;
import belvoza.ui.InputDialog;
import belvoza.ui.ViewPanel;
import belvoza.ui.DrawingArea;
import belvoza.ui.DrawingState;
import belvoza.ui.MainMenu;
import belvoza.ui.AboutDialog;
import belvoza.ui.Construction;
import belvoza.ui.MessageDialog;
import belvoza.ui.SplashPanel;
import belvoza.ui.ScriptRemover;
import belvoza.ui.FileNames;
import belvoza.ui.ConfirmDialog;
import belvoza.ui.ImageLoader;
import belvoza.ui.ScriptDialog;
import belvoza.ui.ObjectListDialog;
import belvoza.ui.ToolBar;
import belvoza.ui.StatusBar;
import belvoza.ui.TabbedArea;
import belvoza.text.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * A interface principal do belvoZa
 */
public class BelvoZa extends Frame implements AdjustmentListener, FilenameFilter {
    /**
     * Prefix for the console line printed when saveFile fails; errorPrefix below is used by
     * saveAlgorithm.
     */
    private static String errorSavePrefix = "Erro: em aplicativo, gravar, ";
    private static String errorPrefix = "Erro: em aplicativo, ";

    /**
     * Milliseconds that showSplash blocks after showing the splash window.
     */
    public static long splashDelay = 100;
	/**
	 * Default frame size, applied by showWindow and restored by paint when the frame has
	 * collapsed.
	 */
	public static int windowWidth = 790;
	public static int windowHeight = 575;
	public static int compactHeight = 464;
	/**
	 * printing is true only while printPostScript runs, and printGraphics holds the print job's
	 * Graphics only during that time; both are static and public, so they can be read without a
	 * frame reference.
	 */
	public static boolean printing = false;
	public static Graphics printGraphics = null;
	PrintJob printJob = null;
	/**
	 * Active drawing area; setArea replaces it, and almost every menu command acts on it.
	 */
	private DrawingArea area;
    public ToolBar toolBar;
    private TabbedArea tabs;
    private MainMenu menuBar;
    public StatusBar statusBar;
    /**
     * Loader and serializer for constructions; it stays null until initialize copies sharedHelper
     * into it, and loadGeometry and saveFile create one if it is still null.
     */
    public GeometryIO helper;
    /**
     * Created once in initialize; the copy and paste commands serialize through it.
     */
    private static GeometryIO sharedHelper;
    public ActionController controller;
    private DocumentModel document = null;
	private ToolHandler handler = null;
	/**
	 * Clipboard pair: clipboardArea is the area copied from and clipboardData the serialized
	 * objects; a paste clears both.
	 */
	private static DrawingArea clipboardArea = null;
	private static String clipboardData = "";
	private static AboutDialog aboutDialog;
	/**
	 * File chosen in the last chooseExportFile call; exportHtml reads its name and parent
	 * directory.
	 */
	private static File appletFile = null;
	/**
	 * Set by openFile and by a successful "Gravar", cleared by initialize and clearFileName, and
	 * offered as the default name in the open dialog.
	 */
	private static String currentFileName;
	/**
	 * Kept so the add-script dialog is reused rather than built again on each request.
	 */
	private static ScriptDialog scriptDialog = null;
	private static ScriptRemover removeScriptDialog = null;
	/**
	 * Zero until the first paint calls updateLocation; getInnerLocation adds it to the frame's y.
	 */
	private int      titleBarHeight;
	/**
	 * main keeps this false while setting up and opening a command-line file, then sets it true
	 * before layout.
	 */
	private boolean started = false;
	private boolean busy = false;
	/**
	 * Created by layoutComponents; adjustmentValueChanged reads both to scroll the view.
	 */
	Scrollbar vScrollbar, hScrollbar;
	private ViewPanel panel = null;
	private String path = "";
    /** Ícones da barra de ferramentas. */
	public static Image icons[] = new Image[63];
    /** Icones na parte de cima */
    public static Image headerImages[] = new Image[6];
	/**
	 * Recomputed by confirmExit on each call: true when any checked area reports a modification.
	 */
	private boolean unsaved = false;
    /**
     * Becomes true at the end of the first paint; showWindow and paint use it to run first-time
     * steps only once.
     */
    private static boolean painted = false;
	
	/** Devolve área de desenho ativa.
	 * @return Área de desenho ativa.
	 */
	  public DrawingArea getArea() {
		return area;
	}
	  
	/** Devolve barra de ferramentas.
	 * @return Barra de ferramentas.
	 */
	public ToolBar getToolBar() {
		return toolBar;
	}
	
	/** Devolve controlador de ações.
	 * @return Controlador de ações.
	 */
	public ActionController getController() {
		return (controller);
	}
	
	/** Devolve documento (modelo do desenho em ação).
	 * @return Documento (modelo do desenho em ação).
	 */
	public DocumentModel getDocument() {
		return (document);
	}
	
	/** Devolve ajudante (helper).
	 * @return Ajudante (helper).
	 */
	public GeometryIO getHelper() {
		return (helper);
	}
	
	/** Devolve ToolHandler do aplicativo.
	 * @return ToolHandler do aplicativo.
	 */
	public ToolHandler getHandler() {
		return (handler);
	}

	/** Define ToolHandler do aplicativo.
	 * @param handler ToolHandler do aplicativo.
	 */
	public void setHandler(ToolHandler handler) {
		this.handler = handler;
	}
	
	/** Devolve menu do aplicativo.
	 * @return Menu do aplicativo.
	 */
	public MainMenu getMainMenu() {
		return (menuBar);
	}
		
	/**
		Chamado quando há uma mudança de estado.
	*/
	public void setChangeListener(ChangeListener l) {
	}
	private void updateLocation() {
		Point p = toolBar.getLocation();
		// titleBarHeight is the toolbar's y position plus the toolbar height, so getInnerLocation
		// points below the toolbar.
		titleBarHeight = p.y + ToolBar.getBarHeight();
	}
	
    /**
     * Returns the frame's screen location moved down by titleBarHeight, e.g. a frame at (100,50)
     * with titleBarHeight 80 gives (100,130); before the first paint titleBarHeight is 0, so the
     * frame's own location is returned.
     */
    public Point getInnerLocation() {
		Point startLoc = getLocation();
		startLoc = new Point(startLoc.x,
							 startLoc.y + titleBarHeight);
		return startLoc;
    }
	
    public boolean isBusy() {
		return busy;
    }
	
    public void setBusy(boolean b) {
		busy = b;
    }
	public void setPanel(ViewPanel panel) {
		this.panel = panel;
	}
	public ViewPanel getPanel() {
		return panel;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPath() {
		return path;
	}
    /**
     * Range 0..1400 with a visible amount of 0, starting at 700; adjustmentValueChanged subtracts
     * 700, so the starting position means a zero view offset.
     */
    private static  Scrollbar createScrollbar(int dir, AdjustmentListener listener) {
		Scrollbar r = new Scrollbar(dir, 0, 0, 0, 1400);
		r.setValue(700);
		r.setBlockIncrement(10);
		r.addAdjustmentListener(listener);
		return r;
    }//createScrollbar()
	/**
	 * Maps scrollbar values to view offsets around the centre, e.g. horizontal 750 and vertical
	 * 640 give offset (50,-60); the offset goes to the current active area, and the area is
	 * repainted.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		int x = hScrollbar.getValue();
		int y = vScrollbar.getValue();
		area.getView().setOffset(x-700, y-700);
		area.repaint();
	}       
	//FilenameFilter:
	public boolean accept(File f, String s) {
		// Matching ignores case, so "Fig.GEO" and "x.scr" pass while "fig.txt" is rejected.
		s = s.toLowerCase();
		if (s.endsWith(".geo")) return true;
		if (s.endsWith(".scr")) return true;
		return false;
	}
	public DrawingArea getActiveArea() {
		return area;
	}
	public TabbedArea getTabs() {
		return tabs;
	}
	public void setArea(DrawingArea da) {
		// Keeps the toolbar pointing at the same area as the frame, since toolbar tools act on the
		// area they hold.
		area = da;
        toolBar.setArea(area);
	}
	public GeometryIO getSharedHelper() {
		return sharedHelper;
	}
	
    /** Limpa o nome do arquivo atual. (geração de novo) */
    public void clearFileName() {
        currentFileName= null;
    }
	
	private void confirmExit() {
		DrawingArea areas[] = new DrawingArea[1];
		// getCount and getAreas are called statically here, but the loop bound below uses
		// tabs.getCount(). With one area, areas has length 1, and the loop relies on that count being
		// 1.
		if (tabs != null && TabbedArea.getCount() > 1) {
			areas = TabbedArea.getAreas();
		} else {
			areas[0] = area;
		}
		int n = tabs.getCount();
		// i stays at the index of the first modified area after the loop and is shown as the tab
		// number in the warning, e.g. a change in the second tab gives i = 1.
		int i=0;
		unsaved = false;
		for (i=0; i<n; i++) {
			if (areas[i].isModified()) { unsaved = true; break; }
		}
		
		ConfirmDialog dialog = null;
		if (unsaved) {
			String areaText = Messages.get("currentCrtNotRegistered");
			String doc = Messages.get("willLostGEO"),
			ask= Messages.get("sureToClose");
			if (n>1) areaText = Messages.get("tabInotRegistered") +" "+ i;
			String[] lines = new String[] {areaText, doc, ask};
			dialog = new ConfirmDialog(this, lines);
		}
		// With nothing unsaved the dialog stays null and the program exits at once; otherwise it
		// exits unless the answer is -1. Messages are saved first unless the "save" property is
		// exactly "false"; if reading the property throws, the setting stays null and the messages
		// are saved.
		if (dialog == null || dialog.getAnswer() != -1) {
			String saveSetting = null;
			try {
				saveSetting = Messages.getProperties().getProperty("save");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (saveSetting == null || !saveSetting.equals("false")) {
				Messages.save(this); //salva as mensagens
			}
			System.exit(0);
		}
	}
    public BelvoZa() {
		super(".: belvoZa - http://www.project-site.example/belvoza :.");
		
		// Window Close Behavior
		addWindowListener(new WindowAdapter()
			{
			public void windowClosing(WindowEvent e) {
				requestExit(BelvoZa.this);
			}
		});         
		
		//Carrega icones do cabecalho (headerImages) :
		try {
			headerImages[0] = ImageLoader.load("cabecalho-belvoza.gif");
			headerImages[1] = ImageLoader.load("cab-esq.gif");
			headerImages[2] = ImageLoader.load("cab-espaco.gif");
			headerImages[3] = ImageLoader.load("logo-belvoza12.gif");
			headerImages[4] = ImageLoader.load("cab-separa.gif");
			headerImages[5] = ImageLoader.load("belvoza.gif");
		} catch (Exception ex) {
			System.err.println("belvoZa: imagens iniciais: "+ex);
		}
	}
	/**
	 * Builds the frame's collaborators in a fixed order. At the ActionController call the toolBar
	 * field is still null, so the controller gets its toolbar later through setToolBar. The helper
	 * field is also still null when it is passed to ToolBar and to the area manager.
	 */
	private void initialize(BelvoZa frame) {
		currentFileName = null;
		
		// Menu
		menuBar = new MainMenu(this);
		
		// Status Bar
		statusBar = new StatusBar();
		
		// Arquivo Geral
		sharedHelper = new GeometryIO(this, null);
        // Tabs
        tabs = new TabbedArea(this);
		controller = new ActionController(this,toolBar);
		
		// Documento 
		document = new DocumentModel();
		
		// Toolbar (criada agora; concluída depois, ao ligar com a área)
		toolBar = new ToolBar(this, document, controller, helper, statusBar, icons, headerImages, null);
		
		// primeira área de desenho
		area = new DrawingArea(toolBar, this);
		controller.setToolBar(toolBar);
		document.init(this, toolBar, controller);
		// Controlador das acoes (do menu, toolbar, etc)
		controller.init(document, toolBar);
		
		// Conectar com toolBar e Finalizar as acoes nele
		toolBar.finishSetup();
		
		tabs.setup(toolBar, document, controller);
		tabs.setArea(0, area);
		
		area.getManager().init(this, null, toolBar, helper, document);
		// From here helper and sharedHelper are the same object, so loading, saving and clipboard
		// work share one GeometryIO.
		helper = sharedHelper;
		// The first tab's label is the "rotAba" message followed by the number that
		// tabs.nextNumber returns.
		tabs.addTab(Messages.get("rotAba")+tabs.nextNumber(), area);
		
		toolBar.setFrame(this);
		//Desligar rastro do ponto ao iniciar
		area.getMainMenu().setTraceEnabled(false);
	}
	/**
	 * Runs after initialize, since it places the toolbar, tabs, status bar and menu that
	 * initialize created; the toolbar's tools are laid out before it is added and initialized
	 * after.
	 */
	private void layoutComponents(BelvoZa frame){
		// Toolbar
		toolBar.layoutTools();    
		
		// Both scrollbars start at the centre value 700, i.e. zero offset, and report changes to
		// this frame.
		hScrollbar = createScrollbar(Scrollbar.HORIZONTAL, this);
		hScrollbar.addAdjustmentListener(this);
		vScrollbar = createScrollbar(Scrollbar.VERTICAL, this);
		vScrollbar.addAdjustmentListener(this);
		setLayout(new BorderLayout());
		
		// Menu
		setMenuBar(menuBar);
		add(BorderLayout.NORTH, toolBar);
		add(BorderLayout.CENTER, tabs);
		add(BorderLayout.SOUTH, statusBar);
		
		tabs.setBackground(Color.white);
		tabs.setForeground(new Color(64,128,198));
		
		toolBar.initTools();
		setVisible(true);
	}
	public void showWindow() {
		setSize(windowWidth, windowHeight);
		setVisible(true);
		// Before the first paint the size is set again and a repaint requested, so the frame keeps
		// the default size and the first paint runs.
		if (!painted) {//Para preservar controles de redimensionamento do java:
			setSize(windowWidth, windowHeight);
			repaint();
		}
	}
	/** Deve ser chamado ao iniciar o belvoZa ou ao maximizar. */
	public void paint(Graphics g) {
		// A height under 70 pixels counts as a collapsed frame, and the size is reset to
		// windowWidth x windowHeight (790 x 575 by default) before tabs and status bar repaint.
		if (getSize().height < 70) {//redimensionado
			setSize(windowWidth, windowHeight);
			Dimension s = getSize();
			tabs.repaint();
			statusBar.repaint();
			System.out.println("belvoZa: redimensioned to dim = "+s.width+","+s.height
				+" ***************************************** ");
		}
		// The toolbar position is read only on the first paint, once the frame is laid out; later
		// paints leave titleBarHeight unchanged.
		if (!painted) {
			updateLocation();
		}
		painted = true;
		// The menu bar keeps the layout it made at the small width it had while the window was
		// being shown, with only its first menu; it is laid out again at the frame's width.
		menuBar.setFont(menuBar.getFont());
	}
	/**
	 * Loads a construction into the active area. The area's manager is reset first and the loaded
	 * construction is set on the area; if a current construction results, the first tab is
	 * selected and the previously selected index refreshed. Afterwards tool button 5 is selected,
	 * and in restricted mode axes are switched on with button 22 pressed. appendMode is cleared at
	 * the end, so only this load can append.
	 */
	public void openFile(String fileName, String folderName) {
		area.getView();
		// Drawing state is switched off while the new construction is loaded.
		DrawingState.setActive(false);
		currentFileName= fileName;
		if (area != null && area.getManager() != null) {
			area.getManager().reset();
		}
		loadGeometry(fileName, folderName);
		if (area.getManager() != null && area.getManager().getCurrent() != null) {
			int n= tabs.getSelectedIndex();
			tabs.selectTab(0);
			tabs.refresh(n, true);
		}
		toolBar.buttons[5].select();
		if (GeometryIO.restricted) { //Se esta no modo de edicao restrita
			menuBar.cbmiEixos.setState(true);
			area.showAxes = true; //Eixo do sistema cartesiano
			toolBar.buttons[22].press();
		}
		DrawingArea.appendMode = false;
	}
	/** Gera nome padrão + extensão informada (ex.: Triangulo.txt).
	 * @param extension Extensão - ex.: "txt".
	 * @return Nome padrão + extensão - ex.: Triangulo.txt.
	 */
	public String defaultFileName(String extension) {
		// Uses the file name stored for the selected tab, reduced by FileUtils.baseName.
		String title = FileUtils.baseName(getTabs().getFileName(getTabs().getSelectedIndex()));
		String fileName = "";
		if (title != null && title != "" && title.length() > 0) {
			StringTokenizer st = new StringTokenizer(title, ".");
			// Keeps only the text before the first dot, e.g. "Triangulo.geo" with "txt" gives
			// "Triangulo.txt" and "a.b.geo" gives "a.txt".
			fileName = st.nextToken() +"."+ extension;
		} else { //Novo arquivo
			fileName = FileNames.uniqueFileName(extension);
		}
		return fileName;
	}
	/** Verifica se a area de desenho está vazia. Mostra aviso e mensagem na barra de status caso positivo. */
	public boolean warnIfEmpty() {
		// A null area, a null object list or a count of 0 all count as empty; the warning appears
		// both as a dialog and on the status bar.
		if (area == null || area.objects == null || area.objects.count() == 0) {
			new ConfirmDialog(this, Messages.get("msgiGeomADDvazia"), null);
			statusBar.setMessage(Messages.get("msgiGeomADDvazia"));
			// The "true" result means "is empty".
			return true;
		} else return false;
	}
	/**
	 * Dispatches a menu command by comparing its text with localized Messages strings, so the
	 * command text must match the current language's labels. Commands from sources other than
	 * MenuItem are ignored, which is why the recursive calls below pass a new MenuItem. The
	 * exporting flag is cleared on entry; the export branches set it again.
	 */
	public void onMenuAction(Object source, String command) {
		GeometryIO.setExporting(false);
		if (source instanceof MenuItem) {
			// "Open preserving" is turned into a plain open with appendMode set, so the file is
			// added to the current drawing; any other command clears appendMode.
			if (command.equals(Messages.get("msgMenuAbrirPreserv"))) {
				DrawingArea.appendMode = true;
				command = Messages.get("msgMenuAbrir");
			}
			else {
				DrawingArea.appendMode = false;
			}
			if (command.equals(Messages.get("msgMenuNovo"))) {
				controller.newAnswer();
			}
			else if (command.equals(Messages.get("msgMenuAbrirArea"))) {
				//Criar nova área de desenho:
				DrawingArea da = new DrawingArea(toolBar, this);
				//Inclui nova aba no final:
				String title = da.getAreaTitle();
				// The new area's own title, after the "rotAba" prefix, labels the tab appended at
				// the end, and that tab is then shown.
				tabs.addTab(Messages.get("rotAba")+title,da);
				tabs.showArea(da);
			}
			else if (command.equals(Messages.get("msgMenuFecharArea"))) {
				//Fechar área de desenho ativa apenas:
				String title[] = new String[1];
				title[0] = area.getAreaTitle();
				// The dialog title falls back from the area title to the tab's file name and, if
				// that is null or empty, to the tab title; any exception such as a bad index is
				// printed and the last value set is kept.
				try {//título do arquivo se tiver aberto:
					int index = tabs.getSelectedIndex();
					title[0] = (String)(TabbedArea.getFileNames().elementAt(index));
					if (title[0] == null || title[0].length() <= 0) {
						title[0] = (String)(TabbedArea.getTitles().elementAt(index));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tabs.closeArea(area, Messages.format("msgRemoveArea", "OBJ", title));
			}
			else if (command.equals(Messages.get("msgMenuFecharAreaAll"))) {
				//Fecha todas as áreas de desenho
				tabs.closeArea(null, Messages.get("msgRemoveAreaAll"));
			}
			else     //Abrir arquivo
				if (command.equals(Messages.get("msgMenuAbrir"))) {
					FileChooser dlg = new FileChooser(this);
					// With no file opened yet the dialog starts with the "*.geo" pattern;
					// otherwise with the last opened or saved name.
					if (currentFileName == null)
						dlg.setFile("*.geo");
					else
						dlg.setFile(currentFileName);
					dlg.setFilenameFilter(this);
					dlg.setVisible(true);
					// Arquivo foi escolhido
					if (dlg.getFile() != null) {
						openFile(dlg.getFile(), dlg.getDirectory());
					}
				}
				else     //Gravar como...:
					if (command.equals(Messages.get("msgMenuGravaComo"))) {
						// Save-as treats a null or empty file name, or a directory still equal to
						// ".", as a cancel and only reports it on the status bar.
						if (warnIfEmpty()) return;
						String fileName = defaultFileName("geo");
						FileChooser dlg = new FileChooser(this, Messages.get("msgMenuGravaComo"), fileName, "geo", FileDialog.SAVE);
						dlg.setFile(fileName);
						dlg.setDirectory(".");
						dlg.setFilenameFilter(this);
						dlg.setVisible(true);
						//Arquivo escolhido?
						if (dlg.getFile() != null && !dlg.getFile().equals("") && !dlg.getDirectory().equals(".")) {
							String name = dlg.getDirectory() + dlg.getFile();
							MessageDialog.setLastFile(name);
							File file = new File(name);
							boolean save = true;
							// An existing file is overwritten only if the confirmation dialog was
							// not cancelled; either way appendMode is cleared afterwards.
							if (file.exists()) {
								MessageDialog dlgg = new MessageDialog(this, Messages.format("msgMenuArqJaExiste", "ARQ", "\""+ file.getName() +"\""), 0);
								dlgg.showDialog();
								if (dlgg.isCancelled()) {
									save = false;
								}
							}
							if (save) {
								statusBar.setMessage(Messages.get("msgArqGrave")+" "+name);
								// saveFile returns true only when the write succeeded, and only
								// then is the confirmation dialog shown; this branch does not
								// change currentFileName.
								if (saveFile(name)) {
									String msg = Messages.format("msgiGeomExpWebNaoEdita", "ARQ", file.getName());
									new ConfirmDialog(FileUtils.joinMessages(msg, "", ""));
								}
							}
							DrawingArea.appendMode= false;
						} else {
							statusBar.setMessage(Messages.get("msgiGeomArqCancelada"));
							System.out.println(Messages.get("msgiGeomArqCancelada"));
						}
					}
					else     //Gravar:
						if (command.equals(Messages.get("msgMenuGravar"))) {
							if (warnIfEmpty()) return;
							String fileName = defaultFileName("geo");
							MessageDialog.setLastFile(fileName);
							FileChooser dlg = new FileChooser(this, Messages.get("msgMenuGravar"), fileName, "geo", FileDialog.SAVE);
							dlg.setFile(fileName);
							dlg.setDirectory(".");
							dlg.setVisible(true);
							//Arquivo escolhido?
							if (dlg.getFile() != null && !dlg.getFile().equals("") && !dlg.getDirectory().equals(".")) {
								String name = dlg.getDirectory() + dlg.getFile();
								MessageDialog.setLastFile(name);
								dlg.setFilenameFilter(this);
								if (name != null) {
									File file = new File(name);
									if (file.exists()) {
										MessageDialog dlgg = new MessageDialog(this, Messages.format("msgMenuArqJaExiste", "ARQ", "\""+ file.getName() +"\""), 0);
										dlgg.showDialog();
										// Here a cancel is recognised by the dialog's title being
										// "cancela", which clears appendMode and returns without
										// writing.
										if (dlgg.getTitle().equals("cancela")) {
											DrawingArea.appendMode= false;
											return;
										}
									} else {
										// A new file whose full name is exactly ".null" is not
										// written.
										if (name.equals(".null")) return;
									}
									statusBar.setMessage(Messages.get("msgArqGrave")+" "+name);
									// Unlike save-as, a successful write here updates
									// currentFileName, so the next open dialog offers it.
									if (saveFile(name)) currentFileName = name;
									DrawingArea.appendMode= false;
								} else {
									System.out.println(Messages.get("msgErroArqGraveImp"));
									statusBar.setMessage(Messages.get("msgErroArqGraveImp"));
									DrawingArea.appendMode= false;
								}
							} else {
								statusBar.setMessage(Messages.get("msgiGeomArqCancelada"));
								System.out.println(Messages.get("msgiGeomArqCancelada"));
							}
						}
						else     //Gravar algoritmo:
							if (command.equals(Messages.get("msgMenuGravarAlgoritmo"))) {
								if (warnIfEmpty()) return;
								String fileName = defaultFileName("txt");
								FileChooser dlg = new FileChooser(this, Messages.get("msgiGeomStoreAlgorithm"), fileName, "txt", FileDialog.SAVE);
								dlg.setFile(fileName);
								dlg.setDirectory(".");
								dlg.setVisible(true);
								//Arquivo escolhido?
								if (dlg.getFile() != null) {
									String name = dlg.getDirectory() + dlg.getFile();
									MessageDialog.setLastFile(name);
									File file = new File(name);
									// Only a file that does not exist yet is written: an existing
									// name shows a dialog and nothing is saved. Unlike the .geo
									// saves, a directory of "." is not treated as a cancel here.
									if (file.exists()) {
										String msg = Messages.format("msgMenuArqJaExiste", "ARQ", "\""+ file.getName() +"\"");
										new MessageDialog(this, msg, 3).showDialog();
									} else {
										statusBar.setMessage(Messages.get("msgArqGrave")+" "+name);
										System.out.println(Messages.get("msgArqGrave")+" "+name);
										saveAlgorithm(name);
									}
								}
							}
							else //Exportar curso em HTML:
								if (command.equals(Messages.get("msgMenuExpCursoHTML"))) {
									// Sets the exporting flag and re-enters this method with the
									// web page command, whose branch sets the flag again and runs
									// exportHtml.
									GeometryIO.setExporting(true);
									onMenuAction(new MenuItem(), Messages.get("msgMenuExpHTML"));
								}
								else //Página web:
									if (command.equals(Messages.get("msgMenuExpHTML"))) {
										GeometryIO.setExporting(true);
										exportHtml();
									}
									else //Sair
										
										if (command.equals(Messages.get("msgMenuSair"))) {
											confirmExit();
										}
										else //Exportar curso:
											if (command.equals(Messages.get("msgMenuExpCurso"))) {
												// Re-enters with a MenuItem so the instanceof check
												// passes, and runs the save-as branch for the
												// current area.
												onMenuAction(new MenuItem(Messages.get("msgMenuExpCurso")), Messages.get("msgMenuGravaComo"));
											}
											else
												if (command.equals(Messages.get("msgMenuImpPS"))) {
													if (warnIfEmpty()) return;
													printPostScript(this);
												}
												else
													if (command.equals(Messages.get("msgMenuExportaGIF"))) { //Exporta para GIF o desenho atual
														// An existing file name shows a dialog and exports
														// nothing; only new files are written by
														// exportImage.
														if (warnIfEmpty()) return;
														String fileName = defaultFileName("gif");
														MessageDialog.setLastFile(fileName);
														FileChooser dlg = new FileChooser(this, Messages.get("msgMenuExportaGIF"), fileName, "gif", FileDialog.SAVE);
														dlg.setFile(fileName);
														dlg.setDirectory(".");
														dlg.setVisible(true);
														//Arquivo foi escolhido
														if (dlg.getFile() != null) {
															String name = dlg.getDirectory()+dlg.getFile();
															File file = new File(name);
															if (file.exists()) {
																new MessageDialog(this, Messages.format("msgMenuArqJaExiste", "ARQ", "\""+ file.getName() +"\""), 5).showDialog();
															} else {
																statusBar.setMessage(Messages.get("msgMenuExportaGIF")+" "+name+Messages.get("msgMenuExportaGIF_"));
																exportImage(name);
															}
														}
													}
													else //Importar imagem do disco:
														if (command.equals(Messages.get("msgMenuImportaImg"))) {
															// Width and height of 0 are passed through to
															// ImageItem when the image is imported.
															importImage(area, statusBar, 0,0);
														}
														else     //Finalizar a gravação do script:
															if (command.equals(Messages.get("msgMenuFinalizarScr"))) {
																area.finishScript();
															}
															else     //Iniciar a gravação do script:
																if (command.equals(Messages.get("msgMenuComecarScr"))) {
																	area.startScript();
																}
																else     //Recomeçar a gravação do script:
																	if (command.equals(Messages.get("msgMenuRecScr"))) {
																		area.restartScript();
																	}
																	else     //Executar o script:
																		if (command.equals(Messages.get("msgMenuExeScr"))) {
																			area.runScript();
																		}
																		else     //Esconder objetos
																			if (command.equals(Messages.get("msgMenuEsconder"))) {
																				area.hideSelected();
																			}
																			else     //Rastrear pontos dependentes da posição do ponto com foco
																				if (command.equals(Messages.get("msgMenuRastrear"))) {
																					// Tracing toggles: turning it off selects tool 6 and
																					// reports it on the status bar, turning it on traces
																					// every point and selects tool 30.
																					if (area.isTracing()) {//caso esteja no modo rastro:
																						area.setTracing(false);
																						toolBar.selectTool(6);
																						statusBar.setMessage(Messages.get("msgDesmarcaRastroPto"));
																					} else {
																						area.setTracing(true);
																						area.traceAll();
																						toolBar.selectTool(30);
																					}
																				}
																				else     //Copiar todos os objetos da área de desenho
																					if (command.equals(Messages.get("msgMenuCopiarTudo"))) {
																						clipboardArea = area;
																						// The exporting flag is true only around the
																						// serialization call and cleared right after.
																						GeometryIO.setExporting(true);
																						clipboardData = sharedHelper.copyAll(area, area.getConstruction());
																						area.getMainMenu().miColarAba.setEnabled(true);
																						GeometryIO.setExporting(false);
																					}
																					else     //Copiar objetos selecionados na área de desenho
																						if (command.equals(Messages.get("msgMenuCopiarSel"))) {
																							// With no selection nothing is copied and the
																							// clipboard keeps its previous contents; after
																							// copying, the selection is cleared and the area's
																							// mode reset.
																							if (area.getSelection() != null) {
																								clipboardArea = area;
																								GeometryIO.setExporting(true);
																								clipboardData = sharedHelper.copySelection(area, area.getConstruction());
																								area.getMainMenu().miColarAba.setEnabled(true);
																								GeometryIO.setExporting(false);
																								area.deselectAll();
																								area.resetMode();
																							}
																						}
																						else     //Colar objetos copiados na área de desenho
																							if (command.equals(Messages.get("msgMenuColar"))) {
																								// Pasting works only into an area other than the one
																								// copied from; a paste into the source area does
																								// nothing. appendMode is set so the pasted objects
																								// join the existing construction.
																								if (clipboardArea != null && area != clipboardArea) {
																									DrawingArea.appendMode = true;
																									if (!clipboardData.equals("")) {
																										Construction currentConstruction = sharedHelper.paste(null, area,
																										clipboardData, 2);
																										area.setConstruction(currentConstruction);
																									}
																									// The clipboard is cleared and the paste item
																									// disabled after one paste, so each copy can be
																									// pasted into one area only.
																									clipboardArea= null; clipboardData = "";
																									area.getMainMenu().miColarAba.setEnabled(false);
																								}
																							}
																							else     //Limpar rastro do ponto com foco
																								if (command.equals(Messages.get("msgMenuLimparTraco"))) {
																									area.clearTrace();
																									toolBar.selectTool(6);
																									area.repaint();
																								}
																								else     //Limpar objetos
																									if (command.equals(Messages.get("msgMenuLimparObj"))) {
																										area.clearObjects();
																									}
																									else     //Mostra objetos escondidos:
																										if (command.equals(Messages.get("msgMenuMostrar"))) {
																											area.showHidden();
																										}
																										else     //Rotular objetos selecionados:
																											if (command.equals(Messages.get("msgMenuRotular"))) {
																												area.labelSelected();
																											}
																											else     //Medir distâncias ou tamanhos dos objetos
																												if (command.equals(Messages.get("msgMenuMedirDist"))) {
																													area.measureLength(area.getSelection());
																												}
																												else     //Medir medida angular
																													if (command.equals(Messages.get("msgMenuMedirArco"))) {
																														area.measureAngle(area.getSelection());
																													}
																													else     //Adicionar script a um objeto existente
																														if (command.equals(Messages.get("msgMenuAdicScript"))) {
																															// The dialog is built once; later requests show it
																															// again if hidden, and a request while it is already
																															// showing only prints an error.
																															if (scriptDialog == null) {
																																scriptDialog = new ScriptDialog(this, toolBar);
																															} else if (!scriptDialog.isShowing()) {
																																scriptDialog.setVisible(true);
																															} else
																																System.err.println("Erro: problemas ao tentar abrir janela para adicionar script!");
																														}
																														else if (command.equals(Messages.get("msgMenuRemoveScript"))) {
																															// A new remover is built unless one is currently
																															// showing.
																															if (removeScriptDialog == null || !removeScriptDialog.isShowing()) {
																																removeScriptDialog = new ScriptRemover(toolBar);
																															}
																														}
																														else
																															if (command.equals(Messages.get("msgMenuGrid"))) {
																																// The grid follows the menu checkbox state instead
																																// of toggling, so view and menu agree.
																																area.getView().setGrid(menuBar.cbmiGrade.getState());
																															}
																															else
																																if (command.equals(Messages.get("msgMenuEixos"))) {
																																	// Axes toggle the area's own flag and pass the new
																																	// value to the view.
																																	area.showAxes = !area.showAxes;
																																	area.getView().setAxes(area.showAxes);
																																}
																																else
																																	if (command.equals(Messages.get("msgMenuTransladar"))) {
																																		area.measureLength(area.getSelection());
																																	}
																																	else
																																		if (command.equals(Messages.get("msgMenuExercicioCriar"))) {
																																			area.createExercise();
																																		}
																																		else
																																			if (command.equals(Messages.get("msgMenuExercicioCancel"))) {
																																				area.cancelExercise();
																																			}
																																			else
																																				if (command.equals(Messages.get("msgMenuExercicioEnviar"))) {
																																					controller.secondaryClicked(null, 45);
																																				}
																																				else
																																					if (command.equals(Messages.get("msgMenuManual"))) {
																																						// The manual address carries the query parameters
																																						// from Messages; a false result from openBrowser
																																						// shows an error dialog, while an exception is only
																																						// printed.
																																						String p = Messages.getQueryParameters();
																																						try {
																																							if (!FileUtils.openBrowser("http://www.project-site.example/belvoza/manual?"+p, this)) {
																																								System.err.println("Erro: não foi possível abrir navegador: http://www.project-site.example/belvoza/manual?"+p);
																																								new ConfirmDialog(FileUtils.browserError);
																																							}
																																						} catch (Exception e) {
																																							System.err.println("Erro: não foi possível abrir navegador: http://www.project-site.example/belvoza/manual?"+p
																																							+": "+e);
																																						}
																																					}
																																					else
																																						if (command.equals(Messages.get("msgMenuSobre"))) {
																																							// The about dialog is created on first use, owned by
																																							// the active area's owner, and reused afterwards.
																																							if (aboutDialog == null) aboutDialog = new AboutDialog(area.owner);
																																							aboutDialog.setVisible(true);
																																							DrawingArea.appendMode= false;
																																						}
																																						else //Exibir árvore de objetos associada
																																							if (command.equals(Messages.get("msgMenuObjetos"))) {
																																								// Both object-list dialogs open at 380 x 565; the
																																								// second one also passes "id" to the dialog.
																																								new ObjectListDialog(this, area.getConstruction(), 380,565).setVisible(true);
																																								DrawingArea.appendMode= false;
																																							}
																																							else //Exibir árvore de objetos por id
																																								if (command.equals(Messages.get("msgMenuObjetosID"))) {
																																									new ObjectListDialog(this, area.getConstruction(), "id", 380,565).setVisible(true);
																																									DrawingArea.appendMode= false;
																																								}
		}
	}//onMenuAction()
	// PrintService
	public void printPostScript(Frame parent) {
		// printing stays true while the print job is open and is reset to false whether or not
		// printing succeeded.
		printing = true;
		try {
			printJob = parent.getToolkit().getPrintJob(parent, "Imprimindo os desenhos...", null);
			
			// getPrintJob returns null when no job is started, and then nothing is drawn.
			if (printJob != null) {
				printGraphics = printJob.getGraphics();
				printGraphics.setFont(new Font("sansserif", Font.PLAIN, 10));
				printGraphics.setColor(Color.black);
				
				area.getView().draw(area.getConstruction());
				area.getView().draw(area.getConstruction());
				printJob.end();
				printGraphics = null;
			}
		} catch (Exception e) {
			System.err.println("Erro: ao tentar imprimir no formato PostScript: "+e);
			printing = false;
			printGraphics = null;
		}
		printing = false;
		if (printJob != null) {
			printJob.end();
			printGraphics = null;
		}
	}
	/**
	 * Paints the active area's offscreen image white over the area's size, draws the construction,
	 * then hands the image to ImageWriter. The output stream is closed by try-with-resources; any
	 * failure is printed and reported on the status bar with the file name.
	 */
	public void exportImage(String fileName) { //Exporta para GIF a imagem com o desenho da área atual
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			Dimension size = area.getSize();
			Image img = area.getOffscreenImage();
			Graphics g = img.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, size.width, size.height);
			area.getView().draw(area.getConstruction());
			new ImageWriter(img, out).write();
		} catch (Exception e) {
			e.printStackTrace();
			statusBar.setMessage(Messages.get("msgErroArqGraveImp")+" "+fileName);
		}
	}
	/**
	 * Loads a construction file into the active area through the helper, creating the helper if
	 * needed.
	 */
	private void loadGeometry(String fileName, String folderName) { //Carrega arquivo de construção geométrica
		area.fixedPoint = null;
		// A trailing separator is removed from the folder, e.g. "dir/" becomes "dir" where "/" is
		// the separator; the separator is added back when the tab's file name is built.
		if (folderName != "" && folderName.length() > 0 && folderName.substring(folderName.length()-1, folderName.length()).equals(FileUtils.separator())) {
			folderName = folderName.substring(0,folderName.length()-1);
		}
		GeometryIO helper;
		if (this.helper != null) helper = this.helper;
		else this.helper = helper = new GeometryIO(this, null);
		
		helper.setArea(area);
		
		Construction c = helper.load(toolBar, fileName, folderName);
		// The tab's file name changes only when loading produced a construction; the area receives
		// the result even when it is null.
		if (c != null) {
			String p;
			if (folderName != null && folderName.length() > 0) {
				p = folderName + FileUtils.separator();
			} else p = "";
			tabs.setFileName(p + fileName, tabs.getSelectedIndex());
		}
		area.setConstruction(c);
	}
	
	/**
	 * Asks for an image address through an InputDialog and builds an ImageItem from that text. A
	 * malformed address is only printed; the ImageItem is still built from the text.
	 */
	private static  ImageItem importImageUrl(DrawingArea area, int width, int height) {
		ImageItem res = null;
		URL url = null;
		Frame owner = new Frame("Importação de imagem");
		try {
			String address = (new InputDialog(owner,area.getToolBar(),Messages.get("msgBelvoZaTitulo"), Messages.get("msgBelvoZaDigite"))).getUrl();
			
			url = null;
			try {
				url = new URL(address);
			}
			catch (java.net.MalformedURLException e) {
				System.out.println("[BelvoZa] ERRO! "+address+""+e);
			}
			res = new ImageItem(width, height, area, address);
			// The item is added before waiting for its image; if ImageLoader.waitFor fails it is
			// removed and null returned, so a failed load leaves nothing in the construction.
			if (res != null && res.getImage() != null) {
				area.getConstruction().addObject(res);
				
				//Necessario por causa do MediaTracker
				if (!ImageLoader.waitFor(area, res.getImage())) {
					area.getConstruction().removeObject(res);
					return null;
				}
				area.repaint();
			}else System.out.println("[BelvoZa] ERRO! img="+res);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * With an applet the image comes from an address via importImageUrl; otherwise a load dialog
	 * picks a file. The image is added to the area only after ImageLoader.waitFor succeeds; on
	 * failure or cancel null is returned and the status bar says why.
	 */
	public static ImageItem importImage(DrawingArea area, StatusBar statusBar, int width, int height) {
		String fileName = "";
		if (area.applet != null) {
			return importImageUrl(area, width, height);
		} else {
			try {
				Frame parent;
				if (area.getFrame() != null) {
					parent = area.getFrame();
				} else {
					parent = new Frame();
				}
				FileChooser dlg = new FileChooser(parent, Messages.get("msgMenuImportaImg"), fileName, "gif", FileDialog.LOAD);
				dlg.setFile(fileName);
				dlg.setVisible(true);
				
				if (dlg.getFile() != null) {
					URL url = null;
					String dir = dlg.getDirectory();
					// A directory holding a colon is turned into an http: address from the text
					// after the first colon, e.g. directory "C:/imgs/" and file "a.gif" give
					// "http:/imgs/a.gif"; if that does not parse, url stays null and the plain
					// directory plus file name is used.
					StringTokenizer st = new StringTokenizer(dir, ":");
					if (st.countTokens() > 1) {
						st.nextToken();
						fileName = "http:"+ st.nextToken() + dlg.getFile();
						try {
							url = new URL(fileName);
						} catch (MalformedURLException mue) {
							//not important
						}
					}
					if (url == null)
						fileName = dlg.getDirectory() + dlg.getFile();
					
					ImageItem img = new ImageItem(width, height, area, fileName);
					
					//Necessario por causa do MediaTracker
					if (!ImageLoader.waitFor(area, img.getImage())) {
						// Removal here covers the case where the item is already in the
						// construction; the item is then dropped and reported as not saved.
						area.getConstruction().removeObject(img);
						img = null;
					}
					
					if (img == null) {
						String[] s = new String[] {dlg.getName()};
						System.err.println(Messages.format("msgADDnaoGravou", "NOME", s));
						statusBar.setMessage(Messages.format("msgADDnaoGravou", "NOME", s));
						return null;
					}
					
					// Add into DrawingArea
					area.getConstruction().addObject(img);
					area.repaint();
					return img;
				} else {
					// On cancel, the dialog name ("filedlg" and its number) is checked. Any other name
					// is reported as an error.
					if (dlg.getName().startsWith("filedlg")) {
						statusBar.setMessage(Messages.get("msgImgCancela"));
						System.out.println(Messages.get("msgImgCancela"));
						return null;
					} else {
						String[] s = new String[] {dlg.getName()};
						System.out.println(Messages.format("msgImgErro1", "NOME", s));
					}
				}
			} catch (Exception e) {
				// Any exception ends with null and a message using the file name known at that
				// point, which is still "" if the dialog never returned a file.
				System.err.println(Messages.format("msgImgErro1", "NOME", fileName)+": "+e);
				statusBar.setMessage(Messages.format("msgImgErro1", "NOME", fileName));
			}
		}
		return null;
	}
	/**
	 * Shows the export save dialog and stores the chosen file in appletFile. Returns 0 for an
	 * empty area, -2 for a cancel (null or empty file, or directory "."), -1 when overwriting was
	 * declined, and 1 to proceed; exportHtml treats any value of 0 or less as cancelled.
	 */
	private int chooseExportFile(String ext, boolean exportingPage) {
		if (warnIfEmpty()) return 0;
		String fileName = defaultFileName(ext);
		FileChooser dlg = new FileChooser(this, Messages.get("msgMenuGerarApplet"), fileName, ext, FileDialog.SAVE);
		// For page exports the exporting flag is set before the dialog is shown.
		if (exportingPage) { GeometryIO.setExporting(true); }
		MessageDialog.setLastFile(fileName);
		dlg.setFile(fileName);
		dlg.setDirectory(".");
		dlg.setVisible(true);
		//Arquivo escolhido?
		if (dlg.getFile() == null || dlg.getFile().equals("") || dlg.getDirectory().equals(".")) {
			statusBar.setMessage(Messages.get("msgiGeomArqCancelada"));
			System.out.println(Messages.get("msgiGeomArqCancelada"));
			return -2;
		} else {
			String name = dlg.getDirectory() + dlg.getFile();
			File file = new File(name);
			// appletFile is set before the overwrite question, so it also changes when the answer
			// is -1.
			appletFile = file;//para manter o nome da página exportada
			//Se arquivo ja existe mostra dialogo de confirmacao:
			if (file.exists()) {
				String msg = Messages.format("msgMenuArqJaExiste", "ARQ", "\""+ file.getName() +"\"");
				MessageDialog dialog = new MessageDialog(this, msg, 2);
				dialog.showDialog();
				if (!dialog.isCancelled()) {
					return 1;//normal;
				} else {
					new ConfirmDialog(this, Messages.get("msgiGeomArqCancelada"), "");
					statusBar.setMessage(Messages.get("msgiGeomADDvazia"));
					return -1;
				}
			} else return 1;//normal;
		}
	}
	/** Gera a construção (.geo) e a página web correspondente. */
	private void exportHtml() {
		int choice = chooseExportFile("html",true);
		if (choice <= 0) {
			statusBar.setMessage(Messages.get("msgiGeomArqCancelada"));
			return;
		}
		
		String fileName = appletFile.getName();
		File htmlFile = appletFile;
		String parts[] = FileUtils.splitExtension(fileName);
		// The .geo name is the first part from FileUtils.splitExtension plus ".geo", placed in the
		// page's directory.
		String geoName = parts[0]+".geo";//nome do geo correspondente
		File geoFile = new File(htmlFile.getParentFile(), geoName);
		
		statusBar.setMessage(Messages.get("msgAppletGrave")+" "+fileName);
		String str0 = "";
		
		// For restricted areas the final message also says the .geo file cannot be edited.
		if (area.isRestricted()) {
			str0 = Messages.format("msgiGeomExpWebNaoEdita", "ARQ", geoName);
		}
		
		String w = Messages.format("msgiGeomExpWeb", "ARQ", FileUtils.joinMessages(fileName, geoName, null));
		
		// Declining to overwrite an existing .geo stops the export before anything is written.
		if (geoFile.exists()) {
			String quest = Messages.format("msgMenuArqJaExiste", "ARQ", "\""+ geoName +"\"");
			MessageDialog dialog = new MessageDialog(this, quest, 2);
			dialog.showDialog();
			if (dialog.isCancelled()) {
				String msg2 = Messages.format("msgiGeomArqCancUltimo", "ARQ", geoName);
				new ConfirmDialog(FileUtils.joinMessages(msg2, w, ""));
				statusBar.setMessage(w);
				return;
			}
		}
		//Gerando o geo correspondente:
		if (!saveFile(geoFile.getPath())) return;
		helper.setWebExport(true);
		exportWebPage(htmlFile.getPath());
		helper.setWebExport(false);
		new ConfirmDialog(FileUtils.joinMessages(str0, "", w));
		statusBar.setMessage(w);
	}
	
	/** @return false when the file could not be written (the status bar then says so). */
	public boolean saveFile(String fileName) {
		Construction c = area.getConstruction();
		String s = "";
		if (fileName == "" || fileName == null || fileName.length() == 0) {
			fileName = tabs.getFileName(tabs.getSelectedIndex());
		}
		area.fixedPoint = null;
		GeometryIO helper;
		if (this.helper != null) helper = this.helper;
		else this.helper = helper = new GeometryIO(this, null);
		helper.setArea(area);
		this.helper.setWebExport(false);
		// Serialization uses the frame's helper, which the lines above create when missing.
		s = this.helper.serialize(area, c);
		try {
			FileUtils.writeFile(fileName,s,"BelvoZa");
			tabs.setFileName(fileName, tabs.getSelectedIndex());
			// The current tab is marked saved only when writing succeeds.
			TabbedArea.getCurrentTab().markSaved();
			return true;
		} catch (Exception e) {
			System.out.println(errorSavePrefix+" "+e.toString()+" 'file name'='"+fileName+"'");
			statusBar.setMessage(Messages.get("msgErroArqGraveImp")+" "+fileName);
			return false;
		}
	}
	/**
	 * Writes the text from the construction's buildHeader; a failed write is printed and reported
	 * on the status bar, and the caller gets no result.
	 */
	public void saveAlgorithm(String name) {
		String s = area.getConstruction().buildHeader();
		try {
			FileUtils.writeFile(name,s,"BelvoZa - algoritmo");
		} catch (Exception e) {
			System.out.println(errorPrefix+e.toString());
			statusBar.setMessage(Messages.get("msgErroArqGraveImp")+" "+name);
		}
	}
	/**
	 * The page refers to a .geo with the same base name from FileUtils.splitExtension, e.g. page
	 * "aula" with any extension refers to "aula.geo"; the helper's web export flag is on only
	 * during exportPage.
	 */
	public void exportWebPage(String fileName) {
		Construction c = area.getConstruction();
		String[] s = FileUtils.splitExtension(fileName);
		String srcFname = s[0] + ".geo";
		area.fixedPoint = null;
		helper.setWebExport(true);
		helper.exportPage(area, fileName, c, srcFname);
		helper.setWebExport(false);
	}
	
	/** Exibe imagem inicial da aplicação enquanto carrega o belvoZa.
	 * @return Janela com a imagem inicial do aplicativo.
	 */
	private static Window showSplash() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Frame frame = new Frame();
		// addNotify creates the native peer of the hidden owner frame, and the undecorated splash
		// Window is built on that frame.
		frame.addNotify();
		Window window = new Window(frame);
		//Cursor de espera:
		window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		window.setBounds((screen.width - 320) / 2, (screen.height - 200) / 2, 493, 158);
		window.setLayout(new GridLayout(1, 1));
		window.add(new SplashPanel(
			ImageLoader.load("abertura_belvoza.gif")
			));
		window.setVisible(true);
		try {
			// This blocks the calling thread for splashDelay milliseconds (100 by default).
			Thread.sleep(splashDelay);
		} catch (InterruptedException e) {}
		return window;
	}
	
	public boolean isStarted() {
		return started;
	}
	/** Execução do aplicativo belvoZa.
	 * @param fileArgs Argumentos da linha de comando (o primeiro arquivo reconhecido é aberto ao iniciar). 
	 */
	public static void main(String[] fileArgs) {
		// The splash stays up while messages load and initialize runs, and is hidden before any
		// command-line file is opened.
		Window splash = showSplash();
		Messages.setArguments(fileArgs);
		BelvoZa frame = new BelvoZa();
		// If messages cannot be loaded, the built-in defaults are used.
		if (!Messages.load(frame)) {
			Messages.useDefaults(true);
		} else Messages.log(" (from belvoZa)");
		Messages.log("BelvoZa.main");
        frame.started = false;
		Construction.setDebug(false);
		frame.initialize(frame);
		splash.setVisible(false);
		
		//Path completo do arquivo
		String pathArq = "";
		//Abrir direto o arquivo informado na linha de comando:
		String fileArg = null;
		int argIndex = -1;
		// Only the first argument that FileUtils.isFileArgument accepts is opened; later ones are
		// ignored.
		for (int j=0; j<fileArgs.length; j++) {
			String arg = fileArgs[j];
			if (FileUtils.isFileArgument(arg)) {
				System.out.println(" "+Messages.get("msgMenuAbrir")+": "+arg);
				fileArg = arg; argIndex = j;
				break;
			}
		}
		if (argIndex > -1) {
			String fileName = fileArg;//arquivo a ser aberto
			File file = new File(fileName);
			// A relative name is resolved against the working directory; if it is not an existing
			// file, the name with ".geo" added is tried the same way.
			if (!file.isAbsolute()) {
				file = new File(".", fileName);
				pathArq = file.getAbsolutePath();//path da construcao atual
			}
			if (!file.isFile()) {
				file = new File(fileName+".geo");
				if (!file.isAbsolute()) {
					pathArq = file.getAbsolutePath();//path da construcao atual
					file = new File(".", fileName+".geo");
				}
			}
			fileName = file.getName();
			DrawingArea.appendMode = false;
			// When no absolute path was computed, the raw argument is used as the path.
			if (pathArq == "" && fileArgs.length > 0) {
				pathArq = fileArg;
			}
			// The bare file name and the second element of FileUtils.splitPath(pathArq) are passed
			// as the name and folder.
			frame.openFile(fileName, FileUtils.splitPath(pathArq)[1]);
		}
		frame.started = true;
		// Layout and showing happen after the optional open, so the window appears with the loaded
		// construction in its first tab.
		frame.layoutComponents(frame);
		frame.showWindow();
        frame.area.activate();
	}
	/**
	 * Static entry used by the window listener; exit behaviour is the same as the exit menu item.
	 */
	static void requestExit(BelvoZa frame) {
		frame.confirmExit();
	}
}//belvoZa.java
