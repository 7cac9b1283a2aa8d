package belvoza.ui;

import belvoza.AppWindow;

import java.awt.Component;

/**
 * Message frame whose OK action does nothing. Each constructor passes the owner first to
 * MessageFrame and differs only in the third text argument.
 */
public class ContentDialog extends MessageFrame {
	public ContentDialog(int x, int y, String s, String s1, String s2,
			Component f) {
		super(f, x, y, s, s1, s2);
		if (f instanceof AppWindow) {
			AppWindow applet = ((AppWindow) f);
		}
	}

	public void onOk() {
	}

	public ContentDialog(int x, int y, String s, String s1, int i, Component f) {
		super(f, x, y, s, s1, i);
		if (f instanceof AppWindow) {
			AppWindow applet = ((AppWindow) f);
		}
	}

	public ContentDialog(int x, int y, String s, String s1, Component f) {
		super(f, x, y, s, s1);
		if (f instanceof AppWindow) {
			AppWindow applet = ((AppWindow) f);
		}
	}
}
