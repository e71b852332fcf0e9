package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * The OpenMap Inspector, for the ThemaMap property editors:
 * <ul>
 * <li>a {@link DependentPropertyEditor} gets the editors of its sources, and
 * listens to their changes;</li>
 * <li>a property editor that is a PropertyConsumer gets the properties of
 * the inspected consumer (with the property key as prefix) before its value,
 * and its own properties are added to the collected ones.</li>
 * </ul>
 */
public class Inspector extends com.bbn.openmap.util.propertyEditor.Inspector {

	public Inspector() {
		super();
	}

	@Override
	public JComponent createPropertyGUI(PropertyConsumer pc) {
		// super builds the editors and sets their values first. This loop only completes the
		// ThemaMap editors.
		JComponent gui = super.createPropertyGUI(pc);
		Properties values = pc.getProperties(new Properties());
		String prefix = PropUtils.getScopedPropertyPrefix(pc);
		for (Map.Entry<String, PropertyEditor> e : editors.entrySet()) {
			PropertyEditor editor = e.getValue();
			boolean setAgain = false;
			if (editor instanceof PropertyConsumer) {
				((PropertyConsumer) editor).setProperties(prefix + e.getKey(), values);
				setAgain = true;
			}
			if (editor instanceof DependentPropertyEditor) {
				DependentPropertyEditor dependent = (DependentPropertyEditor) editor;
				PropertyChangeListener listener = dependent.getListener();
				for (String source : dependent.getSources()) {
					PropertyEditor sourceEditor = editors.get(source);
					// A source with no editor in this inspector is skipped without a message.
					if (sourceEditor != null) {
						dependent.addSource(source, sourceEditor);
						sourceEditor.addPropertyChangeListener(listener);
					}
				}
				setAgain = true;
			}
			// Each adjusted editor gets the property value again, "" when it has none, since its
			// first value came before its sources and properties.
			if (setAgain) {
				// now that the editor knows its sources and properties
				editor.setValue(values.getProperty(prefix + e.getKey(), ""));
			}
		}
		return gui;
	}

	@Override
	public Properties collectProperties() {
		Properties props = super.collectProperties();
		for (PropertyEditor editor : editors.values()) {
			// Consumer editors add their own keys to the collected properties and may replace keys
			// of the same name.
			if (editor instanceof PropertyConsumer) {
				((PropertyConsumer) editor).getProperties(props);
			}
		}
		return props;
	}
}
