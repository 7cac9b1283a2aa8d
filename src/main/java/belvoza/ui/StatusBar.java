package belvoza.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Canvas;

/**
 * Barra de estado: uma linha de texto na parte de baixo da janela.
 */
public class StatusBar extends Canvas {
	private String message = "";

	public StatusBar() {
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		setBackground(new Color(230, 236, 245));
		setForeground(new Color(20, 40, 90));
	}

	/** Mostra a mensagem. */
	public void setMessage(String s) {
		// Null is kept as "", so paint can always draw message.
		message = s == null ? "" : s;
		repaint();
	}

	/** O mesmo que setMessage. */
	public void show(String s) {
		setMessage(s);
	}

	/** Mensagem mostrada. */
	public String getMessage() {
		return message;
	}

	public Dimension getPreferredSize() {
		return new Dimension(200, 22);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(Color.gray);
		g.drawLine(0, 0, d.width, 0);
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		// Baseline that centres the text vertically: height 22, ascent 12 and descent 3 give (22 +
		// 12 - 3) / 2 = 15.
		g.drawString(message, 6, (d.height + fm.getAscent() - fm.getDescent()) / 2);
	}
}
