package belvoza.ui;

import belvoza.text.Messages;

import java.awt.Frame;

/**
 * Janela "Sobre": nome, versão e endereço do programa, com o cabeçalho de MessageFrame.
 */
public class AboutDialog extends MessageFrame {

	public AboutDialog(Frame owner) {
		super(owner, 420, 300, Messages.get("msgMenuSobre"), "belvoZa",
				"belvoZa - " + Messages.get("msgGeomInteratInternet") + "\n"
				+ Messages.get("msgiGeomVersao") + ": " + ToolBar.version + "\n"
				+ "http://www.project-site.example/belvoza\n");
		// Four rows hold the name line, the version line and the address line.
		messageArea.setRows(4);
		// With a null owner, the window keeps its default placement.
		if (owner != null) {
			setLocationRelativeTo(owner);
		}
	}

	/** OK só fecha a janela. */
	public void onOk() {
	}
}
