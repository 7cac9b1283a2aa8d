/*
 * A modal dialog, built and shown entirely in the constructor, that changes how the drawing area
 * looks. Picking a background applies it to the area at once. Each of the three buttons flips one
 * DrawingState setting and repaints the area. OK and closing the window only dispose the dialog;
 * nothing done through it is undone.
 */
package belvoza.ui;

import belvoza.text.Messages;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Configuração da área de desenho: cor de fundo, contraste, linhas grossas e forma de seleção
 * (DrawingState). Mostra-se no construtor.
 */
public class ConfigDialog extends Dialog {
	/**
	 * BACKGROUNDS and BACKGROUND_KEYS are parallel by index, so a new colour needs an entry in
	 * both arrays at the same position.
	 */
	private static final Color[] BACKGROUNDS = {Color.white, new Color(235, 235, 235), new Color(255, 252, 225)};
	private static final String[] BACKGROUND_KEYS = {"msgCorBranca", "msgCorCinza", "msgCorAmarela"};

	public ConfigDialog(Component owner, final DrawingArea area, String title) {
		super(frameOf(owner), title, true);
		setBackground(Palette.panelBackground);
		setForeground(Palette.foreground);
		setFont(Palette.font);
		Panel rows = new Panel(new GridLayout(0, 1, 4, 4));
		Panel line = new Panel(new FlowLayout(FlowLayout.LEFT));
		line.add(new Label(Messages.get("msgCfgFundo")));
		final Choice background = new Choice();
		for (int i = 0; i < BACKGROUND_KEYS.length; i++) {
			background.add(Messages.get(BACKGROUND_KEYS[i]));
			// Preselects the entry matching the area's current background. When none matches, the
			// Choice keeps its first item selected although the area keeps its own colour.
			if (BACKGROUNDS[i].equals(area.getBackground())) {
				background.select(i);
			}
		}
		background.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The selected index is used directly as an index into BACKGROUNDS, which relies
				// on the two arrays staying parallel.
				area.setBackground(BACKGROUNDS[background.getSelectedIndex()]);
				area.repaint();
			}
		});
		line.add(background);
		rows.add(line);
		// The codes 0, 1 and 2 passed here must match the branches in action.
		rows.add(action(Messages.get("botaoContraste"), area, 0));
		rows.add(action(Messages.get("botaoLinhaGrossa"), area, 1));
		rows.add(action(Messages.get("botaoMudaSel"), area, 2));
		Button ok = new Button("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		Panel south = new Panel(new FlowLayout(FlowLayout.CENTER));
		south.add(ok);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		setLayout(new BorderLayout(8, 8));
		add(BorderLayout.CENTER, rows);
		add(BorderLayout.SOUTH, south);
		pack();
		setLocationRelativeTo(owner);
		// The dialog is modal, so this call blocks until OK or closing disposes it.
		setVisible(true);
	}

	/** Botão que troca um estado de DrawingState: 0 contraste, 1 linhas grossas, 2 seleção. */
	private static Button action(String label, final DrawingArea area, final int which) {
		Button b = new Button(label);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any code other than 0 or 1 toggles the selection mode.
				if (which == 0) {
					DrawingState.toggleContrast();
				} else if (which == 1) {
					DrawingState.toggleThickLines();
				} else {
					DrawingState.toggleSelectionMode();
				}
				area.repaint();
			}
		});
		return b;
	}

	private static Frame frameOf(Component c) {
		// Walks up the parent chain to the enclosing Frame. If there is none, a new unshown Frame
		// serves as the owner.
		while (c != null && !(c instanceof Frame)) {
			c = c.getParent();
		}
		return c != null ? (Frame) c : new Frame();
	}
}
