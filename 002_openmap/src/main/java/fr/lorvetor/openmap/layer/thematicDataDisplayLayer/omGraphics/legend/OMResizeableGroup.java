package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.gui.component.ComponentTitledBorder;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlEPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNEAngle;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNWAngle;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlSEAngle;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlSPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlSWAngle;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlWPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;

import java.awt.Color;
import java.util.Properties;

import javax.swing.BorderFactory;

/**
 *  A resizeable group of resizeable graphics, with its own anchor, size
 *  and control points.
 */
public class OMResizeableGroup extends OMResizeableGraphicList
{
	/** the x coordinate of the top-left angle of the resizeable graphic. */
	protected int xAnchor;
	/** the y coordinate of the top-left angle of the resizeable graphic. */
	protected int yAnchor;
	/** Width of the rect containing this graphic */
	protected int width;
	/** Height of the rect containing this graphic */
	protected int height;
	
	/**
	 * Default constructor: add MovableGraphic to MouseListener
	 * @param r the object which create the resizeableGraphic
	 * @param ml : the mouseListener to add the control point
	 * @param xAnchor the x coordinate 
	 * @param yAnchor the y coordinate 
	 * @param name The name of this graphic group
	 * @param ra AreRemovableAnchor
	 */
	public OMResizeableGroup( Refreshable r, MouseControlPointsListener ml
			, int xAnchor, int yAnchor, int width, int height,  String name, boolean ra )
	{
		this( r, ml, xAnchor, yAnchor, width, height, false, name , ra );
	}

	/**
	 * Default constructor: add MovableGraphic to MouseListener
	 * @param r the object which create the resizeableGraphic
	 * @param ml : the mouseListener to add the control point
	 * @param xAnchor the x coordinate 
	 * @param yAnchor the y coordinate 
	 * @param name The name of this graphic group
	 */
	protected OMResizeableGroup( Refreshable r, MouseControlPointsListener ml
			, int xAnchor, int yAnchor, int width, int height,  String name )
	{
		this( r, ml, xAnchor, yAnchor, width, height, false, name  );
	}

	/**
	 * Default constructor: add MovableGraphic to MouseListener
	 * @param r the object which create the resizeableGraphic
	 * @param ml : the mouseListener to add the control point
	 * @param xAnchor the x coordinate 
	 * @param yAnchor the y coordinate 
	 * @param name The name of this graphic group
	 * @param withControlAngles add angles to control points
	 */
	protected OMResizeableGroup( Refreshable r, MouseControlPointsListener ml
			, int xAnchor, int yAnchor, int width, int height, boolean withControlAngles, String name )
	{
		this( r, ml, xAnchor, yAnchor, width, height, withControlAngles, name , true );
	}
	/**
	 * Default constructor: add MovableGraphic to MouseListener
	 * @param r the object which create the resizeableGraphic
	 * @param ml : the mouseListener to add the control point
	 * @param xAnchor the x coordinate 
	 * @param yAnchor the y coordinate 
	 * @param name The name of this graphic group
	 * @param withControlAngles add angles to control points
	 * @param ra AreRemovableAnchor
	 */
	protected OMResizeableGroup( Refreshable r, MouseControlPointsListener ml
			, int xAnchor, int yAnchor, int width, int height, boolean withControlAngles, String name, boolean ra )
	{
		super(  r, ml,name, ra );
		this.xAnchor = xAnchor;
		this.yAnchor = yAnchor;
		this.width = width;
		this.height = height;
		
		//add controlPoints for bounds of this graphic list to the MouseListener
		MapBean mb = refreshable.getMapBean( );
		// main control point 
		addOMControlPoint( new OMControlNPoint( xAnchor + width /2, yAnchor, OMControlPointRadius, Color.yellow, Color.red, mb ) );
		// Points sit at the side midpoints. Anchor (10,20) and size 100x40 give N (60,20), E
		// (110,40), S (60,60), W (10,40). Odd sizes round down, so a width of 5 puts N at x+2.
		addOMControlPoint( new OMControlEPoint( xAnchor + width , yAnchor+height/2,OMControlPointRadius, Color.yellow, Color.red, mb ) );
		addOMControlPoint( new OMControlSPoint( xAnchor + width /2, yAnchor+height, OMControlPointRadius, Color.yellow, Color.red, mb ) );
		addOMControlPoint( new OMControlWPoint( xAnchor , yAnchor+height/2, OMControlPointRadius, Color.yellow, Color.red, mb ) );

		// angles
		if( withControlAngles )
		{
		    // Corner points are added only on request. The public eight-argument constructor
		    // passes false.
		    addOMControlPoint( new OMControlNWAngle( xAnchor, yAnchor, OMControlPointRadius, Color.yellow, Color.red, mb ) );
		    addOMControlPoint( new OMControlNEAngle( xAnchor + width, yAnchor, OMControlPointRadius, Color.yellow, Color.red, mb ) );
		    addOMControlPoint( new OMControlSEAngle( xAnchor + width, yAnchor+height, OMControlPointRadius, Color.yellow, Color.red, mb ) );
		    addOMControlPoint( new OMControlSWAngle( xAnchor , yAnchor+height, OMControlPointRadius, Color.yellow, Color.red, mb ) );
		}				
	}
	

