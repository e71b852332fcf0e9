package fr.lorvetor.openmap.util;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.swing.ImageIcon;

/**
 * Utilities shared by the ThemaMap classes.
 */
public class Util {

	/** The folder of the ThemaMap images, in the class path. */
	public static final String imagesPath = "/fr/lorvetor/openmap/data/images/";

	/** The image of the program's images folder, else the image file, class path resource or URL of that name. */
	public static ImageIcon loadIcon(String name) {
		// The program's images folder is tried before the other places named in the javadoc.
		URL url = Util.class.getResource(imagesPath + name);
		return new ImageIcon(url != null ? url : getURLforFileName(name));
	}

	// ################ Names and booleans ################

	/**
	 * @return the class name of o, without its package
	 */
	public static String className(Object o) {
		if (o == null) {
			return "null";
		}
		String name = o.getClass().getName();
		// A class in the default package keeps its whole name, and a nested class keeps
		// "Outer$Inner".
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * @return true if s is "true", "yes", "on" or "1" (whatever the case)
	 */
	public static boolean isTrue(String s) {
		if (s == null) {
			return false;
		}
		// Only the exact "1" counts among the digits, so "01" is false.
		s = s.trim();
		return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s) || "1".equals(s);
	}

	// ################ Numbers ################

	/** How many number format errors parseDouble reports before keeping quiet. */
	public static final int maxNumberFormatExceptionOutput = 10;

	/**
	 * This counter is static, so it is shared by all callers. It is reset only by
	 * resetMaxNumberFormatExceptionOutput.
	 */
	private static int numberFormatExceptionOutput = 0;

	/**
	 * Lets parseDouble report again its number format errors (call it before
	 * and after parsing a column of values).
	 */
	public static void resetMaxNumberFormatExceptionOutput() {
		numberFormatExceptionOutput = 0;
	}

	/**
	 * The value of o as a double: a Number, or a String (the decimal separator
	 * may be a comma). null is 0; a blank string or a value that is not a
	 * number is NaN (the first maxNumberFormatExceptionOutput errors are
	 * reported).
	 */
	public static Double parseDouble(Object o) {
		if (o == null) {
			return 0.0;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		// When the first parse fails, the commas are read as decimal points: "3,5" gives 3.5, but
		// "1,234.5" becomes "1.234.5", which is NaN.
		String s = o.toString().trim();
		if (s.length() == 0) {
			return Double.NaN;
		}
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			try {
				return Double.parseDouble(s.replace(',', '.'));
			} catch (NumberFormatException e2) {
				numberFormatExceptionOutput++;
				if (numberFormatExceptionOutput <= maxNumberFormatExceptionOutput) {
					Debug.error("Util.parseDouble: \"" + s + "\" is not a number");
				}
				// The notice is printed once, right after the 10th error, which is still reported.
				if (numberFormatExceptionOutput == maxNumberFormatExceptionOutput) {
					Debug.error("Util.parseDouble: further number format errors are not reported");
				}
				return Double.NaN;
			}
		}
	}

	/**
	 * @return d rounded to the closest int (0 for NaN)
	 */
	public static int toInt(double d) {
		// Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(d);
	}

	/**
	 * @return true if a and b differ by epsilon at most
	 */
	public static boolean equals(double a, double b, double epsilon) {
		// A NaN operand is never equal to anything, whatever epsilon is.
		return Math.abs(a - b) <= epsilon;
	}

	public static int compare(double d1, double d2) {
		return Double.compare(d1, d2);
	}

	/**
	 * Compares two values: numerically when both are numbers (or strings of
	 * numbers), else with their natural order when they are of the same
	 * class, else as strings.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compare(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			// null sorts before any other value, and two nulls are equal.
			return o1 == null ? (o2 == null ? 0 : -1) : 1;
		}
		if (o1 instanceof Number && o2 instanceof Number) {
			return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
		}
		// Strings are left out here, so that numeric strings compare by value below: "10" after
		// "9".
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass() && !(o1 instanceof String)) {
			return ((Comparable) o1).compareTo(o2);
		}
		String s1 = o1.toString();
		String s2 = o2.toString();
		try {
			// Values of different classes get here too, e.g. the Integer 5 against the String "7".
			// If either one is not a number, they compare as strings.
			return Double.compare(Double.parseDouble(s1.trim()), Double.parseDouble(s2.trim()));
		} catch (NumberFormatException e) {
			return s1.compareTo(s2);
		}
	}

	// ################ Text ################

	private static final FontRenderContext fontRenderContext = new FontRenderContext(null, true, true);

	/**
	 * @return the bounds of text drawn with font
	 */
	public static Rectangle2D getStringBounds(String text, Font font) {
		// The shared context has no transform and uses antialiasing and fractional metrics, so the
		// bounds don't depend on a screen.
		return font.getStringBounds(text == null ? "" : text, fontRenderContext);
	}

