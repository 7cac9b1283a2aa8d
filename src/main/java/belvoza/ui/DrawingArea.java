package belvoza.ui;

import belvoza.AppWindow;
import belvoza.BelvoZa;
import belvoza.control.ActionController;
import belvoza.core.Exercise;
import belvoza.core.ObjectList;
import belvoza.core.ObjectRegistry;
import belvoza.geom.AngleMeasure;
import belvoza.geom.ConstrainedPoint;
import belvoza.geom.ConstructionSet;
import belvoza.geom.DistanceMeasure;
import belvoza.geom.Ray;
import belvoza.io.GeometryIO;
import belvoza.model.Circle;
import belvoza.model.Circle2;
import belvoza.model.Circle3;
import belvoza.model.CircleArc;
import belvoza.model.Constraint;
import belvoza.model.Figure;
import belvoza.model.GeoObject;
import belvoza.model.ImageItem;
import belvoza.model.IntersectionPoint;
import belvoza.model.LabelObject;
import belvoza.model.Line;
import belvoza.model.MidPoint;
import belvoza.model.ParallelLine;
import belvoza.model.PerpendicularLine;
import belvoza.model.Point;
import belvoza.model.PointRef;
import belvoza.model.Segment;
import belvoza.model.TextObject;
import belvoza.text.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.net.URL;
import java.util.Vector;

/**
 * A área de desenho: mostra a sua construção (com grade, eixos, rastros, imagens e o retângulo de
 * seleção), recebe o mouse conforme a ferramenta corrente da barra (selecionar, mover, ponto e as
 * ferramentas de construção), converte unidades do plano (y para cima, origem no centro da área)
 * em pixels e de volta, e guarda a seleção, os registros de desfazer, os rastros e o gravador de
 * scripts.
 *
 * Pixels "de conteúdo" não dependem da rolagem: um pixel da tela (x,y) é o pixel de conteúdo
 * (x + scrollX, y + scrollY).
 */
public class DrawingArea extends Context {

	// ---- conversão plano <-> pixel (compartilhada pelas áreas)

	/** Pixels por unidade do plano. */
	private static double scale = 1.0;
	/** Pixel de conteúdo da origem do plano (o centro da área). */
	private static long originX = 380;
	/**
	 * The origin and scale are static, so every area shares them. The last area resized moves the
	 * origin for all areas. 380,200 holds until the first resize.
	 */
	private static long originY = 200;

	/** Pixel de conteúdo do ponto do plano. */
	public static PixelPoint pixelOf(Point p) {
		// Plane y points up and pixel y points down. At scale 1 and origin (380,200), the point
		// (10,20) is pixel (390,180).
		return new PixelPoint(Math.round(originX + p.getX() * scale), Math.round(originY - p.getY() * scale));
	}

	/** O mesmo que pixelOf. */
	public static PixelPoint toPixel(Point p) {
		return pixelOf(p);
	}

	/** Ponto do plano no pixel de conteúdo (x,y). */
	public static Point pointAt(long x, long y) {
		// The inverse of pixelOf, without rounding: pixel (390,180) gives back (10,20).
		return new Point((x - originX) / scale, (originY - y) / scale);
	}

	public static double getScale() {
		return scale;
	}

	// ---- estado público

	/** Carregar ou colar acrescenta à construção atual. */
	public static boolean appendMode = false;
	/** Uma colagem está em andamento (lido pelo leitor de construções). */
	public static boolean pasteMode = false;
	/** Uma construção nova não reinicia os ids. */
	public static boolean keepIds = false;
	/** Rótulos ligados em todas as áreas. */
	public static boolean showLabels = true;

	/** Retângulo de seleção em andamento, em pixels de conteúdo. */
	public Rectangle selectionRect = null;
	public boolean showAxes = false;
	public boolean gridActive = false;
	public boolean animating = false;
	public boolean modified = false;
	/** Todos os objetos da construção atual (pontos, figuras, polígonos, medidas e imagens). */
	public ObjectList objects = new ObjectList();
	public ObjectRegistry registry;
	public Construction currentConstruction;
	public int scrollX = 0;
	public int scrollY = 0;
	/** O gravador de scripts da área. */
	public ScriptRecorder recorder;
	/** A janela em volta (a do aplicativo; null num applet). */
	public Frame owner = null;
	/** O applet hospedeiro, ou null. */
	public AppWindow applet = null;
	/** O contêiner do applet hospedeiro, ou null no aplicativo. */
	public Container frame = null;
	/** O objeto preso ao mouse (arrastado), ou null. */
	public GeoObject fixedPoint = null;

	// ---- partes

	private ToolBar toolBar;
	private Container host;
	/**
	 * null means nothing is selected. Several methods turn an empty list back into null.
	 */
	private ObjectList selection = null;
	private GeoObject candidate = null;
	private Exercise exercise = null;
	private ConstructionSet axes = new ConstructionSet();
	private DrawingView view;
	private DrawingManager manager;
	private Drawing drawing;
	private UndoManager undoManager;
	private Grid grid;
	private Animator animator;
	private Highlighter highlighter;
	private Vector undoStack = new Vector();
	private Vector redoStack = new Vector();
	/**
	 * The next id for this area. activate() hands it back to GeoObject when the area becomes
	 * active.
	 */
	private int nextId = 0;
	private int number;
	private static int areaCount = 0;
	private Image offscreen = null;
	/** O menu da área no applet (no aplicativo ele fica com a janela). */
	private ViewPanel popup = null;

	// rastros: polígonos em pixels de conteúdo, o ponto de cada um e a visibilidade
	private Vector traces = new Vector();
	/**
	 * traces, traceOwners and traceVisible are parallel by index and must always change together.
	 */
	private Vector traceOwners = new Vector();
	private Vector traceVisible = new Vector();
	private int currentTrace = -1;
	private boolean tracing = false;

	// arraste: diferença entre o ponto de referência do objeto e o mouse
	private int dragDx = 0;
	private int dragDy = 0;

	public DrawingArea(ToolBar bar, Container host) {
		toolBar = bar;
		this.host = host;
		// A host can be both an AppWindow and a Frame. In that case both fields are set.
		if (host instanceof AppWindow) {
			applet = (AppWindow) host;
			frame = host;
		}
		if (host instanceof Frame) {
			owner = (Frame) host;
		}
		// areaCount only grows, so area numbers start at 1 and are never reused in a run.
		number = ++areaCount;
		labelFormatter = new LabelFormatter(this);
		view = new DrawingView(this);
		manager = new DrawingManager(this);
		drawing = new Drawing(this);
		undoManager = new UndoManager();
		grid = new Grid(this);
		animator = new Animator(this);
		highlighter = new Highlighter(this);
		currentConstruction = new Construction(this, bar);
		recorder = new ScriptRecorder(this);
		setBackground(DrawingState.backgroundColor);
		setFont(new Font("SansSerif", Font.PLAIN, 12));

		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				released(e);
			}

