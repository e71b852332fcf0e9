/*
 * Computes contour (iso) lines, and optionally contour polygons, from a source data storage whose
 * cells are either triangles or grid rectangles, and publishes them as its own table. initialize
 * picks the grid kind and fills dataObjects; the triangular path also records where contours cross
 * the outer hull edges of boundary triangles. Each cell and contour value goes first through
 * computeIntersectionCase, which classifies the vertex signs, then through intersection, which
 * turns that case into one interpolated segment. In the triangular path, hull pieces and all
 * segments go to JTS.polygonize when polygons are wanted; both paths end in setTable, which pushes
 * the result and fires events. setProperties loads the configuration and then runs initialize, so
 * configuration must be complete before that call.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.ContoursPanel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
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
import javax.swing.JPanel;

/**
 * Process a contour mesh calculating intersection points with the data on the
 * edges of the delaunay triangulation or of a rectangular grid.
 * <p>
 * Add data with columnName : dataColumnName(*) contourColumnName
 * <p>
 * Return the contours in the polygonized case or in the line case.
 */
public class Contours extends RemovableInformationDataStorage implements
		DataStorageListener {

	/**
	 * Property keys, read under the scoped prefix followed by "contours.", as setProperties and
	 * getProperties build it.
	 */
	public static final String dataStorageClassPropertyString = "dataStorageClass";
	public static final String contoursDSPropertyString = "contours";
	public static final String geometryColumnNamePropertyString = "geometryColumnName";
	public static final String dataColumnNamePropertyString = "dataColumnName";
	public static final String data0ColumnNamePropertyString = "data0ColumnName";
	public static final String data1ColumnNamePropertyString = "data1ColumnName";
	public static final String data2ColumnNamePropertyString = "data2ColumnName";
	public static final String contoursValuesPropertyString = "contourValues";
        /**
         * Appended to the data column name to name the polygon column that holds a polygon's [min,
         * max] value interval.
         */
        public static final String IntervalSuffix = "_interv";
	public static final String withLinesPropertyString = "withlines";
	public static final String withPolysPropertyString = "withpolys";

        /**
         * Unlike the static keys above, these two property keys are instance fields and double as
         * the keys for the iso-polygon and isoline column names.
         */
        protected String isoPolyColumnNamePropertyString = "isopolygon";
        protected String contourColumnNamePropertyString = "isoline";
	/**
	 * Column Name containing the delaunay triangle.
	 * <p>
	 * DEFAULT: triangle
	 */
	protected String geometryColumnName = "triangle" ;
	
	/**
	 * Column Name used to compute the contour.
	 * 
	 * @see #getDataColumnName
	 */
	private String dataColumnName = "";
        
  	/**
	 * Column Names of the data to calculate isoline value on triangular grid
	 */
        protected String data0ColumnName = "_0";
        /**
         * The triangular path reads one value per vertex from these columns and pairs vertex k of
         * the triangle with column k; setDataColumnName_012 derives all three from one base name.
         */
        protected String data1ColumnName = "_1";
        protected String data2ColumnName = "_2";
        
        /**
         * Geometry column of each output line object; getContourColumnName returns it.
         */
        private String contourColumnName = "isoline";

        /**
         * Geometry column of each output polygon object, passed to JTS.polygonize and listed first
         * by setTable.
         */
        private String isoPolyColumnName = "isopolygon";
	
	/**
	 * Array containing the contours values.
	 */
	protected ArrayList<Double> contoursValues ;
	
	/**
	 * If true add a column containing the mesh (triangle) of every
	 * contour line
	 */
	protected boolean addMesh = false ;
	
	/**
	 * Name of mesh column
	 * @see #addMesh
	 */
	protected String meshColumnName = "mesh" ;
	
	/**
	 * If true build polygons
	 */
	private boolean withPolygons = false ;

	/**
	 * If true build lines
	 */
	private boolean withLines = true ;

	/**
	 * Contour lines and polygons computed from the data storage.
	 */
	protected ArrayList<DataObject> dataObjects;

        /**
         * Triangles found to carry a "convexHullEdge" attribute during the current triangular
         * pass; rebuilt empty at the start of each pass, then read by
         * addConvexHullLinesToDataObjects.
         */
        private Set<OMPoly> convexHullTriangleSet;

	/**
	 * Built on the first getGUI call and reused after that.
	 */
	private JPanel guiPanel;

	/**
	 * No source storage yet, so isReady is false and initialize only logs an error until one is
	 * set.
	 */
	public Contours(DataStorageListener dsl) {
		this(dsl, null);
	}

	/**
	 * The contour value list starts with the single default 4.0; setProperties replaces it when a
	 * value list is configured.
	 */
	public Contours(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		contoursValues = new ArrayList<Double>();
		// Always true for a list created just above, so the default value is always added here.
		if (contoursValues.isEmpty())
			contoursValues.add(4.0);
	}

	/**
	 * Ready only when a source storage is set and that storage reports itself ready.
	 */
	@Override
	public boolean isReady() {
		return getDataStorage() != null && getDataStorage().isReady();
	}

        /**
         * Kind of cell mesh the source storage provides; NO means no contours can be built.
         */
        private enum GRIDTYPE {NO, TRIANGULAR, RECTANGULAR};

	/**
	 * Rebuilds dataObjects from scratch on each call; when the grid kind is NO, the previous table
	 * is left untouched and no event is fired.
	 */
	@Override
	public void initialize() {
		if (!isReady()) {
			Debug.error("[Contours] can't initialize because dataStorage is not ready !!!!");
			return;
		}
		// Type checks come first; for any other storage, an OM column literally named "triangle"
		// selects the triangular path, whatever geometryColumnName is set to.
		GRIDTYPE gridType = GRIDTYPE.NO;
                if (getDataStorage() instanceof DelaunayTriangulationDataStorage)
                        gridType = GRIDTYPE.TRIANGULAR;
                else if (getDataStorage() instanceof GridDataStorage)
                        gridType = GRIDTYPE.RECTANGULAR;
                else  {
                        // Only the first match matters, so the loop stops there.
                        for( String d : getDataStorage().getDefaultDataTableModel().getOMColumnNames()) {
                                if ("triangle".equals(d)) {
                                        gridType = GRIDTYPE.TRIANGULAR;
                                        break;
                                }
                        }
		}
		// Both init paths end in setTable, which publishes the table and fires the events.
		switch (gridType) {
                case TRIANGULAR:
                        initFromTriangularGrid();
                        break;
                case RECTANGULAR:
                        initFromRectangularGrid();
                        break;
                // Logs only; dataObjects keeps whatever an earlier call produced.
                case NO:
                        Debug.error("[Contours] ### need regular grid or triangulation");
                        break;
		}
	}

        /**
         * Walks every triangle once and every contour value per triangle, so the work is triangles
         * times values. When polygons are requested, all segments plus the pieces cut from hull
         * edges are polygonized afterwards.
         */
        private void initFromTriangularGrid() {
		dataObjects = new ArrayList<DataObject>();
		// Holds every segment whatever withLines says, because polygonizing needs them even when
		// lines are not shown.
		ArrayList<DataObject> dataLineObjects = new ArrayList<DataObject>();
                // Must run before getConvexHullEdge, which adds to this set.
                clearConvexHullTriangleSet();
		Debug.message("DataStorage", "Contours "+getDataColumnName()+" "+data0ColumnName+" "+data1ColumnName+" "+data2ColumnName+" values "+ getContoursValues());

		// Iteration on every triangles in the triangulation computing
		// the intersection between every triangle
		// then polygonize the set of lines obtained
		for (int i = 0; i < getDataStorage().getCount(); i++) {
		    // Rows with no geometry in geometryColumnName are skipped silently.
		    DataObject data = getDataStorage().getElementAt(i);
		    OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
		    if (omdl == null) {
                        continue;
                    }
			
                    // Vertex values; a triangle whose three values straddle no contour value
                    // yields no segment.
                    double d0 = Util.parseDouble(data.getData(data0ColumnName));
                    double d1 = Util.parseDouble(data.getData(data1ColumnName));
                    double d2 = Util.parseDouble(data.getData(data2ColumnName));
                    
                    OMPoly triangle;
                    try {
                        // A geometry that is not an OMPoly is logged and its row skipped rather
                        // than aborting the whole pass.
                        triangle = (OMPoly) (omdl.getOMGraphic()) ;
                    } catch (ClassCastException e) {
                        Debug.error("### [Contours] bad triangle: "+omdl.getOMGraphic());
                        continue;
                    }

                    // Non-null only for triangles that lie on the triangulation's outer hull;
                    // calling it also registers the triangle and strips crossing points left over
                    // from a previous pass.
                    Object convexHullEdge = getConvexHullEdge(triangle);

                    // triangle coordinates
                    double points[] = triangle.getLatLonArray();
                    // The lat/lon array is read as radians and converted to degrees; the first six
                    // entries are taken as three (lat, lon) vertices in the same order as the _0,
                    // _1, _2 value columns.
                    double lat0 = Geo.degrees(points[0]);
                    double lon0 = Geo.degrees(points[1]);
                    double lat1 = Geo.degrees(points[2]);
                    double lon1 = Geo.degrees(points[3]);
                    double lat2 = Geo.degrees(points[4]);
                    double lon2 = Geo.degrees(points[5]);

                    // for every isovalue
                    for (double d : contoursValues) {
                        double contourValue = d ;

                        // Case 0 means the value misses the triangle or only touches one vertex,
                        // so there is nothing to draw.
                        int intersection_case = computeIntersectionCase(d0, d1, d2, contourValue) ;
                                
                        if ( intersection_case == 0 ) {
                            continue ;
                        }

                        // Besides returning the segment, this call appends crossing points to hull
                        // edges when convexHullEdge is set; a null result means a zero-length
                        // segment.
                        OMLine oml = intersection(lat0, lon0, d0, lat1, lon1, d1, lat2, lon2, d2, contourValue, intersection_case, convexHullEdge) ;
                        if (oml == null)
                            continue;
                        // create Data-object for isovalue 
                        DataObject contourData = new DataObject();
                        contourData.addData(getDataColumnName(), contourValue);
                        OMDataLocation omdlContour = mkOMDataLocation(oml) ;
                        contourData.addOMDataLocation(getContourColumnName(), omdlContour);
			
                        // add mesh if desired
                        if ( addMesh ) {
                            contourData.addOMDataLocation(meshColumnName, omdl) ;
                        }

                        // Each line object carries the contour value under the data column and the
                        // segment under the contour column.
                        dataLineObjects.add(contourData);
                        if (withLines)
                            dataObjects.add(contourData);

                        Debug.message("Contours", "Add line for "+contourValue+" "+omLineToString(oml));
                    }
                }
                // Polygons are built only from the triangular path.
                if (withPolygons) {
                    // Hull pieces are added before polygonizing, so that contour segments ending
                    // on the outer hull can be closed along it; they are shown as lines only when
                    // withLines is set.
                    addConvexHullLinesToDataObjects(dataLineObjects, withLines? dataObjects : null);
                    String intervalDataColumnName = getDataColumnName()+IntervalSuffix;
		    // May return null, in which case the table holds lines only.
		    ArrayList<DataObject> polys = JTS.polygonize(dataLineObjects, contourColumnName, getDataColumnName(), getIsoPolyColumnName(), intervalDataColumnName);
                    if (polys != null) {
                        // Each polygon's interval entry, when it is a Set of contour values,
                        // becomes a two-element [min, max] list.
                        for (DataObject p : polys)
                            p.addData(intervalDataColumnName, setToInterval(p.getData(intervalDataColumnName)));
                        dataObjects.addAll(polys);
                    }
                }
		// Publishes dataObjects and notifies listeners.
		setTable();
	}

        /**
         * Anything but a Set is returned unchanged. A Set of 2.0, 6.0 and 4.0 becomes the list
         * [2.0, 6.0].
         */
        private static Object setToInterval(Object s) {
            if(! (s instanceof Set))
                return s;
            // An empty Set leaves these seeds untouched and yields [Double.MAX_VALUE,
            // -Double.MAX_VALUE].
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (Object o : (Set)s) {
                double d = Util.parseDouble(o);
                if (d < min) min = d;
                if (d > max) max = d;
            }
            ArrayList<Double> ret = new ArrayList<Double>();
            ret.add(min);
            ret.add(max);
            return ret;
        }

	/**
	 * getLL is ordered lat0, lon0, lat1, lon1, while Centroid and BoundingBox take longitude
	 * first, as the index order here shows.
	 */
	private static OMDataLocation mkOMDataLocation(OMLine oml) {
		// Midpoint of the segment. For (lat 10, lon 20) to (lat 12, lon 24) it gives lon 22, lat
		// 11.
		Centroid c = 
		    new Centroid((oml.getLL()[1] + oml.getLL()[3])/2,
				 (oml.getLL()[0] + oml.getLL()[2])/2);
		
		// Starts as a point box on the first endpoint and is then extended to the second, so it
		// spans both ends in either order.
		BoundingBox bb =
		    new BoundingBox(oml.getLL()[1],
				    oml.getLL()[0],
				    oml.getLL()[1],
				    oml.getLL()[0]);
		bb.extendTo(oml.getLL()[3], oml.getLL()[2]);
		
		return new OMDataLocation(oml, c, bb);
	}

        /**
         * Returns 0 for no segment, 1 to 3 for a triangle edge lying on the contour, 4 to 6 for a
         * vertex on the contour with the opposite edge crossed, and 7 to 9 for two crossed edges.
         */
        private int computeIntersectionCase(double z0, double z1, double z2, double z)
        {
            // Early exit when z lies outside the triangle's value range; values equal to the min
            // or max go on to the table.
            double zMin = Math.min(Math.min(z0, z1), z2) ;
            double zMax = Math.max(Math.max(z0, z1), z2) ;
			// the contour value is outside the value range of the triangle
			if ((z < zMin) || (zMax < z))
		    {
				return 0 ;
		    }

            // Only the sign of each distance is used: below (-1), on (0) or above (+1) the
            // contour.
            double zDist0 = z0 - z ;
            double zDist1 = z1 - z ;
            double zDist2 = z2 - z ;

            // case table indexed by the sign (-1, 0, +1) of each vertex value
            // relative to the contour value
            int[][][] _intersectionCases = { { {0, 0, 8}, {0, 2, 5}, {7, 6, 9} }, 
                                             { {0, 3, 4}, {1, 3, 1}, {4, 3, 0} }, 
                                             { {9, 6, 7}, {5, 2, 0}, {8, 0, 0} } } ;
            // Signs shift from -1..1 to indices 0..2. For z0=2, z1=6, z2=3 and z=4, the signs -1,
            // +1, -1 give [0][2][0] = 7: edges v0-v1 and v1-v2 are crossed and v1 is the odd
            // vertex.
            return _intersectionCases[(int)(Math.signum(zDist0)+1)][(int)(Math.signum(zDist1)+1)][(int)(Math.signum(zDist2)+1)] ;
        }

    /**
     * Builds the contour segment for one triangle from the case number. Vertex-on-contour cases
     * copy vertex coordinates exactly, and crossed edges are interpolated per coordinate. When
     * convexHullEdge is set, each interpolated point is offered to the matching hull edge.
     */
    private OMLine intersection(double lat0, double lon0, double z0,
                                double lat1, double lon1, double z1, 
                                double lat2, double lon2, double z2, 
                                double z, int intersectionCase, Object convexHullEdge)
    {
        // Case 0 is also filtered by callers; this guards direct use.
        if (intersectionCase == 0) return null ;

        Debug.message("Contours2", "intersection("+z0+" "+z1+" "+z2+" ? "+z+"), intersection case "+intersectionCase+" (["+lat0+", "+lon0+"] ["+lat1+", "+lon1+"] ["+lat2+", "+lon2+"]) "+convexHullEdge);

        double iLat0 = 0 ;
        double iLon0 = 0 ;

        double iLat1 = 0 ;
        double iLon1 = 0 ;

        // Returns null, after logging, for any case outside 0..9.
        switch (intersectionCase) {
        // Cases 1 to 3: the whole edge lies on the contour, so both of its vertices are the
        // segment ends.
        case 1:     
            iLat0 = lat0 ;
            iLon0 = lon0 ;

            iLat1 = lat1 ;
            iLon1 = lon1 ;
            break ;
        case 2:     
            iLat0 = lat1 ;
            iLon0 = lon1 ;

            iLat1 = lat2 ;
            iLon1 = lon2 ;
            break ;
        case 3: 
            iLat0 = lat2 ;
            iLon0 = lon2 ;

            iLat1 = lat0 ;
            iLon1 = lon0 ;
            break ;
        // Cases 4 to 6: one vertex is on the contour and the segment runs to the crossing on the
        // opposite edge, which is the only new point to offer to the hull.
        case 4:
            iLat0 = lat0 ;
            iLon0 = lon0 ;

            iLat1 = linearApproximation(z, 
                                        lat1, lat2,
                                        z1, z2) ;
            iLon1 = linearApproximation(z, 
                                        lon1, lon2,
                                        z1, z2) ;
            if (convexHullEdge != null) {
                addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat1, lon1, iLat1, iLon1, lat2, lon2);
            }
            break ;
        case 5:
            iLat0 = lat1 ;
            iLon0 = lon1 ;

            iLat1 = linearApproximation(z, 
                                        lat2, lat0,
                                        z2, z0) ;
            iLon1 = linearApproximation(z, 
                                        lon2, lon0,
                                        z2, z0) ;
            if (convexHullEdge != null) {
                addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat2, lon2, iLat1, iLon1, lat0, lon0);
            }
            break ;
        case 6:         
            iLat0 = lat2 ;
            iLon0 = lon2 ;

            iLat1 = linearApproximation(z, 
                                        lat0, lat1,
                                        z0, z1) ;
            iLon1 = linearApproximation(z, 
                                        lon0, lon1,
                                        z0, z1) ; 
            if (convexHullEdge != null) {
                addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat0, lon0, iLat1, iLon1, lat1, lon1);
            }
            break ;
        // Cases 7 to 9: two edges are crossed around the odd vertex, so both interpolated points
        // may fall on hull edges.
        case 7:
            iLat0 = linearApproximation(z, 
                                        lat0, lat1, 
                                        z0, z1) ;
            iLon0 = linearApproximation(z, 
                                        lon0, lon1, 
                                        z0, z1) ;

            iLat1 = linearApproximation(z, 
                                        lat1, lat2, 
                                        z1, z2) ;
            iLon1 = linearApproximation(z, 
                                        lon1, lon2, 
                                        z1, z2) ;
            if (convexHullEdge != null) {
                addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat0, lon0, iLat0, iLon0, lat1, lon1);
                addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat1, lon1, iLat1, iLon1, lat2, lon2);
            }
            break ;
        case 8:
            iLat0 = linearApproximation(z, 
                                        lat1, lat2, 
                                        z1, z2) ;
            iLon0 = linearApproximation(z, 
                                        lon1, lon2, 
                                        z1, z2) ;

            iLat1 = linearApproximation(z, 
                                        lat2, lat0, 
                                        z2, z0) ;
            iLon1 = linearApproximation(z, 
                                        lon2, lon0, 
                                        z2, z0) ;
            if (convexHullEdge != null) {
                addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat1, lon1, iLat0, iLon0, lat2, lon2);
                addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat2, lon2, iLat1, iLon1, lat0, lon0);
            }
            break ;
        case 9:
            iLat0 = linearApproximation(z, 
                                        lat2, lat0, 
                                        z2, z0) ;
            iLon0 = linearApproximation(z, 
                                        lon2, lon0, 
                                        z2, z0) ;

            iLat1 = linearApproximation(z, 
                                        lat0, lat1, 
                                        z0, z1) ;
            iLon1 = linearApproximation(z, 
                                        lon0, lon1, 
                                        z0, z1) ;
            if (convexHullEdge != null) {
                addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat2, lon2, iLat0, iLon0, lat0, lon0);
                addBoundaryLinesIfConvexHullMember(convexHullEdge, z, lat0, lon0, iLat1, iLon1, lat1, lon1);
            }
            break ;
        default:
            Debug.error("***Contours: bad intersection case: "+intersectionCase);
            return null;
        }

        Debug.message("Contours2", "# intersection => (["+iLat0+","+iLon0+"] ["+iLat1+","+iLon1+"])");

        // A segment shorter than 1e-10 in both coordinates is dropped, so no zero-length lines
        // reach the table or the polygonizer.
        if (Util.equals(iLat0, iLat1, 1e-10) &&
            Util.equals(iLon0, iLon1, 1e-10))
            return null ;

        return new OMLine(iLat0, iLon0, iLat1, iLon1, 1) ;
    }

    /**
     * Linear interpolation between the two points (x1,z1), (x2,z2):
     * calculate the value of x where z is known
     */
    private static double linearApproximation(double z,
                                              double x1, double x2,
                                              double z1, double z2)
    {
        // Ordering the ends by value makes the arithmetic identical whichever triangle walks a
        // shared edge, so neighbours produce the same point and their segments join.
        if (z1 > z2) return linearApproximation(z, x2, x1, z2, z1); // same point on an edge shared by two triangles
        // Callers only reach this with z strictly between z1 and z2, so z2 - z1 is not zero. For
        // z=4 between (x=0, z=2) and (x=10, z=6): 0 + 2*10/4 = 5.
        double x = x1 + (z - z1) * (x2 - x1)/(z2 - z1) ;
        return x ;
    }

        /**
         * Replaced rather than cleared, giving each triangular pass a fresh set.
         */
        private void clearConvexHullTriangleSet() {
            convexHullTriangleSet = new HashSet<OMPoly>();
        }

        /**
         * The attribute is read as a list of hull edges, each a list of DataPoints whose first and
         * last entries are the edge's end vertices.
         */
        private Object getConvexHullEdge(OMPoly triangle) {
            Object ret = triangle.getAttribute("convexHullEdge");
            // Registers the triangle, and trims each edge back to its two end points, so repeated
            // passes over the same triangle start from clean edges.
            if (ret != null) {
                convexHullTriangleSet.add(triangle);
                // keep only the edge end points, drop intersection points of a previous computation
                for (ArrayList<DataPoint> edge : (ArrayList<ArrayList<DataPoint>>) ret)
                    if (edge.size() > 2)
                        edge.subList(1, edge.size() - 1).clear();
            }
            return ret;
        }

        /**
         * Inserts the crossing point (iLat, iLon) into the stored hull edge whose ends are (lat0,
         * lon0) and (lat1, lon1), in either direction. The edge list stays sorted so its first and
         * last entries remain the end vertices.
         */
        private void addBoundaryLinesIfConvexHullMember(Object convexHullEdge, double contourValue, double lat0, double lon0, double iLat, double iLon, double lat1, double lon1) {
            // A crossing that coincides with either end vertex adds no split point and is ignored.
            if (Util.equals(lat0, iLat, 1e-10) && Util.equals(lon0, iLon, 1e-10))
                return;
            if (Util.equals(lat1, iLat, 1e-10) && Util.equals(lon1, iLon, 1e-10))
                return;

                    // DataPoints hold longitude in coord(0) and latitude in coord(1), so matches
                    // are tested with (lon, lat) pairs.
                    for (ArrayList<DataPoint> edge : (ArrayList<ArrayList<DataPoint>>) convexHullEdge) {
                        DataPoint dp0 = edge.get(0);
                        DataPoint dp1 = edge.get(edge.size() - 1);
                        // Matches in either direction, because the neighbouring triangle may list
                        // the same vertices in the other order.
                        boolean convexHullMember = (dp0.equals(lon0, lat0) && dp1.equals(lon1, lat1)) || (dp1.equals(lon0, lat0) && dp0.equals(lon1, lat1));
                        if (!convexHullMember)
                                continue;
                        // The inserted point carries the contour value as a Double; the hull
                        // pieces later read this as their value.
                        edge.add(new DataPoint(iLon, iLat, Double.valueOf(contourValue)));
                        // Sorting by descending longitude, then by descending latitude for edges
                        // of constant longitude, orders every point along the straight edge, so
                        // the end vertices stay at both ends of the list.
                        Collections.sort(edge, new Comparator<DataPoint>() {
                                @Override
                                public int compare(DataPoint dp1, DataPoint dp2) {
                                        int ret = Double.compare(dp2.coord(0), dp1.coord(0));
                                        if (ret == 0)
                                                ret = Double.compare(dp2.coord(1), dp1.coord(1));
                                        return ret;
                                }
                        });
                    }
        }

        /**
         * Turns every registered hull edge into consecutive line pieces between its sorted points.
         * Each piece always goes to dataLineObjects and also goes to dataObjects when that list is
         * non-null. HashSet iteration means the order of the pieces is not fixed between runs.
         */
        private void addConvexHullLinesToDataObjects(ArrayList<DataObject> dataLineObjects, ArrayList<DataObject> dataObjects) {
                // Only triangles registered by getConvexHullEdge in the current pass are visited.
                for (OMPoly triangle : convexHullTriangleSet) {
                        Object convexHullEdge = triangle.getAttribute("convexHullEdge");
                        if (convexHullEdge == null) {
                                System.err.println("Warning: no convex hull edge for " + triangle);
                                continue;
                        }
                        // Consecutive entries k and k+1 form one piece, so an edge with n points
                        // gives up to n-1 pieces.
                        for (ArrayList<DataPoint> edge : (ArrayList<ArrayList<DataPoint>>) convexHullEdge)
                        // edge contains pairs (k1, k2), (k2,k3), ... of DataPoints
                        for (int i = 0; i < edge.size() - 1; i++) {
                                DataPoint dp0 = edge.get(i);
                                DataPoint dp1 = edge.get(i + 1);
                                // edge may contain duplicated points, skip them
                                if (! Util.equals(dp0.coord(1), dp1.coord(1), 1e-10) || 
                                    ! Util.equals(dp0.coord(0), dp1.coord(0), 1e-10)) {
                                   // Coordinates are swapped back from (lon, lat) to OMLine's
                                   // lat-first order.
                                   OMLine oml = new OMLine(dp0.coord(1), dp0.coord(0),
                                                           dp1.coord(1), dp1.coord(0), 1);
                                   DataObject contourData = new DataObject();
				   OMDataLocation omdl = mkOMDataLocation(oml);
				   // The value comes from the piece's first point: an end vertex carries a
				   // DataObject whose data column is read, and an inserted crossing carries its
				   // contour value directly.
				   double value;
				   if (dp0.getData() instanceof DataObject)
				       value = Util.parseDouble(((DataObject)dp0.getData()).getData(getDataColumnName()));
				   else
				       value = Util.parseDouble(dp0.getData());
                                   contourData.addData(getDataColumnName(), value);
                                   contourData.addOMDataLocation(getContourColumnName(), omdl);
                                   // Lets the polygonizer close contour rings along the outer
                                   // boundary.
                                   dataLineObjects.add(contourData);
				   if (dataObjects != null)
				       dataObjects.add(contourData);
                                   Debug.message("Contours", "add line for " + contourData.getData(getDataColumnName()) + " "
                                                 + omLineToString(oml));
                                }
                        }
                }
        }

        /*************************************************************************
         *
         * Rectangular grid handling
         *
         *************************************************************************/


        private void initFromRectangularGrid() {
            // Builds lines only: no hull edges are passed, withPolygons is not consulted and no
            // mesh column is filled, though setTable still lists those columns when their flags
            // are set.
            dataObjects = new ArrayList<DataObject>();
            ArrayList<DataObject> dataLineObjects = new ArrayList<DataObject>();

            Debug.message("Contours", "[Contours]initFromRectangularGrid() -->" );
            Debug.message("Contours", "[Contours] "+getDataColumnName()+" values "+ getContoursValues());
            Debug.message("Contours", "[Contours]init grid index -->");
            // The grid index is keyed on each rectangle's north-west corner; rows lacking geometry
            // or a value in dataColumnName are left out.
            GridIndex gridIndex = new GridIndex();
            for (int i = 0; i < getDataStorage().getCount(); i++) {
                DataObject data = getDataStorage().getElementAt(i);
                OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
                if (omdl == null || data.getData(dataColumnName) == null)
                    continue;
                OMRect omr = (OMRect)omdl.getOMGraphic();
                // Cell height and width are taken from the rectangle at element 0 only.
                if (i == 0)
                    gridIndex.init(omr.getNorthLat() - omr.getSouthLat(), omr.getEastLon() - omr.getWestLon());
                // The cast expects every geometry in this column to be an OMRect; anything else
                // throws ClassCastException.
                gridIndex.put(omr.getNorthLat(), omr.getWestLon(), data);
            }
            // Stays null, so intersection never adds hull crossing points in this path.
            Object convexHullEdge = null;
            Debug.message("Contours", "[Contours]init grid index <--");
            Debug.message("Contours", "[Contours]iter grid -->");
            // Five slots: slot 0 and slots 1 to 4, which the loop below uses as a fan centre and a
            // ring of four points.
            double lats[] = new double[5];
            double lons[] = new double[5];
            double datas[] = new double[5];
            for (Map.Entry<GridCellId, DataObject> e : gridIndex.getIndex().entrySet()) {
                GridCellId gid = e.getKey();
                DataObject data = e.getValue();
                // Cells the index types as BORDER are skipped, so only cells for which
                // collectNeighboursData reports another type produce segments.
                GridCellType gct = gridIndex.collectNeighboursData(gid, lats, lons, datas);
                if (gct == GridCellType.BORDER)
                    continue;
                for (double d : contoursValues) {
                    double contourValue = d ;
                    // Splits the ring into four triangles (0,1,2), (0,2,3), (0,3,4) and (0,4,1),
                    // then reuses the triangle case table on each.
                    for (int i = 1; i <= 4; i++) {
                        // Wraps 4 back to 1: for i=4, j = 0 + 1 = 1.
                        int j = (i % 4) + 1;
                        int intersection_case = computeIntersectionCase(datas[0], datas[i], datas[j], contourValue) ;
                        if ( intersection_case == 0 ) {
                            continue ;
                        }

                        // Same segment builder as the triangular path, fed with fan vertices.
                        OMLine oml = intersection(lats[0], lons[0], datas[0], lats[i], lons[i], datas[i], lats[j], lons[j], datas[j], contourValue, intersection_case, convexHullEdge) ;
                        if (oml == null)
                            continue;
                        // create Data-object for isovalue 
                        DataObject contourData = new DataObject();
                        contourData.addData(getDataColumnName(), contourValue);
                        OMDataLocation omdlContour = mkOMDataLocation(oml) ;
                        contourData.addOMDataLocation(getContourColumnName(), omdlContour);

                        dataLineObjects.add(contourData);
                        if (withLines)
                            dataObjects.add(contourData);

                        Debug.message("Contours", "Add line for "+contourValue+" "+omLineToString(oml));
                    }
                }
            }
            // Publishes the line table and fires the events.
            setTable();

        }


	/**
	 * Returns false without touching the table when no pass has run yet.
	 */
	protected boolean setTable() {
		if (dataObjects == null)
		{
			Debug.error("[Contours] null data objects table");
			return false;
		}
		
		ArrayList<String> dataColumnNames = new ArrayList<String>();
		ArrayList<String> omColumnNames = new ArrayList<String>();
		// Polygon columns are listed first, then the line columns, then the mesh column, each only
		// when its flag is set.
		if (withPolygons)
		{
		    dataColumnNames.add(getDataColumnName()+IntervalSuffix) ;
		    omColumnNames.add(getIsoPolyColumnName()) ;
	        }	        
		if (withLines)
		{
		    dataColumnNames.add(getDataColumnName()) ;
		    omColumnNames.add(getContourColumnName()) ;
		}
		if (addMesh)
			omColumnNames.add(meshColumnName) ;

		// Installs the rows, then signals the panel and the listeners, in that order.
		dataTable.setTable(dataObjects, dataColumnNames, omColumnNames, new ArrayList<String>());
		((DataTableStoragePanel) dtsp).fireStructureChanged();
		fireDataStorageEvent();
		return true;
	}

	/**
	 * Returns null when not ready. The result holds no duplicates and comes in no fixed order.
	 */
	public String[] getDataColumnNamesForTriangularGrid() {
		Set<String> names = new HashSet<String>();
		if (!isReady())
			return null;
		// Matches names ending in _0, _1 or _2; the base name is what is left after removing those
		// two characters, so "temp_1" gives "temp".
		Pattern p_012 = Pattern.compile(".*_[012]");
		for (String name : getDataStorage().getDefaultDataTableModel()
				.getDataColumnNames()) {
			// The Set merges the three columns of one base name into a single entry.
			if (p_012.matcher(name).matches())
				names.add(name.substring(0, name.length() - 2));
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * "temp" sets the value columns temp_0, temp_1 and temp_2; initialize must be called again for
	 * the change to show.
	 */
	public void setDataColumnName_012(String name) {
		dataColumnName = name;
                data0ColumnName = name+"_0";
                data1ColumnName = name+"_1";
                data2ColumnName = name+"_2";
	}
	
	/**
	 * Lazily builds the panel once and then returns the same instance.
	 */
	@Override
	public JComponent getGUI() {
		if (guiPanel == null)
			guiPanel = new ContoursPanel(this);
		return guiPanel;
	}

	/**
	 * Without a dataStorageClass key, only the superclass settings are applied, the remaining
	 * fields keep their values and initialize is not run.
	 */
	@Override
	public void setProperties(String prefix, Properties properties) {
		// Computed from the caller's prefix before it is rebuilt with the "contours." part.
		String scopedPrefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.setProperties(prefix, properties);
		prefix = scopedPrefix
		+ contoursDSPropertyString + '.';
		String dsClassName = properties.getProperty(prefix+dataStorageClassPropertyString, "");
		// An absent key and an empty value are treated the same.
		if ("".equals(dsClassName) )
		    return ;
		// The source storage is loaded with the same "contours." prefix and gets this object as
		// its listener.
		setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));
		geometryColumnName = properties.getProperty(prefix
				+ geometryColumnNamePropertyString, "triangle");
		dataColumnName = properties.getProperty(prefix
				+ dataColumnNamePropertyString,"");
		data0ColumnName = properties.getProperty(prefix
				+ data0ColumnNamePropertyString,"COLOR_MAP_0");
		data1ColumnName = properties.getProperty(prefix
				+ data1ColumnNamePropertyString,"COLOR_MAP_1");
		data2ColumnName = properties.getProperty(prefix
				+ data2ColumnNamePropertyString,"COLOR_MAP_2");
		// A missing key turns both lines and polygons on, whatever the field defaults are.
		setWithLines(Boolean.parseBoolean(properties.getProperty(prefix + withLinesPropertyString, "true")));
		setWithPolygons(Boolean.parseBoolean(properties.getProperty(prefix + withPolysPropertyString, "true")));
		// A missing key sets these column names to the empty string rather than keeping the field
		// defaults.
		setIsoPolyColumnName(properties.getProperty(prefix+isoPolyColumnNamePropertyString, ""));
		setContourColumnName(properties.getProperty(prefix+contourColumnNamePropertyString, ""));
		// A space-separated list such as "2 4 6" replaces the contour values; an entry
		// Double.parseDouble cannot read throws NumberFormatException.
		String[] s = PropUtils.stringArrayFromProperties(properties,
				prefix + contoursValuesPropertyString, " ");
		if (s != null)
		{
			contoursValues = new ArrayList<Double>(s.length);
			for (int i = 0; i < s.length; i++)
				contoursValues.add(Double.parseDouble(s[i]));
		}
		// Runs the full contour computation with the settings just loaded.
		initialize();
	}

	/**
	 * Writes the same keys setProperties reads, under the same "contours." prefix, so the output
	 * can be read back.
	 */
	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix)
		+ contoursDSPropertyString + '.';
		properties.put(prefix + geometryColumnNamePropertyString,
				geometryColumnName);
		if ( getDataStorage() != null ) {
		    properties.put(prefix+dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
                    Debug.message("DataStorage", "ContoursDataStorage.getProperties() - DataStorage member is a: "+getDataStorage().getClass().getCanonicalName());
		    properties = getDataStorage().getProperties(prefix, properties);
		}
		// Written again after the source storage wrote its own properties under the same prefix,
		// so this value wins if both use the key.
		properties.put(prefix + geometryColumnNamePropertyString,
				geometryColumnName);
		properties.put(prefix + dataColumnNamePropertyString,
				getDataColumnName());
		properties.put(prefix + data0ColumnNamePropertyString,
				data0ColumnName);
		properties.put(prefix + data1ColumnNamePropertyString,
				data1ColumnName);
		properties.put(prefix + data2ColumnNamePropertyString,
				data2ColumnName);
		properties.put(prefix + withLinesPropertyString,
			       String.valueOf(isWithLines()));
		properties.put(prefix + withPolysPropertyString,
			       String.valueOf(isWithPolygons()));
		properties.put(prefix + isoPolyColumnNamePropertyString, getIsoPolyColumnName());
		properties.put(prefix + contourColumnNamePropertyString, getContourColumnName());
		// Each value is prefixed with a space, so [4.0, 10.0] is stored as " 4.0 10.0".
		StringBuffer stringContoursValues = new StringBuffer();
		for (double contourValue : contoursValues)
			stringContoursValues.append(" " + contourValue);
		properties.put(prefix + contoursValuesPropertyString,
				stringContoursValues.toString());
		return properties;
	}

	/**
	 * Returns the live list, not a copy; changes to it apply at the next initialize.
	 */
	public ArrayList<Double> getContoursValues() {
		return contoursValues;
	}

	public boolean isWithPolygons() {
	    return withPolygons;
	}

	/**
	 * Setters only store the flag; initialize must run again for the table to change.
	 */
	public void setWithPolygons(boolean withPolygons) {
	    this.withPolygons = withPolygons;
	}

	public boolean isWithLines() {
	    return withLines;
	}

	public void setWithLines(boolean withLines) {
	    this.withLines = withLines;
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

	/**
	 * Base value column; output line objects carry their contour value under this name.
	 */
	public String getDataColumnName() {
	    return dataColumnName;
	}

        /**
         * Debug text in lat-first order, e.g. "[10.0, 20.0 - 12.0, 24.0]".
         */
        public static String omLineToString(OMLine oml) {
            double[] lls = oml.getLL();
            return "["+lls[0]+", "+lls[1]+" - "+lls[2]+", "+lls[3]+"]";
        }
}
