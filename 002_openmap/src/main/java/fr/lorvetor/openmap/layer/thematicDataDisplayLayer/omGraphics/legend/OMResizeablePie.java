/*
 * Wraps the parts of an OMPie as a legend element centred on a point, with one control point
 * there. The constructor copies each top-level graphic of the pie into this list. translate moves
 * every arc found in the pie's sublists, the stored centre and the control points. Size is the
 * diameter, extend does nothing, and getGUI returns null, so this element offers no settings
 * panel.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMArc;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMPie;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;

import java.awt.Color;

import javax.swing.JComponent;

public class OMResizeablePie extends OMResizeableGraphic {

	/**
	 * An OMPie for this pie.
	 */
	private OMPie omPie;

	/** Data of the arc-frame */
	int x, y;
	/**
	 * Centre coordinates and radius exactly as passed to the constructor; the anchor getters
	 * return the centre, not a corner.
	 */
	double radius;

	public OMResizeablePie(Refreshable r, MouseControlPointsListener ml, int px1, int py1, int radius, int nbParts,
			double[] angles, ColorScale cs, String name) {
		super(r, ml, name);

		this.x = px1;
		this.y = py1;
		this.radius = radius;

		// OMPie is given the diameter, radius * 2, rather than the radius.
		omPie = new OMPie(px1, py1, radius * 2, nbParts, angles, cs, "");

		addOMControlPoint(new OMControlNPoint(px1, py1, 4, Color.yellow, Color.red, refreshable.getMapBean()));

		for (int i = 0; i < omPie.size(); i++)
			add(omPie.getOMGraphicAt(i));

	}

	@Override
	public void translate(int dx, int dy) {

		// Only members that are OMGraphicList are walked, and each of their children is cast to
		// OMArc and moved through setX and setY.
		for (OMGraphic omg : omPie) {
			if (omg instanceof OMGraphicList)
				for (OMGraphic omg2 : (OMGraphicList) omg) {
					OMArc arc = (OMArc) omg2;
					arc.setX(arc.getX() + dx);
					arc.setY(arc.getY() + dy);
				}
		}

		// Same as adding the offset to x and y, since the anchor getters return those fields.
		x = getXAnchor() + dx;
		y = getYAnchor() + dy;

		for (int i = 0; i < omControlPoints.size(); i++)
			((OMControlPoint) omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
	}

	@Override
	public void extend(int dw, int dh) {
		// not used, for now
	}

	@Override
	public int getXAnchor() {
		return x;
	}

	@Override
	public int getYAnchor() {
		return y;
	}

	@Override
	public int getWidth() {
		// The cast applies to radius before doubling; radius always comes from an int, so 15 gives
		// 30 with no rounding.
		return (int) radius * 2;
	}

	@Override
	public int getHeight() {
		return (int) radius * 2;
	}

	@Override
	public JComponent getGUI() {
		return null;
	}

}
