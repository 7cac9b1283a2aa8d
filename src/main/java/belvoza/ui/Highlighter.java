package belvoza.ui;

import belvoza.model.GeoObject;

/**
 * Realça um objeto da área (o realce anterior é desligado); null apaga o realce.
 */
public class Highlighter {

	private DrawingArea area;
	private GeoObject current = null;

	public Highlighter(DrawingArea area) {
		this.area = area;
	}

	public void highlight(GeoObject obj) {
		// Passing the current object again leaves it highlighted instead of switching it off.
		if (current != null && current != obj) {
			current.setHighlighted(false);
		}
		current = obj;
		if (obj != null) {
			obj.setHighlighted(true);
		}
		area.repaint();
	}
}
