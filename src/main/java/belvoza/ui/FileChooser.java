/*
 * Wraps the AWT file dialog with the application's colors, a bold 10-point font, a pre-filled file
 * name and an optional filter on file-name endings. Constructors hand their arguments to
 * FileDialog, record the document name in the static defaultFileName and then call configure.
 */
package belvoza.ui;

import belvoza.BelvoZa;
import belvoza.text.Messages;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

public class FileChooser extends FileDialog {

	/**
	 * Shared by all instances: each constructor that takes a name overwrites it, and configure
	 * pre-fills the file field from it, so the frame-only constructor reuses the last name given.
	 */
	public static String defaultFileName = "example.geo";

	public MessageDialog geoWriter = null;

	private static final Color backgroundColor = Palette.background;

	/**
	 * Creates a MessageDialog for inText with mode 1 and keeps it in geoWriter.
	 */
	public synchronized void startSaving(BelvoZa c, String inText, String outFileName, int clearText) {
		geoWriter = new MessageDialog(c, inText, 1);
	}

	private void configure(final String extension) {
		if (extension != null) {
			// Matches on the name's ending only, so an extension of ".geo" accepts "example.geo".
			FilenameFilter fileFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(extension);
				}
			};
			setFilenameFilter(fileFilter);
		}

		this.setBackground(FileChooser.backgroundColor);
		this.setForeground(Palette.foreground);
		this.setFont(new Font("Arial", Font.BOLD, 10));
		this.setFile(FileChooser.defaultFileName);

		// Keeps the title that was passed to the constructor; a chooser made without one is titled Open.
		String title = Messages.get("msgMenuAbrir");
		if (getTitle().length() == 0)
			this.setTitle(title);
	}

	public FileChooser(Frame frame) {
		super(frame);
		this.configure(null);
	}

	/**
	 * The name argument serves both as the dialog title and as the default file name.
	 */
	public FileChooser(Frame frame, String name, final String extension) {
		super(frame, name);
		FileChooser.defaultFileName = name;
		this.configure(extension);
	}

	public FileChooser(Frame f, String inTitle, String docName, int mode) {
		super(f, inTitle, mode);
		FileChooser.defaultFileName = docName;
		this.configure(null);
	}

	public FileChooser(Frame f, String inTitle, String docName, final String extension, int mode) {
		super(f, inTitle, mode);
		FileChooser.defaultFileName = docName;
		this.configure(extension);
	}
}
