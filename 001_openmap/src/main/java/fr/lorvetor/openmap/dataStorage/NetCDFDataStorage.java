package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModelNetCDF;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ucar.ma2.Array;
import ucar.nc2.Dimension;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.GridDataset.Gridset;
import ucar.nc2.dt.GridDatatype;
import ucar.nc2.dt.grid.GridDataset;
import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.ProjectionImpl;

/**
 * DataStorage over the grids of a NetCDF file: one DataObject per cell of
 * the horizontal grid, holding the cell center (lon, lat), the value of each
 * grid variable of the file (one column per time and level when the variable
 * has several) and the cell polygon as geometry.
 */
public class NetCDFDataStorage extends DataStorage {

	public final static String NETCDF_FILE_BY_INFO = "netCDF.info";
	private final static String netCDFFilePropertyString = "netCDFFile";

	/** name of the data column holding the cell center longitude */
	public final static String lonColumnName = "lon";
	/** name of the data column holding the cell center latitude */
	public final static String latColumnName = "lat";
	/** name of the geometry column holding the cell polygon */
	public final static String gridColumnName = "grid";

	private String netCDFFile = "";

	/** displayed data column names */
	private ArrayList<String> columnNames = new ArrayList<String>();

	/** the values of each grid variable column, cell by cell (NaN if missing) */
	private Map<String, double[]> values = new LinkedHashMap<String, double[]>();

	/** grid size */
	private int nx, ny;

	/** cell edges and centers along the horizontal axes */
	private double[] xEdges, yEdges, xCenters, yCenters;

	/** projection of the grid, null for a lat/lon grid */
	private ProjectionImpl projection;

	/** DataObjects, built on first access */
	private DataObject[] rows = new DataObject[0];

	public NetCDFDataStorage(DataStorageListener dsl) {
		super(dsl);
		Debug.message("DataStorage", this + " NetCDFDataStorage(DataStorageListener dsl)");
	}

	@Override
	public String getName() {
		return (netCDFFile == null || "".equals(netCDFFile)) ? super.getName() : stripFileNameWithClassPathDirectories(netCDFFile);
	}

	// ----------------------------------------------------------------------
	// Properties Management
	// ----------------------------------------------------------------------

	@Override
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.setProperties(prefix, properties);

		// The netCDFFile property wins over netCDF.info. If neither is set the result is null,
		// which initialize treats like an empty name.
		netCDFFile = properties.getProperty(prefix + netCDFFilePropertyString,
				properties.getProperty(prefix + NETCDF_FILE_BY_INFO));

		Debug.message("DataStorage", "[NetCDFDataStorage] using file: " + netCDFFile);

