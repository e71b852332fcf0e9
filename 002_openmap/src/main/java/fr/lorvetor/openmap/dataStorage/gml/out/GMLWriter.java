/*
 * Streams map graphics and their attached data to an XML file with GML geometry elements, either
 * plain or gzip-compressed, through a StAX XMLStreamWriter. The call order is: the constructor,
 * then startWrite, which opens the file and the root DataStorage and featureMembers elements. Next
 * come calls from GMLDataStorage.write(this) that pair each start method with its end method, and
 * last closeDocument, which closes the elements and the streams. Each end method closes a fixed
 * number of open elements, so an unpaired start shifts every later closing tag. Apart from
 * startWrite, XML errors are printed and swallowed, so the document can be left malformed with no
 * exception reaching the caller.
 */
package fr.lorvetor.openmap.dataStorage.gml.out;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;

import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.gml.GMLDataStorage;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class GMLWriter {

    /**
     * Created by startWrite; until then it is null, so every other writing method throws
     * NullPointerException.
     */
    private XMLStreamWriter writer;
    /**
     * Only set when zip is false.
     */
    private FileWriter fWriter;
    /**
     * Only set when zip is true; it is the GZIPOutputStream wrapped around the FileOutputStream.
     */
    private OutputStream outputStream;
    private String fileName;
    public static final String SPACE = " ";
    /**
     * Bound to the "themamap" prefix and used as the default namespace; namespaceGML is bound to
     * "gml".
     */
    private String namespaceOMPG;
    private String namespaceGML;
    private boolean zip;

    /**
     * Opens nothing, so no file is created until startWrite runs.
     */
    public GMLWriter(String fileName, boolean zip) {
        this.fileName = fileName;
        this.zip = zip;
        namespaceOMPG = "http://themamap.example";
        namespaceGML = "http://www.opengis.net/gml";
    }

    public void startWrite(String dsType) {
        try {
            XMLOutputFactory output = XMLOutputFactory.newInstance();
            // Clearing all three fields first lets releaseOnFailure close only what this attempt
            // opened.
            outputStream = null;
            fWriter = null;
            writer = null;
            if (zip) {
                outputStream = new FileOutputStream(fileName);
                outputStream = new GZIPOutputStream(outputStream);
                writer = output.createXMLStreamWriter(outputStream);
            } else {
                fWriter = new FileWriter(fileName);
                writer = output.createXMLStreamWriter(fWriter);
            }

            writer.writeStartDocument();
            writer.writeCharacters("\n");

            // setPrefix only binds prefixes for later element names; the writeNamespace calls
            // below are what put the xmlns declarations on the root element.
            writer.setPrefix("themamap", namespaceOMPG);
            writer.setPrefix("gml", namespaceGML);
            writer.setDefaultNamespace(namespaceOMPG);

            writer.writeStartElement(namespaceOMPG, "DataStorage");
            writer.writeNamespace("themamap", namespaceOMPG);
            writer.writeNamespace("gml", namespaceGML);
            writer.writeAttribute("type", dsType);
            writer.writeCharacters("\n");

            // featureMembers stays open until closeDocument, and every feature is written inside
            // it.
            writer.writeStartElement(namespaceGML, "featureMembers");
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            // Closes whatever was partly opened, then rethrows with the file name; writer is left
            // null, so later calls fail fast.
            releaseOnFailure();
            throw new IllegalStateException("Cannot start writing " + fileName, e);
        } catch (IOException e) {
            releaseOnFailure();
            throw new IllegalStateException("Cannot start writing " + fileName, e);
        }
    }

    /**
     * Closing an XMLStreamWriter does not close its underlying stream, so the stream or FileWriter
     * is closed separately. In zip mode fWriter is null, hence outputStream is checked first.
     * Errors during this cleanup are ignored so the original failure is the one that propagates.
     */
    private void releaseOnFailure() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (XMLStreamException ignored) {
        }
        writer = null;
        try {
            if (outputStream != null) {
                outputStream.close();
            } else if (fWriter != null) {
                fWriter.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Opens gml:DataStorageFeature; endOMPGFeature closes whatever element is innermost, so all
     * nested elements must already be closed when it is called.
     */
    public void startOMPGFeature() {
        try {
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "DataStorageFeature");
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    public void endOMPGFeature() {
        try {
            writer.writeCharacters("\n");
            writer.writeEndElement();
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens themamap:themamapGeometryProperty, which write(OMDataLocation, String) fills with
     * centroid, bounding box and geometry.
     */
    public void startGeometryProperty() {
        try {
            writer.writeStartElement(namespaceOMPG, "themamapGeometryProperty");
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    public void endGeometryProperty() {
        try {
            writer.writeEndElement();
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    public void startMultiPolygon(String name) {
        try {
            writer.writeStartElement(namespaceGML, "MultiPolygon");
            writer.writeAttribute("name", name);
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    public void endMultiPolygon() {
        try {
            writer.writeEndElement();
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves both Point and pos open so the caller can write the coordinate text in between;
     * endPoint then closes pos, then Point.
     */
    public void startPoint(String name) {
        try {
            writer.writeStartElement(namespaceGML, "Point");
            writer.writeAttribute("name", name);
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "pos");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    public void endPoint() {
        try {
            writer.writeEndElement();
            writer.writeCharacters("\n");
            writer.writeEndElement();
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    public void startLine(String name) {
        try {
            writer.writeStartElement(namespaceGML, "LineString");
            writer.writeAttribute("name", name);
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "posList");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * LineString and posList are also two levels deep, so the two closings from endPoint fit.
     */
    public void endLine() {
        endPoint();
    }

    /**
     * Opens three levels, Rectangle, exterior and posList, and endRect closes exactly three.
     */
    public void startRect(String name) {
        try {
            writer.writeStartElement(namespaceGML, "Rectangle");
            writer.writeAttribute("name", name);
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "exterior");
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "posList");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    public void endRect() {
        try {
            writer.writeEndElement();
            writer.writeCharacters("\n");
            writer.writeEndElement();
            writer.writeCharacters("\n");
            writer.writeCharacters("\n");
            writer.writeEndElement();
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens five nested levels ending in gml:coordinates, where the GMLPoly tuple text goes;
     * endPolygonMember closes the same five.
     */
    public void startPolygonMember() {
        try {
            writer.writeStartElement(namespaceGML, "polygonMember");
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "Polygon");
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "outerBoundaryIs");
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "LinearRing");
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "coordinates");
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    public void endPolygonMember() {
        try {
            writer.writeEndElement();
            writer.writeCharacters("\n");
            writer.writeEndElement();
            writer.writeCharacters("\n");
            writer.writeEndElement();
            writer.writeCharacters("\n");
            writer.writeEndElement();
            writer.writeCharacters("\n");
            writer.writeEndElement();
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes data > dataName, then data > dataValue with a type attribute; writeCharacters escapes
     * markup characters in the name and value.
     */
    public void addData(String dataName, String dataValue, String type) {
        try {
            writer.writeStartElement(namespaceOMPG, "data");
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceOMPG, "dataName");
            writer.writeCharacters(dataName);
            writer.writeEndElement();
            writer.writeStartElement(namespaceOMPG, "dataValue");
            writer.writeAttribute("type", type);
            writer.writeCharacters(dataValue);
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * The explicit end closes featureMembers; writeEndDocument then closes DataStorage and any
     * element left open.
     */
    public void closeDocument() {
        try {
            writer.writeCharacters("\n");
            writer.writeEndElement();
            writer.writeCharacters("\n");
            writer.writeCharacters("\n");
            writer.writeEndDocument();

            // flush the XML writer before the underlying stream is closed
            writer.flush();
            writer.close();

            // Closing the GZIPOutputStream writes the gzip trailer; without it the compressed file
            // cannot be fully read.
            if (zip) {
                outputStream.flush();
                outputStream.close();
            } else {
                fWriter.flush();
                fWriter.close();
            }
        } catch (XMLStreamException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Chooses the output by runtime type, checking OMGraphicList first, and returns after the
     * first match. A list becomes a MultiPolygon named name even when its members are points or
     * lines. A polygon is written without the name because startPolygonMember takes none. A
     * graphic of any other class writes nothing.
     */
    public void writeGMLElement(String name, OMGraphic omg) {
        try {
            if (omg instanceof OMGraphicList) {
                startMultiPolygon(name);
                writeGMLElementsFromList((OMGraphicList) omg);
                endMultiPolygon();
                return;
            }
            if (omg instanceof OMPoly) {
                GMLPoly gmlp = new GMLPoly((OMPoly) omg);
                startPolygonMember();
                writer.writeCharacters(gmlp.toString());
                writer.writeCharacters("\n");
                endPolygonMember();
                writer.writeCharacters("\n");
                return;
            }
            if (omg instanceof OMPoint) {
                GMLPoint gmlp = new GMLPoint((OMPoint) omg);
                startPoint(name);
                writer.writeCharacters(gmlp.toString());
                writer.writeCharacters("\n");
                endPoint();
                writer.writeCharacters("\n");
                return;
            }
            if (omg instanceof OMLine) {
                GMLLine gmll = new GMLLine((OMLine) omg);
                startLine(name);
                writer.writeCharacters(gmll.toString());
                writer.writeCharacters("\n");
                endLine();
                writer.writeCharacters("\n");
                return;
            }
            if (omg instanceof OMRect) {
                GMLRect rect = new GMLRect((OMRect) omg);
                startRect(name);
                writer.writeCharacters(rect.toString());
                writer.writeCharacters("\n");
                endRect();
                writer.writeCharacters("\n");
            }
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * The centroid, if present, is written first, and a null centroid does not stop the bounding
     * box. A non-null bounding box becomes themamap:boundingbox holding two named gml:Point
     * elements, "upperleft" and "lowerright", each with "lat lon" text.
     */
    public void writeCentroidAndBoundingBox(OMDataLocation omdl) {
        try {
            writeCentroid("centroid", omdl);
            if (omdl.getBoundingBox() == null) {
                return;
            }
            writer.writeStartElement(namespaceOMPG, "boundingbox");
            writer.writeStartElement(namespaceGML, "Point");
            writer.writeAttribute("name", "upperleft");
            writer.writeStartElement(namespaceGML, "pos");
            writer.writeCharacters(omdl.getBoundingBox().getUpperLeftLat() + " " + omdl.getBoundingBox().getUpperLeftLon());
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeCharacters("\n");
            writer.writeStartElement(namespaceGML, "Point");
            writer.writeAttribute("name", "lowerright");
            writer.writeStartElement(namespaceGML, "pos");
            writer.writeCharacters(omdl.getBoundingBox().getLowerRightLat() + " " + omdl.getBoundingBox().getLowerRightLon());
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes nothing when the location has no centroid; otherwise one gml:Point with the given
     * name holds "lat lon".
     */
    public void writeCentroid(String name, OMDataLocation omdl) {
        try {
            if (omdl.getCentroid() == null) {
                return;
            }
            writer.writeStartElement(namespaceGML, "Point");
            writer.writeAttribute("name", name);
            writer.writeStartElement(namespaceGML, "pos");
            writer.writeCharacters(omdl.getCentroid().getLat() + " " + omdl.getCentroid().getLon());
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeCharacters("\n");
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nested lists are flattened by recursion, so their members land in the single enclosing
     * MultiPolygon. Each member gets an empty name, and items that are not OMGraphic are skipped.
     */
    public void writeGMLElementsFromList(OMGraphicList omgl) {
        Iterator it = omgl.iterator();

        Object o = null;
        while (it.hasNext()) {

            o = it.next();

            if (o instanceof OMGraphicList) {
                writeGMLElementsFromList((OMGraphicList) o);
                continue;
            }

            if (o instanceof OMGraphic) {
                writeGMLElement("", (OMGraphic) o);
            }
        }
    }

    /**
     * Each storage writes itself by calling back into this writer, so startWrite must come before
     * and closeDocument after.
     */
    public void write(ArrayList<GMLDataStorage> list) {
        for (GMLDataStorage gmlds : list) {
            gmlds.write(this);
        }
    }

    public void write(GMLDataStorage gmlds) {
        gmlds.write(this);
    }

    /**
     * Writes n tab characters as text content; zero or a negative n writes nothing.
     */
    private void indent(int n) {
        try {
            for (int i = 0; i < n; i++) {
                writer.writeCharacters("\t");
            }
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }

    /**
     * When a graphic exists, centroid and bounding box come before the geometry. A lone OMPoly is
     * wrapped in a MultiPolygon named col, because writeGMLElement writes a bare, unnamed
     * polygonMember for it. Any other graphic is named col directly. Without a graphic, only a
     * centroid Point named col is written, and nothing at all if the centroid is null too.
     */
    public void write(OMDataLocation omdl, String col) {
        startGeometryProperty();

        if (omdl.getOMGraphic() != null) {
            OMGraphic omg = omdl.getOMGraphic();
            writeCentroidAndBoundingBox(omdl);
            if (omg instanceof OMPoly) {
                startMultiPolygon(col);
                writeGMLElement("", omdl.getOMGraphic());
                endMultiPolygon();
            } else {
                writeGMLElement(col, omg);
            }
        } else {
            writeCentroid(col, omdl);
        }

        endGeometryProperty();
    }
}
