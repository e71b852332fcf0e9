package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.KernelDataStoragePanel;
import fr.lorvetor.openmap.dataStorage.kernel.BandwidthKernel;
import fr.lorvetor.openmap.dataStorage.kernel.Cosine;
import fr.lorvetor.openmap.dataStorage.kernel.Epanechnikov;
import fr.lorvetor.openmap.dataStorage.kernel.Gaussian;
import fr.lorvetor.openmap.dataStorage.kernel.Kernel;
import fr.lorvetor.openmap.dataStorage.kernel.Quartic;
import fr.lorvetor.openmap.dataStorage.kernel.Triangle;
import fr.lorvetor.openmap.dataStorage.kernel.Triweight;
import fr.lorvetor.openmap.dataStorage.kernel.Uniform;
import fr.lorvetor.openmap.util.Util;

import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Stores data observations depending on different criteria, according to several statistics, over a defined bounding box and cell grid.
 * It acts as a proxy for a given DataStorage using a Kernel to spatially weight sums of statistics.
 *
 */
public class KernelGridDataStorage extends GridDataStorage {
    
    public static final String kernelDSPropertyString = "kernelDS";
    public static final String kernelTypePropertyString = "kernel";
    public static final String kernelRadiusPropertyString = "kernelRadius";
    public static final String kernelBoundingBoxPropertyString = "kernelBoundingBox";

    /** OpenMap kernel radius */
    private double kernelRadius = 0.3;
    
    /** OpenMap kernel bounding box */
    private BoundingBox kernelBoundingBox = new BoundingBox(-180, 90, 180, -90);
    
    /** Type of kernel used.*/
    private KernelType kType = KernelType.UNIFORM;

    /**
     * Various kernels
     *
     */
    public enum KernelType {
        UNIFORM(Uniform.class.getName()), 
        COSINE(Cosine.class.getName()),
        EPANECHNIKOV(Epanechnikov.class.getName()),
        GAUSSIAN(Gaussian.class.getName()),
        QUARTIC(Quartic.class.getName()),
        TRIANGLE(Triangle.class.getName()),
        TRIWEIGHT(Triweight.class.getName());

        private String className;

        private KernelType(String name) {
            this.className = name;
        }

        public String getClassName() {
            return this.className;
        }
    }
    
    /**
     * Calls the superclass constructor.
     * @param dsl
     */
    public KernelGridDataStorage(DataStorageListener dsl) {
        super(dsl);
        Debug.message("KernelGridDataStorage", "KernelGridDataStorage(DataStorageListener) called.");
    }
    
