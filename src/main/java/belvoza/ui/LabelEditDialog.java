/*
 * Shows a modal dialog for editing an object's label text, font and color. The constructor stores
 * the document and the object in static fields shared by all instances and opens an undo record.
 * It then finds or builds a LabelObject for the object's type, lays out a FontColorPanel editor
 * with a ColorPreview, and shows itself. OK runs apply, which hands the edited values and the undo
 * record to the document's applyLabelEdit and closes. Closing the window instead clears the
 * selection without applying anything.
 */
package belvoza.ui;

import belvoza.AppWindow;
import belvoza.text.Messages;
import belvoza.util.Describer;
import belvoza.model.Circle;
import belvoza.model.Constraint;
import belvoza.model.Figure;
import belvoza.model.GeoObject;
import belvoza.model.LabelObject;
import belvoza.model.Locus;
import belvoza.model.Segment;
import belvoza.model.TextObject;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

@SuppressWarnings("serial")
public class LabelEditDialog extends Dialog {

	/**
	 * Static, so each new dialog replaces the document and object of the one before; apply and
	 * getSubject read these fields.
	 */
	static Context document;

	static GeoObject selected = null;

	static Frame frame = new Frame();

	static Label idLabel;

	private static int wlabel = 100;

	private static int hlabel = 30;

	private static int margin = 15;

	public FontColorPanel editor;

	public Panel content = new Panel();

	Panel footer;

	Panel buttonPanel;

	TitlePanel header;

	Button okButton;

	LabelObject labelInfo;

	UndoRecord undoRecord = null;

	/**
	 * Becomes false only for a Constraint, and each construction sets it back to true.
	 */
	private static boolean modoEditador = true;

	public static int getDialogWidth() {
		return dialogWidth;
	}

	public static int getLabelWidth() {
		return wlabel;
	}

	public static int getButtonHeight() {
		return hlabel;
	}

	public static int getPreviewWidth() {
		return previewWidth;
	}

	public static int getFooterHeight() {
		return footerHeight;
	}

	public static int getMargin() {
		return margin;
	}


	public static boolean isLabelMode() {
		return modoEditador;
	}

	// Unused values, evaluated at class initialization.
	static {
		Color color = Palette.defaultColor;
		new Color(255, 255, 255);
		new Color(250, 250, 250);
		new Color(0, 245, 245);
	}

	public static Color primaryColor = new java.awt.Color(60, 90, 150);

	public static Color darkColor = new Color(0, 50, 100);

	public static Color backgroundColor = Color.white;

	public static final int dialogWidth = 390;

	private static final int dialogHeight = 315;

	public static final int previewWidth = 250;
	
	public static final int footerHeight = 65;

	ColorPreview preview;

	/**
	 * Stays null until setColor is called; apply passes it on exactly as stored.
	 */
	private Color color;

	public void setColor(Color color) {
		this.color = color;
	}


