package belvoza.ui;

import belvoza.AppWindow;
import belvoza.BelvoZa;
import belvoza.core.ObjectList;
import belvoza.geom.LineSegment;
import belvoza.geom.Polygon;
import belvoza.geom.Ray;
import belvoza.model.Circle;
import belvoza.model.Circle2;
import belvoza.model.Circle3;
import belvoza.model.CircleArc;
import belvoza.model.Figure;
import belvoza.model.GeoObject;
import belvoza.model.IntersectionPoint;
import belvoza.model.LabelObject;
import belvoza.model.Line;
import belvoza.model.Locus;
import belvoza.model.MidPoint;
import belvoza.model.ParallelLine;
import belvoza.model.PerpendicularLine;
import belvoza.model.Point;
import belvoza.model.PointRef;
import belvoza.model.ReflectedPoint;
import belvoza.model.Segment;
import belvoza.text.Messages;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * Gravador e executor de scripts de uma area de desenho.
 * <p>
 * A script is a construction recorded once and replayed on other objects. Recording starts from
 * the current construction; each step made while recording becomes one line
 * <pre>  ref = kind code : parentRefs [| numbers]   # description</pre>
 * and the objects that existed before (the free points the steps rest on) become the inputs
 * <pre>  entrada ref type</pre>
 * (type ponto, reta, circulo or figura). Running a script takes its inputs, in order, from the
 * current selection and builds every step again with the area's factory members, so the new
 * objects depend on the chosen ones. In step mode a run builds one step per call of step().
 */
public class ScriptRecorder {

	/** First line of every script file. */
	public static final String HEADER = "# script belvoZa";

	/** The recorder used last (recorded, ran or prepared); the script viewer shows its script. */
	private static ScriptRecorder current = null;

	private DrawingArea area;
	private boolean recording = false;
	/** Objects present when the recording (re)started. */
	private IdentityHashMap<GeoObject, Boolean> before = new IdentityHashMap<GeoObject, Boolean>();
	/** Objects built while recording, in order, with the code of the tool that built each. */
	private Vector<GeoObject> steps = new Vector<GeoObject>();
	private Vector<Integer> codes = new Vector<Integer>();
	/** Last finished, opened or run script text. */
	private String script = null;
	/** A step-by-step run waiting for its next step, or null. */
	private Replay pending = null;
	/** Lines and built objects of the last run (for the viewer). */
	private Vector<String> runLines = null;
	private Vector<Object> runObjects = null;

	public ScriptRecorder(DrawingArea area) {
		this.area = area;
	}

	/** The recorder used last, or null. */
	public static ScriptRecorder getCurrent() {
		return current;
	}

	/** The area this recorder works on. */
	public DrawingArea getArea() {
		return area;
	}

	/** Binds this recorder to the area. */
	public void prepare(DrawingArea area) {
		// A null area keeps the area already bound.
		if (area != null)
			this.area = area;
		current = this;
	}

	/** True while recording, and while a step-by-step run waits for its next step. */
	public boolean isRecording() {
		return recording || pending != null;
	}

	// ------------------------------------------------------------ recording

	/** Starts recording from the current construction. */
	public void start() {
		// Clearing pending abandons any step-by-step run in progress.
		current = this;
		pending = null;
		steps.clear();
		codes.clear();
		// Everything present now counts as existing, never as a step; record() skips these
		// objects.
		snapshot();
		recording = true;
		setConstructionRecording(true);
		status(Messages.get("msgScrGravando"));
	}

	/** Drops the steps recorded so far and records again from the current construction. */
	public void restart() {
		// start() sets its own status message, which is replaced here.
		start();
		status(Messages.get("msgScrRegravando"));
	}

	/** Forgets the recorded steps, keeps recording; the current construction becomes the start. */
	public void flush() {
		if (!recording)
			return;
		steps.clear();
		codes.clear();
		snapshot();
	}

	/** Records obj, built by the tool with this code, as a step of the script. */
	public void record(int code, GeoObject obj) {
		// Objects from the snapshot, and objects already recorded, are skipped, so each step
		// appears once.
		if (!recording || obj == null || before.containsKey(obj) || steps.contains(obj))
			return;
		steps.add(obj);
		codes.add(Integer.valueOf(code));
	}

