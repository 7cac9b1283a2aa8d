package belvoza.ui;

import java.awt.Color;
import java.awt.Font;

/**
 * Cores e fontes comuns das janelas do belvoZa.
 */
public class Palette {
	/** Texto. */
	public static Color foreground = new Color(20, 40, 90);
	/** Texto dos campos de entrada. */
	public static Color fieldForeground = Color.black;
	/** Fundo das janelas de arquivos. */
	public static Color background = new Color(230, 236, 245);
	/** Fundo dos botões. */
	public static Color buttonBackground = new Color(200, 215, 235);
	/** Fundo dos painéis. */
	public static Color panelBackground = new Color(230, 236, 245);
	/** Cor inicial de um rótulo em edição. */
	public static Color defaultColor = Color.black;
	/** Fundo da amostra de cor. */
	public static Color previewColor = Color.white;

	/** Fonte comum. */
	public static Font font = new Font("SansSerif", Font.PLAIN, 12);
	/** Rótulos. */
	public static Font labelFont = new Font("SansSerif", Font.BOLD, 12);
	/** Janelas. */
	public static Font windowFont = new Font("SansSerif", Font.PLAIN, 12);
	/** Componentes. */
	public static Font componentFont = new Font("SansSerif", Font.PLAIN, 12);
	/** Botões. */
	public static Font buttonFont = new Font("SansSerif", Font.BOLD, 12);
}
