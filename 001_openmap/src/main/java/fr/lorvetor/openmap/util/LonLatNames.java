package fr.lorvetor.openmap.util;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class that extracts Longitude/Latitude/Bounding Box/Centroid information 
 * from a collection of names. This class "understands" the conventions
 * for defining names for these components and is thus able to extract
 * longitude, latitude, bounding boxes and centroids. For instance assuming
 * that the collection of names is:
 * longitude, latitude, bounding_Guyane, centroid_Guyane, bounding_foo,
 * centroid_fooBar, weight 
 *
 * Then the collection is interpreted as:
 * - longitude and latitude define the corresponding coordinates
 * - bounding_Guyane and centroid_Guyane share the same suffix (Guyane)
 * - bounding_foo and centroid_fooBar have different suffixes
 * - weight is not a geographic name
 * 
 * see getLonLatType() and the member names (e.g. bounding_, centroid_,
 * geometry_) that provide the lookup convention names.
 */

public class LonLatNames {

    /**
     * Column names are lower-cased before matching, so these keys must stay lower-case. The last
     * three end in '_', which changes how extractSuffix splits them.
     */
    private static String longitude = "longitude";
    private static String latitude = "latitude";
    private static String geometry = "geometry_";
    private static String centroid = "centroid_";
    private static String bounding = "bounding_";
    /**
     * types of locations
     */
    public static String LON = "lon";
    public static String LAT = "lat";
    public static String GEOM = "geom";
    public static String CENTR = "centr";
    public static String BBOX = "bbox";
    /**
     * The list of lon/lat col names.
     */
    private ArrayList<String> lonLatNames = new ArrayList<String>();
    /**
     * lonLatNamesMap is a hashmap that returns what to consider as lon/lat:
     * lonLatNamesMap["guyane"]["centr"] = "centroid_Guyane"
     * lonLatNamesMap[""]["lon"] = "Longitude"...
     * The keys are given by getLonLatType.
     * @see getLonLatType.
     */
    private Map<String, Map<String, String>> lonLatNamesMap = new HashMap<String, Map<String, String>>();

    public LonLatNames() {
    }

    /**
     * Extract common prefix
     * Returns the length of the common prefix between two strings
     * common means the same beginning:
     * "foo" is a prefix of "foobar" and so is "foo_3" but
     * "foo" is not a prefix of "_foobar" nor of "_foo"
     * @param name1 a string
     * @param name2 another string
     * @return 
     */
    public static int commonPrefix(String name1, String name2) {
        // Counts equal leading characters: ("longitude", "long_x") gives 4, and ("abc", "xbc")
        // gives 0.
        int n;
        for (n = 0; n < name1.length() && n < name2.length(); n++) {
            if (name1.charAt(n) != name2.charAt(n)) {
                break;
            }
        }
        return n;
    }

    /**
     * given a prefix, e.g. longitude and a name, e.g. longitude_0 or longitude
     *  returns the suffix (e.g 0 or the empty string) respectivelly
     *  Returns null if fewer than 3 characters are common or if the common
     *  part neither ends with nor is followed by '_'
     * @param prefix
     * @param name
     * @return 
     */
    public static String extractSuffix(String prefix, String name) {
        // At least 3 matching characters are required, so "lon" and "lat" are recognized but "lo"
        // is not.
        int n = commonPrefix(prefix, name);
        if (n < 3) {
            return null;
        }
        // Any name of 3 or more characters that is a prefix of the key matches with an empty
        // suffix, for example "long" or "centroid".
        if (name.length() == n) {
            return "";
        }
        // Keys ending in '_' already hold the separator, so "centroid_guyane" gives "guyane".
        if (n == prefix.length() && prefix.charAt(n - 1) == '_') {
            return name.substring(n);
        }
        // Otherwise the name must continue with '_' where matching stopped: "longitude_0" gives
        // "0" and "lon_x" gives "x", while "longitudex" and "lonx" give null.
        if (name.charAt(n) != '_') {
            return null;
        }
        return name.substring(n + 1);
    }

