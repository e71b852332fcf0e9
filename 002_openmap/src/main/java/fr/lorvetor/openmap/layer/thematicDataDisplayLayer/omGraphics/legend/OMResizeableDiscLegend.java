/*
 * Builds a legend of nested proportional discs by reusing the layout of the regular polygon
 * legend, given zero edges, start angle and star depth, and overriding only the factory that makes
 * each drawn feature. Each feature is a fixed-size disc graphic that can be moved but not resized.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMArc;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;

import java.awt.Paint;

/**
 * A framed legend of proportional discs: nested discs of typical values (see
 * MinMeanMaxValuesAndSizes), their bottoms aligned, with their values.
 */
public class OMResizeableDiscLegend extends OMResizeableRegularPolygonLegend {

	public OMResizeableDiscLegend(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor,
			Resizer resizer, MinMaxValues minMaxValues, String columnName, Paint lineColor, Paint fillColor,
			String name) {
		super(r, ml, xAnchor, yAnchor, resizer, minMaxValues, 0, 0, 0, columnName, lineColor, fillColor, name);
	}

	/** A disc of the radius, its bottom on the bottom of the biggest disc. */
	@Override
	protected OMResizeableGraphic newOMResizeableFeature(int x0, int y0, int offset, int radius, int biggestRadius,
			double trueRadiusFactor, int nbEdges, double startAngle, int starCoef, Paint lineColor, Paint fillColor) {
		// Centers the disc at biggestRadius to the right and places it so that all bottoms meet:
		// with y0 = 0, biggestRadius = 30 and radius = 10, the center is at y = 50, the bottom at
		// 60, the same as the biggest disc's.
		return new OMResizeableDisc(refreshable, x0 + biggestRadius, y0 + 2 * biggestRadius - radius, radius,
				lineColor, fillColor);
	}

	/**
	 * A disc of the legend, without control point.
	 */
	private static class OMResizeableDisc extends OMResizeableGraphic {

		private OMArc disc;
		private int radius;

		OMResizeableDisc(Refreshable r, int x, int y, int radius, Paint lineColor, Paint fillColor) {
			super(r, null, "");
			this.radius = radius;
			disc = new OMArc(x, y, 2 * radius, 2 * radius, 0, 360);
			if (lineColor != null) {
				disc.setLinePaint(lineColor);
			}
			if (fillColor != null) {
				disc.setFillPaint(fillColor);
			}
			add(disc);
		}

		@Override
		public void translate(int dx, int dy) {
			disc.setX(disc.getX() + dx);
			disc.setY(disc.getY() + dy);
		}

		/**
		 * Resizing does nothing, so the size stays twice the radius given at construction.
		 */
		@Override
		public void extend(int dw, int dh) {
		}

		@Override
		public int getXAnchor() {
			// The anchor is the arc's own x and y, which moves with translate.
			return disc.getX();
		}

		@Override
		public int getYAnchor() {
			return disc.getY();
		}

		@Override
		public int getWidth() {
			return 2 * radius;
		}

		@Override
		public int getHeight() {
			return 2 * radius;
		}
	}
}
