/*
 * Builds a window header strip on the accent colour: an optional icon on the left and the title,
 * white and bold, filling the rest.
 */
package belvoza.ui;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;

/**
 * Cabeçalho de janela: ícone e título.
 */
public class TitlePanel extends Panel {

	public TitlePanel(String title, Image icon) {
		setLayout(new BorderLayout(8, 0));
		setBackground(Theme.accentColor);
		if (icon != null) {
			ImageCanvas c = new ImageCanvas(icon, "ícone: " + title);
			// Each side of the icon is clamped to 1..40: a 64-pixel icon shows at 40, and a size
			// still unknown (-1) becomes 1.
			c.setImageWidth(Math.min(40, Math.max(1, icon.getWidth(null))));
			c.setImageHeight(Math.min(40, Math.max(1, icon.getHeight(null))));
			add(c, BorderLayout.WEST);
		}
		Label label = new Label(title);
		label.setFont(Theme.titleFont);
		label.setForeground(java.awt.Color.white);
		add(label, BorderLayout.CENTER);
	}
}
