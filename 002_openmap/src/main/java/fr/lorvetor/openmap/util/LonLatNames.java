package fr.lorvetor.openmap.util;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Cette classe s'occupe d'analyser les en-têtes des colonnes d'un fichier de données
 * à la recherche d'un couple longitude/latitude (ou de colonnes geometry, centroid,
 * bounding). Un couple longitude/latitude trouvé est associé à un centroïde ajouté
 * aux DataObject lors du chargement.
 */
public class LonLatNames
{
    private static String longitude="longitude";
    private static String latitude="latitude";
    private static String geometry="geometry";
    private static String centroid="centroid";
    private static String bounding="bounding";

    public static String LON="lon";
    public static String LAT="lat";
    public static String GEOM="geom";
    public static String CENTR="centr";
    public static String BBOX="bbox";

    private ArrayList<String> lonLatNames=new ArrayList<String>(); // lon/lat position
    private Map<String,Map<String,String> > lonLatNamesMap=new HashMap<String,Map<String,String> >();

    /**
     * On recherche la longeur du préfixe commun à name1 et name2.
     * @param name1
     * @param name2
     * @return la longeur du préfixe commun à name1 et name2, 0 si aucun.
     */
    private static int commonPrefix(String name1,String name2) {
	// Counts matching leading characters: for "longitude" and "long_x" this gives 4.
	int n=0; for (; n < name1.length() && n < name2.length(); n++)
	    if (name1.charAt(n)!=name2.charAt(n))
		break;
	return n;
    }

    /**
     * On recherche le suffixe de name sachant que prefix est le préfixe commun.
     * @param prefix
     * @param name
     * @return le suffixe (après le '_'), null si aucun.
     */
    private static String extractSuffix(String prefix,String name) {
	int n=commonPrefix(prefix,name);
	// Fewer than 3 matching characters means no match. "lon_a" matches "longitude" with suffix
	// "a", "lat" matches "latitude" with suffix "", and "lonx" gives null because '_' must follow
	// the prefix.
	if (n<3) return null;
	if (name.length()==n) return "";
	if (name.charAt(n)!='_') return null;
	return name.substring(n+1);
    }


    /**
     * Enregistre la colonne name sous le type ll pour le suffixe donné.
     */
    private void addSuffix(String name,String suffix,String ll) {
	// lonLatNames gets one entry per analysed column, in column order, so index i stays aligned
	// with column i.
	lonLatNames.add(suffix);
	// Groups columns by suffix: "Longitude_A" and "lat_A" both go under "a", keyed by LON and LAT,
	// and keep their original case.
	Map<String,String> llNames = lonLatNamesMap.get(suffix);
	if(llNames==null) 
	    llNames = new HashMap<String,String>();
	llNames.put(ll,name);
	lonLatNamesMap.put(suffix,llNames); 
    }

    /**
     * On recherche la présence d'un couple lonLatNames/suffixe dans colName.
     * @param colName
     * @return LON si "longitude_<suffix>", LAT si "latitude_<suffix>",
     * GEOM, CENTR ou BBOX pour les autres préfixes, null si aucun
     */

    public String getLonLatType(String colName)
    {
	// Matching ignores case. Longitude is tested first, then latitude, geometry, centroid and
	// bounding, and the first match wins.
	String name=colName.toLowerCase();
	String suffix=extractSuffix(longitude,name);
	if (suffix!=null) {
	    addSuffix(colName,suffix,LON);
	    return LON;
	}
	suffix=extractSuffix(latitude,name);
	if (suffix!=null) {
	    addSuffix(colName,suffix,LAT); 
	    return LAT;
	}
	suffix=extractSuffix(geometry,name);
	if(suffix!=null){
		addSuffix(colName,suffix,GEOM);
		return GEOM;
	}
	suffix=extractSuffix(centroid,name);
	if(suffix!=null){
		addSuffix(colName,suffix,CENTR);
		return CENTR;
	}
	suffix=extractSuffix(bounding,name);
	if(suffix!=null){
		addSuffix(colName,suffix,BBOX);
		return BBOX;
	}
	// Columns with no match still take a slot, marked "-", to keep the index alignment.
	lonLatNames.add("-");
	return null;
    }