    /**
     * Each call appends one lonLatNames entry, keeping the list aligned with column order. A
     * second column with the same suffix and type replaces the first in the map.
     */
    private void addSuffix(String name, String suffix, String ll) {
        lonLatNames.add(suffix);
        // update lonLapNameMap
        Map<String, String> llNames = lonLatNamesMap.get(suffix);
        if (llNames == null) {
            llNames = new HashMap<String, String>();
        }
        llNames.put(ll, name);
        lonLatNamesMap.put(suffix, llNames);
    }

    /**
     * if colName is a geographic name (longitude, latitude, geometry_foo...)
     * it updates lonLatNames and returns the the domain (see below for keys).
     * A geographic name is either: 
     * longitude...
     * latitude...
     * geometry_XXX
     * centroid_XXX
     * bounding_XXX
     * @return the domain for colName: "lon", "lat", "geom", "centr", "bbox",
     * respectively for longitude and latitude, geometry_..., centroid_..., bounding_...
     * If colName is not an OM name, the symbol "-" is put in the corresponding
     * field of lonLatNames and null is returned
     * @param colName The field name
     */
    public String getLonLatType(String colName) {
        String suffix;
        // The suffix comes from the lower-cased name, but the stored column name keeps its case:
        // "Longitude_Foo" gives lonLatNamesMap["foo"]["lon"] = "Longitude_Foo".
        String name = colName.toLowerCase();
        if ((suffix = extractSuffix(longitude, name)) != null) {
            addSuffix(colName, suffix, LON);
            return LON;
        } else {
            if ((suffix = extractSuffix(latitude, name)) != null) {
                addSuffix(colName, suffix, LAT);
                return LAT;
            } else if ((suffix = extractSuffix(geometry, name)) != null) {
                addSuffix(colName, suffix, GEOM);
                return GEOM;
            } else if ((suffix = extractSuffix(centroid, name)) != null) {
                addSuffix(colName, suffix, CENTR);
                return CENTR;
            } else if ((suffix = extractSuffix(bounding, name)) != null) {
                addSuffix(colName, suffix, BBOX);
                return BBOX;
            }
        }
        // Non-geographic columns still take a slot so that index i stays column i. This requires
        // one call per column, in column order.
        lonLatNames.add("-");
        return null;
    }

    /**
     * get the suffix of the i th column if it is a geo column, else "-"
     * @param i
     * @return 
     */
    public String getLonLatName(int i) {
        return lonLatNames.get(i);
    }

    /**
     * get the suffix corresponding to the name of a column if it is a geo column
     * @param  colName  name of the column
     * @return  the suffix of the column, or null if colName is not a column
     * containing geographic data
     */
    public String getLonLatName(String colName) {
        // Returns the first suffix whose map holds colName, comparing in the original case.
        for (Map.Entry<String, Map<String, String>> entry : lonLatNamesMap.entrySet()) {
            Map<String, String> map = entry.getValue();
            if (map.containsValue(colName)) {
                return entry.getKey();
            }
        }
        return null;
    }
    private HashMap<String, Double> lonMap = new HashMap<String, Double>();
    private HashMap<String, Double> latMap = new HashMap<String, Double>();

    /**
     * The maps are replaced only when columns have been registered, so each data object starts
     * without the previous one's coordinates.
     */
    private void initCentroidMap() {
        if (lonLatNames.size() > 0) {
            lonMap = new HashMap<String, Double>();
            latMap = new HashMap<String, Double>();
        }
    }

    // CSVDataStorages (e.g.) know about columns and numbers but not about names
    // This method require that the structure of the lonLatNames array has 
    // alrteady been constructed.

