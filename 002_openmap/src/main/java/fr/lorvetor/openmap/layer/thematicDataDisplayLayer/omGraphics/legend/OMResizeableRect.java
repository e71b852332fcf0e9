package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMRect;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;

import java.awt.Color;
import java.awt.Paint;

public class OMResizeableRect extends OMResizeableGraphic {

	/**
	 * An OMRect for this rectangle.
	 */
	private OMRect omRect;

	public OMResizeableRect(Refreshable refreshable, MouseControlPointsListener ml, int px1, int py1, int width, int height,
			Paint color) {
		this(refreshable, ml, px1, py1, width, height, color, Color.BLACK);
	}

	// on instancie l'OMRect que l'on ajoute ŕ la liste interne du
	// OMGraphicList
	public OMResizeableRect(Refreshable refreshable, MouseControlPointsListener ml, int px1, int py1, int width, int height,
			Paint fillColor, Paint lineColor) {
		super(refreshable, ml, "");
		// OMRect takes corners, so width and height become right and bottom.
		omRect = new OMRect(px1, py1, px1 + width, py1 + height);
		omRect.setFillPaint(fillColor);
		omRect.setLinePaint(lineColor);

		// The single control point sits at the middle of the left edge.
		addOMControlPoint(new OMControlNPoint(px1, py1 + height / 2, 4, Color.yellow, Color.red, refreshable.getMapBean()));

		add(omRect);
	}

	// dx and dy are offsets, in pixels, from the original place of the
	// OMGraphic
	@Override
	public void translate(int dx, int dy) {
		// All four corners shift by the same amount, so the size is kept.
		omRect.setLocation(omRect.getLeft() + dx, omRect.getTop() + dy, omRect.getRight() + dx, omRect.getBottom() + dy);

		for (int i = 0; i < omControlPoints.size(); i++)
			((OMControlPoint) omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
	}

	// w and h are offsets to the original sizes
	@Override
	public void extend(int dw, int dh) {
	}

	@Override
	public int getXAnchor() {
		return omRect.getLeft();
	}

	@Override
	public int getYAnchor() {
		return omRect.getTop();
	}

	@Override
	public int getWidth() {
		// Size comes from the corners; a negative width or height given to the constructor shows
		// up here as a negative value.
		return omRect.getRight() - omRect.getLeft();
	}

	@Override
	public int getHeight() {
		return omRect.getBottom() - omRect.getTop();
	}

}
