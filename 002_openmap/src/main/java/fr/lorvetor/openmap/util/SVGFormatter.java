package fr.lorvetor.openmap.util;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;

import java.awt.Color;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports the graphics of layers as an SVG document, with batik. The
 * graphics of each layer are in a group titled with the name of the layer,
 * and the graphic lists named by a {@link XMLAppObject} are in groups of
 * their own.
 */
public class SVGFormatter extends AbstractTextFormatter {

	private static final String SVG_NS = "http://www.w3.org/2000/svg";

	public SVGFormatter() {
		super();
	}

	@Override
	public String getFormatLabel() {
		return "SVG";
	}

	@Override
	public byte[] getTextFromLayers(Layer[] layers, int width, int height, Color color) {
		Debug.message("Formatter", "rendering " + layers.length + " layers");
		// Elements are created in the SVG namespace, so the groups and titles added by hand match
		// those made by batik.
		Document document = GenericDOMImplementation.getDOMImplementation().createDocument(SVG_NS, "svg", null);
		SVGGraphics2D g2d = new SVGGraphics2D(document);
		g2d.setSVGCanvasSize(new Dimension(width, height));
		Element root = document.getDocumentElement();

		if (color != null) {
			g2d.setColor(color);
			g2d.fillRect(0, 0, width, height);
			// The background is flushed on its own, untitled, before any layer, so it lies below
			// them all.
			flush(g2d, root, null);
		}
		int numIgnoredLayers = 0;
		// Layers are walked from last to first and appended in that order, so the first layer is
		// drawn last, on top.
		for (int i = layers.length - 1; i >= 0; i--) {
			OMGraphicList list = null;
			Layer layer = layers[i];
			// The list is cleared, rebuilt by prepare() and set back. Layers of other kinds give
			// no list and are only counted as ignored.
			if (layer instanceof OMGraphicHandlerLayer) {
				((OMGraphicHandlerLayer) layer).setList(null);
				list = ((OMGraphicHandlerLayer) layer).prepare();
				((OMGraphicHandlerLayer) layer).setList(list);
			}
			if (list != null) {
				Debug.message("Formatter", layer + " " + list.size() + " elements");
				Element layerGroup = document.createElementNS(SVG_NS, "g");
				setTitle(layerGroup, layer.getName());
				render(list, g2d, layerGroup);
				// This flush takes the graphics drawn outside any named group and puts them in an
				// untitled group inside the layer group.
				flush(g2d, layerGroup, null);
				root.appendChild(layerGroup);
			} else {
				Debug.message("Formatter", layer + "  ignored");
				numIgnoredLayers++;
			}
		}
		if (numIgnoredLayers != 0) {
			Debug.message("Formatter", numIgnoredLayers + " layers ignored");
		}

		// The document is written as UTF-8. On an IOException an empty array is returned, never
		// null.
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Writer out = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
			g2d.stream(g2d.getRoot(root), out, true, false);
			out.flush();
			Debug.message("Formatter", "Layers [] => SVG document done.");
			return stream.toByteArray();
		} catch (IOException ioe) {
			Debug.error(ioe.toString());
		}
		return new byte[0];
	}

	public byte[] getTextFromLayers(Layer[] layers, int width, int height) {
		return getTextFromLayers(layers, width, height, null);
	}

	/**
	 * Renders the list in the current group of g2d; its members named by an
	 * XMLAppObject go in groups of their own, added to parent.
	 */
	protected void render(OMGraphicList list, SVGGraphics2D g2d, Element parent) {
		// A list with no graphic named by an XMLAppObject is rendered in one call, with no extra
		// groups.
		boolean named = false;
		for (OMGraphic omg : list) {
			named |= omg != null && omg.getAppObject() instanceof XMLAppObject;
		}
		if (!named) {
			list.render(g2d);
			return;
		}
		// the first graphic of the list is drawn last, on top
		for (int i = list.size() - 1; i >= 0; i--) {
			OMGraphic omg = list.getOMGraphicAt(i);
			if (omg == null || !omg.isVisible()) {
				continue;
			}
			if (omg.getAppObject() instanceof XMLAppObject) {
				// Flushing before the named graphic leaves its group holding only its own drawing,
				// which the second flush then titles with the name.
				flush(g2d, parent, null);
				omg.render(g2d);
				flush(g2d, parent, omg.getAppObject().toString());
			} else {
				omg.render(g2d);
			}
		}
	}

	/**
	 * Moves what has been drawn in g2d since the last flush to a group added
	 * to parent (if something has been drawn).
	 */
	protected void flush(SVGGraphics2D g2d, Element parent, String title) {
		// The top level group holds what was drawn since the last call. An empty group is dropped,
		// so no empty g elements appear.
		Element group = g2d.getTopLevelGroup();
		if (group.hasChildNodes()) {
			setTitle(group, title);
			parent.appendChild(group);
		}
	}

	/** Adds a title element to the group. */
	protected void setTitle(Element group, String title) {
		if (title == null) {
			return;
		}
		Element t = group.getOwnerDocument().createElementNS(SVG_NS, "title");
		t.setTextContent(title);
		// The title goes first in the group. When the group is empty, insertBefore with a null
		// reference appends it.
		group.insertBefore(t, group.getFirstChild());
	}
}
