/*
 * Subclass of OpenMap's own SaveAsMenu that adds a KML text-export entry to whatever the base menu
 * builds. Its default title is a fixed string and does not come from an i18n lookup.
 */
package fr.lorvetor.openmap.gui.menu;

import fr.lorvetor.openmap.dataStorage.kml.KMLExporter;
import fr.lorvetor.openmap.util.AbstractTextFormatter;
import fr.lorvetor.openmap.util.SVGFormatter;

import javax.swing.JMenu;

public class SaveAsMenuJWS extends com.bbn.openmap.gui.menu.SaveAsMenu {

	public SaveAsMenuJWS() {
		this("Sauvegarder en tant que");
	}

	public SaveAsMenuJWS(String title) {
		super(title);
		addKmlMenuItem(this);
	}

	/**
	 * Adds a "Real SVG" entry backed by a new SVGFormatter to the given menu.
	 */
	public void addSVGMenuItem(JMenu menu) {
		AbstractTextFormatter formatter = new SVGFormatter();
		menu.add(new SaveAsTextMenuItem("Real SVG", formatter));
	}
	
	public void addKmlMenuItem(JMenu menu){
		AbstractTextFormatter formatter = new KMLExporter();
		menu.add(new SaveAsTextMenuItem("KML", formatter));
	}

}