    /**
     * 
     * @param i
     * @return le suffixe du i+1 ème champ lon ou lat
     */

    public String getLonLatName(int i)
    {
	// i is the column position passed to getLonLatType. The result is the suffix, or "-".
	return lonLatNames.get(i);
    }

/**
 *
 * @param colName le nom d'une colonne de donnée
 * @return le nom de la géométrie placée en correspondance (ou plutôt son suffixe)
 */
    public String getLonLatName(String colName)
	{
		// Looks for the original-case column name among the stored names. It returns the suffix,
		// or null if colName was not a matched column.
		for (Map.Entry<String,Map<String,String>> entry : (Set<Map.Entry<String,Map<String,String>>>)lonLatNamesMap.entrySet()) {
			Map<String,String> map = entry.getValue();
			if(map.containsValue(colName))
				return entry.getKey();
		}
		return null;
	}
    
    //******************
    // Centroid management

    private HashMap<String,Double> lonMap=new HashMap<String,Double>();
    private HashMap<String,Double> latMap=new HashMap<String,Double>();

    /**
     * Réinitialise les valeurs lon/lat si des colonnes ont été analysées.
     */
    private void initCentroidMap()
    {
	// Clears the values read for one row so they cannot carry over to the next row.
	if (lonLatNames.size()>0) {
	    // RAZ des Map
	    lonMap=new HashMap<String,Double>();
	    latMap=new HashMap<String,Double>();
	}
    }

    /**
     * Stores the value under the suffix of column i, so the lon and lat columns of the same suffix
     * pair up. A non-numeric token throws NumberFormatException.
     */
    public void putLon(int i,Object token) throws NumberFormatException
    {
	lonMap.put(getLonLatName(i),
		   token instanceof Double? ((Double) token) : new Double(token.toString()));
    }

    public void putLat(int i,Object token) throws NumberFormatException
    {
	latMap.put(getLonLatName(i),
		   token instanceof Double? ((Double) token) : new Double(token.toString()));
    }

    public void putLon(String suffix,Object token) throws NumberFormatException
    {
	lonMap.put(suffix,
		   token instanceof Double? ((Double) token) : new Double(token.toString()));
    }

    public void putLat(String suffix,Object token) throws NumberFormatException
    {
	latMap.put(suffix,
		   token instanceof Double? ((Double) token) : new Double(token.toString()));
    }

    /**
     * Cette méthode retourne un objet Centroid à partir du suffixe du couple lon/lat
     * name sinon retourne null.
     * @param name
     * @return le centroid
     */
    private Centroid getCentroid(String name)
    {
	Double lon=lonMap.get(name);
	Double lat=latMap.get(name);
	// Both halves of the pair must have been read, otherwise there is no centroid.
	return (lon!=null && lat!=null?new Centroid(lon,lat):null);
    }

    /**
     * Ajout aux DataObject les objets valides calculés à partir des couples longitude/latitude.
     * @param dataObject 
     */
    public void putCentroids(DataObject dataObject)
    {
	// Adds a location named after the lon/lat column pair for each suffix with both values. The
	// maps are then reset for the next row.
	for (String name : lonLatNames) {
	    Centroid centroid=getCentroid(name);
	    if (centroid!=null) {
			dataObject.addOMDataLocation(mkLonLatName(name), new OMDataLocation(null,centroid,null));
	    }
	}
	initCentroidMap();
    }

    /**
     * Création du nom du couple lon/lat a partir du suffixe.
     * @param n le nom du suffixe
     * @return le nom du couple
     */
    private String mkLonLatName(String n){
    	Map<String, String> lonLatMap = lonLatNamesMap.get(n);
	// For example, "Longitude_A/lat_A", using the column names as they were read.
	return lonLatMap.get(LON)+"/"+lonLatMap.get(LAT);
    }
    
