/*
 * Builds a road graph from the layer's data storage and computes isochrones, which are sets of
 * graph nodes whose travel time from an origin point falls below each configured bound. Each data
 * row's geometry becomes a road. Its two end points are merged with existing nodes that a quadtree
 * finds within a precision range. Its time is its length divided by a per-minute speed chosen from
 * the first letter of the row's class column. generateIsochronesSets rebuilds that graph from
 * storage on every call, resets node distances, spreads travel times outward from the node nearest
 * the origin, then sorts the reached nodes into one coloured point list per bound. The speed,
 * bound, colour, column and origin settings are read and written as layer properties, and both
 * generateGraphics and the OMDataLocation conversion use the sorted lists.
 */
package fr.lorvetor.openmap.layer.isochroneLayer;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ColorFactory;
import com.bbn.openmap.util.DataOrganizer;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.quadtree.QuadTree;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.util.Colors;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class IsochroneLayer extends SimpleDataDisplayLayer {

    // some properties
    public final static String geometryColumnNamePropertyString = "geometryColumnName";
    /**
     * Property keys; each is appended to the layer's scoped prefix in setProperties and
     * getProperties.
     */
    public final static String classColumnNamePropertyString = "classColumnName";
    public final static String lineColorPropertyString = "lineColor";
    public final static String fillColorPropertyString = "fillColor";
    public final static String selectedFillColorPropertyString = "selectedFillColor";
    public final static String selectedLineColorPropertyString = "selectedLineColor";
    public final static String fillPropertyString = "fill";
    /**
     * Origin coordinates in degrees; the isochrone starts at the graph node closest to this point.
     */
    public final static String latOriginPropertyString = "latOrigin";
    public final static String lonOriginPropertyString = "lonOrigin";
    /**
     * maxBounds sizes the bound and colour arrays, while nbBounds is how many bounds are in use;
     * when read from properties, nbBounds is never left above maxBounds.
     */
    public final static String maxBoundsPropertyString = "maxBounds";
    public final static String nbBoundsPropertyString = "nbBounds";
    /**
     * Indexed keys: bound0, bound1, … and boundColor0, boundColor1, … are looked up by appending
     * the index to these names.
     */
    public final static String boundPropertyString = "bound";
    public final static String boundColorPropertyString = "boundColor";
    /**
     * Merge distance that getNodes uses when matching a road end point to an existing node.
     */
    public final static String nodesPrecisionRangePropertyString = "nodesPrecisionRange";
    
    /**
     * Speed keys, one per road class; the first letter of a row's class value picks which speed
     * applies.
     */
    public final static String autorouteSpeedString="autoroute";
    public final static String nationaleSpeedString="nationale";
    public final static String departementaleSpeedString="departementale";
    public final static String liaisonSpeedString="liaison";
    /**
     * Current speeds, divided by 60 in getSpeedCoefFromNumber to give a per-minute rate; the
     * set...SpeedCoef methods change them.
     */
    private int autorouteSpeed=0;
    private int nationaleSpeed=0;
    private int departementaleSpeed=0;
    private int liaisonSpeed=0;
    // paramètres par défaut
    private int autorouteDefaultSpeed=0;
    /**
     * Speeds as last loaded from properties, so callers can read back the configured values after
     * the current ones have been changed.
     */
    private int nationaleDefaultSpeed=0;
    private int departementaleDefaultSpeed=0;
    private int liaisonDefaultSpeed=0;

    /** where the geometries are */
    private String geometryColumnName;
    /** what class does the road belong to */
    private String classColumnName;
    /** the colors we are going to use in the display */
    protected Colors colors=new Colors();
    /** origin */
    private float latOrigin, lonOrigin;
    /** precision for node recognition */
    private float nodesPrecisionRange=0.001f;
    /**les noeuds du isochrone*/
    private Vector<GraphStructContainer.Node> isochroneNodes[]=null;
    /**le nombre de bornes maximum*/
    protected int maxBounds=8;
    /**le nombre de bornes*/
    protected  int nbBounds=0;
    /**les limites du isochrone*/
    protected float[] bounds=null;
    /**les couleurs du isochrones*/
    protected Color[] boundsColors;
    /** for debug message */
    private  int nbSetDistance = 0;
     /**pour l'affichage des distances pour un node*/
    public static DecimalFormat myDF=new DecimalFormat("#.##");
    /** the graph structure */
    protected GraphStructContainer graphStruct = null;
    /** the graphics of all roads */
    private OMGraphicList roadsGraphicList=null;

    /** basic property reader */
    public void setProperties(String prefix, Properties properties) {
        // The parent reads its own keys first; the prefix is then scoped so every key below is
        // looked up as prefix plus key name.
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        geometryColumnName = properties.getProperty(prefix
                + geometryColumnNamePropertyString, "g");
        classColumnName = properties.getProperty(prefix
                + classColumnNamePropertyString, "c");
        nodesPrecisionRange = PropUtils.floatFromProperties(properties,
                                prefix + nodesPrecisionRangePropertyString, 0.001f);

        colors.setLineColor(properties.getProperty(prefix
                + lineColorPropertyString, "FF003333"));
        colors.setFillColor(properties.getProperty(prefix
                + fillColorPropertyString, "FF3366FF"));
        colors.setSelectedLineColor(properties.getProperty(prefix
                + selectedLineColorPropertyString, "FF990099"));
        colors.setSelectedFillColor(properties.getProperty(prefix
                + selectedFillColorPropertyString, "C900FF55"));
        colors.setFillMode(Util.isTrue(properties.getProperty(prefix
                + fillPropertyString, "true")));
        // Defaults are 115 for autoroute, 80 for nationale, 65 for departementale and 35 for
        // liaison.
        autorouteSpeed=PropUtils.intFromProperties(properties,
                    prefix + autorouteSpeedString,115);
        nationaleSpeed=PropUtils.intFromProperties(properties,
                    prefix + nationaleSpeedString,80);
        departementaleSpeed=PropUtils.intFromProperties(properties,
                    prefix + departementaleSpeedString,65);
        liaisonSpeed=PropUtils.intFromProperties(properties,
                    prefix + liaisonSpeedString,35);
        // The defaults are copied here, after loading, so later set...SpeedCoef calls leave them
        // untouched.
        autorouteDefaultSpeed=autorouteSpeed;
        nationaleDefaultSpeed=nationaleSpeed;
        departementaleDefaultSpeed=departementaleSpeed;
        liaisonDefaultSpeed=liaisonSpeed;
        latOrigin=PropUtils.floatFromProperties(properties,
                    prefix + latOriginPropertyString,49.3f);
        lonOrigin=PropUtils.floatFromProperties(properties,
                    prefix + lonOriginPropertyString, -0.85f);
        // nbBounds defaults to 1 and maxBounds defaults to nbBounds, so with neither key set
        // exactly one bound is used.
        nbBounds=PropUtils.intFromProperties(properties,
                    prefix + nbBoundsPropertyString, 1);
        maxBounds=PropUtils.intFromProperties(properties,
                    prefix + maxBoundsPropertyString, nbBounds);
        // Raising maxBounds keeps bounds and boundsColors large enough to hold every bound in use;
        // for example nbBounds=3 with maxBounds=2 becomes maxBounds=3.
        if (maxBounds<nbBounds) {
            maxBounds=nbBounds;
            System.err.println("IsochroneLayer] ### Warning maxBounds < nbBounds. We use "+maxBounds);
        }
        // Slots from nbBounds up to maxBounds stay 0 and are ignored, since every loop over bounds
        // stops at nbBounds.
        bounds=new float[maxBounds];
        // Bound i defaults to 5*i, giving 0, 5, 10, … getDistanceBound picks the first bound a
        // distance is below, and markNodesWithDist stops at the last one, so both read the list as
        // ascending.
        for (int i=0;i<nbBounds;i++)
            bounds[i]=PropUtils.floatFromProperties(properties,
                        prefix + boundPropertyString+i, 5*i);
        // A colour is read for every slot up to maxBounds, not only up to nbBounds, so bounds
        // later set through setBounds up to that count still have a colour.
        boundsColors=new Color[maxBounds];
        for (int i=0;i<maxBounds;i++)
            boundsColors[i]=ColorFactory.parseColorFromProperties(properties,
                                prefix + boundColorPropertyString+i, "FF55FF55",true);
    }


    /** set bounds */
    public void setBounds(float[] bounds) {
        // nbBounds follows the new array's length, while maxBounds and boundsColors keep their
        // current size; colours are still looked up by bound index.
        this.bounds=bounds;
        nbBounds=bounds.length;
    }

    /** set origin */
    public void setOrigin(float latOrigin, float lonOrigin) {
        // Takes effect at the next generateIsochronesSets call, which reads these fields when it
        // picks the start node.
        this.latOrigin=latOrigin;
        this.lonOrigin=lonOrigin;
    }

    /** basic property writer */
    public Properties getProperties(Properties props) {
        // Writes every value setProperties reads, as strings, so a saved set can be loaded again;
        // the speeds written are the current ones, not the defaults.
        props = super.getProperties(props);

        String prefix = PropUtils.getScopedPropertyPrefix(this);

        props.put(prefix+autorouteSpeedString, Integer.toString(autorouteSpeed));
        props.put(prefix+nationaleSpeedString, Integer.toString(nationaleSpeed));
        props.put(prefix+departementaleSpeedString, Integer.toString(departementaleSpeed));
        props.put(prefix+liaisonSpeedString, Integer.toString(liaisonSpeed));
        props.put(prefix+geometryColumnNamePropertyString, geometryColumnName);
        props.put(prefix+classColumnNamePropertyString, classColumnName);

        props.put(prefix+nodesPrecisionRangePropertyString,Float.toString(nodesPrecisionRange));

        props.put(prefix+lineColorPropertyString,ColorFactory.getHexColorString(colors.getLineColor()));
        props.put(prefix+fillColorPropertyString,ColorFactory.getHexColorString(colors.getFillColor()));
        props.put(prefix+selectedLineColorPropertyString,ColorFactory.getHexColorString(colors.getSelectedLineColor()));
        props.put(prefix+selectedFillColorPropertyString,ColorFactory.getHexColorString(colors.getSelectedFillColor()));
        props.put(prefix+fillPropertyString,new Boolean(colors.getFillMode()).toString());

        props.put(prefix+latOriginPropertyString,Float.toString(latOrigin));
        props.put(prefix+lonOriginPropertyString,Float.toString(lonOrigin));

        props.put(prefix+nbBoundsPropertyString,Integer.toString(nbBounds));
        props.put(prefix+maxBoundsPropertyString,Integer.toString(maxBounds));

        // Only the nbBounds active bounds are written, while colours are written for all maxBounds
        // slots, matching what setProperties reads back.
        for (int i=0;i<nbBounds;i++)
            props.put(prefix+boundPropertyString+i,Float.toString(bounds[i]));
        for (int i=0;i<maxBounds;i++)
            props.put(prefix+boundColorPropertyString+i,ColorFactory.getHexColorString(boundsColors[i]));
        return props;
    }


/** basic property reader */
    public void setProperties2(String prefix, Properties properties) {
        // Reads only the column names, precision, speeds and bound colours; the origin, bounds,
        // counts and line and fill colours keep their current values.
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        geometryColumnName = properties.getProperty(prefix
                + geometryColumnNamePropertyString, "g");
        classColumnName = properties.getProperty(prefix
                + classColumnNamePropertyString, "c");
        nodesPrecisionRange = PropUtils.floatFromProperties(properties,
                                prefix + nodesPrecisionRangePropertyString, 0.001f);
      
        autorouteSpeed=PropUtils.intFromProperties(properties,
                    prefix + autorouteSpeedString,115);
        nationaleSpeed=PropUtils.intFromProperties(properties,
                    prefix + nationaleSpeedString,80);
        departementaleSpeed=PropUtils.intFromProperties(properties,
                    prefix + departementaleSpeedString,65);
        liaisonSpeed=PropUtils.intFromProperties(properties,
                    prefix + liaisonSpeedString,35);
        autorouteDefaultSpeed=autorouteSpeed;
        nationaleDefaultSpeed=nationaleSpeed;
        departementaleDefaultSpeed=departementaleSpeed;
        liaisonDefaultSpeed=liaisonSpeed;
       
        // Sized with the current maxBounds (the field default 8 unless setProperties ran earlier),
        // because this method does not read maxBounds itself.
        boundsColors=new Color[maxBounds];
        for (int i=0;i<maxBounds;i++)
            boundsColors[i]=ColorFactory.parseColorFromProperties(properties,
                                prefix + boundColorPropertyString+i, "FF55FF55",true);
    }



    /** basic property writer */
    public Properties getProperties2(Properties props) {
        // Writes the same subset that setProperties2 reads; the numbers are put as boxed values,
        // not as strings.
        props = super.getProperties(props);

        String prefix = PropUtils.getScopedPropertyPrefix(this);

        props.put(prefix+geometryColumnNamePropertyString, geometryColumnName);
        props.put(prefix+classColumnNamePropertyString, classColumnName);

        props.put(prefix+nodesPrecisionRangePropertyString,nodesPrecisionRange);

        props.put(prefix+autorouteSpeedString, autorouteSpeed);
        props.put(prefix+nationaleSpeedString, nationaleSpeed);
        props.put(prefix+departementaleSpeedString, departementaleSpeed);
        props.put(prefix+liaisonSpeedString, liaisonSpeed);
      
        for (int i=0;i<maxBounds;i++)
            props.put(prefix+boundColorPropertyString+i,ColorFactory.getHexColorString(boundsColors[i]));
        return props;
    }


    /**
     * Always throws UnsupportedOperationException.
     */
    public void animationModeChanged(MonoValuedFilterDataStorage ads) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    /**
     * The speed setters change only the current values; road times are computed when the graph is
     * built, so a new speed applies at the next generateIsochronesSets call.
     */
    public void setAutorouteSpeedCoef(int speed) {
        autorouteSpeed=speed;
    }

    public void setNationaleSpeedCoef(int speed){
        nationaleSpeed=speed;
    }

    public void setDepartementaleSpeedCoef(int speed){
        departementaleSpeed=speed;
    }

    public void setLiaisonSpeedCoef(int speed){
        liaisonSpeed=speed;
    }

    public int getAutorouteSpeedCoef() {
        return autorouteSpeed;
    }

    public int getNationaleSpeedCoef(){
        return nationaleSpeed;
    }

    public int getDepartementaleSpeedCoef(){
        return departementaleSpeed;
    }

    public int getLiaisonSpeedCoef(){
        return liaisonSpeed;
    }

     /**
      * These getters return the speeds captured at the last setProperties or setProperties2 call.
      */
     public int getAutorouteDefaultSpeedCoef() {
        return autorouteDefaultSpeed;
    }

    public int getNationaleDefaultSpeedCoef(){
        return nationaleDefaultSpeed;
    }

    public int getDepartementaleDefaultSpeedCoef(){
        return departementaleDefaultSpeed;
    }

    public int getLiaisonDefaultSpeedCoef(){
        return liaisonDefaultSpeed;
    }

    /* transforme le string représentant le type de route en km/min */
    private float getSpeedCoefFromNumber(String number) {
        // Turns a speed into a per-minute rate keyed on the class's first character: A, D and N
        // pick their speeds, and anything else, including null or empty, uses liaisonSpeed. For
        // example class "A12" with speed 115 gives 115/60 ≈ 1.917, so a road of length 10 takes
        // about 5.22.
        if (number == null || number.length() == 0)  return liaisonSpeed/60f;
        switch(number.charAt(0)) {
		case 'A':    return autorouteSpeed/60f;
		case 'D':    return departementaleSpeed/60f;
		case 'N':    return nationaleSpeed/60f;
		default: return liaisonSpeed/60f;
        }
    }



    /**récupère le bound d'une distance */
    private int getDistanceBound(float distance) {
        // Returns the index of the first bound strictly above the distance, or nbBounds when there
        // is none. With bounds {5, 10, 15}: 4 gives 0, 10 gives 2 (it is not below 10), and 15
        // gives 3, which callers treat as outside all sets.
        for (int i=0;i<nbBounds;i++) {
            if (distance < bounds[i])
                return i;
        }
        return nbBounds;
    }

    /**
     * inner class that maintains the graph structure. Use lat/longs for everything.
     */
    public class GraphStructContainer {

        /** quadtree of nodes (for fast lookup) */
        private DataOrganizer nodesQuadTree;
        /** all nodes */
        private ArrayList<Node> nodes;
        /** all roads */
        private ArrayList<Road> roads;
        /** the result set */
        private HashSet<Node> nodesWithinHorizon;
        /** dropped duplicate nodes */
        private  int nbDuplicateNodesWithinHorizon=0;

        /** Constructor. Does the load & build graph structure. */
        GraphStructContainer() {
            // build the nodes quadtrees
            nodesQuadTree = new QuadTree();
            // initialize node array
            nodes = new ArrayList<Node>();
            // and road array
            roads = new ArrayList<Road>();
            // and result storage
            nodesWithinHorizon = new HashSet<Node>();

            // load the data
            init();
        }

        /**
         * Creates a node and registers it in both the quadtree, for lookup by position, and the
         * list, for iteration and reset; the coordinates are narrowed to float.
         */
        public Node addNode(double lat, double lon) {
            Node node = new Node((float)lat, (float)lon);
            nodesQuadTree.put((float)lat, (float)lon, node);
            nodes.add(node);
            return node;
        }

        /** make a road */
        private Road addRoad(OMGraphicList omg, float time) {
            // Roads are only stored here; the caller links the nodes through addSucc.
            Road road = new Road(omg, time);
            roads.add(road);
            return road;
        }

        public Iterator<Node> nodeIterator() {
            return nodes.iterator();
        }

        public Iterator<Road> roadIterator() {
            return roads.iterator();
        }

        /**
         * Returns the nodes whose positions fall inside the given north/west/south/east rectangle,
         * taken straight from the quadtree.
         */
        public Vector getNodes(float n, float w, float s, float e) {
            return nodesQuadTree.get(n,w,s,e);
        }

        public int getNodesSize() {
            return nodes.size();
        }

        /**
         * Nearest node within limit of the given point, or null when none is that close; the
         * origin lookup in generateIsochronesSets uses the overload without a limit instead.
         */
        public Node findClosest(double lat, double lon, double limit) {
            return (Node) nodesQuadTree.get((float)lat, (float)lon, limit);
        }

        public Node findClosest(double lat, double lon) {
            return (Node) nodesQuadTree.get((float)lat, (float)lon);
        }

        /**
         * Must run before each propagation, because setDistance only ever lowers a distance, so
         * values left from an earlier origin would block updates.
         */
        private void resetNodes() {
            for (Node node : nodes) {
                node.reset();
            }
            // Clearing the result set and the duplicate counter lets each run report only its own
            // nodes.
            nodesWithinHorizon.clear();
            nbDuplicateNodesWithinHorizon=0;
        }


        /**
         * Basic graph structure and load from data storage.
         */
        public void init() {

            // restart reading the data storage
            dataStorageIterator.reset();
            // castexception counts rows whose graphic is not an OMGraphicList, rows whose class
            // value is not a String, and rows whose first element is neither OMLine nor OMPoly.
            int castexception = 0;
            int nbomg=0;
            int count = 0;
            
            count=0;

            // for each data item
            while (dataStorageIterator.hasNext()) {

                // Each row's geometry comes from the configured column; the inherited iterator is
                // reset first so a rebuilt graph sees every row.
                DataObject data = dataStorageIterator.next();
                OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
                OMGraphic omg = omdl.getOMGraphic();
                // The road graphic is made visible because this same object is later drawn through
                // roadsGraphicList.
                omg.setVisible(true);
                try {
                    OMGraphicList omgl = (OMGraphicList) omg;
                    nbomg++;
                    // Unwraps lists that only wrap another list, so getNodes sees the list that
                    // holds the actual line or poly segments.
                    while(omgl.size()==1 && omgl.getOMGraphicAt(0) instanceof OMGraphicList ) {
                        omgl = (OMGraphicList) omgl.getOMGraphicAt(0);
                    }
                    // With create=true, an end point with no node within nodesPrecisionRange gets
                    // a new node, and otherwise it joins the existing one; this is how roads that
                    // share an end become connected.
                    Node[] extremities=getNodes(omgl,true);
                    if (extremities==null) castexception++;
                    else  {
                        // Travel time is the length divided by the per-minute speed of the row's
                        // class; the class value is cast to String, so any other type there lands
                        // in the ClassCastException count.
                        float time = IsochroneUtil.getLenthInKM(omgl) / getSpeedCoefFromNumber((String) data.getData(classColumnName));
                        Road road = addRoad(omgl, time);
                        // Each end gets the other as a successor, so every road can be travelled
                        // in both directions with the same time.
                        extremities[0].addSucc(road, extremities[1]);
                        extremities[1].addSucc(road, extremities[0]);
                    }
                } catch (java.lang.ClassCastException e) {
                    castexception++;
                }
                count++;
            }
            Debug.message("IsochroneLayer", 
                    "[IsochroneLayer] [ " + nbomg + " graphics on " + count + " => "
                    +roads.size() + " roads, " + nodes.size() + " nodes ]"+
                    ( (castexception>0)?" ###  encoutered " + castexception + " ClassCastException" : "" ));
        }

        /** find the extremities of the street (OMGraphicList omgl) */
        public Node[] getNodes(OMGraphicList omgl,boolean create) {
            // Reads a road's two ends: the start of its first segment and the end of its last; the
            // last segment is cast to the same type as the first.
            double lat1 = 0f;
            double lon1 = 0f;
            double lat2 = 0f;
            double lon2 = 0f;

            // OMLine.getLL gives lat1, lon1, lat2, lon2 in degrees, so the start is at indices 0–1
            // and the end at 2–3.
            if (omgl.getOMGraphicAt(0) instanceof OMLine) {
                double[] coords = ((OMLine) omgl.getOMGraphicAt(0)).getLL();
                lat1 = coords[0];
                lon1 = coords[1];
                coords = ((OMLine) omgl.getOMGraphicAt(omgl.size() - 1)).getLL();
                lat2 = coords[2];
                lon2 = coords[3];
            }
            else if ((omgl.getOMGraphicAt(0) instanceof OMPoly)) {
                // OMPoly raw points are alternating lat/lon values in radians, hence the
                // conversion to degrees; the end is the last pair of the last poly.
                OMPoly poly = (OMPoly) omgl.getOMGraphicAt(0);
                double[] coords = poly.getRawllpts();
                lat1 = ProjMath.radToDeg(coords[0]);
                lon1 = ProjMath.radToDeg(coords[1]);
                poly = (OMPoly) omgl.getOMGraphicAt(omgl.size() - 1);
                coords = poly.getRawllpts();
                lat2 = ProjMath.radToDeg(coords[coords.length - 2]);
                lon2 = ProjMath.radToDeg(coords[coords.length - 1]);
            } else  {
                // Any other geometry returns null, which init counts and skips.
                Debug.message("IsochroneLayer", "[IsochroneLayer] ## skipping omgl");
                return null;
            }

            // now we look for the nodes
            Node[] extremities=new Node[2];
            // With create=false, as in Road.toString, an end with no node in range stays null.
            extremities[0]= findClosest(lat1, lon1,nodesPrecisionRange);
            if (create && extremities[0] ==null) extremities[0]=addNode(lat1, lon1);
            extremities[1]= findClosest(lat2, lon2, nodesPrecisionRange);
            if (create && extremities[1]==null) extremities[1]=addNode(lat2, lon2);

            return extremities;
        }

       
        /**
         * the iterative isochrone "painter"
         */
        private void markNodesWithDist(Node origin) {
            // Label-correcting walk from the origin: a node is queued each time its distance
            // improves, so it may be expanded more than once. With non-negative road times, each
            // node below the cutoff ends at its shortest travel time.
            ArrayDeque<Node> pending = new ArrayDeque<Node>();
            pending.add(origin);
            while (!pending.isEmpty()) {
            origin = pending.poll();
               
            float d0=origin.getDistance();
            
            // for each successor road and the node at its other end
            for (int i=0;i<origin.nbSuccessors();i++) {
                RoadNodePair rn = origin.getNthSucc(i);
                // Candidate time through this road; it is compared with bounds[nbBounds-1], so at
                // least one bound must be configured.
                float d1=d0+rn.road.getTime();

                // Every neighbour scanned joins the result set even if its distance does not
                // improve; a repeated add is only counted. The origin itself joins when a
                // neighbour's road back to it is scanned. A node improved to a time at or past the
                // last bound is recorded but not queued, which is where the search stops. For
                // example, with last bound 5, origin→A time 3 and A→B time 4, A gets 3 and is
                // queued, while B gets 7 and is only recorded.
                Node n=rn.node;
                // add to the set
                if (!nodesWithinHorizon.add(n))
                    nbDuplicateNodesWithinHorizon++;
                // if the node update succeeded and the last bound is not reached, queue it
                if (n.setDistance(d1)) 
                    if (!(d1>=bounds[nbBounds-1]))
                        pending.add(n);
            }
            }
        }

        /**
         *  Computes the distances from the origin and returns one list of OMPoints per bound
         */
        public OMGraphicList generateIsochronesSets(float latOrigin, float lonOrigin, OMGraphicList omText) {
            
            // Nearest node with no distance limit, so the origin snaps to the graph however far
            // away the point is; with no node found, every set comes back empty.
            Node origin = findClosest(latOrigin, lonOrigin);
            
            // The reset must come before the origin is set to 0, or the reset would undo it.
            resetNodes();
            if (origin!=null) origin.setDistance(0);
            // The counter is cleared after the origin's own update, so the logged count covers
            // only propagation.
            nbSetDistance=0;
            
            if (origin!=null) markNodesWithDist(origin);

            // One list per active bound, always nbBounds of them even when empty, so callers can
            // index by bound.
            OMGraphicList[] sets = new OMGraphicList[nbBounds];

            for (int b=0;b<nbBounds;b++)
                sets[b]= new OMGraphicList();
            
            // mark all
            for (Node node : nodesWithinHorizon) {
                // Nodes whose time reaches the last bound get index nbBounds and are left out.
                int bound=getDistanceBound(node.getDistance());
                if (bound<nbBounds) {
                    Debug.message("IsochroneLayer","isochrone: "+bound+" "+node);
                    // Each point, and each optional label, takes the colour of its bound.
                    sets[bound].add(node.getOMPoint(boundsColors[bound]));
                    if (omText!=null)
                        omText.add(node.getGraphic(boundsColors[bound]));
                }
            }
            StringBuffer counts=new StringBuffer();

            // Sublists are added in bound order: element 0 holds times below bounds[0], and
            // element i holds times in [bounds[i-1], bounds[i]).
            OMGraphicList omgraphics = new OMGraphicList();
            for (int i = 0; i < nbBounds; i++) {
                omgraphics.add(sets[i]);
                counts.append(" ["+i+"]="+sets[i].size());
            }
            
            Debug.message("IsochroneLayer", "[IsochroneLayer] generateIsochronesSets " +
                    "origin:"+origin+", "+nbBounds+" bound(s), "+
                    nodesWithinHorizon.size()+" nodes within horizon ( "+nbDuplicateNodesWithinHorizon+ " duplicates tentatives), "+
                    nbSetDistance+" modif nodes / "+roads.size()+" roads + "+nodes.size()+" nodes"+
                    " => points sets "+counts);

            return omgraphics;
        }

        /* inner classe GraphStructContainer.Road */
        public class Road {
            /** the graphic representation */
            private OMGraphicList rep;
            /** reference time */
            private float time;

            /** constructor */
            public Road(OMGraphicList road, float t) {
                // rep is the same object added to roadsGraphicList, so setColor changes what is
                // drawn.
                rep = road;
                // The time is fixed at construction, from the speeds in effect when the graph was
                // built.
                time = t;
            }

            /** returns the graphic representation */
            public OMGraphicList getGraphic() {
                return rep;
            }

            /**return time */
            public float getTime() {
                return time;
            }

            /** road color */
            public void setColor(Color c) {
                rep.setLinePaint(c);
            }

            /** to string */
            @Override
            public String toString() {
                // Recomputes the ends from the geometry without creating nodes, so an end that no
                // longer matches a node prints as null.
                Node[] extremities=getNodes(rep,false);
                return "{ "+extremities[0]+", "+extremities[1]+" }";
            }
        }
        /* fin inner classe GraphStructContainer.Road */


        /**
         * the small inner (and struct-like) classe holding Node + Road
         */
        public class RoadNodePair {
            /**
             * One adjacency entry: the road and the node at its far end.
             */
            public Node node;
            public Road road;
            RoadNodePair(Road r, Node n) {
                road=r;
                node=n;
            }
        } // fin de la class interne RoadNodePair

        /**
         * inner classe for nodes of the road graph.
         */
        public class Node {
            /** lat/lon */
            private float lat, lon;
            /** distance from the origin if set, Float.MAX_VALUE else */
            private float distance;
            /** list of pair of (road,child Node on this road) for relaxation */
            private ArrayList<RoadNodePair> succ;

            /**
             * This constructor leaves succ null and distance 0; addNode uses the lat/lon
             * constructor below.
             */
            Node() {}

            /** constructor */
            Node(float lat, float lon) {
                this.lat = lat;
                this.lon = lon;
                succ = new ArrayList<RoadNodePair>();
                // Float.MAX_VALUE marks a node not yet reached; reset restores it.
                distance = Float.MAX_VALUE;
            }

            /** to string */
            @Override
            public String toString() {
                return "[" + lat + ", " + lon + "] " + distance;
            }

            /** returns the latitude */
            public float getLatitude() {
                return lat;
            }

            /** returns the longitude */
            public float getLongitude() {
                return lon;
            }

            /** returns the number of neighbors */
            public int nbSuccessors() {
                return succ.size();
            }

            /** adds a successor (a neighbor) */
            public void addSucc(Road road, Node node) {
                succ.add(new RoadNodePair(road, node));
            }

            /** get successor */
            public RoadNodePair getNthSucc(int i) {
                return succ.get(i);
            }

            /** get distance */
            public float getDistance() {
                return distance;
            }

            /** updates the distance if smaller and returns true */
            public boolean setDistance(float d) {
                // The comparison is strict, so an equal time is not an improvement and a tie does
                // not queue the node again; each accepted update adds one to the layer's
                // nbSetDistance.
                if (d < distance) {
                    nbSetDistance++;
                    distance = d;
                    return true;
                } else return false;
            }

            /** just reset distance */
            public void reset() {
                distance = Float.MAX_VALUE;
            }

            /** get OMText graphic */
            public OMGraphic getGraphic(Color c) {
                // The label shows the distance with at most two decimals, for example 5.2166
                // becomes [5.22].
                String label="["+myDF.format(distance)+"]";

               
                OMText omt = new OMText(lat, lon, label, 0);

               
                if (c!=null) omt.setLinePaint(c);
               
                return omt;

            }

            /** returns a point to draw */
            public OMPoint getOMPoint(Color c) {
                // Outline and fill use the same colour.
                OMPoint point = new OMPoint(lat, lon);
                point.setLinePaint(c);
                point.setFillPaint(c);
                return point;
            }
        } // fin de la class interne Node
    } // fin de la class interne GraphStructContainer



    /** GENERATION DES ROUTES ET ISOCHRONES */

    @Override
    public synchronized OMGraphicList generateGraphics() {
        // Rebuilds the whole graph and the isochrones on each call through generateIsochronesSets;
        // synchronized so two generations do not interleave on the shared graphStruct and
        // roadsGraphicList fields.
        Debug.message("IsochroneLayer", this+" generateGraphics()");
        
        OMGraphicList omgraphics=new OMGraphicList();

        // Without a projection nothing can be placed, so an empty list is returned.
        Projection proj = getProjection();
        if (proj == null) {
            return omgraphics;
        }

        // Passed on as the label collector; generateIsochronesSets adds distance labels only when
        // it is non-null.
        OMGraphicList nodesAsOMText = null;

        // append isochrones
        omgraphics.add(generateIsochronesSets(nodesAsOMText));
       
        // debug display
        if (Debug.debugging("IsochroneLayer")) {
            
            // start point
            omgraphics.add(graphStruct.findClosest(latOrigin, lonOrigin).getGraphic(Color.magenta));
            
            if (nodesAsOMText!=null)
                omgraphics.add(nodesAsOMText);

            // Debug mode also draws every road graphic, which are the same objects the graph's
            // roads hold.
            omgraphics.add(roadsGraphicList);

            Debug.message("IsochroneLayer",this+" adding "+roadsGraphicList.size()+" roads.");
            
        }
            // Projects everything added, the isochrone points and any debug graphics, for the
            // current view.
            omgraphics.generate(proj);
            Debug.message("IsochroneLayer",this+" generate "+omgraphics.size()+" graphics.");

        return omgraphics;
    }

    public OMGraphicList generateIsochronesSets() {
        return generateIsochronesSets(null);
    }

    /**
     *  append Isochrones
     */
    public OMGraphicList generateIsochronesSets(OMGraphicList nodesAsOMText) {
        Debug.message("IsochroneLayer", this+" first time graphic generation, could take some time ...");

        // With no storage iterator there is no graph to build; an empty list comes back and
        // graphStruct keeps its previous value.
        if (dataStorageIterator == null) {
            return new OMGraphicList();
        }

        // generate "isochrone sets"
        graphStruct = new GraphStructContainer();
        // A new graph and road list replace the previous ones on every call, so speed and data
        // changes are picked up at the cost of a full reload.
        roadsGraphicList = new OMGraphicList();
        
        // on peut aussi dessiner les rues...
        for (Iterator<GraphStructContainer.Road> it = graphStruct.roadIterator(); it.hasNext();)
            roadsGraphicList.add(it.next().getGraphic());

        Debug.message("IsochroneLayer", this+" graph structure created.");

        // Uses the origin fields as they are at this moment; see setOrigin.
        OMGraphicList isochroneSets=graphStruct.generateIsochronesSets(latOrigin, lonOrigin, nodesAsOMText);
        
        Debug.message("IsochroneLayer", this+" "+isochroneSets.size()+" isochrone sets created.");
       
        return isochroneSets;
    }


    public OMGraphicList getRoadsGraphicList() {
        return roadsGraphicList;
    }

    /**
     * Generate one OMDataLocation per non-empty isochrone set,
     * holding its points and their bounding box (envelope).
     */
    public ArrayList<OMDataLocation> generateIsochronesSetsAsOMDataLocation(OMGraphicList isochroneSets) {

        // Null means compute fresh sets, which also rebuilds the graph.
        if (isochroneSets==null)
            isochroneSets=generateIsochronesSets(null);

        ArrayList<OMDataLocation> isochroneOMDLSets=new ArrayList<OMDataLocation>();

        // Expects isochroneSets to hold at least nbBounds sublists in bound order, as
        // generateIsochronesSets returns them; empty sets are skipped, so an index in the result
        // need not equal its bound index.
        for (int i=0;i<nbBounds;i++) {
            OMGraphicList omg = (OMGraphicList) isochroneSets.getOMGraphicAt(i);
            if (omg.size()!=0) {
                OMPoint omp = (OMPoint) omg.getOMGraphicAt(0);
                // BoundingBox takes longitude before latitude; it starts as the first point and
                // grows to cover every point in the set.
                BoundingBox bb=new BoundingBox(omp.getLon(),omp.getLat(),omp.getLon(),omp.getLat());
                for (Iterator it=omg.getTargets().iterator();it.hasNext();) {
                    omp = (OMPoint) it.next();
                    bb.extendTo(omp.getLon(),omp.getLat());
                }
                // The set's point list itself becomes the location's graphic.
                OMDataLocation omdl = new OMDataLocation(omg,null,bb);
                isochroneOMDLSets.add(omdl);
            }
        }
        return isochroneOMDLSets;
    }

    /* Is the storage ready (present and not empty) */
    public boolean isStorageReady() {
        // Ready means an iterator exists, it has a storage, and that storage reports a positive
        // count.
        if (dataStorageIterator==null)
            return false;
        if (dataStorageIterator.getDataStorage()==null)
            return false;
        if (dataStorageIterator.getDataStorage().getCount()<=0)
            return false;

        return true;
    }


    /** debug */
    public static void printOMPoly(OMPoly omg,String mess) {
        // Collects each raw radian coordinate, converted to degrees, into a comma-separated
        // buffer.
        double[] coords = omg.getRawllpts();
        StringBuffer sb=new StringBuffer();
        for (int i = 0; i < coords.length; i++) {
            sb.append(ProjMath.radToDeg(coords[i])+",");
        }
    }

    /** debug without message */
    public static void printOMPoly(OMPoly omg) {
        printOMPoly(omg,"");
    }

}