	public LabelEditDialog(Component c, Context doc, Image ícone, GeoObject geo) {
		// Modal, and owned by the shared hidden frame rather than by the component c.
		super(frame, true);
		String msgTr;
		int progextraHeight = 0;

		LabelObject lo; 

		msgTr = Messages.get("msgTRtitulo");
		setTitle(msgTr);

		String labelText = "";

		document = doc;
		selected = geo;
		// Created before any change, so the undo record captures the object in its state before
		// editing.
		undoRecord = doc.createUndoRecord("TrocaRotulo", geo, 'e');

		idLabel = new Label("ID=" + geo.getId() + ": " + Describer.describe(geo, doc));
		idLabel.setFont(Palette.labelFont);
		idLabel.setForeground(primaryColor);

		modoEditador = true;

		if (geo instanceof Figure) {
			lo = ((Figure) geo).getLabel();
			// A Figure without a label gets a hidden one built from the document's label formatter
			// and attached to it, so the edit has a label to act on.
			if (lo == null) {
				lo = new LabelObject(doc.labelFormatter.getLabel(geo), (Figure) geo, false);
				((Figure) geo).setLabel(lo);
			}
			labelText = lo.getText();
		}

		else if (geo instanceof LabelObject) {
			lo = (LabelObject) geo;
			labelText = lo.getText();
		}

		else if (geo instanceof TextObject) {
			labelText = ((TextObject) geo).text;
			// A TextObject is edited through a detached, visible LabelObject that copies the
			// object's own label when it has one.
			lo = new LabelObject(labelText, null, true);
			if (((TextObject) geo).getLabel() != null)
				lo.setLabel(((TextObject) geo).getLabel());
		}

		else if (geo instanceof Constraint) {
			// A Constraint switches the dialog out of label mode.
			modoEditador = false;
			labelText = ((Constraint) geo).text;
			lo = new LabelObject(labelText, null, true);
			(lo).setLabel((((Constraint) geo).getLabel()));
		}

		else {
			System.err.println("Erro: falha na troca rotulo, vazio!");
			lo = null;
		}
		labelInfo = lo;


		// Closing from the title bar clears the static selection and hides the dialog without
		// applying.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				resetDialog(LabelEditDialog.this);
			}
		});

		header = new TitlePanel(Messages.get("TrocaCorRotulo"), ícone);
		footer = new Panel();
		content.setLayout(new BorderLayout());


		buttonPanel = new Panel();
		buttonPanel.setLayout(new BorderLayout());

		setForeground(LabelEditDialog.primaryColor);
		okButton = new Button("OK");
		okButton.setSize(10, 20);
		okButton.setFont(new Font("Helvetica", Font.BOLD, 10));

		okButton.setBackground(Color.white);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				apply();
			}
		});

		buttonPanel.add(okButton);
		editor = null;

		// Segments and circles get the editor form that takes the figure and a true flag; apply
		// later compares its extra flag with the figure's thickness.
		if ((geo instanceof Segment) || (geo instanceof Circle)) {
			try {
				editor = new FontColorPanel(c, undoRecord, lo.getDrawFont(), labelText, (Figure) geo, true);
			} catch (Exception e) {
				System.err.println("Erro: em troca de rótulo (1: " + geo + ") " + e + ": ");
				e.printStackTrace();
			}
		} else {
			try {
				editor = new FontColorPanel(c, undoRecord, lo.getDrawFont(), labelText);
			} catch (Exception e) {
				System.err.println("Erro: em troca de róotulo (2: " + geo + ") " + e + ": ");
				e.printStackTrace();
			}

			if (geo instanceof Locus) {
				// A Locus with no color gets the default locus color before the editor is
				// configured with it.
				if (((Locus) geo).getColor() == null) {
					((Locus) geo).setColor(ColorDefaults.locusColor);
				}

				editor.configure(false, (Figure) geo);
			} else
				editor.configure(false, null);
		}

		setBackground(Color.white);

		preview = new ColorPreview(geo, this, Palette.previewColor);
		content.add(preview, "North");
		content.add(this.editor, "Center");

		footer.setLayout(new BorderLayout());
		footer.add(idLabel, "Center");

		footer.add(buttonPanel, "South");

		this.setLayout(new BorderLayout());
		this.add(header, "North");
		this.add(content, "Center");
		this.add(footer, "South");

		if (c instanceof AppWindow) {
			// The dialog is 40 px taller when opened from AppWindow, so 315 + 40 = 355 px.
			progextraHeight = 40;
		}

		this.setSize(dialogWidth, dialogHeight + progextraHeight);

		try {
			this.getToolkit().sync();
		} catch (Exception e) {
			System.err.println("Erro: em troca de rotulo/texto: " + e);
		}

		// Showing a modal dialog blocks until it is hidden, so the constructor returns only after
		// OK or closing.
		this.setVisible(true);

	}

	/**
	 * Clears the shared selection first, so getSubject returns null once the dialog is dismissed.
	 */
	private void clearSubject() {
		LabelEditDialog.selected = null;
		close();
	}

	public GeoObject getSubject() {
		return LabelEditDialog.selected;
	}

	/**
	 * For a Figure, when the editor's extra flag differs from the current thickness, that flag
	 * value is passed to the undo record's setOriginalThickness before the edit is applied.
	 */
	public void apply() {

		if (LabelEditDialog.selected instanceof Figure) {
			int extraFlag = editor.getExtraFlag();
			int thickness = ((Figure) LabelEditDialog.selected).getThickness();

			if (extraFlag != thickness)
				undoRecord.setOriginalThickness(extraFlag);
		}

		document.applyLabelEdit(LabelEditDialog.selected, labelInfo, editor.getText(), undoRecord, editor.getSelectedFont(),
				color);
		close();

	}

	public void close() {
		this.setVisible(false);
		// Hides the dialog and releases its native window resources.
		this.removeNotify();
	}

	static void resetDialog(LabelEditDialog l) {
		l.clearSubject();
	}

}
