/*
 * Lets the user choose a data storage type from a fixed list, shows that storage's own Inspector
 * form and turns the result into one text value. Choosing an entry creates the matching class,
 * records its scoped prefix and swaps its form into the panel. getAsText then reads the combo box
 * and the Inspector's collected properties, so it depends on getCustomEditor having run. Static
 * helpers build the same kind of Inspector form, without its default buttons, for any
 * PropertyConsumer.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DataStoragePropertyEditor extends PropertyEditorSupport implements DataStorageListener {

	// names shown to the user, in the same order as dataStoragesClassNameList
	public final static String[] dataStoragesNameList = new String[] { "CSVFile", "Shape", "Dbf", "XmlTable", "Postgis", "GML", "Mif",
			"Shared", "NetCDF Grid", "JDBC", "JSON" };
	/**
	 * Parallel to dataStoragesNameList: the combo box index picks the class name, so both arrays
	 * must keep the same length and order.
	 */
	public final static String[] dataStoragesClassNameList = new String[] { "fr.lorvetor.openmap.dataStorage.CSVFileDataStorage",
			"fr.lorvetor.openmap.dataStorage.shapefile.ShapeFileDataStorage", "fr.lorvetor.openmap.dataStorage.shapefile.DbfDataStorage",
			"fr.lorvetor.openmap.dataStorage.xmltable.XmlTableDataStorage", "fr.lorvetor.openmap.dataStorage.postgis.PostgisDataStorage",
			"fr.lorvetor.openmap.dataStorage.gml.GMLDataStorage", "fr.lorvetor.openmap.dataStorage.mif.MifDataStorage",
			"fr.lorvetor.openmap.dataStorage.SharedDataStorage", "fr.lorvetor.openmap.dataStorage.NetCDFDataStorage",
			"fr.lorvetor.openmap.dataStorage.JDBCDataStorage", "fr.lorvetor.openmap.dataStorage.JSONDataStorage" };
	/**
	 * Separators of the flat text built by getAsText, as key=value;key2=value2;.
	 */
	public static final String keyValueSeparator = "=";
	public static final String propertySeparator = ";";

	public static final String CONFIGURE_PROPERTY_STRING = "configure";

	protected I18n i18n = new BasicI18n();
	protected JComboBox listJCB;
	protected Inspector inspector = new Inspector();
	/**
	 * Scoped prefix of the last created storage, put before the class key in getAsText and
	 * reassigned on each creation.
	 */
	protected String prefix = " ";

	/**
	 * Always returns true to allow custom editors to be used for this editor object.
	 */
	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * This method provides the Component that will allow for the editing of a Property.
	 * 
	 * @return a Component customized to display information on the Property being edited
	 */
	@Override
	public Component getCustomEditor() {

		JPanel panel = new JPanel();
		final JPanel dsPanel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		dsPanel.setLayout(new BoxLayout(dsPanel, BoxLayout.Y_AXIS));

		listJCB = new JComboBox<String>(dataStoragesNameList);
		listJCB.setToolTipText(i18n.get(DataStoragePropertyEditor.class, CONFIGURE_PROPERTY_STRING, 3, "Selected data storage to configure."));
		// Starts with no type chosen, so getAsText returns null until the user picks one.
		listJCB.setSelectedIndex(-1);

		listJCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// A new storage is created on every selection, and the previous form is
					// removed from dsPanel.
					DataStorage ds = Util.createDataStorage(getDSClassName(), DataStoragePropertyEditor.this);
					prefix = PropUtils.getScopedPropertyPrefix(ds.getPropertyPrefix());
					JComponent component = inspector.createPropertyGUI(ds);
					// Same removal of the bottom button area as
					// createPropertyGuiWithoutDefaultButtons; the cast requires the form to use a
					// BorderLayout.
					component.remove(((BorderLayout) component.getLayout()).getLayoutComponent(component, BorderLayout.SOUTH));
					panel.setVisible(false);
					dsPanel.removeAll();
					dsPanel.add(component);
					panel.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		JPanel listPanel = new JPanel();

		listPanel.add(new JLabel(i18n.get(DataStoragePropertyEditor.class, "dataSourceType", "Data source type:")));
		listPanel.add(listJCB);
		panel.add(listPanel);
		panel.add(dsPanel);
		panel.setPreferredSize(new Dimension(500, 300));
		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}

	/**
	 * Used to represent the editor as text.
	 * 
	 * @return the data storage class and its configured properties, as "key=value;" pairs
	 */
	@Override
	public String getAsText() {
		if (getDSClassName().isEmpty()) return null; // no type picked: the layer keeps its data storage
		Properties props = inspector.collectProperties();
		String dsConfig = "";
		for (String key : props.stringPropertyNames()) {
			dsConfig += key + keyValueSeparator + Util.escapePropertyString(props.getProperty(key)) + propertySeparator;
		}
		// Example: with prefix "P.", CSVFile chosen and properties {file=a.csv}, the result is
		// "P." + the class property key +
		// "=fr.lorvetor.openmap.dataStorage.CSVFileDataStorage;file=" + the escaped value + ";".
		// Key order follows stringPropertyNames, which Properties does not fix.
		String res = prefix + SimpleDataDisplayLayer.dataStorageClassPropertyString + keyValueSeparator + getDSClassName() + propertySeparator
				+ dsConfig;
		Debug.message("inspectordetail", "DataStoragePropertyEditor DSCONFIG: " + res);
		return res;
	}

	@Override
	public void dataStorageEvent(DataStorage source) {
	}

	/**
	 * Maps the combo box index to a class name; -1 gives the empty string.
	 */
	protected String getDSClassName() {
		int index = listJCB.getSelectedIndex();
		return index < 0 ? "" : dataStoragesClassNameList[index];
	}

	/**
	 * Builds an Inspector form for any PropertyConsumer and removes its bottom area, where the
	 * default buttons sit; a result that is not a Container is returned as is.
	 */
	public static Component createPropertyGuiWithoutDefaultButtons(PropertyConsumer propertyConsumer, Inspector inspector) {

		Component component = inspector.createPropertyGUI(propertyConsumer);
		if (component instanceof Container) {
			Container container = (Container) component;
			/* remove default "ok" & "restore defaults" buttons */
			container.remove(((BorderLayout) container.getLayout()).getLayoutComponent(container, BorderLayout.SOUTH));
		}

		return component;
	}

	/**
	 * Adds an Ok button that pushes the Inspector's collected properties into the consumer through
	 * setProperties; nothing is applied until it is pressed.
	 */
	public static Component provideCustomPanel(final PropertyConsumer propertyConsumer) {
		final Inspector inspector = new Inspector();
		JPanel pan = new JPanel();
		JButton ok = new JButton(Environment.getI18n().get(DataStoragePropertyEditor.class, "ok", "Ok"));
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				propertyConsumer.setProperties(inspector.collectProperties());
			}
		});
		pan.add(ok);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(createPropertyGuiWithoutDefaultButtons(propertyConsumer, inspector));
		panel.add(pan);
		return panel;
	}

	/**
	 * Builds the same form with no Ok action: the caller passes in the Inspector and must collect
	 * and apply the properties itself.
	 */
	public static Component provideSimpleCustomPanel(final PropertyConsumer propertyConsumer, final Inspector inspector) {
		JPanel pan = new JPanel();
		new JButton(Environment.getI18n().get(DataStoragePropertyEditor.class, "ok", "Ok"));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(createPropertyGuiWithoutDefaultButtons(propertyConsumer, inspector));
		panel.add(pan);
		return panel;
	}
}
