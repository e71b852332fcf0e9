package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;

/**
 * A visu whose symbols can be moved away from their location:
 * the offsets are kept by its Offseter.
 */
public interface Offsetable extends VisuWithMouseListener {

	/**
	 * @return the offseter keeping the offsets of the symbols
	 */
	public Offseter getOffseter();
}
