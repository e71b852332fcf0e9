/*
 * Wraps a pie chart as a movable legend element placed on a point. It keeps its own copy of the
 * anchor and radius, because position and size are reported from these fields rather than from the
 * pie.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMPie;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AbstractColorScale;

import java.awt.Color;
import java.awt.Paint;

import javax.swing.JComponent;

public class OMResizeablePie extends OMResizeableGraphic {
	
	private OMPie omPie;
	int x;
	int y;
	double radius;
	
	public OMResizeablePie(
			Refreshable r, MouseControlPointsListener ml,
			int px1, int py1, int radius, int nbParts, double[] angles,
			AbstractColorScale cs, Paint linePaint, boolean drawInternalBorders,
			String name) {
		super(r, ml, name);
		x = px1;
		y = py1;
		this.radius = radius;

		// The pie is given the diameter, radius*2. Its slices are then copied into this group one
		// by one, so they are drawn as members of it.
		omPie = new OMPie(px1, py1, radius*2, nbParts, angles,
			cs, linePaint, drawInternalBorders, "");
		
		addOMControlPoint(new OMControlNPoint(px1, py1,
				4,
				Color.yellow, Color.red, refreshable.getMapBean()));

		for (int i=0; i<omPie.size(); i++) {
			add(omPie.getOMGraphicAt(i));
		}
	}

	@Override
	public void translate(int dx, int dy) {
		omPie.translate(dx, dy);
		// The anchor fields are advanced separately from the pie, so getXAnchor and getYAnchor
		// stay in step with the moved slices.
		x = getXAnchor() + dx;
		y = getYAnchor() + dy;
		for (int i = 0; i < omControlPoints.size(); i++) {
			((OMControlPoint)omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
		}
	}

	@Override
	public void extend(int dw, int dh) {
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
		// The cast binds before the doubling, so a radius of 25 gives 50.
		return (int)radius*2;
	}

	@Override
	public int getHeight() {
		return (int)radius*2;
	}

	@Override
	public JComponent getGUI() {
		return null;
	}

}
