/*
 * Builds on the pivot of PivotDataStorage. initialize runs the pivot in a worker, and when the
 * worker finishes it silences the pivot's own event and groups the source rows by their criteria
 * values. It then rebuilds each pivot row with aggregated geometries and fires a single event.
 * Each chosen geometry column has a GeometryAggregateFunction, UNION when none is set, and for
 * BARYCENTER an optional weight column. Both are set by the combo boxes below and saved by the
 * properties methods. geometryAttributesHashMap is the GUI's working copy of the kept geometries,
 * converted to and from geometryAttributesList by the two init methods.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.expr.SpatialFunction;
import fr.lorvetor.openmap.dataStorage.gui.AggregateDataStoragePanel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.LorvetorPropUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Aggregates the rows of a DataStorage: one row per value of the criteria
 * attributes, with the statistics attributes aggregated by their aggregate
 * function (a pivot without pivot attributes), and the chosen geometries
 * aggregated by their geometry aggregate function.
 */
@SuppressWarnings("serial")
public class AggregateDataStorage extends PivotDataStorage {

	public static final String aggregateDSPropertyString = "aggregateDS";
	public static final String geometryAttributesListPropertyString = "geometryAttributes";
	public static final String geometryAggregateFunctionPropertyString = "geometryAggregateFunction";
	public static final String parameterPropertyString = "parameter";

	public enum GeometryAggregateFunction {
		/**
		 * Display names come from i18n with the English text as fallback; toString returns them
		 * for the combo boxes, while the properties store name(), the constant's identifier.
		 */
		FIRST(DataStorage.i18n.get(AggregateDataStorage.class, "FIRST", "First"), false),
		UNION(DataStorage.i18n.get(AggregateDataStorage.class, "UNION", "Union"), false),
		INTERSECTION(DataStorage.i18n.get(AggregateDataStorage.class, "INTERSECTION", "Intersection"), false),
		CONVEXHULL(DataStorage.i18n.get(AggregateDataStorage.class, "CONVEXHULL", "Convex hull"), false),
		CENTROID(DataStorage.i18n.get(AggregateDataStorage.class, "CENTROID", "Centroid"), false),
		BARYCENTER(DataStorage.i18n.get(AggregateDataStorage.class, "BARYCENTER", "Barycenter"), true);

		private final String name;

		/** True if the function needs a second parameter (a column of weights) */
		private final boolean needsSecondParameter;

		GeometryAggregateFunction(String name, boolean needsSecondParameter) {
			this.name = name;
			this.needsSecondParameter = needsSecondParameter;
		}

		public boolean needsSecondParameter() {
			return needsSecondParameter;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** The aggregated geometries */
	private ArrayList<String> geometryAttributesList = new ArrayList<String>();

	/**
	 * Null until initGeometryAttributesHashMapFromLists runs; hasGeometryAttributeType and
	 * RBGeometryAction read it directly, so that call must come first.
	 */
	protected HashMap<String, AttributeType> geometryAttributesHashMap = null;

	/**
	 * Keyed by geometry column name; getProperties saves entries only for columns still in
	 * geometryAttributesList.
	 */
	private HashMap<String, GeometryAggregateFunction> geometryAggregateFunctionMap = new HashMap<String, GeometryAggregateFunction>();

	/** The column giving the second parameter of the function of each geometry */
	private HashMap<String, String> parameterMap = new HashMap<String, String>();

	/** True while the pivot is computed: its event is not fired */
	private boolean pivoting = false;

	public AggregateDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	public AggregateDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		setIconName("agreggate.png");
	}

	protected GeometryAggregateFunction getGeometryAggregateFunction(String attribute) {
		GeometryAggregateFunction f = geometryAggregateFunctionMap.get(attribute);
		// UNION is the default here and also when setProperties finds no function property.
		return f != null ? f : GeometryAggregateFunction.UNION;
	}

	public void setGeometryAggregateFunction(String attribute, GeometryAggregateFunction f) {
		geometryAggregateFunctionMap.put(attribute, f);
	}