    /**
     * Calls the superclass constructor and sets dataStorage.
     * @param dsl
     * @param dataStorage
     */
    public KernelGridDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
        super(dsl, dataStorage);
        Debug.message("KernelGridDataStorage", "KernelGridDataStorage(DataStorageListener, DataStorage) called.");
    }

    @Override
    public void setProperties(String prefix, Properties properties) {

        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        // Any value that is not an exact KernelType name makes valueOf throw
        // IllegalArgumentException; only an absent property falls back to UNIFORM.
        setKernelType(KernelType.valueOf(properties.getProperty(prefix + kernelDSPropertyString + "." + kernelTypePropertyString, "UNIFORM")));
        // When the property is absent, the radius becomes 5.0, not the field's initial 0.3.
        setRadius(PropUtils.doubleFromProperties(properties, prefix + kernelDSPropertyString + "." + kernelRadiusPropertyString, 5.0));
        kernelBoundingBox.setProperties(prefix + kernelDSPropertyString + "." + kernelBoundingBoxPropertyString, properties);
        
        super.setProperties(prefix, properties);
    }
 
    @Override
    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        // Stored by enum name so that setProperties can read it back with valueOf.
        properties.put(prefix + kernelDSPropertyString + "." + kernelTypePropertyString, getKernelType().toString());        
        properties.put(prefix + kernelDSPropertyString + "." + kernelRadiusPropertyString, String.valueOf(getRadius()));
        properties = kernelBoundingBox.getProperties(prefix + kernelDSPropertyString + "." + kernelBoundingBoxPropertyString, properties);
        
        return properties;
    }
    
    /**
     * Get the radius of the kernel, in degrees.
     * @return the radius, in degrees.
     */
    public double getRadius() {
        return kernelRadius;
    }

    /**
     * Set the radius of the kernel, in degrees.
     * @param r the new radius, in degrees.
     */
    public void setRadius(double r) {
        kernelRadius = r;
    }
    
    /**
     * Get the bounding box used by the estimator.
     * @return the kernel bounding box.
     */
    public BoundingBox getKernelBoundingBox() {
        return kernelBoundingBox;
    }
    
    /**
     * Returns the kernel estimator, with the proper radius and properly prepared for the resolution.
     * @return a prepared kernel estimator.
     */
    protected Kernel getKernel() {
        Kernel k;
        try {
            // Uses the last public constructor with exactly one parameter and passes it the
            // radius. If no such constructor exists, or any reflective step fails, a Uniform
            // kernel with the same radius is used instead.
            Class classe = Class.forName(kType.getClassName());
            Constructor constructor = null;
            for (Constructor c : classe.getConstructors()) {
                Type[] params = c.getGenericParameterTypes();
                if (params.length == 1) {
                    constructor = c;
                }
            }
            k = (Kernel) constructor.newInstance(this.getRadius());
        } catch (Exception e) {
            e.printStackTrace();
            k = new Uniform(this.getRadius());
        }
        // Runs on both the reflective and the fallback path, so the returned kernel always matches
        // the current grid resolution and kernel bounding box.
        k.prepare(longitudeResolution, latitudeResolution, this.getKernelBoundingBox());
        Debug.message("KernelGridDataStorage", "[KernelGridDataStorage] getKernel -> " + kType + " - " + k);
        return k;
    }

    @Override
    public void initialize() {
        Debug.message("KernelGridDataStorage", "KernelGridDataStorage.initialize() called.");
        
        // Returns without marking the storage initialized or firing an event, so listeners see no
        // change.
        if (getDataStorage() == null || !getDataStorage().isReady()) {
            Debug.error("[KernelGridDataStorage] can't initialize because dataStorage is null or not ready ! end.");
            return;
        }
        // With no geometry column configured, the first OpenMap column of the source table is
        // used. A table with no such column stops initialization.
        if ("".equals(geometryColumnName)) {
            DataTableModel dtm = getDataStorage().getDefaultDataTableModel(); 
            if (dtm.getOMColumnNames().length < 1) {
                Debug.error("[KernelGridDataStorage] can't initialize because there is no geometry ! end.");
                return;
            } else {
                geometryColumnName = dtm.getOMColumnName(0);
                Debug.error("[KernelGridDataStorage] set geometry to " +geometryColumnName);
            }
        }
        Debug.message("DataStorage", "[KernelGridDataStorage] start initialize");
        
        // result = grid data storage
        HashMap<KernelGridCellID, HashMap<DataObject, DataObject>> grid = 
            new HashMap<KernelGridCellID, HashMap<DataObject, DataObject>>();
        initMinMaxIndices();

        final Kernel kernel = getKernel();
        Debug.message("DataStorage", "[KernelGridDataStorage] getKernel <-" + kernel);
        
        // Utilisé prendant l'itération pour regrouper les données proches.
        ArrayList<KernelGridCellID> surroundingCells = null;
        
        // Initilialisation d'une HashMap pour stocker la somme des données à répartir
        // pour chaque couple {Critères}
        HashMap<DataObject, DataObject> sumDataObject = new HashMap<DataObject, DataObject>();
        
        // For each element of the DataStorage
        for (int i = 0; i < getDataStorage().getCount(); i++) {
            final DataObject currentDataObject = getDataStorage().getElementAt(i);
            final OMDataLocation omdl = currentDataObject.getOMDataLocation(geometryColumnName);
            // Observations with no location or centroid add nothing to the grid or to the
            // normalization sums.
            if (omdl == null) {
                continue;
            }
            final Centroid centroid = omdl.getCentroid();
            if (centroid == null) {
                continue;
            }
            final double lon = centroid.getLon();
            final double lat = centroid.getLat();
                        
            // Initilialisation d'un DataObject ne gardant que les Critères (pas les statistiques)
            DataObject criteriaDataObject = new DataObject();
            for (String criterion : getCriteriaAttributesList()) {
                Debug.message("DataStorage2", "[KernelGridDataStorage] criterion = \"" + criterion + "\"");
                criteriaDataObject.addData(criterion, currentDataObject.getData(criterion));
            }
            // Récupération de données à un voisinage proche.
            // The cells are recomputed for each observation only for bandwidth kernels.
            if (surroundingCells == null || kernel instanceof BandwidthKernel) {
                surroundingCells = new ArrayList<KernelGridCellID>();
                final KernelGridCellID kgcID =
                    new KernelGridCellID(lat, lon);
                ArrayList<Integer> cellIndices = kernel.getSurroundingCellIndices(kgcID.lon, kgcID.lat);
                // The kernel returns a flat list of index pairs, longitude at even positions and
                // latitude at odd ones, so its size must be even.
                for (int j = 0; j < cellIndices.size(); j+=2) {
                    // Kernel indices go through the int constructor, while observation coordinates
                    // go through the double one.
                    surroundingCells.add(new KernelGridCellID(cellIndices.get(j + 1), cellIndices.get(j)));
                }
            }
            
            // Raw, unweighted totals per criteria group, used later as the normalization
            // numerator. Grouping depends on DataObject instances with equal criteria values
            // acting as the same map key.
            DataObject cData = sumDataObject.get(criteriaDataObject);
            if (cData == null) {
                sumDataObject.put(criteriaDataObject, cData = new DataObject());
            }
            for (String name : getStatisticsAttributesList()) {
                final double current = Util.parseDouble(currentDataObject.getData(name));
                cData.addData(name, Util.parseDouble(cData.getData(name)) + current);            
                // Each statistic of the observation is added to every surrounding cell, weighted
                // by the kernel at the distance from that cell's centre.
                for (KernelGridCellID cID : surroundingCells) {
                    // Initialisation de la HashMap où l'on va stocker les données pour
                    // la grid data storage à l'aide des cellules
                    HashMap<DataObject, DataObject> cellData = grid.get(cID);
                    if (cellData == null) {
                        cellData = new HashMap<DataObject, DataObject>();
                    }
                    // Récupération des DataObject associé à son couple de critères
                    // pour la Cellule courante.
                    DataObject gridDataForCriteria = cellData.get(criteriaDataObject);
                    if (gridDataForCriteria == null) {
                        gridDataForCriteria = new DataObject();
                    }
                    // On récupère la "contribution" de l'observation définie par name en utilisant
                    // l'opérateur du noyau.
                    gridDataForCriteria.addData(name, 
                            kernelOperate(
                                    gridDataForCriteria.getData(name), 
                                    current, 
                                    kernel, 
                                    cID.distance(lon, lat)));

                    // On remplit la cellule avec le data Object
                    cellData.put(criteriaDataObject, gridDataForCriteria);
                    // Newly created maps and objects exist only in locals until they are put back
                    // here.
                    grid.put(cID, cellData);
                }
            }
        }

        final ArrayList<DataObject> gridDataObjects = new ArrayList<DataObject>();
        // Pour la normalisation, on garde en mémoire la somme des valeurs 
        // repartitent sur la grille pour le même couple de {CritereS}.
        final HashMap<DataObject, DataObject> sumGridDataObject = new HashMap<DataObject, DataObject>();

        // Construction des grid data objects
        for (Map.Entry<KernelGridCellID, HashMap<DataObject, DataObject>> gridEntry : grid.entrySet()) {
            final OMDataLocation gridOMDataLocation = gridEntry.getKey().newOMDataLocation();

            for (Map.Entry<DataObject, DataObject> e : gridEntry.getValue().entrySet()) {
                final DataObject data = e.getValue();

                // On sauvegarde la somme des valeurs réparties sur la grille.
                DataObject sum = sumGridDataObject.get(e.getKey());
                if (sum == null) {
                    sum = new DataObject();
                }
                for (Map.Entry<String, Object> dataEntry : data.getDatas().entrySet()) {
                    Object o = sum.getData(dataEntry.getKey());
                    // Sums the kernel-weighted values of one criteria group over all cells, giving
                    // the normalization denominator.
                    sum.addData(dataEntry.getKey(), ((o != null && o instanceof Double) ? (Double)o : 0d) + Util.parseDouble(dataEntry.getValue()));
                }
                sumGridDataObject.put(e.getKey(), sum);

                data.addOMDataLocation(getGridGeometryColumnName(), gridOMDataLocation);
                // Copies the criteria into the cell row, so the normalization loop can rebuild the
                // same key from the row alone.
                data.putAll(e.getKey());

                gridDataObjects.add(data);
            }
        }


        // NORMALIZATION 
        // multiply grid data with (sum of data / sum of grid data for all cells)
        Debug.message("DataStorage", "Kernel normalization factor: " + sumDataObject + "/" + sumGridDataObject);
        // A sumDataObject entry always exists for these keys, because every grid entry comes from
        // an observation whose criteria were registered first.
        for (DataObject data : gridDataObjects) {
            final DataObject criteriaDataObject = new DataObject();
            for (String criterion : getCriteriaAttributesList()) {
                criteriaDataObject.addData(criterion, data.getData(criterion));
            }
            
            for (String name : getStatisticsAttributesList()) {
                // Rescales each cell so that, per criteria group, the grid total of a statistic
                // equals the raw observed total. Example: raw total 10 and kernel weights summing
                // to 4 over all cells, so a cell holding 1 becomes 1 * 10 / 4 = 2.5. A grid total
                // of 0 yields an infinite or NaN value, and a null from kernelOperate makes the
                // unboxing throw.
                data.addData(name, ((Double)data.getData(name)) * ((Double) sumDataObject.get(criteriaDataObject).getData(name)) / ((Double) sumGridDataObject.get(criteriaDataObject).getData(name))); 
            }
        }
        
        // Table columns are the statistics followed by the criteria, with the grid geometry as the
        // single OpenMap column.
        final ArrayList<String> dataColumnNames = new ArrayList<String>(getStatisticsAttributesList());
        for (String a : getCriteriaAttributesList()) {
            dataColumnNames.add(a);
        }
        final ArrayList<String> dataColumnAliases = null;
        
        final ArrayList<String> omColumnNames = new ArrayList<String>(1);
        omColumnNames.add(getGridGeometryColumnName());

        dataTable.setTable(gridDataObjects, dataColumnNames, omColumnNames, dataColumnAliases);
        dataTableModel = new DataTableModel(dataTable);
        
        resetDataTableStoragePanel(dataTableModel);
        
        // Marked initialized before listeners are notified, so they see the finished table.
        setInitialized(true);
        
        Debug.message("DataStorage", "[KernelGridDataStorage] (re)initialized");
        
        fireDataStorageEvent();
    }

    /**
     * Specific Kernel operations for data objects.
     * @param value the current accumulated value, or null
     * @param dataVal the observed value
     * @param kernel the kernel used for weighting
     * @param distance the distance passed to the kernel
     * @return the accumulated value plus the kernel-weighted observation, or null if value is not a Double.
     */
    protected Double kernelOperate(Object value, double dataVal, Kernel kernel, double distance) {
        // A null accumulated value starts a new sum. Any non-Double value returns null instead of
        // adding.
        double kernelVal = kernel.k(distance) * dataVal;
        if (value == null) {
            return new Double(kernelVal);
        } else if (value instanceof Double) {
            return ((Double) value) + kernelVal;
        } else {
            Debug.error("[KernelGridDataStorage] *** Error in aggregate for (" + value + ", " + dataVal + ")");
            return null;
        }
    }
    
    public void setKernelType(KernelType kt) {
        kType = kt;
    }
    
    public KernelType getKernelType() {
        return kType;
    }

    /**
     * Returns the KernelDataStoragePanel.
     */
    @Override
    public JComponent getGUI() {
        return new KernelDataStoragePanel(this);
    }

    /**
     * Overrides to specialize the ID to this proxy.
     *
     */
    public class KernelGridCellID extends GridCellID {
        public KernelGridCellID(int lat, int lon) {
            super(lat, lon);
        }

        public KernelGridCellID(double lat, double lon) {
            super(lat, lon);
        }

        /**
         * Computes the distance to the center of the cell.
         * @param lon
         * @param lat
         */
        public double distance(double lon, double lat) {
            // Planar distance in degrees to the cell centre, with no wrap at ±180. Example: index
            // 2 at resolution 0.5 gives centre coordinate (2 + 0.5) * 0.5 = 1.25.
            return Point2D.distance(((double) this.lon + 0.5) * longitudeResolution, ((double) this.lat + 0.5) * latitudeResolution, lon, lat);
        }
    }
    
}
