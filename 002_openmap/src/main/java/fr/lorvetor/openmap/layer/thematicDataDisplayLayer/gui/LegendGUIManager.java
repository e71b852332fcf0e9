/*
 * Remembers, per panel name, whether a collapsible legend panel was last opened or closed, as open
 * and close events arrive.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import java.util.HashMap;
import java.util.Map;

public class LegendGUIManager implements CollapsablePanelsListener
{
	public enum state { open, close };

	private Map<String, state> stateLegendPanels;

	public LegendGUIManager() { stateLegendPanels = new HashMap<String, state>(); }

	@Override
	public void panelOpened(String tvName) { stateLegendPanels.put(tvName, state.open); }

	@Override
	public void panelClosed(String tvName) { stateLegendPanels.put(tvName, state.close); }

	public boolean isOpened(String tvName)
	{
		// A name never reported counts as open, so isOpened returns true until a close event
		// arrives for it.
		return stateLegendPanels.get(tvName) == null || stateLegendPanels.get(tvName) == state.open;
	}
}
