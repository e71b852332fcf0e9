package fr.lorvetor.openmap.dataStorage.kml;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMFlow;
import fr.lorvetor.openmap.util.AbstractTextFormatter;

import java.awt.Color;

/**
 * Helper class which exports {@link Layer} as KML file.
 * with stAX
 *
 */
public class KMLExporter
	extends
		AbstractTextFormatter {

	/**
	 * Set for each layer before its graphics are exported; every pixel to lat/lon conversion in
	 * the KML classes reads it.
	 */
	public static Projection CURRENT_PROJECTION;

	/**
	 * Running counter bumped by every exported element and used as the polygon name;
	 * getTextFromLayers does not reset it.
	 */
	public static int NB_FIG = 0;

	private KMLWriter kmlWriter;

	@Override
	public String getFormatLabel() {
		return KMLConstants.IMAGEFORMAT_KML;
	}

	/**
	 * Creates and return the text String containing the OpenMapGis
	 * content (with text format).
	 * 
	 * @param layers the Layer in the current MapBean view
	 * @param w width of the MapBean
	 * @param h height of the MapBean
	 * @param bgColor the background color
	 * @return the byte array
	 */
	@Override
	public byte[] getTextFromLayers(Layer[] layers, int w, int h, Color bgColor) {
		kmlWriter = new KMLWriter();
		/** Start document **/
		kmlWriter.startWrite();

		// Layers are walked in reverse array order, so the layer at index 0 is written last.
		for (int i = layers.length - 1; i >= 0; i--) {
			Layer layer = layers[i];

			// Must be set before the layer's graphics are exported, since pixel coordinates are
			// inverted through it.
			CURRENT_PROJECTION = layer.getProjection();

			// Layers of other types are skipped without a log entry.
			if (layer instanceof OMGraphicHandlerLayer) {
				exportOMGraphicList(((OMGraphicHandlerLayer) layer).getList());
			}

		}

		/** Write the END_DOCUMENT **/
		kmlWriter.writeEndDocument();

		return kmlWriter.toByteArray();
	}

	/**
	 * @param omgl OMGraphicList to export
	 */
	public void exportOMGraphicList(OMGraphicList omgl) {

		for (int i = omgl.size() - 1; i >= 0; i--) {
			OMGraphic o = omgl.getOMGraphicAt(i);
			// Nested lists are flattened recursively, each one also walked from last to first.
			if (o instanceof OMGraphicList) {
				exportOMGraphicList((OMGraphicList) o);
			} else {
				exportOMGraphic(o);
			}
		}

	}

	/**
	 * Determines which
	 * {@link fr.lorvetor.openmap.dataStorage.kml.KMLElement}
	 * implementation to use to export current OMGraphic.
	 * Calls this method then.
	 *
	 * @param omg OMGraphic to export
	 */
	public void exportOMGraphic(OMGraphic omg) {
		KMLElement element = null;

		// The first matching type wins, so a subclass of an earlier type is exported as that type.
		if (omg instanceof OMPoly) {
			element = new KMLPolygon((OMPoly) omg);
		} else if (omg instanceof OMArc) {
			element = new KMLArc((OMArc) omg);
		} else if (omg instanceof OMRect) {
			element = new KMLRect((OMRect) omg);
		} else if (omg instanceof OMFlow) {
			element = new KMLFlow((OMFlow) omg);
		} else if (omg instanceof OMText) {
			element = new KMLPlacemark((OMText) omg);

		} else if (omg instanceof OMPoint) {
			element = new KMLPlace((OMPoint) omg);
		}

		// Unsupported graphics are logged and skipped; the export goes on.
		if (element == null) {
			Debug.error("KMLExporter: skip OMGraphic " + omg);
		} else {
			element.exportWithStax(kmlWriter);
		}
	}

}
