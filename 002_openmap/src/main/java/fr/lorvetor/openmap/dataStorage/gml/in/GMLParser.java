package fr.lorvetor.openmap.dataStorage.gml.in;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is an implementation of DefaultHandler It is built to parse
 * a gml file use to store data and to display map Data are store in a
 * ArrayList, with their size corresponding to the number of element to
 * draw. ArrayList order is the same order as in the xml file
 */

public class GMLParser extends DefaultHandler
{

	/**
	 * This ArrayList contains all the datas. Its size correspond to the
	 * number of element to display.
	 */
	private ArrayList<DataObject> dataObjects;

	/**
	 * Contains all columns names, it is initialize when parsing document
	 */
	private ArrayList<String> columnNames;

	private ArrayList<String> omGraphicNames;


	private StringBuffer tempStringBuffer;

	private OMDataLocation tempOMDataLocation;
	
	private DataObject tempDataObject;

	private String tempColumnName;

	private OMGraphicList tempOmgList;

	/**
	 * Set by the name attribute of the last gml:Point and decides where the next gml:pos goes.
	 */
	private pointType currentPoint;

	/**
	 * Corners are kept until the MultiPolygon closes, then cleared so they never carry into the
	 * next polygon.
	 */
	private LatLonPoint upperLeft;

	private LatLonPoint lowerRight;

	private int countShape = 0;

	private String currentTag = "NO_TAG";
	
	public enum pointType {UPPER_LEFT, LOWER_RIGHT, CENTROID, GEO_POINT};
	
	public final static int POLY_TYPE = 0;
	public final static int RECT_TYPE = 1;
	public final static int LINE_TYPE = 2;

	/**
	 * Chooses how a gml:posList is read; its default 0 equals POLY_TYPE.
	 */
	private int currentGmlType;
	
	/**
	 * @param fileName
	 * file to be parsed
	 */
	public GMLParser(String fileName) {
		this (Util.open(fileName, true)); 
	}
	
	public GMLParser(InputStream in) {
		/** 
		 * This StringBuffer is used during the parsing of the
		 * document to build each information that can be retrieve
		 * in text (ex: values for a given dataName)
		 */
		tempStringBuffer = new StringBuffer("");
		dataObjects = new ArrayList<DataObject>();
		columnNames = new ArrayList<String>();
		omGraphicNames = new ArrayList<String>();
		
		// Parsing runs inside the constructor, so the lists must exist first; errors are only
		// logged, leaving what was collected so far.
		parse(in);
	}

	/**
	 * Get the ArrayList containing all the Data stored in the parsed
	 * document
	 * 
	 * @return ArrayList<DataObject>
	 */
	public ArrayList<DataObject> getDataObjects(){
		return dataObjects;
	}

	/**
	 * Get the ArrayList containing all the columns names used in the
	 * parsed document
	 * 
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getColumnNames(){
		return columnNames;	
	}

	/**
	 * Get the ArrayList containing all the OMGraphics names used in the
	 * parsed document
	 * 
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getOMGraphicsNames(){
		return omGraphicNames;	
	}
	
	/**
	 * This method just use the SAX parser to parse the document
	 * Automatically called on contruction of the class
	 */
	public void parse(InputStream file) {
		// SAX specific
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities or DTDs
		try {
			// Stops the parser from loading external entities or DTDs named by the document;
			// factories without these features keep their defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException | SAXException e) {
			// parser does not support these features; keep its defaults
		}
		factory.setValidating(false);
		try {
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(file, this);
		} catch (SAXParseException spe) {
			Debug.error("[GMLDataStorage] Parse Error, line " 
					+ spe.getLineNumber() + ": " + spe.getMessage());
		} catch (SAXException sxe) {
			Debug.error("[GMLDataStorage] " + sxe.getMessage());
		} catch (ParserConfigurationException pce) {
			Debug.error("[GMLDataStorage] " + pce.getMessage());
		} catch (IOException ioe) {
			Debug.error("[GMLDataStorage] " + ioe.getMessage());
		}
	}

