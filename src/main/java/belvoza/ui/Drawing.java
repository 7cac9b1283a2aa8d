package belvoza.ui;

import belvoza.core.ObjectList;
import belvoza.model.Constraint;
import belvoza.model.Figure;
import belvoza.model.GeoObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * O desenho da área: refaz os cálculos de todos os objetos da construção, em ordem de id (os pais
 * têm id menor que os filhos), e marca o desenho como alterado.
 */
public class Drawing {

	private DrawingArea area;
	private boolean changed = false;

	public Drawing(DrawingArea area) {
		this.area = area;
	}

	public void setChanged(boolean b) {
		changed = b;
		if (b) {
			area.repaint();
		}
	}

	public boolean isChanged() {
		return changed;
	}

	/** Recalcula cada objeto (pontos, figuras, polígonos e medidas) em ordem de id. */
	public void rebuild(Construction c) {
		if (c == null) {
			return;
		}
		Vector all = new Vector();
		IdentityHashMap seen = new IdentityHashMap();
		collect(all, seen, c.getPoints());
		collect(all, seen, c.getOthers());
		collect(all, seen, c.getPolygons());
		collect(all, seen, c.getMeasures());
		GeoObject[] objs = new GeoObject[all.size()];
		all.copyInto(objs);
		Arrays.sort(objs, new Comparator<GeoObject>() {
			public int compare(GeoObject a, GeoObject b) {
				return Integer.compare(a.getId(), b.getId());
			}
		});
		for (int i = 0; i < objs.length; i++) {
			GeoObject o = objs[i];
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
				System.err.println("Erro: ao recalcular o objeto " + o.getId() + ": " + e);
			}
		}
		setChanged(true);
	}

	private static void collect(Vector v, IdentityHashMap seen, ObjectList list) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			GeoObject o = list.get(i);
			if (o != null && seen.put(o, Boolean.TRUE) == null) {
				v.addElement(o);
			}
		}
	}
}
