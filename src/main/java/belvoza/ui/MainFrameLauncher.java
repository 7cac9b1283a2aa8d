/*
 * Creates a frame with the given title and opens a script viewer on it, showing it before starting
 * it.
 */
package belvoza.ui;

import belvoza.event.ChangeListener;

import java.awt.Frame;

public class MainFrameLauncher {
	
	Frame frame;
	
	public MainFrameLauncher(String winTitle, ChangeListener listener, boolean searchMode) {
		
		frame = new Frame(winTitle);
		ScriptViewer scriptWindow = new ScriptViewer(frame, listener, searchMode);
		scriptWindow.setVisible(true);
		scriptWindow.start();
	}
}
