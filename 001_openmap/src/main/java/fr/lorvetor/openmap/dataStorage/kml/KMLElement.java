package fr.lorvetor.openmap.dataStorage.kml;

/**
 * Describes element which export element as KML
 *
 */
public interface KMLElement {

	/**
	 * Writes the element through KMLWriter
	 * @param writer the {@link KMLWriter} to use
	 */
	void exportWithStax(KMLWriter writer);

}
