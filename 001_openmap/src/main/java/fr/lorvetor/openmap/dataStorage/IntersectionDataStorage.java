/*
 * Builds a data table whose rows are the spatial intersections between the records of two data
 * storages: the wrapped one (ds0) and a second one (ds1) loaded under its own property prefix.
 * initialize checks that both sources are ready and that each has a usable geometry column,
 * falling back to the first OM column, then launches a background worker. The worker indexes the
 * larger source in a Grid and scans the smaller one, gathering candidates from the grid cells its
 * bounding box covers. It calls SpatialFunction.intersection on each candidate and turns every
 * non-empty result into a row that merges both records and adds an "inter" geometry. The Swing
 * panel's combo boxes write the chosen geometry columns into the same fields that initialize
 * reads.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.expr.SpatialFunction;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.ExecuteControlPanel;
import fr.lorvetor.openmap.gui.RefreshableStringComboBox;
import fr.lorvetor.openmap.util.Grid;
import fr.lorvetor.openmap.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wraps ds0 through the inherited data storage slot; ds1 is held here and starts as a
 * SharedForJoinDataStorage until setProperties replaces it.
 */
public class IntersectionDataStorage extends RemovableInformationDataStorage {

    /**
     * Property keys are built under the caller's prefix, e.g. with prefix "a." the second
     * storage's class is read from "a.ds1.dataStorageClass"; the geometry keys also serve as i18n
     * keys for the panel labels.
     */
    public static final String ds0PropertyString = "ds0";
    public static final String ds1PropertyString = "ds1"; // 2nd datastorage
    public static final String dataStorageClassPropertyString = "dataStorageClass";
    public static final String ds0GeometryPropertyString = "ds0Geometry"; // geometry of the 1st datastorage
    public static final String ds1GeometryPropertyString = "ds1Geometry"; // geometry of the 2nd datastorage
    /**
     * Name of the OM column holding each row's intersection geometry; it is always appended last
     * to the result's OM column list.
     */
    public static final String intersectionName = "inter";

    // DataStorage to do geometry intersection with the first one.
    private DataStorage ds1 = new SharedForJoinDataStorage(this);
    // ds0 geometry
    private String ds0Geometry = "shape";
    // ds1 geometry
    private String ds1Geometry = "shape";
    /**
     * Built lazily once by getRemovableDataStorageGUI and then returned from the cache.
     */
    JComponent gui;
    /**
     * Both combos must exist before refreshGUI re-initialises them.
     */
    RefreshableStringComboBox comboColumns0;
    RefreshableStringComboBox comboColumns1;
    // When one of the data of ds1 has the same name as in ds0
    private final static String DUPLICATE_SUFFIXE = "_2";
    // To deal with the fact that columns names are changed by the intersection
    // (in particular when two data columns of each DataStorage have the same name.
    private Map<String, String> dataColumnNamesMapping;
    /**
     * Filled by initColumnNamesMappings; maps each ds1 OM column name to its name in the result,
     * with "_2" appended when an earlier column already used it.
     */
    private Map<String, String> omColumnNamesMapping;

    /**
     * The wrapped ds0 is null here and is expected to come later from setProperties.
     */
    public IntersectionDataStorage(DataStorageListener dsl) {
	this(dsl, null);
    }

    public IntersectionDataStorage(DataStorageListener dsl,
	    DataStorage dataStorage) {
	super(dsl, dataStorage);
	setIconName("intersection.png");
    }

