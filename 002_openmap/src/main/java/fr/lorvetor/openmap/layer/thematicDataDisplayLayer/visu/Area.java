/*
 * Draws each data row's shape filled with a color picked by a colorizer from one data column, and
 * supplies a color-scale legend and a configuration GUI. generateGraphics runs the superclass pass
 * on the iterator first, then reads each row, falls back to a point at the row's centroid when
 * there is no shape, and colors and collects each graphic. Coloring cannot be turned off. The
 * legend reads the same colorizer and column that the drawing uses.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ThematicDrawingAttributes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableColorScaleLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFrame;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

import javax.swing.JComponent;

/**
 * The Class Area.
 */
public class Area extends Colorized {

	/**
	 * Instantiates a new area.
	 *
	 * @param layer the layer
	 * @param name the name
	 */
	public Area(
			ThematicDataDisplayLayer layer,
			String name) {
		// Uses a localized type name, with "Colored Area" when no translation is found.
		this(layer, name, i18n.get(Area.class, "coloredArea", "Colored Area"));
	}

	/**
	 * Instantiates a new area.
	 *
	 * @param layer the layer
	 * @param name the name
	 * @param typeName the type name
	 */
	public Area(
			ThematicDataDisplayLayer layer,
			String name,
			String typeName) {
		super(layer, name, typeName);
	}

	@Override
	protected void buildDrawingAttributes() {
		drawingAttributes = new ThematicDrawingAttributes(this, true,false,false,true,false);
	}

	@Override
	public boolean isAlwaysColorized() {
		// Always true, so an area's color always follows the chosen data column.
		return true;
	}

	@Override
	public OMGraphicList generateGraphics(
			DataStorageIterator dsi) {
		try {
			// The superclass pass runs first; rows are then read from the same iterator.
			super.generateGraphics(dsi);
			OMGraphicList omgl = new OMGraphicList();
			while (dsi.hasNext()) {
				DataObject data = dsi.next();
				OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
				// Rows with no location for the geometry column produce nothing.
				if (omdl == null) {
					continue;
				}
				OMGraphic geom = omdl.getOMGraphic();

				// fall back to a point at the centroid when there is no geometry
				if(geom == null && omdl.getCentroid() != null)
					geom = new OMPoint(omdl.getCentroid().getLat(), omdl.getCentroid().getLon());

				// Rows with neither a shape nor a centroid are skipped.
				if(geom == null)
					continue;
				// The color comes from this row's value in the current color column and is applied
				// to the graphic before it is added.
				Object value = data.getData(colorDataColumnName.get());
				colorizeGraphic(geom, value);
				omgl.add(geom);
			}

			return omgl;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}

	@Override
	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml) {
		// Built at origin 0,0 from the same colorizer scale, texts and column used for drawing.
		OMResizeableFrame frame = new OMResizeableColorScaleLegend(r, ml, 0, 0, colorizer.getColorScale(), colorizer.getColorsTexts(),
				colorDataColumnName.get(), getFullName()); 
		frame.setVisuFrame(true);
		return frame;
	}

	@Override
	public boolean useSharedGraphics() {
		// True for this class and for every subclass.
		return this instanceof Area;
	}

	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		// Expands the second configuration panel (index 1) of the superclass GUI, so that GUI must
		// hold at least two panels.
		thematicGUI= (ThematicGUI) super.getGUI(dsi);
		((ThematicConfPanel)thematicGUI.getConfigPanels().get(1)).expand();

		return thematicGUI;
	}
}
