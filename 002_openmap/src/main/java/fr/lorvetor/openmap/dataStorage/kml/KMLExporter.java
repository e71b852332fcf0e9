/*
 * Turns map layers into KML bytes. getTextFromLayers walks the layers from last to first and
 * records each layer's projection in the static CURRENT_PROJECTION. For graphic-holding layers it
 * either adds DOM elements to a fresh KMLDocument or streams them into a fresh KMLWriter,
 * depending on exportMode, which is STAX by default. The collected output is then serialised to
 * UTF-8 bytes, and an empty array is returned on I/O failure or for an unknown mode.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.util.AbstractTextFormatter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.batik.dom.util.DOMUtilities;
import org.w3c.dom.Element;

public class KMLExporter extends AbstractTextFormatter {

	/**
	 * Static, and overwritten for each layer during export, so it holds the projection of the
	 * layer currently being exported and is shared by all instances.
	 */
	public static Projection CURRENT_PROJECTION ;

	public static int NB_FIG=0;
	
	static public final int EXPORT_DOM = 1;
	
	static public final int EXPORT_STAX = 2;
	
	private final String kmlNS = "http://earth.google.com/kml/2.1";
	private KMLDocument document;
	private KMLWriter kmlWriter;
	private int exportMode = EXPORT_STAX;
	
	@Override
	public String getFormatLabel() {
		return "kml";
	}
	
	
	/**
	 * Recurses into nested lists so that every leaf graphic is reached in iteration order.
	 */
	private void addList(Element parent, OMGraphicList omgl){
		Iterator it = omgl.iterator();
		Object o = null;
		while (it.hasNext()){
			o = it.next();
			if (o instanceof OMGraphicList)
				this.addList(parent, (OMGraphicList)o);
			else if (o instanceof OMGraphic){
				this.addGraphic(parent, (OMGraphic)o);
				
			}
		}	
	}
	
	/**
	 * Appends to the Document element whatever the parent argument is; graphics that KMLFactory
	 * cannot convert yield null and are skipped.
	 */
	private void addGraphic(Element parent, OMGraphic omg){
		Element element = KMLFactory.createKmlElement(omg,this.document);
		if (element != null){
			this.document.getDocRoot().appendChild(element);
		}
	}

	@Override
	public byte[] getTextFromLayers(Layer[] layers, int w, int h,Color bgColor) {
		this.document = new KMLDocument();
		this.kmlWriter = new KMLWriter();
		// The writer must be started before any graphic is streamed, and it is ended by
		// writeEndDocument before its text is read.
		if(this.exportMode == EXPORT_STAX)
			this.kmlWriter.startWrite();

		
		for(int i = layers.length - 1; i >= 0; i --){
			Layer layer = layers[i];
			this.CURRENT_PROJECTION=layer.getProjection();
			
			if( layer instanceof OMGraphicHandlerLayer){
				switch (exportMode) {
				case EXPORT_DOM:
						this.addList(this.document.getKmlRoot(), ((OMGraphicHandlerLayer)layer).getList());
					break;
				case EXPORT_STAX:
					OMGraphicList List = new OMGraphicList();
					BoundingBox ab= null;
					ab = new BoundingBox((LatLonPoint)layer.getProjection().getUpperLeft(), (LatLonPoint)layer.getProjection().getLowerRight());
					this.exportOMGraphicList(((OMGraphicHandlerLayer)layer).getList(), this.kmlWriter);
					break;
				default:
					break;
				}
			}
		}
		switch (exportMode) {
		case EXPORT_DOM:
			return this.endDOMWriting();
		case EXPORT_STAX:
			this.kmlWriter.writeEndDocument();
			return this.endSTAXWriting();
	
		default:
			return new byte[0];
		}
	}

	
	/**
	 * Writes the XML declaration by hand, then the DOM tree, and flushes so the byte stream holds
	 * everything before it is copied.
	 */
	private byte[] endDOMWriting(){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		OutputStreamWriter writer;
		try {
			writer = new OutputStreamWriter(stream, "UTF-8");
			writer.write("<?xml version='1.0' encoding='utf-8'?>");
			DOMUtilities.writeDocument(this.document.getDocument(), writer);
			writer.flush();
			return stream.toByteArray();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException ee){
			ee.printStackTrace();
		}
		return new byte[0];
	}
	
	private byte[] endSTAXWriting(){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		OutputStreamWriter writer;
		try {
			writer = new OutputStreamWriter(stream, "UTF-8");
			
			writer.write(this.kmlWriter.getText());
			writer.flush();
			return stream.toByteArray();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException ee){
			ee.printStackTrace();
		}
		return new byte[0];
	}
	
	public void exportOMGraphicList (OMGraphicList OMGList, KMLWriter writer){
		Object o= null;
		// Walks the list from its last index to its first, recursing into nested lists, so the
		// streamed output is in reverse list order.
		for(int i = OMGList.size()-1; i>=0; i--){
			o= OMGList.getOMGraphicAt(i);
			if (o instanceof OMGraphicList){
				exportOMGraphicList((OMGraphicList)o, writer);
			}
			else if( o instanceof OMGraphic){
				exportOMGraphic((OMGraphic)o, writer);
			}
		}
	}
	

	public void exportOMGraphic (OMGraphic omg, KMLWriter writer){
			
		KMLFactory.exportOmgWithStax(omg, writer);
	
	}

	public void createKmlDocument(){
		
	}
	
	
}