    /**
     * This method returns the names of all couples lon/lat
     * @return the names of the couples lon/lat
     */
    public ArrayList<String> getOMGraphicNames(){
    	ArrayList<String> omGraphicNames = new ArrayList<String>();
    	for(String lonLatName : lonLatNamesMap.keySet()){
    		if(!"-".equals(lonLatName))
    			omGraphicNames.add(mkLonLatName(lonLatName));
    	}
    	return omGraphicNames;
    }

    public Set<String> getLonLatNamesSuffixes(){return lonLatNamesMap.keySet();}
    public String getLonName(String suffix){return lonLatNamesMap.get(suffix).get(LON);}
    public String getLatName(String suffix){return lonLatNamesMap.get(suffix).get(LAT);}

    public String toString()
    {
	return lonLatNames.toString()+" "+lonLatNamesMap.toString();
    }
    
   
    /**
     * Cette méthode s'occupe de déterminer si le nom d'un géométrie est du format lon/lat.
     * S'il obtient un résultat true, c'est que la géométrie n'a pas été saisie manuellement
     * mais simplement déduite à partir d'un couple lon/lat.
     * @param name le nom de la géométrie
     * @return true si c'est le cas et false si ce n'est pas le cas
     */
    public static boolean isAGeometryLonLatName(String name){
		// Case-insensitive. "longitude_a/latitude_a" is true, while "lon_a/lat_b" is false because
		// the suffixes differ.
		if(name == null) return false;
		name=name.toLowerCase();
		String[] dataColumnNames= name.split("/");
		if(dataColumnNames.length!=2) return false;
		String lonSuffix=extractSuffix(longitude,dataColumnNames[0]);
		if(lonSuffix==null) return false;
		String latSuffix=extractSuffix(latitude,dataColumnNames[1]);
		if(latSuffix==null) return false;
		return lonSuffix.equals(latSuffix);
    }
    /**
     *  Cette méthode recherche une correspondance entre le nom de la colonne spécifié
     *  et une géométrie juste à partir du nom des colonnes.
     * @param colName le nom de colonne spécifiée par l'utilisateur
     * @param dataColumnNames l'ensemble des colonnes de données
     * @param omColumnNames l'ensemble des colonnes géométriques disponibles
     * @return le nom de la colonne longitude/latitude correspondante si l'un existe
     */
    public static String getLonLatName(String colName,String[] dataColumnNames, String[] omColumnNames){
    	// The suffix match is case-insensitive, but the candidate must equal colName + "/" + the
    	// lat column exactly (or lon + "/" + colName). A column that is neither lon nor lat
    	// returns null.
    	String colname = colName.toLowerCase();
    	String lonSuffix=extractSuffix(longitude,colname);
    	if(lonSuffix!=null){
    		String prefix=colName+"/";
    		for(String g : omColumnNames){
    			if(g.startsWith(prefix)){
    				for(String lat : dataColumnNames){
    					String latSuffix = extractSuffix(latitude, lat.toLowerCase());
    					if(lonSuffix.equals(latSuffix)){
    						if(g.equals(prefix+lat))
    							return g;
    					}
    				}	
    			}
    		}
    		return null;
    	}
    	else{
    		String latSuffix=extractSuffix(latitude,colname);
    		if(latSuffix!=null){
    			String suffix = "/"+colName;
    			for(String g : omColumnNames){
    				if(g.endsWith(suffix)){
    					for(String lon : dataColumnNames){
    						String lonSuffix1 = extractSuffix(longitude, lon.toLowerCase());
    						if(latSuffix.equals(lonSuffix1)){
    							if(g.equals(lon+suffix))
    								return g;
    						}
    					}	
    				}
    			}
    			return null;
    		}
    		else{
    			return null;
    		}
    	}
    }
}
