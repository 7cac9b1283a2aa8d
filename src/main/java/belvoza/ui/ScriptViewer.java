package belvoza.ui;

import belvoza.event.ChangeListener;
import belvoza.text.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Janela que mostra as linhas do script corrente (ScriptScrollPanel); a linha sob o mouse e
 * destacada junto com os objetos que ela construiu.
 */
public class ScriptViewer extends Frame {

	/** Fonte das linhas do script. */
	public static Font scriptFont = new Font("Monospaced", Font.PLAIN, 12);
	/** Cor do texto das linhas. */
	public static Color lineColor = Color.black;

	/** Linhas mostradas (String). */
	public Vector lines = new Vector();

	private boolean searchMode;
	private ScriptRecorder recorder;
	private ScriptScrollPanel panel;

	/**
	 * searchMode: when true, the line under the mouse also finds and highlights the objects it
	 * built in the drawing; when false only the lines are shown. The owner and the listener are
	 * not needed by the window (nothing reports changes to them yet).
	 */
	public ScriptViewer(Frame owner, ChangeListener listener, boolean searchMode) {
		super(Messages.get("msgScrJanela"));
		this.searchMode = searchMode;
		setLayout(new BorderLayout());
		setSize(420, 300);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

	/** Loads the current script's lines (recorder used last) and shows them. */
	public void start() {
		// With no recorder used yet, the viewer shows only the empty-script message and no drawing
		// area.
		recorder = ScriptRecorder.getCurrent();
		lines = new Vector();
		DrawingArea area = null;
		if (recorder != null) {
			lines.addAll(recorder.getLines());
			area = recorder.getArea();
		}
		// An empty script shows one placeholder line, so the panel never has zero lines to draw.
		if (lines.size() == 0)
			lines.add(Messages.get("msgErComm_ScrVazio"));
		// The panel is built once; later calls give it the new area and reset it instead of adding
		// a second panel.
		if (panel == null) {
			panel = new ScriptScrollPanel(this, area);
			add(panel, BorderLayout.CENTER);
		} else {
			panel.setCanvas(area);
			panel.reset();
		}
		validate();
		setVisible(true);
		panel.repaint();
	}

	/** The object(s) built by line i, or null. */
	public Object getObject(int i) {
		// Outside search mode nothing is highlighted in the drawing.
		if (!searchMode || recorder == null)
			return null;
		return recorder.getObject(i);
	}

	/** The script text shown, or null. */
	public Object getScript() {
		return recorder == null ? null : recorder.getScript();
	}

}
