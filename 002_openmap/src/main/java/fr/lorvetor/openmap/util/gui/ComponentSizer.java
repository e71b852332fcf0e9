/*
 * Gives a component the same minimum, preferred and maximum size, so layout managers keep it at
 * that size.
 */
package fr.lorvetor.openmap.util.gui;

import java.awt.Component;
import java.awt.Dimension;

public class ComponentSizer {

	public static void fixComponentSize(Component cp, Dimension d) {
		cp.setMinimumSize(d);
		cp.setPreferredSize(d);
		cp.setMaximumSize(d);
	}

}
