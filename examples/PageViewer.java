/*
 * Stand-in for the browser's applet plug-in (no browser here runs applets): reads the applet tag of a
 * page written by Arquivo > Gerar página > Exportar HTML, hands its parameters to belvoza.AppWindow
 * through an AppletStub and shows the applet in a Frame.
 * Run: java -cp target/belvoza.jar examples/PageViewer.java page.html
 */
import java.applet.*;
import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

public class PageViewer {
	public static void main(String[] args) throws Exception {
		File page = new File(args[0]).getAbsoluteFile();
		String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
		// Only the first applet tag counts, and only when width comes before height, each with
		// quoted digits. Otherwise the 700 by 500 default stays.
		Matcher tag = Pattern.compile("<applet[^>]*width=\"(\\d+)\"[^>]*height=\"(\\d+)\"").matcher(html);
		int w = 700, h = 500;
		if (tag.find()) {
			w = Integer.parseInt(tag.group(1));
			h = Integer.parseInt(tag.group(2));
		}
		Map<String, String> params = new HashMap<>();
		// The name must come before the value, both in double quotes. A repeated name keeps its
		// last value.
		Matcher p = Pattern.compile("<param name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
		while (p.find()) params.put(p.group(1), p.group(2));
		// AppWindow resolves its "arquivo" parameter against this base, so the construction is
		// read from beside the page.
		URL base = page.toURI().toURL();
		Applet applet = (Applet) Class.forName("belvoza.AppWindow").getDeclaredConstructor().newInstance();
		// The stub must be set before init, because AppWindow.init reads its parameters and
		// document base through it.
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame frame = new Frame(page.getName());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		frame.add(applet);
		applet.init();
		// The frame size includes its title bar and borders, hence the extra 40 pixels of height.
		frame.setSize(w, h + 40);
		frame.setVisible(true);
		applet.start();
	}
}
