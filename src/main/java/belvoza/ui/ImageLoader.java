package belvoza.ui;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Carrega as imagens do programa (pasta belvoza/images/ do class path).
 */
public class ImageLoader {
	private static final String FOLDER = "/belvoza/images/";

	/** Imagem de nome dado, ou null quando não existe ou não pôde ser lida. */
	public static Image load(String name) {
		// The leading slash makes the path absolute in the class path.
		URL url = ImageLoader.class.getResource(FOLDER + name);
		if (url == null) {
			System.err.println("Erro: imagem não encontrada: " + name);
			return null;
		}
		try {
			// ImageIO.read returns a fully decoded image, or null, with no message, when no reader
			// fits the format.
			return ImageIO.read(url);
		} catch (Exception e) {
			System.err.println("Erro: imagem " + name + ": " + e);
			return null;
		}
	}

	/** Espera a imagem carregar; false quando o carregamento falhou. */
	public static boolean waitFor(Component c, Image image) {
		if (image == null) {
			return false;
		}
		// Each call uses its own tracker, with the image under id 0.
		MediaTracker tracker = new MediaTracker(c);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			// An interrupted wait counts as a failure.
			return false;
		}
		return !tracker.isErrorID(0);
	}
}
