package belvoza.ui;

/**
 * Marca de "desfazendo": enquanto a área desfaz um registro, a construção não empilha novos
 * registros nem respostas de exercício.
 */
public class UndoManager {

	/**
	 * A plain flag with no count: one setBusy(false) clears it, however many times it was set.
	 */
	private boolean busy = false;

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean b) {
		busy = b;
	}
}
