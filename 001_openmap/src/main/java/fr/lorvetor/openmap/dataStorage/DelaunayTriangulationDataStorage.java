/*
 * Builds a Delaunay triangulation from the centroids of a wrapped data storage's records and
 * publishes each real triangle as a new record, optionally with Voronoi edges and the three vertex
 * points. initialize checks that the source storage is ready and then launches a background
 * worker. The worker inserts each available centroid into a triangulation seeded with three
 * virtual points. It then marks triangles that touch those points as artefacts, and their real
 * neighbours as boundary triangles carrying a convex hull edge, before building the output table.
 * The Swing panel edits the shared settings, validate copies the name fields, and the property
 * methods persist everything under a nested "delaunayDS." prefix.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.ExecuteControlPanel;
import fr.lorvetor.openmap.dataStorage.triangulation.paulchew.DataPoint;
import fr.lorvetor.openmap.dataStorage.triangulation.paulchew.DelaunayTriangulation;
import fr.lorvetor.openmap.dataStorage.triangulation.paulchew.Pnt;
import fr.lorvetor.openmap.dataStorage.triangulation.paulchew.Simplex;
import fr.lorvetor.openmap.gui.component.CheckListItem;
import fr.lorvetor.openmap.gui.component.CheckListRenderer;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * DataStorage to build Delaunay Triangulation from a Points data set
 */
