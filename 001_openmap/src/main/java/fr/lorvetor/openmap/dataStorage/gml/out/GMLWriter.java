/*
 * Writes OpenMap graphics and attribute values as a GML feature collection, optionally
 * gzip-compressed, together with a companion XSD schema describing the feature type. Two
 * independent StAX writers are used. The schema is opened by startWriteXsd, fed column
 * declarations by addXsdOMColumn and addXsdColumn, and finished by closeXsdDocument. The data
 * document is opened by startWrite, filled per feature through startFeatureMember, addData, write
 * and endFeatureMember, and finished by closeDocument. Both documents share baseName, derived from
 * the file name, as the feature element and type name, and every start method must be matched by
 * its end method in nesting order because each end only closes the innermost open elements.
 */
package fr.lorvetor.openmap.dataStorage.gml.out;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;

import fr.lorvetor.openmap.dataStorage.OMDataLocation;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class GMLWriter {

	/**
	 * Schema writer and its file, created by startWriteXsd and closed by closeXsdDocument; the
	 * other xsd methods dereference it, so calling them before startWriteXsd throws a
	 * NullPointerException.
	 */
	private XMLStreamWriter xsdWriter;
    private FileWriter xsdFWriter;
    /**
     * Data writer; only one of fWriter and outputStream is set by startWrite, depending on zip,
     * and closeDocument closes that same one.
     */
    private XMLStreamWriter writer;
    private FileWriter fWriter;
    private OutputStream outputStream;
    private String fileName;
    
    /**
     * Letters-only name derived from fileName, used as the feature element name, the schema type
     * name prefix and the fid prefix.
     */
    private String baseName;
    
    public static final String SPACE = " ";
    public static final String EPSG4326 ="EPSG:4326";
    
    private final String namespaceGML = "http://www.opengis.net/gml";
    private final String namespacePrefixGML = "gml";
    
    private final String namespaceOGR = "http://ogr.maptools.org";
    private final String namespacePrefixOGR = "ogr";
    
    private final String namespaceXS = "http://www.w3.org/2001/XMLSchema";
    private final String namespacePrefixXS = "xs";;
    
    /**
     * When true, the data document is gzip-compressed; the schema file is always written
     * uncompressed.
     */
    private boolean zip;
    
    public GMLWriter(String fileName, boolean zip){
    	this.fileName = fileName;
        this.zip = zip;
        this.outputStream = null;
        this.fWriter = null;
        
        // Strips everything up to the last slash, then everything from the first remaining dot,
        // then replaces each non-letter; for example "/data/my-roads2.v1.gml" gives "my-roads2",
        // then "my_roads_".
        baseName = fileName.replaceFirst("^.*/", "").replaceFirst("\\..*$", "");
        baseName = baseName.replaceAll("[^a-zA-Z]", "_");
        
    }
    
    
    public void startWriteXsd() throws XMLStreamException, IOException {
    	// The schema path keeps the directory and replaces everything from the first dot of the
    	// last path segment, because [^/]* cannot cross a slash; for example "/out/roads.gml.gz"
    	// becomes "/out/roads.xsd".
    	String xsdFile = fileName.replaceFirst("\\.[^/]*$", ".xsd");
    	
    	System.out.println("GMLWriter write xsd file "+ xsdFile+ " fileName "+ fileName);
    	
    	XMLOutputFactory output = XMLOutputFactory.newInstance(); 
    	xsdFWriter = new FileWriter(xsdFile);
    	xsdWriter = output.createXMLStreamWriter(xsdFWriter); 
        xsdWriter.writeStartDocument();
        xsdWriter.writeCharacters("\n");
        xsdWriter.setPrefix(namespacePrefixXS, namespaceXS);
        // Root xs:schema targets the ogr namespace, declares the ogr, xs and gml prefixes, and
        // imports the GML 2.1.2 feature schema so gml: base types resolve.
        xsdWriter.writeStartElement(namespaceXS, "schema");
        xsdWriter.writeAttribute("targetNamespace", namespaceOGR);
        xsdWriter.writeNamespace(namespacePrefixOGR, namespaceOGR);
        xsdWriter.writeNamespace(namespacePrefixXS, namespaceXS);
        xsdWriter.writeNamespace(namespacePrefixGML, namespaceGML);
        xsdWriter.writeAttribute("elementFormDefault", "qualified");
        xsdWriter.writeAttribute("version","1.0");
        xsdWriter.writeEmptyElement(namespaceXS,"import");
        xsdWriter.writeAttribute("namespace", "http://www.opengis.net/gml");
        xsdWriter.writeAttribute("schemaLocation",	"http://schemas.opengis.net/gml/2.1.2/feature.xsd");

        xsdWriter.writeCharacters("\n");
        // Declares the FeatureCollection root type used by the data document; its complexType is
        // fully closed again before the per-file feature type is started.
        xsdWriter.writeEmptyElement(namespaceXS, "element");
        xsdWriter.writeAttribute("name","FeatureCollection");
        xsdWriter.writeAttribute("type", "ogr:FeatureCollectionType");
        xsdWriter.writeAttribute("substitutionGroup","gml:_FeatureCollection");
        xsdWriter.writeCharacters("\n");
        xsdWriter.writeStartElement(namespaceXS, "complexType");
        xsdWriter.writeAttribute("name", "FeatureCollectionType");
        xsdWriter.writeCharacters("\n  ");
        xsdWriter.writeStartElement(namespaceXS, "complexContent");
        xsdWriter.writeCharacters("\n    ");
        xsdWriter.writeStartElement(namespaceXS,"extension");
        xsdWriter.writeAttribute("base", "gml:AbstractFeatureCollectionType");
        xsdWriter.writeCharacters("\n      ");
        xsdWriter.writeEmptyElement(namespaceXS, "attribute");
        xsdWriter.writeAttribute("name", "lockId");
        xsdWriter.writeAttribute("type","xs:string");
        xsdWriter.writeAttribute("use", "optional");
        xsdWriter.writeCharacters("\n      ");
        xsdWriter.writeEmptyElement(namespaceXS, "attribute");
        xsdWriter.writeAttribute("name", "scope");
        xsdWriter.writeAttribute("type", "xs:string");
        xsdWriter.writeAttribute("use", "optional");
        xsdWriter.writeCharacters("\n    ");
        xsdWriter.writeEndElement();
        xsdWriter.writeCharacters("\n  ");
        xsdWriter.writeEndElement();
        xsdWriter.writeCharacters("\n");
        xsdWriter.writeEndElement();
        
        // Per-file feature element, for example "roads" with type "ogr:roads_Type", substitutable
        // for gml:_Feature so it can appear inside featureMember.
        xsdWriter.writeCharacters("\n");
        xsdWriter.writeEmptyElement(namespaceXS, "element");
        xsdWriter.writeAttribute("name",baseName);
        xsdWriter.writeAttribute("type", namespacePrefixOGR+":"+baseName+"_Type");
        xsdWriter.writeAttribute("substitutionGroup","gml:_Feature");
        xsdWriter.writeCharacters("\n");
        xsdWriter.writeStartElement(namespaceXS, "complexType");
        xsdWriter.writeAttribute("name", baseName+"_Type");
        xsdWriter.writeCharacters("\n  ");
        xsdWriter.writeStartElement(namespaceXS, "complexContent");
        xsdWriter.writeCharacters("\n    ");
        xsdWriter.writeStartElement(namespaceXS,"extension");
        xsdWriter.writeAttribute("base", "gml:AbstractFeatureType");
        xsdWriter.writeCharacters("\n      ");
        
        // The sequence is deliberately left open, along with extension, complexContent,
        // complexType and schema, so that column declarations can be appended until
        // closeXsdDocument.
        xsdWriter.writeStartElement(namespaceXS, "sequence");
        
    }
    
    
    /**
     * The five end calls close, in order, the sequence, extension, complexContent and complexType
     * left open by startWriteXsd, and finally the schema root. XMLStreamWriter.close does not
     * close the underlying writer, so the FileWriter is flushed and closed separately.
     */
    public void closeXsdDocument() throws XMLStreamException, IOException {
    	xsdWriter.writeCharacters("\n      ");
        xsdWriter.writeEndElement();
        xsdWriter.writeCharacters("\n    ");
        xsdWriter.writeEndElement();
        xsdWriter.writeCharacters("\n  ");
        
        xsdWriter.writeEndElement();
        xsdWriter.writeCharacters("\n");
        
        xsdWriter.writeEndElement();
        xsdWriter.writeEndElement();
        xsdWriter.writeCharacters("\n");
        xsdWriter.flush();
        xsdWriter.close();
        xsdFWriter.flush();
        xsdFWriter.close();
    }
    
    
    /**
     * Declares a geometryProperty element that may repeat up to nbColumns times, matching one
     * geometryProperty per geometry column written by write; zero or a negative count writes
     * nothing.
     */
    public void addXsdOMColumn(int nbColumns) throws XMLStreamException, IOException {
    	if (nbColumns <= 0) return;
    	
    	xsdWriter.writeCharacters("\n      ");
        xsdWriter.writeStartElement(namespaceXS,"element");
        xsdWriter.writeAttribute("name", "geometryProperty");
        xsdWriter.writeAttribute("nillable","true");
        xsdWriter.writeAttribute("minOccurs","0");
        xsdWriter.writeAttribute("maxOccurs",String.valueOf(nbColumns));
        xsdWriter.writeCharacters("\n        ");
        xsdWriter.writeStartElement(namespaceXS, "complexType");
        xsdWriter.writeStartElement(namespaceXS, "complexContent");
        xsdWriter.writeStartElement(namespaceXS, "extension");
        xsdWriter.writeAttribute("base", "gml:MultiGeometry");
        xsdWriter.writeEmptyElement(namespaceXS, "attribute");
        xsdWriter.writeAttribute("name","name");
        xsdWriter.writeAttribute("type", "xs:string");
        xsdWriter.writeAttribute("use","optional");
        xsdWriter.writeEndElement();
        xsdWriter.writeEndElement();
        xsdWriter.writeEndElement();
        xsdWriter.writeCharacters("\n      ");
        
        xsdWriter.writeEndElement();
    }
    
    /**
     * Declares one optional attribute column. The type is appended to "xs:", so it must be an XML
     * Schema built-in name such as "string" or "integer".
     */
    public void addXsdColumn(String col, String type) throws XMLStreamException, IOException {
    	xsdWriter.writeCharacters("\n      ");
        xsdWriter.writeStartElement(namespaceXS,"element");
        xsdWriter.writeAttribute("name", col);
        xsdWriter.writeAttribute("nillable","true");
        xsdWriter.writeAttribute("minOccurs","0");
        xsdWriter.writeAttribute("maxOccurs","1");
        xsdWriter.writeCharacters("\n        ");
        xsdWriter.writeStartElement(namespaceXS, "simpleType");
        xsdWriter.writeCharacters("\n          ");
        xsdWriter.writeStartElement(namespaceXS, "restriction");
        xsdWriter.writeAttribute("base", "xs:"+type);
        // Only integer and decimal get facets: both allow 19 total digits, and decimal also allows
        // 6 fraction digits. Every other type, including double and boolean, gets a bare
        // restriction.
        switch (type) {
			case "integer":
				xsdWriter.writeCharacters("\n            ");
		        xsdWriter.writeEmptyElement(namespaceXS, "totalDigits");
		        xsdWriter.writeAttribute("value", "19");
				break;
			case "decimal":
				xsdWriter.writeCharacters("\n            ");
		        xsdWriter.writeEmptyElement(namespaceXS, "totalDigits");
		        xsdWriter.writeAttribute("value", "19");
				xsdWriter.writeCharacters("\n            ");
		        xsdWriter.writeEmptyElement(namespaceXS, "fractionDigits");
		        xsdWriter.writeAttribute("value", "6");
				break;
			case "double":
				break;
			case "boolean":
				break;
				
			default:
				break;
		}
        xsdWriter.writeCharacters("\n          ");
        xsdWriter.writeEndElement();
        xsdWriter.writeCharacters("\n        ");
        
        xsdWriter.writeEndElement();
        xsdWriter.writeCharacters("\n      ");
        xsdWriter.writeEndElement();
    }
    
    
    public void startWrite() throws XMLStreamException, IOException {
    	// Derives the same schema name as startWriteXsd but drops the directory, so the
    	// schemaLocation is relative to the data file; for example "/out/roads.gml" gives
    	// "roads.xsd".
    	String localXsdFile = fileName.replaceFirst("\\.[^/]*$", ".xsd").replaceFirst("^.*/", "");
    	XMLOutputFactory output = XMLOutputFactory.newInstance(); 
        if (zip) {
        	// The gzip stream wraps the file stream, so closing it in closeDocument also writes
        	// the gzip trailer and closes the file.
        	outputStream = new GZIPOutputStream(new FileOutputStream(fileName));
        	writer = output.createXMLStreamWriter(outputStream); 
        } else {
        	fWriter = new FileWriter(fileName);
        	writer = output.createXMLStreamWriter(fWriter); 
        }
    	
        writer.writeStartDocument();
        writer.writeCharacters("\n");
        // setPrefix binds the prefixes so later namespace-qualified start elements are written as
        // gml: and ogr:, while the writeNamespace calls below emit the actual declarations on the
        // root element.
        writer.setPrefix(namespacePrefixGML, namespaceGML);
        writer.setPrefix(namespacePrefixOGR, namespaceOGR);
        writer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        
        writer.writeStartElement(namespaceOGR, "FeatureCollection");
        writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        // xsi:schemaLocation pairs the ogr namespace with the local schema file, separated by a
        // space as the attribute format requires.
        writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", namespaceOGR+" "+localXsdFile);

        writer.writeNamespace(namespacePrefixOGR, namespaceOGR);
        writer.writeNamespace(namespacePrefixGML, namespaceGML);
        writer.writeCharacters("\n");
        writer.writeCharacters("\n");
    }
    
    /**
     * Feature id counter for this writer instance; it is post-incremented, so the first feature
     * gets "roads.0", the next "roads.1", and so on.
     */
    private int fid = 0;
    
    /**
     * Opens gml:featureMember and the feature element named baseName; both stay open for addData
     * and write calls until endFeatureMember closes them.
     */
    public void startFeatureMember() throws XMLStreamException {
    	writer.writeCharacters("\n  ");
    	writer.writeStartElement(namespaceGML, "featureMember");
    	writer.writeCharacters("\n    ");
    	writer.writeStartElement(namespaceOGR, baseName);
    	writer.writeAttribute("fid", baseName+"."+fid++);
    }
    
    public void endFeatureMember() throws XMLStreamException {
    	writer.writeCharacters("\n    ");
        writer.writeEndElement();
        writer.writeCharacters("\n  ");
        writer.writeEndElement();
    }
    
    public void startGeometryProperty() throws XMLStreamException {
    	writer.writeCharacters("\n      ");
    	writer.writeStartElement(namespaceOGR, "geometryProperty");
    }
    
    public void endGeometryProperty() throws XMLStreamException {
    	writer.writeEndElement();
    }
    
 
    /**
     * The srsName is always EPSG:4326; the element stays open for polygonMember children until
     * endMultiPolygon.
     */
    public void startMultiPolygon(String name) throws XMLStreamException {
    	writer.writeStartElement(namespaceGML, "MultiPolygon");
        writer.writeAttribute("name", name);
        writer.writeAttribute("srsName", EPSG4326);
    }
    
    public void endMultiPolygon() throws XMLStreamException {
    	writer.writeEndElement();
    }
    
    
    /**
     * Leaves gml:pos open so the caller can write the coordinate text inside it; endPoint closes
     * pos and then Point.
     */
    public void startPoint(String name) throws XMLStreamException {
    	writer.writeStartElement(namespaceGML, "Point");
        writer.writeAttribute("name", name);
        writer.writeAttribute("srsName", EPSG4326);
        writer.writeStartElement(namespaceGML, "pos");
    }
    
    public void endPoint() throws XMLStreamException {
    	writer.writeEndElement();
    	writer.writeEndElement();
    }
    
    
    public void startLine(String name) throws XMLStreamException {
    	writer.writeStartElement(namespaceGML, "LineString");
        writer.writeAttribute("name", name);
        writer.writeAttribute("srsName", EPSG4326);
        writer.writeStartElement(namespaceGML, "posList");
    }
    
    /**
     * A line also has exactly two open elements, posList and LineString, so the two-level close of
     * endPoint fits.
     */
    public void endLine() throws XMLStreamException {
    	endPoint();
    }
    
    
    /**
     * Opens three levels, Rectangle, exterior and posList, matching the three end calls in
     * endRect.
     */
    public void startRect(String name) throws XMLStreamException {
    	writer.writeStartElement(namespaceGML, "Rectangle");
        writer.writeAttribute("name", name);
        writer.writeAttribute("srsName", EPSG4326);
        writer.writeStartElement(namespaceGML, "exterior");
        writer.writeStartElement(namespaceGML, "posList");
    }
    
    public void endRect() throws XMLStreamException {
    	writer.writeEndElement();
    	writer.writeEndElement();
    	writer.writeEndElement();
    }
    
    
    
    
    /**
     * Opens five nested elements down to gml:coordinates, where the caller writes the ring text;
     * endPolygonMember closes all five.
     */
    public void startPolygonMember() throws XMLStreamException {
    	writer.writeStartElement(namespaceGML, "polygonMember");
        writer.writeStartElement(namespaceGML, "Polygon");
        writer.writeStartElement(namespaceGML, "outerBoundaryIs");
        writer.writeStartElement(namespaceGML, "LinearRing");
        writer.writeStartElement(namespaceGML, "coordinates");
    }
    
    public void endPolygonMember() throws XMLStreamException {
    	writer.writeEndElement();
    	writer.writeEndElement();
    	writer.writeEndElement();
    	writer.writeEndElement();
    	writer.writeEndElement();
    }
    
    
   
    /**
     * The value goes in as character data, so StAX escapes markup characters in it; the element
     * name is used as given in the ogr namespace.
     */
    public void addData(String dataName, String dataValue) throws XMLStreamException {
    	writer.writeCharacters("\n      ");
    	writer.writeStartElement( namespaceOGR, dataName);
    	writer.writeCharacters(dataValue);
    	writer.writeEndElement();
    }
    
    
    /**
     * writeEndDocument closes any elements still open. The trailing newline is written after it,
     * and the underlying stream is closed explicitly because XMLStreamWriter.close leaves it open.
     */
    public void closeDocument() throws XMLStreamException, IOException {
        writer.writeCharacters("\n");
        writer.writeEndDocument();
        writer.writeCharacters("\n");
        writer.flush();
        writer.close();
        if (zip) {
        	outputStream.flush();
        	outputStream.close();
        } else {
        	fWriter.flush();
        	fWriter.close();
        }   
    }
    
    
    /**
     * Writes the GML geometry matching the given OMGraphic.
     */
    public void writeGMLElement(String name, OMGraphic omg) throws XMLStreamException {
    	
    	// A list holding a single OMPoint is written as a plain named Point. Any other list
    	// becomes one named MultiPolygon containing every member, flattened recursively.
    	if (omg instanceof OMGraphicList) {
    		OMGraphicList omgl = (OMGraphicList) omg;
    		if (omgl.size() == 1 &&  omgl.get(0) instanceof OMPoint) {
    			writeGMLElement(name, omgl.get(0));
    			return;
    		}
    		startMultiPolygon(name);
    		writeGMLElementsFromList(omgl);
    		endMultiPolygon();
    		return;
    	}
    	// A polygon writes only a polygonMember and ignores name, so the caller must already have
    	// opened a MultiPolygon, as write and the list branch do.
    	if (omg instanceof OMPoly) {
    		GMLPoly gmlp = new GMLPoly((OMPoly)omg);
    		startPolygonMember();
    		writer.writeCharacters(gmlp.toString());
    		endPolygonMember();
    		return;
    	}
    
        if(omg instanceof OMPoint){
        	GMLPoint gmlp = new GMLPoint((OMPoint)omg);
        	startPoint(name);
        	writer.writeCharacters(gmlp.toString());
        	endPoint();
        	return;
        }   
        if(omg instanceof OMLine){
        	GMLLine gmll = new GMLLine((OMLine)omg);
        	startLine(name);
        	writer.writeCharacters(gmll.toString());
        	endLine();
        	return;
        }	
        // A rectangle gets its own MultiPolygon wrapper around one polygonMember. A graphic
        // matching none of these types writes nothing.
        if(omg instanceof OMRect){
        	GMLRect rect = new GMLRect((OMRect)omg);
        	startMultiPolygon(name);
    		startPolygonMember();
    		writer.writeCharacters(rect.toString());
    		endPolygonMember();
    		endMultiPolygon();
    		return;
    		
        } 
    }
    
    /**
     * Nested lists are recursed into directly rather than through writeGMLElement, so they add no
     * extra MultiPolygon and skip the single-point unwrap. Each leaf graphic is written with an
     * empty name.
     */
    public void writeGMLElementsFromList(OMGraphicList omgl) throws XMLStreamException {
    	Iterator it = omgl.iterator();
    	Object o = null;
    	while (it.hasNext()) {
    		o = it.next();
    		if (o instanceof OMGraphicList) {
    			writeGMLElementsFromList((OMGraphicList) o);
    		} else	if (o instanceof OMGraphic) {
    			writeGMLElement("", (OMGraphic) o);
    		}
    	}
    }
    
    
    /**
     * Writes the centroid Point first, if there is one, then an ogr:boundingbox holding an
     * upperleft and a lowerright Point. Coordinates are written longitude then latitude, separated
     * by a space.
     */
    public void writeCentroidAndBoundingBox(OMDataLocation omdl) throws XMLStreamException {
   
    	writeCentroid("centroid", omdl);
    	
    	if (omdl.getBoundingBox() == null) return;
		writer.writeStartElement(namespaceOGR, "boundingbox");
    	writer.writeStartElement(namespaceGML, "Point");
	    writer.writeAttribute("name", "upperleft");
	    writer.writeStartElement(namespaceGML, "pos");
	    writer.writeCharacters(omdl.getBoundingBox().getUpperLeftLon() + " "+omdl.getBoundingBox().getUpperLeftLat());
	    writer.writeEndElement();
	    writer.writeEndElement();
	    writer.writeCharacters("\n");
	    writer.writeStartElement(namespaceGML, "Point");
	    writer.writeAttribute("name", "lowerright");
	    writer.writeStartElement(namespaceGML, "pos");
	    writer.writeCharacters(omdl.getBoundingBox().getLowerRightLon() + " "+ omdl.getBoundingBox().getLowerRightLat());
	    writer.writeEndElement();
	    writer.writeEndElement();
	    writer.writeEndElement();
	    writer.writeCharacters("\n");
    }
    
    /**
     * Writes nothing when the location has no centroid; otherwise it writes a Point with "lon lat"
     * text, for example "2.35 48.85".
     */
    public void writeCentroid(String name, OMDataLocation omdl) throws XMLStreamException {
    	if (omdl.getCentroid() == null) return;
	    writer.writeStartElement(namespaceGML, "Point");
	    writer.writeAttribute("name", name);
	    writer.writeStartElement(namespaceGML, "pos");
	    writer.writeCharacters(omdl.getCentroid().getLon() + " "+ omdl.getCentroid().getLat());
	    writer.writeEndElement();
	    writer.writeEndElement();
	    writer.writeCharacters("\n");
    }
    
    
    private void indent(int n) throws XMLStreamException {
    	for(int i=0; i<n; i++) writer.writeCharacters("\t");
    }
    
    
    /**
     * Wraps one geometry column in ogr:geometryProperty. A polygon is given a MultiPolygon named
     * after the column because writeGMLElement writes only its polygonMember. Other graphics carry
     * the column name themselves. A location without a graphic falls back to its centroid, and if
     * that is also missing, an empty geometryProperty is written.
     */
    public void write(OMDataLocation omdl, String col) throws XMLStreamException {
    		//Write the geometryProperty tag
	        startGeometryProperty();
	        //Do we have any OMGraphic?
	        if (omdl.getOMGraphic() != null) {
	        	OMGraphic omg = omdl.getOMGraphic();
	        	if (omg instanceof OMPoly ) {
	        		//We start with a MultiPolygon
	        		startMultiPolygon(col);
	        		writeGMLElement("", omdl.getOMGraphic());
	        		endMultiPolygon();
	        	}  else {
	        		writeGMLElement(col, omg);
	        	}
	        } else {
	        	writeCentroid(col, omdl);
	        }
	        endGeometryProperty();
    }

}