    @Override
    public void initialize() {
	// Refreshing first keeps the combos in step with the current column lists even when one of the
	// checks below aborts.
	refreshGUI();
	if ((getDataStorage() == null) || !getDataStorage().isReady()) {
	    Debug.error("IntersectionDataStorage: ds0 not ready "
		    + getDataStorage());
	    return;
	}

	if ((ds1 == null) || !ds1.isReady()) {
	    Debug.error("IntersectionDataStorage: ds1 not ready " + ds1);
	    return;
	}

	if ((ds0Geometry == null) || (ds1Geometry == null)) {
	    Debug.error("IntersectionDataStorage: geometry not set "
		    + ds0Geometry + " " + ds1Geometry);
	    return;
	}

	// Fallback when the configured geometry (default "shape") is not an OM column of ds0: take its
	// first OM column name; the empty branch leaves the name unchanged when there is no model or
	// no names.
	if (!getDataStorage().isAnExistingOMColumnName(ds0Geometry)) {
	    if ((getDataStorage().getDefaultDataTableModel() == null)
		    || (getDataStorage().getDefaultDataTableModel()
			    .getOMColumnNames() == null))
		;
	    else
		for (String col : getDataStorage().getDefaultDataTableModel()
			.getOMColumnNames()) {
		    ds0Geometry = col;
		    break;
		}
	}

	// Re-checked after the fallback, so initialization stops here only if ds0 has no matching OM
	// column at all.
	if (!getDataStorage().isAnExistingOMColumnName(ds0Geometry)) {
	    Debug.error("IntersectionDataStorage: unvalid geometry "
		    + ds0Geometry + " for " + getDataStorage());
	    return;
	}

	if (!ds1.isAnExistingOMColumnName(ds1Geometry)) {
	    if ((ds1.getDefaultDataTableModel() == null)
		    || (ds1.getDefaultDataTableModel().getOMColumnNames() == null))
		;
	    else
		for (String col : ds1.getDefaultDataTableModel()
			.getOMColumnNames()) {
		    ds1Geometry = col;
		    break;
		}
	}

	if (!ds1.isAnExistingOMColumnName(ds1Geometry)) {
	    Debug.error("IntersectionDataStorage: unvalid geometry "
		    + ds1Geometry + " for " + ds1);
	    return;
	}

	launch(new IntersectionDataStorageWorker());
    }

    /**
     * Runs the join off the event thread; returning null signals cancellation through
     * progressAndCancel.
     */
    class IntersectionDataStorageWorker extends RemovableInformationDataStorageWorker {