	/**
	 * @return the width of text drawn with the font of g
	 */
	public static int getStringWidth(String text, Graphics g) {
		return g.getFontMetrics().stringWidth(text);
	}

	/**
	 * Escapes the backslashes, tabulations, new lines, and the ';' and '='
	 * that separate the properties in a list of properties. The carriage
	 * returns stay: they separate the lists of files inside a property
	 * (ShapeFileDataStorage, SharedDataStorage).
	 * 
	 * @see #unEscapePropertyString(String)
	 */
	public static String escapePropertyString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder res = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\':
				res.append("\\\\");
				break;
			case '\t':
				res.append("\\t");
				break;
			case '\n':
				res.append("\\n");
				break;
			case ';':
			case '=':
				res.append(String.format("\\u%04x", (int) c));
				break;
			default:
				res.append(c);
			}
		}
		return res.toString();
	}

	/**
	 * Replaces the escape sequences (\\, \t, \n, \r, \\uXXXX) by their
	 * characters.
	 * 
	 * @see #escapePropertyString(String)
	 */
	public static String unEscapePropertyString(String s) {
		if (s == null || s.indexOf('\\') < 0) {
			return s;
		}
		StringBuilder res = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash at the very end is kept as is.
			if (c != '\\' || i == s.length() - 1) {
				res.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 't':
				res.append('\t');
				break;
			case 'n':
				res.append('\n');
				break;
			case 'r':
				res.append('\r');
				break;
			case 'u':
				if (i + 4 < s.length()) {
					try {
						res.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (NumberFormatException e) {
					}
				}
				res.append(c);
				break;
			default:
				// This case also turns "\\" back into one backslash, and drops the backslash
				// before any other char.
				res.append(c);
			}
		}
		return res.toString();
	}

	// ################ Data storages ################

	/**
	 * Creates a data storage of the named class, without properties.
	 * 
	 * @return null if it can't be created
	 */
	public static DataStorage createDataStorage(String className, DataStorageListener dsl) {
		if (className == null || className.trim().length() == 0) {
			Debug.error("Util.createDataStorage: no data storage class");
			return null;
		}
		try {
			return createDataStorage(Class.forName(className.trim()), dsl);
		} catch (ClassNotFoundException e) {
			Debug.error("Util.createDataStorage: unknown class " + className);
			return null;
		}
	}

	/**
	 * Creates a data storage of the class, with its constructor taking the
	 * DataStorageListener, without properties.
	 * 
	 * @return null if it can't be created
	 */
	public static DataStorage createDataStorage(Class<?> dsClass, DataStorageListener dsl) {
		try {
			// The class needs a public constructor taking a DataStorageListener. Any failure,
			// including a class that is not a DataStorage, gives null.
			Constructor<?> constructor = dsClass.getConstructor(DataStorageListener.class);
			return (DataStorage) constructor.newInstance(dsl);
		} catch (Exception e) {
			Debug.error("Util.createDataStorage: can't create a " + dsClass.getName() + ": " + e);
			return null;
		}
	}

	/**
	 * Creates a data storage of the named class and sets its properties.
	 * 
	 * @return null if it can't be created
	 */
	public static DataStorage loadDataStorage(String className, String prefix, Properties properties,
			DataStorageListener dsl) {
		DataStorage ds = createDataStorage(className, dsl);
		if (ds != null) {
			ds.setProperties(prefix, properties);
		}
		return ds;
	}

	// ################ Files ################

	/**
	 * An input stream, and the length of its content (-1 if unknown).
	 */
	public static class InputStreamAndLength {
		public final InputStream in;
		public final long length;

		public InputStreamAndLength(InputStream in, long length) {
			this.in = in;
			this.length = length;
		}
	}

	/**
	 * @return the class path resource, else the file, else the URL of that
	 *         name; null if none of them
	 */
	public static URL getResourceOrFileOrURL(String name) throws MalformedURLException {
		return PropUtils.getResourceOrFileOrURL(name);
	}

	/**
	 * Like getResourceOrFileOrURL(name), but a relative file name is first
	 * looked for in searchURI (the folder of the properties file).
	 */
	public static URL getResourceOrFileOrURL(String name, URI searchURI) throws MalformedURLException {
		// searchURI is used only for a relative name, a file: URI and a file that exists.
		// Otherwise the usual lookup applies.
		if (name != null && searchURI != null && "file".equals(searchURI.getScheme())
				&& !new File(name).isAbsolute()) {
			File file = new File(new File(searchURI), name);
			if (file.exists()) {
				return file.toURI().toURL();
			}
		}
		return getResourceOrFileOrURL(name);
	}

	/**
	 * @return the URL of the file (or class path resource, or URL); null if
	 *         the name is not valid
	 */
	public static URL getURLforFileName(String fileName) {
		try {
			URL url = getResourceOrFileOrURL(fileName);
			// When nothing is found, a file URL is built anyway, so a missing file still gives a
			// URL, not null.
			return url != null ? url : new File(fileName).toURI().toURL();
		} catch (MalformedURLException e) {
			Debug.error("Util.getURLforFileName: " + fileName + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Looks for the file as given, then in the directories of the class path,
	 * then as a class path resource.
	 * 
	 * @return the path of the file found, else path
	 */
	public static String locateFile(String path) {
		// A path found as given is returned unchanged.
		if (path == null || path.length() == 0 || new File(path).exists()) {
			return path;
		}
		for (String dir : DataStorage.getClassPathDirectories()) {
			File file = new File(dir, path);
			if (file.exists()) {
				return file.getPath();
			}
		}
		URL url = Util.class.getClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
		// A resource inside a jar is not a file: URL, so it is skipped and path is returned.
		if (url != null && "file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI()).getPath();
			} catch (Exception e) {
			}
		}
		return path;
	}

	/**
	 * Opens the class path resource, file or URL of that name; with
	 * uncompress, a ".gz" content is uncompressed.
	 * 
	 * @param ds the data storage that reads it (for the error messages), may be null
	 * @return the stream is null if it can't be opened
	 */
	public static InputStreamAndLength open(String name, boolean uncompress, DataStorage ds) {
		// An empty name gives a null stream without any error message.
		if (name == null || name.length() == 0) {
			return new InputStreamAndLength(null, -1);
		}
		try {
			URL url = getResourceOrFileOrURL(name);
			if (url == null) {
				Debug.error((ds == null ? "" : ds + ": ") + name + " not found");
				return new InputStreamAndLength(null, -1);
			}
			URLConnection connection = url.openConnection();
			InputStream in = connection.getInputStream();
			// Whether to uncompress depends on the name only, whatever its case. The length stays
			// that of the compressed content.
			if (uncompress && name.toLowerCase().endsWith(".gz")) {
				in = new GZIPInputStream(in);
			}
			return new InputStreamAndLength(in, connection.getContentLengthLong());
		} catch (IOException e) {
			Debug.error((ds == null ? "" : ds + ": ") + "can't open " + name + ": " + e.getMessage());
			return new InputStreamAndLength(null, -1);
		}
	}

	/**
	 * @return the stream of that name (see open(String, boolean, DataStorage)), or null
	 */
	public static InputStream open(String name, boolean uncompress) {
		return open(name, uncompress, null).in;
	}

	/**
	 * @return the stream of that name, as is, or null
	 */
	public static InputStream open(String name) {
		return open(name, false);
	}

	/**
	 * Opens the file of that name; if it can't be, the file found by
	 * locateFile.
	 * 
	 * @return null if neither can be opened
	 */
	public static InputStream openWithFailOver(String name, boolean uncompress, DataStorage ds) {
		InputStream in = open(name, uncompress, ds).in;
		if (in == null && name != null) {
			String located = locateFile(name);
			// The second try is made only when locateFile found another path.
			if (!located.equals(name)) {
				Debug.message("DataStorage", "Util.openWithFailOver: " + name + " => " + located);
				in = open(located, uncompress, ds).in;
			}
		}
		return in;
	}
}
