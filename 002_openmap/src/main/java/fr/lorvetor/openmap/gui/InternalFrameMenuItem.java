/*
 * A menu item for internalizing frames whose label is the i18n entry "title" for this class. It
 * falls back to "Internalize frames" and replaces the "Internalize" given to the superclass.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.gui.menu.MapHandlerMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InternalFrameMenuItem extends MapHandlerMenuItem {

    protected static I18n i18n = Environment.getI18n();
	public final static String TITLE_PROPERTY_NAME = "title";

	public InternalFrameMenuItem() {
		super("Internalize");

		setText(i18n.get(InternalFrameMenuItem.class, TITLE_PROPERTY_NAME, "Internalize frames"));
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		});
	}

}
