package belvoza.ui;

import belvoza.BelvoZa;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A vista da área: deslocamento dado pelas barras de rolagem, grade e eixos ligados ou não, e o
 * desenho da construção na impressora (BelvoZa.printing) ou na imagem fora da tela da área.
 */
public class DrawingView {

	private DrawingArea area;

	public DrawingView(DrawingArea area) {
		this.area = area;
	}

	/** Desloca a vista: (x,y) pixels de conteúdo ficam no canto superior esquerdo. */
	public void setOffset(int x, int y) {
		// Stores the offset in the area's own fields and repaints at once.
		area.scrollX = x;
		area.scrollY = y;
		area.repaint();
	}

	public void setGrid(boolean b) {
		area.getGrid().setActive(b);
	}

	public void setAxes(boolean b) {
		area.showAxes = b;
		area.repaint();
	}

	/** Desenha a construção na impressora, quando imprimindo, ou na imagem fora da tela. */
	public void draw(Construction c) {
		Dimension d = area.getSize();
		// When printing, rendering goes to the printer graphics at the area's size, and no repaint
		// is needed.
		if (BelvoZa.printing && BelvoZa.printGraphics != null) {
			area.render(BelvoZa.printGraphics, c, d.width, d.height);
			return;
		}
		Image img = area.getOffscreenImage();
		Graphics g = img.getGraphics();
		area.render(g, c, img.getWidth(null), img.getHeight(null));
		// The offscreen graphics is released before the repaint copies the image to the screen.
		g.dispose();
		area.repaint();
	}
}
