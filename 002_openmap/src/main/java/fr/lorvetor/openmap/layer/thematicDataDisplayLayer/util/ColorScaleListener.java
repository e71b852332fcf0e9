package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorScalePanel;

/**
 * Interface to implement to receive a colorScaleChanged event 
 * from a color scale panel. 
 * Use ColorScalePanel.addColorScaleListener().
 */
public interface ColorScaleListener {

    /**
     * Called when the colors of the scale edited by the panel changed.
     * 
     * @param colorScalePanel the panel where the change happened
     */
    public void colorScaleChanged(ColorScalePanel colorScalePanel);

}