	/**
	 * Override the DefaultHandler method. Called each time a new opening tag 
	 * is found.
	 */
	@Override
	public void startElement(String uri, String localName,
			String qName,
			Attributes attrs) throws SAXException {
		
		currentTag = qName;
		
		if (qName.equals(GMLDtd.DS_FEATURE)) {
			tempDataObject = new DataObject();
			countShape = 0;
			return;
		}

		// Each geometry property gets a fresh location, which the shapes opened after it attach to
		// the feature under their name attribute.
		if (qName.equals(GMLDtd.GEOMETRY_PROPERTY)||qName.equals(GMLDtd.GEOMETRY_PROPERTY_OMPG)) {
			tempOMDataLocation = new OMDataLocation();
			countShape++;
			return;
		}

		if (qName.equals(GMLDtd.MUTLI_POLYGON)) {
			tempOmgList = new OMGraphicList();
			currentGmlType = POLY_TYPE;
			if (attrs.getValue("name") != null ){
				String col = attrs.getValue("name");
				// Graphic names are recorded once each, in first-seen order.
				if (!omGraphicNames.contains(col))
					omGraphicNames.add(col);
				tempDataObject.addOMDataLocation(col, tempOMDataLocation);
			}
			return;
		}
		if (qName.equals(GMLDtd.RECT)) {
			currentGmlType = RECT_TYPE;
			if (attrs.getValue("name") != null ){
				String col = attrs.getValue("name");
				if (!omGraphicNames.contains(col))
					omGraphicNames.add(col);
				tempDataObject.addOMDataLocation(col, tempOMDataLocation);
			}
			return;
		}
		if (qName.equals(GMLDtd.LINE_STRING)) {
			currentGmlType = LINE_TYPE;
			if (attrs.getValue("name") != null ){
				String col = attrs.getValue("name");
				if (!omGraphicNames.contains(col))
					omGraphicNames.add(col);
				tempDataObject.addOMDataLocation(col, tempOMDataLocation);
			}
			return;
		}
		if (qName.equals(GMLDtd.POINT)) {
			String col = attrs.getValue("name");
			if (col != null) {
				// Reserved point names only set the target of the next pos and are never
				// registered as graphic names.
				if (col.equals(GMLDtd.CENTROID)) {
					currentPoint = pointType.CENTROID;					
					return;
				}
				if (col.equals(GMLDtd.UPPER_LEFT)) {
					currentPoint = pointType.UPPER_LEFT;
					return;
				}
				if (col.equals(GMLDtd.LOWER_RIGHT)) {
					currentPoint = pointType.LOWER_RIGHT;
					return;
				}
				if (!omGraphicNames.contains(col))
					omGraphicNames.add(col);
				tempDataObject.addOMDataLocation(col, tempOMDataLocation);
				currentPoint = pointType.GEO_POINT; 
			} else {
				System.err.println("Dropping point whithout name");
			}
			return;
		}

	}

	/**
	 * Override the DefaultHandler method. Called each time a new closing tag 
	 * is found.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {	
		try {
			if (qName.equals(GMLDtd.DATA_NAME) || qName.equals(GMLDtd.DATA_NAME_OMPG))	{
				// The trimmed name is stored once and becomes the column for the following
				// dataValue elements.
				if (!columnNames.contains(tempStringBuffer.toString().trim())) {
					columnNames.add(tempStringBuffer.toString().trim());
				}
				tempColumnName = tempStringBuffer.toString().trim();  
				tempStringBuffer = new StringBuffer("");
				return;
			}

			
			if (qName.equals(GMLDtd.COORDINATES)) {
				if (tempOMDataLocation != null ) {
					// Each "x,y" pair is stored swapped as y then x, e.g. "2.35,48.85 2.36,48.86"
					// gives {48.85, 2.35, 48.86, 2.36}.
					OMPoly om = new OMPoly (getPointsFromString(tempStringBuffer.toString()), OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
					om.setIsPolygon(true);
					om.setRenderType (OMGraphic.RENDERTYPE_LATLON);
					// The feature is appended only when its DataStorageFeature closes, so the
					// current list size is the index it will get.
					om.putAttribute("index", dataObjects.size());
					tempOmgList.add(om);
				}

				tempStringBuffer = new StringBuffer("");
				return;
			}

			if (qName.equals(GMLDtd.DATA_VALUE) || qName.equals(GMLDtd.DATA_VALUE_OMPG)) {
				// Values seen outside a feature or before any dataName are dropped.
				if (tempDataObject != null && tempColumnName != null){
					tempDataObject.addData(tempColumnName, tempStringBuffer.toString().trim());
				}
				tempStringBuffer = new StringBuffer("");
				return;
			}
			if (qName.equals(GMLDtd.FEATURE_MEMBER)) {
				// Clears per-feature state; a DataStorageFeature closed before this point has
				// already appended its object.
				tempOMDataLocation = null;
				tempDataObject = null;
				tempStringBuffer = new StringBuffer("");
				return;
			}
			if (qName.equals(GMLDtd.DS_FEATURE)) {
				dataObjects.add(tempDataObject);
				tempDataObject = null;
				tempStringBuffer = new StringBuffer("");
				return;
			}
			if (qName.equals(GMLDtd.MUTLI_POLYGON)) {
				tempOMDataLocation.setOMGraphic(tempOmgList);
				try {
					tempOMDataLocation.setBoundingBox(new BoundingBox(upperLeft, lowerRight));
				} catch (NullPointerException exc){}
				upperLeft = null;
				lowerRight = null;
				tempStringBuffer = new StringBuffer("");
			
			return;
			}
			
			if (qName.equals(GMLDtd.POS)) {
				// Reads the first two space-separated values, e.g. "48.85 2.35" gives an
				// OMPoint(48.85, 2.35) and a Centroid(2.35, 48.85).
				double[] point = getPointFromString(tempStringBuffer.toString().trim());
				switch (currentPoint) {
				case CENTROID :
					tempOMDataLocation.setCentroid(new Centroid(point[1], point[0]));
					break;
				case UPPER_LEFT :
					upperLeft = new LatLonPoint.Double(point[0], point[1]);
					break;
				case LOWER_RIGHT :
					lowerRight = new LatLonPoint.Double(point[0], point[1]);
					break;
				case GEO_POINT :
					tempOMDataLocation.setOMGraphic(new OMPoint(point[0], point[1]));
					tempOMDataLocation.setCentroid(new Centroid(point[1], point[0]));
					// Returns without clearing the buffer; the next unhandled end tag clears it.
					return;
				}
				tempStringBuffer = new StringBuffer("");
				return;
			}
			
			if (qName.equals(GMLDtd.POS_LIST)) {
				switch (currentGmlType){
				case RECT_TYPE:
					// Uses the first and third coordinate pairs, e.g. "10 20 10 30 15 30 15 20"
					// gives {10, 20, 15, 30}.
					double[] pointRect = getRectCoordsFromString(tempStringBuffer.toString().trim());
					tempOMDataLocation.setOMGraphic(new OMRect(pointRect[0], pointRect[1], pointRect[2], pointRect[3], OMGraphic.LINETYPE_STRAIGHT));
					return;
				case LINE_TYPE:
					// Only the first four values are used as two endpoints; fewer values throw and
					// are logged below.
					double[] point = getCoordsFromString(tempStringBuffer.toString().trim());
					tempOMDataLocation.setOMGraphic(new OMLine(point[0], point[1], point[2], point[3], OMGraphic.LINETYPE_STRAIGHT));
					return;
				default:
					// MultiPolygon rings are built from gml:coordinates instead.
					return;
				}
			}
			
			// Any end tag not handled above clears the buffer, also dropping text left by the
			// early returns.
			tempStringBuffer = new StringBuffer("");

		} 
		catch (Exception e) {
			// An error on one end tag is logged and parsing continues with the next element.
			e.printStackTrace();
		}

	}

	/**
	 * Override the DefaultHandler method. Called each time <br>
	 * SAX parse characters - have to add buf argmument to be able to <br>
	 * create String object and add it do the internal collection later on
	 * <br>
	 */
	@Override
	public void characters(char buf[], int offset, int len)
			throws SAXException {
		// SAX may split one text node across several calls, so the text is accumulated until an
		// end tag consumes it.
		tempStringBuffer.append(buf, offset, len);
	}

