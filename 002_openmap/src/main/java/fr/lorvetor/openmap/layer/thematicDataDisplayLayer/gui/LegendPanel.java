package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;

import javax.swing.JPanel;

/**
 * Le panel de la couche d'affichage de données thématiques. 
 */
public class LegendPanel extends JPanel
{
	/**
	 * Constructeur. 
	 *  
	 * @param layer Layer. 
	 */
	public LegendPanel(ThematicDataDisplayLayer layer)
	{ }
}