	@Override
	protected DataTableModel doInBackground() {

	    ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
	    ArrayList<String> columnNames = new ArrayList<String>();
	    ArrayList<String> omColumnNames = new ArrayList<String>();
	    Util.resetMaxNumberFormatExceptionOutput();
	    try {

		DataStorageIterator dsA, dsB;
		String dsAGeometry, dsBGeometry;
		String suffixA, suffixB;
		// Roles: A is iterated and B is indexed, and the strict comparison makes ds0 the indexed
		// side on equal counts; e.g. ds0 with 50 rows and ds1 with 200 gives A = ds0, B = ds1. The
		// "_2" suffix always stays with ds1, whichever role it plays.
		if (getDataStorage().getCount() < ds1.getCount()) {
		    dsA = new DataStorageIteratorAdapter(getDataStorage());
		    dsAGeometry = ds0Geometry;
		    suffixA = "";
		    dsB = new DataStorageIteratorAdapter(ds1);
		    dsBGeometry = ds1Geometry;
		    suffixB = DUPLICATE_SUFFIXE;
		} else {
		    dsB = new DataStorageIteratorAdapter(getDataStorage());
		    dsBGeometry = ds0Geometry;
		    suffixB = "";
		    dsA = new DataStorageIteratorAdapter(ds1);
		    dsAGeometry = ds1Geometry;
		    suffixA = DUPLICATE_SUFFIXE;
		}

		int countA = dsA.getDataStorage().getCount();
		int countB = dsB.getDataStorage().getCount();

		Debug.message("Intersection",
			"IntersectionDataStorage DataTable getCount " + countA
				+ " and " + countB);

		// The progress total reserves a tenth for indexing B: countA = 1000 gives a total of 1100,
		// and i starts at 100 once the index is built.
		progressAndCancel.init((int) (countA * 1.1));

		// Progress and cancellation are tested only once every 10 A records.
		int nbLoop = 10;
		int loop = nbLoop;

		BoundingBox bBB = dsB.getBoundingBox();

		// About one B record per cell: countB = 400 gives n = 20 cells per side, so a 10-degree
		// latitude extent yields cells 0.5 degrees high.
		int n = Math.max(1, (int) Math.sqrt(countB));

		double latitudeResolution = Math.abs(bBB.getUpperLeftLat()
			- bBB.getLowerRightLat())
			/ n;

		double longitudeResolution = Math.abs(bBB.getUpperLeftLon()
			- bBB.getLowerRightLon())
			/ n;

		// A degenerate extent (empty layer, single point or aligned points)
		if (!(latitudeResolution > 0) || Double.isInfinite(latitudeResolution))
		    latitudeResolution = 1;
		if (!(longitudeResolution > 0) || Double.isInfinite(longitudeResolution))
		    longitudeResolution = 1;

		Grid index = new Grid(latitudeResolution, longitudeResolution);
		// Load dsB in memory using Grid
		dsB.reset();
		while (dsB.hasNext()) {
		    index.add(dsB.next(), dsBGeometry);
		}

		int i = (int) (countA * 0.1);
		if (progressAndCancel.test(i))
		    return null;

		Debug.message("Intersection",
			"IntersectionDataStorage DataTable index " + index);

		dsA.reset();

		// Rebuilds both name maps from the storages' current default table models before the scan
		// starts.
		initColumnNamesMappings();

		while (dsA.hasNext()) {
		    DataObject dataA = dsA.next();
		    // Skipped records still advance i, so the progress value keeps matching the A
		    // position.
		    if (dataA == null) {
			i++;
			continue;
		    }
		    OMDataLocation omdlA = dataA.getOMDataLocation(dsAGeometry);
		    if (omdlA == null) {
			i++;
			continue;
		    }

		    BoundingBox bbA = omdlA.getBoundingBox();
		    Centroid cA = omdlA.getCentroid();
		    if ((bbA == null) && (cA != null)) // a point (no graphic): its centroid
			bbA = new BoundingBox(cA.getLon(), cA.getLat(), cA.getLon(), cA.getLat());
		    // Records with neither a bounding box nor a centroid cannot be placed in the grid and
		    // are logged and skipped.
		    if (bbA == null) {
			Debug.error("***** IntersectionDataStorage bb is null "
				+ i + " " + omdlA);
			i++;
			continue;
		    }

		    Set<DataObject> dsBset = new HashSet<DataObject>();

		    // The cells holding the box's two corners bound the rectangle of cells to search.
		    Grid.GridCellID upperLeftGcid = index.newGridCellID(
			    bbA.getUpperLeftLat(), bbA.getUpperLeftLon());
		    Grid.GridCellID lowerRigthGcid = index.newGridCellID(
			    bbA.getLowerRightLat(), bbA.getLowerRightLon());

		    Map<DataObject, DataObject> map;
		    // A single cell ID is reused and moved with setLatLon for each lookup.
		    Grid.GridCellID gcid = index.newGridCellID(0, 0);

		    Debug.message("Intersection", "\nInter dataA " + dataA
			    + " gridCells " + upperLeftGcid + " "
			    + lowerRigthGcid);

		    // Walks rows from the lower-right corner's index up to the upper-left's and columns
		    // from upper-left to lower-right, covering every cell that A's box touches.
		    for (int iLat = lowerRigthGcid.getILat(); iLat <= upperLeftGcid
			    .getILat(); iLat++)
			for (int iLon = upperLeftGcid.getILon(); iLon <= lowerRigthGcid
				.getILon(); iLon++) {
			    gcid.setLatLon(iLat, iLon);
			    map = index.get(gcid);
			    if (map == null)
				continue;
			    // The cell maps are keyed by B records, and the set drops a B record found in
			    // several cells, so each A/B pair is tested only once.
			    dsBset.addAll(map.keySet());
			}

		    for (DataObject dataB : dsBset) {
			OMDataLocation omdlB = dataB.getOMDataLocation(dsBGeometry);
			Debug.message("Intersection", "      dataB " + dataB);

			if (omdlB == null)
			    continue;

			// The grid only narrows the candidates; a row is produced only when the exact
			// intersection has a graphic.
			OMDataLocation inter = SpatialFunction.intersection(
				omdlA, omdlB);

			if ((inter != null) && (inter.getOMGraphic() != null)) {
			    DataObject data = new DataObject();

			    // A's columns take suffixA and B's take suffixB, so when both storages have "name"
			    // the row holds "name" from ds0 and "name_2" from ds1.
			    for (String col : dsA.getDataColumnNames())
				data.addData(col + suffixA,
					dataA.getData(col));
			    for (String col : dsB.getDataColumnNames())
				data.addData(col + suffixB,
					dataB.getData(col));

			    for (String col : dsA.getOMColumnNames())
				data.addOMDataLocation(col + suffixA,
					dataA.getOMDataLocation(col));
			    for (String col : dsB.getOMColumnNames())
				data.addOMDataLocation(col + suffixB,
					dataB.getOMDataLocation(col));

			    data.addOMDataLocation(intersectionName, inter);

			    dataObjects.add(data);
			    Debug.message("Intersection", "          inter "
				    + inter);
			}
		    }

		    // Counts down from nbLoop and tests progress when it reaches zero, then restarts.
		    loop--;
		    if (loop <= 0) {
			loop = nbLoop;
			if (progressAndCancel.test(i))
			    return null;
		    }
		    i++;
		}

		// Column lists are built in the same order the rows were filled, with the intersection
		// column last.
		for (String col : dsA.getDataColumnNames())
		    columnNames.add(col + suffixA);
		for (String col : dsB.getDataColumnNames())
		    columnNames.add(col + suffixB);

		for (String col : dsA.getOMColumnNames())
		    omColumnNames.add(col + suffixA);
		for (String col : dsB.getOMColumnNames())
		    omColumnNames.add(col + suffixB);
		omColumnNames.add(intersectionName);

	    } catch (Exception e) {
		e.printStackTrace();
		throw e;
	    }

	    Debug.message("DataStorage",
		    "IntersectionDataStorage DataTable getCount "
			    + dataObjects.size());

	    // The fourth list given to DataTable is empty.
	    return new DataTableModel(new DataTable(dataObjects, columnNames,
		    omColumnNames, new ArrayList<String>()));
	}
    }

