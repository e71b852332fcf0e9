/*
 * SAX handler that reads an xmltable document into a list of DataObject entries, parsing at once
 * from the constructor. The file is opened by its path or through Util.locateFile, read as gzip
 * first and reopened as plain XML if that fails. startElement begins a new data object or geometry
 * and records column and geometry names from the first object only. characters gathers element
 * text. endElement turns that text into a data value, geometry, centroid or bounding box and adds
 * finished objects. Callers read the results afterwards through the three getters.
 */
package fr.lorvetor.openmap.dataStorage.xmltable;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.postgis.db.Factory;
import fr.lorvetor.openmap.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;


public class XmlTableParser extends DefaultHandler {

  /**
   * Filled in document order; the index attribute put on each OMGraphic equals the position its
   * object takes in this list.
   */
  private ArrayList<DataObject> dataObjects = new ArrayList<>();

  public ArrayList<DataObject> getDataObjects() {
    return dataObjects;
  }

  /**
   * Holds the data names of the first dataObject only, in document order; names that appear only
   * in later objects are not listed.
   */
  private ArrayList<String> columnNames = new ArrayList<>();

  public ArrayList<String> getColumnNames() {
    return columnNames;
  }
  
  private ArrayList<String> omGraphicNames = new ArrayList<>();

  public ArrayList<String> getOMGraphicsNames() {
    return omGraphicNames;
  }

  private String NO_TAG = "NO_TAG";
  /**
   * Name of the last started element, reset to NO_TAG after every end tag. The the_geom, centroid
   * and boundingBox branches therefore fire only when the end tag directly follows its own start
   * tag.
   */
  private String currentTagType = NO_TAG;
  private DataObject tempDataObject = null;
  private Object tempData = null;
  private OMDataLocation tempOMDataLocation = null;
  private String tempOMDataLocationName = null;
  private String columnName = null;
  /**
   * Text of the current element; characters may deliver it in several pieces, and the buffer is
   * replaced after every end tag.
   */
  private StringBuffer tempStringBuffer = new StringBuffer("");
  /**
   * Stays true until the first dataObject closes, so names are collected from that object alone.
   */
  private boolean firstObject = true;


  
  public XmlTableParser(String fileName) {
    parse(fileName);
  }


  /**
   * When neither the given path nor the located path can be opened, the error is logged and the
   * lists stay empty; no exception reaches the caller.
   */
  public void parse(String fileName) {
    String newFileName = fileName;
    FileInputStream in;
    try {
      in = new FileInputStream(fileName);
    }
    catch(FileNotFoundException e) {
      newFileName = Util.locateFile(fileName);
      if (newFileName != null && !newFileName.isEmpty()) {
        try {
          in = new FileInputStream(newFileName);
        }
        catch(FileNotFoundException ee) {
          Debug.error("[XmlTableDataStorage] ### File not found exception for "
              +fileName + " as " + newFileName);
          return;
        }
      }
      else {
        Debug.error("[XmlTableDataStorage] ### File not found " + fileName + " ###");
        return;
      }
    }

    // Try gzip-compressed content first, then fall back to plain XML.
    try {
        // Only exceptions escaping parse(InputStream) lead to the fallback. That method catches
        // its own SAX and I/O errors, so a gzip stream that fails partway is logged, not retried
        // as plain text.
        GZIPInputStream tmp = new GZIPInputStream(in);
        parse(tmp);
    }
    catch(Exception notGZIPexception) {
        Debug.message("DataStorage", "[XmlTableDataStorage] Fallback to plain text after trying gzip");
        try {
            // The file is reopened because the gzip attempt has already read bytes from in.
            // newFileName is fileName when the direct open worked, otherwise the located path.
            FileInputStream tmp = new FileInputStream(newFileName);
            parse(tmp);
        } catch(FileNotFoundException ee) {
          Debug.error("[XmlTableDataStorage] ### File not found exception for " + fileName + " as " + newFileName);
        } 
    }

  }
  
