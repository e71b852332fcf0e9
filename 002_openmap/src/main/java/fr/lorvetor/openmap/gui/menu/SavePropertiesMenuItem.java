/*
 * Saves the current session as an OpenMap properties file. On click the user picks a file, and
 * printOpenMapProperties streams the MapHandler components' properties to it. It then appends the
 * first MapBean's projection class, openmap.Debug, openmap.Title, and a line setting the atlas
 * property to false for each ThemaMapPanelsManager component. The static method closes the stream
 * it is given and returns the created Properties, so it works with any OutputStream.
 */
package fr.lorvetor.openmap.gui.menu;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.menu.MapHandlerMenuItem;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.gui.ThemaMapPanelsManager;
import fr.lorvetor.openmap.util.UnicodePrintStream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Save MapView properties.
 */
public class SavePropertiesMenuItem extends MapHandlerMenuItem implements
		ActionListener {
	private String titleString;
	private String saveProperties = "Save";
	

	public SavePropertiesMenuItem(String initString) {
		super(initString);
		this.titleString = initString;
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent ae) {
		// Without a MapHandler nothing is saved. The error is logged only when "menu" debugging is
		// on.
		if (mapHandler == null) {
			if (Debug.debugging("menu")) {
				Debug.error("SavePropertiesMenuItem: no Map Handler to use");
			}

			return;
		}

		String saveString = ThemaMapFileChooserManager
				.propertiesSaveDialog(this.titleString);

		if (saveString == null || saveString.length() == 0) {
			return;
		}

		File file = new File(saveString);
		FileOutputStream fos;
		try {
			// Opening the stream creates or truncates the file. Ownership passes to
			// printOpenMapProperties, which closes it.
			fos = new FileOutputStream(file);
		} catch (IOException e) {
			Debug.error(e.getMessage());
			return;
		}
		
		printOpenMapProperties(fos, mapHandler);
	}

	/**
	 * Prints the properties of the components of mapHandler to os, then closes it.
	 * @return the properties created for the components
	 */
	public static Properties printOpenMapProperties(OutputStream os, MapHandler mapHandler) {
		// Closing ps at the end also closes os, so callers must not write to os afterwards.
		PrintStream ps = new UnicodePrintStream(os);

		// The library writes the component properties to ps and returns them, and the atlas loop
		// below reads the returned set.
		Properties createdProperties = PropertyHandler.createOpenMapProperties(mapHandler, ps);

		ps.println("####");

		// The loop stops at the first MapBean. If none exists, o holds the last element or null,
		// which is why the type is checked again below.
		Iterator it = mapHandler.iterator();
		Object o = null;
		while (it.hasNext()) {
			o = it.next();
			if (o instanceof MapBean) {
				break;
			}
		}
		if (o instanceof MapBean) {
			Projection proj = ((MapBean) o).getProjection();
			ps.println("openmap.Projection" + "="
					+ proj.getClass().getName());
		}

		// Environment here is the fr.lorvetor class imported above, not OpenMap's Environment.
		ps.println("openmap.Debug="
				+ Environment.get("openmap.Debug"));
		ps.println("openmap.Title="
				+ Environment.get("openmap.Title"));
		
		// disable the atlas of any ThemaMapPanelsManager component
		String[] comp = PropUtils.stringArrayFromProperties(createdProperties, "components", " \t");
        // The components value is split on spaces and tabs into the component prefixes.
        for (String c : comp) {
        	// The class value must equal this exact fully qualified name. For example, a component
        	// "panels" with that panels.class value gets the line
        	// panels.<atlasPropertyString>=false.
        	if ("fr.lorvetor.openmap.gui.ThemaMapPanelsManager".equals(createdProperties.get(c+".class"))) {
        		ps.println("###\n"+c + "."
    					+ ThemaMapPanelsManager.atlasPropertyString + "=false\n");
        	}
        }

		ps.close();
		return createdProperties;
	}
}
