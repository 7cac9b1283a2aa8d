package belvoza.ui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

import belvoza.BelvoZa;

/**
 * Faixa de cabeçalho das janelas de texto, com as imagens de cabeçalho do programa
 * (BelvoZa.headerImages: 1 ponta esquerda, 2 fundo repetido, 0 título).
 */
public class HeaderBar extends Canvas {
	private Panel header;

	/** @param header painel de cabeçalho onde a faixa é mostrada. */
	public HeaderBar(Panel header) {
		this.header = header;
		setBackground(Theme.accentColor);
	}

	/** Painel de cabeçalho desta faixa. */
	public Panel getHeader() {
		return header;
	}

	public Dimension getPreferredSize() {
		return new Dimension(300, 40);
	}

	public void paint(Graphics g) {
		Image[] im = BelvoZa.headerImages;
		Dimension d = getSize();
		int x = 0;
		// The left cap is drawn at x 0; the tiles and the title start at its width.
		if (im[1] != null) {
			g.drawImage(im[1], 0, 0, this);
			x = im[1].getWidth(this);
		}
		// getWidth is -1 while the image is loading; the > 0 test stops the loop from stepping
		// backwards forever.
		if (im[2] != null && im[2].getWidth(this) > 0) {
			for (int i = x; i < d.width; i += im[2].getWidth(this)) {
				g.drawImage(im[2], i, 0, this);
			}
		}
		// The title is drawn last, over the tiles.
		if (im[0] != null) {
			g.drawImage(im[0], x, 0, this);
		}
	}
}
