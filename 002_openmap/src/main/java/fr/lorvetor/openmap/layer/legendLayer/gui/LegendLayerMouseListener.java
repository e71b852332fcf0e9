/*
 * Sets the LegendLayer's dragging flag before the inherited press handling runs and clears it
 * before the inherited release handling runs; the inherited result is returned unchanged.
 */
package fr.lorvetor.openmap.layer.legendLayer.gui;

import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;

import java.awt.event.MouseEvent;

/**
 * Marque la couche legende en cours de drag entre press et release.
 */
public class LegendLayerMouseListener extends MouseControlPointsListener {
	protected LegendLayer legendLayer;
	
	public LegendLayerMouseListener(LegendLayer ll) { legendLayer= ll; }
	
	@Override	
	public boolean mousePressed(MouseEvent e) {
		legendLayer.setDragging(true);
		return super.mousePressed(e);
	}

	@Override
	public boolean mouseReleased(MouseEvent e) {
		legendLayer.setDragging(false);
		return super.mouseReleased(e);
	}


}
