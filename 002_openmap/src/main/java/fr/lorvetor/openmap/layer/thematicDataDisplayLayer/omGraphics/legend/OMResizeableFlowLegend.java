/*
 * Builds a framed legend showing sample flows at several widths, each labelled with its value,
 * optionally followed by a color scale. The constructor keeps the flow and a table of values and
 * sizes built from the resizer and min/max values, then calls init. init starts with
 * clearAndAddTitle, lays out one row per table entry from the highest index down to 0, and sizes
 * the frame from the widest label and the accumulated y position. Because init clears the frame
 * first, calling it again rebuilds the content. hasAutoAlign returns true, so the tool GUI offers
 * the align button.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ArrowHead;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMeanMaxValuesAndSizes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Flow;

import java.awt.Paint;
import java.awt.Point;

public class OMResizeableFlowLegend extends OMResizeableFrame{
    /**
     * Horizontal length of every sample flow, also the width OMResizeableFlow reports; as a
     * non-final static, a change affects all legends.
     */
    public static int FLOW_SIZE = 120;
    Flow flow;
    protected  OMResizeableColorScaleLegend scl;
    private MinMeanMaxValuesAndSizes mmmValuesAndSizes;


    public OMResizeableFlowLegend(Flow flow, Refreshable r, MouseControlPointsListener ml, int xAnchor, int yAnchor,
            Resizer resizer, MinMaxValues minMaxValues,
            String nbElemColName,
            Paint lineColor, Paint fillColor,
            ColorScale colorScale, String[] colorNames, String colorDataColumnName, String name){
        super(r, ml, xAnchor,
              yAnchor, 0,0,nbElemColName, name, false);
        this.flow = flow;
        this.ml = ml;
        this.mmmValuesAndSizes = new MinMeanMaxValuesAndSizes(resizer, minMaxValues);
        init(minMaxValues, nbElemColName, lineColor, fillColor, colorScale, colorNames, colorDataColumnName);
    }

    public void init(MinMaxValues minMaxValues, String nbElemColName,
            Paint lineColor, Paint fillColor,
            ColorScale colorScale,String[] colorNames, String colorDataColumnName){
        // how much extends border
        int deltaY0 = clearAndAddTitle();
        // The title height doubles as the spacing unit for margins and gaps between rows.
        int offset = getOMTitleHeight();
        int x0 = getXAnchor() + offset;
        int y0 = getYAnchor()+deltaY0+offset;
        // The first row sits at yAnchor plus the title height plus three offsets, e.g. title 12
        // and offset 12 give yAnchor + 48.
        y0 += 2*offset;
        int polygonIndex = mmmValuesAndSizes.getSize()-1;
        // Without a count column only the index-0 entry is drawn; the test is polygonIndex > 1, so
        // a table of exactly two entries still draws both rows.
        if(nbElemColName == null && polygonIndex > 1){
            //Pas de champs spécifiant le nombre de personne
            //Tout le monde aura le même nombre de personnes
            polygonIndex = 0;
        }
        int maxTextWidth = 0;
        int h = 0;
        // Each row after the first moves down by twice its own size plus one offset, e.g. size 6
        // and offset 12 move it 24 pixels.
        for(int i = polygonIndex; i >= 0; --i){
            h = mmmValuesAndSizes.getSize(i);
            y0 += (i == polygonIndex)? 0:  2*h+offset;

            // The row group is anchored 8 pixels up and left of the flow's start point.
            OMResizeableGroup group = new OMResizeableGroup(refreshable, ml, x0-8,
                                                            y0-8, 0, 0, "Elem "+i);
            OMResizeableFlow poly = new OMResizeableFlow(refreshable, ml, flow,
                                                   new Point(x0 ,y0),
                                                   new Point(x0+FLOW_SIZE ,y0),
                                                   ArrowHead.ArrowHeadType.NOHEAD, ArrowHead.ArrowHeadType.NOHEAD,
                                                   h, 
                                                   fillColor, lineColor);
            OMResizeableText text = new OMResizeableText(refreshable, ml,
                                                         x0 +FLOW_SIZE+offset , y0,
                                                         mmmValuesAndSizes.getValue(i),
                                                         0, "flow value "+i, true, true);

            // The widest label decides the frame width below.
            if(text.getWidth() > maxTextWidth){
                maxTextWidth = text.getWidth();
            }
            group.add(poly);
            group.add(text);

            add(group);
        }
        // Width is flow length plus two offsets plus the widest label, e.g. 120 + 24 + 40 = 184.
        int width = FLOW_SIZE +2*offset + maxTextWidth;
        // Adds the spacing of the last row drawn (index 0) so the height reaches below the lowest
        // flow.
        y0 += 2*h+offset;
        int height = y0 - getYAnchor() ;
        // The color scale goes at the frame's left edge under the flows; it widens the frame only
        // if it is wider and always adds its height.
        if(colorScale != null){
            scl = new OMResizeableColorScaleLegend(refreshable, ml, getXAnchor(), y0, colorScale, colorNames,
                                                   colorDataColumnName,colorDataColumnName);
            scl.showBorder(false); // no separate border around the embedded color scale
            width = Math.max(width, scl.getWidth());
            height += scl.getHeight();
            add(scl);
        }
        // extend the border
        extendBorder(width,height);
        // Moves the title right by half the final frame width.
        recenterTitle(getWidth());
    }

    
    @Override
    protected boolean hasAutoAlign(){
        return true;
    }
}
