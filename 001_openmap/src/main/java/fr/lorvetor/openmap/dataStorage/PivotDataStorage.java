/*
 * Builds a pivot table over another data storage: source rows are grouped by criteria attributes,
 * each distinct combination of pivot attribute values becomes its own column, and each statistic
 * attribute is folded into those columns by a chosen aggregate function. Settings are read from
 * and written to properties under a "pivotDS." scope, and the source storage is saved under the
 * same scope. The background worker sorts a copy of the source rows by the criteria and walks them
 * once, building one DataObject per group. In that pass, operate accumulates AggregateResult
 * holders, and storeDataObject turns them into final values before a new DataTableModel is
 * returned. A Swing table lets the user give each source column a role through a map, and validate
 * copies that map back into the three lists before rerunning the worker.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.TInt;
import fr.lorvetor.openmap.dataStorage.dataTypes.TNumeric;
import fr.lorvetor.openmap.dataStorage.dataTypes.TString;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.ExecuteControlPanel;
import fr.lorvetor.openmap.gui.component.JComponentCellEditor;
import fr.lorvetor.openmap.gui.component.JComponentCellRenderer;
import fr.lorvetor.openmap.gui.component.JComponentTable;
import fr.lorvetor.openmap.gui.component.JComponentTableModel;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.classification.BoxPlot;
import fr.lorvetor.openmap.util.classification.Quantile;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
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

/**
 * Wraps a source data storage (getDataStorage) and replaces its rows with aggregated ones. The
 * three attribute lists decide the grouping, the column split and the aggregated values; they stay
 * null until setProperties or initAttributesListsFromHashMap fills them.
 */
public class PivotDataStorage extends RemovableInformationDataStorage {

	/**
	 * Scope segment appended to the caller's prefix; every key below, and the source storage's own
	 * properties, live under prefix + "pivotDS.".
	 */
	public final static String pivotDSPropertyString = "pivotDS";
	public final static String dataStorageClassPropertyString = "dataStorageClass"; // key to the dataStorage className

	public final static String criteriaAttributesListPropertyString = "criteriaAttributes"; // key to the dataStorage attributes list used as grouping criteria
	public final static String pivotAttributesListPropertyString = "pivotAttributes"; // key to the dataStorage attributes list to use as pivot fields
	public final static String statisticsAttributesListPropertyString = "statisticsAttributes"; // key to the dataStorage attributes list to aggregate
	public final static String aggregateFunctionPropertyString = "aggregateFunction";	// for an attribute which function of aggregation,sum by default
	public final static String alwaysPrefixPivotWithStatisticsNamePropertyString = "alwaysPrefixPivotWithStatisticsName";	// If true the pivot attributes will always be preprefixed by name of statistics attribute

	private ArrayList<String> criteriaAttributesList = null;	// property to save
	protected ArrayList<String> getCriteriaAttributesList(){return criteriaAttributesList;}

	private ArrayList<String> pivotAttributesList = null;		// property to save
	protected ArrayList<String> getPivotAttributesList(){return pivotAttributesList;}

	private ArrayList<String> statisticsAttributesList = null;	// property to save
	protected ArrayList<String> getStatisticsAttributesList(){return statisticsAttributesList;}

	/**
	 * Role the GUI gives a source column; DISCARD columns take part in neither grouping nor
	 * aggregation.
	 */
	public enum AttributeType{CRITERIA, PIVOT, STATISTIC, DISCARD};
	/**
	 * Role per source column name, filled by initAttributesHashMapFromLists when the GUI is built
	 * and changed by RBAction; validate turns it back into the lists.
	 */
	protected HashMap<String,AttributeType> attributesHashMap = null;

	/**
	 * Each constant's label is localized and returned by toString, so combo boxes show it, while
	 * persistence uses name() so the stored value can be read back with Enum.valueOf. Constant
	 * order matters: AggregateFunctionComboBox maps its selected index to ordinal().
	 */
	public enum AggregateFunction {COUNT(DataStorage.i18n.get(PivotDataStorage.class, "COUNT", "Count")),
		SUM(DataStorage.i18n.get(PivotDataStorage.class, "SUM", "Sum")),
		AVG(DataStorage.i18n.get(PivotDataStorage.class, "AVG", "Avg")),
		STDEV(DataStorage.i18n.get(PivotDataStorage.class, "STDEV", "StDev")),
		MAX(DataStorage.i18n.get(PivotDataStorage.class, "MAX", "Max")),
		MIN(DataStorage.i18n.get(PivotDataStorage.class, "MIN", "Min")),
		MEDIAN(DataStorage.i18n.get(PivotDataStorage.class, "MEDIAN", "Median")),
		BOXPLOT(DataStorage.i18n.get(PivotDataStorage.class, "BOXPOT", "BoxPlot")),
		FIRST(DataStorage.i18n.get(PivotDataStorage.class, "FIRST", "First")),
		LAST(DataStorage.i18n.get(PivotDataStorage.class, "LAST", "Last")),
		CONCAT(DataStorage.i18n.get(PivotDataStorage.class, "CONCAT", "Concat"));
		private final String name;

