/*
 * Builds a size legend whose symbols are pictograms instead of polygons. It reuses the parent's
 * layout with four edges at a start angle of PI/4 and replaces only the symbol factory. The parent
 * constructor runs init before pictogramFile is assigned, so the factory returns null on that
 * first pass. The constructor then runs init a second time once the file is known.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;

import java.awt.Paint;

public class OMResizeablePictoLegend extends OMResizeableRegularPolygonLegend {
    private String pictogramFile;

    public OMResizeablePictoLegend(Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor, Resizer resizer,
    	MinMaxValues minMaxValues, String columnName, String pictogramFile, Paint lineColor, Paint fillColor, String name) {
    	super(r, ml, xAnchor, yAnchor, resizer, minMaxValues, 
		4, Math.PI / 4, 0, 
    		columnName, lineColor, fillColor, name);
    	this.pictogramFile = pictogramFile;
    	init(4, Math.PI / 4, 0, columnName, lineColor, fillColor);
    }
    
    protected OMResizeableGraphic newOMResizeableFeature(int x0, int y0, int offset, int radius, int biggestRadius,
	double trueRadiusFactor, int nbEdges, double startAngle, int starCoef,
	Paint lineColor, Paint fillColor) {
	if (pictogramFile == null) {
	    // happens when init is called from the super constructor, before pictogramFile is set
	    return null;
	}
	// The leader line starts at x0+biggestRadius and runs biggestRadius+offset pixels, so it ends
	// at x0+2*biggestRadius+offset, the x where the parent places the value text.
	return new OMResizeablePictogram(refreshable, null,
		x0 + biggestRadius, // xAnchor
		(int)(Math.round(y0+2*biggestRadius-radius*trueRadiusFactor)), // yAnchor
		radius, // radius (in pixels)
		biggestRadius + offset, // lineLength
		pictogramFile,
		lineColor, fillColor);
	
    }
    
}
