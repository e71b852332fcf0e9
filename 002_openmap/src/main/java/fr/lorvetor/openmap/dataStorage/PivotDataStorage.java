/*
 * Turns the rows of a wrapped data storage into a pivot table and serves the result as its own
 * table. Rows are sorted and grouped by the criteria attributes, so each distinct criteria tuple
 * becomes one output row. Each statistics attribute is spread over one column per combination of
 * pivot values and folded with its aggregate function. Partial results are kept in AggregateResult
 * holders while a group is built and are turned into final numbers when the group closes. The
 * attribute roles are read from properties or set in the Swing table built by getGUI; they take
 * effect only when initialize runs, either from setProperties or from the Validate button.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.gui.component.JComponentCellEditor;
import fr.lorvetor.openmap.gui.component.JComponentCellRenderer;
import fr.lorvetor.openmap.gui.component.JComponentTable;
import fr.lorvetor.openmap.gui.component.JComponentTableModel;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.classification.BoxPlot;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class PivotDataStorage
		extends RemovableInformationDataStorage {

	// ///////////////////////////////////////////////////////////////////////////////////
	// Properties

	public static final String	pivotDSPropertyString									= "pivotDS";
	/**
	 * Keys read by setProperties and written by getProperties, each under the scoped prefix
	 * followed by pivotDSPropertyString and a dot; aggregate functions are stored per attribute as
	 * aggregateFunction.<attribute>.
	 */
	public static final String	dataStorageClassPropertyString							= "dataStorageClass";
	public static final String	criteriaAttributesListPropertyString					= "criteriaAttributes";
	public static final String	pivotAttributesListPropertyString						= "pivotAttributes";
	public static final String	statisticsAttributesListPropertyString					= "statisticsAttributes";
	public static final String	aggregateFunctionPropertyString							= "aggregateFunction";
	public static final String	alwaysPrefixPivotWithStatisticsNamePropertyString		= "alwaysPrefixPivotWithStatisticsName";

	private ArrayList<String>	criteriaAttributesList									= null;

	protected ArrayList<String> getCriteriaAttributesList() {
		return criteriaAttributesList;
	}

	private ArrayList<String>	pivotAttributesList										= null;

	protected ArrayList<String> getPivotAttributesList() {
		return pivotAttributesList;
	}

	private ArrayList<String>	statisticsAttributesList								= null;
	protected JButton			validateButton;

	protected ArrayList<String> getStatisticsAttributesList() {
		return statisticsAttributesList;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	
	public enum AttributeType {
		/**
		 * DISCARD is the role of any attribute that is in none of the three attribute lists.
		 */
		CRITERIA, PIVOT, STATISTIC, DISCARD
	}
	
	/**
	 * Working copy of the roles edited in the GUI, keyed by attribute name; the three lists are
	 * rebuilt from it only when Validate is pressed.
	 */
	protected HashMap<String, AttributeType>	attributesHashMap						= null;

	// ///////////////////////////////////////////////////////////////////////////////////

	public enum AggregateFunction {
		/**
		 * Each constant carries a localized label, returned by toString and shown in the combo
		 * box; the properties file stores name() instead, so saved settings do not depend on the
		 * language.
		 */
		COUNT(DataStorage.i18n.get(PivotDataStorage.class, "COUNT", "Count")), SUM(
				DataStorage.i18n.get(
						PivotDataStorage.class,
						"SUM", "Sum")), AVG(
				DataStorage.i18n.get(
						PivotDataStorage.class,
						"AVG", "Avg")), STDEV(
				DataStorage.i18n.get(
						PivotDataStorage.class,
						"STDEV", "StDev")), MAX(
				DataStorage.i18n.get(
						PivotDataStorage.class,
						"MAX", "Max")), MIN(
				DataStorage.i18n.get(
						PivotDataStorage.class,
						"MIN", "Min")), BOXPLOT(
				DataStorage.i18n.get(
						PivotDataStorage.class,
						"BOXPOT", "BoxPlot")), FIRST(
				DataStorage.i18n.get(
						PivotDataStorage.class,
						"FIRST", "First")), LAST(
				DataStorage.i18n.get(
						PivotDataStorage.class,
						"LAST", "Last")), CONCAT(
				DataStorage.i18n.get(
						PivotDataStorage.class,
						"CONCAT", "Concat"));

		private final String	name;

		public String toString() {
			return name;
		}

		AggregateFunction(String name) {
			this.name = name;
		}
	}

	/**
	 * Holds entries for the configured statistics attributes and, once initialize has run, for
	 * every pivoted column name derived from them, so results can be finalized by column name.
	 */
	private HashMap<String, AggregateFunction>	aggregateFunctionMap					= new HashMap<String, AggregateFunction>();

	protected AggregateFunction getAggregateFunction(String attribute) {
		AggregateFunction aggregateFunction = aggregateFunctionMap.get(attribute);
		// Any attribute without an explicit entry falls back to SUM.
		return aggregateFunction != null ? aggregateFunction : AggregateFunction.SUM;
	}

	public void setAggregateFunction(String attribute, AggregateFunction aggregateFunction) {
		aggregateFunctionMap.put(attribute, aggregateFunction);
	}

	/**
	 * @param value
	 * @param data
	 * @return depending on aggregateFunction and value (null, Double, or AggregateResult)
	 */
	protected Object operate(Object value, Object data, AggregateFunction aggregateFunction) {
		// Null, empty strings and non-finite doubles leave the accumulator untouched, so they
		// count toward no function, not even COUNT; if nothing valid has arrived yet the result
		// stays null.
		if ((data == null) || ((data instanceof String) && "".equals((String) data)))
			return value;
		if (data instanceof Double) {
			Double d = (Double) data;
			if (d.isNaN() || (d == Double.NEGATIVE_INFINITY) || (d == Double.POSITIVE_INFINITY)) {
				return value;
			}
		}
		// The first valid value creates the accumulator; its nb stays 0, so every finalizer adds 1
		// to nb to get the number of values.
		if (value == null) {
			switch (aggregateFunction) {
				case COUNT:
					return new AggregateResult("");
				case AVG:
				case STDEV:
				case SUM:
				case MAX:
				case MIN:
					Double d = Util.parseDouble(data);
					AggregateResult ret = new AggregateResult(d);
					if (aggregateFunction == AggregateFunction.STDEV)
						ret.setRes2(d * d);
					return ret;
				case BOXPLOT:
					ArrayList<Double> datalist = new ArrayList<Double>();
					datalist.add(Util.parseDouble(data));
					return new AggregateResult(datalist);
				case FIRST:
				case LAST:
					return new AggregateResult(data);
				case CONCAT:
					return new AggregateResult(new StringBuffer(data.toString()));
			}
		}
		// Later values update the existing accumulator in place and return the same object.
		if (value instanceof AggregateResult) {
			switch (aggregateFunction) {
				case AVG:
				case STDEV:
					((AggregateResult) value).incrNb();
					/* fall_through */
				case SUM:
					Double d = Util.parseDouble(data);
					((AggregateResult) value).setRes((Double) ((AggregateResult) value).getRes()
							+ d);
					if (aggregateFunction == AggregateFunction.STDEV)
						((AggregateResult) value).setRes2((Double) ((AggregateResult) value)
								.getRes2()
							+ d
							* d);
					return value;
				case COUNT:
					((AggregateResult) value).incrNb();
					return value;
				case MAX:
				case MIN:
					d = Util.parseDouble(data);
					// A value equal to the current one goes to the else branch, where only MIN
					// writes it; for MIN that leaves the same number, for MAX nothing changes.
					if (d > (Double) ((AggregateResult) value).getRes()) {
						if (aggregateFunction == AggregateFunction.MAX)
							((AggregateResult) value).setRes(d);
					}
					else {
						if (aggregateFunction == AggregateFunction.MIN)
							((AggregateResult) value).setRes(d);
					}
					return value;
				case BOXPLOT:
					d = Util.parseDouble(data);
					@SuppressWarnings("unchecked")
					ArrayList<Double> datalist = (ArrayList<Double>) ((AggregateResult) value)
							.getRes();
					datalist.add(d);
					return value;
				// FIRST keeps the value stored on creation, and rows reach it in criteria order,
				// so it is the first row of the group after sorting.
				case FIRST:
					return value;
				case LAST:
					((AggregateResult) value).setRes(data);
					return value;
				case CONCAT:
					((StringBuffer) ((AggregateResult) value).getRes()).append(data
							.toString());
					return value;
			}
		}
		// Reached when value is neither null nor an AggregateResult, such as a plain object
		// already in the row.
		Debug.error("[PivotDataStorage] *** Error in aggregate for (" + value + ", " + data
				+ ")");
		return null;
	}

	private boolean	alwaysPrefixPivotWithStatisticsName	= false;

	protected boolean getAlwaysPrefixPivotWithStatisticsName() {
		return alwaysPrefixPivotWithStatisticsName;
	}

	protected void setAlwaysPrefixPivotWithStatisticsName(boolean alwaysPrefix) {
		// Only stores the flag; column names change the next time initialize runs.
		if (alwaysPrefixPivotWithStatisticsName == alwaysPrefix)
			return;
		alwaysPrefixPivotWithStatisticsName = alwaysPrefix;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// Constructors

	public PivotDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	public PivotDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.setProperties(prefix, properties);

		// The wrapped storage's own properties live under this nested prefix as well.
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + pivotDSPropertyString + ".";
		String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString,
				"");
		// Without a wrapped storage class nothing else is read and initialize is not called.
		if ("".equals(dsClassName))
			return;
		setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));

		criteriaAttributesList = LorvetorPropUtils.arrayListFromProperties(properties, prefix
				+ criteriaAttributesListPropertyString, listDelim);
		pivotAttributesList = LorvetorPropUtils.arrayListFromProperties(properties, prefix
				+ pivotAttributesListPropertyString, listDelim);
		statisticsAttributesList =
				LorvetorPropUtils.arrayListFromProperties(properties, prefix
						+ statisticsAttributesListPropertyString, listDelim);

		for (String attribute : statisticsAttributesList) {
			// Enum.valueOf needs the constant name, not the localized label, and throws
			// IllegalArgumentException for an unknown name; missing keys default to SUM.
			setAggregateFunction(
					attribute,
					Enum.valueOf(
							AggregateFunction.class,
							properties.getProperty(
									prefix + aggregateFunctionPropertyString + "." + attribute,
									"SUM")));
		}

		alwaysPrefixPivotWithStatisticsName =
				Util.isTrue(properties.getProperty(prefix
						+ alwaysPrefixPivotWithStatisticsNamePropertyString, "false"));
		// Runs the pivot straight away, so the wrapped storage must already be ready once
		// loadDataStorage returns, or initialize only logs an error.
		initialize();
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	public Properties getProperties(Properties properties) {
		return getProperties("", properties);
	}

	/**
	 * @see DataStorage#getProperties(String, Properties)
	 */
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);

		prefix = PropUtils.getScopedPropertyPrefix(prefix) + pivotDSPropertyString + ".";
		if (getDataStorage() != null) {
			properties.put(prefix + dataStorageClassPropertyString, getDataStorage()
					.getClass()
					.getCanonicalName());
			// The wrapped storage writes its settings under the same nested prefix that
			// setProperties hands to loadDataStorage, so they read back symmetrically.
			properties = getDataStorage().getProperties(prefix, properties);
		}

		LorvetorPropUtils.arrayListToPropertyString(properties, prefix
				+ criteriaAttributesListPropertyString, criteriaAttributesList, listDelim);
		LorvetorPropUtils.arrayListToPropertyString(properties, prefix
				+ pivotAttributesListPropertyString, pivotAttributesList, listDelim);
		LorvetorPropUtils.arrayListToPropertyString(properties, prefix
				+ statisticsAttributesListPropertyString, statisticsAttributesList, listDelim);

		if (statisticsAttributesList != null)
		for (String attribute : statisticsAttributesList) {
			// Uses name() so setProperties can read the value back through Enum.valueOf.
			properties.put(prefix + aggregateFunctionPropertyString + "." + attribute,
					getAggregateFunction(attribute).name());

		}

		properties.put(prefix + alwaysPrefixPivotWithStatisticsNamePropertyString,
				new Boolean(alwaysPrefixPivotWithStatisticsName).toString());
		return properties;
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	private boolean	initialized	= false;

	protected boolean getInitialized() {
		return initialized;
	}

	protected void setInitialized(boolean b) {
		Debug.message("DataStorage", classNameForDebug + ".initialized = " + b);
		initialized = b;
	}

	public boolean isReady() {
		// Ready only after a pivot has been built over a ready wrapped storage.
		return (getDataStorage() != null) && getDataStorage().isReady() && initialized;
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	protected void replaceAggregateResultByRealResult(DataObject data, ArrayList<String> dataColumnNames) {
		// Finalizes one grouped row in place, choosing each column's function by its key, which is
		// why initialize registers a function for every pivoted column name. Worked STDEV example
		// with values 2, 4 and 6: res is 12, res2 is 56 and nb is 2, so n is 3 and the result is
		// sqrt((56 - 144 / 3) / 2) = sqrt(4) = 2.
		Map<String, Object> datas = data.getDatas();
		Map<String, Object> addedDatas = null;
		for (Map.Entry<String, Object> entry : datas.entrySet()) {
			Object value = entry.getValue();
			// Criteria values are plain objects and pass through unchanged.
			if (value instanceof AggregateResult) {
				AggregateResult v = (AggregateResult) value;
				switch (getAggregateFunction(entry.getKey())) {
					case COUNT:
						Integer n = new Integer(v.getNb() + 1);
						entry.setValue(n);
						break;
					case AVG:
						// With values 2, 4 and 6, res is 12 and nb is 2, giving 12 / 3 = 4.
						entry.setValue((((Double) v.getRes()) / (v.getNb() + 1)));
						break;
					case STDEV:
						n = new Integer(v.getNb() + 1);
						Double r = (Double) v.getRes();
						Double r2 = (Double) v.getRes2();
						entry.setValue(Math.sqrt((r2 - r * r / n.intValue()) / (n.intValue() - 1)));
						break;
					case BOXPLOT:
						// Six classes give five breaks, stored as <key>_Q_0 to <key>_Q_4 from
						// breaks 1 to 5, and the original column is dropped from the column names.
						int nbClasses = 6;
						@SuppressWarnings("unchecked")
						BoxPlot classif = new BoxPlot((ArrayList<Double>) v.getRes(), nbClasses);
						if (addedDatas == null)
							addedDatas = new Hashtable<String, Object>();
						for (int c = 1; c < nbClasses; c++) {
							int i = c - 1;
							String name_Q_i = entry.getKey() + "_Q_" + i;
							if (dataColumnNames.indexOf(name_Q_i) == -1) {
								dataColumnNames.add(name_Q_i);
							}
							dataColumnNames.remove(entry.getKey());
							addedDatas.put(name_Q_i, classif.getNthBreak(c));
						}
						// The raw column keeps an empty value; its values appear only through the
						// quartile columns.
						entry.setValue("");
						break;
					default:
						// SUM, MAX, MIN, FIRST and LAST already hold their answer in res; CONCAT
						// leaves its StringBuffer as the value.
						entry.setValue(v.getRes());
						break;
				}
			}
		}
		if (addedDatas != null)
			datas.putAll(addedDatas);
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Load data (pivot it) to build data table model.
	 */
	public void initialize() {
		// Requires the wrapped storage to be set and ready and the three attribute lists to be
		// non-null.
		if ((getDataStorage() == null) || !getDataStorage().isReady()) {
			Debug.error("[PivotDataStorage] can't initialize because dataStorage is not ready !!!!");
			return;
		}

		ArrayList<DataObject> dataObjects = new ArrayList<DataObject>(getDataStorage().getCount());
		for (int i = 0; i < getDataStorage().getCount(); i++) {
			// Be sure to get datas
			dataObjects.add(getDataStorage().getElementAt(i));
		}
		// Sorting by criteria makes rows with the same criteria tuple adjacent, which the
		// single-pass grouping below depends on; nulls sort before any value, and earlier criteria
		// take priority.
		Collections.sort(dataObjects, new Comparator<DataObject>() {
			public int compare(DataObject o1, DataObject o2) {
				for (String name : getCriteriaAttributesList()) {
					Object oo1 = o1.getData(name);
					Object oo2 = o2.getData(name);
					if ((oo1 == null) && (oo2 == null))
						continue;
					if ((oo1 == null))
						return -1;
					if (oo2 == null)
						return 1;
					int compare = Util.compare(oo1, oo2);
					if (compare != 0)
						return compare;
				}
				return 0;
			}
		});

		DataTableModel dtm = getDataStorage().getDefaultDataTableModel();

		// Criteria columns come first; pivoted statistic columns are appended as they are first
		// met.
		ArrayList<String> dataColumnNames = new ArrayList<String>(criteriaAttributesList);
		ArrayList<String> dataColumnAliases = null;
		ArrayList<DataObject> pivotDataObjects = new ArrayList<DataObject>();

		ArrayList<Object> previousCriteria = null;
		DataObject currentDataObject = null;
		for (DataObject data : dataObjects) {
			// Equality with the previous row is tested with equals, or null against null, over all
			// criteria; the first row always starts a new group.
			ArrayList<Object> currentCriteria = new ArrayList<Object>(criteriaAttributesList.size());
			boolean equalPrevious = true;
			if (criteriaAttributesList.size() > 0) {
				int n = 0;
				for (String name : criteriaAttributesList) {
					Object o = data.getData(name);
					if (previousCriteria == null)
						equalPrevious = false;
					else if (o == null)
						equalPrevious &= (null == previousCriteria.get(n));
					else
						equalPrevious &= o.equals(previousCriteria.get(n));
					currentCriteria.add(o);
					n++;
				}
			}
			else {
				// No criteria: a single row
				equalPrevious = true;
				// With no criteria all rows fold into one DataObject without any criteria values
				// or OpenMap links.
				if (currentDataObject == null) {
					currentDataObject = new DataObject();
				}
			}

			if (!equalPrevious) {
				// Every NEW row
				if (currentDataObject != null) {
					replaceAggregateResultByRealResult(currentDataObject, dataColumnNames);
					pivotDataObjects.add(currentDataObject);
				}

				// The new row copies only the non-null criteria values and the OpenMap links of
				// the group's first row.
				Map<String, Object> datas = new HashMap<String, Object>();
				for (String name : criteriaAttributesList) {
					if ((datas != null) && (data != null) && (name != null)
							&& (data.getData(name) != null))
						datas.put(name, data.getData(name));
				}
				currentDataObject = new DataObject(datas, data.getOmdls());
			}

			// Joins the pivot values as "_" plus each value in list order; with pivot attribute
			// type equal to A this gives "_A", and with no pivot attributes it stays empty.
			String pivotAttributesValue = "";
			for (String name : pivotAttributesList) {
				pivotAttributesValue += "_" + data.getData(name);
			}

			// For DataTableModel, manage column names
			for (String name : statisticsAttributesList) {
				// The statistic name is kept as a prefix when the flag is set, when there are
				// several statistics, or when there is no pivot value; a single statistic pop with
				// suffix "_A" yields column A, otherwise pop_A, and with no pivot attributes just
				// pop.
				String statPivotName =
						(getAlwaysPrefixPivotWithStatisticsName()
								|| (statisticsAttributesList.size() > 1) || "".equals(pivotAttributesValue)) ? name
								+ pivotAttributesValue
								: pivotAttributesValue.substring(1);
								if (dataColumnNames.indexOf(statPivotName) == -1) {
									dataColumnNames.add(statPivotName);
								}
								Object current = data.getData(name);
								Object previous = currentDataObject.getData(statPivotName);
								AggregateFunction aggregateFunction = getAggregateFunction(name);
								// Registers the function under the pivoted name so
								// replaceAggregateResultByRealResult can find it later.
								setAggregateFunction(statPivotName, aggregateFunction);
								currentDataObject.addData(
										statPivotName,
										operate(previous, current, aggregateFunction));
			}
			previousCriteria = currentCriteria;
		}
		// The last group is never closed inside the loop, so it is finalized here; with no input
		// rows nothing is added.
		if (currentDataObject != null) {
			replaceAggregateResultByRealResult(currentDataObject, dataColumnNames);
			pivotDataObjects.add(currentDataObject);
		}

		// OpenMap columns are taken unchanged from the wrapped storage's default table model.
		ArrayList<String> omColumnNames = new ArrayList<String>(dtm.getOMColumnCount());
		for (int i = 0; i < dtm.getOMColumnCount(); i++) {
			omColumnNames.add(dtm.getOMColumnName(i));
		}

		// Replaces the whole table and model, then marks the storage ready and notifies listeners.
		dataTable.setTable(pivotDataObjects, dataColumnNames, omColumnNames, dataColumnAliases);
		dataTableModel = new DataTableModel(dataTable);
		resetDataTableStoragePanel(dataTableModel);
		initialized = true;
		fireDataStorageEvent();
		return;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	
	public class AggregateFunctionComboBox
			extends JComboBox
			implements ItemListener {
		private String	attribute;

		public AggregateFunctionComboBox(String attribute) {
			// Items are listed in ordinal order, so a selected index maps directly to a constant
			// through values().
			super(AggregateFunction.values());
			this.attribute = attribute;
			setSelectedIndex(getAggregateFunction(attribute).ordinal());
			// The listener is added after the initial selection, so building the box does not
			// write to the function map.
			addItemListener(this);
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Both the deselect and the select event store the box's current selection, so the map
			// ends with the new choice.
			int index = ((JComboBox) e.getSource()).getSelectedIndex();
			setAggregateFunction(attribute, AggregateFunction.values()[index]);
		}
	}

	/**
	 * @see RemovableInformationDataStorage#getGUI()
	 */
	public JComponent getGUI() {
		Box pivotPanel = Box.createVerticalBox();

		final JCheckBox alwaysPrefixPivotWithStatisticsNameCB =
				new JCheckBox(i18n.get(
						this,
						"allwaysEtc",
						"Always prefix pivot column names with statistitics column name"));
		alwaysPrefixPivotWithStatisticsNameCB.setSelected(alwaysPrefixPivotWithStatisticsName);
		alwaysPrefixPivotWithStatisticsNameCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setAlwaysPrefixPivotWithStatisticsName(((AbstractButton) e.getItemSelectable()).isSelected());
			}
		});
		pivotPanel.add(alwaysPrefixPivotWithStatisticsNameCB);

		JPanel attributePanel = new JPanel();

		// Every column of the wrapped storage's default model becomes a row of the role table;
		// roles are reset from the current lists each time the GUI is built.
		String[] attributesNames = getDataStorage().getDefaultDataTableModel().getDataColumnNames();
		initAttributesHashMapFromLists(attributesNames);

		String criteriaToolTipText =
				i18n.get(this, "criteria", 3, "Lead to one row per criteria value");
		String pivotToolTipText =
				i18n.get(this, "pivot", 3, "Lead to one statistic attribute per pivot value");
		String statisticsToolTipText = i18n.get(this, "statistics", 3, "The pivoted values");
		String discardToolTipText = i18n.get(this, "discard", 3, "The discarded attributes");
		String aggregateFunctionToolTipText =
				i18n.get(this, "aggregateFunction", 3, "The aggregate function applied to the statistic attribute");

		String[] columnNames = {
				i18n.get(this, "attributes", "Attributes"),
				i18n.get(this, "discard", "Discard"),
				i18n.get(this, "criteria", "Criteria"),
				i18n.get(this, "pivot", "Pivot"),
				i18n.get(this, "statistics", "Statistics"),
				i18n.get(this, "aggregateFunction", "Aggregate Function")};
		// Table columns are 0 name, 1 Discard, 2 Criteria, 3 Pivot, 4 Statistics and 5 aggregate
		// function, matching the setValueAt indices below.
		Object[][] data = new Object[attributesNames.length][columnNames.length];
		JComponentTableModel model = new JComponentTableModel(data, columnNames);

		JComponentTable table = new JComponentTable(model);
		table.setRowHeight(25);

		table.setBackground(new Color(238, 238, 238));

		// Add components renderers
		table.setDefaultRenderer(JComponent.class, new JComponentCellRenderer());
		final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.CENTER);
		TableColumn col1 = table.getColumnModel().getColumn(0);
		col1.setCellRenderer(renderer);

		// Add components editor
		table.setDefaultEditor(JComponent.class, new JComponentCellEditor());

		int index = 0;

		for (final String name : attributesNames) {
			table.setValueAt(name, index, 0);

			String attribute = name;
			final JComboBox cb = new AggregateFunctionComboBox(attribute);
			cb.setToolTipText(aggregateFunctionToolTipText);
			table.setValueAt(cb, index, 5);
			// The function box is enabled only while the attribute is a statistic; RBAction
			// toggles it afterwards.
			cb.setEnabled(attributesHashMap.get(name) == AttributeType.STATISTIC);

			// One group per row makes the four role buttons exclusive, matching the single role in
			// attributesHashMap.
			ButtonGroup attributeRBGroup = new ButtonGroup();

			JRadioButton rb1 =
					new JRadioButton(new PivotDataStorage.RBAction(name, AttributeType.DISCARD, cb, table));
			rb1.setToolTipText(discardToolTipText);
			rb1.setVerticalAlignment(JLabel.CENTER);
			rb1.setSelected(hasAttributeType(name, AttributeType.DISCARD));
			attributeRBGroup.add(rb1);
			table.setValueAt(rb1, index, 1);
			//
			JRadioButton rb2 =
					new JRadioButton(new PivotDataStorage.RBAction(name, AttributeType.CRITERIA, cb, table));
			rb2.setToolTipText(criteriaToolTipText);
			rb2.setSelected(hasAttributeType(name, AttributeType.CRITERIA));
			attributeRBGroup.add(rb2);
			table.setValueAt(rb2, index, 2);
			//
			JRadioButton rb3 =
					new JRadioButton(new PivotDataStorage.RBAction(name, AttributeType.PIVOT, cb, table));
			rb3.setToolTipText(pivotToolTipText);
			rb3.setSelected(hasAttributeType(name, AttributeType.PIVOT));
			attributeRBGroup.add(rb3);
			table.setValueAt(rb3, index, 3);
			//
			JRadioButton rb4 =
					new JRadioButton(new PivotDataStorage.RBAction(name, AttributeType.STATISTIC, cb, table));
			rb4.setToolTipText(statisticsToolTipText);
			rb4.setSelected(hasAttributeType(name, AttributeType.STATISTIC));
			attributeRBGroup.add(rb4);
			table.setValueAt(rb4, index, 4);

			index++;

		}

		validateButton = new JButton(i18n.get(this, "validate", "Validate"));
		validateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Turns the edited roles into the attribute lists and rebuilds the pivot; choices
				// made before pressing Validate do not affect the data.
				initAttributesListsFromHashMap();
				initialize();
			}
		});

		JPanel validWrap = new JPanel();
		validWrap.add(validateButton);

		pivotPanel.add(attributePanel);
		pivotPanel.add(new JScrollPane(table));
		pivotPanel.add(validWrap);

		Box panel = Box.createVerticalBox();
		panel.add(pivotPanel);

		// The wrapped storage's own settings panel is stacked under the pivot panel.
		panel.add(getDataStorage().getGUI());

		table.setFillsViewportHeight(true);
		table.updateUI();

		pivotPanel.setBorder(BorderFactory.createTitledBorder(i18n.get(this, "name", "Pivot")));
		return panel;
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	public boolean hasAttributeType(String n, AttributeType att) {
		// A name not in the map gives null, which matches no role, so no button is selected for
		// it.
		return attributesHashMap.get(n) == att;
	}

	/**
	 * Later loops overwrite earlier ones, so a name present in several lists ends up PIVOT over
	 * STATISTIC over CRITERIA; list names that are not table columns are still added.
	 */
	public void initAttributesHashMapFromLists(String[] attributesNames) {
		attributesHashMap = new HashMap<String, AttributeType>(attributesNames.length);
		for (String name : attributesNames)
			attributesHashMap.put(name, AttributeType.DISCARD);

		if (criteriaAttributesList != null) {
			for (String name : criteriaAttributesList) {
				attributesHashMap.put(name, AttributeType.CRITERIA);
			}
		}

		if (statisticsAttributesList != null) {
			for (String name : statisticsAttributesList) {
				attributesHashMap.put(name, AttributeType.STATISTIC);
			}
		}
		if (pivotAttributesList != null) {
			for (String name : pivotAttributesList) {
				attributesHashMap.put(name, AttributeType.PIVOT);
			}
		}

	}

	/**
	 * Lists are rebuilt in HashMap iteration order, not table order, and that order sets the
	 * criteria sort priority and the order in which pivot values are joined into column names.
	 */
	public void initAttributesListsFromHashMap() {
		criteriaAttributesList = new ArrayList<String>();
		statisticsAttributesList = new ArrayList<String>();
		pivotAttributesList = new ArrayList<String>();
		for (Map.Entry<String, AttributeType> e : attributesHashMap.entrySet()) {
			switch (e.getValue()) {
				case CRITERIA:
					criteriaAttributesList.add(e.getKey());
					break;
				case DISCARD:
					break;
				case STATISTIC:
					statisticsAttributesList.add(e.getKey());
					break;
				case PIVOT:
					pivotAttributesList.add(e.getKey());
					break;
			}
		}

		Debug.message(
				"DataStorage",
				"[PivotDataStorage] Criteria: " + criteriaAttributesList + " Stats: "
						+ statisticsAttributesList + " Pivot: " + pivotAttributesList);
	}

	/**
	 * Button action that records one role for one attribute in attributesHashMap and enables the
	 * function box only for STATISTIC.
	 */
	public class RBAction
			extends AbstractAction {
		protected String		name;
		protected AttributeType	type;
		protected JComboBox		aggregateFunctionComboBox;
		protected JTable		table;

		public RBAction(String name, AttributeType type, JComboBox aggregateFunctionComboBox, JTable table) {
			this.name = name;
			this.type = type;
			this.aggregateFunctionComboBox = aggregateFunctionComboBox;
			this.table = table;
		}

		public void actionPerformed(ActionEvent e) {
			attributesHashMap.put(name, type);
			if (aggregateFunctionComboBox != null)
				aggregateFunctionComboBox.setEnabled(type == AttributeType.STATISTIC);
			// Forces the table to redraw so the combo box's enabled state shows at once.
			table.updateUI();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	class AggregateResult {
		private Object	res	= null;
		private Object	res2	= null;
		private int		nb	= 0;

		public AggregateResult(Object o) {
			res = o;
		}

		public Object getRes() {
			return res;
		}

		public void setRes(Object r) {
			res = r;
		}

		public Object getRes2() {
			return res2;
		}

		public void setRes2(Object r) {
			res2 = r;
		}

		public int getNb() {
			// nb is NOT incremented
			return nb;
		}

		public void incrNb() {
			nb++;
		}

		public String toString() {
			return "AggregateResult " + nb + " " + res + " " + res2;
		}
	}
}