	/**
	 * Override the DefaultHandler method. Called when a parsing exception appear.
	 */
	@Override
	public void error(SAXParseException e)
	throws SAXParseException
	{
		// Rethrowing makes recoverable errors stop the parse; parse() logs them.
		throw e;
	}

	/**
	 * Override the DefaultHandler method. Called when a parsing warning appear.
	 */
	@Override
	public void warning(SAXParseException err) throws SAXParseException {
		System.err.println ("[GmlParser] Warning, line " + err.getLineNumber()+ ", " + err.getSystemId());
		System.err.println ("[GmlParser] "+ err.getMessage());
	}
	/**
	 * Get points coordinates from a string xxx.xx,yyy.yy xxx.xx,yyy.yy
	 * xxx.xx,yyy.yy . Store each value in a double array, to be use for a OMPoly
	 * 
	 * @return a double array containing each points coordinates.
	 */
	private double[] getPointsFromString(String coords) {
		try {
			ArrayList<Double> pointsTmp = new ArrayList<Double>();

			// Splits on single spaces; tokens without exactly one comma, such as empty ones from
			// repeated spaces, are skipped.
			String[] tab = coords.split(" ");
			for (int i=0; i < tab.length; i++) {
				String[] latlon = tab[i].split(",");
				if (latlon.length == 2) {
					pointsTmp.add(Double.valueOf(latlon[1]));
					pointsTmp.add(Double.valueOf(latlon[0]));
				}
			}

			double[] points = new double[pointsTmp.size()];
			for (int j=0; j < pointsTmp.size(); j++) {
				points[j] = pointsTmp.get(j).doubleValue();
			}

			return points;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private double[] getCoordsFromString(String coords) {
		// Values must be separated by single spaces; an empty token fails to parse.
		String[] stValues = coords.split(" ");
		double[] coordinates = new double[4];
		for (int i = 0; i< coordinates.length; i++) {
			coordinates[i] = Double.valueOf(stValues[i]);
		}
		return coordinates;
	}

	private double[] getPointFromString(String pointString) {
		double[] point = new double[2];
		String[] coords = pointString.split(" ");
		point[0] = Double.valueOf(coords[0]);
		point[1] = Double.valueOf(coords[1]);
		
		return point;
	}
	
	private double[] getRectCoordsFromString(String coords) {
		String[] stValues = coords.split(" ");
		double[] coordinates = new double[4];
		coordinates[0] = Double.valueOf(stValues[0]);
		coordinates[1] = Double.valueOf(stValues[1]);
		coordinates[2] = Double.valueOf(stValues[4]);
		coordinates[3] = Double.valueOf(stValues[5]);

		return coordinates;
	}
}
