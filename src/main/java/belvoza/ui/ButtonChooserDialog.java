/*
 * Shows a dialog where the user picks one of four script buttons, fills an input field and a
 * read-only content field for that button, and on send shows the button's script. The constructor
 * stores the owner and script state, clears inherited components and builds the layout. Each
 * choice refills both fields from a shared static list at offset index*2. The send handler works
 * in one of two ways. If construction is locked, it passes the script to the owner's controller
 * and shows it. Otherwise it reads the script from the file it names. In both cases it then
 * disposes the dialog.
 */
package belvoza.ui;

import belvoza.BelvoZa;
import belvoza.AppWindow;
import belvoza.text.Messages;
import belvoza.io.GeometryIO;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class ButtonChooserDialog extends ScriptWindow implements ItemListener {
	private Label titleLabel;
	private Choice buttonChoice;
	private TextField inputField;
	private Panel descPanel;
	private Label descLabel;
	private TextField contentField;
	/**
	 * Expected to be a BelvoZa or an AppWindow, since onSendClicked and readFileContent cast it to
	 * one of these two types.
	 */
	private Component owner = null;
	private ScriptState model;
	/**
	 * Static, so every instance shares it, and each buildLayout replaces it with the list
	 * collected for the current script file path.
	 */
	private static Vector fieldList = null;


	public ButtonChooserDialog(Component owner, ScriptState sd) {
		this.owner = owner;
		super.setScript(sd);
		model = sd;
		try {
			// Any exception from clearing the inherited components is swallowed so the layout is
			// still built.
			removeAll();
		} catch (Exception e) {
			;
		}
		buildLayout();
	}

	private void buildLayout() {
		Component components[] = new Component[1];
		Component components1[] = new Component[2];
		fieldList = collectScriptButtons(model, ScriptState.scriptFilePath);
		titleLabel = new Label();
		buttonChoice = new Choice();
		buttonChoice.addItemListener(this);
		buttonChoice.setForeground(Palette.foreground);
		buttonChoice.setBackground(ScriptWindow.panelColor);
		// Adds four entries with selection indexes 0 to 3. onSendClicked adds 1 to the index for
		// the controller call and the dialog title.
		for (int i = 1; i <= 4; i++)
			buttonChoice.add((new StringBuilder()).append(
					Messages.get("msgJASbotao")).append(" ").append(i)
					.toString());

		inputField = new TextField();
		descPanel = new Panel();
		descLabel = new Label();
		contentField = new TextField();
		descPanel.setFont(Palette.font);
		descPanel.setBackground(ScriptWindow.buttonColor);
		descPanel.setForeground(Palette.foreground);
		descLabel.setFont(Palette.font);
		descLabel.setName("label2");
		descLabel.setBackground(ScriptWindow.buttonColor);
		descLabel.setForeground(Palette.foreground);
		descLabel.setText(Messages.get("msgJAdescricao"));
		descPanel.add(descLabel);
		contentField.setBackground(ScriptWindow.textColor);
		contentField.setEditable(false);
		contentField.setFont(Palette.font);
		contentField.setColumns(80);
		contentField.setForeground(Palette.fieldForeground);
		descPanel.add(contentField);
		components[0] = descPanel;
		components1[0] = titleLabel;
		components1[1] = buttonChoice;
		titleLabel.setFont(Palette.labelFont);
		titleLabel.setName("label3");
		titleLabel.setBackground(ScriptWindow.panelColor);
		titleLabel.setForeground(Palette.foreground);
		titleLabel.setText(Messages.get("msgJASbotao"));
		super.okButton = new Button();
		super.okButton.setLabel("Enviar");
		super.okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				onSendClicked(ae);
			}

		});
		// Offset 0 matches the first entry, which the Choice selects by default.
		super.fillFields(fieldList, inputField, contentField, 0);
		super.buildWindow(model, Messages.get("msgJASadicionar"), components,
				components1);
		this.pack();
	}

	public void itemStateChanged(ItemEvent ie) {
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			int index = buttonChoice.getSelectedIndex();
			// Each button takes two entries in fieldList, so the third entry (index 2) starts at
			// offset 4.
			super.fillFields(fieldList, inputField, contentField, index * 2);
		}
	}

	private void onSendClicked(ActionEvent e) {
		int n = -1;
		String js = "";
		n = buttonChoice.getSelectedIndex();
		AppWindow appl = null;
		// Locked: the button's script is used as text. Unlocked: the same value is treated as a
		// file path.
		if (Construction.getLocked()) {
			js = model.getButtonScript(n);
			if (TabbedArea.getInstance().getStatus().isEnabled()) {
				try {
					// The controller numbers buttons from 1. An owner of any other type fails the
					// cast and lands in the catch below.
					if (owner instanceof BelvoZa)
						((BelvoZa) owner).getController().setButtonScript(n + 1, js);
					else
						((AppWindow) owner).getController().setButtonScript(n + 1, js);
				} catch (Exception ex) {
					System.err.println("[JES]: " + Messages.get("msgErrBelvoZaVazio")
							+ ": " + ex);
					model.messageArea.showMessage(Messages.get("msgErrBelvoZaVazio"));
				}
			}

			// Only an AppWindow owner gets a content dialog in this branch; with a BelvoZa owner
			// appl stays null and nothing is shown.
			if (owner instanceof AppWindow)
				appl = (AppWindow) owner;
			if (js != null) {
				if (appl != null) {
					ContentDialog mf = new ContentDialog(400, 550,
							Messages.get("msgConteudoBotaoI") + " " + (n + 1),
							Messages.get("msgConteudoScriptI"), js, appl);
					mf.setVisible(true);
				}
			}
		} else {
			// readFileContent returns null after showing its own not-found dialog, so no content
			// dialog follows a failed read.
			js = readFileContent(model.getButtonScript(n));
			if (owner instanceof AppWindow)
				appl = (AppWindow) owner;
			if (js != null) {
				ContentDialog mf = new ContentDialog(400, 550,
						Messages.get("msgConteudoBotaoI") + " " + (n + 1), js, appl);
				mf.setVisible(true);
			}
		}
		// Runs on every path, after any content dialog has been made visible.
		dispose();
	}

	/**
	 * Reads the file through the owner's GeometryIO helper, so the owner must be an AppWindow or
	 * BelvoZa. Any exception, including a missing file or a bad cast, shows a not-found dialog and
	 * returns null.
	 */
	public String readFileContent(String s) {
		FileReader fr = null;
		String js = null;
		try {
			fr = new FileReader(s);
			GeometryIO jdsl;
			BufferedReader in = new BufferedReader(fr);
			if (owner instanceof AppWindow)
				jdsl = ((AppWindow) owner).getHelper();
			else
				jdsl = ((BelvoZa) owner).getHelper();
			js = jdsl.read(in);

		} catch (Exception e) {
			// Closes the reader, if it was opened, before the not-found dialog is shown.
			try { if (fr != null) fr.close(); } catch (IOException x) { }
			new ConfirmDialog(Messages.get("msgArq")+"\""+s+"\""+Messages.get("msgNaoEncontrado"));
			return null;
		}
		// A close failure on the success path is only printed, and the content read is still
		// returned.
		try {
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return js;
	}

}