		@Override
		public String toString() {
			return name;
		}

		AggregateFunction(String name) {
			this.name = name;
		}
	}

	/**
	 * Keyed both by source statistic attribute names and by the derived pivot column names the
	 * worker registers, so the final conversion can look up each result column's function.
	 */
	private HashMap<String,AggregateFunction> aggregateFunctionMap = new HashMap<String,AggregateFunction>();

	// default function is AggregateFunction.SUM if not set in properties
	protected AggregateFunction getAggregateFunction(String attribute){
		AggregateFunction aggregateFunction = aggregateFunctionMap.get(attribute);
		return aggregateFunction!=null?aggregateFunction:AggregateFunction.SUM;
	}
	public void setAggregateFunction(String attribute,AggregateFunction aggregateFunction){
		aggregateFunctionMap.put(attribute, aggregateFunction);
	}

	/**
	 * Called with the source statistic attribute name, so FIRST and LAST can copy that column's
	 * type from the source model; COUNT gives integers, CONCAT strings, and the rest, MEDIAN and
	 * BOXPLOT included, numbers.
	 */
	public DataType getAggregateFunctionTypeResult(String columnName){
		// returns a type according to the agregate function and base column type
		switch (getAggregateFunction(columnName)) {
		case CONCAT:
			return TString.tString;
		case FIRST :
		case LAST :
			return getDataStorage().getDefaultDataTableModel().getColumnType(columnName);
		case COUNT:
			return TInt.tInt;
		default:
			return TNumeric.tNumeric;
		}
	}

	/**
	 * Folds one source value data into the running accumulator value and returns the accumulator
	 * to store back; value is null before the first usable value of a group. Skipped inputs (null,
	 * empty string, NaN or infinite Double) return value unchanged, so a column whose inputs are
	 * all skipped stays null.
	 */
	protected Object operate(Object value, Object data, AggregateFunction aggregateFunction){
		if (data == null || ( (data instanceof String) && "".equals((String)data) ) ) return value; // don't treat
		if (data instanceof Double){
			Double d = (Double)data;
			if (d.isNaN() || d.doubleValue()==Double.NEGATIVE_INFINITY || d.doubleValue()==Double.POSITIVE_INFINITY) return value; // don't treat
		}
		// The first usable value creates the AggregateResult; nb starts at 0, so every counting
		// function later adds one for this first value.
		if (value == null){ // initialisation
			switch (aggregateFunction) {
			case CONCAT:
				return new AggregateResult(new StringBuffer(data.toString()));
			case FIRST:
			case LAST:
				return new AggregateResult(data);
			case COUNT:
				// The result object is not used for COUNT; only nb matters, and the final count is
				// nb+1.
				return new AggregateResult("");
			case STDEV:
			case SUM:
			case AVG:
			case MAX:
			case MIN:
				Double d = Util.parseDouble(data);
				AggregateResult ret = new AggregateResult(d);
				// STDEV keeps the sum of squares beside the sum; a first value 3 gives res 3 and
				// res2 9.
				if (aggregateFunction == AggregateFunction.STDEV)
					ret.setRes2(d*d);
				return ret;
			case MEDIAN:
			case BOXPLOT:
				ArrayList<Double> datalist = new ArrayList<Double>();
				datalist.add(Util.parseDouble(data));
				return new AggregateResult(datalist);
			}
		}
		if (( value instanceof AggregateResult) ) {
			switch (aggregateFunction) {
			case CONCAT:
				((StringBuffer)((AggregateResult)value).getRes()).append(data.toString());
				return value;
			case FIRST:
				return value;
			case LAST:
				((AggregateResult)value).setRes(data);
				return value;
			case COUNT:
				((AggregateResult)value).incrNb();
				return value;
			// AVG and STDEV count the extra value and then fall through to SUM, which adds it to
			// res; STDEV also adds its square to res2. For values 2, 4, 6, AVG ends with res 12
			// and nb 2.
			case STDEV:
			case AVG:
				((AggregateResult)value).incrNb();
			case SUM:
				Double d = Util.parseDouble(data);
				((AggregateResult)value).setRes((Double) ((AggregateResult)value).getRes() + d);
				if (aggregateFunction == AggregateFunction.STDEV)
					((AggregateResult)value).setRes2((Double) ((AggregateResult)value).getRes2() + d*d);
				return value;
			// One comparison serves both functions: a larger value replaces res only for MAX, and
			// any other value replaces it only for MIN, where an equal value leaves it as it was.
			case MAX:
			case MIN:
				d = Util.parseDouble(data);
				if (d > (Double)((AggregateResult)value).getRes()){
					if (aggregateFunction == AggregateFunction.MAX)
						((AggregateResult)value).setRes(d);
				}else
					if (aggregateFunction == AggregateFunction.MIN)
						((AggregateResult)value).setRes(d);
				return value;
			// Values are kept in full because the median and quartiles are only computed when the
			// group is finished.
			case MEDIAN:
			case BOXPLOT:
				d = Util.parseDouble(data);
				((ArrayList<Double>)(((AggregateResult)value).getRes())).add(d);
				return value;
			}
		}
		// Reached only when value is neither null nor an AggregateResult; null is then returned
		// and stored.
		Debug.error("[PivotDataStorage] *** Error in aggregate for ("+value+", "+data+")");
		return null;
	}

