package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.OMGraphic;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Minimal class for object that are shared by all type of data. The idea
 * behind this class is to have an homoginius structure for all data storage
 * implementations.
 *
 *
 */
public class DataObject implements Comparable<DataObject> {

    /**
     * Maps a data column name to its value. omdls maps a geometry column name to its location.
     */
    private Map<String, Object> datas = null;

    private Map<String, OMDataLocation> omdls = null;

    protected Map<String, Object> getDatas() {
        return datas;
    }

    protected Map<String, OMDataLocation> getOmdls() {
        return omdls;
    }

    public DataObject() {
        datas = new HashMap<String, Object>();
        omdls = new HashMap<String, OMDataLocation>();
    }

    /**
     * Constructor of a DataObject. This requires a map of datas and locations
     * to be created.
     * 
     * @param datas
     *            the map of datas for this object.
     * @param omdls
     *            the map of omdataloations for this object.
     */
    public DataObject(Map<String, Object> datas,
            Map<String, OMDataLocation> omdls) {
        // The given maps are kept as they are, not copied. Later changes through this object show
        // up in the caller's maps, and the reverse.
        this.datas = datas;
        this.omdls = omdls;
    }

    /**
     * Return the data associated to the given key.
     * 
     * @param index
     *            the key of data in this examinated object.
     * @return a data corresponding to the given identifier in this data
     *         container or null if the corresponding identifier can't be found.
     */
    public Object getData(String index) {
        return datas.get(index);
    }

    /**
     * Put the given data in the container using the given key. Can erase an
     * object if the key already exists.
     * 
     * @param index
     *            the key of data in this container.
     * @param data
     *            the value to be put in this container.
     * @return true if all is ok and false if not.
     */
    public boolean addData(String index, Object data) {
        // Returns false only if the backing map's put throws, for example a map passed in that
        // refuses changes. With the HashMap from the no-arg constructor this always returns true.
        try {
            datas.put(index, data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Return the location for the given index in the examinated object.
     * 
     * @param index
     *            the key of location to be retrieved.
     * @return a corresponding omdl container or null if the index can't be
     *         found.
     */
    public OMDataLocation getOMDataLocation(String index) {
        return omdls.get(index);
    }

    /**
     * Put the given location in this container. The location can be retrieves
     * thank's to the given key.
     * 
     * @param index
     *            the key that is linked to the given omdl in this container.
     * @param omdl
     *            the omdatalocation that is going to be put in this container.
     * @return true if it is if ok and false if not.
     */
    public boolean addOMDataLocation(String index, OMDataLocation omdl) {
        try {
            omdls.put(index, omdl);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Remove the OMDataLocation associated with "index" in this DataObject.
     * @param index The index of the OMDataLocation to be removed from the structure.
     */
    public void removeOMDataLocation(String index) {
        OMDataLocation omdl = omdls.remove(index);
        
    }

    /**
     * Copy all datas and locations from the given object to this object.
     * 
     * @param obj
     *            the object to be copied into this one
     */
    public void putAll(DataObject obj) {
        datas.putAll(obj.getDatas());
        omdls.putAll(obj.getOmdls());
    }

    @Override
    public String toString() {
        return "DataObject <" + datas + omdls + ">";
    }

    public String toHTML() {
        StringBuffer ret = new StringBuffer("<html><body><table>");
        // Entries with a null value are left out of the table. Numbers use the default locale's
        // number format, so 1234.5 may show as "1,234.5" or "1 234,5".
        for (Map.Entry<String, Object> entry : this.getDatas().entrySet()) {
            String key = entry.getKey();
            Object o = entry.getValue();
            if (o == null) {
                continue;
            }
            String s;
            if (o instanceof Number) {
                NumberFormat df = NumberFormat.getNumberInstance();
                s = df.format((Number) o);
            } else {
                s = o.toString();
            }

            ret.append("<tr><td><b>" + key + "</b></td><td> " + s + " </td></tr>");
        }
        ret.append("</table></body></html>");
        return ret.toString();
    }

    @Override
    public int hashCode() {
        // Equal objects get the same hash: both are built from the contents of datas and omdls,
        // and equals compares those same contents.
        int h = datas.hashCode() + omdls.hashCode();
        return h;
    }

    @Override
    public boolean equals(Object o) {
        DataObject odo = (DataObject) o;
        if (!omdls.equals(odo.omdls)) {
            return false;
        }
        // An empty datas map equals only another empty one.
        if (datas.size() == 0) {
            return odo.datas.size() == 0;
        } else if (odo.datas.size() != datas.size()) {
            return false;
        }
        for (Map.Entry<String, Object> e : datas.entrySet()) {
            Object oo = odo.datas.get(e.getKey());
            // A null value matches only when the other object holds the same key with a null
            // value. A missing key does not count as a match.
            if (e.getValue() == null) {
                if (oo == null && odo.datas.containsKey(e.getKey())) {
                    continue;
                }
            } else if (e.getValue().equals(oo)) {
                continue;
            }
            return false;
        }
        return true;
    }
    /**
     * Static and shared by every DataObject. Set it before sorting, since every compareTo call
     * reads it.
     */
    public static String sortParameter;

    @Override
    public int compareTo(DataObject dObj) {
        // With no sort column, all objects compare equal.
        if (sortParameter == null) {
            return 0;
        }
        Object data0 = getData(sortParameter);
        Object data1 = dObj.getData(sortParameter);
        // A missing or null value sorts before any present value.
        if (data0 == null || data1 == null) {
            return data0 == null ? (data1 == null ? 0 : -1) : 1;
        }
        // Mixed numeric types compare by value, so Integer 2 sorts before Double 10.5. Any other
        // pair compares as text, so "10" sorts before 9 because "10" < "9".
        if (data0 instanceof Number && data1 instanceof Number) {
            return Double.compare(((Number) data0).doubleValue(), ((Number) data1).doubleValue());
        } else {
            return data0.toString().compareTo(data1.toString());
        }

    }

    /**
     * Matches by identity, not equals. Returns the key of the first matching location in hash
     * order, or null when no location holds this graphic.
     */
    public String getGeometryColumnName(OMGraphic omg) {
        for (Map.Entry<String, OMDataLocation> entry : this.getOmdls().entrySet()) {
            if (entry.getValue().getOMGraphic() == omg) {
                return entry.getKey();
            }

        }
        return null;
    }
}