	 //******************************* TRANSLATE && EXTEND************************//
	/**
	 * Translate the graphics, this method may update appropriately the graphic data.
	 * <p>
	 * And translate the resizeableGraphics of this OMResizeableGraphicList.
	 * The translatation is performed from (x,y) to (x + dx, y + dy)
	 * @param dx the number of pixels along the x axis
	 * @param dy the number of pixels along the y axis
	 */
    @Override
    public void translate( int dx, int dy )
    {
        // The group's own anchor and points move first, then every child moves by the same delta.
        this.translateOnlyItSelf( dx, dy );
        // translate all the resizeableGraphics into this list
        for( OMResizeableGraphic omrg : resizeableGraphics )
        {
            omrg.translate( dx, dy );
        }
    }
	/**
	 * Translate only the control points and the anchor of this group,
	 * not the resizeableGraphics it contains.
	 * The translatation is performed from (x,y) to (x + dx, y + dy)
	 * @param dx the number of pixels along the x axis
	 * @param dy the number of pixels along the y axis
	 */
	public void translateOnlyItSelf( int dx, int dy )
{
    // Move all the control points
    for( int i=0; i < omControlPoints.size() ; i++ )
    {
        // Every entry is expected to be an OMControlPoint; anything else added to omControlPoints
        // fails this cast.
        OMControlPoint ocp = (OMControlPoint )omControlPoints.getOMGraphicAt(i);
        ocp.translate( dx, dy );
    }
    xAnchor += dx;
    yAnchor += dy;
}
	/**
	 * Extend the graphics,
	 * <p>
	 * Do not extend all the other resizeableGraphic of this OMResizeableGraphicList.
	 * @param dw the number of pixels added to the width
	 * @param dh the number of pixels added to the height
	 */
    @Override
    public void extend( int dw, int dh )
    {
        // width and height keep their constructor values, and children are not resized here;
        // forwardExtend passes a size change on to them.
        extendOnlyItSelf(dw, dh );
    }
    
	/**
	 * Extend the resizeableGraphics of this OMResizeableGraphicList.
	 * @param dw the number of pixels added to the width
	 * @param dh the number of pixels added to the height
	 */
    public void forwardExtend( int dw, int dh )
    {
        // extend all the resizeableGraphics into this list
        for( OMResizeableGraphic omrg : resizeableGraphics )
        {
            // Every child gets the same delta, not one scaled to its size.
            omrg.extend( dw, dh );
        }
    }
    
    public void extendOnlyItSelf( int dw, int dh )
    {
        // the size of the group itself is left unchanged
    }
	
    @Override
	public int getXAnchor()
	{
		return xAnchor;
	}
    @Override
	public int getYAnchor()
	{
		return yAnchor;
	}
    @Override
	public int getWidth()
	{
		return width;
	}
    @Override
	public int getHeight()
	{
		return height;
	}
	
	//***************************************** GUI ********************************************//
    @Override
    protected void refreshGUI( )
    {
        super.refreshGUI();
        
        if( guiPanel == null ) return;
        
        // The tool GUI is inserted at index 0 so the visibility checkbox comes before the
        // children's panels. Calling getToolGUI first also makes visibleCB non-null below.
        guiPanel.add( getToolGUI(), 0 );
        
        // The checkbox also serves as the caption of the titled border.
        visibleCB.setText( getName() );
        guiPanel.setBorder(  new ComponentTitledBorder( visibleCB, guiPanel, BorderFactory.createLineBorder( Color.gray ) ) );
        visibleCB.updateUI();
        guiPanel.updateUI();
    }
    
    
    //****************************************************** Properties
    @Override
    public void setProperties( String prefix, Properties properties )
    {
        if( properties == null) return;
        
        // The parent pass moves the group and its children to the stored group anchor, then
        // applies each child's own stored keys, so saved child positions win. The own-anchor pass
        // after it then normally has a delta of 0.
        super.setProperties( prefix, properties );
        
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        translateOnlyItSelf( PropUtils.intFromProperties( properties,prefix + X_ANCHOR_PROPERTY_NAME, getXAnchor() ) - getXAnchor()
         , PropUtils.intFromProperties( properties,prefix + Y_ANCHOR_PROPERTY_NAME, getYAnchor() ) - getYAnchor() );
    }
}
