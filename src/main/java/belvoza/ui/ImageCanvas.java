/*
 * Shows one image stretched to a stored width and height, which also give the preferred size. Both
 * start from the image's own size and the setters can replace them.
 */
package belvoza.ui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Mostra uma imagem no tamanho indicado.
 */
public class ImageCanvas extends Canvas {
	private Image image;
	private String name;
	private int imageWidth;
	private int imageHeight;

	/** @param name nome da imagem, para mensagens. */
	public ImageCanvas(Image image, String name) {
		this.image = image;
		this.name = name;
		// getWidth and getHeight return -1 while the size is still unknown, so Math.max turns that
		// into a size of 0.
		imageWidth = image == null ? 0 : Math.max(0, image.getWidth(this));
		imageHeight = image == null ? 0 : Math.max(0, image.getHeight(this));
	}

	public void setImageHeight(int h) {
		imageHeight = h;
	}

	public void setImageWidth(int w) {
		imageWidth = w;
	}

	public Dimension getPreferredSize() {
		return new Dimension(imageWidth, imageHeight);
	}

	public void paint(Graphics g) {
		if (image == null) {
			return;
		}
		// The error is printed only when drawImage reports an unfinished draw and the width is
		// still -1, meaning the image has not loaded yet.
		if (!g.drawImage(image, 0, 0, imageWidth, imageHeight, this) && image.getWidth(this) < 0) {
			System.err.println("Erro: imagem " + name + " ainda não carregada");
		}
	}
}