    /**
     * putLon reads integer i as a lon column and associates the lon with
     * the corresponding suffix
     * this method require that the structure of the lonLatNames array 
     * has already been constructed.
     * @param i
     * @param token 
     * @throws NumberFormatException
     */
    public void putLon(int i, Object token) throws NumberFormatException {
        String name = getLonLatName(i);
        if ("_".equals(name)) {
            return;
        }
        // Double tokens are stored as they are; others are parsed from their text, so "3.5" gives
        // 3.5 and "3,5" throws NumberFormatException.
        lonMap.put(name, (token instanceof Double) ? (Double) token : new Double(token.toString()));
    }

    /**
     * @see putLon
     * @param i
     * @param token
     * @throws NumberFormatException
     */
    public void putLat(int i, Object token) throws NumberFormatException {
        String name = getLonLatName(i);
        if ("_".equals(name)) {
            return;
        }
        latMap.put(name, (token instanceof Double) ? (Double) token : new Double(token.toString()));
    }

    public void putLon(String suffix, Object token) throws NumberFormatException {
        lonMap.put(suffix, (token instanceof Double) ? (Double) token : new Double(token.toString()));
    }

    public void putLat(String suffix, Object token) throws NumberFormatException {
        latMap.put(suffix, (token instanceof Double) ? (Double) token : new Double(token.toString()));
    }

    /**
     * A centroid exists only when both a lon and a lat value were put for the suffix since the
     * last reset.
     */
    private Centroid getCentroid(String name) {
        Double lon = lonMap.get(name);
        Double lat = latMap.get(name);
        if (lon == null || lat == null) {
            return null;
        } else {
            return new Centroid(lon, lat);
        }
    }

    /**
     * put centroids in current dataObject and reset maps
     * @param dataObject 
     */
    public void putCentroids (DataObject dataObject) {
        // Centroids are stored under "lonColumn/latColumn" and the values are then cleared, so
        // putLon and putLat must be called again for the next data object.
        for (String lonLatName : lonLatNames) {
            Centroid centroid = getCentroid(lonLatName);
            if (centroid != null) {
                dataObject.addOMDataLocation(mkLonLatName(lonLatName), new OMDataLocation(null, centroid, null));
            }
        }
        initCentroidMap();
    }

    private String mkLonLatName(String n) {
        Map<String, String> lonLatMap = lonLatNamesMap.get(n);
        // Needs a non-null map for n. A missing side shows up as the text "null", as in
        // "Longitude/null".
        return lonLatMap.get(LON) + "/" + lonLatMap.get(LAT);
    }

    /**
     * return names for geographical objects 
     * names are typically "Longitude/Latitude" (see DataObject)
     */
    public ArrayList<String> getOMGraphicNames() {
        ArrayList<String> omGraphicNames = new ArrayList<String>();
        // omGraphicNames are given only for keys starting with a valid name (not -)
        for (String lonLatName : lonLatNamesMap.keySet()) {
            if (!"-".equals(lonLatName)) {
                if (lonLatNamesMap.get (lonLatName) != null) {
                    omGraphicNames.add(mkLonLatName(lonLatName));
                }
            }
        }
        return omGraphicNames;
    }

    /**
     * return the set of lon/lat suffixes
     * @return 
     */
    public Set<String> getLonLatNamesSuffixes() {
        // This is the live key set, so removing from it changes the map. It still contains
        // suffixes cleared by checkAndCleanUp.
        return lonLatNamesMap.keySet();
    }

