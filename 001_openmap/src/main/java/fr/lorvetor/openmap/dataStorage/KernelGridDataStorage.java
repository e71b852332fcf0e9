/*
 * Builds a kernel-smoothed grid from the located objects of another data storage. The background
 * worker bins each object's centroid into a grid cell and sums its statistic attributes per cell
 * and per combination of criteria values, and also over all cells. It then widens the grid bounds
 * by the kernel radius. Every cell in the widened rectangle gets weighted sums from its
 * neighbours, using the kernel's offsets. Finally, results are rescaled so that each criteria
 * group's grid total equals its original total. Kernel type and radius are read when the worker
 * runs, so they must be set before initialize is called.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.KernelDataStoragePanel;
import fr.lorvetor.openmap.dataStorage.kernel.Cosine;
import fr.lorvetor.openmap.dataStorage.kernel.Epanechnikov;
import fr.lorvetor.openmap.dataStorage.kernel.Gaussian;
import fr.lorvetor.openmap.dataStorage.kernel.Kernel;
import fr.lorvetor.openmap.dataStorage.kernel.Kernel.Cell;
import fr.lorvetor.openmap.dataStorage.kernel.Quartic;
import fr.lorvetor.openmap.dataStorage.kernel.Triangle;
import fr.lorvetor.openmap.dataStorage.kernel.Triweight;
import fr.lorvetor.openmap.dataStorage.kernel.Uniform;
import fr.lorvetor.openmap.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.swing.JComponent;

public class KernelGridDataStorage extends GridDataStorage {
	/**
	 * Property keys are built as scoped prefix + "kernelDS" + "." + one of the two names below.
	 */
	public static final String kernelDSPropertyString = "kernelDS";
	public static final String kernelTypePropertyString = "kernel";
	public static final String kernelRadiusPropertyString = "kernelRadius";

	// available kernel types, each mapped to its implementing class
	public enum KernelType {
		UNIFORM(Uniform.class.getName()),
		COSINE(Cosine.class.getName()),
		EPANECHNIKOV(Epanechnikov.class.getName()),
		GAUSSIAN(Gaussian.class.getName()),
		QUARTIC(Quartic.class.getName()),
		TRIANGLE(Triangle.class.getName()),
		TRIWEIGHT(Triweight.class.getName());
		/**
		 * Fully qualified name that getKernel loads by reflection.
		 */
		private String className;

		KernelType(String className){
			this.className = className;
		}

		public String getClassName(){
			return className;
		}
	}

	/**
	 * Same unit as the grid resolutions, since it is divided by them to get cell counts;
	 * setProperties replaces this with 5.0 when the key is absent.
	 */
	private double kernelRadius = 0.3;

	/**
	 * Also the effective type when getKernel fails to build the configured one, because it then
	 * falls back to a Uniform kernel.
	 */
	private KernelType kType = KernelType.UNIFORM;

	public KernelGridDataStorage(DataStorageListener dsl) {
		// With no source storage, initialize will refuse to run until one is set and ready.
		this(dsl, null);
	}

	public KernelGridDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		Debug.message("KernelGridDataStorage", "KernelGridDataStorage(DataStorageListener, DataStorage) called.");
		setIconName("kernelgrid.png");
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// A missing key gives UNIFORM, but a value that is not an exact enum constant name makes
		// valueOf throw IllegalArgumentException.
		setKernelType(KernelType.valueOf(properties.getProperty(prefix + kernelDSPropertyString + "." + kernelTypePropertyString, KernelType.UNIFORM.name())));
		setRadius(PropUtils.doubleFromProperties(properties, prefix + kernelDSPropertyString + "." + kernelRadiusPropertyString, 5.0));
		super.setProperties(prefix, properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// An enum's toString is its constant name, so this value reads back through valueOf in
		// setProperties.
		properties.put(prefix + kernelDSPropertyString + "." + kernelTypePropertyString, getKernelType().toString());
		properties.put(prefix + kernelDSPropertyString + "." + kernelRadiusPropertyString, String.valueOf(getRadius()));
		return properties;
	}

	public double getRadius() {
		return kernelRadius;
	}

	public void setRadius(double r) {
		kernelRadius = r;
	}

	/**
	 * Picks the last public constructor with exactly one parameter and passes it the radius. Any
	 * failure, including a missing constructor that leaves it null, is caught and replaced by a
	 * Uniform kernel. The kernel is then given the grid resolutions before the worker asks for its
	 * cell offsets.
	 */
	protected Kernel getKernel(){
		Kernel k;
		try {
			Class classe = Class.forName(kType.getClassName());
			Constructor constructor = null;
			for(Constructor c: classe.getConstructors()) {
				Type params[] = c.getGenericParameterTypes();
				if(params.length == 1) {
					constructor = c;
				}
			}
			k =(Kernel) constructor.newInstance(getRadius());
		} catch (Exception e) {
			e.printStackTrace();
			k = new Uniform(getRadius());
		}
		k.prepare(longitudeResolution, latitudeResolution);
		Debug.message("KernelGridDataStorage", "[KernelGridDataStorage] getKernel -> "+kType+" - "+k);
		return k;
	}

	@Override
	public void initialize() {
		Debug.message("KernelGridDataStorage", "KernelGridDataStorage.initialize() called.");
		// Nothing is launched without a ready source, so no grid is produced.
		if (getDataStorage() == null || !getDataStorage().isReady()) {
			Debug.error("[KernelGridDataStorage] can't initialize because dataStorage is null or not ready ! end.");
			return;
		}
		launch(new KernelGridDataStorageWorker());
	}

	public void setKernelType(KernelType kt){
		kType = kt;
	}

	public KernelType getKernelType(){
		return kType;
	}

	@Override
    protected JComponent getRemovableDataStorageGUI() {
		gridDataStoragePanel = new KernelDataStoragePanel(this);
		return gridDataStoragePanel;
    }

	protected void enlargeRectangularGridcellIDWithKernelRadius() {
		// Radius in whole cells, rounded down: a radius of 5.0 with resolution 2.0 gives
		// floor(2.5) = 2 extra cells on each side. This lets cells outside the data bounds that
		// still receive kernel weight appear in the output.
		int lonRadius = (int) Math.floor(getRadius() / longitudeResolution);
		int latRadius = (int) Math.floor(getRadius() / latitudeResolution);
		rectangularGridMinLatIndex = rectangularGridMinLatIndex - latRadius;
		rectangularGridMaxLatIndex = rectangularGridMaxLatIndex + latRadius;

		rectangularGridMinLonIndex = rectangularGridMinLonIndex - lonRadius;
		rectangularGridMaxLonIndex = rectangularGridMaxLonIndex + lonRadius;
	}

	class KernelGridDataStorageWorker extends GridDataStorageWorker {

		@Override
		protected DataTableModel doInBackground()  {
			// An empty geometry name falls back to the source table's first geometry column; with
			// none, the worker returns null.
			if("".equals(geometryColumnName)) {
				DataTableModel dtm = getDataStorage().getDefaultDataTableModel();
				if(dtm == null || dtm.getOMColumnNames().length < 1) {
					Debug.error("[KernelGridDataStorage] can't initialize because there is no geometry ! end.");
					return null;
				}
				geometryColumnName = dtm.getOMColumnName(0);
				Debug.error("[KernelGridDataStorage] set geometry to " + geometryColumnName );
			}
			Debug.message("DataStorage", "[KernelGridDataStorage] start initialize");
			// Stays empty here; it is only handed to completeRectangularGrid.
			Map<GridCellID, Map<DataObject, DataObject>> grid = new HashMap<GridCellID, Map<DataObject, DataObject>>();

			// first we find GridCellID min and max (to have a rectangular grid)
			initRectangularGridcellID();
			// Per criteria combination, the total of each statistic over all input objects; used
			// as the target total when normalizing.
			Map<DataObject, DataObject> sumDataObject = new HashMap<DataObject, DataObject>();
			// Per grid cell, then per criteria combination, the summed statistics of the objects
			// whose centroid falls in that cell.
			Map<GridCellID, Map<DataObject, DataObject>> originalGrid = new HashMap<GridCellID, Map<DataObject,DataObject>>();
			for(int i = 0; i < getDataStorage().getCount(); i++ ) {
				DataObject currentDataObject = getDataStorage().getElementAt(i);
				OMDataLocation omdl = currentDataObject.getOMDataLocation(geometryColumnName);
				// Objects without a location or centroid contribute nothing and do not widen the
				// grid.
				if(omdl == null) continue;
				Centroid centroid = omdl.getCentroid();
				if(centroid == null) continue;
				double lon = centroid.getLon();
				double lat = centroid.getLat();
				// Built from coordinates here, whereas the smoothing loop builds cell IDs from
				// integer indices.
				GridCellID kgcID = new GridCellID(lat, lon);
				updateRectangularGridcellID(kgcID);
				DataObject criteriaDataObject = new DataObject();
				for (String criterion : getCriteriaAttributesList()) {
					criteriaDataObject.addData(criterion, currentDataObject.getData(criterion));
				}
				DataObject sum = sumDataObject.get(criteriaDataObject);
				if(sum == null){
					// Created even when no statistic parses, so the lookup in the normalization
					// loop finds an entry for every criteria group present.
					sumDataObject.put(criteriaDataObject, sum = new DataObject());
				}
				Map<DataObject, DataObject> dataObjectMap = originalGrid.get(kgcID);
				if(dataObjectMap == null) {
					originalGrid.put(kgcID, dataObjectMap = new HashMap<DataObject, DataObject>());
				}
				DataObject criteriaKgcIDSumDataObject = dataObjectMap.get(criteriaDataObject);
				if(criteriaKgcIDSumDataObject == null) {
					criteriaKgcIDSumDataObject = new DataObject();
					// The cell entry also carries the criteria values themselves next to the sums.
					criteriaKgcIDSumDataObject.putAll(criteriaDataObject);
					dataObjectMap.put(criteriaDataObject, criteriaKgcIDSumDataObject);
				}
				for (String name : getStatisticsAttributesList()) {
					double current = Util.parseDouble(currentDataObject.getData(name));
					// Values that parse to NaN are skipped for both the global and the per-cell
					// sums.
					if(Double.isNaN(current)) continue;
					sum.addData(name, Util.parseDouble(sum.getData(name)) + current);
					criteriaKgcIDSumDataObject.addData(name, Util.parseDouble(criteriaKgcIDSumDataObject.getData(name)) + current);
				}

			}
			// Must run after every centroid has updated the bounds and before the cells are
			// iterated.
			enlargeRectangularGridcellIDWithKernelRadius();
			Kernel kernel = getKernel();
			Debug.message("KernelGridDataStorage2", "[KernelGridDataStorage] getKernel <-"+kernel);
			ArrayList<DataObject> gridDataObjects = new ArrayList<DataObject>();
			Map<DataObject, DataObject> sumGridDataObject = new HashMap<DataObject, DataObject>();
			// Progress is counted in latitude rows, and cancellation is checked once per row,
			// which makes the worker return null.
			progressAndCancel.init(rectangularGridMaxLatIndex - rectangularGridMinLatIndex);

			for (int latIndex = rectangularGridMinLatIndex; latIndex <= rectangularGridMaxLatIndex; latIndex++) {
				if(progressAndCancel.test(latIndex)) {
					return null;
				}
				for (int lonIndex = rectangularGridMinLonIndex; lonIndex <= rectangularGridMaxLonIndex; lonIndex++) {
					GridCellID gcID = new GridCellID(latIndex, lonIndex);
					Map<DataObject, DataObject> newCellData = new HashMap<DataObject, DataObject>();
					// Each kernel offset points to a source cell. Its summed value times the
					// offset's weight is added to this cell, so a source sum of 10 with weight
					// 0.25 contributes 2.5.
					for(Cell cell: kernel.getSurroundingCellsOffsets()){
						GridCellID cID = new GridCellID(latIndex + cell.getLatOffset(), lonIndex + cell.getLonOffset());
						// partitionnement on criteria.
						Map<DataObject, DataObject> dataObjectMap = originalGrid.get(cID);
						if(dataObjectMap == null) continue;
						gcID.distance(cID);
						for(Entry<DataObject, DataObject> entry: dataObjectMap.entrySet()){
							DataObject criteriaDataObject = entry.getKey();
							DataObject currentDataObject = entry.getValue();
							for (String name : getStatisticsAttributesList()) {
								double current = Util.parseDouble(currentDataObject.getData(name));
								double kernelVal = cell.getK() * current;
								DataObject newCellDataForCriteria = newCellData.get(criteriaDataObject);
								if(newCellDataForCriteria == null) newCellData.put(criteriaDataObject, newCellDataForCriteria = new DataObject());
								Object previous = newCellDataForCriteria.getData(name);
								Double newValue = null;

								if(previous == null){
									newValue = new Double(kernelVal);
								} else {
									if(previous instanceof Double) {
										newValue = (Double)previous + kernelVal;
									} else {
										Debug.error("[KernelGridDataStorage] *** Error in aggregate for ("+previous+", "+current+") at "+cID);
									}

								}
								newCellDataForCriteria.addData(name, newValue);

							}
						}
					}
					// One location object is shared by all criteria rows produced for this cell.
					OMDataLocation gridOMDataLocation = gcID.newOMDataLocation();

					for(Entry<DataObject, DataObject> entry: newCellData.entrySet()){
						DataObject data = entry.getValue();
						// Per criteria combination, the running total of smoothed values over all
						// output cells; it is the divisor when normalizing.
						DataObject sum = sumGridDataObject.get(entry.getKey());
						if(sum == null) sum = new DataObject();
						for(Entry<String, Object> dataEntry: data.getDatas().entrySet()){
							Object o = sum.getData(dataEntry.getKey());
							sum.addData(dataEntry.getKey(),
									(o!=null && (o instanceof Double)?((Double)o).doubleValue():0) + Util.parseDouble(dataEntry.getValue()));
						}
						sumGridDataObject.put(entry.getKey(), sum);
						data.addOMDataLocation(getGridGeometryColumnName(), gridOMDataLocation);
						// Copies the criteria values into the output row so the normalization loop
						// can rebuild its group key.
						data.putAll(entry.getKey());
						gridDataObjects.add(data);
					}
				}
			}
			Debug.message("KernelGridDataStorage", "Kernel normalization factor: " + sumDataObject + "/" + sumGridDataObject);
			// Rescales each value by original total / grid total for its group. With an original
			// total of 100, a smoothed total of 80 and a cell value of 4, the result is 4 × 100 /
			// 80 = 5.
			for(DataObject data: gridDataObjects){
				DataObject criteriaDataObject = new DataObject();
				for (String criterion : getCriteriaAttributesList()) {
					criteriaDataObject.addData(criterion, data.getData(criterion));
				}
				for (String name : getStatisticsAttributesList()) {
					Object total = sumDataObject.get(criteriaDataObject).getData(name);
					// Statistics with no original total keep their unnormalized smoothed value.
					if (total == null) continue;
					data.addData(name, ((Double)data.getData(name)) * ((Double)total) / ((Double)sumGridDataObject.get(criteriaDataObject).getData(name)));
				}
			}
			// grid is complete ? else complete it.
			if (completeRectangularGrid) {
				completeRectangularGrid(grid, gridDataObjects);
			}

			Debug.message("KernelGridDataStorage", "[KernelGridDataStorage] computing finished");

			ArrayList<DataType> dataColumnTypes = new ArrayList<DataType>();
			ArrayList<String> dataColumnNames = new ArrayList<String>();
			// Column names and types are filled in by getNewDataColumnNames.
			dataColumnNames = getNewDataColumnNames(dataColumnNames, dataColumnTypes);

			ArrayList<String> dataColumnAliases = null;
			ArrayList<String> omColumnNames = new ArrayList<String>(1);
			omColumnNames.add(getGridGeometryColumnName());

			// One row per grid cell and criteria combination that received weight from at least
			// one neighbouring cell with data.
			return new DataTableModel(new DataTable(gridDataObjects,
					dataColumnNames,
					omColumnNames,
					dataColumnAliases,dataColumnTypes));
		}
	}
}
