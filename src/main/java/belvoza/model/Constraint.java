package belvoza.model;

import belvoza.ui.ColorDefaults;
import belvoza.ui.DrawingArea;
import belvoza.ui.DrawingState;
import belvoza.ui.PixelPoint;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A measure or a text shown in the drawing. A measure computes a value from the figures it
 * measures and shows "name = value" at a pixel near them; the user can move that text.
 */
public abstract class Constraint extends GeoObject {
	/** Font of texts and measures without their own font. */
	static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);

	/** One-line description of the measure (name and value). */
	public String description;
	/** Name shown before the value (for a text, the text itself). */
	public String text;
	private Font font;
	/** Position of the text relative to the base pixel of the measured figures. */
	protected long offsetX = 8;
	protected long offsetY = -8;
	/** True when the value must be computed again. */
	private boolean stale = true;
	/** False when the measured figures are not defined. */
	private boolean valid;
	private double value;

	/** Records the measured figures; this measure joins the measures of each. */
	protected void setMeasured(GeoObject[] figures) {
		// The measure is not made a dependent. It joins each figure's measures list, which
		// updateDependents also walks.
		parentsCache = figures;
		for (int i = 0; i < figures.length; i++) {
			if (figures[i] != null)
				figures[i].getMeasures().add(this);
		}
	}

	/** Pixel of the figures the text is placed from. */
	protected PixelPoint basePixel() {
		return new PixelPoint(0, 0);
	}

	/** Baseline-left pixel of the text. */
	public PixelPoint getPixel() {
		PixelPoint b = basePixel();
		// For example, base (100,50) with the default offsets gives (108,42).
		return new PixelPoint(b.getX() + offsetX, b.getY() + offsetY);
	}

	/** Puts the text at the pixel (x, y); it keeps that place relative to the figures. */
	public void moveTo(int x, int y) {
		PixelPoint b = basePixel();
		// Keeping the offset lets the text follow the figures. For example, moveTo(120,40) with
		// base (100,50) stores (20,-10).
		offsetX = x - b.getX();
		offsetY = y - b.getY();
	}

	/** Null when the measure uses the default font. */
	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** The name of the measure. */
	public String getLabel() {
		return text;
	}

	/** True marks the value as to be computed again. */
	public void setState(boolean stale) {
		this.stale = stale;
	}

	/** Computes the value from the measured figures. */
	public void compute() {
		// Cleared first, because getText below calls getValue, which would call compute again
		// while stale.
		stale = false;
		valid = parentsDefined();
		// When the figures are not defined the old value is kept, but the text shows "?".
		if (valid)
			value = measure();
		description = getText(null);
	}

	/** The value of the measure from the current figures. */
	protected double measure() {
		return 0;
	}

	/** Unit written after the value. */
	protected String unit() {
		return "";
	}

	/**
	 * A null parent counts as undefined; a parent that is not a Figure always counts as defined.
	 */
	private boolean parentsDefined() {
		GeoObject[] parents = getParents();
		if (parents == null)
			return true;
		for (int i = 0; i < parents.length; i++) {
			if (parents[i] == null)
				return false;
			if (parents[i] instanceof Figure && !((Figure) parents[i]).isDefined())
				return false;
		}
		return true;
	}

	protected void recompute() {
		compute();
	}

	public double getValue() {
		if (stale)
			compute();
		return value;
	}

	/** "name = value", or "name = ?" when the figures are not defined. */
	public String getText(DrawingArea area) {
		double v = getValue();
		String name = text == null ? "" : text;
		if (!valid)
			return name + " = ?";
		return name + " = " + format(v) + unit();
	}

	/** The number with at most two decimals, without trailing zeros. */
	protected static String format(double v) {
		// BigDecimal cannot represent NaN or infinity, and the constructor would throw.
		if (Double.isNaN(v) || Double.isInfinite(v))
			return "?";
		// For example, 3.14159 gives "3.14" and 2.5 gives "2.5". 100 gives "100" because
		// toPlainString avoids "1E+2".
		return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** Text of the label of a figure, or "" without one. */
	protected static String nameOf(GeoObject od) {
		if (od instanceof Figure && ((Figure) od).getLabel() != null && ((Figure) od).getLabel().getText() != null)
			return ((Figure) od).getLabel().getText();
		return "";
	}

	public void draw(Graphics g, DrawingArea area) {
		if (isHidden() || isRemoved())
			return;
		Font f = font != null ? font : DEFAULT_FONT;
		g.setFont(f);
		if (isSelected() || isHighlighted())
			g.setColor(DrawingState.selectionColor);
		else if (getColor() != null)
			g.setColor(getColor());
		else
			g.setColor(ColorDefaults.defaultColor(this));
		PixelPoint p = getPixel();
		// Each line of the text is drawn one font height below the previous one.
		String[] lines = getText(area).split("\n");
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], (int) p.getX(), (int) p.getY() + i * fm.getHeight());
	}

	/** Kind and name. */
	public String toString() {
		return super.toString() + " " + (text == null ? "" : text);
	}
}