    /**
     * return true if there is at least one valid geographic column
     * @return 
     */
    public boolean hasValidLonLatNamesSuffixes() {
        // Suffixes whose entry checkAndCleanUp set to null do not count.
        for (Map.Entry<String,Map<String,String>> entry : lonLatNamesMap.entrySet()) {
            if (entry.getValue() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * return the name of a lon coordinate given a suffix
     * For instance: getLonName("foo") returns "longitude_foo"
     *
     * @param suffix 
     * @return 
     */
    public String getLonName(String suffix) {
        // The suffix must be present with a non-null entry, or this throws NullPointerException.
        return lonLatNamesMap.get(suffix).get(LON);
    }

    /**
     * @see getLonName
     * @param suffix
     * @return 
     */
    public String getLatName(String suffix) {
        return lonLatNamesMap.get(suffix).get(LAT);
    }

    @Override
    public  String toString () {
        return lonLatNames.toString() + " " + lonLatNamesMap.toString();
    }

    /**
     * A suffix needs both a lon and a lat column. Otherwise its entry is set to null, with the key
     * kept, and its columns in lonLatNames become "-"; a lone centroid_Guyane leaves suffix
     * "guyane" cleared. setValue, unlike removal, keeps the entrySet iteration valid.
     */
    public void checkAndCleanUp() {
        for (Map.Entry<String, Map<String, String>> entry : lonLatNamesMap.entrySet()) {
            Map<String, String> lonLatMap = entry.getValue();
            if (lonLatMap.get(LON) == null || lonLatMap.get(LAT) == null) {
                // remove incorrect lon/lat
                entry.setValue(null);
                // remove column names in array 
                String name = entry.getKey();

                for (int i=0;i<lonLatNames.size();i++) {
                    if (name.equals(lonLatNames.get(i))) {
                        lonLatNames.set(i, "-");
                    }
                }
            }
        }
    }

    /**
     * check if name is the concatenation of a lon and lat name
     * and the lon and lat have corresponding suffixes
     * @param name
     * @return 
     */
    public static boolean isAGeometryLonLatName (String name) {
        // "Longitude_a/Latitude_a" and "lon/lat" give true, while "longitude/latitude_a" gives
        // false. Any name without exactly one '/' also gives false.
        if (name == null) {
            return false;
        }
        String suffix1, suffix2;
        name = name.toLowerCase();
        String[] dataColumnNames = name.split("/");
        if (dataColumnNames.length != 2) return false;
        // check wether dataColumns have coordinate(s)
        if ((suffix1 = extractSuffix(longitude, dataColumnNames[0])) == null) {
            return false;
        }
        if ((suffix2 = extractSuffix(latitude, dataColumnNames[1])) == null) {
            return false;
        }
        return suffix1.equals(suffix2);
    }

    /**
     * test wether omColumnNames contains colName in dataColumNames
     * e.g. if colName = longitude, test wether omColumnNames contains "longitude/latitude"
     * latitude corresponding to longitude is searched in dataColumnNames
     * @param colName
     * @param dataColumnNames
     * @param omColumnNames
     * @return 
     */
    public static String getLonLatName(String colName, String[] dataColumnNames, String[] omColumnNames) {
        // Suffixes match case-insensitively, but g must equal lon + "/" + lat in the original
        // case. For "Longitude_a" with "Latitude_a" among the data columns,
        // "Longitude_a/Latitude_a" is returned. A name that is neither lon nor lat gives null.
        String colname = colName.toLowerCase();
        String lonSuffix = extractSuffix(longitude, colname);
        String prefix;
        if (lonSuffix != null) {
            prefix = colName + "/";
            for (String g : omColumnNames) {
                if (g.startsWith(prefix)) {
                    for (String lat : dataColumnNames) {
                        String latSuffix = extractSuffix(latitude, lat.toLowerCase());
                        if (lonSuffix.equals(latSuffix) && g.equals (prefix + lat)) {
                            return g;
                        }
                    }
                }
            }
            return null;
        } else {
            String latSuffix = extractSuffix(latitude, colname);
            if (latSuffix == null) {
                return null;
            }
            String suffix = "/" + colName;
            for (String g : omColumnNames) {
                if (g.endsWith(suffix)) {
                    for (String lon : dataColumnNames) {
                        String lonSuffix1 = extractSuffix(longitude, lon.toLowerCase());
                        if (latSuffix.equals(lonSuffix1) && g.equals (lon + suffix)) {
                            return g;
                        }
                    }
                }
            }
            return null;
        }
    }

}
