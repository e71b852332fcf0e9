package fr.lorvetor.openmap.gui;

import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.BasicMapPanel;

/**
 * The ThemaMap map panel: the map, with the components that the properties
 * name around it.
 */
public class ThemaMapPanel extends BasicMapPanel {

	public ThemaMapPanel(PropertyHandler propertyHandler, boolean delayCreation) {
		super(propertyHandler, delayCreation);
	}
}
