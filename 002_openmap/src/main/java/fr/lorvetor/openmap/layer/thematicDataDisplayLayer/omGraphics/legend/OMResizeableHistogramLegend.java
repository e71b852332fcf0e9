package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMeanMaxValuesAndSizes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;

import java.awt.Paint;

/**
 * A framed legend showing histogram bars with their values, followed by a
 * color scale.
 */
public class OMResizeableHistogramLegend extends OMResizeableFrame
{

	/**
	 * The color scale
	 */
	protected OMResizeableColorScaleLegend scl;
	
	//********* Strings to be displayed ...
	/** String property */
	public static final String histoLegendPropertyString  = "histoLegend";
	
	
	/**
	 * Must be built before init, which reads the sizes and values from it.
	 */
	private MinMeanMaxValuesAndSizes mmmValuesAndSizes;
	/**
	 * Constructor : we need a resizer and the min/max values.
	 * @param resizer The resizer to use
	 * @param minMaxValues The minMaxValues
	 * @param barsWidth the width of each bar
	 * @param lineColor The color edge of the histogramme
	 * @param fillColor The color fill of the histogramme
	 * @param colorScale The color scale to display
	 * @param colorNames The names of the colors of the color scale
	 */
	public OMResizeableHistogramLegend( Refreshable r, MouseControlPointsListener ml
			, int xAnchor, int yAnchor, Resizer resizer, MinMaxValues minMaxValues
			, double barsWidth, Paint lineColor, Paint fillColor
			, ColorScale colorScale,  String[] colorNames
			, String name )
	{
		// it is an OMRESizeable, its name will be the title of this graphic
		super( r, ml, xAnchor, yAnchor, 0, 0, "", name, false );
		// Now add the additionnal graphics specific to this graph
		mmmValuesAndSizes = new MinMeanMaxValuesAndSizes( resizer, minMaxValues );
		// The frame starts with size 0,0 and gets its real size from extendBorder at the end of
		// init.
		init( resizer, minMaxValues, barsWidth, lineColor, fillColor, colorScale, colorNames );
	}

	public void init( Resizer resizer, MinMaxValues minMaxValues
			, double barsWidth, Paint lineColor, Paint fillColor 
			, ColorScale colorScale, String[] colorNames )
	{
	    // Title
		int deltaY0 =  this.clearAndAddTitle();
		int offset = getOMTitleHeight( );
		//graphics top_left position
		int x0 = getXAnchor() + offset / 2;
		// Content starts below the title, indented by half the title height.
		int y0 =  getYAnchor() + deltaY0 + offset;
		
		// Add histo bars
		int polygonIndex = mmmValuesAndSizes.getSize() - 1;
		int maxTextWidth = 0;
		int lastX0 = x0;
		int maxHeight = mmmValuesAndSizes.getSize( 0 );
		// y0 becomes the bar baseline, placed getSize(0) below the top of the content.
		y0 += maxHeight;
		for( int i=0 ; i<= polygonIndex ; i++)
		{
		    int height = mmmValuesAndSizes.getSize( i );
		    
			// With size 0,0, the group's four control points all sit at (x0, y0).
			OMResizeableGroup group =  new OMResizeableGroup( refreshable, ml, x0, y0, 0, 0, "Elem "+i ); 
			// The top of the rect is height above the baseline, so bars grow upward from a common
			// bottom edge.
			OMResizeableRect rect = new OMResizeableRect( refreshable, ml, x0, y0 - height
					, (int)barsWidth, height, fillColor, lineColor );
			OMResizeableText text = new OMResizeableText( refreshable, ml, (int)(x0+ barsWidth + offset), y0 - height
					, mmmValuesAndSizes.getValue( i ), 0, "bar value "+i, true, true );
			
			lastX0 = x0;
			// Bars are spaced 1.5 bar widths apart, truncated to int: a width of 10 advances x0 by
			// 15.
			x0 = (int)(x0 + barsWidth *3 / 2. );
			
			if( maxTextWidth < text.getWidth() )
			    maxTextWidth = text.getWidth();
			
			group.add( rect );
			group.add( text );
			
			add( group );
		}
		
		// Add color scale
	    scl = new OMResizeableColorScaleLegend( refreshable, ml, getXAnchor(), y0 + offset
                , colorScale, colorNames, "", "");
		scl.showBorder( false );
		// Spans from the first bar to the last bar plus its width, the offset and the widest
		// label. With offset 10, barsWidth 10 and 3 bars, this is 30 + 10 + 10 + maxTextWidth. It
		// is never less than the color scale width.
		int width = (lastX0 - (getXAnchor() + offset / 2)) + (int)barsWidth + offset + maxTextWidth;
		if( width < scl.getWidth() )
		    width = scl.getWidth();
		
		// Runs from the anchor down to the baseline, plus the gap and the color scale.
		int height = y0 - getYAnchor() + offset + scl.getHeight();
		add( scl );

		// extend the border around the graphics
		extendBorder( width, height + 20 );
		
		// recenter title at the end (may have changed)
    	recenterTitle( getWidth() );
		}
	
     /**
     * Do we want to recenter the histograme graphics in the middle of the whole graphic.
     * @return true to recenter (as automatic in this case).
     */
    @Override
    protected boolean hasAutoAlign( )
    {
        return true;
    }
    
    
}
