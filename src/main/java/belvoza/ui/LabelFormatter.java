package belvoza.ui;

import belvoza.core.ObjectList;
import belvoza.model.Figure;
import belvoza.model.GeoObject;
import belvoza.model.LabelObject;
import belvoza.model.Point;

/**
 * Nomes padrão das figuras de uma área: A, B, ..., Z, A1, B1, ... para pontos e a, b, ..., z, a1,
 * ... para as outras figuras. Devolve o primeiro nome que nenhuma figura da construção usa.
 */
public class LabelFormatter {

	private DrawingArea area;

	public LabelFormatter(DrawingArea area) {
		this.area = area;
	}

	/** O próximo nome livre para o objeto (maiúsculo para pontos, minúsculo para os demais). */
	public String getLabel(GeoObject geo) {
		char first = (geo instanceof Point) ? 'A' : 'a';
		// The number of rounds has no bound; the loop stops at the first free name. For example,
		// with A to Z taken it returns A1.
		for (int round = 0; ; round++) {
			for (int k = 0; k < 26; k++) {
				// Round 0 has no number: A, ..., Z, then A1, ..., Z1, then A2, and so on.
				String name = String.valueOf((char) (first + k)) + (round == 0 ? "" : String.valueOf(round));
				if (!isUsed(name)) {
					return name;
				}
			}
		}
	}

	private boolean isUsed(String name) {
		Construction construction = area.getConstruction();
		// Without a construction every name is free, so the first one, A or a, is returned.
		if (construction == null) {
			return false;
		}
		// Only the points, others and polygons lists are searched.
		return usedIn(construction.getPoints(), name) || usedIn(construction.getOthers(), name) || usedIn(construction.getPolygons(), name);
	}

	private static boolean usedIn(ObjectList list, String name) {
		if (list == null) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			GeoObject geo = list.get(i);
			// Objects that are not Figures have no label and never block a name.
			if (geo instanceof Figure) {
				LabelObject label = ((Figure) geo).getLabel();
				if (label != null && name.equals(label.getText())) {
					return true;
				}
			}
		}
		return false;
	}
}
