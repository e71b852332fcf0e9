/*
 * Contract for layers that can supply a legend graphic, save and restore legend settings in
 * Properties under a prefix, and give a name. Its legendManager field is implicitly static and
 * final, so every implementing layer shares that one manager.
 */
package fr.lorvetor.openmap.util.legendable;

import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.LegendGUIManager;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphicList;

import java.util.Properties;

public interface LegendableLayer {
	
	public LegendGUIManager legendManager = new LegendGUIManager();
	
	public OMResizeableGraphicList getLegend(LegendLayer ll);
	
	public void setLegendProperties(String scalePrefix, Properties props);
	
	public Properties getLegendProperties(String prefix, Properties props);
	
	public String getName();
	
}