	/** Ends the recording, keeps the script and offers to save it as a .scr file. */
	public void finish() {
		if (!recording)
			return;
		// The text must be taken before recording turns false, because getScript() builds from the
		// steps only while recording.
		String text = getScript();
		recording = false;
		setConstructionRecording(false);
		script = text;
		runLines = null;
		runObjects = null;
		// Counting parses the text again. Text that fails to parse counts as 0 and is not offered
		// for saving.
		int n = countSteps(text);
		if (n == 0) {
			status(Messages.get("msgScrSemPassos"));
			return;
		}
		status(Messages.format("msgScrFinalizado", "NUM", "" + n));
		// Without a display the script is kept in memory only.
		if (!dialogsAllowed())
			return;
		FileDialog fd = new FileDialog(getFrame(), Messages.get("msgScrSalvar"), FileDialog.SAVE);
		fd.setFile("script.scr");
		fd.setVisible(true);
		if (fd.getFile() == null) {
			status(Messages.get("msgiGeomArqCancelada"));
			return;
		}
		String name = fd.getFile();
		// The .scr extension is added when the chosen name lacks it, in any letter case.
		if (!name.toLowerCase().endsWith(".scr"))
			name = name + ".scr";
		File f = new File(fd.getDirectory(), name);
		try {
			Writer w = new FileWriter(f);
			w.write(text);
			w.close();
			status(Messages.format("msgScrSalvo", "ARQ", f.getPath()));
		} catch (Exception e) {
			status(Messages.get("msgErroArqGraveImp") + ": " + f.getPath());
		}
	}

	/** The script being recorded, or the last finished or opened one (null if none). */
	public String getScript() {
		// Removed objects are left out.
		if (recording)
			return write(liveSteps(), liveCodes());
		return script;
	}

	// ------------------------------------------------------------ running

	/** Runs the last script; without one, chooses a .scr file. */
	public void run() {
		// With no script yet, running means choosing a file.
		if (script == null) {
			openDialog();
			return;
		}
		run(script);
	}

	/**
	 * Runs scriptText on the current drawing, taking its inputs from the selection. With too few
	 * selected objects nothing is built and the status bar says how many the script needs.
	 */
	public void run(String scriptText) {
		current = this;
		Script s;
		try {
			s = Script.parse(scriptText);
		} catch (Exception e) {
			status(Messages.get("msgScrInvalido") + ": " + e.getMessage());
			return;
		}
		// While recording, the field is left alone; finish() sets it.
		if (!recording)
			script = scriptText;
		// Null means too few or wrongly typed objects are selected; the message has already been
		// shown.
		ObjectList inputs = takeInputs(s);
		if (inputs == null)
			return;
		Replay r = new Replay(s, inputs);
		// The viewer gets the replay's own vectors, so lines added by later step() calls appear in
		// it.
		runLines = r.lines;
		runObjects = r.built;
		pending = null;
		// Step mode starts only with two or more steps, and the first step is built at once. A
		// one-step script is simply built.
		if (isStepMode() && s.steps.size() > 1) {
			pending = r;
			step();
			return;
		}
		r.buildAll();
		finishRun(r);
	}

	/** Reads a script and runs it. */
	public void execute(BufferedReader in) {
		String text;
		try {
			text = read(in);
		} catch (Exception e) {
			status(Messages.get("msgErroArqScr") + ": " + e);
			return;
		}
		run(text);
	}

	/** Builds the next step of a step-by-step run. */
	public void step() {
		if (pending == null) {
			status(Messages.get("msgScrSemExecucao"));
			return;
		}
		Replay r = pending;
		// A failed step ends the run; finishRun reports the error.
		if (!r.buildNext()) {
			pending = null;
			finishRun(r);
			return;
		}
		area.repaint();
		if (r.done()) {
			pending = null;
			finishRun(r);
		} else {
			// r.next counts the steps built so far, e.g. "2" of "5" after two calls.
			String[] v = { "" + r.next, "" + r.script.steps.size() };
			status(Messages.format("msgScrPasso", "NUM", v[0]).replace("TOT", v[1]));
		}
	}

	/** Builds every step of text with no inputs (used to copy a figure); false on a failed step. */
	public boolean replay(String text) {
		// A malformed text throws from parse and is not caught here. Steps may refer only to refs
		// built earlier in the same text.
		Script s = Script.parse(text);
		Replay r = new Replay(s, new ObjectList());
		boolean ok = r.buildAll();
		area.repaint();
		return ok;
	}

	/** Chooses a .scr file and runs it. */
	public void openDialog() {
		if (!dialogsAllowed())
			return;
		FileDialog fd = new FileDialog(getFrame(), Messages.get("msgScrAbrir"), FileDialog.LOAD);
		fd.setFile("*.scr");
		fd.setVisible(true);
		if (fd.getFile() == null) {
			status(Messages.get("msgiGeomArqCancelada"));
			return;
		}
		openFile(new File(fd.getDirectory(), fd.getFile()));
	}