	/**
	 * Forces statistic name prefixes on pivot columns even when there is a single statistic; see
	 * the column naming in the worker.
	 */
	private boolean alwaysPrefixPivotWithStatisticsName = false; // property to save
	protected boolean getAlwaysPrefixPivotWithStatisticsName(){return alwaysPrefixPivotWithStatisticsName;}
	protected void setAlwaysPrefixPivotWithStatisticsName(boolean always){
		// Returns early when unchanged; otherwise the value is only stored, and the next run of
		// the worker uses it.
		if (alwaysPrefixPivotWithStatisticsName == always) return;
		alwaysPrefixPivotWithStatisticsName = always;
		
	}

	/**
	 * Without a source storage, initialize only logs an error until one is set, for example by
	 * setProperties.
	 */
	public PivotDataStorage(DataStorageListener dsl){this(dsl, null);}
	public PivotDataStorage(DataStorageListener dsl, DataStorage dataStorage){
		super(dsl, dataStorage);
		setIconName("testpivot.png");
	}

	/**
	 * Reads settings under prefix + "pivotDS.". Without a source class name the method returns at
	 * once, leaving the lists and the parent settings untouched. Each statistic attribute gets its
	 * function from aggregateFunction.<attribute>, SUM by default; an unknown constant name makes
	 * Enum.valueOf throw IllegalArgumentException. The parent reads its own settings last, with
	 * the base prefix.
	 */
	@Override
	public void setProperties(String prefix, Properties properties) {
		String basePrefix = PropUtils.getScopedPropertyPrefix(prefix);
		prefix = basePrefix + pivotDSPropertyString + ".";
		String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString,"");
		if ("".equals(dsClassName)) return;
		// The source storage is built from the same scoped prefix, so its keys sit beside this
		// storage's keys.
		setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));
		criteriaAttributesList = LorvetorPropUtils.arrayListFromProperties(properties, prefix + criteriaAttributesListPropertyString, listDelim);
		pivotAttributesList = LorvetorPropUtils.arrayListFromProperties(properties, prefix + pivotAttributesListPropertyString, listDelim);
		statisticsAttributesList = LorvetorPropUtils.arrayListFromProperties(properties, prefix + statisticsAttributesListPropertyString, listDelim);
		for(String attribute: statisticsAttributesList)
			setAggregateFunction(attribute,Enum.valueOf(AggregateFunction.class, properties.getProperty(prefix + aggregateFunctionPropertyString + "." + attribute,"SUM")));
		alwaysPrefixPivotWithStatisticsName = Util.isTrue(properties.getProperty(prefix + alwaysPrefixPivotWithStatisticsNamePropertyString,"false"));
		super.setProperties(basePrefix, properties);
	}

	/**
	 * Delegates with an empty prefix.
	 */
	@Override
	public Properties getProperties(Properties properties) {
		return getProperties("", properties);
	}

	/**
	 * Writes the parent settings first, then the source storage class and its settings, then the
	 * lists and one aggregate function per statistic attribute, stored by constant name to match
	 * what setProperties reads.
	 */
	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + pivotDSPropertyString + ".";
		if (getDataStorage() != null) {			// first thing first
			properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
			properties = getDataStorage().getProperties(prefix, properties);		
		}

		LorvetorPropUtils.arrayListToPropertyString(properties, prefix + criteriaAttributesListPropertyString, criteriaAttributesList, listDelim);
		LorvetorPropUtils.arrayListToPropertyString(properties, prefix + pivotAttributesListPropertyString, pivotAttributesList, listDelim);
		LorvetorPropUtils.arrayListToPropertyString(properties, prefix + statisticsAttributesListPropertyString, statisticsAttributesList, listDelim);
		if (statisticsAttributesList != null)
			for(String attribute: statisticsAttributesList)
				properties.put(prefix + aggregateFunctionPropertyString + "." + attribute,getAggregateFunction(attribute).name());
		properties.put(prefix + alwaysPrefixPivotWithStatisticsNamePropertyString, new Boolean(alwaysPrefixPivotWithStatisticsName).toString());
		return properties;
	}


	/**
	 * Replaces the AggregateResult in data by its regular (res obj) result
	 * @param data
	 * @param dataColumnNames
	 * @param dataColumnTypes
	 */
	protected void replaceAggregateResultByRealResult(DataObject data, ArrayList<String> dataColumnNames, ArrayList<DataType> dataColumnTypes){
		// Uses the function registered for each key, which for result columns is the one the
		// worker stored under the pivot column name. Counts add one to nb for the first value:
		// values 2, 4, 6 give COUNT 3 and AVG 12/3 = 4.
		Map<String,Object> datas = data.getDatas();
		Map<String,Object> addedDatas = null;
		for(Map.Entry<String, Object> entry : datas.entrySet()){
			Object value = entry.getValue();
			if (value instanceof AggregateResult){
				AggregateResult v = (AggregateResult)value;
				switch (getAggregateFunction(entry.getKey())) {
				case COUNT:
					Integer n = new Integer(v.getNb()+1);
					entry.setValue(n);
					break;
				case AVG:
					entry.setValue((Double)v.getRes()/(v.getNb()+1));
					break;
				case STDEV:
					// Sample standard deviation from the sums: for 2, 4, 6, r = 12, r2 = 56 and n
					// = 3, giving sqrt((56 - 48)/2) = 2.
					n = new Integer(v.getNb()+1);
					Double r = (Double)v.getRes();
					Double r2 = (Double)v.getRes2();
					entry.setValue(Math.sqrt((r2-r*r/n)/(n-1)));
					break;
				case MEDIAN:
					// With 100 classes, break 50 is taken as the median.
					int nbClasses = 100;
					Quantile classif = new Quantile((ArrayList<Double>)v.getRes(), nbClasses);
					entry.setValue(classif.getNthBreak(nbClasses/2));
					break;
				case BOXPLOT:
					// Six classes give breaks 1 to 5, stored as <key>_Q_0 to <key>_Q_4 (pop_Q_0
					// holds break 1 for a column pop). The original column is removed from the
					// names and types, and its value is set to an empty string.
					nbClasses = 6;
					BoxPlot classifb = new BoxPlot((ArrayList<Double>)v.getRes(), nbClasses);
					// New keys are gathered aside and merged after the loop, so the entry set
					// being iterated is not changed in structure.
					if (addedDatas == null)
						addedDatas = new Hashtable<String,Object>();
					for (int c=1; c<nbClasses; c++){
						int i = c-1; // transform in quartile number for names quartile names
						String name_Q_i = entry.getKey()+"_Q_"+i;
						if (dataColumnNames.indexOf(name_Q_i) == -1){
							dataColumnNames.add(name_Q_i);
							dataColumnTypes.add(TNumeric.tNumeric);
						}
						// The type is removed by index before the name so both lists stay aligned;
						// after the first pass the name is gone and indexOf returns -1.
						if (dataColumnNames.indexOf(entry.getKey()) != -1)
							dataColumnTypes.remove(dataColumnNames.indexOf(entry.getKey()));
						dataColumnNames.remove(entry.getKey());
						addedDatas.put(name_Q_i, classifb.getNthBreak(c));
					}
					entry.setValue("");
					break;
				default :
					entry.setValue(v.getRes());
				}
			}
		}
		if (addedDatas != null)
			datas.putAll(addedDatas);
	}

	/**
	 * Runs the pivot in a background worker only when the source is ready; otherwise it logs an
	 * error and does nothing.
	 */
	@Override
	public void initialize() {
		if (getDataStorage() != null && getDataStorage().isReady()){
			launch(new PivotDataStorageWorker());
		}
		else{
			Debug.error("[PivotDataStorage] can't initialize because dataStorage is not ready !!!!");
		}
	}


	/**
	 * Background job that builds the pivoted table; done refreshes the GUI after the parent's
	 * handling.
	 */
	class PivotDataStorageWorker extends RemovableInformationDataStorageWorker {
		@Override
		protected DataTableModel doInBackground() {
			// Drops list entries that are no longer columns of the source, so grouping and
			// aggregation only use current source columns.
			removeInvalidDataColumnNames();
			// Rows are copied into a new list so the sort below leaves the source order untouched.
			ArrayList<DataObject> dataObjects = new ArrayList<DataObject>(getDataStorage().getCount());
			for (int i=0;i<getDataStorage().getCount();i++){
				dataObjects.add(getDataStorage().getElementAt(i));
			}
			setProgress(1);
			// Sorting by the criteria, with nulls first, puts each group's rows next to each
			// other, so a single pass comparing each row with the previous one finds the groups.
			Collections.sort(dataObjects, new Comparator<DataObject>() {
				@Override
				public int compare(DataObject o1, DataObject o2) {
					for(String name : getCriteriaAttributesList()){
						Object oo1 = o1.getData(name);
						Object oo2 = o2.getData(name);
						if (oo1==null && oo2 ==null) continue;
						if (oo1==null) return -1;
						if (oo2==null)return 1;
						int compare = Util.compare(oo1, oo2);
						if (compare!=0)	return compare;
					}
					return 0;
				}
			});
			setProgress(5);
			NumberFormat numberFormat = NumberFormat.getInstance();
			DataTableModel dtm = getDataStorage().getDefaultDataTableModel(); // only useful to get the OMColumnNames
			ArrayList<String> dataColumnNames = new ArrayList<String>();
			ArrayList<DataType> dataColumnTypes = new ArrayList<DataType>();
			ArrayList<String> dataColumnAliases = null;
			// Hook for subclasses, called once before the pass.
			chooseStatName();

			ArrayList<DataObject> pivotDataObjects = new ArrayList<DataObject>();
			// Criteria values of the previous row; null before the first row, which therefore
			// always starts a group when criteria exist.
			ArrayList<Object> previousCriteria = null;
			DataObject currentDataObject = null;
			progressAndCancel.init(dataObjects.size());
			// Cancellation is tested every tenth row; when progressAndCancel.test returns true the
			// worker returns null.
			int nbLoop = 10;
			int loop = nbLoop;
			int nb = 0;
			for (DataObject data : dataObjects){
				nb++;
				if (--loop<=0){
					loop = nbLoop;
					if (progressAndCancel.test(nb)) return null;
				}
				ArrayList<Object> currentCriteria = new ArrayList<Object>(criteriaAttributesList.size());
				boolean equalPrevious = true;
				if(criteriaAttributesList.size() > 0){
					int n =0;
					for(String name : criteriaAttributesList){
						Object o = data.getData(name);
						if (previousCriteria == null)
							equalPrevious = false;
						else if (o == null)
							equalPrevious &= null == previousCriteria.get(n);
						else
							equalPrevious &= o.equals(previousCriteria.get(n));
						currentCriteria.add(o);
						n++;
					}
				}
				else{ // no criteriaAttributesList defined, we use only one dataObject
					// Without criteria every row keeps equalPrevious true, so all rows fold into
					// one DataObject created on the first row.
					equalPrevious = true;
					if (currentDataObject == null) currentDataObject = new DataObject();
				}
				// A new group: the previous group is finished and stored (skipped while it is
				// still null), and a new DataObject starts with this row's non-null criteria
				// values and its getOmdls().
				if (!equalPrevious) { // begining new data
					storeDataObject(currentDataObject, pivotDataObjects, dataColumnNames, dataColumnTypes);

					Map<String,Object> datas = new HashMap<String, Object>();
					for(String name: criteriaAttributesList)
						if (datas != null && data != null && name != null && data.getData(name)!= null)
							datas.put(name, data.getData(name));
					currentDataObject = new DataObject(datas, data.getOmdls());
				}
				// The pivot suffix is "_" plus each pivot value, with numbers formatted by the
				// default locale's NumberFormat; type A and zone N give "_A_N".
				String pivotAttributesValue = "";
				for(String name : pivotAttributesList){
					Object nameValue = data.getData(name);
					pivotAttributesValue += "_" + (nameValue instanceof Number?numberFormat.format(nameValue):nameValue.toString()) ;
				}
				for(String name: statisticsAttributesList){
					// The statistic name is kept when forced, when there are several statistics or
					// when there is no pivot; otherwise the leading underscore is dropped. With
					// the one statistic pop and suffix "_A_N" the column is "A_N", with two
					// statistics it is "pop_A_N", and with no pivot attributes it is "pop".
					String statPivotName = (getAlwaysPrefixPivotWithStatisticsName() || statisticsAttributesList.size() > 1 || "".equals(pivotAttributesValue)) ? name + pivotAttributesValue : pivotAttributesValue.substring(1);
					// Names and types are appended together so their indexes stay parallel; each
					// pivot column is added once, on the first row that produces it.
					if (dataColumnNames.indexOf(statPivotName) == -1){
						dataColumnNames.add(statPivotName);
						dataColumnTypes.add(getAggregateFunctionTypeResult(name));
					}
					Object current = data.getData(name);
					Object previous = currentDataObject.getData(statPivotName);
					AggregateFunction aggregateFunction = getAggregateFunction(name);
					// Registering the function under the pivot column name lets
					// replaceAggregateResultByRealResult find it by that key.
					setAggregateFunction(statPivotName, aggregateFunction); // put in aggregateFunctionMap dynamic field for creating result field
					currentDataObject.addData(statPivotName, operate(previous, current, aggregateFunction));
				}
				previousCriteria = currentCriteria;
			}
			// The last group is stored here, since no later row closes it.
			storeDataObject(currentDataObject, pivotDataObjects, dataColumnNames, dataColumnTypes);
			setProgress(100);
			// OM column names are copied from the source model, and left empty when there is none.
			ArrayList<String> omColumnNames = new ArrayList<String>((dtm==null)?0:dtm.getOMColumnCount());
			if (dtm != null)
				for(int i=0; i < dtm.getOMColumnCount(); i++){
					omColumnNames.add(dtm.getOMColumnName(i));
				}
			// Criteria columns are put in front of both the names and the types here.
			ArrayList<String> newDataColumnNames = getNewDataColumnNames(dataColumnNames, dataColumnTypes);
			return new DataTableModel(
					new DataTable(pivotDataObjects, newDataColumnNames, omColumnNames, dataColumnAliases, dataColumnTypes));
		}

		@Override
		protected void done() {
			super.done();
			refreshGUI();
		}
	}

	// these methods can be overridden
	protected void chooseStatName(){
	}

	/**
	 * Inserts each criteria attribute at index 0 of a copy of the names and of the given types
	 * list itself, so both stay aligned but come out reversed: criteria [a, b] give [b, a, ...].
	 */
	protected ArrayList<String> getNewDataColumnNames(ArrayList<String> dataColumnNames, ArrayList<DataType> dataColumnTypes){
		ArrayList<String> res = new ArrayList<String>(dataColumnNames);
		for(String c : criteriaAttributesList){
			res.add(0, c);
			dataColumnTypes.add(0, getDataStorage().getDefaultDataTableModel().getColumnType(c));
		}
		return res;
	}

	/**
	 * Null is ignored, which covers the state before the first group and an empty source.
	 */
	protected void storeDataObject(DataObject dataObject, ArrayList<DataObject> dataObjectsArray, ArrayList<String> dataColumnNames, ArrayList<DataType> dataColumnTypes){
		if (dataObject != null){
			replaceAggregateResultByRealResult(dataObject, dataColumnNames, dataColumnTypes);
			dataObjectsArray.add(dataObject);
		}
	}

	// GUI part begin here
	public class AggregateFunctionComboBox extends JComboBox <AggregateFunction> implements ItemListener{
		private String attribute; 
		/**
		 * Items are AggregateFunction.values() in ordinal order, so the current function's index
		 * is its ordinal and a selected index maps back through values(). The listener is added
		 * after the initial selection, so building the box does not write to the map.
		 */
		public AggregateFunctionComboBox(String attribute){
			super(AggregateFunction.values());
			this.attribute = attribute;
			setSelectedIndex(getAggregateFunction(attribute).ordinal());
			this.addItemListener(this);
		}

		/**
		 * Called for both the deselected and the selected item; each time the current selection is
		 * stored, so the outcome is the same.
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			int index =((JComboBox)e.getSource()).getSelectedIndex ();
			setAggregateFunction(attribute, AggregateFunction.values()[index]);
		}
	}

	/**
	 * Exact, case-sensitive linear search.
	 */
	protected boolean isAValidName(String[] names, String name){
		for(String n : names) if (n.equals(name)) return true;
		return false;
	}

	/**
	 * A null or empty name array leaves the list unchanged; otherwise entries absent from names
	 * are removed in place through the iterator.
	 */
	protected void removeInvalidNamesFromList(String[] names, List<String> list){
		if (names == null || names.length == 0) return;
		Iterator<String> it = list.iterator();
		while(it.hasNext()){
			String name = it.next();
			if (!isAValidName(names, name)) it.remove();
		}
	}

	/**
	 * Does nothing when there is no source storage or model.
	 */
	protected void removeInvalidDataColumnNames(){
		if (getDataStorage() == null || getDataStorage().getDefaultDataTableModel() == null) return;
		String[] dataColumnNames = getDataStorage().getDefaultDataTableModel().getDataColumnNames();
		removeInvalidNamesFromList(dataColumnNames, criteriaAttributesList);
		removeInvalidNamesFromList(dataColumnNames, pivotAttributesList);
		removeInvalidNamesFromList(dataColumnNames, statisticsAttributesList);
	}

	// GUI methods
	@Override
	protected JComponent getRemovableDataStorageGUI(){
		// Builds one table row per source column, with a radio button for each role and a function
		// combo box; with no source model an empty box is returned. UnpivotDataStorage gets no
		// prefix checkbox and no pivot button, and the running column counter keeps the later
		// cells in place.
		JComponent guiPanel = Box.createVerticalBox();
		if (getDataStorage() != null && getDataStorage().getDefaultDataTableModel() != null ) {
			if (!(this instanceof UnpivotDataStorage)){
				JCheckBox alwaysPrefixPivotWithStatisticsNameCB = new JCheckBox(i18n.get(this, "allwaysEtc", "Always prefix pivot column names with statistitics column name"));
				alwaysPrefixPivotWithStatisticsNameCB.setSelected(alwaysPrefixPivotWithStatisticsName);
				alwaysPrefixPivotWithStatisticsNameCB.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent e) {
						setAlwaysPrefixPivotWithStatisticsName(((AbstractButton)e.getItemSelectable()).isSelected());
					}
				});
				guiPanel.add(alwaysPrefixPivotWithStatisticsNameCB);
			}
			JPanel attributePanel = new JPanel();
			String[] attributesNames = getDataStorage().getDefaultDataTableModel().getDataColumnNames();
			// Must run before the rows are built, because hasAttributeType and the combo's enabled
			// state read the map.
			initAttributesHashMapFromLists(attributesNames);
			String criteriaToolTipText = i18n.get(this, "criteria", 3, "Lead to one row per criteria value");
			String pivotToolTipText = i18n.get(this, "pivot", 3, "Lead to one statistic attribute per pivot value");
			String statisticsToolTipText = i18n.get(this, "statistics", 3, "The pivoted values");
			String discardToolTipText = i18n.get(this, "discard", 3, "The discarded attributes");
			String aggregateFunctionToolTipText = i18n.get(this, "aggregateFunction", 3, "The aggregate function applied to the statistic attribute");
			Object [][] data = new Object[attributesNames.length][getGUIColumnNames().length];
			JComponentTableModel model = new JComponentTableModel(data, getGUIColumnNames());
			JComponentTable table = new JComponentTable(model);
			table.setRowHeight(25);
			table.setBackground(new Color(238,238,238)); // same background color as other components
			table.setDefaultRenderer(JComponent.class, new JComponentCellRenderer());
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(JLabel.CENTER);
			TableColumn col1=table.getColumnModel().getColumn(0);
			col1.setCellRenderer(renderer);
			table.setDefaultEditor(JComponent.class, new JComponentCellEditor());

			int row = 0;
			for(String name: attributesNames){
				int column = 0;
				table.setValueAt(name, row, column++);
				String attribute = name;
				JComboBox cb = new AggregateFunctionComboBox(attribute);
				// One group per row, so each attribute has exactly one role at a time.
				ButtonGroup attributeRBGroup = new ButtonGroup();
				JRadioButton rb = new JRadioButton(new RBAction(name, AttributeType.DISCARD, cb, table));
				rb.setToolTipText(discardToolTipText);
				rb.setVerticalAlignment(JRadioButton.CENTER);
				rb.setSelected(hasAttributeType(name, AttributeType.DISCARD));
				attributeRBGroup.add(rb);
				table.setValueAt(rb, row, column++);

				rb = new JRadioButton(new RBAction(name, AttributeType.CRITERIA, cb, table));
				rb.setToolTipText(criteriaToolTipText);
				rb.setSelected(hasAttributeType(name, AttributeType.CRITERIA));
				attributeRBGroup.add(rb);
				table.setValueAt(rb, row, column++);
				if (!(this instanceof UnpivotDataStorage)){
					rb = new JRadioButton(new RBAction(name, AttributeType.PIVOT, cb, table));
					rb.setToolTipText(pivotToolTipText);
					rb.setSelected(hasAttributeType(name, AttributeType.PIVOT));
					attributeRBGroup.add(rb);
					table.setValueAt(rb, row, column++);
				}

				rb = new JRadioButton(new RBAction(name, AttributeType.STATISTIC, cb, table));
				rb.setToolTipText(statisticsToolTipText);
				rb.setSelected(hasAttributeType(name, AttributeType.STATISTIC));
				attributeRBGroup.add(rb);
				table.setValueAt(rb, row, column++);
				cb.setToolTipText(aggregateFunctionToolTipText);
				table.setValueAt(cb, row, column++);
				// Only statistic attributes can change their function.
				cb.setEnabled(attributesHashMap.get(name) == AttributeType.STATISTIC);
				row++;
			}
			guiPanel.add(attributePanel);
			guiPanel.add(new JScrollPane(table));
			executeControlPanel = new ExecuteControlPanel(this);
			guiPanel.add(executeControlPanel);

			table.setFillsViewportHeight(true);
			table.updateUI();
			guiPanel.updateUI();
			return guiPanel;
		}
		return guiPanel;
	}

	/**
	 * Copies the GUI choices into the lists and reruns the pivot; initAttributesListsFromHashMap
	 * reads the map, which is built when the GUI panel is created.
	 */
	@Override
	public void validate(){
		initAttributesListsFromHashMap();
		initialize();
	}

	/**
	 * Column headers of the role table; the cells written for each row follow this order.
	 */
	protected String[] getGUIColumnNames(){
		String [] columnNames = {i18n.get(this, "attributes", "Attributes"), 
				i18n.get(this, "discard", "Discard"),
				i18n.get(this, "criteria", "Criteria"),
				i18n.get(this, "pivot", "Pivot"),
				i18n.get(this, "statistics", "Statistics"),
				i18n.get(this, "aggregateFunction", "Aggregate Function")};
		return columnNames;
	}

	/**
	 * Reads the role map, so initAttributesHashMapFromLists must have run first.
	 */
	public boolean hasAttributeType(String n, AttributeType att){
		return attributesHashMap.get(n) == att;
	}

	/**
	 * Every source column starts as DISCARD. Names from the lists are then set in the order
	 * criteria, statistics, pivot, so a name in several lists ends with the last role. List names
	 * that are not source columns are added too.
	 */
	public void initAttributesHashMapFromLists(String[] attributesNames){
		attributesHashMap = new HashMap<String,AttributeType>(attributesNames.length);
		for(String name : attributesNames){
			attributesHashMap.put(name, AttributeType.DISCARD);
		}
		if (criteriaAttributesList != null)
			for(String name : criteriaAttributesList){
				attributesHashMap.put(name, AttributeType.CRITERIA);
			}
		if (statisticsAttributesList != null)
			for(String name : statisticsAttributesList){
				attributesHashMap.put(name, AttributeType.STATISTIC);
			}
		if (pivotAttributesList != null)
			for(String name : pivotAttributesList){
				attributesHashMap.put(name, AttributeType.PIVOT);
			}
	}

	/**
	 * Rebuilds all three lists from the map. Their order follows HashMap iteration order, which is
	 * unspecified, so criteria sort priority and column order may differ from the loaded lists.
	 */
	public void initAttributesListsFromHashMap(){
		criteriaAttributesList = new ArrayList<String>();
		statisticsAttributesList = new ArrayList<String>();
		pivotAttributesList = new ArrayList<String>();
		for(Map.Entry<String,AttributeType> e : attributesHashMap.entrySet()){
			switch (e.getValue()) {
			case CRITERIA:
				criteriaAttributesList.add(e.getKey());
				break;
			case STATISTIC:
				statisticsAttributesList.add(e.getKey());
				break;
			case PIVOT:
				pivotAttributesList.add(e.getKey());
				break;
			default:
				break;
			}
		}
		Debug.message("DataStorage","[PivotDataStorage] Criteria: " + criteriaAttributesList + " Stats: " + statisticsAttributesList + " Pivot: " + pivotAttributesList);
	}

	/**
	 * Action behind each role radio button: records the role, enables the combo box only for
	 * STATISTIC, and repaints the table.
	 */
	public class RBAction extends AbstractAction {
		protected String name;
		protected AttributeType type;
		protected JComboBox aggregateFunctionComboBox;
		protected JTable table;
		public RBAction(String name, AttributeType type, JComboBox aggregateFunctionComboBox, JTable table) {
			this.name = name;
			this.aggregateFunctionComboBox = aggregateFunctionComboBox;
			this.type = type;
			this.table = table;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			attributesHashMap.put(name, type);
			if (aggregateFunctionComboBox != null) aggregateFunctionComboBox.setEnabled(type == AttributeType.STATISTIC);
			table.updateUI();
		}
	}

	/**
	 * Accumulator held in a DataObject while a group is built: res is the running value or
	 * collection, res2 the sum of squares for STDEV, and nb the number of values after the first,
	 * raised only for COUNT, AVG and STDEV.
	 */
	class AggregateResult{
		private Object res;
		private Object res2;
		private int nb = 0;
		public AggregateResult(Object o){res = o;}
		public Object getRes(){return res;}
		public void setRes(Object r){res = r;}
		public Object getRes2(){return res2;}
		public void setRes2(Object r){res2 = r;}
		public int getNb() {return nb;}
		public void incrNb(){nb++;}
		@Override
		public String toString(){
			return "AggregateResult "+nb+" "+res+" "+res2;
		}
	}
}
