package belvoza;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Starts the program once, the way main does, and closes (as the close box does) the modal dialogs
 * that stay open for a second, so a test that answers a dialog itself has time to do it.
 */
public class TestApp {
	private static BelvoZa app;

	public static synchronized BelvoZa start() {
		if (app != null) return app;
		Thread closer = new Thread(() -> {
			Map<Window, Long> seen = new WeakHashMap<>();
			while (true) {
				long now = System.currentTimeMillis();
				for (Window w : Window.getWindows()) {
					if (!(w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing())) {
						seen.remove(w);
					} else if (!seen.containsKey(w)) {
						seen.put(w, now);
					} else if (now - seen.get(w) > 1000) {
						seen.put(w, now);
						EventQueue.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
						EventQueue.invokeLater(() -> { if (w.isShowing()) w.dispose(); });
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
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
