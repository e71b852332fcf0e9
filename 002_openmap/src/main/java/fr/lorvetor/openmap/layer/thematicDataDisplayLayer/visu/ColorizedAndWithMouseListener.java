/*
 * Adds a control-point mouse listener to the Colorized base. It is created per instance with this
 * object as its owner, and is returned both as that listener and as the MapMouseListener.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.event.MapMouseListener;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicMouseControlPointsListener;

public class ColorizedAndWithMouseListener
		extends Colorized {
	
	protected ThematicMouseControlPointsListener mouseControlPointsListener = new ThematicMouseControlPointsListener(this);
	
	
	public ColorizedAndWithMouseListener(ThematicDataDisplayLayer layer, String name){
		// Uses an empty type name.
		this(layer,name,"");
	}
	
	public ColorizedAndWithMouseListener(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
		
	}

	public ThematicMouseControlPointsListener getMouseControlPointsListener() {
		return mouseControlPointsListener;
	}
	
	
	public MapMouseListener getMapMouseListener(){
		return mouseControlPointsListener;
	}
	
	
}
