package fr.lorvetor.openmap.util.classification;

/**
 * Listener of the changes of a classification (new classification, new number
 * of classes, new breaks...).
 */
public interface ClassificationListener {

	/**
	 * Called when the classification changed.
	 * 
	 * @param source the object at the origin of the change
	 */
	public void classificationChanged(Object source);
}