	public boolean geometryAggregateFunctionNeedsSecondParameter(String attribute) {
		return getGeometryAggregateFunction(attribute).needsSecondParameter();
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Aggregates the rows (see PivotDataStorage), then the geometries.
	 */
	@Override
	public void initialize() {
		// Nothing is computed until criteria attributes exist; without a ready source, the work is
		// left to PivotDataStorage.initialize.
		if (getCriteriaAttributesList() == null) {
			Debug.message("DataStorage", "[AggregateDataStorage] attributes not chosen yet");
			return;
		}
		if (getDataStorage() == null || !getDataStorage().isReady()) {
			super.initialize();
			return;
		}
		launch(new PivotDataStorageWorker() {
			@Override
			protected void done() {
				// the pivot's rows are there: aggregate their geometries, then fire
				pivoting = true;
				try {
					super.done();
				} finally {
					pivoting = false;
				}
				// Geometries are aggregated only if the pivot marked the storage initialized, but
				// the event is fired either way.
				if (getInitialized()) {
					aggregateGeometries();
				}
				fireDataStorageEvent();
			}
		});
	}

	@Override
	public void fireDataStorageEvent() {
		if (!pivoting) {
			super.fireDataStorageEvent();
		}
	}

	/**
	 * Replaces the geometries of each aggregated row by the aggregation of the
	 * geometries of its rows.
	 */
	private void aggregateGeometries() {
		ArrayList<String> criteria = getCriteriaAttributesList();
		DataStorage ds = getDataStorage();
		// ArrayList keys compare element by element, so source rows with equal criteria values
		// share a group; e.g. criteria [region, size] with values [A, 3] in two rows give one
		// group of two.
		Map<List<Object>, List<DataObject>> groups = new HashMap<List<Object>, List<DataObject>>();
		for (int i = 0; i < ds.getCount(); i++) {
			DataObject data = ds.getElementAt(i);
			List<Object> key = getCriteriaValues(data, criteria);
			List<DataObject> group = groups.get(key);
			if (group == null) {
				group = new ArrayList<DataObject>();
				groups.put(key, group);
			}
			group.add(data);
		}

		ArrayList<DataObject> rows = new ArrayList<DataObject>(dataTable.getRowCount());
		for (int r = 0; r < dataTable.getRowCount(); r++) {
			DataObject row = dataTable.getDataObjectAt(r);
			// Each pivot row finds its source group through the values of its own criteria
			// columns; a row with no group gets no geometries.
			List<DataObject> group = groups.get(getCriteriaValues(row, criteria));
			Map<String, OMDataLocation> omdls = new HashMap<String, OMDataLocation>();
			if (group != null) {
				for (String geometry : geometryAttributesList) {
					OMDataLocation omdl = aggregate(geometry, group);
					if (omdl != null) {
						omdls.put(geometry, omdl);
					}
				}
			}
			// The row keeps its data values and gets only the aggregated geometries; a geometry
			// that no row of the group has is left out.
			rows.add(new DataObject(row.getDatas(), omdls));
		}

		ArrayList<String> dataColumnNames = new ArrayList<String>(dataTable.getColumnCount());
		for (int i = 0; i < dataTable.getColumnCount(); i++) {
			dataColumnNames.add(dataTable.getRealColumnName(i));
		}
		// The table is reset with the same data columns, by real name rather than alias, and with
		// the aggregated geometry columns; a new model and panel are then built on it.
		dataTable.setTable(rows, dataColumnNames, new ArrayList<String>(geometryAttributesList), null);
		dataTableModel = new DataTableModel(dataTable);
		resetDataTableStoragePanel(dataTableModel);
	}

	private static List<Object> getCriteriaValues(DataObject data, List<String> criteria) {
		List<Object> values = new ArrayList<Object>(criteria.size());
		for (String name : criteria) {
			values.add(data.getData(name));
		}
		return values;
	}

	/**
	 * @return the aggregation of the geometries of the rows
	 */
	private OMDataLocation aggregate(String geometry, List<DataObject> group) {
		GeometryAggregateFunction f = getGeometryAggregateFunction(geometry);
		String parameter = parameterMap.get(geometry);
		// A row without a location for this geometry is skipped along with its weight, so omdls
		// and weights stay index-aligned.
		List<OMDataLocation> omdls = new ArrayList<OMDataLocation>(group.size());
		List<Object> weights = new ArrayList<Object>(group.size());
		for (DataObject data : group) {
			OMDataLocation omdl = data.getOMDataLocation(geometry);
			if (omdl != null) {
				omdls.add(omdl);
				weights.add(parameter == null ? null : data.getData(parameter));
			}
		}
		// Null when no row of the group has this geometry, and the caller then omits the column
		// for that row.
		if (omdls.isEmpty()) {
			return null;
		}
		switch (f) {
			case FIRST:
				return omdls.get(0);
			case UNION:
				return SpatialFunction.union(omdls);
			case INTERSECTION:
				return SpatialFunction.intersection(omdls);
			case CONVEXHULL:
				return SpatialFunction.convexHull(omdls);
			case CENTROID:
				return SpatialFunction.centroid(omdls);
			case BARYCENTER:
				// Weights are the raw values of the parameter column; with no parameter column,
				// null is passed instead of a list of nulls.
				return SpatialFunction.barycenter(omdls, parameter == null ? null : weights);
		}
		return null;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// GUI

	@Override
	public JComponent getGUI() {
		return new AggregateDataStoragePanel(this);
	}

	public boolean hasGeometryAttributeType(String n, AttributeType att) {
		// Compares by identity, which is exact for enum constants; a name missing from the map
		// gives null, so false for any non-null att.
		return geometryAttributesHashMap.get(n) == att;
	}

	public void initGeometryAttributesHashMapFromLists(String[] geometryAttributesNames) {
		// Each given name is STATISTIC if it is in geometryAttributesList and DISCARD otherwise;
		// names that are in the list but not in the array are dropped from the map.
		geometryAttributesHashMap = new HashMap<String, AttributeType>(geometryAttributesNames.length);
		for (String name : geometryAttributesNames) {
			geometryAttributesHashMap.put(name,
					geometryAttributesList.contains(name) ? AttributeType.STATISTIC : AttributeType.DISCARD);
		}
	}

	public void initGeometryAttributesListsFromHashMap() {
		// The list is rebuilt in the HashMap's iteration order, so the order of geometries can
		// change.
		geometryAttributesList = new ArrayList<String>();
		for (Map.Entry<String, AttributeType> e : geometryAttributesHashMap.entrySet()) {
			if (e.getValue() == AttributeType.STATISTIC) {
				geometryAttributesList.add(e.getKey());
			}
		}
		Debug.message("DataStorage", "[AggregateDataStorage] Geometries: " + geometryAttributesList);
	}

	/**
	 * Chooses the column giving the second parameter of the function of a
	 * geometry.
	 */
	public class ParameterComboBox extends JComboBox implements ItemListener {
		private String attribute;

		public ParameterComboBox(String attribute) {
			// The items are the data column names of the source's default model, so the source
			// storage must exist when the box is built.
			super(getDataStorage().getDefaultDataTableModel().getDataColumnNames());
			this.attribute = attribute;
			if (parameterMap.get(attribute) != null) {
				setSelectedItem(parameterMap.get(attribute));
			} else {
				// No selection when no parameter is stored; the listener is added afterwards, so
				// setting the initial selection does not write into parameterMap.
				setSelectedIndex(-1);
			}
			addItemListener(this);
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Only selections are recorded; a deselection leaves the previous entry in
			// parameterMap.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				parameterMap.put(attribute, (String) getSelectedItem());
			}
		}
	}

	/**
	 * Chooses the function aggregating a geometry, and enables the choice of
	 * its second parameter when it needs one.
	 */
	public class GeometryAggregateFunctionComboBox extends JComboBox implements ItemListener {
		private String attribute;
		private JComboBox parameterComboBox;

		public GeometryAggregateFunctionComboBox(String attribute, JComboBox parameterComboBox) {
			super(GeometryAggregateFunction.values());
			this.attribute = attribute;
			this.parameterComboBox = parameterComboBox;
			// This depends on the items being GeometryAggregateFunction.values(), so that list
			// index and ordinal coincide.
			setSelectedIndex(getGeometryAggregateFunction(attribute).ordinal());
			addItemListener(this);
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Every item event reads the current index, so the stored function and the enabled
			// state of the parameter box follow the selection.
			GeometryAggregateFunction f = GeometryAggregateFunction.values()[getSelectedIndex()];
			setGeometryAggregateFunction(attribute, f);
			parameterComboBox.setEnabled(f.needsSecondParameter());
		}
	}

	/**
	 * Discards or keeps (aggregated) a geometry.
	 */
	public class RBGeometryAction extends AbstractAction {
		protected String name;
		protected AttributeType type;
		protected JComboBox geometryAggregateFunctionComboBox;
		protected JTable table;

		public RBGeometryAction(String name, AttributeType type, JComboBox geometryAggregateFunctionComboBox,
				JTable table) {
			this.name = name;
			this.type = type;
			this.geometryAggregateFunctionComboBox = geometryAggregateFunctionComboBox;
			this.table = table;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only the working map changes; geometryAttributesList follows only once
			// initGeometryAttributesListsFromHashMap is called.
			geometryAttributesHashMap.put(name, type);
			if (geometryAggregateFunctionComboBox != null) {
				geometryAggregateFunctionComboBox.setEnabled(type == AttributeType.STATISTIC);
			}
			table.updateUI();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// Properties

	@Override
	public void setProperties(String prefix, Properties properties) {
		// read before the pivot properties, whose loading initializes the data
		String delim = properties.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + listDelimPropertyString, ",");
		// Keys have the form prefix.aggregateDS.geometryAttributes, and per column
		// prefix.aggregateDS.geometryAggregateFunction.column and
		// prefix.aggregateDS.parameter.column.
		String aggregatePrefix = PropUtils.getScopedPropertyPrefix(prefix) + aggregateDSPropertyString + ".";
		geometryAttributesList = LorvetorPropUtils.arrayListFromProperties(properties,
				aggregatePrefix + geometryAttributesListPropertyString, delim);
		for (String attribute : geometryAttributesList) {
			// Enum.valueOf accepts only constant identifiers such as UNION or BARYCENTER, not
			// display names, and throws IllegalArgumentException for anything else.
			setGeometryAggregateFunction(attribute, Enum.valueOf(GeometryAggregateFunction.class, properties
					.getProperty(aggregatePrefix + geometryAggregateFunctionPropertyString + "." + attribute, "UNION")));
			String parameter = properties.getProperty(aggregatePrefix + parameterPropertyString + "." + attribute);
			if (parameter != null) {
				parameterMap.put(attribute, parameter);
			}
		}
		super.setProperties(prefix, properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		// Pivot properties are written first and the aggregate ones after them; here the list is
		// joined with listDelim, while setProperties reads the delimiter from the properties with
		// "," as default.
		properties = super.getProperties(prefix, properties);
		String aggregatePrefix = PropUtils.getScopedPropertyPrefix(prefix) + aggregateDSPropertyString + ".";
		LorvetorPropUtils.arrayListToPropertyString(properties, aggregatePrefix + geometryAttributesListPropertyString,
				geometryAttributesList, listDelim);
		for (String attribute : geometryAttributesList) {
			properties.put(aggregatePrefix + geometryAggregateFunctionPropertyString + "." + attribute,
					getGeometryAggregateFunction(attribute).name());
			if (parameterMap.get(attribute) != null) {
				properties.put(aggregatePrefix + parameterPropertyString + "." + attribute, parameterMap.get(attribute));
			}
		}
		return properties;
	}
}
