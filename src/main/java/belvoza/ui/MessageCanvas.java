package belvoza.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Exibe uma mensagem de texto sobre um fundo amarelado.
 */
public class MessageCanvas extends Canvas {
	
	/** Texto a ser mostrado. */
	public String text;
	/** Fonte padr&atilde;o: "Arial", Font.PLAIN, 10 */
	public static final Font textFont = new Font("Arial",Font.PLAIN,10);
	/** M&eacute;tricas de fonte usadas para o tamanho preferencial */
	public FontMetrics metrics;
	/** Altura do texto exibido */
	public int labelHeight;
	/** Posi&ccedil;&atilde;o de baseline do texto exibido */
	public int baseline;
	/** Cor de fundo do painel */
	public static final Color fillColor = new Color(0xFF,0xF1,0xA8);
	/** Tamanho preferencial do componente */
	public static final Dimension preferredSize = new Dimension(100, 10);
	
	/** @return Tamanho preferencial do componente. A largura depende da largura do texto,
	    acrescido de 10 pixels &agrave; direita (5) e &agrave; esquerda (5).
	    A altura soma a altura e o baseline do texto, acrescidos de 9 nas bordas.  */
	public final Dimension getPreferredSize () {
		// metrics, labelHeight and baseline must be set before layout. The static Dimension is
		// shared and overwritten on every call. Example: a text 80 wide gives 90.
		preferredSize.width = metrics.stringWidth (text) + 10;
		preferredSize.height = labelHeight + baseline + 9;
		return preferredSize;
	}
	
	/** Repinta sem limpar o fundo antes, delegando a <code>paint</code>. */
	public final void update ( Graphics g ) {
		// Skips the default background clear; paint fills the whole area itself.
		paint (g);
	}

	/** Pinta mensagem na tela: fundo amarelado, texto preto &agrave; esquerda,
		contorno cinza e bordas pretas abaixo e &agrave; direita.
		@param g Um contexto de pintura espec&iacute;fico para esta mensagem.
	*/
	public final void paint ( Graphics g ) {
		Dimension size = getSize();
		int height = size.height;
		int width = size.width;
		g.setFont(textFont);
		g.setColor(fillColor);
		// The fill stops one pixel short; the black lines below cover the last row and column.
		g.fillRect(0,0,width-1,height-1);
		g.setColor(Color.black);
		// x = 5 matches the 5-pixel left margin counted in getPreferredSize.
		g.drawString(text,5,baseline+4);
		g.setColor(Color.gray);
		g.drawRect(0,0,width-2,height-2);
		g.setColor(Color.black);
		g.drawLine(0,height-1,width-1,height-1);
		g.drawLine(width-1,0,width-1,height-1);
	}

}
