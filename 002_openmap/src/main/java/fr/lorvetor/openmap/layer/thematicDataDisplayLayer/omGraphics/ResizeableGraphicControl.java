package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

/**
 * What the control points of a resizeable graphic (their app object, see
 * OMResizeableGraphic.addOMControlPoint) do when pressed, dragged and
 * released: the graphic is drawn as an interactive graphic while dragged, and
 * the graphics are refreshed when it is released.
 */
final class ResizeableGraphicControl {

	private ResizeableGraphicControl() {
	}

	/**
	 * @return the resizeable graphic the control point acts on, null if none
	 */
	static OMResizeableGraphic getGraphic(OMControlPoint cp) {
		Object o = cp.getAppObject();
		// A point without a resizeable graphic as its app object makes every action a no-op.
		return (o instanceof OMResizeableGraphic) ? (OMResizeableGraphic) o : null;
	}

	static void pressed(OMControlPoint cp) {
		OMResizeableGraphic g = getGraphic(cp);
		if (g != null) {
			Debug.message("LegendMouse", cp + " pressed on " + g);
			// While dragged, the graphic is drawn as an interactive graphic.
			g.addToInteractiveGraphic();
		}
	}

	static void repaint(OMControlPoint cp) {
		OMResizeableGraphic g = getGraphic(cp);
		if (g != null) {
			g.refreshInteractiveGraphics();
		}
	}

	static void released(OMControlPoint cp) {
		OMResizeableGraphic g = getGraphic(cp);
		if (g != null) {
			Debug.message("LegendMouse", cp + " released on " + g);
			// The graphic leaves its drag state before all graphics are regenerated.
			g.released();
			g.refreshGraphics();
		}
	}
}
