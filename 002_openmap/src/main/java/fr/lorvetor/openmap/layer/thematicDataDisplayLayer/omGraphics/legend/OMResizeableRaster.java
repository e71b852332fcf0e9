/*
 * Shows an image icon as a legend element, where the given point is the icon's bottom-left corner
 * and one control point sits at the icon centre. translate shifts both the raster and the control
 * points, and the anchor and size are read back from the raster. getGUI creates a horizontal box
 * on first use and rebuilds its content on every call through refreshGUI. That content is a
 * checkbox that toggles the visibility of the graphics, followed by a label.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMRaster;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class OMResizeableRaster extends OMResizeableGraphic {

	OMRaster omRaster;

	public OMResizeableRaster(Refreshable r, MouseControlPointsListener ml, int x, int y, ImageIcon icon) {
		super(r, ml, "");

		// OMRaster is placed by its top-left corner, so the icon height is subtracted; y 100 with
		// a 32-pixel icon puts the top at 68.
		omRaster = new OMRaster(x, y - icon.getIconHeight(), icon);

		// The control point sits at the icon centre: half the width right of x and half the height
		// above y.
		addOMControlPoint(new OMControlNPoint(x + icon.getIconWidth() / 2, y - icon.getIconHeight() / 2, 4, Color.yellow,
				Color.red, refreshable.getMapBean()));

		add(omRaster);
	}

	@Override
	public void translate(int dx, int dy) {
		omRaster.setX(omRaster.getX() + dx);
		omRaster.setY(omRaster.getY() + dy);

		for (int i = 0; i < omControlPoints.size(); i++)
			((OMControlPoint) omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
	}

	@Override
	public void extend(int dw, int dh) {
		// not used, for now
	}

	@Override
	public int getXAnchor() {
		return omRaster.getX();
	}

	@Override
	public int getYAnchor() {
		return omRaster.getY();
	}

	@Override
	public int getWidth() {
		return omRaster.getWidth();
	}

	@Override
	public int getHeight() {
		return omRaster.getHeight();
	}

	/**
	 * Created on the first getGUI call; refreshGUI returns early while it is still null.
	 */
	protected JComponent guiPanel = null;

	@Override
	public JComponent getGUI() {
		if (guiPanel == null)
			guiPanel = Box.createHorizontalBox();

		refreshGUI();

		return guiPanel;
	}

	protected void refreshGUI() {
		if (guiPanel == null)
			return;

		// Clearing first stops repeated getGUI calls from stacking duplicate widgets in the box.
		guiPanel.removeAll();

		// The checkbox always starts selected, whatever the current visibility of the graphics.
		final JCheckBox visibleCB = new JCheckBox("", true);
		visibleCB.setToolTipText("disable");
		visibleCB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The tooltip names the action the next click will perform; the graphics are shown
				// or hidden to match the box and then redrawn.
				visibleCB.setToolTipText(visibleCB.isSelected() ? "disable" : "enable");
				setGraphicsVisible(visibleCB.isSelected());
				refreshGraphics();
			}
		});
		guiPanel.add(visibleCB);

		guiPanel.add(Box.createRigidArea(new Dimension(5, 0)));

		guiPanel.add(new JLabel(" Select icon (will be soon available...)"));
	}

}