	/** Reads a script from the code base (a .scr URL is read at once; a directory is browsed). */
	public void open(URL codeBase) {
		try {
			// A URL ending in .scr is run directly, read as UTF-8.
			if (codeBase != null && codeBase.getPath().toLowerCase().endsWith(".scr")) {
				execute(new BufferedReader(new InputStreamReader(codeBase.openStream(), "UTF-8")));
				return;
			}
			if (!dialogsAllowed())
				return;
			FileDialog fd = new FileDialog(getFrame(), Messages.get("msgScrAbrir"), FileDialog.LOAD);
			// Only a file: URL can set the dialog's starting directory.
			if (codeBase != null && "file".equals(codeBase.getProtocol()))
				fd.setDirectory(new File(codeBase.toURI()).getPath());
			fd.setFile("*.scr");
			fd.setVisible(true);
			if (fd.getFile() == null) {
				status(Messages.get("msgiGeomArqCancelada"));
				return;
			}
			openFile(new File(fd.getDirectory(), fd.getFile()));
		} catch (Exception e) {
			status(Messages.get("msgErroArqScr") + ": " + codeBase);
		}
	}

	/** Enables the script buttons 55-58 that have a script and disables the others. */
	public void updateButtons() {
		ToolBar bar = area == null ? null : area.getToolBar();
		if (bar == null || bar.buttons == null)
			return;
		for (int i = 0; i < 4; i++) {
			// Slot i of the bar maps to button 55 + i.
			if (bar.buttons[55 + i] != null)
				bar.buttons[55 + i].setEnabled(bar.getScript(i) != null);
		}
	}

	// ------------------------------------------------------------ viewer support

	/** Readable lines of the script being recorded, or of the last run or recording. */
	public Vector<String> getLines() {
		// After a run, outside recording, the viewer shows the run's lines: inputs first, then
		// built steps.
		if (!recording && runLines != null)
			return runLines;
		Vector<String> v = new Vector<String>();
		Vector<GeoObject> objs = recording ? liveSteps() : null;
		if (objs == null) {
			if (script != null) {
				try {
					// Outside a run, steps are described by their numeric refs.
					for (Step st : Script.parse(script).steps)
						v.add(st.describe(null));
				} catch (Exception e) {
					v.add(e.getMessage());
				}
			}
			return v;
		}
		for (GeoObject o : objs)
			v.add(describe(o));
		return v;
	}

	/** The object built by line i of getLines() (null when unknown). */
	public Object getObject(int i) {
		// Indices match getLines(): during recording the live steps; after a run the inputs, then
		// the built objects.
		if (!recording && runObjects != null)
			return i < runObjects.size() ? runObjects.get(i) : null;
		if (recording) {
			Vector<GeoObject> objs = liveSteps();
			return i < objs.size() ? objs.get(i) : null;
		}
		return null;
	}

	// ------------------------------------------------------------ writing scripts

	/**
	 * Writes the objects (in building order, parents first) as a script; parents that are not in
	 * the list become its inputs.
	 */
	public static String toScript(Vector<GeoObject> objs) {
		// Code 0 makes write() use each kind's default code.
		Vector<Integer> c = new Vector<Integer>();
		for (int i = 0; i < objs.size(); i++)
			c.add(Integer.valueOf(0));
		return write(objs, c);
	}

	private static String write(Vector<GeoObject> objs, Vector<Integer> objCodes) {
		IdentityHashMap<GeoObject, Integer> refs = new IdentityHashMap<GeoObject, Integer>();
		Vector<GeoObject> inputs = new Vector<GeoObject>();
		Vector<String> body = new Vector<String>();
		IdentityHashMap<GeoObject, Boolean> inSteps = new IdentityHashMap<GeoObject, Boolean>();
		// Membership is by identity, like the refs map.
		for (GeoObject o : objs)
			inSteps.put(o, Boolean.TRUE);
		// refs of inputs are given first, so count them before numbering the steps
		for (int i = 0; i < objs.size(); i++) {
			GeoObject o = objs.get(i);
			String kind = kindOf(o, objCodes.get(i).intValue());
			if (kind == null)
				continue;
			for (GeoObject p : parentsOf(o, kind, objs)) {
				// A parent outside the list becomes an input once, in order of first use.
				if (p != null && !inSteps.containsKey(p) && !inputs.contains(p))
					inputs.add(p);
			}
		}
		// Inputs take refs 1 to k, and steps continue from k+1. Example: a midpoint of free points
		// A and B gives inputs 1 and 2 and the line "3 = ponto_medio 14 : 1 2".
		int next = 1;
		for (GeoObject in : inputs)
			refs.put(in, Integer.valueOf(next++));
		for (int i = 0; i < objs.size(); i++) {
			GeoObject o = objs.get(i);
			int code = objCodes.get(i).intValue();
			String kind = kindOf(o, code);
			// Unsupported objects become comment lines and get no ref, so any step built on them
			// becomes a comment too.
			if (kind == null) {
				body.add("# " + Messages.get("msgScrNaoSuportado") + ": " + o);
				continue;
			}
			GeoObject[] ps = parentsOf(o, kind, objs);
			StringBuffer sb = new StringBuffer();
			boolean ok = true;
			for (GeoObject p : ps) {
				Integer r = p == null ? null : refs.get(p);
				// A parent with no ref yet, because it is unsupported or comes later in the list,
				// turns the step into a comment, since replay builds in order.
				if (r == null) {
					ok = false;
					break;
				}
				sb.append(' ').append(r);
			}
			if (!ok) {
				body.add("# " + Messages.get("msgScrNaoSuportado") + ": " + o);
				continue;
			}
			int ref = next++;
			refs.put(o, Integer.valueOf(ref));
			// A recorded tool code is kept; a code of 0 or less falls back to the kind's default.
			if (code <= 0)
				code = codeOf(kind);
			// This layout is what Script.parse reads: ref = kind code : parents | numbers. The
			// trailing # text is dropped on parsing.
			String line = ref + " = " + kind + " " + code + " :" + sb + numbers(o, kind);
			body.add(line + "   # " + describe(o));
		}
		StringBuffer out = new StringBuffer(HEADER + "\n");
		// Inputs are written before the steps, in ref order.
		for (GeoObject in : inputs)
			out.append("entrada ").append(refs.get(in)).append(' ').append(typeOf(in))
				.append("   # ").append(name(in)).append('\n');
		for (String l : body)
			out.append(l).append('\n');
		return out.toString();
	}

