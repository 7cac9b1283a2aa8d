package belvoza.ui;

import java.io.File;

/**
 * Cria um nome de arquivo n&atilde;o-existente.
 */
public class FileNames {
	/** @param extension Extens&atilde;o do nome de arquivo a ser gerado.
	* @return Um nome de arquivo &uacute;nico no diret&oacute;rio corrente.
	*/
	public static String uniqueFileName ( String extension ) {
		File dir = new File(".");
		int i = 1;
		boolean file_exists;
		// Tries construcao1, construcao2, and so on, returning the first name absent from the
		// listing.
		String filename = "construcao" + i + "." + extension;
		if (dir.isDirectory()) {
			// The directory is listed once. If "." is not a directory, construcao1 is returned
			// without checking.
			String[] list = dir.list();
			do {
				file_exists = false;
				for ( int k=0; k<list.length; k++)
					if (filename.equals(list[k])){
						file_exists=true;
						break;
					}
				if (!file_exists) return filename;
				else filename = "construcao" + ++i + "." + extension;
			} while (true);
		} else return filename;
	}
}
