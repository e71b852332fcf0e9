/*
 * Edits a data storage configuration as one text value. A combo box of storage kinds picks a
 * class, Util.createDataStorage builds an instance, and the Inspector builds its property panel.
 * getAsText then turns the inspector's collected properties into a single string. getAsText relies
 * on the prefix and inspector state that the combo box action sets. The static helpers build the
 * same inspector panels for an existing storage, removing the inspector's bottom button row and
 * optionally adding a validation panel that pushes the edited properties back into the storage.
 */
package fr.lorvetor.openmap.util.propertyEditor;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.gui.ExecuteControlPanel;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DataStoragePropertyEditor extends PropertyEditorSupport implements DataStorageListener {

	/**
	 * Separators used by getAsText: each entry is written as key=value and ended with ";".
	 */
	public static final String keyValueSeparator = "=";
	public static final String propertySeparator = ";";


	/**
	 * Also used as the i18n key for the combo box tooltip.
	 */
	public static final String CONFIGURE_PROPERTY_STRING = "configure";

	/**
	 * Maps the short name shown in the combo box to the fully qualified class name passed to
	 * Util.createDataStorage; toString returns the short name, so that is what the combo box
	 * displays.
	 */
	public enum DataStorageClass {

		CSVFILE("CSVFile", "fr.lorvetor.openmap.dataStorage.CSVFileDataStorage"),
		SHAPE("Shape", "fr.lorvetor.openmap.dataStorage.shapefile.ShapeFileDataStorage"),
		DBF("Dbf", "fr.lorvetor.openmap.dataStorage.shapefile.DbfDataStorage"),
		GML("GML", "fr.lorvetor.openmap.dataStorage.gml.GMLDataStorage"),
		SHARED("Shared", "fr.lorvetor.openmap.dataStorage.SharedDataStorage"),
		NETCDF("NetCDF", "fr.lorvetor.openmap.dataStorage.NetCDFDataStorage"),
		POSTGIS("Postgis", "fr.lorvetor.openmap.dataStorage.postgis.PostgisDataStorage"),
		JDBC("JDBC", "fr.lorvetor.openmap.dataStorage.JDBCDataStorage"),
		MIF("Mif", "fr.lorvetor.openmap.dataStorage.mif.MifDataStorage"),
		JSON("JSON", "fr.lorvetor.openmap.dataStorage.JSONDataStorage")
		;

		private String index;
		private String className;

		DataStorageClass(String index, String className) {
			this.index = index;
			this.className = className;
		}

		public String toString() {
			return index;
		}

		public String getIndex() {
			return index;
		}

		public String getClassName() {
			return className;
		}

		/**
		 * Linear, case-sensitive search over the constants: "JSON" yields the JSONDataStorage
		 * class name, while "json" or an unknown name yields null.
		 */
		public static String getClassName(String index) {
			for(DataStorageClass dsc : DataStorageClass.values()) {
				if(dsc.getIndex().equals(index)) return dsc.getClassName();
			}
			return null;
		}
	}

	protected I18n i18n = new BasicI18n();

	protected JComboBox<DataStorageClass> listJCB;
	protected Inspector inspector = new Inspector();
	/**
	 * Replaced by the scoped prefix of each storage created on selection; it stays unchanged if
	 * creating the storage fails.
	 */
	protected String prefix = " ";

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		final JPanel panel = new JPanel();
		final JPanel dsPanel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		dsPanel.setLayout(new BoxLayout(dsPanel, BoxLayout.Y_AXIS));

		// 	DEFINE THE COMBO BOX TO SELECT THE KIND OF DATASTORAGE

		listJCB = new JComboBox<DataStorageClass> (DataStorageClass.values());
		listJCB.setToolTipText(i18n.get(DataStoragePropertyEditor.class, CONFIGURE_PROPERTY_STRING, 3, "Selected data storage to configure."));
		// Starts with no kind selected, so getDSClassName returns null and getAsText returns null
		// until the user picks one.
		listJCB.setSelectedIndex(-1);
		listJCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				JComponent component = null;

				try {
					// the selected datastorage
					DataStorage ds = Util.createDataStorage(getDSClassName(), DataStoragePropertyEditor.this);

					// The scoped form of the storage's own prefix; getAsText puts it in front of
					// the class-name key.
					prefix = PropUtils.getScopedPropertyPrefix(ds.getPropertyPrefix());
					// The inspector keeps this storage, so a later collectProperties call reads
					// the fields shown here.
					component = inspector.createPropertyGUI(ds);

					// to remove the inspector cancel and ok button
					component.remove(
							((BorderLayout)component.getLayout()).getLayoutComponent(
									component,
									BorderLayout.SOUTH));
				} catch(Exception e) {
					// On failure the user sees a placeholder "<name> not available" instead, and
					// dsPanel is still swapped.
					e.printStackTrace();
					component = new JPanel();
					component.add(new JLabel(getDSIndex()+" "+i18n.get(DataStoragePropertyEditor.class, "notAvailable",	"not available")));
				}
				// The outer panel is hidden while dsPanel's content is replaced, then shown again
				// so it is redrawn with the new component.
				panel.setVisible(false);

				dsPanel.removeAll();
				dsPanel.add(component);

				panel.setVisible(true);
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


	public String getAsText() {
		if (getDSClassName() == null) return null; // no type picked: the layer keeps its data storage
		// Example: prefix "ds." and kind CSVFile give "ds.<class
		// key>=fr.lorvetor.openmap.dataStorage.CSVFileDataStorage;k1=v1;k2=v2;". The class entry
		// comes first, and the property order follows the key set.
		Properties props = inspector.collectProperties();
		String dsConfig = "";
		// Each value passes through Util.escapePropertyString before it is joined with the
		// separators.
		for(String key : props.stringPropertyNames()) dsConfig += key+keyValueSeparator+
				Util.escapePropertyString(props.getProperty(key))
				+propertySeparator;
		String res = prefix+SimpleDataDisplayLayer.dataStorageClassPropertyString+keyValueSeparator+getDSClassName()+propertySeparator+dsConfig;

		Debug.message("inspectordetail", "DataStoragePropertyEditor DSCONFIG: "+res);

		return res;
	}

	public void dataStorageEvent(DataStorage source) {
	}

	protected String getDSClassName() {
		// Returns null when nothing is selected, which getAsText takes as "no type picked".
		DataStorageClass dsc = (DataStorageClass)listJCB.getSelectedItem();
		return dsc == null ? null : dsc.getClassName();
	}

	protected String getDSIndex() {
		// Reached from the failure branch of the selection action, when an item is selected.
		return ((DataStorageClass)listJCB.getSelectedItem()).getIndex();
	}

	/**
	 * Creates a component for the gui of the datastorage, without the inspector's bottom buttons
	 * @param propertyConsumer
	 * @param inspector
	 * @return the created component
	 */
	public static Component createPropertyGuiWithoutDefaultButtons(PropertyConsumer propertyConsumer, Inspector inspector) {
		// Removes the component in the SOUTH slot, which is the inspector's button row; this
		// assumes the returned container uses a BorderLayout.
		Component component = inspector.createPropertyGUI(propertyConsumer);

		if(component instanceof Container) {
			Container container = ((Container)component);
			container.remove(
					((BorderLayout)container.getLayout()).getLayoutComponent(
							container,
							BorderLayout.SOUTH));
		}
		return component;
	}

	/**
	 * A custom panel builder for a data storage
	 * @param propertyConsumer
	 * @return the created panel
	 */
	public static Component provideCustomPanel(DataStorage propertyConsumer) {
		// With a null inspector, the overload below creates its own inspector and adds the
		// validation panel.
		return provideCustomPanel(propertyConsumer, null);
	}

	/**
	 * Same stacked layout as provideCustomPanel but never adds a validation panel; the caller's
	 * inspector is used as is.
	 */
	public static Component provideSimpleCustomPanel(PropertyConsumer propertyConsumer, Inspector inspector) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(createPropertyGuiWithoutDefaultButtons(propertyConsumer, inspector));
		return panel;
	}


	/**
	 * A custom panel builder for a data storage
	 * @param propertyConsumer
	 * @param inspector if null, a new inspector is created and a validation panel is added
	 * @return the created panel
	 */
	public static Component provideCustomPanel(DataStorage propertyConsumer, Inspector inspector) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// Decided before the inspector is replaced, so only a caller-supplied null leads to the
		// extra panel.
		boolean addValidationButton = inspector == null;
		if(addValidationButton) inspector = new Inspector();
		panel.add(createPropertyGuiWithoutDefaultButtons(propertyConsumer, inspector));
		// The control panel gets the same inspector that built the fields above, so validating
		// reads what the user typed there.
		if(addValidationButton) panel.add(new PropertyEditorExecuteControlPanel(propertyConsumer, inspector));
		return panel;
	}

	/**
	 * Definition of a specific control panel
	 */
	public static class PropertyEditorExecuteControlPanel extends ExecuteControlPanel {

		/**
		 * Shared with the property panel built alongside; its collected properties are what
		 * validation applies.
		 */
		Inspector inspector;

		/**
		 * Special constructor that links the data storage and the inspector to pass properties
		 * @param ds
		 * @param inspector
		 */
		public PropertyEditorExecuteControlPanel(DataStorage ds, Inspector inspector) {
			super(ds);
			this.inspector = inspector;
		}

		@Override
		public void validateActionPerformed() {
			setVisibleCancel(true);
			// Pushes every property collected by the inspector into the data storage held by the
			// parent control panel.
			dataStorage.setProperties(inspector.collectProperties());
		}
	}
}