	/** The kind word of a recorded object, or null when scripts cannot rebuild it. */
	static String kindOf(GeoObject o, int code) {
		// Code 8 decides by the tool code alone. After that, order matters: a class that passes
		// several tests gets the first kind.
		if (code == 8)
			return "contorno";
		if (o instanceof IntersectionPoint)
			return "intersecao";
		if (o instanceof ReflectedPoint)
			return "reflexo";
		if (o instanceof MidPoint)
			return "ponto_medio";
		if (o instanceof PointRef)
			return "ponto_sobre";
		if (o instanceof Point) {
			GeoObject[] ps = o.getParents();
			// Only a free point, with no parents, is rebuilt as ponto; other derived points have
			// no kind.
			return (ps == null || ps.length == 0) ? "ponto" : null;
		}
		if (o instanceof CircleArc)
			return "disco";
		if (o instanceof Circle2)
			return "circulo_raio";
		if (o instanceof Circle)
			return "circulo";
		if (o instanceof Circle3)
			return "arco";
		if (o instanceof ParallelLine)
			return "paralela";
		if (o instanceof PerpendicularLine)
			return "perpendicular";
		if (o instanceof Ray)
			return "semirreta";
		if (o instanceof LineSegment)
			return "segmento";
		// Subclasses of Line or Segment not matched above are not supported.
		if (o instanceof Line)
			return o.getClass() == Line.class ? "reta" : null;
		if (o instanceof Segment)
			return o.getClass() == Segment.class ? "segmento" : null;
		if (o instanceof Polygon)
			return "poligono";
		if (o instanceof Locus)
			return "lugar";
		return null;
	}

	private static int codeOf(String kind) {
		// k and c are parallel arrays; keep them the same length and order.
		String[] k = { "ponto", "ponto_sobre", "ponto_medio", "circulo", "circulo_raio", "reta",
			"segmento", "semirreta", "paralela", "perpendicular", "intersecao", "arco", "reflexo",
			"lugar", "disco", "poligono", "contorno" };
		int[] c = { 1, 1, 14, 15, 16, 17, 18, 19, 20, 21, 3, 26, 34, 17, 21, 15, 8 };
		for (int i = 0; i < k.length; i++)
			if (k[i].equals(kind))
				return c[i];
		// An unknown kind gives 0.
		return 0;
	}

	/** The objects a step is built on, in the order the replay passes them. */
	static GeoObject[] parentsOf(GeoObject o, String kind, Vector<GeoObject> others) {
		// The boundary's owner must be in the list. Without it, the single null parent makes
		// write() comment the step out, and describe() shows it as "?".
		if (kind.equals("contorno")) {
			for (GeoObject g : others) {
				if (g instanceof CircleArc && ((CircleArc) g).getBoundary() == o)
					return new GeoObject[] { g };
				if (g instanceof Polygon && ((Polygon) g).getBoundary() == o)
					return new GeoObject[] { g };
			}
			return new GeoObject[] { null };
		}
		if (kind.equals("intersecao"))
			return new GeoObject[] { ((IntersectionPoint) o).getFirst(), ((IntersectionPoint) o).getSecond() };
		if (kind.equals("reflexo"))
			return new GeoObject[] { ((ReflectedPoint) o).getPoint(), ((ReflectedPoint) o).getLine() };
		if (kind.equals("ponto_medio"))
			return new GeoObject[] { ((MidPoint) o).getFirst(), ((MidPoint) o).getSecond() };
		if (kind.equals("ponto_sobre"))
			return new GeoObject[] { ((PointRef) o).getPath() };
		if (kind.equals("ponto"))
			return new GeoObject[0];
		if (kind.equals("disco"))
			return new GeoObject[] { ((CircleArc) o).getCircle() };
		if (kind.equals("circulo_raio"))
			return new GeoObject[] { ((Circle2) o).getCenter(), ((Circle2) o).getRadiusLine() };
		if (kind.equals("circulo"))
			return new GeoObject[] { ((Circle) o).getCenter(), ((Circle) o).getRadiusPoint() };
		// Arc parents are taken from getParents(), in that order.
		if (kind.equals("arco"))
			return o.getParents();
		if (kind.equals("paralela"))
			return new GeoObject[] { ((ParallelLine) o).getPoint(), ((ParallelLine) o).getBase() };
		if (kind.equals("perpendicular"))
			return new GeoObject[] { ((PerpendicularLine) o).getPoint(), ((PerpendicularLine) o).getBase() };
		if (kind.equals("poligono"))
			return ((Polygon) o).getVertices();
		if (kind.equals("lugar"))
			return new GeoObject[] { ((Locus) o).getDriver(), ((Locus) o).getTraced() };
		// reta, segmento, semirreta
		return new GeoObject[] { ((Segment) o).getFirst(), ((Segment) o).getSecond() };
	}

