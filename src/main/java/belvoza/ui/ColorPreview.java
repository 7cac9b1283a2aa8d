/*
 * Draws a row of eleven colour swatches, then a bar showing the chosen colour. Pressing inside a
 * swatch makes that swatch the chosen colour, passes it to the owning label dialog and repaints.
 * The first choice is the object's own colour, or Palette.defaultColor when there is no object or
 * it has no colour.
 */
package belvoza.ui;

import belvoza.model.GeoObject;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Escolha de cor para a janela de edição de rótulo: uma fila de amostras e, à direita, a cor
 * escolhida. Um clique numa amostra passa a cor para LabelEditDialog.setColor.
 */
public class ColorPreview extends Canvas {
	private static final Color[] COLORS = {Color.black, Color.darkGray, Color.gray, Color.red,
		new Color(200, 100, 0), new Color(200, 160, 0), new Color(0, 140, 0), new Color(0, 140, 140),
		Color.blue, new Color(120, 0, 160), Color.magenta};
	private static final int SIZE = 18;

	private final LabelEditDialog dialog;
	private Color chosen;

	/** @param background fundo da amostra */
	public ColorPreview(GeoObject geo, LabelEditDialog dialog, Color background) {
		this.dialog = dialog;
		chosen = geo != null && geo.getColor() != null ? geo.getColor() : Palette.defaultColor;
		setBackground(background);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Swatch i starts at x = 4 + 20i, so x = 47 gives 43 / 20 = 2, the third swatch.
				// The x >= 4 test is needed because x from 1 to 3 also divides to 0.
				int i = (e.getX() - 4) / (SIZE + 2);
				if (e.getX() >= 4 && i >= 0 && i < COLORS.length && e.getY() >= 4 && e.getY() < 4 + SIZE) {
					chosen = COLORS[i];
					ColorPreview.this.dialog.setColor(chosen);
					repaint();
				}
			}
		});
	}

	public Dimension getPreferredSize() {
		return new Dimension(LabelEditDialog.previewWidth, SIZE + 8);
	}

	public void paint(Graphics g) {
		for (int i = 0; i < COLORS.length; i++) {
			int x = 4 + i * (SIZE + 2);
			g.setColor(COLORS[i]);
			g.fillRect(x, 4, SIZE, SIZE);
			// Only a swatch equal to the chosen colour gets a black outline, so an object colour
			// that matches none of the swatches outlines none of them.
			g.setColor(COLORS[i].equals(chosen) ? Color.black : Color.lightGray);
			g.drawRect(x - 1, 3, SIZE + 1, SIZE + 1);
		}
		// The bar starts after the last swatch plus a gap: 8 + 11 * 20 = 228. It stays at least
		// SIZE wide even on a narrow canvas.
		int x = 8 + COLORS.length * (SIZE + 2);
		g.setColor(chosen);
		g.fillRect(x, 4, Math.max(SIZE, getSize().width - x - 4), SIZE);
	}
}