		// Every call to setProperties reads the file again.
		initialize();
	}

	@Override
	public Properties getProperties(String prefix, Properties props) {
		props = super.getProperties(prefix, props);
		String realPrefix = PropUtils.getScopedPropertyPrefix(prefix);

		props.put(realPrefix + netCDFFilePropertyString, stripFileNameWithClassPathDirectories(netCDFFile));
		props.put(realPrefix + NETCDF_FILE_BY_INFO, new FileTypeDescription(FileTypeDescription.NC_DESCRIPTION,
				netCDFFile, FileTypeDescription.NC_PATTERN));
		return props;
	}

	@Override
	public Properties getPropertyInfo(Properties list) {
		list = super.getPropertyInfo(list);

		PropUtils.setI18NPropertyInfo(i18n, list, NetCDFDataStorage.class, NETCDF_FILE_BY_INFO,
				netCDFFilePropertyString, "netCDFFile",
				"fr.lorvetor.openmap.util.propertyEditor.FileTypePropertyEditor");

		list.put("initProperties", NETCDF_FILE_BY_INFO);
		return list;
	}

	@Override
	public String getInitPropertiesPropertyString() {
		return netCDFFilePropertyString;
	}

	// ----------------------------------------------------------------------
	// Reading
	// ----------------------------------------------------------------------

	/**
	 * @return the path to open: the file itself, or the file found by
	 *         Util.locateFile, or the name as given (an URL)
	 */
	private String getLocation() {
		// A local path is used as is. Otherwise Util.locateFile is tried, and failing that the
		// name goes unchanged to GridDataset.open, which can take a URL.
		if (new File(netCDFFile).exists()) {
			return netCDFFile;
		}
		String located = Util.locateFile(netCDFFile);
		return (located == null || "".equals(located)) ? netCDFFile : located;
	}

	/**
	 * Reads the grids of the file. Only the grids on the horizontal axes of
	 * the first coordinate system with one dimensional horizontal axes are
	 * read.
	 */
	@Override
	public void initialize() {
		// Reset first, so that a failed or empty read leaves an uninitialized storage with no rows
		// and no columns.
		setInitialized(false);
		columnNames = new ArrayList<String>();
		values = new LinkedHashMap<String, double[]>();
		rows = new DataObject[0];
		nx = ny = 0;

		if (netCDFFile == null || "".equals(netCDFFile)) {
			return;
		}

		GridDataset dataset = null;
		try {
			dataset = GridDataset.open(getLocation());
			GridCoordSystem horizontal = null;
			for (Gridset gs : dataset.getGridsets()) {
				GridCoordSystem gcs = gs.getGeoCoordSystem();
				// Only one dimensional axes give the cell edges (getCoordEdges) used by
				// newCellLocation. The first coordinate system with such axes is the one chosen.
				if (gcs.getXHorizAxis() instanceof CoordinateAxis1D && gcs.getYHorizAxis() instanceof CoordinateAxis1D) {
					horizontal = gcs;
					break;
				}
				Debug.error("[NetCDFDataStorage] grids of " + gcs.getName() + " skipped: 2D horizontal axes");
			}
			if (horizontal == null) {
				Debug.error("[NetCDFDataStorage] no grid found in " + netCDFFile);
				return;
			}
			readAxes(horizontal);
			ArrayList<String> allNames = new ArrayList<String>();
			allNames.add(lonColumnName);
			allNames.add(latColumnName);
			// Second pass: only grids sharing the chosen horizontal axes are read, so every values
			// array has nx * ny entries, indexed like rows.
			for (Gridset gs : dataset.getGridsets()) {
				if (!sameHorizontalAxes(gs.getGeoCoordSystem())) {
					continue;
				}
				for (GridDatatype grid : gs.getGrids()) {
					if (isDataAttributeNameToLoad(grid.getName())) {
						readGrid(grid, allNames);
					}
				}
			}
			columnNames = getDataAttributesNamesToDisplay(allNames);
			// Slots start as null. getElementAt builds each DataObject on first access.
			rows = new DataObject[nx * ny];
			Debug.message("DataStorage", "[NetCDFDataStorage] " + nx + "x" + ny + " cells, columns " + allNames);
		} catch (Exception e) {
			Debug.error("[NetCDFDataStorage] can't read " + netCDFFile + ": " + e);
			return;
		} finally {
			// The dataset is closed even after a successful read. Everything needed later has
			// already been copied into the fields.
			if (dataset != null) {
				try {
					dataset.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}

		// Only reached on success. The error paths return before this, so initialized stays false
		// and no event is fired.
		dataTableModel = new DataTableModelNetCDF(this);
		if (dtsp == null) {
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		} else {
			((DataTableStoragePanel) dtsp).setModel(dataTableModel);
		}

		setInitialized(true);
		fireDataStorageEvent();
	}

	private void readAxes(GridCoordSystem gcs) {
		CoordinateAxis1D xAxis = (CoordinateAxis1D) gcs.getXHorizAxis();
		CoordinateAxis1D yAxis = (CoordinateAxis1D) gcs.getYHorizAxis();
		// A null projection marks a lat/lon grid. newCellLocation and sameHorizontalAxes branch on
		// it.
		projection = gcs.isLatLon() ? null : gcs.getProjection();
		nx = (int) xAxis.getSize();
		ny = (int) yAxis.getSize();
		// Edges hold one more value than centers, so cell x spans xEdges[x] to xEdges[x + 1].
		xEdges = xAxis.getCoordEdges();
		yEdges = yAxis.getCoordEdges();
		xCenters = xAxis.getCoordValues();
		yCenters = yAxis.getCoordValues();
	}

	/**
	 * @return true if the coordinate system has the horizontal axes read by readAxes
	 */
	private boolean sameHorizontalAxes(GridCoordSystem gcs) {
		if (!(gcs.getXHorizAxis() instanceof CoordinateAxis1D && gcs.getYHorizAxis() instanceof CoordinateAxis1D)) {
			return false;
		}
		// Compares the grid kind and the center values only, not the projection parameters.
		return gcs.isLatLon() == (projection == null)
				&& Arrays.equals(xCenters, ((CoordinateAxis1D) gcs.getXHorizAxis()).getCoordValues())
				&& Arrays.equals(yCenters, ((CoordinateAxis1D) gcs.getYHorizAxis()).getCoordValues());
	}

	/**
	 * Reads every horizontal slice of a grid, one column per time and level.
	 */
	private void readGrid(GridDatatype grid, List<String> allNames) throws java.io.IOException {
		Dimension tDim = grid.getTimeDimension();
		Dimension zDim = grid.getZDimension();
		// A missing time or level dimension counts as one slice and adds no suffix. For example,
		// with nt = 3 and nz = 2, slice t = 2, z = 0 gives "name_t2_z0".
		int nt = tDim == null ? 1 : tDim.getLength();
		int nz = zDim == null ? 1 : zDim.getLength();
		for (int t = 0; t < nt; t++) {
			for (int z = 0; z < nz; z++) {
				String columnName = grid.getName() + (nt > 1 ? "_t" + t : "") + (nz > 1 ? "_z" + z : "");
				// -1 reads the whole y and x extent. Flat index i is y * nx + x, the order
				// newDataObject decodes.
				Array slice = grid.readDataSlice(t, z, -1, -1);
				double[] v = new double[nx * ny];
				for (int i = 0; i < v.length; i++) {
					double d = slice.getDouble(i);
					// Missing values become NaN. newDataObject then leaves that column out for the
					// cell rather than storing a value.
					v[i] = grid.isMissingData(d) ? Double.NaN : d;
				}
				values.put(columnName, v);
				allNames.add(columnName);
			}
		}
	}

	// ----------------------------------------------------------------------
	// DataStorage
	// ----------------------------------------------------------------------

	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public synchronized DataObject getElementAt(int index) {
		if (index < 0 || index >= rows.length) {
			return null;
		}
		if (rows[index] == null) {
			rows[index] = newDataObject(index);
		}
		return rows[index];
	}

	private DataObject newDataObject(int index) {
		// Inverse of the slice order. For example, nx = 4 and index 9 give y = 2, x = 1.
		int y = index / nx;
		int x = index % nx;
		DataObject dataObject = new DataObject();
		OMDataLocation omdl = newCellLocation(x, y);
		dataObject.addData(lonColumnName, omdl.getCentroid().getLon());
		dataObject.addData(latColumnName, omdl.getCentroid().getLat());
		for (Map.Entry<String, double[]> entry : values.entrySet()) {
			double v = entry.getValue()[index];
			if (!Double.isNaN(v)) {
				dataObject.addData(entry.getKey(), v);
			}
		}
		dataObject.addOMDataLocation(gridColumnName, omdl);
		return dataObject;
	}

	/**
	 * The cell (x, y): a rectangle on a lat/lon grid, the projected cell
	 * corners otherwise.
	 */
	private OMDataLocation newCellLocation(int x, int y) {
		if (projection == null) {
			// longitudes in [-180, 180]
			double shift = xCenters[x] > 180 ? -360 : 0;
			// min/max because an axis may run in descending order.
			double west = Math.min(xEdges[x], xEdges[x + 1]) + shift;
			double east = Math.max(xEdges[x], xEdges[x + 1]) + shift;
			double south = Math.min(yEdges[y], yEdges[y + 1]);
			double north = Math.max(yEdges[y], yEdges[y + 1]);
			return new OMDataLocation(new OMRect(north, west, south, east, OMGraphic.LINETYPE_STRAIGHT),
					new Centroid(xCenters[x] + shift, yCenters[y]), new BoundingBox(west, north, east, south));
		}
		// Corners in projection coordinates. The first corner is repeated to close the ring.
		double[] xs = { xEdges[x], xEdges[x + 1], xEdges[x + 1], xEdges[x], xEdges[x] };
		double[] ys = { yEdges[y], yEdges[y], yEdges[y + 1], yEdges[y + 1], yEdges[y] };
		double[] ll = new double[2 * xs.length];
		// The bounding box is taken from the projected corners only.
		double west = Double.MAX_VALUE, east = -Double.MAX_VALUE, south = Double.MAX_VALUE, north = -Double.MAX_VALUE;
		for (int i = 0; i < xs.length; i++) {
			LatLonPointImpl p = projection.projToLatLon(xs[i], ys[i]);
			// OMPoly in decimal degrees takes lat, lon pairs.
			ll[2 * i] = p.getLatitude();
			ll[2 * i + 1] = p.getLongitude();
			west = Math.min(west, p.getLongitude());
			east = Math.max(east, p.getLongitude());
			south = Math.min(south, p.getLatitude());
			north = Math.max(north, p.getLatitude());
		}
		LatLonPointImpl center = projection.projToLatLon(xCenters[x], yCenters[y]);
		return new OMDataLocation(new OMPoly(ll, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT),
				new Centroid(center.getLongitude(), center.getLatitude()), new BoundingBox(west, north, east, south));
	}

	/**
	 * @return the number of displayed data columns
	 */
	public int getColumnCount() {
		return columnNames.size();
	}

	/**
	 * @return the name of the displayed data column i
	 */
	public String getColumnName(int i) {
		return columnNames.get(i);
	}

	/**
	 * @return the number of geometry columns (the grid cell)
	 */
	public int getOMColumnCount() {
		// The geometry column exists only after a successful read.
		return getInitialized() ? 1 : 0;
	}

	/**
	 * @return the name of the geometry column i
	 */
	public String getOMColumnName(int i) {
		// There is a single geometry column, so i is not used.
		return gridColumnName;
	}

	// ----------------------------------------------------------------------
	// Gui Management
	// ----------------------------------------------------------------------

	/**
	 * Returns a panel holding the custom property editor of this DataStorage.
	 */
	@Override
	public JComponent getGUI() {
		JPanel panel = new JPanel();
		panel.add(DataStoragePropertyEditor.provideCustomPanel(this));
		return panel;
	}
}
