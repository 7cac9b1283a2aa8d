/*
 * Thin MessageFrame subclass: each constructor passes its arguments, with the owner first, to a
 * MessageFrame constructor, and onOk does nothing.
 */
package belvoza.ui;

import java.awt.Component;

public class ContentDialog extends MessageFrame {
	public ContentDialog(int width, int height, String title, String subtitle, String message,
			Component owner) {
		super(owner, width, height, title, subtitle, message);
	}

	public void onOk() {
	}

	public ContentDialog(int width, int height, String title, String message, int unused, Component owner) {
		super(owner, width, height, title, message, unused);
	}

	public ContentDialog(int width, int height, String title, String message, Component owner) {
		super(owner, width, height, title, message);
	}
}
