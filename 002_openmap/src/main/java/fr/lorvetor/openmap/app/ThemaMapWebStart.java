package fr.lorvetor.openmap.app;

import com.bbn.openmap.gui.MapPanel;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.gui.SplashScreen;

import javax.swing.UIManager;

/**
 * Same as ThemaMap for the Web Start context - ThemaMap with one parameter: an
 * alternative property file
 */
public class ThemaMapWebStart {

	/** The address the project files are read from: the "themamap.webStartBase" system property, if set. */
	public static final String baseAddress = System.getProperty("themamap.webStartBase", "http://maps.example/wp-includes/themamapws/");
	/**
	 * Resolved against baseAddress, which can be overridden by the system property.
	 */
	public static final String defaultPropertiesFile = baseAddress + "openmap.properties";
	protected MapPanel mapPanel;

	/**
	 * Running from launcher allows adding request properties
	 *
	 * @param args
	 *            provide a properties url on the GUI launcher to load custom
	 *            working data
	 */
	public static void main(String[] args) {
		try {
			SplashScreen splash = new SplashScreen();
			splash.show();
			// Set before the map is created so its Metal components use plain, non-bold fonts.
			UIManager.put("swing.boldMetal", Boolean.FALSE);
			String propertiesFile = defaultPropertiesFile;
			// Exactly one argument is appended to baseAddress with no separator added. For
			// example, base + "x.properties". Any other argument count uses the default file.
			if (args.length == 1) {
				propertiesFile = baseAddress + args[0];
			}
			Environment.setJWS(true);
			ThemaMap.create(propertiesFile);
			// The splash closes only after create returns normally.
			splash.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
