package belvoza.model;

import belvoza.ui.DrawingArea;
import belvoza.ui.DrawingState;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;

/**
 * An image shown in the drawing, placed and sized in pixels.
 */
public class ImageItem extends GeoObject {
	private String source;
	private Image image;
	private int x;
	private int y;
	private int width;
	private int height;

	/**
	 * Reads the image from a file name or URL. A size of 0 or less takes the image's own size.
	 */
	public ImageItem(int width, int height, DrawingArea area, String fileOrUrl) {
		source = fileOrUrl;
		BufferedImage img = null;
		try {
			// A scheme before "://" or a "file:" prefix means a URL; any other text is read as a
			// local file path.
			if (fileOrUrl.indexOf("://") > 0 || fileOrUrl.startsWith("file:"))
				img = ImageIO.read(new URL(fileOrUrl));
			else
				img = ImageIO.read(new File(fileOrUrl));
		} catch (Exception e) {
			// A read failure is only logged. The item keeps a null image and is drawn as a grey
			// frame of the given size.
			System.err.println("Erro: imagem " + fileOrUrl + ": " + e);
		}
		image = img;
		// The image's own size is used only when the image was read. With no image, a given size
		// of 0 or less stays as it is.
		this.width = width > 0 || img == null ? width : img.getWidth();
		this.height = height > 0 || img == null ? height : img.getHeight();
	}

	/** Null when the image could not be read. */
	public Image getImage() {
		return image;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** The file name or URL the image was read from. */
	public String getSource() {
		return source;
	}

	/** Tells if the pixel (px, py) is on the image. */
	public boolean contains(long px, long py) {
		// Both edges count, so the hit area is width+1 by height+1 pixels, like the frame drawn by
		// drawRect.
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	public void draw(Graphics g, DrawingArea area) {
		if (isHidden() || isRemoved())
			return;
		if (image != null) {
			g.drawImage(image, x, y, width, height, null);
		} else {
			g.setColor(Color.lightGray);
			g.drawRect(x, y, width, height);
		}
		if (isSelected() || isHighlighted()) {
			g.setColor(DrawingState.selectionColor);
			g.drawRect(x - 1, y - 1, width + 2, height + 2);
		}
	}

	/** Kind and source. */
	public String toString() {
		return super.toString() + " " + source;
	}
}
