/*
 * Holds the element and attribute names of the xmltable format as static strings, which the parser
 * compares with each SAX element name; the indentation of the constants follows the nesting the
 * parser expects.
 */
package fr.lorvetor.openmap.dataStorage.xmltable;


 
public class Dtd {
  
  private void Dtd() {}
  
  public static String XMLTABLE_TAG = "xmltable";
  public static String HEAD_TAG = "head";
    public static String SOURCE_TAG = "source";
  public static String CONTENT_TAG = "content";
    public static String DATA_OBJECT_TAG = "dataObject";
      public static String DATA_TAG = "data";
      public static String GEOMETRY_TAG = "geometry";
        public static String THE_GEOM_TAG = "the_geom";
        public static String CENTROID_TAG = "centroid";
        public static String BOUNDING_BOX_TAG = "boundingBox";
  /**
   * The parser reads NAME_ATTR on geometry and data elements to get geometry and column names.
   */
  public static String NAME_ATTR = "name";
  public static String TYPE_ATTR = "type";
  
}
