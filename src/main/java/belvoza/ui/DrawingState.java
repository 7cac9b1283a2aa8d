package belvoza.ui;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Estado de desenho compartilhado por todas as áreas: cores, modo de seleção, linhas grossas,
 * contraste e se há uma ação de mouse (arraste ou retângulo) em andamento.
 */
public class DrawingState {

	/** Estado "disponível" de um objeto (GeoObject.setState): objeto livre para o aluno. */
	public static final int AVAILABLE = 0;

	/** Cor dos objetos selecionados e do retângulo de seleção. */
	public static Color selectionColor = new Color(230, 0, 120);
	/** Cor única dos objetos no modo de contraste. */
	public static Color defaultColor = Color.black;
	/**
	 * These fields are static, so every area shares them and a change affects all areas at once.
	 */
	public static Color backgroundColor = Color.white;
	public static Color gridColor = new Color(220, 225, 235);
	public static Color axesColor = new Color(110, 110, 110);
	public static Color traceColor = new Color(200, 120, 0);

	/** Linhas desenhadas com 2 pixels. */
	public static boolean thickLines = false;
	/** Contraste: todos os objetos em defaultColor. */
	public static boolean contrast = false;
	/** Seleção simples: um clique (ou retângulo) troca a seleção em vez de acrescentar. */
	public static boolean singleSelection = false;

	/**
	 * Static, so at most one mouse action is in progress across all areas.
	 */
	private static boolean active = false;

	/** O pixel (x,y) está no retângulo (bordas incluídas). */
	public static boolean contains(Rectangle r, long x, long y) {
		// A missing rectangle contains nothing.
		if (r == null) {
			return false;
		}
		// The long casts keep r.x + r.width from overflowing int. Edges count: with r at x 10 and
		// width 5, x 10 to 15 is inside.
		return x >= r.x && x <= (long) r.x + r.width && y >= r.y && y <= (long) r.y + r.height;
	}

	/** Liga ou desliga a ação de mouse em andamento; false cancela um arraste. */
	public static void setActive(boolean b) {
		active = b;
	}

	public static boolean isActive() {
		return active;
	}

	public static void toggleSelectionMode() {
		singleSelection = !singleSelection;
	}

	public static void toggleThickLines() {
		thickLines = !thickLines;
	}

	public static void toggleContrast() {
		contrast = !contrast;
	}

	/** No modo de contraste os objetos usam defaultColor. */
	public static boolean isDefaultColors() {
		return contrast;
	}
}
