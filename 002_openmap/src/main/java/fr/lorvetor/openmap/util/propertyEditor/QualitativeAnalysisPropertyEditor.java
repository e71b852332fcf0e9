/*
 * Edits the settings of one fixed data storage class. Instead of showing a type list,
 * getCustomEditor creates that storage right away and shows its Inspector form without the default
 * buttons.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class QualitativeAnalysisPropertyEditor extends DataStoragePropertyEditor {

	@Override
	protected String getDSClassName() {
		return "fr.lorvetor.openmap.dataStorage.QualitativeAnalysisDataStorage";
	}

	@Override
	public Component getCustomEditor() {

		JPanel panel = new JPanel();
		final JPanel dsPanel = new JPanel();
		dsPanel.setLayout(new BoxLayout(dsPanel, BoxLayout.Y_AXIS));

		// Each call creates a new storage and resets prefix from its property prefix.
		DataStorage ds = Util.createDataStorage(getDSClassName(), this);
		prefix = PropUtils.getScopedPropertyPrefix(ds.getPropertyPrefix());
		JComponent component = inspector.createPropertyGUI(ds);
		component.remove(((BorderLayout) component.getLayout()).getLayoutComponent(component, BorderLayout.SOUTH));
		panel.setVisible(false);
		dsPanel.removeAll();
		dsPanel.add(component);
		panel.setVisible(true);

		panel.add(dsPanel);
		panel.setPreferredSize(new Dimension(500, 300));
		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}
}
