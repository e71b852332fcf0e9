package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.ProportionalSymbol;

import java.awt.Paint;

/**
 * A framed legend of colored proportional symbols: the legend of the sizes
 * of the symbols (regular polygons or discs), above the legend of their
 * colors.
 */
public class OMResizeableColoredProportionalSymbolLegend extends OMResizeableFrame {

	/** Gap between the symbol legend and the color legend, in pixels. */
	public static final int GAP = 10;

	/**
	 * @param mode
	 *            the kind of the symbols (POLY or DISC)
	 * @param nbEdges
	 *            the number of edges of the polygons
	 * @param startAngle
	 *            the angle of the first vertex of the polygons, in radians
	 * @param starCoef
	 *            the depth of the star branches in percents, 0 for polygons
	 * @param dataColumnName
	 *            the column of the sizes
	 * @param colorScale
	 *            the colors of the symbols
	 * @param colorNames
	 *            the name of each color
	 * @param colorDataColumnName
	 *            the column of the colors
	 * @param name
	 *            the name of the legend in the GUI
	 */
	public OMResizeableColoredProportionalSymbolLegend(Refreshable r, MouseControlPointsListener ml, int xAnchor,
			int yAnchor, Resizer resizer, MinMaxValues minMaxValues, ProportionalSymbol.type mode, int nbEdges,
			double startAngle, int starCoef, String dataColumnName, Paint lineColor, Paint fillColor,
			ColorScale colorScale, String[] colorNames, String colorDataColumnName, String name) {
		// An empty title; this frame only holds the two sub-legends.
		super(r, ml, xAnchor, yAnchor, 0, 0, "", true, name);

		// polygons with many edges and no star are drawn as discs
		OMResizeableFrame symbolFrame = (mode == ProportionalSymbol.type.POLY && (nbEdges < 21 || starCoef > 0))
				? new OMResizeableRegularPolygonLegend(r, ml, xAnchor, yAnchor, resizer, minMaxValues, nbEdges,
						startAngle, starCoef, dataColumnName, lineColor, fillColor, name)
				: new OMResizeableDiscLegend(r, ml, xAnchor, yAnchor, resizer, minMaxValues, dataColumnName, lineColor,
						fillColor, name);
		// The sub-legends have no border, so only the outer one shows.
		symbolFrame.showBorder(false);
		add(symbolFrame);
		int width = symbolFrame.getWidth();
		int height = symbolFrame.getHeight();

		if (colorScale != null) {
			// The color legend starts GAP below the symbol legend. Its title and its name are both
			// the color column.
			OMResizeableColorScaleLegend scl = new OMResizeableColorScaleLegend(r, ml, xAnchor, yAnchor + height + GAP,
					colorScale, colorNames, colorDataColumnName, colorDataColumnName);
			scl.showBorder(false);
			add(scl);
			width = Math.max(width, scl.getWidth());
			height += GAP + scl.getHeight();
		}
		// The border encloses both sub-legends.
		extendBorder(width, height);
	}
}
