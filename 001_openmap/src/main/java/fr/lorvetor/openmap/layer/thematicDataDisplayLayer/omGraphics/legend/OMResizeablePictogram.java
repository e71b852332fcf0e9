/*
 * Draws one pictogram, scaled to a given diameter, as a movable legend element, optionally with a
 * horizontal leader line at its top. Position and size are read straight from the pictogram, so
 * translate must shift the line and the control points by hand to keep them in step with it.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMLine;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMPictogram;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Paint;

public class OMResizeablePictogram extends OMResizeableGraphic {

	private OMPictogram omPicto;
	private OMLine omLine;

	public OMResizeablePictogram(Refreshable r, MouseControlPointsListener ml, int px1, int py1, int radius, int lineLength,
			String pictogramFile, Paint lineColor, Paint fillColor) {
		super(r, ml, "");
		// The pictogram's width is 2*radius; setRadius later changes this same width.
		omPicto = new OMPictogram(null, null, px1, py1, Util.loadIcon(pictogramFile), 2 * radius, null);
		add(omPicto);
		if (lineLength > 0) {
			// The line starts at the anchor x, one radius above the anchor y, and runs lineLength
			// pixels to the right; a zero or negative length gives no line.
			omLine = new OMLine(px1, py1 - radius, px1 + lineLength, py1 - radius);
			add(omLine);
		}
		// A control point is added only when a mouse listener is given, so a legend built with a
		// null listener carries none.
		if (ml != null) {
			addOMControlPoint(new OMControlNPoint(px1, py1,
					4,
					Color.yellow, Color.red, refreshable.getMapBean()));
		}

	}

	@Override
	public void translate(int dx, int dy) {
		omPicto.translate(dx, dy);
		if (omLine != null) {
			int[] linePts = omLine.getPts();
			linePts[0] += dx;
			linePts[2] += dx;
			linePts[1] += dy;
			linePts[3] += dy;
		}
		for (int i = 0; i < omControlPoints.size(); i++) {
			((OMControlPoint)omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
		}
	}

	@Override
	public void extend(int dw, int dh) {
	}

	@Override
	public int getXAnchor() {
		return omPicto.getX();
	}

	@Override
	public int getYAnchor() {
		return omPicto.getY();
	}

	@Override
	public int getWidth() {
		return omPicto.getWidth();
	}

	@Override
	public int getHeight() {
		return omPicto.getHeight();
	}

	public void setRadius(int r) {
		omPicto.setWidth(2*r);
	}

}
