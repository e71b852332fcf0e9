/*
 * Holds one record as two maps keyed by attribute name: raw values and OMDataLocation entries.
 * Equality and hashing use both maps, while natural ordering compares only the value under the
 * class-wide sortParameter, so sorting with compareTo depends on that static being set first.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.OMGraphic;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * A data record: attribute values and their map locations, keyed by attribute name.
 */

public class DataObject implements Comparable<DataObject> {
	/**
	 * Shared by every DataObject; compareTo reads it, so changing it changes the order for all
	 * records.
	 */
	public static String sortParameter;
  private Map<String, Object> datas = null;
  private Map<String, OMDataLocation> omdls = null;

  protected Map<String, Object> getDatas() {return datas;}
  protected Map<String, OMDataLocation> getOmdls() {return omdls;}

    public DataObject() {
	datas = new HashMap<String, Object>();
	omdls = new HashMap<String, OMDataLocation>();
    }

    /**
     * Keeps the given maps themselves, so later changes through either reference are seen by both.
     */
    public DataObject(Map<String,Object> datas, Map<String,OMDataLocation> omdls) {
	this.datas = datas;
	this.omdls = omdls;
    }

    public Object getData(String index) {
      return datas.get(index);
    }

    /**
     * Returns false instead of throwing when the map's put fails.
     */
    public boolean addData(String index, Object data) {
	try {
	    datas.put(index,data);
	    return true;
	} catch (Exception e) {
	    return false;
	}
    }

    public OMDataLocation getOMDataLocation(String index) {
	return omdls.get(index);
    }
    public boolean addOMDataLocation(String index, OMDataLocation omdl) {
	try {
	    omdls.put(index,omdl);
	    return true;
	} catch (Exception e) {
	    return false;
	}
    }	

	public void removeOMDataLocation(String index){
		OMDataLocation omdl = omdls.remove(index);
	}

    /**
     * Entries of obj replace existing ones with the same key.
     */
    public void putAll(DataObject obj) {
	datas.putAll(obj.getDatas());
	omdls.putAll(obj.getOmdls());
    }

    public String toString() {
	String result = "DataObject <"  + datas + omdls + ">";
	return result;
    }

  public String toHTML() {
  StringBuffer ret = new StringBuffer("<html><body><table>");

  for (Map.Entry<String, Object> entry : getDatas().entrySet()) {
    String key = entry.getKey();
    Object o = entry.getValue();
    String s;
    // Numbers are formatted with the default locale's number format; row order follows the map's
    // iteration order.
    if (o instanceof Number) {
      NumberFormat df = NumberFormat.getNumberInstance();
      s = df.format((Number)o);
    } else
      s = String.valueOf(o);

    ret.append("<tr><td><b>" + key + "</b></td><td> " + s + " </td></tr>");
  }

  ret.append("</table></body></html>");

  return ret.toString();
 }

    public int hashCode() {
	int h = datas.hashCode() + omdls.hashCode();
	return h;
    }

    /**
     * Same size plus every key of this map found in the other with an equal value means the key
     * sets match too. A null value matches only a null stored under the same key: {a=null} and
     * {b=1} have equal sizes but differ.
     */
    public boolean equals(Object o) {
	DataObject odo = (DataObject) o;
	if (!omdls.equals(odo.omdls))
	    return false;
	if (datas.size() == 0) {
	    if (odo.datas.size() == 0)
		return true;
	    else
		return false;
	} else if (odo.datas.size() != datas.size())
	    return false;
	else {
	    for (Map.Entry<String,Object> e : datas.entrySet()) {
		Object oo = odo.datas.get(e.getKey());
		if (e.getValue() == null)
		    if (oo == null && odo.datas.containsKey(e.getKey())) {}
		    else return false;
		else if (e.getValue().equals(oo)) {}
		else return false;
	    }
	    return true;
	}
    }

	@Override
	public int compareTo(DataObject dObj) {
		// With no sort attribute all records compare equal.
		if(sortParameter == null)
			return 0;
		Object data0 = this.getData(sortParameter);
		Object data1 = dObj.getData(sortParameter);

		// Null values sort first; numbers compare by double value and anything else by string, so
		// Integer 9 comes before 10 while the strings "10" and "9" order the other way.
		if(data0 == null || data1 == null)
			return data0 == null ? (data1 == null ? 0 : -1) : 1;
		if(data0 instanceof Number && data1 instanceof Number)
			return Double.compare(((Number)data0).doubleValue(), ((Number)data1).doubleValue());
		else
			return ((data0.toString().compareTo(data1.toString())));
	}

	/**
	 * Return the name of the attribute where the omgraphic was chosen.
	 */
	public String getGeometryColumnName(OMGraphic omg){
		// Matches by identity, so it needs the same OMGraphic instance; null when none matches.
		for (Map.Entry<String, OMDataLocation> entry : getOmdls().entrySet())
			if (entry.getValue().getOMGraphic() == omg)
				 return entry.getKey();
		return null;
	}
}
