package fr.lorvetor.openmap.util;

import javax.swing.ImageIcon;

/**
 * Utilities shared by the ThemaMap classes.
 */
public class Util {

	/** The folder of the ThemaMap images, in the class path. */
	public static final String imagesPath = "/fr/lorvetor/openmap/data/images/";

	public static ImageIcon loadIcon(String name) {
		return new ImageIcon(Util.class.getResource(imagesPath + name));
	}
}
