package belvoza.ui;

import belvoza.AppWindow;
import belvoza.BelvoZa;
import belvoza.core.DocumentModel;
import belvoza.io.GeometryIO;

/**
 * Liga a área ao leitor/gravador (das partes do programa que init recebe, só ele é usado) e guarda
 * a construção carregada por último (reset antes de abrir um arquivo; getCurrent depois).
 */
public class DrawingManager {

	private DrawingArea area;
	private GeometryIO helper;
	/**
	 * Null until setCurrent; reset() sets it back to null.
	 */
	private Construction current = null;

	public DrawingManager(DrawingArea area) {
		this.area = area;
	}

	public void init(BelvoZa app, AppWindow appWindow, ToolBar bar, GeometryIO io, DocumentModel doc) {
		// A later call to init replaces the helper.
		helper = io;
	}

	/** Esquece a construção carregada (antes de abrir outro arquivo). */
	public void reset() {
		current = null;
	}

	/** A construção carregada desde o último reset, ou null. */
	public Construction getCurrent() {
		return current;
	}

	public void setCurrent(Construction c) {
		// The reference is stored as given; passing null has the same effect as reset().
		current = c;
	}

	public GeometryIO getHelper() {
		return helper;
	}
}
