package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

/**
 * A visu whose representation uses a list of attributes (data column names),
 * one per color of its color scale (pies, histograms...).
 * The attributes panels edit it.
 */
public interface AttributesNames {

	/**
	 * @param i the rank of the attribute
	 * @return the name of the attribute #i, "" if there is none
	 */
	public String getName(int i);

	/**
	 * @return the number of attributes: by default, the number of ranks with a name
	 */
	public default int getNamesNumber() {
		int n = 0;
		// Counts ranks up to the first empty name, so a gap ends the count. getName must return ""
		// (not null) after the last attribute, or this loop never ends.
		while (!"".equals(getName(n))) {
			n++;
		}
		return n;
	}

	/**
	 * Set the names of the attributes used.
	 */
	public void setAttributesNames(String[] names);

	/**
	 * Refresh the representation after a change of the attributes or of their colors.
	 */
	public void refresh();
}
