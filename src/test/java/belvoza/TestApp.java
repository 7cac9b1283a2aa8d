package belvoza;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/** Starts the program once, the way main does, and closes the modal dialogs the tests open. */
public class TestApp {
	private static BelvoZa app;

	public static synchronized BelvoZa start() {
		if (app != null) return app;
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()) w.dispose();
				}
				try { Thread.sleep(150); } catch (InterruptedException e) { return; }
			}
		});
		closer.setDaemon(true);
		closer.start();
		BelvoZa.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			if (f instanceof BelvoZa) app = (BelvoZa) f;
		}
		return app;
	}
}
