package belvoza.ui;

import belvoza.model.Constraint;
import belvoza.model.Figure;
import belvoza.model.GeoObject;

/**
 * O desenho da área: refaz os cálculos de todos os objetos da construção, em ordem de id (os pais
 * têm id menor que os filhos), e redesenha a área.
 */
public class Drawing {

	private DrawingArea area;

	public Drawing(DrawingArea area) {
		this.area = area;
	}

	public void setChanged(boolean b) {
		if (b) {
			area.repaint();
		}
	}

	/** Recalcula cada objeto da construção em ordem de id. */
	public void rebuild(Construction c) {
		// A null construction is ignored and nothing is repainted.
		if (c == null) {
			return;
		}
		// Id order puts parents before their children, so each object is recomputed after the
		// objects it depends on.
		GeoObject[] objs = DrawingArea.sortedObjects(c);
		for (int i = 0; i < objs.length; i++) {
			GeoObject o = objs[i];
			// Removed objects are neither reset nor recomputed.
			if (o.isRemoved()) {
				continue;
			}
			try {
				if (o instanceof Figure) {
					((Figure) o).setComputed(false);
				} else if (o instanceof Constraint) {
					((Constraint) o).setState(false);
				}
				o.update();
			} catch (Exception e) {
				// A failure in one object is logged, and the loop goes on with the rest.
				System.err.println("Erro: ao recalcular o objeto " + o.getId() + ": " + e);
			}
		}
		// The area is always repainted, even when every object failed.
		setChanged(true);
	}
}
