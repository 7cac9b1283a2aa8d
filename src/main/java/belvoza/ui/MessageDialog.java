package belvoza.ui;

import belvoza.text.Messages;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Janela modal de mensagem sobre um arquivo. Os tipos 0 e 2 perguntam (Sim / Não); os demais só
 * avisam (OK). Não mostrada no construtor: showDialog mostra e espera. Cancelada (Não ou janela
 * fechada): isCancelled() e o título "cancela".
 */
public class MessageDialog extends Dialog {
	/**
	 * Static and shared by all dialogs. It is read only when a dialog is built, so setLastFile
	 * affects only dialogs built afterwards.
	 */
	private static String lastFile = "";
	private boolean cancelled = false;

	public MessageDialog(Frame owner, String message, int kind) {
		// A Dialog needs an owner frame; without one, a new invisible frame serves.
		super(owner != null ? owner : new Frame(), "belvoZa: " + lastFile, true);
		// Kinds 0 and 2 ask a question; any other value, negative included, only informs.
		boolean question = kind == 0 || kind == 2;
		setBackground(Palette.panelBackground);
		setForeground(Palette.foreground);
		setFont(Palette.font);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		Button yes = new Button(question ? Messages.get("msgSim") : "OK");
		yes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Yes and OK both close without cancelling.
				close(false);
			}
		});
		buttons.add(yes);
		if (question) {
			Button no = new Button(Messages.get("msgNao"));
			no.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close(true);
				}
			});
			buttons.add(no);
		}
		addWindowListener(new WindowAdapter() {
			// Closing the window counts as No.
			public void windowClosing(WindowEvent e) {
				close(true);
			}
		});
		setLayout(new BorderLayout(10, 10));
		add(BorderLayout.CENTER, new Label(message));
		add(BorderLayout.SOUTH, buttons);
		pack();
	}

	/** Arquivo em questão, mostrado no título das próximas janelas. */
	public static void setLastFile(String name) {
		lastFile = name == null ? "" : name;
	}

	/** Mostra a janela e espera a resposta. */
	public void showDialog() {
		// The flag is cleared before showing. The modal setVisible blocks until a button or the
		// close box answers.
		cancelled = false;
		// The dialog is centred on the owner when the owner is showing, otherwise on the screen.
		setLocationRelativeTo(getOwner().isShowing() ? getOwner() : null);
		setVisible(true);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	private void close(boolean cancel) {
		cancelled = cancel;
		if (cancel) {
			// The title is changed as a cancel mark that can still be read after the dialog
			// closes.
			setTitle("cancela");
		}
		setVisible(false);
		dispose();
	}
}