public class DelaunayTriangulationDataStorage extends RemovableInformationDataStorage
        implements DataStorageListener {

    /**
     * Property keys read by setProperties and written by getProperties, each appended to the
     * scoped prefix followed by "delaunayDS.".
     */
    final public static String delaunayDSPropertyString = "delaunayDS";
    final public static String dataStorageClassPropertyString = "dataStorageClass";
    final public static String geometryColumnNamePropertyString = "geometryColumnName";
    final public static String dataColumnNamesPropertyString = "dataColumnNames";
    final public static String keepVertexesPropertyString = "keepVertexes";
    final public static String drawVoronoiPropertyString = "drawVoronoi";
    final public static String voronoiNamePropertyString = "voronoiName";
    final public static String vertexesNamePropertyString = "vertexesName";
    /**
     * Attribute key put on a boundary triangle's OMPoly; its value is the two-point DataPoint list
     * returned by getConvexHullEdge.
     */
    final public static String convexHullEdgeAttribute = "convexHullEdge";

    /**
     * the name to use to store the triangle OMGraphic into the new computed DataObjects
     */
    public static String omNameTriangle = "triangle";

    /**
     * the name to use to store a vertex OMGraphic into the new computed DataObjects
     */
    public static String omNameVertex = "vertex_";

    /**
     * the name to use to store the voronoï OMGraphic into the new computed DataObjects
     */
    public static String omNameVoronoiLine = "voronoï_line";

    /**
     * the geometry to use for Centroids
     */
    protected String geometryColumnName;

    /**
     * to use for computed DataObjects
     */
    protected ArrayList<String> dataColumnNames = new ArrayList<String>();

    /**
     * to store vertexes ?
     */
    protected boolean keepVertexes = false;

    /**
     * to compute Voronoï ?
     */
    protected boolean drawVoronoi = false;

    /**
     * the name used by this instance to store a vertex OMGraphic
     */
    private String vertexesName = omNameVertex;

    /**
     * the name used by this instance to store the voronoï OMGraphic
     */
    private String voronoiName = omNameVoronoiLine;

    /**
     * Created by getRemovableDataStorageGUI and read by validate into vertexesName, so the panel
     * has to be built before validate is called.
     */
    private JTextField fieldVertexesName; 
    
    /**
     * Same lifecycle as fieldVertexesName, feeding voronoiName on validate.
     */
    private JTextField fieldVoronoiName; 
    
    /**
     * Loading field
     */
    protected void setKeepVertexes(boolean b) {
        // Set from the panel checkbox; it only affects the next run of the worker.
        keepVertexes = b;
    }

    /**
     * Loading field
     */
    protected void setDrawVoronoi(boolean b) {
        drawVoronoi = b;
    }

    /**
     * Constructor
     * @param dsl DataStorageListener to listen refresh
     */
    public DelaunayTriangulationDataStorage(DataStorageListener dsl) {
        // No source storage yet: initialize only logs an error until one is set, for example by
        // setProperties.
        this(dsl, null);
    }

    /**
     * Constructor
     * @param dsl DataStorageListener to listen refresh
     * @param dataStorage the dataStorage to read
     */
    public DelaunayTriangulationDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
        super(dsl, dataStorage);

        setIconName("delaunay.png");
    }

    public String getGeometryColumnName() {
        return geometryColumnName;
    }

    public void setGeometryColumnName(String name) {
        geometryColumnName = name;
    }

    /*
     * The 3 virtual points, used to initialize the triangulation
     */
    private static final DataPoint dp0 = new DataPoint(-181, 91, null);
    /**
     * With dp0 this seeds a triangle spanning longitudes -181 to 541 and latitudes -271 to 91.
     * Centroids in the usual lon/lat range therefore fall inside it, except the corner (180, -90),
     * which lies exactly on its long edge. Virtual points carry null data and are recognised by
     * reference.
     */
    private static final DataPoint dp1 = new DataPoint(-181, -271, null);
    private static final DataPoint dp2 = new DataPoint(541, 91, null);

    /**
     * Used to store which triangles are artefacts, in order to ignore them
     */
    private List<Simplex<DataPoint>> artefactTriangles;
    /**
     * Real triangles that neighbour an artefact; a HashSet stores a triangle once even when
     * several artefacts are next to it.
     */
    private Set<Simplex<DataPoint>> boundaryTriangles;

    /*
     * testing facility
     */
    private boolean isArtefactTriangles(Simplex<DataPoint> s) {
        // Linear search in a list, run for every triangle and, when Voronoi is drawn, for every
        // neighbour too.
        return artefactTriangles.contains(s);
    }

    /*
     * testing facility
     */
    private boolean isBoundaryTriangles(Simplex<DataPoint> s) {
        return boundaryTriangles.contains(s);
    }

    /*
     * Convex Hull is made of 2-points edges
     */
    private List<ArrayList<DataPoint>> convexHullEdges;

    /**
     * Get the initial delaunay triangulation edge that have to form the corresponding convex hull edge this triangle is associated to
     * 
     * @param s
     * @return
     */
    ArrayList<DataPoint> getConvexHullEdge(Simplex<DataPoint> s) {
        // Returns the first hull edge whose two points are both vertices of s, or null if none
        // matches. A triangle touching two hull edges still gets only the first one found.
        for (ArrayList<DataPoint> e : convexHullEdges)
            if (s.contains(e.get(0)) && s.contains(e.get(1)))
                return e;
        return null;
    }

    /**
     * Initialization from a DelaunayTriangulation
     * 
     * @param dt
     */
    private void initBoundaryTriangles(DelaunayTriangulation dt) {
        // All three collections are rebuilt on each run, so results from a previous triangulation
        // are discarded.
        artefactTriangles = new ArrayList<Simplex<DataPoint>>();
        boundaryTriangles = new HashSet<Simplex<DataPoint>>();
        convexHullEdges = new ArrayList<ArrayList<DataPoint>>();

        for (Simplex<DataPoint> triangle : dt) {
            // we iterate on all the triangles of the triangulation

            if (triangle.contains(dp0) || triangle.contains(dp1) || triangle.contains(dp2)) {
                // this is a triangle that contains a virtual point, then it is an artefact
                artefactTriangles.add(triangle);

                // now we search of the neighbors of this artefact that are real triangle
                // so we look for its neighbors
                // those are obviously on the outer boundary of the triangulation
                // meaning that they have one edge that is the Convex Hull (CV) of the triangulation

                boolean convexHullEdgeAdded = false;
                // Neighbours that hold no virtual point are real triangles lying on the outer
                // boundary.
                for (Simplex<DataPoint> neighbor : dt.neighbors(triangle)) {
                    if (!neighbor.contains(dp0) && !neighbor.contains(dp1) && !neighbor.contains(dp2)) {
                        // this neighbor triangle do not contains any virtual point
                        // then it is a triangle on the outer boundary of the triangulation

                        boundaryTriangles.add(neighbor);

                        // we also need to find which edge of this triangle is the edge of the CV
                        // this edge is compute as the 2 points of the artefact triangle, that are
                        // not virtual points
                        if (!convexHullEdgeAdded) {
                            // we need to care only about the first of those neighbor
                            // only one edge per artefact can be in the CV
                            ArrayList<DataPoint> convexHullEdge = new ArrayList<DataPoint>(2);
                            // The hull edge is the artefact's vertices minus the virtual ones,
                            // compared by reference.
                            for (DataPoint dp : triangle)
                                if (dp != dp0 && dp != dp1 && dp != dp2)
                                    convexHullEdge.add(dp);
                            convexHullEdges.add(convexHullEdge);
                            // Makes sure one edge is recorded per artefact, even when it has
                            // several real neighbours.
                            convexHullEdgeAdded = true;
                        }
                    }
                }

            }
        }

    }

    /**
     * Initialize, compute, and share data
     */
    @Override
    public void initialize() {
        // Computes only when the source storage exists, reports ready and has a table model;
        // otherwise it just logs.
        if (getDataStorage() != null && getDataStorage().isReady() && getDataStorage().getDefaultDataTableModel() != null) {
            launch(new DelaunayTriangulationDataStorageWorker());
        } else {
            Debug.error("[DelaunayTriangulationDataStorage] can't initialize because dataStorage is not ready !!!!");
        }
    }

    class DelaunayTriangulationDataStorageWorker extends RemovableInformationDataStorageWorker {

        @Override
        protected DataTableModel doInBackground() {
            // Runs off the Swing thread; returning null on cancel or on missing geometry produces
            // no table.
            final DataTableModel dtm = getDataStorage().getDefaultDataTableModel();
            // With no geometry chosen, the worker falls back to the first OM column and writes it
            // back into the field, so later runs and getProperties reuse it.
            if (geometryColumnName == null || "".equals(geometryColumnName)) {
                if (dtm.getOMColumnNames().length < 1) {
                    Debug.error("[DelaunayTriangulationDataStorage] can't initialize because there is no geometry !!!!");
                    return null;
                }
                geometryColumnName = dtm.getOMColumnName(0);
                Debug.error("[DelaunayTriangulationDataStorage] set geometry to "+geometryColumnName);
            }

            // Progress total is 3 × count. Phase one reports the record index, up to count; phase
            // two starts at count and adds 2 per triangle.
            progressAndCancel.init(3 * getDataStorage().getCount());

            // Progress and cancel are tested every 10th iteration; the counter is shared, so it
            // carries over from the insertion loop into the triangle loop.
            int nbLoop = 10;
            int loop = nbLoop;

            // Every later delaunayPlace call refines this seed triangle, so all points must lie
            // inside it.
            DelaunayTriangulation dt = new DelaunayTriangulation(new Simplex<DataPoint>(dp0, dp1, dp2));

            for (int i = 0; i < getDataStorage().getCount(); i++) {

                if (--loop <= 0) {
                    loop = nbLoop;
                    if (progressAndCancel.test(i))
                        return null;
                }

                DataObject data = getDataStorage().getElementAt(i);
                // Records with no data, no location for the geometry column, or no centroid are
                // skipped, so they are not vertices of any triangle.
                if (data != null) {

                    OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
                    if (omdl != null) {
                        Centroid centroid = omdl.getCentroid();
                        if (centroid != null) {
                            // x is longitude and y is latitude; the source DataObject is kept so
                            // its values can be copied onto the triangles later.
                            DataPoint dp = new DataPoint(centroid.getLon(), centroid.getLat(), data);
                            dt.delaunayPlace(dp);
                        }
                    }
                }

            }
            Debug.message("DelaunayTriangulationDataStorage", "Delaunay Triangulation done: " + dt);
            Debug.message("DelaunayTriangulationDataStorage", "Convex Hull: " + convexHullEdges);

            /*
             * Now we compute the contours of the triangulation
             */
            ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
            ArrayList<String> omColumnNames = new ArrayList<String>();
            ArrayList<String> contoursDataColumnNames = new ArrayList<String>();
            ArrayList<DataType> dataColumnTypes = new ArrayList<DataType>();
            ArrayList<String> dataColumnAliases = new ArrayList<String>();

            omColumnNames.add(omNameTriangle);

            // Each selected column is repeated per vertex index. For example, "pop" and "area"
            // give pop_0, area_0, pop_1, area_1, pop_2, area_2, typed from the source table; the
            // alias list stays empty.
            for (int i = 0; i < 3; i++)
                for (String dataColumnName : dataColumnNames) {
                    contoursDataColumnNames.add(dataColumnName + "_" + i);
                    dataColumnTypes.add(dtm.getColumnType(dataColumnName));
                }

            // OM columns are ordered triangle, then the Voronoi name, then vertex names suffixed 0
            // to 2.
            if (drawVoronoi)
                omColumnNames.add(voronoiName);
            if (keepVertexes)
                for (int i = 0; i < 3; i++)
                    omColumnNames.add(vertexesName + i);

            // Must run after all points are placed and before the loop below, which relies on the
            // artefact and boundary sets.
            initBoundaryTriangles(dt);

            int nSnippet = getDataStorage().getCount();
            for (Simplex<DataPoint> triangle : dt) {
                nSnippet += 2;

                if (--loop <= 0) {
                    loop = nbLoop;
                    if (progressAndCancel.test(nSnippet))
                        return null;
                }

                // Only triangles made entirely of real points become records.
                if (isArtefactTriangles(triangle))
                    continue;

                DataObject data = new DataObject();
                BoundingBox bb = null;

                if (drawVoronoi) {
                    // we need to compute the voronoï polygons from the delaunay triangulation
                    // with n triangles, we need to make n voronoï polys
                    // each of them in indexed on one vertex of each triangle
                    // and the edges on this poly go from triangle center to neighbors triangle
                    // center
                    OMGraphicList omgl = new OMGraphicList();
                    // The record holds lines from this triangle's circumcenter to each real
                    // neighbour's circumcenter. An interior Voronoi edge therefore appears in both
                    // adjacent triangles' records. OMLine takes latitude first, hence coord(1)
                    // before coord(0).
                    Pnt p = Pnt.circumcenter(triangle.toArray(new Pnt[3]));
                    for (Simplex<DataPoint> other : dt.neighbors(triangle)) {
                        if (isArtefactTriangles(other))
                            continue;
                        Pnt q = Pnt.circumcenter(other.toArray(new Pnt[3]));
                        omgl.add(new OMLine(p.coord(1), p.coord(0), q.coord(1), q.coord(0), 1));

                        // If every neighbour is an artefact, no line is added and bb stays null.
                        if (bb == null)
                            bb = new BoundingBox(p.coord(0), p.coord(1), q.coord(0), q.coord(1));
                        else {
                            bb.extendTo(p.coord(0), p.coord(1));
                            bb.extendTo(q.coord(0), q.coord(1));
                        }

                    }
                    data.addOMDataLocation(voronoiName, new OMDataLocation(omgl, new Centroid(p.coord(0), p.coord(1)), bb));

                }

                int i = 0;
                // The vertex index follows the simplex iteration order and is shared by the vertex
                // OM names and the data column suffixes. Virtual points never reach here because
                // artefacts were skipped, so getData is a DataObject.
                for (DataPoint pt : triangle) {
                    if (keepVertexes)
                        data.addOMDataLocation(vertexesName + i, new OMDataLocation(new OMPoint(pt.coord(1), pt.coord(0)), new Centroid(
                                pt.coord(0), pt.coord(1)), new BoundingBox(pt.coord(0), pt.coord(1), pt.coord(0), pt.coord(1))));
                    for (String dataColumnName : dataColumnNames)
                        data.addData(dataColumnName + "_" + i, ((DataObject) pt.getData()).getData(dataColumnName));
                    i++;
                }

                // create a polygon
                double[] ll = new double[8]; // end repeats start
                // ll takes lat,lon pairs for the three vertices plus a copy of the first pair: 8
                // values.
                int t = 0;

                double clon = 0;
                double clat = 0;

                // Reset so the triangle's box covers only its vertices, not the Voronoi lines.
                bb = null;
                for (DataPoint pt : triangle) {
                    double lon = pt.coord(0);
                    double lat = pt.coord(1);

                    if (bb == null) {
                        bb = new BoundingBox(lon, lat, lon, lat);
                    } else
                        bb.extendTo(lon, lat);

                    // Sums for the centroid, which is the mean of the vertices. For example,
                    // (0,0), (3,0) and (0,3) give (1,1).
                    clon += lon;
                    clat += lat;

                    ll[t++] = lat;
                    ll[t++] = lon;
                }
                ll[t++] = ll[0]; // close the loop explicitly
                ll[t++] = ll[1];
                OMGraphic omTriangle = new OMPoly(ll, 0, 1);

                if (isBoundaryTriangles(triangle)) {

                    // Only boundary triangles get the attribute; the value may be null if no
                    // recorded hull edge has both points in this triangle.
                    omTriangle.putAttribute(convexHullEdgeAttribute, getConvexHullEdge(triangle));

                }

                data.addOMDataLocation(omNameTriangle, new OMDataLocation(omTriangle, new Centroid(clon / 3, clat / 3), bb));

                dataObjects.add(data);

            }

            // Called just before the new table model is returned from the worker.
            refreshGUI();

            return new DataTableModel(new DataTable(dataObjects, contoursDataColumnNames, omColumnNames, dataColumnAliases,
                    dataColumnTypes));
        }

    }

    @Override
    protected JComponent getRemovableDataStorageGUI() {
        JPanel pan = new JPanel();

        Box delaunayPanel = Box.createVerticalBox();

        // the main data list
        int index = 0;
        // Without a table model, the list shows a single empty entry.
        final String[] datas = getDataStorage().getDefaultDataTableModel() == null ? new String[] { "" } : getDataStorage()
                .getDefaultDataTableModel().getDataColumnNames();
        CheckListItem[] checkListItem = new CheckListItem[datas.length];
        for (String v : datas) {
            checkListItem[index] = new CheckListItem(v);
            checkListItem[index].setSelected(dataColumnNames.contains(v));
            index++;
        }

        final JList<CheckListItem> list = new JList<CheckListItem>(checkListItem);
        list.setCellRenderer(new CheckListRenderer());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Each click toggles one item and then rebuilds dataColumnNames from all checked items, so
        // the order follows the list, not the click order.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                dataColumnNames.clear();
                int index = list.locationToIndex(event.getPoint());
                CheckListItem item = (CheckListItem) list.getModel().getElementAt(index);
                item.setSelected(!item.isSelected());
                list.repaint(list.getCellBounds(index, index));
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    CheckListItem cItem = (CheckListItem) list.getModel().getElementAt(i);
                    if (cItem.isSelected())
                        dataColumnNames.add(datas[i]);
                }
            }
        });

        // the select all box
        final JCheckBox checkAll = new JCheckBox(i18n.get(this, "selectall", "Select all"));
        // Sets every item to the checkbox state; unchecking empties the selection.
        checkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                dataColumnNames.clear();
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    CheckListItem cItem = (CheckListItem) list.getModel().getElementAt(i);
                    cItem.setSelected(checkAll.isSelected());
                    if (checkAll.isSelected())
                        dataColumnNames.add(datas[i]);
                }
                list.repaint();
            }
        });

        // the geometry list !
        JComboBox<String> geometryList = null;
        // Falls back to an empty combo when the table model or its columns cannot be read.
        try {
            geometryList = new JComboBox<String>(getDataStorage().getDefaultDataTableModel().getOMColumnNames());
        } catch (Exception ex) {
            geometryList = new JComboBox<String>();
        }
        geometryList.addActionListener(new ActionListener() {

            // The combo does not preselect geometryColumnName; choosing an entry maps its index
            // through getRealOMColumnName, and an out-of-range index is ignored.
            public void actionPerformed(ActionEvent e) {
                try {
                    final int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();
                    setGeometryColumnName(getDataStorage().getDefaultDataTableModel().getRealOMColumnName(index));
                } catch (ArrayIndexOutOfBoundsException e1) {
                }
            }

        });

        // Build the pannel
        JPanel pGeom = new JPanel();
        pGeom.add(new JLabel(i18n.get(this, "centroid", "Centroid")));
        pGeom.add(geometryList);
        delaunayPanel.add(pGeom);

        JPanel pTop = new JPanel();
        pTop.add(new JLabel(i18n.get(this, "data", "Data")));
        pTop.add(checkAll);
        delaunayPanel.add(pTop);

        delaunayPanel.add(new JScrollPane(list));

        // for the voronoï graphs

        final JCheckBox checkDrawVoronoi = new JCheckBox(i18n.get(this, "drawVoronoi", "Draw Voronoï"));
        // The checkboxes update the flags immediately, while the name fields only take effect
        // through validate.
        checkDrawVoronoi.setSelected(drawVoronoi);
        checkDrawVoronoi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                setDrawVoronoi(checkDrawVoronoi.isSelected());
            }
        });

        fieldVoronoiName = new JTextField(voronoiName,15);
        
        JPanel pVoronoi = new JPanel();
        pVoronoi.add(checkDrawVoronoi);
        pVoronoi.add(new JLabel(i18n.get(this, "attrName", " using name:")));
        pVoronoi.add(fieldVoronoiName);
        delaunayPanel.add(pVoronoi);

        // for vertexes

        final JCheckBox checkKeepVertexes = new JCheckBox(i18n.get(this, "keepVertexes", "Add Vertexes"));
        checkKeepVertexes.setSelected(keepVertexes);
        checkKeepVertexes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                setKeepVertexes(checkKeepVertexes.isSelected());
            }
        });

        fieldVertexesName = new JTextField(vertexesName,15);
        
        JPanel pVertexes = new JPanel();
        pVertexes.add(checkKeepVertexes);
        pVertexes.add(new JLabel(i18n.get(this, "attrName", " using name:")));
        pVertexes.add(fieldVertexesName);
        delaunayPanel.add(pVertexes);

        // Registered so this storage can be run from the panel.
        ExecuteControlPanel ecp = new ExecuteControlPanel(this);
        setExecuteControlPanel(ecp);
        delaunayPanel.add(ecp);

        pan.add(delaunayPanel);

        JPanel wrapPanel = new JPanel();
        wrapPanel.add(pan);
        // The panel is not opaque, so the grey background is not painted.
        wrapPanel.setBackground(Color.GRAY);
        wrapPanel.setOpaque(false);

        return wrapPanel;
    }

    
    @Override
    public void validate() {
        // Copies the typed names before the superclass validation runs.
        vertexesName = fieldVertexesName.getText();
        voronoiName = fieldVoronoiName.getText();
        
        super.validate();
    }
    // properties management

    @Override
    public void setProperties(String prefix, Properties properties) {
        // Keys live under the scoped prefix plus "delaunayDS.". Without a stored source class,
        // nothing is read and super is not called.
        String basePrefix = PropUtils.getScopedPropertyPrefix(prefix);
        prefix = basePrefix + delaunayDSPropertyString + ".";

        String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString, "");
        if ("".equals(dsClassName))
            return;

        // The source storage is loaded from the same nested prefix that getProperties writes it
        // to.
        setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));

        geometryColumnName = properties.getProperty(prefix + geometryColumnNamePropertyString, "shape");
        // Column names are split on spaces or tabs, matching the single space getProperties joins
        // them with.
        dataColumnNames = LorvetorPropUtils.arrayListFromProperties(properties, prefix + dataColumnNamesPropertyString, "[ \t]+");
        drawVoronoi = Util.isTrue(properties.getProperty(prefix + drawVoronoiPropertyString, "false"));
        keepVertexes = Util.isTrue(properties.getProperty(prefix + keepVertexesPropertyString, "false"));
        vertexesName = properties.getProperty(prefix + vertexesNamePropertyString, omNameVertex);
        voronoiName = properties.getProperty(prefix + voronoiNamePropertyString, omNameVoronoiLine);
        // The superclass reads its own keys under the base prefix, not the nested one.
        super.setProperties(basePrefix, properties);
    }

    public Properties getProperties(Properties properties) {
        return getProperties("", properties);
    }

    public Properties getProperties(String prefix, Properties properties) {
        // Superclass keys go first, under the caller's prefix; this class's keys and the source
        // storage's keys follow under the nested prefix.
        properties = super.getProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + delaunayDSPropertyString + ".";

        if (getDataStorage() != null) {

            // The canonical class name is what setProperties passes to Util.loadDataStorage to
            // rebuild the source.
            properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());

            properties = getDataStorage().getProperties(prefix, properties);
        }

        LorvetorPropUtils.arrayListToPropertyString(properties, prefix + dataColumnNamesPropertyString, dataColumnNames, " ");

        properties.put(prefix + geometryColumnNamePropertyString, geometryColumnName);
        properties.put(prefix + drawVoronoiPropertyString, new Boolean(drawVoronoi).toString());
        properties.put(prefix + keepVertexesPropertyString, new Boolean(keepVertexes).toString());
        properties.put(prefix + vertexesNamePropertyString, vertexesName);
        properties.put(prefix + voronoiNamePropertyString, voronoiName);
        
            
        return properties;
    }

}
