/*
 * Wraps a single OMLine as a movable legend element with one control point at its first end.
 * Moving it shifts both ends of the line and every control point by the same offset, while extend
 * leaves the size unchanged. The anchor is the first end, and width and height are the absolute
 * differences between the two ends.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMLine;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;

import java.awt.Color;

public class OMResizeableLine extends OMResizeableGraphic {

	/**
	 * An OMLine for this line.
	 */
	private OMLine omLine;

	/**
	 * Point array taken from the line, laid out as x1, y1, x2, y2; translate, the anchor getters
	 * and the size getters all read or write it in that order.
	 */
	protected int[] linePts;

	/**
	 * Delegates to the full constructor with black as the line colour.
	 */
	public OMResizeableLine(Refreshable refreshable, MouseControlPointsListener ml, int px1, int py1, int px2, int py2) {
		this(refreshable, ml, px1, py1, px2, py2, Color.black);
	}

	public OMResizeableLine(Refreshable refreshable, MouseControlPointsListener ml, int px1, int py1, int px2, int py2,
			Color color) {
		super(refreshable, ml, "");

		omLine = new OMLine(px1, py1, px2, py2);
		omLine.setLinePaint(color);

		linePts = omLine.getPts();

		// The single control point sits on the first end, which is also the anchor reported by
		// getXAnchor and getYAnchor.
		addOMControlPoint(new OMControlNPoint(px1, py1, 4, Color.yellow, Color.red, refreshable.getMapBean()));

		add(omLine);
	}

	@Override
	public void translate(int dx, int dy) {
		linePts[0] += dx;
		linePts[2] += dx;
		linePts[1] += dy;
		linePts[3] += dy;

		for (int i = 0; i < omControlPoints.size(); i++)
			((OMControlPoint) omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
	}

	@Override
	public void extend(int dw, int dh) {
	}

	@Override
	public int getXAnchor() {
		return linePts[0];
	}

	@Override
	public int getYAnchor() {
		return linePts[1];
	}

	@Override
	public int getWidth() {
		// Absolute values keep the size positive whatever the direction: ends at (10, 5) and (4,
		// 9) give width 6 and height 4.
		return Math.abs(linePts[2] - linePts[0]);
	}

	@Override
	public int getHeight() {
		return Math.abs(linePts[3] - linePts[1]);
	}

}
