package belvoza;

import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the program once, the way main does, and closes (as the close box does) the modal dialogs
 * that stay open for a second, so a test that answers a dialog itself has time to do it.
 */
public class TestApp {
	private static BelvoZa app;

	/**
	 * Synchronized and cached, so the program starts once per JVM however many tests call this.
	 */
	public static synchronized BelvoZa start() {
		if (app != null) return app;
		Thread closer = new Thread(() -> {
			// A WeakHashMap, so closed dialogs that are no longer referenced can still be
			// collected.
			Map<Window, Long> seen = new WeakHashMap<>();
			while (true) {
				long now = System.currentTimeMillis();
				for (Window w : Window.getWindows()) {
					// A window that is not a showing modal dialog loses its time, so a dialog
					// shown again gets a full second.
					if (!(w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing())) {
						seen.remove(w);
					} else if (!seen.containsKey(w)) {
						seen.put(w, now);
					} else if (now - seen.get(w) > 1000) {
						// The time is reset, so a dialog that survives the close attempt is tried
						// again a second later.
						seen.put(w, now);
						EventQueue.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
						// Disposes the dialog only when the WINDOW_CLOSING event left it open.
						EventQueue.invokeLater(() -> { if (w.isShowing()) w.dispose(); });
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		// Daemon, so this endless loop never keeps the JVM alive.
		closer.setDaemon(true);
		closer.start();
		BelvoZa.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			if (f instanceof BelvoZa) app = (BelvoZa) f;
		}
		return app;
	}

	public interface Job { void run() throws Exception; }

	/** Runs j on the event thread and throws what it threw. */
	public static void edt(Job j) throws Exception {
		Exception[] err = new Exception[1];
		// Checked exceptions are caught inside the Runnable and rethrown on the caller's thread.
		// invokeAndWait throws an Error if it is called from the event thread itself.
		EventQueue.invokeAndWait(() -> { try { j.run(); } catch (Exception e) { err[0] = e; } });
		if (err[0] != null) throw err[0];
	}

	/** Runs j on the event thread while the file dialog it opens is answered as the user does. */
	public static void answering(File f, Job j) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		Thread t = new Thread(() -> {
			FileDialog d = null;
			while (!done.get() && (d = shown(FileDialog.class)) == null) Thread.onSpinWait();
			FileDialog fd = d;
			if (fd == null) return;
			try { Thread.sleep(200); } catch (InterruptedException e) { }
			EventQueue.invokeLater(() -> {
				// Null directory and file leave the dialog as Cancel does. Hiding the dialog lets
				// its modal show return.
				fd.setDirectory(f == null ? null : f.getParent() + File.separator);
				fd.setFile(f == null ? null : f.getName());
				fd.setVisible(false);
			});
		});
		t.start();
		// done is set in finally so the watcher also stops when j throws.
		try { edt(j); } finally { done.set(true); }
		t.join();
	}

	/** The last window of the kind that shows. */
	public static <T> T shown(Class<T> k) {
		T found = null;
		// Of several showing windows of the kind, the one latest in Window.getWindows wins.
		// Returns null when none shows.
		for (Window w : Window.getWindows())
			if (k.isInstance(w) && w.isShowing()) found = k.cast(w);
		return found;
	}

	public static <T extends Component> List<T> find(Container c, Class<T> kind) {
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (kind.isInstance(k)) found.add(kind.cast(k));
			if (k instanceof Container) found.addAll(find((Container) k, kind));
		}
		return found;
	}

	public static void press(Container c, String label) {
		for (Button b : find(c, Button.class)) {
			// Labels are trimmed because a button label may carry padding spaces.
			if (b.getLabel().trim().equals(label)) {
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
				return;
			}
		}
		fail("no button " + label);
	}

	/**
	 * Runs show (which opens a modal dialog of the kind and waits) while another thread presses the
	 * button with the label, or the close box when label is null, as soon as the dialog shows.
	 * Tries again when TestApp's closer shut the dialog first. Returns the dialog pressed.
	 */
	public static Window pressWhileShowing(Class<? extends Window> kind, String label, Runnable show) throws Exception {
		for (int attempt = 0; attempt < 5; attempt++) {
			// Dialogs open before show runs are ignored, so only the one that show opens is
			// pressed.
			List<Window> before = Arrays.asList(Window.getWindows());
			Window[] pressed = new Window[1];
			AtomicBoolean done = new AtomicBoolean();
			Thread presser = new Thread(() -> {
				while (!done.get()) {
					for (Window w : Window.getWindows()) {
						if (kind.isInstance(w) && w.isShowing() && w.isDisplayable() && !before.contains(w)) {
							try { Thread.sleep(200); } catch (InterruptedException e) { return; }
							// The dialog is checked again after the pause, because TestApp's
							// closer may have shut it meanwhile.
							if (!w.isShowing()) continue;
							EventQueue.invokeLater(() -> {
								if (label == null) w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
								else press(w, label);
							});
							pressed[0] = w;
							return;
						}
					}
					Thread.onSpinWait();
				}
			});
			presser.start();
			show.run();
			done.set(true);
			presser.join();
			// No press means the dialog closed too early, so show is run again, up to 5 times.
			if (pressed[0] != null) return pressed[0];
		}
		fail("dialog never pressed");
		return null;
	}
}