    /**
     * Copies every data value and OM location of d into data, with suffix appended to each key.
     */
    private void putAllWithSuffix(DataObject data, DataObject d, String suffix) {

	for (Map.Entry<String, Object> e : d.getDatas().entrySet())
	    data.addData(e.getKey() + suffix, e.getValue());
	for (Map.Entry<String, OMDataLocation> e : d.getOmdls().entrySet()) {
	    data.addOMDataLocation(e.getKey() + suffix, e.getValue());

	}
    }

    /**
     * Requires both sources to be ready and this storage to have completed initialisation.
     */
    @Override
    public boolean isReady() {
	return ((getDataStorage() != null) && getDataStorage().isReady()
		&& (ds1 != null) && ds1.isReady() && getInitialized());
    }

    @Override
    public DataTableModel getDefaultDataTableModel() {
	// Returns the inherited model as produced by the last completed run.
	return dataTableModel;
    }

    /**
     * The OM column names of the first data connection.
     * 
     * @return OM column names of ds0, or null if unavailable
     */
    private String[] getOmColumnNames0() {
	// The nested conditionals yield null when ds0 is absent or has no default model.
	return (getDataStorage() == null ? null
		: getDataStorage().getDefaultDataTableModel() == null ? null
			: getDataStorage().getDefaultDataTableModel()
				.getOMColumnNames());

    }

