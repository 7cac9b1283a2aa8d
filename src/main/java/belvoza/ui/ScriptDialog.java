/*
 * Lets the user bind a .scr file and a title to one of four script slots, then rewrites the script
 * list file. The window is built and shown in the constructor. OK runs attach; Cancel and closing
 * the window only hide it. The selected slot, 0 to 3, picks tool button 55 + slot and is shown to
 * the user as 1 to 4.
 */
package belvoza.ui;

import belvoza.BelvoZa;
import belvoza.text.Messages;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Associa um arquivo de script (.scr) e um título a um dos quatro botões de script (55 a 58) e
 * grava a lista dos scripts (ToolBar.scriptFilePath: linhas alternadas caminho / título). Mostra-se
 * no construtor.
 */
public class ScriptDialog extends Frame {
	private final BelvoZa owner;
	private final ToolBar bar;
	private final Choice slotChoice = new Choice();
	private final TextField fileField = new TextField(36);
	private final TextField titleField = new TextField(36);

	public ScriptDialog(BelvoZa owner, ToolBar bar) {
		super(Messages.get("msgJASadicionar"));
		this.owner = owner;
		this.bar = bar;
		setBackground(Palette.panelBackground);
		setForeground(Palette.foreground);
		setFont(Palette.font);
		// Entries are added in order, so the selected index in attach is the slot number, counting
		// from 0.
		for (int i = 1; i <= 4; i++) {
			slotChoice.add(Messages.get("msgJASbotao") + " " + i);
		}
		Button browse = new Button("...");
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseFile();
			}
		});
		Panel filePanel = new Panel(new BorderLayout(4, 0));
		filePanel.add(BorderLayout.CENTER, fileField);
		filePanel.add(BorderLayout.EAST, browse);
		Panel fields = new Panel(new GridLayout(3, 2, 6, 6));
		fields.add(new Label(Messages.get("msgJASbotao")));
		fields.add(slotChoice);
		fields.add(new Label(Messages.get("msgJAarquivo")));
		fields.add(filePanel);
		fields.add(new Label(Messages.get("msgJAdescricao")));
		fields.add(titleField);
		Button ok = new Button("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				attach();
			}
		});
		Button cancel = new Button(Messages.get("msgCancelar"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok);
		buttons.add(cancel);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
		setLayout(new BorderLayout(8, 8));
		add(BorderLayout.CENTER, fields);
		add(BorderLayout.SOUTH, buttons);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private void chooseFile() {
		FileDialog dlg = new FileDialog(this, Messages.get("msgJAarquivo"), FileDialog.LOAD);
		// The "*.scr" name is the initial file filter. getFile() returns null when the dialog is
		// cancelled, and the field then keeps its old text.
		dlg.setFile("*.scr");
		dlg.setVisible(true);
		if (dlg.getFile() != null) {
			fileField.setText(dlg.getDirectory() + dlg.getFile());
		}
	}

	/** Associa o script ao botão escolhido e grava a lista. */
	private void attach() {
		String path = fileField.getText().trim();
		// An empty path does nothing and leaves the window open.
		if (path.length() == 0) {
			return;
		}
		int slot = slotChoice.getSelectedIndex();
		String title = titleField.getText().trim();
		if (title.length() == 0) {
			// An empty title falls back to the default message for that slot. For example, slot 2
			// uses msgBotaoScript3.
			title = Messages.get("msgBotaoScript" + (slot + 1));
		}
		bar.setScriptFile(slot, path);
		bar.getButtonBar().setButtonLabel(slot, title);
		bar.buttons[55 + slot].setEnabled(true);
		// Rewrites the whole file with two lines (path, then title) for each slot that has a
		// script, and skips empty slots. Titles come from ToolBar.buttonLabels, not from
		// titleField.
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(ToolBar.scriptFilePath), StandardCharsets.UTF_8))) {
			for (int i = 0; i < 4; i++) {
				if (bar.getScriptFile(i) != null) {
					out.write(bar.getScriptFile(i) + "\n");
					out.write(ScriptWindow.afterColon(ToolBar.buttonLabels[55 + i]) + "\n");
				}
			}
		} catch (IOException e) {
			// If writing fails, an error dialog is shown. The binding already made on the tool bar
			// stays, and the status message and hiding still happen.
			new ConfirmDialog(owner, Messages.get("msgJRSerroGravar"), null);
		}
		if (bar.statusBar != null) {
			bar.statusBar.setMessage(Messages.format("msgBotaoScriptAssoc", "NUM", "" + (slot + 1)));
		}
		setVisible(false);
	}
}
