package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MutableString;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A removable adaptor keeping the rows of its DataStorage whose value of a
 * column lies between a minimum and a maximum (both included). A bound left
 * empty is not applied. Values are compared as numbers when both are numbers,
 * else as strings.
 */
public class RangeDataStorage extends RemovableInformationDataStorage {

	public static final String rangeDSPropertyString = "rangeDS";
	public static final String dataStorageClassPropertyString = "dataStorageClass";
	public static final String columnNamePropertyString = "columnName";
	public static final String minValuePropertyString = "minValue";
	public static final String maxValuePropertyString = "maxValue";

	/** the (real) name of the column tested */
	private MutableString columnName = new MutableString("");

	/** the bounds, "" when not applied */
	private String minValue = "";
	private String maxValue = "";

	private RangeDataStoragePanel rangePanel;

	public RangeDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	public RangeDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
	}

	public String getColumnName() {
		// null while the DataStorage constructor names this object
		return columnName == null ? null : columnName.get();
	}

	public String getMinValue() {
		return minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	/**
	 * Sets the column and the bounds, and recomputes the rows.
	 */
	public void setRange(String column, String min, String max) {
		// A null column becomes "". Bounds are trimmed, and "" means that bound is not applied.
		columnName.set(column == null ? "" : column);
		minValue = min == null ? "" : min.trim();
		maxValue = max == null ? "" : max.trim();
		initialize();
	}

	@Override
	public String getName() {
		String name = i18n.get(RangeDataStorage.class, "name", "Range");
		// Only the bounds that are set appear, e.g. "Range [0 <= depth <= 10]" or "Range [depth <=
		// 10]".
		if (isSet()) {
			name += " [" + ("".equals(minValue) ? "" : minValue + " <= ") + getColumnName()
					+ ("".equals(maxValue) ? "" : " <= " + maxValue) + "]";
		}
		return name;
	}

	/**
	 * @return true if the column is chosen
	 */
	private boolean isSet() {
		return getColumnName() != null && !"".equals(getColumnName());
	}

	@Override
	public void initialize() {
		// Nothing is computed yet. dataStorageEvent calls initialize again once the underlying
		// storage changes.
		if (getDataStorage() == null || !getDataStorage().isReady()
				|| getDataStorage().getDefaultDataTableModel() == null) {
			Debug.message("DataStorage", "[RangeDataStorage] can't initialize because dataStorage is not ready: "
					+ getDataStorage());
			return;
		}
		// The combo box is refreshed only while the panel still shows the current underlying
		// storage.
		if (rangePanel != null && rangePanel.dataStorage == getDataStorage()) {
			rangePanel.columnComboBox.init();
		}
		launch(new RangeDataStorageWorker());
	}

	/**
	 * Keeps the rows in the range, with the columns of the DataStorage.
	 */
	class RangeDataStorageWorker extends RemovableInformationDataStorageWorker {

		@Override
		protected DataTableModel doInBackground() {
			DataStorage ds = getDataStorage();
			DataTableModel model = ds.getDefaultDataTableModel();
			ArrayList<String> dataColumnNames = new ArrayList<String>();
			for (int i = 0; i < model.getColumnCount(); i++) {
				dataColumnNames.add(model.getRealColumnName(i));
			}
			ArrayList<String> omColumnNames = new ArrayList<String>();
			for (int i = 0; i < model.getOMColumnCount(); i++) {
				omColumnNames.add(model.getRealOMColumnName(i));
			}
			ArrayList<DataType> dataColumnTypes = new ArrayList<DataType>(Arrays.asList(model.getDataColumnsTypes()));

			// an unknown column keeps all the rows
			String column = dataColumnNames.contains(getColumnName()) ? getColumnName() : null;
			int count = ds.getCount();
			progressAndCancel.init(count);
			ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
			for (int i = 0; i < count; i++) {
				// A cancel makes the worker return null instead of a model.
				if (progressAndCancel.test(i)) {
					return null;
				}
				DataObject data = ds.getElementAt(i);
				// Null rows are always dropped, even when no column is tested.
				if (data != null && (column == null || isInRange(data.getData(column)))) {
					dataObjects.add(data);
				}
			}
			Debug.message("DataStorage", "[RangeDataStorage] " + dataObjects.size() + " / " + count + " rows kept");
			// Same columns, types and aliases as the underlying storage. Only the row list is
			// filtered.
			return new DataTableModel(new DataTable(dataObjects, dataColumnNames, omColumnNames,
					ds.getDataAttributesNamesAliases(), dataColumnTypes));
		}
	}

	/**
	 * @return true if the value lies between the bounds that are set
	 */
	private boolean isInRange(Object value) {
		if (value == null) {
			// A row without the value is kept only when neither bound is set.
			return "".equals(minValue) && "".equals(maxValue);
		}
		if (!"".equals(minValue) && compare(value, minValue) < 0) {
			return false;
		}
		if (!"".equals(maxValue) && compare(value, maxValue) > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Compares two values as numbers if both are numbers, else as strings.
	 */
	private static int compare(Object v1, Object v2) {
		Double d1 = toDouble(v1);
		Double d2 = toDouble(v2);
		// Numeric comparison matters for number strings: "10" > "9" as numbers, but "10" < "9" as
		// strings.
		if (d1 != null && d2 != null) {
			return d1.compareTo(d2);
		}
		// Mixed number and text values are compared as strings.
		return v1.toString().compareTo(v2.toString());
	}

	/**
	 * @return the value as a number, or null
	 */
	private static Double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ///////
	// GUI //
	// ///////

	@Override
	protected JComponent getRemovableDataStorageGUI() {
		if (getDataStorage() == null || !getDataStorage().isReady()
				|| getDataStorage().getDefaultDataTableModel() == null) {
			return new JLabel(i18n.get(RangeDataStorage.class, "notReady", "Data not ready"));
		}
		// Rebuilt when the underlying storage was replaced, so the combo box and extent read the
		// current one.
		if (rangePanel == null || rangePanel.dataStorage != getDataStorage()) {
			rangePanel = new RangeDataStoragePanel(getDataStorage());
		}
		return rangePanel;
	}

	/**
	 * Panel choosing the column and the bounds of the range; shows the values
	 * of the chosen column that the DataStorage holds.
	 */
	public class RangeDataStoragePanel extends JPanel {

		private DataStorage dataStorage;

		private DataColumnNameComboBox columnComboBox;

		/**
		 * Filled with the bounds in effect when the panel is built.
		 */
		private JTextField minField = new JTextField(minValue, 8);

		private JTextField maxField = new JTextField(maxValue, 8);

		private JLabel extentLabel = new JLabel();

		/** column and bounds chosen, applied by the validate button */
		private MutableString chosenColumnName = new MutableString(getColumnName());

		public RangeDataStoragePanel(DataStorage dataStorage) {
			super(new BorderLayout());
			this.dataStorage = dataStorage;
			columnComboBox = new DataColumnNameComboBox(dataStorage, this, chosenColumnName);

			JPanel gridPanel = new JPanel(new GridLayout(4, 2));
			gridPanel.add(new JLabel(i18n.get(RangeDataStorage.class, "column", "Column ")));
			gridPanel.add(columnComboBox);
			gridPanel.add(new JLabel(i18n.get(RangeDataStorage.class, "values", "Values ")));
			gridPanel.add(extentLabel);
			gridPanel.add(new JLabel(i18n.get(RangeDataStorage.class, "minValue", "Minimum ")));
			gridPanel.add(minField);
			gridPanel.add(new JLabel(i18n.get(RangeDataStorage.class, "maxValue", "Maximum ")));
			gridPanel.add(maxField);

			JButton validateButton = new JButton(i18n.get(RangeDataStorage.class, "validate", "Validate"));
			validateButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Typed bounds and the chosen column take effect only here. setRange trims
					// them and recomputes.
					setRange(chosenColumnName.get(), minField.getText(), maxField.getText());
				}
			});
			JPanel validatePanel = new JPanel();
			validatePanel.add(validateButton);

			add(gridPanel, BorderLayout.CENTER);
			add(validatePanel, BorderLayout.SOUTH);
			updateExtent();
		}

		/**
		 * The chosen column has changed: shows its values and proposes them as
		 * bounds.
		 */
		public void refreshGUI() {
			String[] extent = updateExtent();
			// Choosing a column overwrites the typed bounds with its extent, so validating
			// unchanged keeps every row that has a value.
			minField.setText(extent == null ? "" : extent[0]);
			maxField.setText(extent == null ? "" : extent[1]);
		}

		/**
		 * Shows the smallest and the greatest values of the chosen column.
		 * 
		 * @return these values, or null if the column has none
		 */
		private String[] updateExtent() {
			String column = chosenColumnName.get();
			Object min = null;
			Object max = null;
			if (column != null && !"".equals(column)) {
				// Scans every row of the underlying storage. Min and max use compare, so mixed
				// values are ordered as strings.
				for (int i = 0; i < dataStorage.getCount(); i++) {
					DataObject data = dataStorage.getElementAt(i);
					Object value = data == null ? null : data.getData(column);
					if (value == null) {
						continue;
					}
					if (min == null || compare(value, min) < 0) {
						min = value;
					}
					if (max == null || compare(value, max) > 0) {
						max = value;
					}
				}
			}
			if (min == null) {
				extentLabel.setText("");
				return null;
			}
			extentLabel.setText(min + " .. " + max);
			return new String[] { min.toString(), max.toString() };
		}
	}

	// //////////////
	// Properties //
	// //////////////

	@Override
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		String rangePrefix = prefix + rangeDSPropertyString + ".";
		String dsClassName = properties.getProperty(rangePrefix + dataStorageClassPropertyString, "");
		// The range settings are read only when an underlying class is stored. They are set before
		// that storage is loaded with this as its listener, so an initialize it triggers uses
		// them.
		if (!"".equals(dsClassName)) {
			columnName.set(properties.getProperty(rangePrefix + columnNamePropertyString, ""));
			minValue = properties.getProperty(rangePrefix + minValuePropertyString, "");
			maxValue = properties.getProperty(rangePrefix + maxValuePropertyString, "");
			setDataStorage(Util.loadDataStorage(dsClassName, rangePrefix, properties, this));
		}
		// Runs after the underlying storage is set.
		super.setProperties(prefix, properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		String rangePrefix = PropUtils.getScopedPropertyPrefix(prefix) + rangeDSPropertyString + ".";
		// A null column is saved as "".
		properties.put(rangePrefix + columnNamePropertyString, getColumnName() == null ? "" : getColumnName());
		properties.put(rangePrefix + minValuePropertyString, minValue);
		properties.put(rangePrefix + maxValuePropertyString, maxValue);
		if (getDataStorage() != null) {
			// The class name and the underlying properties go under rangePrefix, where
			// setProperties reads them back with Util.loadDataStorage.
			properties.put(rangePrefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
			properties = getDataStorage().getProperties(rangePrefix, properties);
		}
		return properties;
	}
}
