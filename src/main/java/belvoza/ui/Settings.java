package belvoza.ui;

/**
 * Opções gerais do programa.
 */
public class Settings {
	/** Falso no applet, onde os botões de script não usam arquivos locais (ToolBar define). */
	static boolean scriptFiles = true;

	/** Os botões de script guardam caminhos de arquivos? */
	public static boolean usesScriptFiles() {
		return scriptFiles;
	}

	/** Mensagens de depuração ligadas (propriedade do sistema belvoza.debug=true)? */
	public static boolean isDebugEnabled() {
		// Boolean.getBoolean is false when the property is missing or not "true", ignoring case.
		return Boolean.getBoolean("belvoza.debug");
	}
}
