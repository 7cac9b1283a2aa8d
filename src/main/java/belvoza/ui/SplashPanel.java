/*
 * Draws the opening screen: the given image stretched over the whole canvas, an accent-coloured
 * frame, and the program name with a version line taken from ToolBar.version. Its preferred size
 * follows the image, so the layout around it is sized by the picture.
 */
package belvoza.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Imagem de abertura, com o nome e a versão do programa.
 */
public class SplashPanel extends Canvas {
	private Image image;

	public SplashPanel(Image image) {
		this.image = image;
		setBackground(Color.white);
	}

	public Dimension getPreferredSize() {
		if (image != null) {
			return new Dimension(image.getWidth(this), image.getHeight(this));
		}
		// Without an image a fixed 493 by 158 area is requested instead.
		return new Dimension(493, 158);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		if (image != null) {
			g.drawImage(image, 0, 0, d.width, d.height, this);
		}
		g.setColor(Theme.accentColor);
		g.drawRect(0, 0, d.width - 1, d.height - 1);
		g.setFont(new Font("SansSerif", Font.BOLD, 28));
		g.drawString("belvoZa", 24, d.height / 2);
		g.setFont(new Font("SansSerif", Font.PLAIN, 12));
		g.setColor(Theme.baseColor);
		g.drawString("Geometria interativa - versão " + ToolBar.version, 24, d.height / 2 + 24);
	}
}
