/*
 * Builds a Delaunay triangulation over the centroids of the rows of a wrapped data storage and
 * publishes one new row per real triangle, carrying a triangle polygon, optionally the Voronoi
 * lines around its circumcenter and its three vertex points, plus chosen columns copied from each
 * vertex's source row. Settings come either from setProperties, which loads the wrapped storage
 * and then calls initialize, or from the Swing panel built by getGUI, whose Validate button calls
 * initialize. initialize needs the wrapped storage to be ready; it rebuilds the table, marks the
 * instance initialized and notifies listeners. getProperties writes back the same keys
 * setProperties reads, scoped under the delaunayDS prefix.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.triangulation.paulchew.DataPoint;
import fr.lorvetor.openmap.dataStorage.triangulation.paulchew.DelaunayTriangulation;
import fr.lorvetor.openmap.dataStorage.triangulation.paulchew.Pnt;
import fr.lorvetor.openmap.dataStorage.triangulation.paulchew.Simplex;
import fr.lorvetor.openmap.gui.component.CheckListItem;
import fr.lorvetor.openmap.gui.component.CheckListRenderer;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class DelaunayTriangulationDataStorage extends RemovableInformationDataStorage implements DataStorageListener {
    
    
    /**
     * Property keys, each read and written after the scoped prefix plus "delaunayDS.", e.g. prefix
     * "layer1" gives "layer1.delaunayDS.drawVoronoi".
     */
    public static final String delaunayDSPropertyString = "delaunayDS";
    public static final String dataStorageClassPropertyString = "dataStorageClass";
    public static final String geometryColumnNamePropertyString = "geometryColumnName";
    public static final String dataColumnNamesPropertyString = "dataColumnNames";
    public static final String keepVertexesPropertyString = "keepVertexes";
    public static final String drawVoronoiPropertyString = "drawVoronoi";
    public static final String voronoiNamePropertyString = "voronoiName";
    public static final String vertexesNamePropertyString = "vertexesName";
    /**
     * Attribute key put on a boundary triangle's polygon; its value is the list returned by
     * getConvexHullEdge.
     */
    public static final String convexHullEdgeAttribute = "convexHullEdge";
    /**
     * name used for the triangles OMGraphic in the data storage
     */
    public static String omNameTriangle = "triangle";
    /**
     * name used for the vertexes OMGraphic in the data storage
     */
    public static String omNameVertex = "vertex_";
    /**
     * name used for the voronoï OMGraphic in the data storage
     */
    public static String omNameVoronoiLine = "vorono\u00ef_line";
    
    //triangulation parameters
    protected String geometryColumnName;
    /**
     * Source column names whose values are copied into triangle rows, once per vertex with a "_0",
     * "_1" or "_2" suffix; rebuilt by the GUI list and by setProperties.
     */
    protected ArrayList<String> dataColumnNames;
    protected boolean keepVertexes;
    protected boolean drawVoronoi;
    /**
     * the names used by this instance for the vertexes and voronoï OMGraphics
     */
    private String vertexesName = omNameVertex;
    private String voronoiName = omNameVoronoiLine;
    
    //<editor-fold>
    protected void setKeepVertexes(boolean b) {
        keepVertexes = b;
    }
    //</editor-fold>
    //<editor-fold>
    protected void setDrawVoronoi(boolean b) {
        drawVoronoi = b;
    }

    //informations
    private boolean initialized = false;

    //<editor-fold>
    protected boolean getInitialized() {
        return initialized;
    }
    //</editor-fold>
    //<editor-fold>
    /**
     * Sets whether the delaunay triangulation has been created
     * @param b 
     */
    protected void setInitialized(boolean b) {
        Debug.message("DataStorage", classNameForDebug+".initialized = "+b);
        initialized = b;
    }
    //</editor-fold>
    //<editor-fold>
    @Override
    public boolean isReady() {
        // Requires both a ready wrapped storage and a finished initialize; a storage set later
        // stays not ready until initialize succeeds again.
        return getDataStorage() != null && getDataStorage().isReady() && initialized;
    }
    //</editor-fold>

    //<editor-fold>
    public DelaunayTriangulationDataStorage(DataStorageListener dsl) {
        // The wrapped storage may be supplied afterwards, for instance by setProperties.
        this(dsl, null);
    }
    //</editor-fold>
    //<editor-fold>
    public DelaunayTriangulationDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
        super(dsl, dataStorage);
        dataColumnNames = new ArrayList<String>();
        keepVertexes = false;
        drawVoronoi = false;
    }
    //</editor-fold>
    //<editor-fold>
    public String getGeometryColumnName() {
        return geometryColumnName;
    }
    //</editor-fold>
    //<editor-fold>
    public void setGeometryColumnName(String name) {
        this.geometryColumnName = name;
    }
