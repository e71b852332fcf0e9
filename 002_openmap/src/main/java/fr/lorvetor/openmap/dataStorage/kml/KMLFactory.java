/*
 * Converts an OpenMap graphic list into KML, either as a DOM Document or streamed through a
 * KMLWriter. Both paths walk the list recursively, flattening nested lists so every shape ends up
 * at one level. Each shape is handed to a per-type wrapper (polygon, rectangle, text placemark or
 * arc); other graphic types are skipped.
 */
package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;

import java.awt.Color;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KMLFactory {
	/**
	 * Appends each converted shape directly under the document root, in list order.
	 */
	private static void createKmlElements(OMGraphicList omgl, KMLDocument doc){
		Iterator it = omgl.iterator();
		Object o = null;
		while (it.hasNext()){
			o = it.next();
			// Lists are checked before single graphics so that nested lists are recursed into
			// rather than passed to the per-shape dispatch.
			if (o instanceof OMGraphicList)
				createKmlElements((OMGraphicList)o, doc);
			else if (o instanceof OMGraphic){
				Element element = KMLFactory.createKmlElement((OMGraphic)o, doc);
				// Unsupported shape types return null and are left out.
				if (element != null)
					doc.getDocRoot().appendChild(element);
				
			}
		}	
		
	}
	
	/**
	 * Builds a fresh KMLDocument per call and returns its DOM Document.
	 */
	public static Document createKmlElements(OMGraphicList omgl){
		KMLDocument document = new KMLDocument();
		KMLFactory.createKmlElements(omgl, document);
		return document.getDocument();
	}
	
	public static Element createKmlElement(OMGraphic omg, KMLDocument doc){
		if (omg instanceof OMPoly){
			return new KMLPolygon(omg).toKml(doc);
		} 
		else if (omg instanceof OMRect){
			return new KMLRect((OMRect)omg).toKml(doc);
		}
		else if (omg instanceof OMText){
			return new KMLPlacemark((OMText)omg).toKml(doc);
		}
		else if (omg instanceof OMArc){
			return new KMLArc((OMArc)omg).toKml(doc);
		}
		
		// Any graphic that is none of the four handled types produces no element.
		return null;
	}
	
	/**
	 * Streaming counterpart of createKmlElements; unsupported graphics are silently skipped.
	 */
	public static void exportOmgListWithStax(OMGraphicList omgl, KMLWriter writer){
		Iterator it = omgl.iterator();
		Object o = null;
		while (it.hasNext()){
			o = it.next();
			if (o instanceof OMGraphicList){
				KMLFactory.exportOmgListWithStax((OMGraphicList)o, writer);
			}
			else if (o instanceof OMGraphic){
				KMLFactory.exportOmgWithStax((OMGraphic)o, writer);
			}
		}	
	}
	
	public static void exportOmgWithStax(OMGraphic omg, KMLWriter writer){
		if (omg instanceof OMPoly){
			new KMLPolygon(omg).exportWithStax(writer);
		}
		else if (omg instanceof OMRect){
			new KMLRect((OMRect)omg).exportWithStax(writer);
		}
		else if (omg instanceof OMText){
			 new KMLPlacemark((OMText)omg).exportWithStax(writer);
		}
		else if (omg instanceof OMArc){
			new KMLArc((OMArc)omg).exportWithStax(writer);
		}
	}
	
	/**
	 * Builds an eight-digit hex string in alpha, blue, green, red order, two digits each; e.g. red
	 * 255 with alpha 128 gives "800000ff".
	 */
	public static String stringColorFromColor(Color color) {
        StringBuffer c = new StringBuffer();
        String tmp=Integer.toHexString(color.getAlpha());
        // Pads single-digit values such as 0 ("0" to "00") so each channel keeps exactly two
        // digits.
        if(tmp.length()==1)tmp="0"+tmp;
        c.append(tmp); //alpha value 00 = transparent
        tmp=Integer.toHexString(color.getBlue());
        if(tmp.length()==1)tmp="0"+tmp;
        c.append(tmp);
        tmp=Integer.toHexString(color.getGreen());
        if(tmp.length()==1)tmp="0"+tmp;
        c.append(tmp);
        tmp=Integer.toHexString(color.getRed());
        if(tmp.length()==1)tmp="0"+tmp;
        c.append(tmp);
        return c.toString();
	}
}