  public void parse(InputStream file) {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(false);
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = factory.newSAXParser();
      // Errors below are logged, and any objects collected before the error stay in the lists.
      saxParser.parse(file, this);
    }
    catch (SAXParseException spe) {
      Debug.error("[XmlTableDataStorage] Parse Error, line " + spe.getLineNumber() + ": "
          + spe.getMessage());
    }
    catch (SAXException sxe) {
      Debug.error("[XmlTableDataStorage] "+sxe.getMessage());
    }
    catch (ParserConfigurationException pce) {
      Debug.error("[XmlTableDataStorage] "+pce.getMessage());
    }
    catch (IOException ioe) {
      Debug.error("[XmlTableDataStorage] "+ioe.getMessage());
    }
  }


  public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {

    currentTagType = qName;


    if (qName.equals(Dtd.DATA_OBJECT_TAG)) {
      tempDataObject = new DataObject();
    }
    else if(qName.equals(Dtd.GEOMETRY_TAG)) {
        tempOMDataLocation = new OMDataLocation();
        tempOMDataLocationName = attrs.getValue(Dtd.NAME_ATTR);
        // A geometry without a name attribute is not registered, and endElement will not attach
        // it.
        if(firstObject && tempOMDataLocationName!=null) omGraphicNames.add(tempOMDataLocationName);
    }
    else if(qName.equals(Dtd.DATA_TAG)) {
        columnName = attrs.getValue(Dtd.NAME_ATTR);
        if(firstObject && columnName != null) columnNames.add(columnName);
    }
  }
      
  public void endElement(String uri, String localName, String qName) throws SAXException {
    try{
        if(qName.equals(Dtd.DATA_OBJECT_TAG)) {

          if(tempDataObject != null) {
            firstObject =false;
            dataObjects.add(tempDataObject);
          }
          tempDataObject = null;
        }
        
        else if(currentTagType.equals(Dtd.THE_GEOM_TAG)){
            if(tempOMDataLocation != null) {
                OMGraphic omg = Factory.createOMGraphic(tempStringBuffer.toString());
                // For example, with two objects already added, the current third object's geometry
                // gets index 2.
                omg.putAttribute("index", dataObjects.size());
                tempOMDataLocation.setOMGraphic(omg);
            }
        }
        
        else if(currentTagType.equals(Dtd.CENTROID_TAG)){
            if(tempOMDataLocation != null)
                tempOMDataLocation.setCentroid(Factory.createCentroid(tempStringBuffer.toString()));
        }
        
        else if(currentTagType.equals(Dtd.BOUNDING_BOX_TAG)){
            if(tempOMDataLocation != null)
                tempOMDataLocation.setBoundingBox(Factory.createBoundingBox(tempStringBuffer.toString()));
        }
        
        else if(qName.equals(Dtd.GEOMETRY_TAG)) {
            if(tempOMDataLocation !=null && tempOMDataLocationName!=null)
                tempDataObject.addOMDataLocation(tempOMDataLocationName,tempOMDataLocation);
            tempOMDataLocation = null;
            tempOMDataLocationName = null;
        }
      
        else if(qName.equals(Dtd.DATA_TAG)) {
        if(tempDataObject != null && columnName!=null) 
            tempDataObject.addData(columnName, tempStringBuffer.toString().trim());
      }
      
    } catch (Exception e) {
      Debug.error("[XmlTableDataStorage] " + e.getMessage());
    } finally {
      currentTagType = NO_TAG;
      tempStringBuffer = new StringBuffer("");
    }
  }
  
  public void characters(char[] buf, int offset, int len) throws SAXException {
    tempStringBuffer.append(buf, offset, len);
  }

  /**
   * Rethrowing stops the parse; parse(InputStream) then logs the line number from the
   * SAXParseException.
   */
  public void error(SAXParseException e) throws SAXParseException {
    throw e;
  }

  /**
   * Warnings are only printed, and parsing goes on.
   */
  public void warning (SAXParseException err) throws SAXParseException {
    System.err.println ("[XmlParser] Warning, line " + err.getLineNumber()
           + ", " + err.getSystemId());
    System.err.println ("[XmlParser] " + err.getMessage ());
  }
  
}
