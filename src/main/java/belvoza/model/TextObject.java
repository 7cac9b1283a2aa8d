package belvoza.model;

import belvoza.ui.DrawingArea;
import belvoza.ui.PixelPoint;

/**
 * A text placed at a pixel of the drawing. A negative coordinate means not placed yet.
 */
public class TextObject extends Constraint {
	/**
	 * The same PixelPoint object lives for the whole life of the text. Both moveTo and changes
	 * made through getPixel() move the text.
	 */
	private PixelPoint pixel;

	public TextObject(String text, int px, int py) {
		// text and description are always set together here and in setText.
		this.text = text;
		this.description = text;
		pixel = new PixelPoint(px, py);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		this.description = text;
	}

	/** The live position of the text (changing it moves the text). */
	public PixelPoint getPixel() {
		return pixel;
	}

	public void moveTo(int x, int y) {
		pixel.setLocation(x, y);
	}

	/** A text has no value: always 0. */
	public void compute() {
		// compute only copies text into description. There is no numeric value to compute.
		description = text;
	}

	public double getValue() {
		return 0;
	}

	public String getText(DrawingArea area) {
		// The area argument is not used. A null text is shown as an empty string.
		return text == null ? "" : text;
	}
}