    /**
     * Same lookup as getOmColumnNames0, applied to ds1.
     */
    private String[] getOmColumnNames1() {
	return (getDS1() == null ? null : getDS1().getDefaultDataTableModel() == null ? null
		: getDS1().getDefaultDataTableModel().getOMColumnNames());
    }

    /**
     * Returns null until both storages exist; after that the first built panel is reused.
     */
    @Override
    protected JComponent getRemovableDataStorageGUI() { // RemovableInformationDataStorage
							// method
	if ((getDS1() == null) || (getDataStorage() == null))
	    return null;

	if (gui != null)
	    return gui;

	gui = Box.createVerticalBox();

	JComponent box = new JPanel();
	box.add(new JLabel(i18n.get(this, ds0GeometryPropertyString,
		"Current Geometry")));
	// The selection goes straight into ds0Geometry and is used by the next initialize.
	ActionListener comboColumnsListener0 = new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		ds0Geometry = (String) ((JComboBox<String>) e.getSource())
			.getSelectedItem();
	    }
	};
	comboColumns0 = new RefreshableStringComboBox(comboColumnsListener0,
		getOmColumnNames0(), ds0Geometry);
	box.add(comboColumns0);

	gui.add(box);

	// ds1's own panel sits between the two geometry selectors.
	gui.add(getDS1().getGUI());

	box = new JPanel();
	box.add(new JLabel(i18n.get(this, ds1GeometryPropertyString,
		"Geometry of the 2d layer")));
	ActionListener comboColumnsListener1 = new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		ds1Geometry = (String) ((JComboBox<String>) e.getSource())
			.getSelectedItem();
	    }
	};
	comboColumns1 = new RefreshableStringComboBox(comboColumnsListener1,
		getOmColumnNames1(), ds1Geometry);
	box.add(comboColumns1);

	gui.add(box);

	executeControlPanel = new ExecuteControlPanel(this);
	setValidateButtonEnabled();
	gui.add(executeControlPanel);

	return gui;
    }

    /**
     * Re-fills the combos with the current OM column lists and selected geometries; skipped before
     * the panel is built.
     */
    @Override
    public void refreshGUI() {
	super.refreshGUI();
	if ((comboColumns0 != null) && (comboColumns1 != null)) {

	    comboColumns0.init(getOmColumnNames0(), ds0Geometry);
	    comboColumns1.init(getOmColumnNames1(), ds1Geometry);
	}
    }

    public void setValidateButtonEnabled() {
    }

    /**
     * Each storage is created from the class named under "<prefix>ds0." or "<prefix>ds1." with
     * this object as listener, before the superclass reads its settings under the scoped prefix.
     */
    @Override
    public void setProperties(String prefix, Properties properties) {
	String basePrefix = PropUtils.getScopedPropertyPrefix(prefix);

	/****************** Treatment of 0th data connection ******************/
	String ds0Prefix = prefix + ds0PropertyString + ".";
	String ds0ClassName = properties.getProperty(ds0Prefix
		+ dataStorageClassPropertyString);
	setDataStorage(Util.loadDataStorage(ds0ClassName, ds0Prefix, properties, this));

	/***************** Treatment of 1st data connection *****************/
	String ds1Prefix = prefix + ds1PropertyString + ".";
	String ds1ClassName = properties.getProperty(ds1Prefix
		+ dataStorageClassPropertyString);
	ds1 = Util.loadDataStorage(ds1ClassName, ds1Prefix, properties, this);

	super.setProperties(basePrefix, properties);

    }

    /**
     * Writes each storage's canonical class name under the same key setProperties reads, so the
     * pair can be rebuilt from the saved properties.
     */
    @Override
    public Properties getProperties(String prefix, Properties props) {

	props = super.getProperties(prefix, props);

	if (getDataStorage() != null) {
	    String ds0Prefix = prefix + ds0PropertyString + ".";
	    props.put(ds0Prefix + dataStorageClassPropertyString,
		    getDataStorage().getClass().getCanonicalName());
	    props = getDS0().getProperties(ds0Prefix, props);
	}

	if (getDS1() != null) {
	    String ds1Prefix = prefix + ds1PropertyString + ".";
	    props.put(ds1Prefix + dataStorageClassPropertyString,
		    getDS1().getClass().getCanonicalName());
	    props = getDS1().getProperties(ds1Prefix, props);
	}

	return props;
    }

    // DataStorageListener method

    /**
     * Inform that one of the two DataStorage has been loaded. The event is
     * only forwarded when ds1 is ready.
     * 
     * @param source
     *            the DataStorage which has been loaded.
     */
    @Override
    public void dataStorageEvent(DataStorage source) {
	Debug.message("DataStorage", classNameForDebug
		+ " dataStorageEvent <=== " + source);
	if ((ds1 == null) || !ds1.isReady()) {
	    return;
	}
	super.dataStorageEvent(source);
    }

    /**
     * Alias for the wrapped storage, pairing with getDS1.
     */
    protected DataStorage getDS0() {
	return getDataStorage();
    }

    protected DataStorage getDS1() {
	return ds1;
    }

    // Return true if name is in the table among indexes 0 to n - 1
    private static boolean contains(String[] table, int n, String name) {
	for (int i = 0; i < n; i++)
	    if (name.equals(table[i]))
		return true;
	return false;
    }

    /**
     * Returns false and keeps the previous maps when either model is missing. ds0 names go into
     * the array unchanged, then each ds1 name is checked against everything placed so far; e.g.
     * ds0 {id, name} and ds1 {name, area} map name to name_2 and area to area. Only ds1 names are
     * recorded in the maps.
     */
    private boolean initColumnNamesMappings() {
	DataTableModel[] tableModels = new DataTableModel[2];
	tableModels[0] = getDS0().getDefaultDataTableModel();
	tableModels[1] = getDS1().getDefaultDataTableModel();
	if ((tableModels[0] == null) || (tableModels[1] == null))
	    return false;
	int nbDataColumns = 0;
	int nbOMColumns = 0;
	for (int i = 0; i < 2; i++) {
	    nbDataColumns += tableModels[i].getColumnCount();
	    nbOMColumns += tableModels[i].getOMColumnCount();
	}
	String dataColumnName;
	String mappedDataColumnName;
	String[] dataColumnNames = new String[nbDataColumns];
	dataColumnNamesMapping = new HashMap<String, String>();
	int x = 0;
	for (int i = 0; i < 2; i++) {
	    for (int j = 0; j < tableModels[i].getColumnCount(); j++) {
		dataColumnName = tableModels[i].getColumnName(j);
		// Only change the name of the ds1 columns
		mappedDataColumnName = dataColumnName;
		if (i == 1) {
		    // duplicate name
		    if (contains(dataColumnNames, x, dataColumnName))
			mappedDataColumnName += DUPLICATE_SUFFIXE;
		    dataColumnNamesMapping.put(dataColumnName,
			    mappedDataColumnName);
		}
		dataColumnNames[x++] = mappedDataColumnName;
	    }
	}

	// Same pass for OM columns, with its own array and counter.
	String omColumnName;
	String mappedOmColumnName;
	String[] omColumnNames = new String[nbOMColumns];
	omColumnNamesMapping = new HashMap<String, String>();
	int x1 = 0;
	for (int i = 0; i < 2; i++) {
	    for (int j = 0; j < tableModels[i].getOMColumnCount(); j++) {
		omColumnName = tableModels[i].getOMColumnName(j);
		// Only change the name of the ds1 columns
		mappedOmColumnName = omColumnName;
		if (i == 1) {
		    // duplicate name
		    if (contains(omColumnNames, x1, omColumnName))
			mappedOmColumnName += DUPLICATE_SUFFIXE;
		    omColumnNamesMapping.put(omColumnName, mappedOmColumnName);
		}
		omColumnNames[x1++] = mappedOmColumnName;
	    }
	}

	return true;
    }

}