	private static String numbers(GeoObject o, String kind) {
		// Numbers after '|': ponto gives x y; ponto_sobre gives x y parameter; intersecao gives
		// the mode. build() reads them in this order.
		if (kind.equals("ponto"))
			return " | " + ((Point) o).getX() + " " + ((Point) o).getY();
		if (kind.equals("ponto_sobre"))
			return " | " + ((Point) o).getX() + " " + ((Point) o).getY() + " " + ((PointRef) o).getParameter();
		if (kind.equals("intersecao"))
			return " | " + ((IntersectionPoint) o).getMode();
		return "";
	}

	/**
	 * typeOf writes the entrada type and fits checks it at run time; the two must agree on every
	 * type.
	 */
	private static String typeOf(GeoObject o) {
		if (o instanceof Point)
			return "ponto";
		if (o instanceof Circle)
			return "circulo";
		if (o instanceof Segment && !(o instanceof Circle3))
			return "reta";
		return "figura";
	}

	private static boolean fits(String type, GeoObject o) {
		if (type.equals("ponto"))
			return o instanceof Point;
		if (type.equals("circulo"))
			return o instanceof Circle;
		if (type.equals("reta"))
			return o instanceof Segment && !(o instanceof Circle3);
		// Any other type word, figura included, accepts any Figure.
		return o instanceof Figure;
	}

	/** Label text of an object, or #id. */
	static String name(GeoObject o) {
		if (o instanceof Figure) {
			LabelObject l = ((Figure) o).getLabel();
			if (l != null && l.getText() != null && l.getText().length() > 0)
				return l.getText();
		}
		// An unlabelled object shows as #id, and null shows as "?".
		return o == null ? "?" : "#" + o.getId();
	}

	/** Readable form of a step, e.g. "C = ponto_medio (A, B)". */
	static String describe(GeoObject o) {
		String kind = kindOf(o, 0);
		if (kind == null)
			return name(o) + " = " + o;
		// An empty list leaves a contorno parent unresolved, shown as "?".
		GeoObject[] ps = parentsOf(o, kind, new Vector<GeoObject>());
		StringBuffer sb = new StringBuffer(name(o) + " = " + kind + " (");
		for (int i = 0; i < ps.length; i++)
			sb.append(i > 0 ? ", " : "").append(name(ps[i]));
		return sb.append(")").toString();
	}

	// ------------------------------------------------------------ helpers

	private Vector<GeoObject> liveSteps() {
		// liveCodes filters with the same test, so steps and codes keep the same indices.
		Vector<GeoObject> v = new Vector<GeoObject>();
		for (GeoObject o : steps)
			if (!o.isRemoved())
				v.add(o);
		return v;
	}

	private Vector<Integer> liveCodes() {
		Vector<Integer> v = new Vector<Integer>();
		for (int i = 0; i < steps.size(); i++)
			if (!steps.get(i).isRemoved())
				v.add(codes.get(i));
		return v;
	}

	private void snapshot() {
		before.clear();
		Construction c = area == null ? null : area.getConstruction();
		if (c == null)
			return;
		// Every list is taken, so none of these objects can be recorded as a step.
		ObjectList[] lists = { c.getPoints(), c.getOthers(), c.getPolygons(), c.getMeasures(),
			c.getLoci() };
		for (ObjectList l : lists) {
			if (l == null)
				continue;
			for (GeoObject o = l.first(); o != null; o = l.next())
				before.put(o, Boolean.TRUE);
		}
	}

	private void setConstructionRecording(boolean on) {
		try {
			// Failures, a missing construction included, are only logged, and recording here goes
			// on.
			area.getConstruction().setRecording(on);
		} catch (Exception e) {
			System.err.println("[Script] setRecording(" + on + "): " + e);
		}
	}

