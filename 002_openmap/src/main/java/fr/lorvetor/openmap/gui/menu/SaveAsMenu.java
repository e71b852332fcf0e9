/*
 * Builds the save-map menu from four export entries: GIF and PNG image items first, then SVG and
 * KML text items. Each entry pairs a label with the formatter that produces its output.
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.Environment;
import com.bbn.openmap.gui.AbstractOpenMapMenu;
import com.bbn.openmap.image.AcmeGifFormatter;
import com.bbn.openmap.image.PNGImageIOFormatter;

import fr.lorvetor.openmap.dataStorage.kml.KMLExporter;
import fr.lorvetor.openmap.util.AbstractTextFormatter;
import fr.lorvetor.openmap.util.SVGFormatter;

import javax.swing.JMenu;

public class SaveAsMenu extends AbstractOpenMapMenu {
	/**
	 * Looked up once, when the class is loaded, and used as the title by the no-argument
	 * constructor.
	 */
	private static String title = Environment.getI18n().get(SaveAsMenu.class,
			"SaveMapAs", "Save map as");

	public SaveAsMenu() {
		this(title);
	}

	public SaveAsMenu(String title) {
		super(title);
		add(new SaveAsImageMenuItem("GIF", new AcmeGifFormatter()));
		add(new SaveAsImageMenuItem("PNG", new PNGImageIOFormatter()));
		// The helpers take the target menu as a parameter, so they can add the same text-export
		// entries to any JMenu.
		addSVGMenuItem(this);
		addKmlMenuItem(this);
	}

	public void addSVGMenuItem(JMenu menu) {
		AbstractTextFormatter formatter = new SVGFormatter();
		menu.add(new SaveAsTextMenuItem("Real SVG", formatter));
	}
	
	public void addKmlMenuItem(JMenu menu) {
		AbstractTextFormatter formatter = new KMLExporter();
		menu.add(new SaveAsTextMenuItem("KML", formatter));
	}

}
