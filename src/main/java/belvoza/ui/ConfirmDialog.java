package belvoza.ui;

import belvoza.text.Messages;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Janela modal com linhas de texto. Com uma lista de linhas (pergunta) tem os botões Sim e Não; nos
 * outros casos (aviso) só OK. Mostra-se no construtor; getAnswer dá 1 para Sim/OK e -1 para Não ou
 * a janela fechada.
 */
public class ConfirmDialog extends Dialog {
	/**
	 * Stays -1 unless Yes or OK is pressed, so closing the window counts as No.
	 */
	private int answer = -1;

	/** Pergunta com as linhas dadas. */
	public ConfirmDialog(Frame owner, String[] lines) {
		super(owner(owner), "belvoZa", true);
		build(lines, true);
	}

	/** Aviso: título e texto (um texto null ou vazio é omitido). */
	public ConfirmDialog(Frame owner, String title, String text) {
		super(owner(owner), title == null ? "belvoZa" : title, true);
		// In this form the title is also the first body line. Null or empty lines are skipped by
		// build.
		build(new String[] {title, text}, false);
	}

	/** Aviso com o texto. */
	public ConfirmDialog(String text) {
		super(owner(null), "belvoZa", true);
		build(new String[] {text}, false);
	}

	/** Aviso com título e texto. */
	public ConfirmDialog(String title, String text) {
		super(owner(null), title == null ? "belvoZa" : title, true);
		// Here the title appears only in the window bar, not in the body.
		build(new String[] {text}, false);
	}

	private static Frame owner(Frame f) {
		return f != null ? f : new Frame();
	}

	/** 1 para Sim/OK, -1 para Não ou janela fechada. */
	public int getAnswer() {
		return answer;
	}

	private void build(String[] lines, boolean question) {
		setBackground(Palette.panelBackground);
		setForeground(Palette.foreground);
		setFont(Palette.font);
		Panel text = new Panel(new GridLayout(0, 1));
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null && lines[i].length() > 0) {
				// Each "\n" starts a new row of the one-column grid. "a\n\nb" gives an empty
				// middle row.
				String[] parts = lines[i].split("\n");
				for (int k = 0; k < parts.length; k++) {
					text.add(new Label(parts[k]));
				}
			}
		}
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		Button yes = new Button(question ? Messages.get("msgSim") : "OK");
		yes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Yes and OK both answer 1.
				close(1);
			}
		});
		buttons.add(yes);
		if (question) {
			Button no = new Button(Messages.get("msgNao"));
			no.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close(-1);
				}
			});
			buttons.add(no);
		}
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close(-1);
			}
		});
		setLayout(new BorderLayout(10, 10));
		add(BorderLayout.CENTER, text);
		add(BorderLayout.SOUTH, buttons);
		// The empty label on the west side acts as a left margin.
		add(BorderLayout.WEST, new Label(""));
		pack();
		setLocationRelativeTo(getOwner().isShowing() ? getOwner() : null);
		// Modal: the constructor blocks until close(), so getAnswer() is final as soon as the
		// object exists.
		setVisible(true);
	}

	private void close(int answer) {
		this.answer = answer;
		// The dialog is hidden before dispose() so the blocked setVisible(true) in build returns.
		setVisible(false);
		dispose();
	}
}
