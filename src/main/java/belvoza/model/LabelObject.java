package belvoza.model;

import belvoza.ui.DrawingArea;
import belvoza.ui.DrawingState;
import belvoza.ui.PixelPoint;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The name shown beside a figure. It sits at a pixel offset from its owner, follows the owner
 * when it moves, and the user can drag it to another offset.
 */
public class LabelObject extends GeoObject {
	private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);
	/** Graphics used only to measure texts. */
	private static Graphics2D measurer;

	private String text;
	private Figure owner;
	private Font font;
	/** Offset from the owner's anchor pixel; the absolute pixel when there is no owner. */
	private long offsetX = 6;
	private long offsetY = -6;

	public LabelObject(String text, Figure owner, boolean visible) {
		this.text = text;
		this.owner = owner;
		setHidden(!visible);
	}

	public GeoObject getOwner() {
		return owner;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Takes a name as the text of the label (null is ignored). */
	public void setLabel(String name) {
		if (name != null)
			text = name;
	}

	/** Baseline-left pixel of the text. */
	public PixelPoint getPixel() {
		if (owner == null)
			return new PixelPoint(offsetX, offsetY);
		PixelPoint a = owner.labelAnchor();
		return new PixelPoint(a.getX() + offsetX, a.getY() + offsetY);
	}

	/** Puts the text at the pixel (x, y); it keeps that offset from its owner. */
	public void moveTo(int x, int y) {
		if (owner == null) {
			offsetX = x;
			offsetY = y;
			return;
		}
		PixelPoint a = owner.labelAnchor();
		// Only the offset is stored, so the label keeps its place beside the owner when the owner
		// moves.
		offsetX = x - a.getX();
		offsetY = y - a.getY();
	}

	/** Null when the label uses the default font. */
	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** The font the label is drawn with (its own or the default). */
	public Font getDrawFont() {
		return font != null ? font : DEFAULT_FONT;
	}

	private FontMetrics metrics() {
		if (measurer == null)
			measurer = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		return measurer.getFontMetrics(getDrawFont());
	}

	/** Width of the text in pixels. */
	public int getWidth() {
		// A null text measures as empty, width 0.
		return metrics().stringWidth(text == null ? "" : text);
	}

	/** Height of the text above the baseline, in pixels. */
	public int getHeight() {
		return metrics().getAscent();
	}

	/** Not drawn when hidden, when labels are off, or when its owner is not shown. */
	public void draw(Graphics g, DrawingArea area) {
		if (isHidden() || isRemoved() || !DrawingArea.showLabels || text == null)
			return;
		// A label is hidden with its owner, including while the owner cannot be computed.
		if (owner != null && (owner.isHidden() || owner.isRemoved() || !owner.isDefined()))
			return;
		if (isSelected() || isHighlighted())
			g.setColor(DrawingState.selectionColor);
		else if (getColor() != null)
			g.setColor(getColor());
		else
			g.setColor(Color.black);
		g.setFont(getDrawFont());
		PixelPoint p = getPixel();
		// Pixel coordinates are cut toward zero to whole pixels.
		g.drawString(text, (int) p.getX(), (int) p.getY());
	}

	/** Kind and text. */
	public String toString() {
		return super.toString() + " " + text;
	}
}