//</editor-fold>

    /*
     * Vertices of the initial super-triangle enclosing every lon/lat point;
     * triangles touching them are artefacts of the triangulation.
     */
    private static final DataPoint dp0 = new DataPoint(-181, 91, null);
    /**
     * These exact instances seed every triangulation and are compared by reference in
     * initBoundaryTriangles, so replacing them with equal copies would stop the super-triangle
     * vertices from being recognised.
     */
    private static final DataPoint dp1 = new DataPoint(-181, -271, null);
    private static final DataPoint dp2 = new DataPoint(541, 91, null);
    /**
     * Filled by initBoundaryTriangles: artefact triangles touch a super-triangle vertex; boundary
     * triangles are real triangles sharing a neighbour relation with an artefact.
     */
    private List<Simplex<DataPoint>> artefactTriangles;
    private Set<Simplex<DataPoint>> boundaryTriangles;
    /**
     * Edges that represent the convex hull of the triangulation
     */
    private List<ArrayList<DataPoint>> convexHullEdges;
    
    /**
     * Linear lookup in the list built by initBoundaryTriangles; it must have run first or the list
     * is null.
     */
    private boolean isArtefactTriangles(Simplex<DataPoint> s) {
        return artefactTriangles.contains(s);
    }
    
    private boolean isBoundaryTriangles(Simplex<DataPoint> s) {
        return boundaryTriangles.contains(s);
    }
    
    /**
     * Returns every stored hull edge whose two endpoints both belong to s, so a triangle at a
     * corner of the hull can yield two edges; the result is empty if none match.
     */
    ArrayList<ArrayList<DataPoint>> getConvexHullEdge(Simplex<DataPoint> s) {
        ArrayList<ArrayList<DataPoint>> edges = new ArrayList<ArrayList<DataPoint>>(2);
        for (ArrayList<DataPoint> e : convexHullEdges) {
            if (s.contains(e.get(0)) && s.contains(e.get(1))) {
                edges.add(e);
            }
        }
        return edges;
    }
    
    /**
     * Rebuilds all three collections from scratch on every call, so results from an earlier
     * triangulation never leak into a new one.
     */
    private void initBoundaryTriangles(DelaunayTriangulation dt) {
        artefactTriangles = new ArrayList<Simplex<DataPoint>>();
        boundaryTriangles = new HashSet<Simplex<DataPoint>>();
        convexHullEdges = new ArrayList<ArrayList<DataPoint>>();
        boolean convexHullEdgeAdded;
        // Each triangle that uses a super-triangle vertex is an artefact; its non-artefact
        // neighbours are the real triangles on the convex hull.
        for (Simplex<DataPoint> triangle : dt) {
            if (triangle.contains(dp0) || triangle.contains(dp1) || triangle.contains(dp2)) {
                artefactTriangles.add(triangle);
                convexHullEdgeAdded = false;
                for (Simplex<DataPoint> neighbor : dt.neighbors(triangle)) {
                    if (!neighbor.contains(dp0) && !neighbor.contains(dp1) && !neighbor.contains(dp2)) {
                        boundaryTriangles.add(neighbor);
                        // At most one hull edge is recorded per artefact triangle, even when
                        // several of its neighbours are real.
                        if (!convexHullEdgeAdded) {
                            ArrayList<DataPoint> convexHullEdge = new ArrayList<DataPoint>(2);
                            for (DataPoint dp : triangle) {
                                // Reference comparison keeps only the real vertices, so the edge
                                // holds the points the artefact shares with the real side of the
                                // hull.
                                if (dp != dp0 && dp != dp1 && dp != dp2) {
                                    convexHullEdge.add(dp);
                                }
                            }
                            convexHullEdges.add(convexHullEdge);
                            convexHullEdgeAdded = true;
                        }
                    }
                }
            }
        }
    }

    //<editor-fold>
    @Override
    public void initialize() {
        /*
         * Checks that input datas are ready
         */
        if (getDataStorage() != null && getDataStorage().isReady()) {
            DataTableModel dtm = getDataStorage().getDefaultDataTableModel();
            // With no geometry column chosen, the first geometry column of the wrapped table is
            // used; with none at all the method returns and nothing is rebuilt.
            if (geometryColumnName == null || "".equals(geometryColumnName)) {
                if (dtm.getOMColumnNames().length < 1) {
                    Debug.error("[DelaunayTriangulationDataStorage] can't initialize because there is no geometry !!!!");
                    return;
                } else {
                    geometryColumnName = dtm.getOMColumnName(0);
                    Debug.error("[DelaunayTriangulationDataStorage] set geometry to " + geometryColumnName);
                }
            }


            /*
             * Triangulation step
             */
            //creates triangle using paulchew algorithm
            DelaunayTriangulation dt = new DelaunayTriangulation(new Simplex<DataPoint>(dp0, dp1, dp2));
            int i;
            // Rows that are null, lack the geometry column or have no centroid are skipped and
            // produce no vertex.
            for (i = 0; i < getDataStorage().getCount(); i++) {
                DataObject data = getDataStorage().getElementAt(i);
                if (data != null) {
                    OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
                    if (omdl != null) {
                        Centroid centroid = omdl.getCentroid();
                        if (centroid != null) {
                            // Points are placed as (lon, lat), so coord(0) is longitude and
                            // coord(1) latitude throughout the rest of the method; the source row
                            // rides along as the point's data.
                            dt.delaunayPlace(new DataPoint(centroid.getLon(), centroid.getLat(), data));
                        }
                    }
                }
            }
            Debug.message("DelaunayTriangulationDataStorage", "Delaunay Triangulation done: " + dt);
            Debug.message("DelaunayTriangulationDataStorage", "Convex Hull: " + convexHullEdges);



            /*
             * OBJECT CREATION IN DATASTORAGE STEP
             */
            //data to fill
            ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
            ArrayList<String> omColumnNames = new ArrayList<String>();
            // Local list shadowing the field: it holds the suffixed output names, while
            // this.dataColumnNames keeps the source names.
            ArrayList<String> dataColumnNames = new ArrayList<String>();
            // No aliases are set, so this list is passed on empty.
            ArrayList<String> dataColumnAliases = new ArrayList<String>();

            //default data settings
            omColumnNames.add(omNameTriangle);
            // Outer loop over vertex index, inner over source names: names [a, b] give a_0, b_0,
            // a_1, b_1, a_2, b_2.
            for (i = 0; i < 3; i++) {
                for (String dataColumnName : this.dataColumnNames) {
                    //white space should not be used in columns names !
                    dataColumnNames.add(dataColumnName + "_" + i);
                }
            }
            if (drawVoronoi) {
                omColumnNames.add(voronoiName);
            }
            // Geometry columns are named by appending 0, 1, 2 to the vertex prefix, e.g.
            // "vertex_0".
            if (keepVertexes) {
                for (i = 0; i < 3; i++) {
                    omColumnNames.add(vertexesName + i);
                }
            }
            // Must run before the loop below, which relies on the artefact and boundary sets it
            // fills.
            initBoundaryTriangles(dt);
            
            //object creation step
            for (Simplex<DataPoint> triangle : dt) {
                // Triangles touching the super triangle get no row.
                if (isArtefactTriangles(triangle)) {
                    continue;
                }
                DataObject data = new DataObject();

                //creates voronoï omGraphic if needed
                OMGraphicList omgl;
                // Stays null when every neighbour is an artefact, so the Voronoi location is then
                // built with no bounding box and an empty line list.
                BoundingBox bb = null;
                if (drawVoronoi) {
                    omgl = new OMGraphicList();
                    // The triangle's circumcenter is its Voronoi vertex; each line joins it to a
                    // real neighbour's circumcenter, so a shared Voronoi edge appears in both
                    // neighbouring rows.
                    Pnt p = Pnt.circumcenter(triangle.toArray(new Pnt[3]));
                    for (Simplex<DataPoint> other : dt.neighbors(triangle)) {
                        if (isArtefactTriangles(other)) {
                            continue;
                        }
                        Pnt q = Pnt.circumcenter(other.toArray(new Pnt[3]));
                        // OMLine takes latitude before longitude, hence coord(1) ahead of
                        // coord(0).
                        omgl.add(new OMLine(p.coord(1), p.coord(0), q.coord(1), q.coord(0), OMGraphic.LINETYPE_STRAIGHT));
                        //inits / builds bounding box for Centroid object
                        if (bb == null) {
                            bb = new BoundingBox(p.coord(0), p.coord(1), q.coord(0), q.coord(1));
                        } else {
                            bb.extendTo(p.coord(0), p.coord(1));
                            bb.extendTo(q.coord(0), q.coord(1));
                        }
                    }
                    // The Voronoi location's centroid is the circumcenter itself, not the middle
                    // of its lines.
                    data.addOMDataLocation(voronoiName, new OMDataLocation(omgl, new Centroid(p.coord(0), p.coord(1)), bb));
                }

                //iterates on vertex of current triangle
                i = 0;
                for (DataPoint pt : triangle) {
                    //creates vertex OMGraphic if needed
                    if (keepVertexes) {
                        // Each vertex becomes a point with a zero-size bounding box at its own
                        // coordinates.
                        data.addOMDataLocation(vertexesName + i, new OMDataLocation(new OMPoint(pt.coord(1), pt.coord(0)), new Centroid(pt.coord(0), pt.coord(1)), new BoundingBox(pt.coord(0), pt.coord(1), pt.coord(0), pt.coord(1))));
                    }
                    //add original data to new viewer
                    for (String dataColumnName : this.dataColumnNames) {
                        //white space should not be used in columns names !
                        data.addData(dataColumnName + "_" + i, ((fr.lorvetor.openmap.dataStorage.DataObject) pt.getData()).getData(dataColumnName));
                    }
                    ++i;
                }

                //building triangle's omGraphic
                double[] ll = new double[8];
                int t = 0;
                double clon = 0;
                double clat = 0;
                bb = null;
                for (DataPoint pt : triangle) {
                    double lon = pt.coord(0);
                    double lat = pt.coord(1);
                    //inits / builds bounding box for Centroid object
                    if (bb == null) {
                        bb = new BoundingBox(lon, lat, lon, lat);
                    } else {
                        bb.extendTo(lon, lat);
                    }

                    clon += lon;
                    clat += lat;
                    ll[t++] = lat;
                    ll[t++] = lon;
                }
                //closes the polygon by repeating the first point
                ll[t++] = ll[0];
                ll[t++] = ll[1];

                // The array is read as lat, lon pairs in the order filled above.
                OMGraphic omTriangle = new OMPoly(ll, 0, OMGraphic.LINETYPE_STRAIGHT);
                // Only real triangles next to the artefacts carry the hull-edge attribute.
                if (isBoundaryTriangles(triangle)) {
                    omTriangle.putAttribute(convexHullEdgeAttribute, getConvexHullEdge(triangle));
                }
                // Centroid is the mean of the three vertices, e.g. (0,0), (3,0), (0,3) gives
                // (1,1).
                data.addOMDataLocation(omNameTriangle, new OMDataLocation(omTriangle, new Centroid(clon / 3., clat / 3.), bb));

                dataObjects.add(data);
            }

            /*
             * Creates DataTableModel for viewer
             */
            dataTable.setTable(dataObjects, dataColumnNames, omColumnNames, dataColumnAliases);
            dataTableModel = new DataTableModel(dataTable);
            resetDataTableStoragePanel(dataTableModel);
            // Set before firing the event so listeners checking isReady see the new table as
            // ready.
            initialized = true;
            fireDataStorageEvent();
        } else {
            // Earlier results, if any, are left in place.
            Debug.error("[DelaunayTriangulationDataStorage] can't initialize because dataStorage is not ready !!!!");
        }
    }
    //</editor-fold>

    //<editor-fold>
    @Override
    public JComponent getGUI() {
        // Reads the wrapped storage's table and GUI directly, so a wrapped storage must be set
        // before calling this.
        final JPanel pan = new JPanel();
        /**
         * Left part (settings)
         */
        final Box delaunayPanel = Box.createVerticalBox();

        //-------------------
        //data columns to
        //keep for new viewer
        //-------------------
        int index = 0;
        // List positions match this array, which the listeners below use to map a checked row back
        // to its column name.
        final String[] datas = getDataStorage().getDefaultDataTableModel().getDataColumnNames();
        CheckListItem[] checkListItem = new CheckListItem[datas.length];
        for (String v : datas) {
            checkListItem[index] = new CheckListItem(v);
            // Reflects the current selection, so reopening the panel shows columns already chosen.
            checkListItem[index].setSelected(dataColumnNames.contains(v));
            ++index;
        }
        final JList list = new JList(checkListItem);
        list.setCellRenderer(new CheckListRenderer());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {
                // The selection is rebuilt from every checked item after toggling, rather than
                // adding or removing the clicked one.
                dataColumnNames.clear();
                JList list = (JList) event.getSource();
                int index = list.locationToIndex(event.getPoint());
                CheckListItem item = (CheckListItem) list.getModel().getElementAt(index);
                item.setSelected(!item.isSelected());
                // Only the clicked cell is repainted, since only its check mark changed.
                list.repaint(list.getCellBounds(index, index));
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    CheckListItem cItem = (CheckListItem) list.getModel().getElementAt(i);
                    if (cItem.isSelected()) {
                        dataColumnNames.add(datas[i]);
                    }
                }
            }
        });
        final JCheckBox checkAll = new JCheckBox(i18n.get(this, "selectall", "Select all"));
        checkAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Checks or clears every item to match the box and rebuilds the selection
                // accordingly.
                dataColumnNames.clear();
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    CheckListItem cItem = (CheckListItem) list.getModel().getElementAt(i);
                    cItem.setSelected(checkAll.isSelected());
                    if (checkAll.isSelected()) {
                        dataColumnNames.add(datas[i]);
                    }
                }
                list.repaint();
            }
        });
        //-------------------
        //geometry choice for
        //computation
        //-------------------
        JComboBox geometryList = null;
        try {
            // Falls back to an empty combo box if the column names cannot be read.
            geometryList = new JComboBox(getDataStorage().getDefaultDataTableModel().getOMColumnNames());
        } catch (Exception ex) {
            Debug.error("Geometry Column Name List is unavailable because of " + ex);
            geometryList = new JComboBox();
        }
        // The geometry column changes only when the user picks an entry; until then initialize
        // uses the earlier value or its first-column fallback.
        geometryList.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    int index = ((JComboBox) e.getSource()).getSelectedIndex();
                    // The displayed index is mapped through getRealOMColumnName to the stored
                    // column name; an out-of-range index leaves the setting unchanged.
                    setGeometryColumnName(getDataStorage().getDefaultDataTableModel().getRealOMColumnName(index));
                } catch (ArrayIndexOutOfBoundsException ex) {
                }
            }
        });

        //-------------------
        //building panels 
        //-------------------
        JPanel pGeom = new JPanel();
        pGeom.add(new JLabel(i18n.get(this, "centroid", "Centroid")));
        pGeom.add(geometryList);
        delaunayPanel.add(pGeom);
        JPanel pTop = new JPanel();
        pTop.add(new JLabel(i18n.get(this, "data", "Data")));
        pTop.add(checkAll);
        delaunayPanel.add(pTop);
        delaunayPanel.add(new JScrollPane(list));


        /*-------------------
         * Voronoi's choice
         -------------------*/
        final JCheckBox checkDrawVoronoi = new JCheckBox(i18n.get(this, "drawVoronoi", "Draw Vorono\u00ef"));
        checkDrawVoronoi.setSelected(drawVoronoi);
        checkDrawVoronoi.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // The flag changes at once but only affects output at the next initialize.
                setDrawVoronoi(checkDrawVoronoi.isSelected());
            }
        });
        // Kept as a field so the Validate handler can read the typed name.
        fieldVoronoiName = new JTextField(voronoiName, 15);
        JPanel pVoronoi = new JPanel();
        pVoronoi.add(checkDrawVoronoi);
        pVoronoi.add(new JLabel(i18n.get(this, "attrName", " using name:")));
        pVoronoi.add(fieldVoronoiName);
        delaunayPanel.add(pVoronoi);

        /*------------------------------------
         * Triangle vertexes or not 
         ------------------------------------*/
        final JCheckBox checkKeepVertexes = new JCheckBox(i18n.get(this, "keepVertexes", "Add Vertexes"));
        checkKeepVertexes.setSelected(keepVertexes);
        checkKeepVertexes.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                setKeepVertexes(checkKeepVertexes.isSelected());
            }
        });
        fieldVertexesName = new JTextField(vertexesName, 15);
        JPanel pVertexes = new JPanel();
        pVertexes.add(checkKeepVertexes);
        pVertexes.add(new JLabel(i18n.get(this, "attrName", " using name:")));
        pVertexes.add(fieldVertexesName);
        delaunayPanel.add(pVertexes);


        /*-------------------
         * Bottom button to 
         * finally create 
         * the triangulation
         -------------------*/
        JButton validateButton = new JButton(i18n.get(this, "validate", "Validate"));
        validateButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Typed names are copied only here, just before rebuilding, so edits without
                // Validate are not applied.
                vertexesName = fieldVertexesName.getText();
                voronoiName = fieldVoronoiName.getText();
                initialize();
            }
        });
        delaunayPanel.add(validateButton);
        pan.add(delaunayPanel);


        /*-----------------
         * GUI of the
         * wrapped data storage
         -----------------*/
        Component dsGUI = getDataStorage().getGUI();
        pan.add(dsGUI);

        JPanel wrapPanel = new JPanel();
        wrapPanel.add(pan);
        wrapPanel.setBackground(Color.GRAY);
        wrapPanel.setOpaque(false);
        wrapPanel.setBorder(BorderFactory.createTitledBorder(i18n.get(this, "name", "Triangulation")));
        return wrapPanel;
    }
    //</editor-fold>
    private JTextField fieldVertexesName;
    private JTextField fieldVoronoiName;

    @Override
    public void setProperties(java.lang.String prefix, java.util.Properties properties) {
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        prefix += delaunayDSPropertyString + ".";

        // Without a storage class the method returns before reading any other key and does not
        // initialize.
        String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString, "");
        if ("".equals(dsClassName)) {
            return;
        } else {
            // The wrapped storage reads its own keys under the same delaunayDS prefix and reports
            // back to this instance as its listener.
            setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));
        }
        // Defaults to "shape" when the key is absent.
        geometryColumnName = properties.getProperty(prefix + geometryColumnNamePropertyString, "shape");

        // Whitespace-separated list; empty tokens, such as the one a leading space produces, are
        // dropped, so "a b " yields [a, b].
        String[] dcn = properties.getProperty(prefix + dataColumnNamesPropertyString, "").split("[ \t]+");
        dataColumnNames.clear();
        for (String s : dcn) {
            if (!"".equals(s)) {
                dataColumnNames.add(s);
            }
        }

        // Missing flags default to false and missing names to the static defaults.
        drawVoronoi = Util.isTrue(properties.getProperty(prefix + drawVoronoiPropertyString, "false"));
        keepVertexes = Util.isTrue(properties.getProperty(prefix + keepVertexesPropertyString, "false"));
        vertexesName = properties.getProperty(prefix + vertexesNamePropertyString, omNameVertex);
        voronoiName = properties.getProperty(prefix + voronoiNamePropertyString, omNameVoronoiLine);

        // Triangulation is rebuilt right away from the loaded settings; it only proceeds if the
        // wrapped storage reports ready.
        initialize();
    }

    @Override
    public Properties getProperties(Properties properties) {
        // Same keys as the prefixed form, with an empty outer prefix.
        return getProperties("", properties);
    }

    @Override
    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);

        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        prefix += delaunayDSPropertyString + ".";
        if (getDataStorage() != null) {
            properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
            // The wrapped storage writes its keys under the same prefix that setProperties later
            // passes to it when reloading.
            properties = getDataStorage().getProperties(prefix, properties);
        }
        // Each name gets a trailing space; setProperties drops the resulting empty token when
        // reading it back.
        StringBuffer dataColumnNamesString = new StringBuffer();
        for (int i = 0; i < dataColumnNames.size(); i++) {
            dataColumnNamesString.append(dataColumnNames.get(i));
            dataColumnNamesString.append(" ");
        }
        properties.put(prefix + dataColumnNamesPropertyString, dataColumnNamesString.toString());
        properties.put(prefix + geometryColumnNamePropertyString, geometryColumnName);
        // Booleans are written as "true" or "false".
        properties.put(prefix + drawVoronoiPropertyString, new Boolean(drawVoronoi).toString());
        properties.put(prefix + keepVertexesPropertyString, new Boolean(keepVertexes).toString());
        properties.put(prefix + vertexesNamePropertyString, vertexesName);
        properties.put(prefix + voronoiNamePropertyString, voronoiName);
        return properties;
    }
}
