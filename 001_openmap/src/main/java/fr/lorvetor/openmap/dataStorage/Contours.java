/*
 * Derives contour lines at chosen levels from another data storage that holds either a
 * triangulation or a rectangular grid of values, and can merge them into polygons between levels.
 * initialize starts a background worker that picks the layout from the source storage. The worker
 * then walks every triangle, or every grid cell split into four triangles around a shared apex.
 * For each level it classifies the three vertex values with computeIntersectionCase and turns the
 * result into one segment with intersection. Along the outer boundary, extra segments are gathered
 * so that JTS.polygonize can close regions at the edge: for triangulations they go into the
 * convexHullEdge lists stored on the source triangles, for grids straight into the line list. The
 * rows collected in dataObjects become the table built by newDataTableModel, while setProperties
 * sets the source, columns, flags and levels and then reruns initialize.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.gui.ContoursPanel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.triangulation.paulchew.DataPoint;
import fr.lorvetor.openmap.jts.JTS;
import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JComponent;

public class Contours extends RemovableInformationDataStorage implements DataStorageListener {

    /**
     * Property keys, read by setProperties and written by getProperties under the scoped prefix
     * extended by "contours.".
     */
    public static final String dataStorageClassPropertyString = "dataStorageClass";
    public static final String contoursDSPropertyString = "contours";
    
    public static final String geometryColumnNamePropertyString = "geometryColumnName";
    public static final String dataColumnNamePropertyString = "dataColumnName";
    public static final String data0ColumnNamePropertyString = "data0ColumnName";
    public static final String data1ColumnNamePropertyString = "data1ColumnName";
    public static final String data2ColumnNamePropertyString = "data2ColumnName";
    public static final String contoursValuesPropertyString = "contourValues";
    public static final String contoursExpressionsPropertyString = "contourExpressions";
    /**
     * Appended to the data column name to name the polygon interval column, e.g. data column
     * "depth" gives "depth_interv".
     */
    public static final String IntervalSuffix = "_interv";
    
    public static final String withLinesPropertyString = "withlines";
    public static final String withPolysPropertyString = "withpolys";
    public static final String allowExpressionsPropertyString = "allowExpressions";
    
    /**
     * Keys for the isoline and isopolygon column names; unlike the other keys these are instance
     * fields, and they hold the same text as the default column names below.
     */
    protected String isoPolyColumnNamePropertyString = "isopolygon";
    protected String contourColumnNamePropertyString = "isoline";
        
    /**
     * Column of the source rows whose graphic is read as a triangle; initFromRectangularGrid
     * overwrites it with "grid", and getProperties saves whatever value it holds.
     */
    protected String geometryColumnName = "triangle";
    
    /**
     * Output column receiving each contour's level; for triangulations it is also the base of the
     * per-vertex columns set by setDataColumnName_012, and for grids it is the column read from
     * each source cell.
     */
    private String dataColumnName = "";
    /**
     * Source columns holding the value at vertex 0, 1 and 2 of each triangle, in the same order as
     * the triangle's lat/lon points.
     */
    protected String data0ColumnName = "_0";
    protected String data1ColumnName = "_1";
    protected String data2ColumnName = "_2";

    private String contourColumnName = "isoline";
    private String isoPolyColumnName = "isopolygon";
    
    /**
     * Levels to contour; every level is tested against every triangle, so the work grows with
     * levels times triangles.
     */
    protected ArrayList<Double> contoursValues;
    protected ArrayList<String> contoursExpressions;
    private boolean allowExpressions = false;
    /**
     * When set, each triangular contour row also carries its source triangle's location under
     * meshColumnName, and that column is declared in the table.
     */
    protected boolean addMesh = false;
    protected String meshColumnName = "mesh";
    private boolean withPolygons = false;
    private boolean withLines = true;
    
    /**
     * Rows of the result table, rebuilt from scratch by each init pass; newDataTableModel refuses
     * to build while this is null.
     */
    protected ArrayList<DataObject> dataObjects;
    /**
     * Triangles met during the current triangular pass that carry a convexHullEdge attribute;
     * reset at the start of the pass and read after it to emit boundary segments.
     */
    private Set<OMPoly> convexHullTriangleSet;
    
    /**
     * Created lazily by getRemovableDataStorageGUI; validate and refreshGUI only touch it once it
     * exists.
     */
    private ContoursPanel guiPanel;
    
    /**
     * Builds the storage without a source; a source has to be set before initialize can compute
     * anything.
     */
    public Contours(DataStorageListener dsl) {
        this(dsl,null);
    }
    
    public Contours(DataStorageListener dsl, DataStorage dataStorage) {
        super(dsl, dataStorage);
        contoursValues = new ArrayList<Double>();
        // A fresh list is always empty here, so each new instance starts with the single level 4.0
        // until setProperties replaces the list.
        if (contoursValues.isEmpty()) {
            contoursValues.add(4.);
        }
        setIconName("contours.png");
    }

    /**
     * Source layout chosen by the worker; NO means neither triangles nor grid cells were
     * recognised and no contours are produced.
     */
    private enum GRIDTYPE { NO, TRIANGULAR, RECTANGULAR };
    
    /**
     * Runs the computation on a ContoursWorker only when the source exists and reports ready;
     * otherwise it just logs an error and nothing is recomputed.
     */
    @Override
    public void initialize() {
        if ((getDataStorage() == null) || !getDataStorage().isReady()) {
            Debug.error("[Contours] can't initialize because dataStorage is not ready !!!!");
        } else
            launch(new ContoursWorker());
    }
    
    @Override
    public void validate() {
        // Lets the panel update first, if it has been built, before the superclass validation
        // runs.
        if(guiPanel != null) guiPanel.updateValuesAndGUI();
        super.validate();
    }
    
    /**
     * Background task whose result table comes from doInBackground; it decides the layout of the
     * source storage and delegates to the matching init pass.
     */
    class ContoursWorker extends RemovableInformationDataStorage.RemovableInformationDataStorageWorker {
        
        @Override
        protected DataTableModel doInBackground() {
            // Triangulation and grid storages are recognised by class; any other storage is
            // classified by its first OM column named "triangle" or "grid", e.g. columns [label,
            // grid, triangle] give RECTANGULAR.
            GRIDTYPE gt = GRIDTYPE.NO;
            if (getDataStorage() instanceof DelaunayTriangulationDataStorage) {
                gt = GRIDTYPE.TRIANGULAR;
            } else if (!(getDataStorage() instanceof GridDataStorage)) {
                String[] omCols = getDataStorage().getDefaultDataTableModel().getOMColumnNames();
                for (String d: omCols) {
                    if ("triangle".equals(d)) {
                        gt = GRIDTYPE.TRIANGULAR;
                        break;
                    } else if ("grid".equals(d)) {
                        gt = GRIDTYPE.RECTANGULAR;
                        break;
                    }
                }
            }else { gt = GRIDTYPE.RECTANGULAR; }
            
            Debug.message("Contours", "[Contours] GRIDTYPE: " +gt + " deduced from " + getDataStorage());
            
            switch (gt) {
                case TRIANGULAR: return initFromTriangularGrid();
                case RECTANGULAR: return initFromRectangularGrid();
                case NO:  Debug.error("[Contours] ### need regular grid or triangulation"); break;
            }
            
            // Reached only for NO, after the error is logged, so the worker yields no table.
            return null;
        }
    }
    
    /**
     * Builds one contour segment for each triangle and level that the level crosses, then, if
     * polygons are wanted, adds boundary pieces along the convex hull and polygonizes all
     * segments.
     */
    private DataTableModel initFromTriangularGrid() {
        dataObjects = new ArrayList<DataObject>();
        // Holds every contour segment regardless of withLines, because polygonizing needs the
        // lines even when they are not shown.
        ArrayList<DataObject> dataLineObjects = new ArrayList<DataObject>();
        // Must run before getConvexHullEdge, which adds to this set.
        clearConvexHullTriangleSet();
        Debug.message("DataStorage", "Contours " + getDataColumnName() + " " + data0ColumnName + " " + data1ColumnName + " " + data2ColumnName + " values " + getContoursValues());
        DataObject od;
        OMDataLocation omdlContour;
        OMLine oml;
        for (int i = 0; i < getDataStorage().getCount(); i++) {
            od = getDataStorage().getElementAt(i);
            // Rows without a location in the geometry column are skipped entirely.
            OMDataLocation odl = od.getOMDataLocation(geometryColumnName);
            if (odl != null) {
                double d0 = Util.parseDouble(od.getData(data0ColumnName));
                double d1 = Util.parseDouble(od.getData(data1ColumnName));
                double d2 = Util.parseDouble(od.getData(data2ColumnName));
                OMPoly triangle;
                // A graphic that is not a polygon is logged and its row skipped.
                try {
                    triangle = (OMPoly) odl.getOMGraphic();
                }
                catch (ClassCastException ex) {
                    Debug.error("### [Contours] bad triangle: " + odl.getOMGraphic());
                    continue;
                }
                // Non-null only for triangles carrying a hull edge; it is trimmed back to its two
                // end points so crossings from an earlier run are not reused.
                Object convexHullEdge = getConvexHullEdge(triangle);
                // The polygon's points are in radians; only the first three vertices are read, and
                // they are converted to degrees to match the lines built below.
                double[] rawllradianspts = triangle.getLatLonArray();
                double lat0 = Geo.degrees(rawllradianspts[0]),
                        lon0 = Geo.degrees(rawllradianspts[1]),
                        lat1 = Geo.degrees(rawllradianspts[2]),
                        lon1 = Geo.degrees(rawllradianspts[3]),
                        lat2 = Geo.degrees(rawllradianspts[4]),
                        lon2 = Geo.degrees(rawllradianspts[5]);
                for (double contourValue : getContoursValues()) {
                    int intersectionCase = computeIntersectionCase(d0, d1, d2, contourValue);
                    // Case 0 means the level misses the triangle or only touches one vertex; a
                    // null line means the segment collapsed to a point.
                    if (intersectionCase == 0) { continue; }
                    oml = intersection(lat0,lon0,d0,lat1, lon1,d1,lat2,lon2,d2, contourValue, intersectionCase, GRIDTYPE.TRIANGULAR, convexHullEdge);
                    if (oml == null) { continue; }
                    // Reassigns od to the new contour row, while odl still refers to the source
                    // triangle's location.
                    od = new DataObject();
                    od.addData(getDataColumnName(), contourValue);
                    omdlContour = mkOMDataLocation(oml);
                    od.addOMDataLocation(getContourColumnName(), omdlContour);
                    if (addMesh) od.addOMDataLocation(meshColumnName, odl);
                    dataLineObjects.add(od);
                    if (withLines) dataObjects.add(od);
                    Debug.message("Contours", "Add line for " + contourValue + " " + omLineToString(oml));
                }
            }
        }
        if (withPolygons) {
            // Hull segments are only needed to close polygons; they also go into the shown rows
            // when lines are shown.
            addConvexHullLinesToDataObjects(dataLineObjects, withLines?dataObjects:null);
            String intervalDataColumnName = getDataColumnName()+IntervalSuffix;
            // polygonize may return null, in which case only the lines are kept; otherwise each
            // returned row's interval value is reduced by setToInterval.
            ArrayList<DataObject> polyObj = JTS.polygonize(dataLineObjects, contourColumnName, getDataColumnName(),
                    getIsoPolyColumnName(), intervalDataColumnName);
            if (polyObj != null) {
                for (DataObject p: polyObj) {
                    p.addData(intervalDataColumnName,setToInterval(p.getData(intervalDataColumnName)));
                }
                dataObjects.addAll(polyObj);
            }
        }
        return newDataTableModel();
    }
    /**
     * Reduces a set of numbers to a two-element list [min, max], e.g. {4.0, 2.0, 6.0} gives [2.0,
     * 6.0]; any non-set value is returned unchanged, and an empty set yields [Double.MAX_VALUE,
     * -Double.MAX_VALUE].
     */
    private static Object setToInterval(Object s) {
        if (!(s instanceof Set)) { return s; }
        double minv = Double.MAX_VALUE; 
        double maxv = -Double.MAX_VALUE;
        for (Object o: (Set)s) {
            double d = Util.parseDouble(o);
            if (d < minv) { minv = d; }
            if (d > maxv) { maxv = d; }
        }
        ArrayList<Double> ret = new ArrayList<Double>();
        ret.add(minv); ret.add(maxv);
        return ret;
    }
    /**
     * Wraps a line with a bounding box started at its first end point and extended to its second;
     * getLL holds lat, lon, lat, lon, so indexes 1 and 0 pass longitude before latitude. No
     * centroid is given.
     */
    private static OMDataLocation mkOMDataLocation(OMLine oml) {
        Centroid c = null;
        BoundingBox bb = new BoundingBox(oml.getLL()[1], oml.getLL()[0], oml.getLL()[1], oml.getLL()[0]);
        bb.extendTo(oml.getLL()[3], oml.getLL()[2]);
        return new OMDataLocation(oml, c, bb);
    }
    /**
     * Point locations carry neither centroid nor bounding box; they are used only for the grid
     * debug rows.
     */
    private static OMDataLocation mkOMDataLocation(OMPoint omp) {
        return new OMDataLocation(omp, null, null);
    }
    
    /**
     * Classifies how level z cuts a triangle with vertex values z0, z1, z2: 0 means no segment, 1
     * to 3 a whole edge (0-1, 1-2, 2-0), 4 to 6 a segment from vertex 0, 1 or 2 to the opposite
     * edge, and 7 to 9 a segment joining two edges around the lone vertex 1, 2 or 0.
     */
    private int computeIntersectionCase(double z0, double z1, double z2, double z) {
        double mz, Mz;
        mz = Math.min(Math.min(z0, z1), z2);
        Mz = Math.max(Math.max(z0, z1), z2);
        boolean intersection = true;

        // Outside [min, max] the level cannot cross, so this returns early; a level equal to the
        // min or max still goes on to the table.
        if ( (z < mz) || (Mz < z)) {intersection = false;}
        if (!intersection)
            return 0;

        double d0, d1, d2;
        d0 = z0 - z;
        d1 = z1 - z;
        d2 = z2 - z;

        // indexed by the sign (-1, 0, +1) of each vertex value relative to z
        int[][][]_intersectionCases={
            {{0,0,8},{0,2,5},{7,6,9}},
            {{0,3,4},{1,3,1},{4,3,0}},
            {{9,6,7},{5,2,0},{8,0,0}}
        };

        // Each sign is shifted to 0..2 to index the table, e.g. z0=1, z1=5, z2=3, z=4 gives signs
        // (-1, +1, -1), index [0][2][0], case 7. A single touching vertex such as (0, -1, -1)
        // gives 0, and all three values equal to z give 3.
        return _intersectionCases[(int)(Math.signum(d0)+1)][(int)(Math.signum(d1)+1)][(int)(Math.signum(d2)+1)];

    }

    /**
     * Turns a case into the segment's two end points, interpolating along crossed edges. When a
     * boundary target is supplied it also records boundary pieces: for triangles by adding
     * crossing points to the hull edge list, for grid cells by appending lines to the list passed
     * in.
     */
    private OMLine intersection(
        double lat0, double lon0, double z0,
        double lat1, double lon1, double z1,
        double lat2, double lon2, double z2,
        double z,
        int intersectionCase,
        GRIDTYPE gt,
        Object convexHullEdge) {
        if (intersectionCase == 0) {
            return null;
        }
        if (Debug.debugging("Contours2")) {
            Debug.message("Contours2", "intersection(" + z0 + " " + z1 + " " + z2 + " ? " + z + "), intersection case " + intersectionCase
                + " ([" + lat0 + ", " + lon0 + "] [" + lat1 + ", " + lon1 + "] [" +
                    lat2 + ", " + lon2 + "]) " + convexHullEdge);
        }
        
        // Every numbered case below sets all four end point values before they are used.
        double   iLat0 = 0, iLon0 = 0, iLat1 = 0, iLon1 = 0;
        // In the grid layout vertex 0 is the shared apex, so edge 1-2 is the cell side that may
        // lie on the frontier, and every grid boundary line added below lies on that side.
        switch (intersectionCase) {
            case 1 :
                iLat0 = lat0; iLon0 = lon0;
                iLat1 = lat1; iLon1 = lon1;
                if ((convexHullEdge != null) && (gt==GRIDTYPE.RECTANGULAR))
                    addGridBoundaryLine(convexHullEdge, z, lat1, lon1, lat2, lon2);
                break;
            // The segment is edge 1-2 itself, so no separate boundary line is added for grids.
            case 2 :
                iLat0 = lat1; iLon0 = lon1;
                iLat1 = lat2; iLon1 = lon2;
                break;
            case 3 :
                iLat0 = lat2; iLon0 = lon2;
                iLat1 = lat0; iLon1 = lon0;
                if ((convexHullEdge != null) && (gt==GRIDTYPE.RECTANGULAR))
                    addGridBoundaryLine(convexHullEdge, z, lat1, lon1, lat2, lon2);
                break;
            // For a grid frontier, side 1-2 is split at the crossing into two boundary lines, e.g.
            // a crossing at the midpoint gives two halves.
            case 4 :
                iLat0 = lat0; iLon0 = lon0;
                iLat1 = linearApproximation(z, lat1, lat2, z1, z2);
                iLon1 = linearApproximation(z, lon1, lon2, z1, z2);
                if (convexHullEdge != null) {
                    if (gt==GRIDTYPE.TRIANGULAR) {
                        addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat1, lon1, iLat1, iLon1, lat2, lon2);
                    } else if (gt==GRIDTYPE.RECTANGULAR) {
                        addGridBoundaryLine(convexHullEdge, z, lat1, lon1, iLat1, iLon1);
                        addGridBoundaryLine(convexHullEdge, z, iLat1, iLon1, lat2, lon2);
                    }
                }
                break;
            // The crossing lies on edge 2-0, not on side 1-2, so a grid frontier side is added
            // whole; cases 6 and 9 do the same.
            case 5 :
                iLat0 = lat1; iLon0 = lon1;
                iLat1 = linearApproximation(z, lat2, lat0, z2, z0);
                iLon1 = linearApproximation(z, lon2, lon0, z2, z0);
                if (convexHullEdge != null) {
                    if (gt==GRIDTYPE.TRIANGULAR) {
                        addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat2, lon2, iLat1, iLon1, lat0, lon0);
                    } else if (gt==GRIDTYPE.RECTANGULAR) {
                        addGridBoundaryLine(convexHullEdge, z, lat1, lon1, lat2, lon2);
                    }
                }
                break;
            case 6 :
                iLat0 = lat2; iLon0 = lon2;
                iLat1 = linearApproximation(z, lat0, lat1, z0, z1);
                iLon1 = linearApproximation(z, lon0, lon1, z0, z1);
                if (convexHullEdge != null) {
                    if (gt==GRIDTYPE.TRIANGULAR) {
                        addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat0, lon0, iLat1, iLon1, lat1, lon1);
                    } else if (gt==GRIDTYPE.RECTANGULAR) {
                        addGridBoundaryLine(convexHullEdge, z, lat1, lon1, lat2, lon2);
                    }
                }
                break;
            // The level separates vertex 1 from the others; with z0=1, z1=5, z2=3, z=4 the first
            // point lies 3/4 of the way from vertex 0 to 1 and the second halfway from vertex 1 to
            // 2.
            case 7 :
                iLat0 = linearApproximation(z, lat0, lat1, z0, z1);
                iLon0 = linearApproximation(z, lon0, lon1, z0, z1);
                iLat1 = linearApproximation(z, lat1, lat2, z1, z2);
                iLon1 = linearApproximation(z, lon1, lon2, z1, z2);
                if (convexHullEdge != null) {
                    if (gt==GRIDTYPE.TRIANGULAR) {
                        addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat0, lon0, iLat0, iLon0, lat1, lon1);
                        addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat1, lon1, iLat1, iLon1, lat2, lon2);
                    } else if (gt==GRIDTYPE.RECTANGULAR) {
                        addGridBoundaryLine(convexHullEdge, z, lat1, lon1, iLat1, iLon1);
                        addGridBoundaryLine(convexHullEdge, z, iLat1, iLon1, lat2, lon2);
                    }
                }
                break;
            case 8 :
                iLat0 = linearApproximation(z, lat1, lat2, z1, z2);
                iLon0 = linearApproximation(z, lon1, lon2, z1, z2);
                iLat1 = linearApproximation(z, lat2, lat0, z2, z0);
                iLon1 = linearApproximation(z, lon2, lon0, z2, z0);
                if (convexHullEdge != null) {
                    if (gt==GRIDTYPE.TRIANGULAR) {
                        if (convexHullEdge != null) {
                            addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat1, lon1, iLat0, iLon0, lat2, lon2);
                            addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat2, lon2, iLat1, iLon1, lat0, lon0);
                        }
                    } else if (gt==GRIDTYPE.RECTANGULAR) {
                        addGridBoundaryLine(convexHullEdge, z, lat1, lon1, iLat0, iLon0);
                        addGridBoundaryLine(convexHullEdge, z, iLat0, iLon0, lat2, lon2);
                    }
                }
                break;
            case 9 :
                iLat0 = linearApproximation(z, lat2, lat0, z2, z0);
                iLon0 = linearApproximation(z, lon2, lon0, z2, z0);
                iLat1 = linearApproximation(z, lat0, lat1, z0, z1);
                iLon1 = linearApproximation(z, lon0, lon1, z0, z1);
                if (convexHullEdge != null) {
                    if (gt==GRIDTYPE.TRIANGULAR) {
                        if (convexHullEdge != null) {
                            addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat2, lon2, iLat0, iLon0, lat0, lon0);
                            addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat0, lon0, iLat1, iLon1, lat1, lon1);
                        }
                    } else if (gt==GRIDTYPE.RECTANGULAR) {
                        addGridBoundaryLine(convexHullEdge, z, lat1, lon1, lat2, lon2);
                    }
                }
                break;
            default :
                Debug.error("***Contours: bad intersection case: " + intersectionCase);
            return null;
        }


        if (Debug.debugging("Contours")) {
            Debug.message("Contours", "# intersection => ([" + iLat0 + "," + iLon0 + "] [" + iLat1 + "," + iLon1 + "])");
        }
        // A segment whose ends coincide within 1e-10 is dropped, and the caller then skips it.
        if (Util.equals(iLat0, iLat1, 1e-10) && Util.equals(iLon0, iLon1, 1e-10)) { return null; }
        return new OMLine(iLat0, iLon0, iLat1, iLon1, 1);
    }

    /**
     * Interpolates the coordinate where the value reaches z between (x1, z1) and (x2, z2), e.g.
     * z=4, x1=10, x2=20, z1=1, z2=5 gives 10 + 3*10/4 = 17.5. Starting from the smaller coordinate
     * makes the arithmetic identical whichever order the edge's ends are passed in, so two
     * triangles sharing an edge get exactly the same crossing point. z1 differs from z2 in every
     * interpolating case, because the two ends lie on opposite sides of z.
     */
    private static double linearApproximation(double z, double x1, double x2, double z1, double z2) {
        if (x1 < x2) {
            return x1 + (z - z1) * (x2 - x1) / (z2 - z1);
        } else {
            return x2 + (z - z2) * (x1 - x2) / (z1 - z2);
        }
    }


    /**
     * Starts a fresh set for each triangular pass.
     */
    private void clearConvexHullTriangleSet() {
        convexHullTriangleSet = new HashSet<OMPoly>();
    }
    /**
     * Returns the triangle's convexHullEdge attribute, a list of points along its hull edge whose
     * first and last entries are the edge's end points, and registers the triangle for
     * addConvexHullLinesToDataObjects.
     */
    private Object getConvexHullEdge(OMPoly triangle) {
        Object ret = triangle.getAttribute("convexHullEdge");
        if (ret != null) {
            convexHullTriangleSet.add(triangle);
            // keep only the edge end points, drop intersection points of a previous computation
            ArrayList<DataPoint> edge = (ArrayList<DataPoint>) ret;
            if (edge.size() > 2) {
                // Clearing the sublist view removes the middle entries from the attribute list
                // itself, e.g. [A, p, q, B] becomes [A, B].
                edge.subList(1, edge.size() - 1).clear();
            }
        }
        return ret;
    }
    /**
     * Adds the crossing (iLat, iLon) with its level to the hull edge list when the crossed
     * triangle edge (lat0, lon0)-(lat1, lon1) is that hull edge, then re-sorts the list so its
     * points run along the edge.
     */
    private void addBoundaryLinesIfConvexHullMember(Object convexHullEdge,
        double contourValue,
        double lat0, double lon0, double iLat,
        double iLon, double lat1, double lon1) {
        // A crossing at either end point adds nothing, since that end point is already in the
        // list.
        if (Util.equals(lat0, iLat,1e-10) && Util.equals(lon0,iLon,1e-10)) { return; }
        if (Util.equals(lat1, iLat,1e-10) && Util.equals(lon1,iLon,1e-10)) { return; }
        
        ArrayList<DataPoint> edge = (ArrayList<DataPoint>) convexHullEdge;
        DataPoint dp0 = edge.get(0);
        DataPoint dp1 = edge.get(edge.size() - 1);
        // DataPoint coordinates are longitude then latitude, hence the swapped arguments; both
        // directions are accepted because sorting may have reversed the ends.
        boolean convexHullMember =
                (( dp0.equals(lon0, lat0) &&
                   dp1.equals(lon1, lat1)) ||
                 ( dp1.equals(lon0, lat0) &&
                   dp0.equals(lon1, lat1)));
        if (!convexHullMember) { return; }
        edge.add(new DataPoint(iLon, iLat, contourValue));
        // Sorting by descending longitude, then descending latitude, orders collinear points along
        // the edge, and since crossings lie between the ends the two end points stay first and
        // last, which the membership test relies on.
        Collections.sort(edge, new Comparator<DataPoint>() {

            public int compare(DataPoint dp1, DataPoint dp2) {
                int ret = Double.compare(dp2.coord(0), dp1.coord(0));
                if (ret == 0) {
                    ret = Double.compare(dp2.coord(1), dp1.coord(1));
                }
                return ret;
            }
        });
    }
    /**
     * Runs after all triangles are processed: each hull edge list, now holding its ends and every
     * crossing, is cut into consecutive pieces. Each piece becomes a boundary line row in
     * dataLineObjects and, when the second list is non-null, also in the output rows.
     */
    private void addConvexHullLinesToDataObjects(ArrayList<DataObject> dataLineObjects, ArrayList<DataObject> dataObjects) {
        for (OMPoly triangle: convexHullTriangleSet) {
            Object convexHullEdge = triangle.getAttribute("convexHullEdge");
            if (convexHullEdge == null) {
                System.err.println("Warning: no convex hull edge for " + triangle);
                continue;
            }
            ArrayList<DataPoint> edge = (ArrayList<DataPoint>) convexHullEdge;
            for (int i=0; i<edge.size() - 1; i++) {
                DataPoint dp0 = edge.get(i);
                DataPoint dp1 = edge.get(i+1);
                // Skips zero-length pieces between coincident points.
                if(Util.equals(dp0.coord(1),dp1.coord(1),1e-10) && Util.equals(dp0.coord(0),dp1.coord(0),1e-10)) continue;
                OMLine oml = new OMLine(dp0.coord(1),dp0.coord(0),dp1.coord(1),dp1.coord(0),1);
                
                DataObject ctod = new DataObject();
                OMDataLocation omdl = mkOMDataLocation(oml);
                double value;
                // A piece takes the value of its starting point: a point whose data is a row
                // yields that row's data column; otherwise, as for the crossings added above, the
                // data is parsed as the value.
                if (dp0.getData() instanceof DataObject) {
                    value = Util.parseDouble( ((DataObject)dp0.getData()).getData(getDataColumnName()) );
                }
                else {
                    value = Util.parseDouble(dp0.getData());
                }
                
                ctod.addData(getDataColumnName(), value);
                ctod.addOMDataLocation(getContourColumnName(), omdl);
                    dataLineObjects.add(ctod);
                    if(dataObjects!=null) dataObjects.add(ctod);
                Debug.message("Contours", "add line for " + ctod.getData(getDataColumnName()) + " "+omLineToString(oml));
            }
        }
    }
    /**
     * Appends a boundary line for a grid frontier side to the list passed as convexHullEdge, which
     * in the grid pass is dataLineObjects itself, so the line is polygonized and, with withLines,
     * shown.
     */
    private void addGridBoundaryLine(Object convexHullEdge, double contourValue, double lat0, double lon0, double lat1, double lon1) {
        Debug.message("Contours", "Add boundary line for " + contourValue + "[" + lat0 + ", " + lon0 + " - " + lat1 + ", " + lon1);
        
        ArrayList<DataObject> dataLineObjects = (ArrayList<DataObject>) convexHullEdge;
        DataObject od = new DataObject();
        // The stored value is the negated level, e.g. level 4 gives -4; the NaN passed for sides
        // without contours stays NaN.
        od.addData(getDataColumnName(), -contourValue);
        OMDataLocation omdlContour = mkOMDataLocation(new OMLine(lat0, lon0, lat1, lon1,
            1));
        od.addOMDataLocation(getContourColumnName(), omdlContour);
        dataLineObjects.add(od);
    }
    
    /**
     * Indexes the grid cells by corner, then for each cell whose neighbourhood can be collected
     * splits it into four triangles around apex 0 and contours each as in the triangular pass,
     * adding frontier sides as boundary lines.
     */
    private DataTableModel initFromRectangularGrid() {
        dataObjects = new ArrayList<DataObject>();
        ArrayList<DataObject> dataLineObjects = new ArrayList<DataObject>();
        Debug.message("Contours", "[Contours] initFromRectangularGrid() -->");
        Debug.message("Contours", "[Contours] " + getDataColumnName() + " values " + getContoursValues());
        DataObject od;
        OMDataLocation omdl, omdlContour;
        OMLine oml;
        
        Debug.message("Contours", "[Contours2] init grid index -->");
        GridIndex gridIndex = new GridIndex();
        // Grid cells are always read from the "grid" column, and the field keeps this value
        // afterwards.
        geometryColumnName = "grid";
        for (int i = 0; i < getDataStorage().getCount(); i++) {
            od = getDataStorage().getElementAt(i);
            omdl = od.getOMDataLocation(geometryColumnName);

            if (omdl != null) {
                Double v = Util.parseDouble(od.getData(dataColumnName));
                // Cells whose value parses to null are left out of the index.
                if ( v != null) {
                    OMRect omr = (OMRect) omdl.getOMGraphic();
                    // Cell height and width come only from the row at index 0, and only if that
                    // row has a grid location and a value.
                    if (i == 0) {
                        gridIndex.init(omr.getNorthLat() - omr.getSouthLat(),
                                omr.getEastLon() - omr.getWestLon());
                    }
                    // Each cell is keyed by its north-west corner.
                    gridIndex.put(omr.getNorthLat(), omr.getWestLon(), v);
                }
            }
        }
        Debug.message("Contours", "[Contours2]init grid index <--");
        
        Debug.message("Contours", "[Contours2]iter grid -->");
        // Index 0 is the apex shared by the four triangles and 1 to 4 the ring around it;
        // isFrontier[i] marks the side from point i to the next, and frontierLineAdded[i] records
        // whether any level produced a segment in triangle i.
        double[] lats = new double[5];
        double[] lons = new double[5];
        double[] datas = new double[5];
        boolean[] isFrontier = new boolean[5];
        boolean[] frontierLineAdded = new boolean[5];
        
        int intersectionCase;
        for (Map.Entry<GridCellId, Double> e : gridIndex.getIndex().entrySet()) {
            GridCellId gid = e.getKey();
            Double d = e.getValue();
            // Cells whose neighbourhood cannot be collected are skipped.
            boolean ok = gridIndex.collectNeighboursData(gid, lats, lons, datas, isFrontier);
            if (ok) {
                if (Debug.debugging("ContoursTestGrid")) {
                    DataObject otherOd = new DataObject();
                    otherOd.addData("meangrid_", datas[0]);
                    otherOd.addOMDataLocation("meangrid", mkOMDataLocation(new OMPoint(lats[0],lons[0])));
                    dataObjects.add(otherOd);
                }
                // Reset for each cell, before any level is tried.
                for(int i=1;i<=4; i++) { frontierLineAdded[i] = false; }
                for (double contourValue : getContoursValues()) {
                    for (int i=1; i<=4; i++) {
                        // j follows i around the ring and wraps 4 to 1, giving triangles (0,1,2),
                        // (0,2,3), (0,3,4) and (0,4,1).
                        int j = (i%4) + 1;
                        Debug.message("Contours", gid + " 0:" + datas[0] + " " + i + ":" + datas[i] + " " + j + ":" + datas[j] + " 0: [" + lats[0] + ", " + lons[0] +"]  i: [" + lats[i] + ", " + lons[i] + "]  j: [" + lats[j] + ", " + lons[j] + "] ");
                        intersectionCase = computeIntersectionCase(datas[0], datas[i], datas[j], contourValue);
                        if (intersectionCase == 0) { continue; }
                        // Only a frontier side gets the line list as boundary target; inner sides
                        // get null, so intersection adds no boundary lines for them.
                        oml = intersection(lats[0],lons[0],datas[0],
                                lats[i], lons[i],datas[i],
                                lats[j],lons[j],datas[j], contourValue, intersectionCase, GRIDTYPE.RECTANGULAR,
                                isFrontier[i]?dataLineObjects:null);
                        if (oml == null) { continue; }
                        frontierLineAdded[i]=true;
                        od = new DataObject();
                        od.addData(getDataColumnName(), contourValue);
                        omdlContour = mkOMDataLocation(oml);
                        od.addOMDataLocation(getContourColumnName(), omdlContour);
                        if (Debug.debugging("ContoursTestGrid")) {
                            double[]lls = oml.getLL();
                            od.addOMDataLocation(getContourColumnName() + "_A", mkOMDataLocation(new OMPoint(lls[0], lls[1])));
                            od.addOMDataLocation(getContourColumnName() + "_B", mkOMDataLocation(new OMPoint(lls[2], lls[3])));
                        }
                        dataLineObjects.add(od);
                        Debug.message("Contours", gid + " Add line for " + contourValue + " " + omLineToString(oml) + " "+intersectionCase + " " + isFrontier[i]);
                    }
                }
                for (int i=1; i<=4; i++) {
                    int j = (i%4) + 1;
                    // A frontier side of a triangle that produced no segment at any level is added
                    // whole, with value NaN.
                    if (isFrontier[i] && !frontierLineAdded[i]) {
                        addGridBoundaryLine(dataLineObjects,Double.NaN,lats[i], lons[i], lats[j], lons[j]);
                    }
                }
                if (Debug.debugging("ContoursTestGrid")) {
                    DataObject otherOd = new DataObject();
                    otherOd.addData(getDataColumnName() + "_", datas[0]);
                    dataObjects.add(otherOd);
                }
            }
        }
        Debug.message("Contours", "[Contours2]iter grid -->");
        
        // Unlike the triangular pass, boundary lines sit in the same list and are shown together
        // with the contours.
        if (withLines) {
            dataObjects.addAll(dataLineObjects);
        }
        
        if (withPolygons) {
            String intervalDataColumnName = getDataColumnName()+IntervalSuffix;
            ArrayList<DataObject> polyObj = JTS.polygonize(dataLineObjects, contourColumnName, getDataColumnName(),
                    getIsoPolyColumnName(), intervalDataColumnName);
            if (polyObj != null) {
                for (DataObject p: polyObj) {
                    p.addData(intervalDataColumnName,setToInterval(p.getData(intervalDataColumnName)));
                }
                dataObjects.addAll(polyObj);
            }
        }
        
        return newDataTableModel();
    }

    /**
     * Declares the columns from the flags: with polygons the interval column and isopolygon
     * geometry, with lines the numeric level and isoline geometry. It then refreshes the GUI and
     * wraps dataObjects in a new table.
     */
    protected DataTableModel newDataTableModel() {
        if (dataObjects == null) {
            Debug.error("[Contours] null data objects table"); return null;
        }
        ArrayList<String> dataColumnNames = new ArrayList<String>();
        ArrayList<DataType> dataColumnTypes = new ArrayList<DataType>();
        ArrayList<String> omColumnNames = new ArrayList<String>();
                
        if (withPolygons) {
            dataColumnNames.add(getDataColumnName()+IntervalSuffix);
            dataColumnTypes.add(DataType.tString);
            omColumnNames.add(getIsoPolyColumnName());
        } 
        if (withLines) {
            dataColumnNames.add(getDataColumnName());
            dataColumnTypes.add(DataType.tNumeric);
            omColumnNames.add(getContourColumnName());
            if (Debug.debugging("ContoursTestGrid")) {
                dataColumnNames.add("meangrid_");
                dataColumnTypes.add(DataType.tNumeric);
                omColumnNames.add("meangrid");
                omColumnNames.add(getContourColumnName()+"_A");
                omColumnNames.add(getContourColumnName()+"_B");
            }
        }
        
        // The mesh column is declared whenever addMesh is set, in either pass.
        if (addMesh) { omColumnNames.add(meshColumnName); }
        
        refreshGUI();
        return new DataTableModel(new DataTable(
            dataObjects,
            dataColumnNames,
            omColumnNames,
            new ArrayList<String>(),dataColumnTypes));        
    }
    
    /**
     * Lists the source's column names with a trailing _0, _1 or _2 removed, e.g. depth_0, depth_1,
     * depth_2 and label give depth and label. It returns null when the source is missing or not
     * ready, and the order is that of a hash set.
     */
    public String[] getDataColumnNamesForTriangularGrid() {
        if (getDataStorage() == null || !getDataStorage().isReady()) { return null; }
        Set<String> names = new HashSet<String>();
        Pattern p_012 = Pattern.compile(".*_[012]");
        for (String name: getDataStorage().getDefaultDataTableModel().getDataColumnNames()) {
            if (p_012.matcher(name).matches()) {
                names.add(name.substring(0, name.length()-2));
            }
            else {
                names.add(name);
            }
        }        
        return names.toArray(new String[names.size()]);
    }
    
    /**
     * Sets the output column and derives the three vertex columns, e.g. depth gives depth_0,
     * depth_1 and depth_2, which initFromTriangularGrid reads.
     */
    public void setDataColumnName_012(String name) {
        dataColumnName = name;

        data0ColumnName = name + "_0";
        data1ColumnName = name + "_1";
        data2ColumnName = name + "_2";
    }
    
    /**
     * Creates the panel on first request and returns the same one afterwards.
     */
    @Override protected JComponent getRemovableDataStorageGUI() {
        if (guiPanel == null) {
            guiPanel = new ContoursPanel(this);
        }
        return guiPanel;
    }

    @Override
    public void refreshGUI() {
        
        Debug.message("DataStorage","Contours.refreshGUI()");
        // The superclass refresh runs first, then the panel's, once the panel exists.
        super.refreshGUI();
        if (guiPanel != null) guiPanel.refreshGUI();
    }
    
    @Override
    public void setProperties(String prefix, Properties properties) {
        // The prefix is scoped and handed to the superclass, then scoped again and extended with
        // "contours." for this class's keys.
        prefix  = PropUtils.getScopedPropertyPrefix(prefix);
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + contoursDSPropertyString+".";

        String dsClassName = properties.getProperty(prefix+dataStorageClassPropertyString, "");
        // Without a source class every remaining property is ignored and initialize is not called.
        if ("".equals(dsClassName)) {
            return;
        }
        // The source storage is loaded from the same prefix and properties as this class's keys.
        setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));
        geometryColumnName = properties.getProperty(prefix+geometryColumnNamePropertyString, "triangle");
        dataColumnName = properties.getProperty(prefix+dataColumnNamePropertyString, "");
        // The vertex column defaults here are the COLOR_MAP names, not the field defaults _0, _1
        // and _2.
        data0ColumnName = properties.getProperty(prefix+data0ColumnNamePropertyString, "COLOR_MAP_0");
        data1ColumnName = properties.getProperty(prefix+data1ColumnNamePropertyString, "COLOR_MAP_1");
        data2ColumnName = properties.getProperty(prefix+data2ColumnNamePropertyString, "COLOR_MAP_2");
        setWithLines(Boolean.parseBoolean(properties.getProperty(prefix+withLinesPropertyString,"true")));
        setWithPolygons(Boolean.parseBoolean(properties.getProperty(prefix+withPolysPropertyString,"true"))); 
        setAllowExpressions(Boolean.parseBoolean(properties.getProperty(prefix+allowExpressionsPropertyString,"false")));
        // Missing isoline or isopolygon names become empty strings, not the field defaults.
        setIsoPolyColumnName(properties.getProperty(prefix+isoPolyColumnNamePropertyString,""));
        setContourColumnName(properties.getProperty(prefix+contourColumnNamePropertyString,""));
        
        // Levels are space-separated numbers; a missing key keeps the current list, and a token
        // that is not a number makes Double.parseDouble throw NumberFormatException.
        String[] s = PropUtils.stringArrayFromProperties(properties, prefix+contoursValuesPropertyString, " ");
        if (s != null) {
            contoursValues = new ArrayList<Double>(s.length);
            for (int i = 0; i < s.length; i++) {
                contoursValues.add(Double.parseDouble(s[i]));
            }
        }

        // Recomputes with the new settings if the source is ready.
        initialize();
    }

    @Override
    public Properties getProperties(String prefix, Properties properties) {
        
        properties = super.getProperties(prefix, properties);
        // Keys are written under the scoped prefix plus "contours.", the same prefix the nested
        // source storage receives.
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + contoursDSPropertyString + ".";
        properties.put(prefix + geometryColumnNamePropertyString, geometryColumnName);
        
        if (getDataStorage() != null) {
            properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
            Debug.message("DataStorage", "ContoursDataStorage.getProperties() - DataStorage member is a: " + getDataStorage().getClass().getCanonicalName());
            properties = getDataStorage().getProperties(prefix, properties);
        }
        // Written again after the source storage's properties, which share this prefix, so this
        // class's value is the one kept if both wrote the key.
        properties.put(prefix + geometryColumnNamePropertyString, geometryColumnName);
        properties.put(prefix + dataColumnNamePropertyString, getDataColumnName());
        properties.put(prefix + data0ColumnNamePropertyString, data0ColumnName);
        properties.put(prefix + data1ColumnNamePropertyString, data1ColumnName);
        properties.put(prefix + data2ColumnNamePropertyString, data2ColumnName);
        properties.put(prefix + withLinesPropertyString, String.valueOf(isWithLines()));
        properties.put(prefix + withPolysPropertyString, String.valueOf(isWithPolygons()));
        properties.put(prefix + allowExpressionsPropertyString, String.valueOf(doesAllowExpressions()));
        properties.put(prefix + isoPolyColumnNamePropertyString, getIsoPolyColumnName());
        properties.put(prefix + contourColumnNamePropertyString, getContourColumnName());


        // Levels are written space-separated, e.g. levels 2 and 4 give " 2.0 4.0", the form
        // setProperties splits on spaces.
        StringBuffer stringContoursValues = new StringBuffer();
        for (double contourValue : getContoursValues()) {
            stringContoursValues.append(" " + contourValue);
        }
        properties.put(prefix + contoursValuesPropertyString, stringContoursValues.toString());

        return properties;
    }

    /**
     * Returns the live list, so changes made by callers alter the levels used by the next run.
     */
    public ArrayList<Double> getContoursValues() {
        return contoursValues;
    }

    public boolean isWithPolygons() {
        return withPolygons;
    }

    public void setWithPolygons(boolean withPolygons) {
        this.withPolygons = withPolygons;
    }

    public boolean isWithLines() {
        return withLines;
    }

    public void setWithLines(boolean withLines) {
        this.withLines = withLines;
    }

    public boolean doesAllowExpressions() {
        return allowExpressions;
    }

    public void setAllowExpressions(boolean allowExpressions) {
        this.allowExpressions = allowExpressions;
    }
    
    public String getContourColumnName() {
        return contourColumnName;
    }

    public void setContourColumnName(String contourColumnName) {
        this.contourColumnName = contourColumnName;
    }
    
    public String getIsoPolyColumnName() {
        return isoPolyColumnName;
    }

    public void setIsoPolyColumnName(String isoPolyColumnName) {
        this.isoPolyColumnName = isoPolyColumnName;
    }

    public String getDataColumnName() {
        return dataColumnName;
    }
    
     /**
      * Formats the four getLL values in stored order, first end point then second.
      */
     public static String omLineToString(OMLine oml) {
        double llradian[] = oml.getLL();
        return "[" + llradian[0] + ", " + llradian[1]
            + " - " + llradian[2] + ", " + llradian[3] + "]";
    }
    
}
