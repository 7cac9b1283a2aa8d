package belvoza.model;

import belvoza.ui.ColorDefaults;
import belvoza.ui.DrawingState;
import belvoza.ui.PixelPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A visible geometric figure: point, line, circle, polygon or locus. It may have a label, and it
 * is defined while everything it is built on is defined.
 */
public abstract class Figure extends GeoObject {
	private LabelObject label;
	private boolean computed;
	/**
	 * A figure counts as defined until a recompute says otherwise.
	 */
	private boolean defined = true;
	private int thickness;
	private Color defaultColor;

	public LabelObject getLabel() {
		return label;
	}

	public void setLabel(LabelObject label) {
		this.label = label;
	}

	/** False asks for a recomputation at the next update(). */
	public void setComputed(boolean computed) {
		this.computed = computed;
	}

	public boolean isDefined() {
		return defined;
	}

	protected void setDefined(boolean defined) {
		this.defined = defined;
	}

	/** 0 is a thin line, above 0 a thick one. */
	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public Color getDefaultColor() {
		return defaultColor;
	}

	public void setDefaultColor(Color color) {
		defaultColor = color;
	}

	/** Text style of the figure: above 0 when it is drawn with a thick line. */
	public int getTextStyle() {
		return thickness;
	}

	/** A figure is defined when all of its parents are. */
	protected void recompute() {
		// Subclasses call this first and may then set defined to false for their own reasons.
		defined = parentsDefined();
		computed = true;
	}

	protected boolean parentsDefined() {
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

	/** True when the figure is to be drawn. */
	protected boolean isDrawable() {
		return !isHidden() && !isRemoved() && isDefined();
	}

	/** Colour to draw with: selection colour, own colour, default colour. */
	protected Color drawColor() {
		if (isSelected() || isHighlighted())
			return DrawingState.selectionColor;
		if (getColor() != null)
			return getColor();
		if (defaultColor != null)
			return defaultColor;
		return ColorDefaults.defaultColor(this);
	}

	/** Colour to fill an interior with: the draw colour, made translucent when it is opaque. */
	protected Color fillColor() {
		Color c = drawColor();
		// Only opaque colours are changed, to alpha 90 of 255; a colour that is already
		// translucent is kept.
		if (c.getAlpha() == 255)
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(), 90);
		return c;
	}

	/** Sets colour and line width on the graphics; selected and highlighted figures are thicker. */
	protected void prepare(Graphics g) {
		g.setColor(drawColor());
		// Width is set only on Graphics2D; a plain Graphics draws at its default width.
		if (g instanceof Graphics2D) {
			// Thin lines are 1 and thick ones 2; selection adds 1.5, giving 2.5 or 3.5.
			float w = 1f;
			if (thickness > 0)
				w = 2f;
			if (isSelected() || isHighlighted())
				w = w + 1.5f;
			((Graphics2D) g).setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		}
	}

	/** Pixel the label of the figure is placed from (before its own offset). */
	protected PixelPoint labelAnchor() {
		return new PixelPoint(0, 0);
	}

	/** Kind and label. */
	public String toString() {
		if (label != null && label.getText() != null)
			return super.toString() + " " + label.getText();
		return super.toString();
	}
}