	private static int countSteps(String text) {
		try {
			// Text that cannot be parsed counts as zero steps.
			return Script.parse(text).steps.size();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Takes the script's inputs from the selection, in order; null (with a message) if short. */
	private ObjectList takeInputs(Script s) {
		int n = s.inputTypes.size();
		ObjectList inputs = new ObjectList();
		if (n == 0)
			return inputs;
		ObjectList sel = area.getSelection();
		Vector<GeoObject> chosen = new Vector<GeoObject>();
		if (sel != null)
			for (GeoObject o = sel.first(); o != null; o = sel.next())
				chosen.add(o);
		// Inputs are the first n selected objects, in selection order, and each must fit its
		// entrada type. Extra selected objects are ignored.
		boolean ok = chosen.size() >= n;
		for (int i = 0; ok && i < n; i++)
			ok = fits(s.inputTypes.get(i), chosen.get(i));
		if (!ok) {
			boolean allPoints = true;
			for (String t : s.inputTypes)
				allPoints = allPoints && t.equals("ponto");
			// Scripts that take only points get the short message; otherwise the expected types
			// are listed.
			String msg = Messages.format("msgScrPrecisaPontos", "NUM", "" + n);
			if (!allPoints) {
				StringBuffer types = new StringBuffer();
				for (String t : s.inputTypes)
					types.append(types.length() > 0 ? ", " : "").append(t);
				msg = Messages.format("msgScrPrecisaObjetos", "NUM", "" + n) + " (" + types + ")";
			}
			// the status bar alone is soon covered by the hint of the tool button under the menu
			status(msg);
			if (dialogsAllowed())
				new ConfirmDialog(msg);
			return null;
		}
		for (int i = 0; i < n; i++)
			inputs.append(chosen.get(i));
		return inputs;
	}

	private void finishRun(Replay r) {
		// If deselecting throws, the selection is cleared directly.
		try {
			area.deselectAll();
		} catch (Exception e) {
			area.setSelection((ObjectList) null);
		}
		area.repaint();
		if (r.error != null)
			status(r.error);
		else
			status(Messages.format("msgScrExecutado", "NUM", "" + r.next));
	}

	/** Step mode: the application's or applet's step flag, else tool button 53 pressed. */
	private boolean isStepMode() {
		try {
			ToolBar bar = area.getToolBar();
			// Button 53 may be absent; any exception in this method means step mode is off.
			boolean pressed = bar != null && bar.buttons[53] != null && bar.buttons[53].isPressed();
			AppWindow applet = area.getAppWindow();
			if (applet != null)
				return applet.isBusy() && (applet.getMainMenu().cbmiExecPasso.getState() || pressed);
			BelvoZa app = area.getApplication();
			if (app != null)
				return app.isBusy() && (app.getMainMenu().cbmiExecPasso.getState() || pressed);
			return pressed;
		} catch (Exception e) {
			return false;
		}
	}

	private void openFile(File f) {
		try {
			execute(new BufferedReader(new FileReader(f)));
		} catch (Exception e) {
			status(Messages.get("msgErroArqScr") + ": " + f.getPath());
		}
	}

	private static String read(BufferedReader in) throws java.io.IOException {
		StringBuffer sb = new StringBuffer();
		String l;
		while ((l = in.readLine()) != null)
			sb.append(l).append('\n');
		in.close();
		return sb.toString();
	}

	private Frame getFrame() {
		Frame f = area == null ? null : area.getFrame();
		// A new frame serves as the dialog owner when the area has none.
		return f != null ? f : new Frame();
	}

	private static boolean dialogsAllowed() {
		// Without a display every dialog is skipped, and messages go to the status bar only.
		return !GraphicsEnvironment.isHeadless();
	}

	private void status(String msg) {
		try {
			area.getToolBar().statusBar.setMessage(msg);
		} catch (Exception e) {
			// Without a status bar the message goes to standard output.
			System.out.println("[Script] " + msg);
		}
	}

	// ------------------------------------------------------------ script text model

	/** One step line of a script. */
	static class Step {
		int ref;
		String kind;
		int code;
		int[] parents;
		double[] numbers;

		String describe(HashMap<Integer, GeoObject> objs) {
			// Parents appear as numeric refs, e.g. "3 = ponto_medio (1, 2)".
			StringBuffer sb = new StringBuffer(ref + " = " + kind + " (");
			for (int i = 0; i < parents.length; i++)
				sb.append(i > 0 ? ", " : "").append(parents[i]);
			return sb.append(")").toString();
		}
	}

	/** A parsed script: the input types and the steps. */
	static class Script {
		Vector<String> inputTypes = new Vector<String>();
		/**
		 * inputTypes and inputRefs grow together, one pair per entrada line.
		 */
		Vector<Integer> inputRefs = new Vector<Integer>();
		Vector<Step> steps = new Vector<Step>();

		static Script parse(String text) {
			if (text == null)
				throw new IllegalArgumentException(Messages.get("msgErComm_ScrVazio"));
			Script s = new Script();
			String[] lines = text.split("\r?\n");
			for (int i = 0; i < lines.length; i++) {
				String l = lines[i];
				// Everything from '#' on is a comment, so no field may contain '#'.
				int hash = l.indexOf('#');
				if (hash >= 0)
					l = l.substring(0, hash);
				l = l.trim();
				if (l.length() == 0)
					continue;
				try {
					String[] w = l.split("\\s+");
					if (w[0].equals("entrada")) {
						s.inputRefs.add(Integer.valueOf(w[1]));
						// An entrada line without a type accepts any figure.
						s.inputTypes.add(w.length > 2 ? w[2] : "figura");
						continue;
					}
					Step st = new Step();
					st.ref = Integer.parseInt(w[0]);
					if (!w[1].equals("="))
						throw new IllegalArgumentException(l);
					st.kind = w[2];
					st.code = Integer.parseInt(w[3]);
					// A line without ':' fails, because the parents are then read from the start
					// of the line.
					int colon = l.indexOf(':');
					// The '|' is optional; without it the step has no numbers.
					int bar = l.indexOf('|');
					String ps = l.substring(colon + 1, bar >= 0 ? bar : l.length()).trim();
					String[] pw = ps.length() == 0 ? new String[0] : ps.split("\\s+");
					st.parents = new int[pw.length];
					for (int k = 0; k < pw.length; k++)
						st.parents[k] = Integer.parseInt(pw[k]);
					String ns = bar >= 0 ? l.substring(bar + 1).trim() : "";
					String[] nw = ns.length() == 0 ? new String[0] : ns.split("\\s+");
					st.numbers = new double[nw.length];
					for (int k = 0; k < nw.length; k++)
						st.numbers[k] = Double.parseDouble(nw[k]);
					s.steps.add(st);
				} catch (RuntimeException e) {
					// Any failure is reported with the 1-based line number and the raw line.
					throw new IllegalArgumentException((i + 1) + ": " + lines[i]);
				}
			}
			return s;
		}
	}

	/** A run of a script on chosen inputs, built all at once or step by step. */
	class Replay {
		Script script;
		/**
		 * Maps script refs to real objects: the inputs from the constructor, then the steps as
		 * they are built.
		 */
		HashMap<Integer, GeoObject> objs = new HashMap<Integer, GeoObject>();
		/**
		 * Caches intersect() per ordered pair of parents, so several intersecao steps on the same
		 * two figures share one result.
		 */
		HashMap<String, IntersectionPoint[]> crossings = new HashMap<String, IntersectionPoint[]>();
		Vector<String> lines = new Vector<String>();
		Vector<Object> built = new Vector<Object>();
		int next = 0;
		String error = null;

		Replay(Script s, ObjectList inputs) {
			script = s;
			for (int i = 0; i < s.inputRefs.size(); i++) {
				// inputs must hold at least inputRefs.size() objects; takeInputs ensures this for
				// run().
				GeoObject in = inputs.get(i);
				objs.put(s.inputRefs.get(i), in);
				lines.add(name(in) + ": " + Messages.get("msgScrEntrada") + " (" + s.inputTypes.get(i) + ")");
				built.add(in);
			}
		}

		boolean done() {
			return next >= script.steps.size();
		}

		boolean buildAll() {
			while (!done())
				if (!buildNext())
					return false;
			return true;
		}

		/** Builds the next step; false (with error set) when it cannot be built. */
		boolean buildNext() {
			// Past the end, this returns false without setting error.
			if (done())
				return false;
			Step st = script.steps.get(next);
			GeoObject o = null;
			try {
				GeoObject[] p = new GeoObject[st.parents.length];
				for (int i = 0; i < p.length; i++) {
					p[i] = objs.get(Integer.valueOf(st.parents[i]));
					// A ref not built yet, or never defined, fails the step.
					if (p[i] == null)
						throw new IllegalStateException("ref " + st.parents[i]);
				}
				o = build(st, p);
			} catch (Exception e) {
				// Build exceptions are logged and become the step error below.
				System.err.println("[Script] " + st.kind + ": " + e);
			}
			if (o == null) {
				error = Messages.format("msgScrErroPasso", "NUM", "" + (next + 1)) + " (" + st.kind + ")";
				return false;
			}
			// A later step that reuses a ref replaces the earlier mapping.
			objs.put(Integer.valueOf(st.ref), o);
			lines.add(describe(o));
			built.add(o);
			next++;
			return true;
		}

		private GeoObject build(Step st, GeoObject[] p) {
			String k = st.kind;
			Construction c = area.getConstruction();
			if (k.equals("ponto"))
				return area.createPoint(st.numbers[0], st.numbers[1]);
			if (k.equals("ponto_sobre")) {
				PointRef r = area.createPointOn((Figure) p[0], st.numbers[0], st.numbers[1]);
				// When a stored parameter is present, it sets the point's place on the path after
				// creation from x and y.
				if (r != null && st.numbers.length > 2) {
					r.setParameter(st.numbers[2]);
					r.update();
				}
				return r;
			}
			if (k.equals("ponto_medio"))
				return area.createMidpoint((Point) p[0], (Point) p[1]);
			if (k.equals("circulo"))
				return area.createCircle((Point) p[0], (Point) p[1]);
			if (k.equals("circulo_raio")) {
				// A Line radius goes through the factory. Other segments build a Circle2 directly,
				// which is labelled and added to the construction.
				if (p[1] instanceof Line)
					return area.createCircleWithRadius((Point) p[0], (Line) p[1]);
				Circle2 c2 = new Circle2((Point) p[0], (Segment) p[1]);
				c2.setLabel(new LabelObject(nextLabel(false), c2, true));
				c.addObject(c2);
				return c2;
			}
			if (k.equals("reta"))
				return area.createLine((Point) p[0], (Point) p[1]);
			if (k.equals("segmento"))
				return area.createSegment((Point) p[0], (Point) p[1]);
			if (k.equals("semirreta"))
				return area.createRay((Point) p[0], (Point) p[1]);
			if (k.equals("paralela"))
				return area.createParallel((Point) p[0], (Segment) p[1]);
			if (k.equals("perpendicular"))
				return area.createPerpendicular((Point) p[0], (Segment) p[1]);
			if (k.equals("intersecao")) {
				String key = System.identityHashCode(p[0]) + "," + System.identityHashCode(p[1]);
				IntersectionPoint[] all = crossings.get(key);
				if (all == null) {
					all = area.intersect((Figure) p[0], (Figure) p[1]);
					crossings.put(key, all);
				}
				if (all == null)
					return null;
				// The mode picks which crossing; without a number, it is 0. If no crossing has
				// that mode, the first one not yet used in this run is taken.
				int mode = st.numbers.length > 0 ? (int) st.numbers[0] : 0;
				for (IntersectionPoint ip : all)
					if (ip != null && ip.getMode() == mode)
						return ip;
				for (IntersectionPoint ip : all)
					if (ip != null && !objs.containsValue(ip))
						return ip;
				return null;
			}
			if (k.equals("arco")) {
				ObjectList l = new ObjectList();
				for (GeoObject g : p)
					l.append(g);
				// createArc reads its points from the selection, so the selection is set to the
				// parents and then cleared.
				area.setSelection(l);
				Circle3 arc = area.createArc();
				area.setSelection((ObjectList) null);
				return arc;
			}
			if (k.equals("reflexo")) {
				// Script order is point, then line; the constructor takes the line first.
				ReflectedPoint rp = new ReflectedPoint((Segment) p[1], (Point) p[0], nextLabel(true), true);
				c.addObject(rp);
				return rp;
			}
			if (k.equals("disco")) {
				CircleArc arc = new CircleArc((Circle) p[0], area);
				c.createCircleInterior(arc);
				return arc;
			}
			if (k.equals("poligono")) {
				Point[] v = new Point[p.length];
				for (int i = 0; i < p.length; i++)
					v[i] = (Point) p[i];
				Polygon poly = new Polygon(v);
				c.createPolygonMeasure(poly);
				return poly;
			}
			if (k.equals("lugar")) {
				PointRef d = (PointRef) p[0];
				Locus l = new Locus(area, d, d.getPath(), (Point) p[1]);
				c.addObject(l);
				return l;
			}
			if (k.equals("contorno")) {
				// The boundary belongs to the owner built in an earlier step; it is looked up, not
				// built.
				if (p[0] instanceof CircleArc)
					return ((CircleArc) p[0]).getBoundary();
				if (p[0] instanceof Polygon)
					return ((Polygon) p[0]).getBoundary();
			}
			return null;
		}
	}

	/** First free label: A, B, ... Z, A1, ... for points; a, b, ... for other figures. */
	private String nextLabel(boolean point) {
		// Checks the area's registry, not the labels, for up to 100 rounds: a to z, then a1 to z1,
		// and so on. After 2600 taken names it returns P or f without checking.
		for (int n = 0; n < 100; n++) {
			for (char ch = 'a'; ch <= 'z'; ch++) {
				// Points use the upper-case letter.
				String s = (point ? Character.toUpperCase(ch) : ch) + (n == 0 ? "" : "" + n);
				if (area.registry == null || area.registry.get(s) == null)
					return s;
			}
		}
		return point ? "P" : "f";
	}
}
