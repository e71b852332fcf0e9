package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

/**
 * Interface to implement to receive an offseterChanged event 
 * from an offseter. 
 * Use Offseter.addOffseterListener().
 */
public interface OffseterListener {

    /**
     * Called with the offseter that changed, so a listener of several offseters can tell them
     * apart.
     */
    public void offseterChanged(Offseter offseter);

}
