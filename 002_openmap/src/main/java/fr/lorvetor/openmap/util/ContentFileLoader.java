package fr.lorvetor.openmap.util;

import com.bbn.openmap.util.Debug;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads the content of text files.
 */
public class ContentFileLoader {

	/**
	 * @return the content of the file, or null if it can't be read
	 */
	public static String loadContent(File file) {
		try {
			// The bytes are decoded with the platform default charset, not a fixed one.
			return new String(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			Debug.error("ContentFileLoader: can't read " + file + ": " + e.getMessage());
			return null;
		}
	}
}
