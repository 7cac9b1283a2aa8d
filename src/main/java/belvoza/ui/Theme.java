package belvoza.ui;

import java.awt.Color;
import java.awt.Font;

/**
 * Cores e fontes das janelas de texto (MessageFrame), além das comuns de Palette.
 */
public class Theme extends Palette {
	/**
	 * Public and not final: any code may replace these, and paint methods that read them, such as
	 * Shape's, use the new value on their next paint.
	 */
	public static Color accentColor = new Color(64, 128, 198);
	public static Color borderColor = new Color(40, 80, 140);
	public static Color highlightColor = new Color(235, 240, 250);
	public static Color shadowColor = new Color(120, 130, 150);
	/** Fundo do texto. */
	public static Color contrastColor = Color.white;
	/** Fundo da janela e cor do texto. */
	public static Color baseColor = new Color(20, 40, 90);

	public static Font textFont = new Font("Monospaced", Font.PLAIN, 12);
	public static Font titleFont = new Font("SansSerif", Font.BOLD, 14);
	public static Font subtitleFont = new Font("SansSerif", Font.ITALIC, 12);
}