			public void mouseDragged(MouseEvent e) {
				dragged(e);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Dimension d = getSize();
				if (d.width > 0 && d.height > 0) {
					// The origin follows the centre of the area: 760x400 gives (380,200). A zero
					// size, for a hidden area, keeps the old origin.
					originX = d.width / 2;
					originY = d.height / 2;
				}
				repaint();
			}
		});
	}

	// ---- donos e partes

	public ToolBar getToolBar() {
		return toolBar;
	}

	/** A janela do aplicativo, ou null num applet. */
	public BelvoZa getApplication() {
		return (host instanceof BelvoZa) ? (BelvoZa) host : null;
	}

	/** O applet, ou null no aplicativo. */
	public AppWindow getAppWindow() {
		return (host instanceof AppWindow) ? (AppWindow) host : null;
	}

	/** A janela (Frame) em volta da área, ou null. */
	public Frame getFrame() {
		if (owner != null) {
			return owner;
		}
		Container c = getParent();
		while (c != null && !(c instanceof Frame)) {
			c = c.getParent();
		}
		// null when no Frame is found among the ancestors.
		return (Frame) c;
	}

	/** O menu do hospedeiro (aplicativo ou applet). */
	public MainMenu getMainMenu() {
		if (host instanceof BelvoZa) {
			return ((BelvoZa) host).getMainMenu();
		}
		if (host instanceof AppWindow) {
			return ((AppWindow) host).getMainMenu();
		}
		return null;
	}

	public DrawingView getView() {
		return view;
	}

	public DrawingManager getManager() {
		return manager;
	}

	public Drawing getDrawing() {
		return drawing;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	public Grid getGrid() {
		return grid;
	}

	/** O sistema de eixos (eixo x, eixo y e origem). */
	public ConstructionSet getConstructionSet() {
		return axes;
	}

	public Animator getAnimator() {
		return animator;
	}

	public Highlighter getHighlighter() {
		return highlighter;
	}

	private ActionController getController() {
		if (host instanceof BelvoZa) {
			return ((BelvoZa) host).getController();
		}
		if (host instanceof AppWindow) {
			return ((AppWindow) host).getController();
		}
		return null;
	}

	private GeometryIO getHelper() {
		GeometryIO io = null;
		if (host instanceof BelvoZa) {
			io = ((BelvoZa) host).getHelper();
			if (io == null) {
				io = ((BelvoZa) host).getSharedHelper();
			}
		} else if (host instanceof AppWindow) {
			io = ((AppWindow) host).getHelper();
		}
		// The manager's helper is the fallback when the host gives none.
		return (io != null) ? io : manager.getHelper();
	}

	private void status(String key) {
		if (toolBar != null && toolBar.statusBar != null) {
			toolBar.statusBar.setMessage(Messages.get(key));
		}
	}

	// ---- construção

	public Construction getConstruction() {
		return currentConstruction;
	}

	/**
	 * Passa a mostrar a construção c (null é ignorado). Com appendMode os objetos de c são
	 * acrescentados à construção atual.
	 */
	public void setConstruction(Construction c) {
		if (c == null) {
			// A null construction only repaints. Selection, undo and traces stay as they are.
			repaint();
			return;
		}
		// The animation is stopped before the objects change, so the worker never steps a point of
		// a construction being replaced.
		animator.setStopped(true);
		// For the same construction, undo history, traces and id counter are kept; only modified
		// is set.
		if (c == currentConstruction) {
			// o leitor já acrescentou os objetos à construção atual
			modified = true;
		} else if (appendMode) {
			merge(c);
		} else {
			c.setCanvas(this);
			currentConstruction = c;
			undoStack.removeAllElements();
			redoStack.removeAllElements();
			clearTraces();
			modified = false;
			// Ids continue after the highest id of the new construction. An empty construction
			// gives maxId -1, so the next id is 0.
			nextId = maxId(c) + 1;
			GeoObject.setNextId(nextId);
		}
		// Selection, candidate, drag and rectangle are cleared in all three cases above.
		resetSelection();
		setCandidate(null);
		fixedPoint = null;
		selectionRect = null;
		manager.setCurrent(c);
		// rebuild comes before syncObjects, so objects lists the recomputed construction.
		drawing.rebuild(currentConstruction);
		syncObjects();
		repaint();
	}

	/** Acrescenta à construção atual os objetos de c (uma colagem). */
	public void addConstruction(Construction c) {
		if (c != null && c != currentConstruction) {
			merge(c);
			drawing.rebuild(currentConstruction);
		}
		// pasteMode is cleared even when nothing was merged, for a null or the current
		// construction.
		pasteMode = false;
		syncObjects();
		repaint();
	}

	// Os objetos de c entram na construção atual em ordem de id, com ids novos depois dos atuais.
	private void merge(Construction c) {
		Construction target = currentConstruction;
		// Adding in id order keeps parents ahead of their children in the target.
		GeoObject[] all = sortedObjects(c);
		// With target ids 0..7, the counter is set to 8 before the first pasted object is added.
		GeoObject.setNextId(maxId(target) + 1);
		for (int i = 0; i < all.length; i++) {
			target.addObject(all[i]);
		}
		// The counter is read back after the adds, so this area continues after the pasted ids.
		nextId = GeoObject.getNextId();
		// a construção c trocou o registro de nomes da área: registra de novo as figuras atuais
		if (registry != null) {
			GeoObject[] now = sortedObjects(target);
			for (int i = 0; i < now.length; i++) {
				if (now[i] instanceof Figure && ((Figure) now[i]).getLabel() != null) {
					registry.register(((Figure) now[i]).getLabel().getText(), (Figure) now[i]);
				}
			}
		}
		modified = true;
	}

	/** Os objetos da construção (pontos, figuras, polígonos, medidas, imagens) ordenados por id. */
	static GeoObject[] sortedObjects(Construction c) {
		GeoObject[] r = allObjects(c);
		java.util.Arrays.sort(r, new java.util.Comparator<GeoObject>() {
			public int compare(GeoObject a, GeoObject b) {
				// Integer.compare cannot overflow, unlike subtracting the two ids.
				return Integer.compare(a.getId(), b.getId());
			}
		});
		return r;
	}

	/** Os objetos da construção, cada um uma vez, na ordem das listas. */
	private static GeoObject[] allObjects(Construction c) {
		Vector v = new Vector();
		// Identity, not equals: an object held in two lists is listed once, while two equal but
		// distinct objects are both kept.
		java.util.IdentityHashMap seen = new java.util.IdentityHashMap();
		addItems(v, seen, c.getPoints());
		addItems(v, seen, c.getOthers());
		addItems(v, seen, c.getPolygons());
		addItems(v, seen, c.getMeasures());
		addItems(v, seen, c.getImages());
		GeoObject[] r = new GeoObject[v.size()];
		v.copyInto(r);
		return r;
	}

	private static void addItems(Vector v, java.util.IdentityHashMap seen, ObjectList list) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			GeoObject o = list.get(i);
			// put returns null only the first time an object is seen.
			if (o != null && seen.put(o, Boolean.TRUE) == null) {
				v.addElement(o);
			}
		}
	}

	/** Cópia dos elementos da lista (sem mexer no seu cursor). */
	private static GeoObject[] items(ObjectList list) {
		// A null list gives an empty array, so callers can loop without a null check.
		if (list == null) {
			return new GeoObject[0];
		}
		GeoObject[] r = new GeoObject[list.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = list.get(i);
		}
		return r;
	}

	private static int maxId(Construction c) {
		GeoObject[] all = sortedObjects(c);
		// -1 for an empty construction, so maxId + 1 is 0.
		int max = -1;
		for (int i = 0; i < all.length; i++) {
			max = Math.max(max, all[i].getId());
		}
		return max;
	}

	// objects acompanha a construção atual
	private void syncObjects() {
		if (currentConstruction == null) {
			return;
		}
		// A new list replaces the old one instead of changing it. A reference taken earlier keeps
		// the old contents.
		ObjectList list = new ObjectList();
		GeoObject[] all = allObjects(currentConstruction);
		for (int i = 0; i < all.length; i++) {
			list.add(all[i]);
		}
		objects = list;
	}

	/** Cópia do contador de ids desta área (a construção o avisa a cada objeto). */
	public void setNextId(int n) {
		nextId = n;
		syncObjects();
	}

	public boolean isModified() {
		return modified;
	}

	/** O número da área, usado no título da aba. */
	public String getAreaTitle() {
		return String.valueOf(number);
	}

	/** O menu avisa aqui a exportação de curso; nada no programa depende dela. */
	public void setExportingCourse(boolean b) {
	}

	/** Edição restrita (a construção veio de uma página que não permite edição). */
	public boolean isRestricted() {
		return GeometryIO.restricted;
	}

	/** A área passa a ser a ativa: o contador de ids volta a ser o desta área. */
	public void activate() {
		// The counter resumes at the higher of this area's own counter and max id + 1, so a new
		// object gets an id above every object here.
		GeoObject.setNextId(Math.max(nextId, maxId(currentConstruction) + 1));
		requestFocus();
		repaint();
	}

	/**
	 * Confere o objeto para a ferramenta 32: [0] ele pode ser arrastado pela ferramenta mover (ponto
	 * livre ou sobre objeto, visível), [1] ele está na construção.
	 */
	public boolean[] checkObject(GeoObject obj, Container c) {
		boolean[] r = new boolean[2];
		if (obj == null) {
			return r;
		}
		r[1] = sortedObjectsContain(obj);
		// [0] is only true when [1] is true, i.e. the object is in the construction.
		r[0] = r[1] && isDraggable(obj) && !obj.isHidden();
		return r;
	}

	private boolean sortedObjectsContain(GeoObject obj) {
		GeoObject[] all = sortedObjects(currentConstruction);
		for (int i = 0; i < all.length; i++) {
			if (all[i] == obj) {
				return true;
			}
		}
		return false;
	}

	// ---- exercício

	/** O exercício da área (criado vazio quando ainda não há um). */
	public Exercise getExercise() {
		// Created on first use, so this never returns null.
		if (exercise == null) {
			exercise = new Exercise(this);
		}
		return exercise;
	}

	public void createExercise() {
		exercise = Exercise.create(this);
	}

	public void cancelExercise() {
		Exercise.cancel(this);
		exercise = null;
	}

	// ---- scripts (o gravador faz o trabalho)

	public boolean isRecording() {
		return recorder != null && recorder.isRecording();
	}

	public ScriptRecorder getScripts() {
		return recorder;
	}

	public void startScript() {
		recorder.start();
	}

	public void finishScript() {
		recorder.finish();
	}

	public void restartScript() {
		recorder.restart();
	}

	public void runScript() {
		recorder.run();
	}

	public void runScript(String script) {
		recorder.run(script);
	}

	public void executeScript(BufferedReader in) {
		recorder.execute(in);
	}

	public void recordStep() {
		recorder.step();
	}

	public void openScriptDialog() {
		recorder.openDialog();
	}

	public void openScript(URL url) {
		recorder.open(url);
	}

	public void updateScriptButtons() {
		recorder.updateButtons();
	}

	private void record(int code, GeoObject obj) {
		// Steps are recorded only while the recorder runs. A null object records nothing.
		if (obj != null && isRecording()) {
			recorder.record(code, obj);
		}
	}

	// ---- seleção

	/** A seleção (null quando nada foi selecionado). */
	public ObjectList getSelection() {
		return selection;
	}

	/** Troca a seleção; os objetos que saem dela perdem a marca e os que entram a ganham. */
	public void setSelection(ObjectList list) {
		GeoObject[] old = items(selection);
		for (int i = 0; i < old.length; i++) {
			// Objects found in both lists keep their mark. A null list unmarks every old object.
			if (old[i] != null && (list == null || !list.contains(old[i]))) {
				old[i].setSelected(false);
			}
		}
		// The list is kept as given, not copied. Later changes to it change the selection.
		selection = list;
		GeoObject[] now = items(list);
		for (int i = 0; i < now.length; i++) {
			if (now[i] != null) {
				now[i].setSelected(true);
			}
		}
		repaint();
	}

	public void select(GeoObject obj) {
		if (obj == null) {
			return;
		}
		if (selection == null) {
			selection = new ObjectList();
		}
		// An object already selected is not added twice.
		if (!selection.contains(obj)) {
			selection.add(obj);
		}
		obj.setSelected(true);
		repaint();
	}

	/** Tira o objeto da seleção (a lista continua, mesmo vazia). */
	public void deselect(GeoObject obj) {
		if (obj == null) {
			return;
		}
		obj.setSelected(false);
		if (selection != null) {
			// The list may become empty but stays non-null here.
			selection.remove(obj);
		}
		repaint();
	}

	/** Desmarca todos os objetos selecionados e deixa a seleção vazia (null). */
	public void resetSelection() {
		GeoObject[] old = items(selection);
		for (int i = 0; i < old.length; i++) {
			if (old[i] != null) {
				old[i].setSelected(false);
			}
		}
		// null, not an empty list. getSelection() callers check for null.
		selection = null;
	}

	public void deselectAll() {
		resetSelection();
		if (candidate != null) {
			candidate.setHighlighted(false);
			candidate = null;
		}
		repaint();
	}

	public void deselectAll(ObjectList list) {
		GeoObject[] old = items(list);
		for (int i = 0; i < old.length; i++) {
			if (old[i] != null) {
				old[i].setSelected(false);
			}
		}
		deselectAll();
	}

	/** Seleciona todos os objetos visíveis da construção (menos os do exercício). */
	public void selectAll(ObjectList current) {
		GeoObject[] all = sortedObjects(currentConstruction);
		for (int i = 0; i < all.length; i++) {
			GeoObject o = all[i];
			// Hidden, removed and exercise objects are not selected.
			if (!o.isHidden() && !o.isRemoved() && !currentConstruction.isExerciseItem(o)) {
				select(o);
			}
		}
		repaint();
	}

	/** O objeto apertado com o mouse, à espera da soltura para ser selecionado (null cancela). */
	public void setCandidate(GeoObject obj) {
		// Passing the current candidate again keeps its highlight.
		if (candidate != null && candidate != obj) {
			candidate.setHighlighted(false);
		}
		candidate = obj;
		if (obj != null) {
			obj.setHighlighted(true);
		}
	}

	/** Abandona a ação de mouse pela metade (retângulo, arraste, candidato); a seleção fica. */
	public void resetAction() {
		setCandidate(null);
		selectionRect = null;
		fixedPoint = null;
		// Clearing the active flag ends a drag or rectangle still in progress (see dragged).
		DrawingState.setActive(false);
		repaint();
	}

	/** Como resetAction (depois de copiar a seleção). */
	public void resetMode() {
		resetAction();
	}

	/** Uma operação terminou com sucesso: limpa a seleção e redesenha. */
	public void finishOperation() {
		setCandidate(null);
		resetSelection();
		modified = true;
		syncObjects();
		drawing.setChanged(true);
		repaint();
	}

	public static void setSelectionRect(DrawingArea area, Rectangle r) {
		area.selectionRect = r;
		area.repaint();
	}

	// ---- criação de objetos (usada pelo controlador e pelos scripts)

	// dá o próximo nome, acrescenta à construção e grava o passo
	private void addFigure(Figure f, int code) {
		if (f.getLabel() == null) {
			f.setLabel(new LabelObject(labelFormatter.getLabel(f), f, true));
		}
		// The label is set before the figure joins the construction and before the step is
		// recorded. createPoint and createPointOn both record code 1.
		currentConstruction.addObject(f);
		record(code, f);
		modified = true;
	}

	public Point createPoint(double x, double y) {
		Point p = new Point(x, y);
		addFigure(p, 1);
		return p;
	}

	public PointRef createPointOn(Figure path, double x, double y) {
		PointRef p = new PointRef(path, x, y);
		addFigure(p, 1);
		return p;
	}

	public MidPoint createMidpoint(Point a, Point b) {
		MidPoint m = new MidPoint(a, b);
		addFigure(m, 14);
		return m;
	}

	public Circle createCircle(Point center, Point onCircle) {
		Circle c = new Circle(center, onCircle);
		addFigure(c, 15);
		return c;
	}

	public Circle2 createCircleWithRadius(Point center, Segment radius) {
		Circle2 c = new Circle2(center, radius);
		addFigure(c, 16);
		return c;
	}

	public Line createLine(Point a, Point b) {
		Line l = new Line(a, b);
		addFigure(l, 17);
		return l;
	}

	public Segment createSegment(Point a, Point b) {
		Segment s = new Segment(a, b);
		addFigure(s, 18);
		return s;
	}

	public Line createRay(Point a, Point b) {
		Line r = new Ray(a, b);
		addFigure(r, 19);
		return r;
	}

	public ParallelLine createParallel(Point p, Segment s) {
		ParallelLine l = new ParallelLine(p, s);
		addFigure(l, 20);
		return l;
	}

	public PerpendicularLine createPerpendicular(Point p, Segment s) {
		PerpendicularLine l = new PerpendicularLine(p, s);
		addFigure(l, 21);
		return l;
	}

	/**
	 * Os pontos de interseção das duas figuras (retas, segmentos, arcos e círculos): um ponto, ou
	 * dois quando uma delas é um círculo.
	 */
	public IntersectionPoint[] intersect(Figure a, Figure b) {
		// Only segments and full circles qualify, not arcs. The same figure twice is refused too.
		// A refusal shows a status message and returns an empty array.
		if (!isCurve(a) || !isCurve(b) || a == b) {
			status("msgInterSel");
			return new IntersectionPoint[0];
		}
		// Two points when either figure is a Circle, otherwise one. The first uses BASE_FIRST and
		// the second uses 0.
		boolean two = (a instanceof Circle) || (b instanceof Circle);
		IntersectionPoint[] r = new IntersectionPoint[two ? 2 : 1];
		for (int i = 0; i < r.length; i++) {
			int mode = (i == 0) ? IntersectionPoint.BASE_FIRST : 0;
			// The name is asked for a new Point, so the intersection gets a point name.
			String name = labelFormatter.getLabel(new Point());
			r[i] = new IntersectionPoint(a, b, mode, name, true);
			currentConstruction.addObject(r[i]);
			record(3, r[i]);
		}
		modified = true;
		return r;
	}

	private static boolean isCurve(Figure f) {
		return (f instanceof Segment) || ((f instanceof Circle) && !(f instanceof CircleArc));
	}

	/** Arco pelos três primeiros pontos selecionados. */
	public Circle3 createArc() {
		Point[] p = selectedPoints();
		// Selected points are taken in selection order. Points beyond the third are ignored.
		if (p.length < 3) {
			status("msgArcoSel");
			return null;
		}
		Circle3 arc = new Circle3(p[0], p[1], p[2]);
		addFigure(arc, 26);
		finishOperation();
		return arc;
	}

	private Point[] selectedPoints() {
		GeoObject[] sel = items(selection);
		Vector v = new Vector();
		for (int i = 0; i < sel.length; i++) {
			if (sel[i] instanceof Point) {
				v.addElement(sel[i]);
			}
		}
		Point[] r = new Point[v.size()];
		v.copyInto(r);
		return r;
	}

	/**
	 * Eixo de distância: marca no eixo (x ou y) o ponto cuja coordenada é o valor da medida. O
	 * ponto fica preso ao eixo e segue a medida.
	 */
	public void createDistance(GeoObject axis, GeoObject measure) {
		// Any other pair of kinds does nothing and shows no message.
		if (!(axis instanceof Segment) || !(measure instanceof Constraint)) {
			return;
		}
		addFigure(new ConstrainedPoint((Segment) axis, (Constraint) measure), 1);
		finishOperation();
	}

	/** Mede a distância entre dois pontos, de um ponto a uma reta, ou o tamanho de um segmento ou raio. */
	public void measureLength(ObjectList sel) {
		GeoObject[] s = items(sel);
		Constraint m = null;
		// Checks run in order: two points, a point and a segment in either order (Circle3
		// excluded), one segment that is not a Line, then one full circle.
		if (s.length >= 2 && s[0] instanceof Point && s[1] instanceof Point) {
			m = new DistanceMeasure((Point) s[0], (Point) s[1]);
		} else if (s.length >= 2 && s[0] instanceof Point && s[1] instanceof Segment && !(s[1] instanceof Circle3)) {
			m = new DistanceMeasure((Point) s[0], (Segment) s[1]);
		} else if (s.length >= 2 && s[1] instanceof Point && s[0] instanceof Segment && !(s[0] instanceof Circle3)) {
			m = new DistanceMeasure((Point) s[1], (Segment) s[0]);
		} else if (s.length == 1 && s[0] instanceof Segment && !(s[0] instanceof Line) && !(s[0] instanceof Circle3)) {
			m = new DistanceMeasure(((Segment) s[0]).getFirst(), ((Segment) s[0]).getSecond());
		} else if (s.length == 1 && s[0] instanceof Circle && !(s[0] instanceof CircleArc)) {
			m = new DistanceMeasure(((Circle) s[0]).getCenter(), ((Circle) s[0]).getRadiusPoint());
		}
		if (m == null) {
			status("msgMedirDistSel");
			return;
		}
		currentConstruction.addObject(m);
		finishOperation();
	}

	/** Mede o ângulo de três pontos selecionados; o segundo é o vértice. */
	public void measureAngle(ObjectList sel) {
		GeoObject[] s = items(sel);
		// Selection order matters: selecting A, B, C measures angle ABC, with B as the vertex.
		if (s.length < 3 || !(s[0] instanceof Point) || !(s[1] instanceof Point) || !(s[2] instanceof Point)) {
			status("msgMedirArcoSel");
			return;
		}
		AngleMeasure m = new AngleMeasure((Point) s[0], (Point) s[1], (Point) s[2]);
		currentConstruction.addObject(m);
		finishOperation();
	}

	// ---- esconder, mostrar, rótulos, limpar

	/** Esconde os objetos selecionados (desfazível). */
	public void hideSelected() {
		GeoObject[] s = items(selection);
		if (s.length == 0) {
			return;
		}
		ObjectList hidden = new ObjectList();
		for (int i = 0; i < s.length; i++) {
			if (s[i] != null) {
				s[i].setHidden(true);
				hidden.add(s[i]);
			}
		}
		// One record covers the whole batch, so a single undo shows all of them again.
		pushUndo(new UndoRecord(hidden, 'h'), false);
		finishOperation();
	}

	/** Mostra todos os objetos escondidos. */
	public void showHidden() {
		GeoObject[] all = sortedObjects(currentConstruction);
		for (int i = 0; i < all.length; i++) {
			// Objects hidden by the exercise stay hidden. Showing is not recorded for undo.
			if (all[i].isHidden() && !currentConstruction.isExerciseHidden(all[i])) {
				all[i].setHidden(false);
			}
		}
		modified = true;
		repaint();
	}

	/** Liga/desliga o rótulo das figuras selecionadas; sem seleção, liga/desliga todos os rótulos. */
	public void labelSelected() {
		GeoObject[] s = items(selection);
		if (s.length == 0) {
			toggleLabels();
			return;
		}
		for (int i = 0; i < s.length; i++) {
			if (s[i] instanceof Figure) {
				Figure f = (Figure) s[i];
				LabelObject l = f.getLabel();
				if (l == null) {
					// A figure without a label gets a new one instead of being toggled.
					f.setLabel(new LabelObject(labelFormatter.getLabel(f), f, true));
				} else {
					l.setHidden(!l.isHidden());
				}
			}
		}
		MainMenu menu = getMainMenu();
		// The menu check box follows the global showLabels, which this method does not change.
		if (menu != null && menu.cbmiRotulos != null) {
			menu.cbmiRotulos.setState(showLabels);
		}
		finishOperation();
	}

	/** Liga ou desliga todos os rótulos. */
	public void toggleLabels() {
		showLabels = !showLabels;
		MainMenu menu = getMainMenu();
		if (menu != null && menu.cbmiRotulos != null) {
			menu.cbmiRotulos.setState(showLabels);
		}
		repaint();
	}

	/** Remove todos os objetos da construção (desfazível objeto a objeto). */
	public void clearObjects() {
		GeoObject[] all = sortedObjects(currentConstruction);
		// An empty construction returns early and keeps its traces.
		if (all.length == 0) {
			return;
		}
		resetSelection();
		for (int i = 0; i < all.length; i++) {
			// The axes origin is never selected, so it survives the delete.
			if (all[i] != axes.getOrigin()) {
				select(all[i]);
			}
		}
		currentConstruction.deleteSelected();
		clearTraces();
		modified = true;
		syncObjects();
		repaint();
	}

	public void applyLabelEdit(GeoObject subject, LabelObject label, String text, UndoRecord rec, Font font,
			Color color) {
		if (subject == null) {
			return;
		}
		if (subject instanceof Figure) {
			Figure f = (Figure) subject;
			LabelObject l = f.getLabel();
			if (l == null) {
				// The label argument is used only when the figure has no label of its own.
				l = label;
				f.setLabel(l);
			}
			// The old text and font are stored in rec before they change. undoEdit restores them
			// from there.
			rec.setText(l.getText());
			rec.setFont(l.getFont());
			rec.setNewThickness(f.getThickness());
			if (text != null) {
				l.setText(text);
				// The new text is also registered as a name for the figure.
				if (registry != null) {
					registry.register(text, f);
				}
			}
			if (font != null) {
				l.setFont(font);
			}
			if (rec.getOriginalThickness() >= 0) {
				f.setThickness(rec.getOriginalThickness());
			}
		} else if (subject instanceof LabelObject) {
			LabelObject l = (LabelObject) subject;
			rec.setText(l.getText());
			rec.setFont(l.getFont());
			if (text != null) {
				l.setText(text);
			}
			if (font != null) {
				l.setFont(font);
			}
		} else if (subject instanceof TextObject) {
			// TextObject extends Constraint, so this branch must be tested before the Constraint
			// one below.
			TextObject t = (TextObject) subject;
			rec.setText(t.getText());
			rec.setFont(t.getFont());
			if (text != null) {
				t.setText(text);
			}
			if (font != null) {
				t.setFont(font);
			}
		} else if (subject instanceof Constraint) {
			Constraint c = (Constraint) subject;
			rec.setFont(c.getFont());
			if (font != null) {
				c.setFont(font);
			}
		}
		// The colour applies to any subject, whichever branch ran.
		if (color != null) {
			subject.setColor(color);
		}
		// A new edit empties the redo stack.
		pushUndo(rec, false);
		modified = true;
		repaint();
	}

	// ---- botões sem ação própria: mostram o texto do botão na barra de estado

	private void showButtonText(int id) {
		if (toolBar != null && toolBar.statusBar != null && toolBar.labels != null && id < toolBar.labels.length) {
			toolBar.statusBar.setMessage(toolBar.labels[id]);
		}
	}

	public void onButton27() {
		showButtonText(27);
	}

	public void onButton41(ObjectList sel) {
		showButtonText(41);
	}

	public void onButton42(ObjectList sel) {
		showButtonText(42);
	}

	public void onButton43(ObjectList sel) {
		showButtonText(43);
	}

	public void onButton49() {
		showButtonText(49);
	}

	public void onButton51() {
		showButtonText(51);
	}

	// ---- desfazer

	public UndoRecord createUndoRecord(String source, GeoObject obj, char kind) {
		// source is not used. Every record is a plain UndoRecord for obj.
		return new UndoRecord(obj, kind);
	}

	/** Empilha o registro; sem keepRedo a pilha de refazer é esvaziada. */
	public void pushUndo(UndoRecord r, boolean keepRedo) {
		if (r == null) {
			return;
		}
		undoStack.addElement(r);
		if (!keepRedo) {
			redoStack.removeAllElements();
		}
	}

	public UndoRecord getUndoRecord() {
		return undoStack.isEmpty() ? null : (UndoRecord) undoStack.lastElement();
	}

	public UndoRecord getRedoRecord() {
		return redoStack.isEmpty() ? null : (UndoRecord) redoStack.lastElement();
	}

	/** Desfaz o último registro e o devolve (null quando não há o que desfazer). */
	public UndoRecord undo() {
		if (undoStack.isEmpty()) {
			status("msgDesfazVazio");
			return null;
		}
		UndoRecord r = (UndoRecord) undoStack.lastElement();
		undoStack.removeElementAt(undoStack.size() - 1);
		// The busy flag is cleared in finally, even when undoing throws.
		undoManager.setBusy(true);
		try {
			Object value = r.getValue();
			GeoObject[] objs = (value instanceof ObjectList) ? items((ObjectList) value)
					: new GeoObject[] { (GeoObject) value };
			// Objects of a list record are undone last to first, the reverse of the list order.
			for (int i = objs.length - 1; i >= 0; i--) {
				GeoObject o = objs[i];
				if (o == null) {
					continue;
				}
				switch (r.getKind()) {
				// Each object gets its own redo record, so a batch insertion is redone one object
				// at a time.
				case 'i':
					deselect(o);
					currentConstruction.removeObject(o);
					o.setRemoved(true);
					redoStack.addElement(new UndoRecord(o, 'r'));
					break;
				case 'r':
					currentConstruction.restoreObject(o);
					redoStack.addElement(new UndoRecord(o, 'i'));
					break;
				// Undoing 'h' and 'e' pushes nothing onto the redo stack.
				case 'h':
					o.setHidden(false);
					break;
				case 'e':
					undoEdit(o, r);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			System.err.println("Erro: ao desfazer " + UndoRecord.kindName(r) + ": " + e);
		} finally {
			undoManager.setBusy(false);
		}
		// An empty selection left by deselect is turned back into null.
		if (selection != null && selection.size() == 0) {
			selection = null;
		}
		modified = true;
		drawing.rebuild(currentConstruction);
		syncObjects();
		repaint();
		return r;
	}

	// volta o texto, a fonte, a cor e a espessura guardados por applyLabelEdit
	private void undoEdit(GeoObject o, UndoRecord r) {
		// a fonte guardada null é a fonte padrão
		if (o instanceof Figure) {
			Figure f = (Figure) o;
			if (f.getLabel() != null) {
				if (r.getText() != null) {
					f.getLabel().setText(r.getText());
				}
				f.getLabel().setFont(r.getFont());
			}
			if (r.getNewThickness() >= 0) {
				f.setThickness(r.getNewThickness());
			}
		} else if (o instanceof LabelObject) {
			if (r.getText() != null) {
				((LabelObject) o).setText(r.getText());
			}
			((LabelObject) o).setFont(r.getFont());
		} else if (o instanceof TextObject) {
			if (r.getText() != null) {
				((TextObject) o).setText(r.getText());
			}
			((TextObject) o).setFont(r.getFont());
		} else if (o instanceof Constraint) {
			((Constraint) o).setFont(r.getFont());
		}
		// a cor de quando o registro foi criado (null é a cor padrão)
		o.setColor(r.getOriginalColor());
	}

	// ---- reinício

	/** Apaga o desenho: construção nova, sem seleção, rastros nem registros de desfazer. */
	public void reset() {
		animator.setStopped(true);
		resetSelection();
		candidate = null;
		fixedPoint = null;
		selectionRect = null;
		// A new axes set replaces the old one, so references to the old axes no longer match.
		axes = new ConstructionSet();
		currentConstruction = new Construction(this, toolBar);
		// An active grid carries over to the new construction.
		if (gridActive) {
			currentConstruction.activateGrid();
		}
		undoStack.removeAllElements();
		redoStack.removeAllElements();
		clearTraces();
		manager.setCurrent(null);
		modified = false;
		syncObjects();
		repaint();
	}

	/** Pergunta antes de apagar o desenho. */
	public void requestReset() {
		ConfirmDialog d = new ConfirmDialog(getFrame(), new String[] { Messages.get("msgReinicioPergunta") });
		// Only Yes resets. Closing the dialog answers -1.
		if (d.getAnswer() != -1) {
			reset();
		}
	}

	/** Nova resposta: num exercício apaga só os objetos do aluno; fora dele apaga o desenho. */
	public void newDrawing() {
		if (currentConstruction.hasExercise()) {
			GeoObject[] user = items(currentConstruction.getResponses());
			if (user.length > 0) {
				resetSelection();
				for (int i = 0; i < user.length; i++) {
					// os objetos dados do exercício ficam, e com eles os escondidos que deles dependem
					if (!currentConstruction.isOther(user[i].getId())) {
						select(user[i]);
					}
				}
				// The objects are first deleted from the construction, then dropped from the
				// responses list.
				currentConstruction.deleteSelected();
				for (int i = 0; i < user.length; i++) {
					currentConstruction.getResponses().remove(user[i]);
				}
			}
			// Runs in the exercise case even when there were no responses to delete.
			finishOperation();
		} else {
			reset();
		}
	}

	// ---- cópia

	/** Copia a seleção (texto do leitor/gravador) para a área de transferência do hospedeiro. */
	public void copySelection() {
		if (selection == null || selection.size() == 0) {
			return;
		}
		GeometryIO io = getHelper();
		if (io == null) {
			return;
		}
		String text = "";
		// The copying flag is cleared in finally, even when the copy throws.
		GeometryIO.setCopying(true);
		try {
			io.setArea(this);
			text = io.copySelection(this, currentConstruction);
		} finally {
			GeometryIO.setCopying(false);
		}
		if (host instanceof BelvoZa) {
			((BelvoZa) host).setPath(text);
			// Abas > Colar pastes it too: the same copy as Abas > Copiar seleção.
			((BelvoZa) host).onMenuAction(new MenuItem(), Messages.get("msgMenuCopiarSel"));
		} else if (host instanceof AppWindow) {
			((AppWindow) host).setPath(text);
		}
		MainMenu menu = getMainMenu();
		if (menu != null && menu.miColarAba != null) {
			menu.miColarAba.setEnabled(true);
		}
		// The selection is cleared once the copy is done.
		deselectAll();
	}

	// ---- rastros

	public boolean isTracing() {
		return tracing;
	}

	public void setTracing(boolean b) {
		tracing = b;
		if (!b) {
			// Turning tracing off ends the current trace. Existing traces are kept.
			currentTrace = -1;
		}
	}

	/** Rastreia os pontos selecionados (sem seleção, todos os pontos). */
	public void traceAll() {
		GeoObject[] s = items(selection);
		if (s.length == 0) {
			s = items(currentConstruction.getPoints());
		}
		for (int i = 0; i < s.length; i++) {
			// The origin and points that already have a visible trace are skipped. Each new trace
			// starts at the point's current pixel.
			if (s[i] instanceof Point && s[i] != axes.getOrigin() && traceOf((Point) s[i]) < 0) {
				setTrace(traces.size(), new Polygon());
				addTracePoint((Point) s[i]);
			}
		}
		// No trace stays current, so the next addTracePoint starts a new trace.
		currentTrace = -1;
		repaint();
	}

	/** Apaga os rastros dos pontos selecionados (sem seleção, todos os rastros). */
	public void clearTrace() {
		GeoObject[] s = items(selection);
		boolean any = false;
		for (int i = 0; i < s.length; i++) {
			int trace = (s[i] instanceof Point) ? traceOf((Point) s[i]) : -1;
			// A point can own several visible traces. traceOf scans again after each removal
			// because the indices shift.
			while (trace >= 0) {
				traces.removeElementAt(trace);
				traceOwners.removeElementAt(trace);
				traceVisible.removeElementAt(trace);
				any = true;
				trace = traceOf((Point) s[i]);
			}
		}
		// When nothing was removed (no selection, or no traced points in it), every trace is
		// cleared.
		if (!any) {
			clearTraces();
		}
		currentTrace = -1;
		repaint();
	}

	public void clearTraces() {
		traces.removeAllElements();
		traceOwners.removeAllElements();
		traceVisible.removeAllElements();
		currentTrace = -1;
		repaint();
	}

	public int getTraceCount() {
		return traces.size();
	}

	/** Põe o polígono como rastro i (visível, ainda sem ponto) e faz dele o rastro corrente. */
	public void setTrace(int i, Polygon p) {
		// Gaps up to i are filled with empty, visible traces, so the three vectors keep the same
		// length.
		while (traces.size() <= i) {
			traces.addElement(new Polygon());
			traceOwners.addElement(null);
			traceVisible.addElement(Boolean.TRUE);
		}
		traces.setElementAt(p, i);
		traceOwners.setElementAt(null, i);
		traceVisible.setElementAt(Boolean.TRUE, i);
		currentTrace = i;
	}

	/** O ponto passa a ser rastreado no rastro corrente (um novo, se não houver), a partir da posição atual. */
	public void addTracePoint(Point p) {
		// With no valid current trace, a new trace is appended and becomes current.
		if (currentTrace < 0 || currentTrace >= traces.size()) {
			setTrace(traces.size(), new Polygon());
		}
		traceOwners.setElementAt(p, currentTrace);
		PixelPoint px = pixelOf(p);
		((Polygon) traces.elementAt(currentTrace)).addPoint((int) px.getX(), (int) px.getY());
	}

	public void setTraceVisible(int i, boolean b) {
		if (i >= 0 && i < traceVisible.size()) {
			traceVisible.setElementAt(Boolean.valueOf(b), i);
		}
	}

	public Polygon getTrace(int i) {
		return (i >= 0 && i < traces.size()) ? (Polygon) traces.elementAt(i) : null;
	}

	/** Solta o objeto preso: o próximo ponto arrastado começa um rastro novo. */
	public void releaseObject() {
		fixedPoint = null;
		currentTrace = -1;
	}

	private int traceOf(Point p) {
		for (int i = 0; i < traceOwners.size(); i++) {
			// Hidden traces are not found, so a point whose traces are all hidden gets a new one.
			if (traceOwners.elementAt(i) == p && Boolean.TRUE.equals(traceVisible.elementAt(i))) {
				return i;
			}
		}
		return -1;
	}

	// cada rastro visível ganha a posição atual do seu ponto, quando ela mudou
	private void updateTraces() {
		for (int i = 0; i < traces.size(); i++) {
			Point p = (Point) traceOwners.elementAt(i);
			if (p == null || p.isRemoved() || !Boolean.TRUE.equals(traceVisible.elementAt(i))) {
				continue;
			}
			Polygon poly = (Polygon) traces.elementAt(i);
			PixelPoint px = pixelOf(p);
			int n = poly.npoints;
			// A pixel equal to the last one is not added again.
			if (n == 0 || poly.xpoints[n - 1] != px.getX() || poly.ypoints[n - 1] != px.getY()) {
				poly.addPoint((int) px.getX(), (int) px.getY());
			}
		}
	}

	// ---- animação

	/** Anima o primeiro ponto sobre objeto da seleção. */
	public void startAnimation() {
		GeoObject[] s = items(selection);
		for (int i = 0; i < s.length; i++) {
			// The first PointRef in selection order is animated. Others are ignored.
			if (s[i] instanceof PointRef) {
				animator.start((PointRef) s[i]);
				return;
			}
		}
		status("msgAnimarSel");
		animating = false;
	}

	/** Um passo da animação: o ponto vai ao parâmetro t e a construção é recalculada. */
	void animationStep(PointRef p, double t) {
		// A point removed, or no longer in this construction after a reset or undo, stops the
		// animation.
		if (p.isRemoved() || !sortedObjectsContain(p)) {
			animator.setStopped(true);
			return;
		}
		p.setParameter(t);
		drawing.rebuild(currentConstruction);
		if (tracing) {
			updateTraces();
		}
		repaint();
	}

	// ---- atualização

	/** Interrompe a ação de mouse em andamento antes de uma ação vinda de fora (paleta). */
	public void beginUpdate() {
		resetAction();
	}

	public void refresh() {
		syncObjects();
		drawing.setChanged(true);
		repaint();
	}

	/** Volta ao estado sem seleção nem ação pendente. */
	public void refreshState() {
		deselectAll();
		resetAction();
	}

	public void updateContrast() {
		repaint();
	}

	/** Desenha já (sem esperar a fila de pintura). */
	public void redraw() {
		// getGraphics() is null for an area not displayable. Nothing is drawn then.
		Graphics g = getGraphics();
		if (g != null) {
			paint(g);
			g.dispose();
		}
	}

	// ---- mouse

	private int getMode() {
		// Without a tool bar, mode 5 falls through to the selection branch of pressed().
		return (toolBar == null) ? 5 : toolBar.getMode();
	}

	private static boolean isMoveMode(int mode) {
		return mode == 6 || mode == 30 || mode == 62;
	}

	private static boolean isConstructionTool(int mode) {
		return mode == 3 || (mode >= 13 && mode <= 21) || mode == 23 || mode == 26 || mode == 29 || mode == 34;
	}

	/** Pontos livres e pontos sobre objeto podem ser arrastados. */
	private static boolean isDraggable(GeoObject o) {
		// The class must be exactly Point. Subclasses other than PointRef cannot be dragged.
		return (o instanceof PointRef) || (o != null && o.getClass() == Point.class);
	}

	private void pressed(MouseEvent e) {
		requestFocus();
		// The popup trigger is checked on press and on release, because platforms differ on which
		// event carries it.
		if (e.isPopupTrigger()) {
			showPopup(e.getX(), e.getY());
			return;
		}
		// Content pixels are screen pixels plus the scroll offset.
		long cx = e.getX() + scrollX;
		long cy = e.getY() + scrollY;
		Point m = pointAt(cx, cy);
		int mode = getMode();
		try {
			if (isMoveMode(mode)) {
				pressMove(m, cx, cy);
			} else if (mode == 2) {
				pressPoint(m);
			} else if (isConstructionTool(mode)) {
				// pick finds objects at the plane point m and images at the screen pixel.
				pressTool(mode, pick(m, e.getX(), e.getY()));
			} else {
				pressSelect(pick(m, e.getX(), e.getY()), cx, cy);
			}
		} catch (Exception ex) {
			// Errors are logged here and never reach the AWT event thread.
			System.err.println("Erro: área de desenho, clique com a ferramenta " + mode + ": " + ex);
			ex.printStackTrace();
		}
	}

	private void released(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e.getX(), e.getY());
			return;
		}
		try {
			if (candidate != null) {
				GeoObject o = candidate;
				setCandidate(null);
				// Clicking a selected object removes it from the selection.
				if (o.isSelected()) {
					deselect(o);
					if (selection != null && selection.size() == 0) {
						selection = null;
					}
				} else {
					// In single-selection mode the clicked object replaces the whole selection.
					if (DrawingState.singleSelection) {
						resetSelection();
					}
					select(o);
				}
			} else if (selectionRect != null) {
				Rectangle r = selectionRect;
				selectionRect = null;
				// A rectangle under 3 pixels in both directions (e.g. 2x1) counts as a click on
				// empty space and clears the selection.
				if (r.width < 3 && r.height < 3) {
					resetSelection();
				} else {
					if (DrawingState.singleSelection) {
						resetSelection();
					}
					currentConstruction.selectInRect(r);
					if (selection != null && selection.size() == 0) {
						selection = null;
					}
				}
			}
		} catch (Exception ex) {
			System.err.println("Erro: área de desenho, ao soltar o mouse: " + ex);
		}
		// Any drag ends on every release.
		fixedPoint = null;
		DrawingState.setActive(false);
		repaint();
	}

	private void dragged(MouseEvent e) {
		long cx = e.getX() + scrollX;
		long cy = e.getY() + scrollY;
		// The active flag is required: resetAction clears it, which ends the drag.
		if (selectionRect != null && DrawingState.isActive()) {
			// The rectangle is rebuilt from the press corner so its width and height stay
			// positive: press (100,50) and drag to (60,80) give (60,50,40,30).
			selectionRect = new Rectangle((int) Math.min(rectX, cx), (int) Math.min(rectY, cy),
					(int) Math.abs(cx - rectX), (int) Math.abs(cy - rectY));
			repaint();
			return;
		}
		if (fixedPoint != null && DrawingState.isActive()) {
			try {
				currentConstruction.moveObjectToPixel(fixedPoint, e.getX() + dragDx, e.getY() + dragDy);
				// Labels and measures only mark the drawing as changed.
				if (!isDraggable(fixedPoint)) {
					drawing.setChanged(true);
				}
			} catch (Exception ex) {
				System.err.println("Erro: área de desenho, ao arrastar: " + ex);
			}
			if (tracing) {
				updateTraces();
			}
			modified = true;
			repaint();
		}
	}

	// o canto do retângulo de seleção onde o mouse foi apertado
	private long rectX, rectY;

	private void pressSelect(GeoObject o, long cx, long cy) {
		if (o != null) {
			setCandidate(o);
		} else {
			rectX = cx;
			rectY = cy;
			selectionRect = new Rectangle((int) cx, (int) cy, 0, 0);
			DrawingState.setActive(true);
		}
		repaint();
	}

	private void pressMove(Point m, long cx, long cy) {
		GeoObject o = currentConstruction.findObjectAt(m);
		if (isDraggable(o)) {
			fixedPoint = o;
			// Points follow the mouse directly, with no offset.
			dragDx = 0;
			dragDy = 0;
			// While tracing, a point without a visible trace starts one when its drag begins.
			if (tracing && traceOf((Point) o) < 0) {
				setTrace(traces.size(), new Polygon());
				addTracePoint((Point) o);
			}
		} else if (o instanceof LabelObject || (o instanceof Constraint)) {
			fixedPoint = o;
			PixelPoint px = (o instanceof LabelObject) ? ((LabelObject) o).getPixel() : ((Constraint) o).getPixel();
			dragDx = (int) (px.getX() - cx);
			dragDy = (int) (px.getY() - cy);
		} else {
			// Nothing movable under the mouse: no drag starts and the active flag is left as it
			// was.
			fixedPoint = null;
			return;
		}
		DrawingState.setActive(true);
	}

	// ferramenta de ponto: no vazio um ponto livre, sobre reta/segmento/círculo um ponto sobre ele
	private void pressPoint(Point m) {
		// A click near an existing point creates nothing.
		if (currentConstruction.findNearPoint(m) != null) {
			return;
		}
		Figure f = currentConstruction.findNearestObject(m);
		// Full circles and segments other than Circle3 carry the new point; anywhere else the
		// point is free.
		boolean onPath = (f instanceof Circle && !(f instanceof CircleArc)) || (f instanceof Segment && !(f instanceof Circle3));
		if (onPath) {
			createPointOn(f, m.getX(), m.getY());
		} else {
			createPoint(m.getX(), m.getY());
		}
		syncObjects();
		repaint();
	}

	// ferramentas de construção: o clique marca o objeto; com os objetos que a ferramenta pede,
	// o controlador constrói, como se o botão fosse apertado agora
	private void pressTool(int mode, GeoObject o) {
		if (o instanceof LabelObject) {
			// A click on a label acts on the label's owner.
			o = ((LabelObject) o).getOwner();
		}
		if (o == null) {
			return;
		}
		// Clicking a selected object deselects it and never triggers the tool.
		if (o.isSelected()) {
			deselect(o);
			if (selection != null && selection.size() == 0) {
				selection = null;
			}
			return;
		}
		select(o);
		// The tool fires as soon as the selection holds what it needs. For most tools this depends
		// on the order of the first two objects.
		if (isReady(mode, items(selection))) {
			trigger(mode);
		}
	}

	private boolean isReady(int mode, GeoObject[] s) {
		int n = s.length;
		switch (mode) {
		case 3:
			return n >= 2 && s[0] instanceof Figure && !(s[0] instanceof Point) && s[1] instanceof Figure
					&& !(s[1] instanceof Point);
		case 13:
		case 14:
		case 15:
		case 17:
		case 18:
		case 19:
			return n >= 2 && s[0] instanceof Point && s[1] instanceof Point;
		case 16:
		case 20:
		case 21:
			// A point and a segment, in either order.
			return n >= 2 && ((s[0] instanceof Point && s[1] instanceof Segment) || (s[1] instanceof Point && s[0] instanceof Segment));
		case 23:
			boolean axis = false;
			boolean measure = false;
			for (int i = 0; i < n; i++) {
				// The axis must be this area's x or y axis. The measure can be any Constraint
				// except a TextObject. Order and count do not matter.
				axis |= (s[i] == axes.getXAxis() || s[i] == axes.getYAxis());
				measure |= (s[i] instanceof Constraint && !(s[i] instanceof TextObject));
			}
			return axis && measure;
		case 26:
			return selectedPoints().length >= 3;
		case 29:
			return n >= 2 && s[0] instanceof PointRef && s[1] instanceof Point;
		case 34:
			boolean mirror = false;
			for (int i = 0; i < n; i++) {
				mirror |= (s[i] instanceof Segment && !(s[i] instanceof Circle3));
			}
			// Needs a segment that is not a Circle3 and at least one point.
			return mirror && selectedPoints().length >= 1;
		default:
			return false;
		}
	}

	private void trigger(int mode) {
		ActionController c = getController();
		if (c == null || toolBar == null || toolBar.buttons == null) {
			return;
		}
		if (mode == 3) {
			c.handleClick(toolBar.buttons[3]);
		} else {
			// Mode 13 triggers button 14, the same as mode 14.
			int id = (mode == 13) ? 14 : mode;
			c.secondaryClicked(toolBar.buttons[id], id);
		}
		syncObjects();
		repaint();
	}

	/** O objeto sob o mouse: ponto, medida, rótulo, figura, imagem ou eixo. */
	private GeoObject pick(Point m, int x, int y) {
		GeoObject o = currentConstruction.findObjectAt(m);
		if (o == null) {
			o = Construction.findImageAt(this, x, y);
		}
		if (o == null && showAxes) {
			// The axes are picked only when shown and nothing else is hit, within 4 plane units.
			// The x axis wins near the origin.
			double tol = 4.0;
			if (Math.abs(m.getY()) <= tol && axes.getXAxis() != null) {
				o = axes.getXAxis();
			} else if (Math.abs(m.getX()) <= tol && axes.getYAxis() != null) {
				o = axes.getYAxis();
			}
		}
		return o;
	}

	// o menu da área (ViewPanel) do hospedeiro; criado na primeira vez, quando ainda não há um
	private void showPopup(int x, int y) {
		// The application keeps one menu on the host for all its areas. In an applet each area
		// keeps its own.
		ViewPanel p = (host instanceof BelvoZa) ? ((BelvoZa) host).getPanel() : popup;
		if (p == null) {
			if (!(host instanceof BelvoZa) && !(host instanceof AppWindow)) {
				return;
			}
			p = new ViewPanel(getHelper(), host, this);
			if (host instanceof BelvoZa) {
				((BelvoZa) host).setPanel(p);
			} else {
				popup = p;
			}
		}
		p.setCanvas(this);
		MenuContainer parent = p.getParent();
		// A PopupMenu must be added to the component it is shown on, so it is moved here from
		// another area first.
		if (parent != this) {
			if (parent instanceof Component) {
				((Component) parent).remove(p);
			}
			add(p);
		}
		p.show(this, x, y);
	}

	// ---- pintura

	public void update(Graphics g) {
		// update skips the background clear. The whole area is copied from the offscreen image, so
		// it does not flicker.
		paint(g);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0) {
			return;
		}
		Image img = getOffscreenImage();
		Graphics og = img.getGraphics();
		render(og, currentConstruction, d.width, d.height);
		og.dispose();
		g.drawImage(img, 0, 0, this);
	}

	/** A imagem fora da tela, do tamanho da área, onde o desenho é feito antes de ir à tela. */
	public Image getOffscreenImage() {
		Dimension d = getSize();
		int w = Math.max(1, d.width);
		int h = Math.max(1, d.height);
		// The image is recreated only when the size changes.
		if (offscreen == null || offscreen.getWidth(null) != w || offscreen.getHeight(null) != h) {
			offscreen = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		}
		return offscreen;
	}

	/**
	 * Desenha a construção em g (w x h pixels de tela): fundo, grade, eixos, imagens, polígonos,
	 * rastros, linhas e círculos, pontos, medidas, rótulos e o retângulo de seleção.
	 */
	void render(Graphics g, Construction c, int w, int h) {
		g.setColor(getBackground() != null ? getBackground() : DrawingState.backgroundColor);
		g.fillRect(0, 0, w, h);
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		// Translating by the scroll lets objects draw in content pixels. The clip is the visible
		// part, and the final translate gives g back unchanged.
		g.translate(-scrollX, -scrollY);
		Rectangle visible = new Rectangle(scrollX, scrollY, w, h);
		g.setClip(visible);
		if (grid.isActive()) {
			drawGrid(g, visible);
		}
		if (showAxes) {
			drawAxes(g, visible);
		}
		if (c != null) {
			// Draw order sets stacking: images at the bottom, then polygons, traces, lines,
			// points, measures, and labels on top.
			drawList(g, c.getImages());
			drawList(g, c.getPolygons());
			drawTraces(g);
			drawList(g, c.getOthers());
			drawList(g, c.getPoints());
			drawList(g, c.getMeasures());
			if (showLabels) {
				drawLabels(g, c.getPoints());
				drawLabels(g, c.getOthers());
				drawLabels(g, c.getPolygons());
			}
		}
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(new BasicStroke(1f));
		}
		// The clip is cleared, but the rectangle is still drawn in content pixels, since the
		// translation is undone only after it.
		g.setClip(null);
		if (selectionRect != null) {
			g.setColor(DrawingState.selectionColor);
			g.drawRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
		}
		g.translate(scrollX, scrollY);
	}

	private void drawList(Graphics g, ObjectList list) {
		GeoObject[] all = items(list);
		for (int i = 0; i < all.length; i++) {
			if (all[i] != null && !all[i].isRemoved()) {
				drawObject(g, all[i]);
			}
		}
	}

	private void drawLabels(Graphics g, ObjectList list) {
		GeoObject[] all = items(list);
		for (int i = 0; i < all.length; i++) {
			if (!(all[i] instanceof Figure)) {
				continue;
			}
			Figure f = (Figure) all[i];
			LabelObject l = f.getLabel();
			if (l != null && !l.isHidden() && !f.isHidden() && !f.isRemoved() && f.isDefined()) {
				drawObject(g, l);
			}
		}
	}

	// no modo de contraste o objeto é desenhado na cor única; com linhas grossas, uma figura fina
	// é desenhada como grossa
	private void drawObject(Graphics g, GeoObject o) {
		Color oldColor = o.getColor();
		// The temporary colour and thickness are put back in finally, even when draw throws.
		boolean recolor = DrawingState.isDefaultColors() && !(o instanceof ImageItem);
		// Only figures of thickness 0 are drawn at 1, and they are set back to 0 afterwards.
		boolean thicken = DrawingState.thickLines && o instanceof Figure && ((Figure) o).getThickness() == 0;
		try {
			if (recolor) {
				o.setColor(DrawingState.defaultColor);
			}
			if (thicken) {
				((Figure) o).setThickness(1);
			}
			o.draw(g, this);
		} catch (Exception e) {
			System.err.println("Erro: ao desenhar o objeto " + o.getId() + ": " + e);
		} finally {
			if (recolor) {
				o.setColor(oldColor);
			}
			if (thicken) {
				((Figure) o).setThickness(0);
			}
		}
	}

	private void drawTraces(Graphics g) {
		g.setColor(DrawingState.traceColor);
		for (int i = 0; i < traces.size(); i++) {
			if (!Boolean.TRUE.equals(traceVisible.elementAt(i))) {
				continue;
			}
			Polygon p = (Polygon) traces.elementAt(i);
			// A single point is drawn as a 3x3 square centred on it, because a polyline needs at
			// least two points.
			if (p.npoints == 1) {
				g.fillRect(p.xpoints[0] - 1, p.ypoints[0] - 1, 3, 3);
			} else if (p.npoints > 1) {
				g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
			}
		}
	}

	private void drawGrid(Graphics g, Rectangle r) {
		g.setColor(DrawingState.gridColor);
		double step = Grid.STEP * scale;
		// floor puts the first line at or before the left edge. With a step of 20 pixels, origin x
		// 380 and left edge 0, k0 is -19 and the first line is at x 0.
		long k0 = (long) Math.floor((r.x - originX) / step);
		for (long k = k0; originX + k * step <= r.x + r.width; k++) {
			int x = (int) Math.round(originX + k * step);
			g.drawLine(x, r.y, x, r.y + r.height);
		}
		k0 = (long) Math.floor((r.y - originY) / step);
		for (long k = k0; originY + k * step <= r.y + r.height; k++) {
			int y = (int) Math.round(originY + k * step);
			g.drawLine(r.x, y, r.x + r.width, y);
		}
	}

	private void drawAxes(Graphics g, Rectangle r) {
		int ox = (int) originX;
		// Tick marks extend 3 pixels on each side of an axis, one per grid step.
		int oy = (int) originY;
		double step = Grid.STEP * scale;
		g.setColor(axisColor(axes.getXAxis()));
		g.drawLine(r.x, oy, r.x + r.width, oy);
		for (long k = (long) Math.floor((r.x - originX) / step); originX + k * step <= r.x + r.width; k++) {
			int x = (int) Math.round(originX + k * step);
			g.drawLine(x, oy - 3, x, oy + 3);
		}
		g.setColor(axisColor(axes.getYAxis()));
		g.drawLine(ox, r.y, ox, r.y + r.height);
		for (long k = (long) Math.floor((r.y - originY) / step); originY + k * step <= r.y + r.height; k++) {
			int y = (int) Math.round(originY + k * step);
			g.drawLine(ox - 3, y, ox + 3, y);
		}
	}

	private static Color axisColor(GeoObject axis) {
		// A selected axis is drawn in the selection colour.
		return (axis != null && axis.isSelected()) ? DrawingState.selectionColor : DrawingState.axesColor;
	}
}
