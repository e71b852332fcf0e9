package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

/**
 * Interface to implement to receive a resizerChanged event 
 * from a resizer. 
 * Use Resizer.addResizerListener().
 */
public interface ResizerListener {

    /**
     * Called with the resizer whose scale or size mode has just changed.
     */
    public void resizerChanged(Resizer resizer);

}
