package belvoza.ui;

import belvoza.tools.Tool;

import java.awt.Panel;
import java.io.File;

/**
 * Estado dos quatro botões de script (55 a 58) da barra de ferramentas: o arquivo (ou texto) de
 * script de cada um e os seus títulos.
 */
public abstract class ScriptState extends Panel {
	/** Títulos dos botões (índice = id do botão; os de script em 55 a 58). */
	public static String[] buttonLabels = new String[63];

	/** Arquivo com a lista dos scripts dos botões: linhas alternadas caminho / título. */
	public static String scriptFilePath = new File(System.getProperty("user.home"), ".belvoza-scripts").getPath();

	/** Botões da barra (índice = id). */
	public Shape[] buttons;

	/** Ferramenta de cada botão. */
	public Tool[] tools;

	/** Barra de estado onde as mensagens aparecem. */
	public StatusBar statusBar;

	/** Mensagens para o usuário (barra de estado). */
	public final Notice messageArea = new Notice();

	/** Registro de erros (saída de erro e barra de estado). */
	public final Notice log = messageArea;

	/**
	 * Slots 0 to 3 match buttons 55 to 58; any other slot throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] scriptFiles = new String[4];
	private final ButtonBar buttonBar = new ButtonBar();

	/** Scripts dos quatro botões (a própria tabela, não uma cópia). */
	public String[] getScriptFiles() {
		// Writes into the returned array change the slots directly.
		return scriptFiles;
	}

	public String getScriptFile(int slot) {
		return scriptFiles[slot];
	}

	public void setScriptFile(int slot, String path) {
		scriptFiles[slot] = path;
	}

	/** Script do botão slot: o texto no modo restrito (applet), senão o caminho do arquivo. */
	public String getButtonScript(int slot) {
		return scriptFiles[slot];
	}

	/** Títulos dos botões de script. */
	public ButtonBar getButtonBar() {
		return buttonBar;
	}

	/** Títulos dos botões de script. */
	public class ButtonBar {
		/** Dá o título ao botão de script slot (0 a 3). */
		public void setButtonLabel(int slot, String label) {
			// The label is kept in the shared static table even before the buttons exist; slot 0
			// goes to button 55, slot 3 to 58.
			buttonLabels[55 + slot] = label;
			if (buttons != null && buttons[55 + slot] != null) {
				buttons[55 + slot].setLabel(label);
			}
		}
	}

	/** Saída de mensagens. */
	public class Notice {
		public void showMessage(String s) {
			// Without a status bar the message is dropped; report still writes it to standard
			// error.
			if (statusBar != null) {
				statusBar.setMessage(s);
			}
		}

		public void report(String s) {
			System.err.println("belvoZa: " + s);
			showMessage(s);
		}
	}
}
