package fr.lorvetor.openmap.util.propertyEditor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;

/**
 * A class to implement a property editor that has non mandatory
 * dependencies to some other property editors: their values are used
 * to make fill some list with possible choice, but the combination of
 * the values of those other property editor won't be used.
 * This kind of property editor permits to display different panels
 * depending on the value of another property editor dynamically
 */
public abstract class DependentPropertyEditor extends PropertyEditorSupport {

	/**
	 * @return the dependencies of this DependentPropertyEditor
	 */
	public abstract String[] getSources();

	/**
	 * tells to this DependentPropertyEditor that is has for source propertyEditor pe_source
	 * @param pe_source the property editor that will be used as the source of values
	 * @param propertyName the name of the property of origin
	 */
	public abstract void addSource(String propertyName, PropertyEditor pe_source);

	/**
	 * gives the property Change Listener of this property editor, that will be added to its dependencies
	 * @return the PropertyChangeListener
	 */
	public abstract PropertyChangeListener getListener();
}
