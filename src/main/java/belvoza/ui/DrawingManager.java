package belvoza.ui;

import belvoza.AppWindow;
import belvoza.BelvoZa;
import belvoza.core.DocumentModel;
import belvoza.io.GeometryIO;

/**
 * Liga a área às partes do programa (janela, applet, barra, leitor/gravador, documento) e guarda
 * a construção carregada por último (reset antes de abrir um arquivo; getCurrent depois).
 */
public class DrawingManager {

	private DrawingArea area;
	private BelvoZa application;
	private AppWindow applet;
	private ToolBar toolBar;
	private GeometryIO helper;
	private DocumentModel document;
	private Construction current = null;

	public DrawingManager(DrawingArea area) {
		this.area = area;
	}

	public void init(BelvoZa app, AppWindow appWindow, ToolBar bar, GeometryIO io, DocumentModel doc) {
		application = app;
		applet = appWindow;
		toolBar = bar;
		helper = io;
		document = doc;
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
		current = c;
	}

	public GeometryIO getHelper() {
		return helper;
	}
}
