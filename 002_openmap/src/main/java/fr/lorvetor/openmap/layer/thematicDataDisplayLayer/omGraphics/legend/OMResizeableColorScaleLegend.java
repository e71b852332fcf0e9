package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;

import java.awt.Color;

/**
 * A framed legend of a color scale: under its title, a colored box and the
 * name of each color.
 */
public class OMResizeableColorScaleLegend extends OMResizeableFrame {

	/** Width of the colored boxes, in pixels. */
	public static final int BOX_WIDTH = 20;

	/**
	 * @param xAnchor
	 *            x of the top-left corner
	 * @param yAnchor
	 *            y of the top-left corner
	 * @param colorScale
	 *            the colors
	 * @param colorNames
	 *            the name of each color, may be null
	 * @param title
	 *            the title of the legend (the color data column name)
	 * @param name
	 *            the name of the legend in the GUI
	 */
	public OMResizeableColorScaleLegend(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor,
			ColorScale colorScale, String[] colorNames, String title, String name) {
		super(r, ml, xAnchor, yAnchor, 0, 0, title, true, name);
		init(colorScale, colorNames);
	}

	public void init(ColorScale colorScale, String[] colorNames) {
		// Clears the legend, so init can be called again to rebuild it. The return value is the
		// height taken by the title.
		int deltaY0 = clearAndAddTitle();
		int offset = getOMTitleHeight();
		// Boxes are the title height, but at least 10 pixels.
		int boxHeight = Math.max(10, offset);
		int x0 = getXAnchor() + offset / 2;
		int y0 = getYAnchor() + deltaY0 + offset / 2;
		int maxTextWidth = 0;
		// A null color scale leaves the title alone.
		int nbColors = (colorScale == null) ? 0 : colorScale.getColorNumber();
		for (int i = 0; i < nbColors; i++) {
			// A missing or null name shows as empty text.
			String colorName = (colorNames != null && i < colorNames.length && colorNames[i] != null) ? colorNames[i]
					: "";
			OMResizeableGroup group = new OMResizeableGroup(refreshable, ml, x0, y0, 0, 0, "Color " + i);
			OMResizeableRect rect = new OMResizeableRect(refreshable, ml, x0, y0, BOX_WIDTH, boxHeight,
					colorScale.getColor(i), Color.BLACK);
			// The text baseline sits a fifth of the box height above the box bottom: for a
			// 20-pixel box, y0 + 16.
			OMResizeableText text = new OMResizeableText(refreshable, ml, x0 + BOX_WIDTH + offset / 2, y0 + boxHeight
					- boxHeight / 5, colorName, 0, "color name " + i, true, true);
			if (maxTextWidth < text.getWidth()) {
				maxTextWidth = text.getWidth();
			}
			group.add(rect);
			group.add(text);
			add(group);
			// The next row starts a third of the title height below this box.
			y0 += boxHeight + offset / 3;
		}
		// The wider of the title and the widest row, plus a right margin. With offset 12 and texts
		// 50 wide: max(title, 20+50+18) + 6.
		int width = Math.max(getOMTitleWidth(), BOX_WIDTH + maxTextWidth + 3 * offset / 2) + offset / 2;
		int height = y0 - getYAnchor() + offset / 2;
		extendBorder(width, height);
		// The title is centered on the final width.
		recenterTitle(getWidth());
	}

	@Override
	protected boolean hasAutoAlign() {
		return true;
	}
}
