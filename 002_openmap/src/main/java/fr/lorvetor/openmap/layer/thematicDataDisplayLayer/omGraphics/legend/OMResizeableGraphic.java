package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Abstract class OMResizeableGraphic is used to manage resizable and/or
 * movable graphics.
 * <p>
 * A OMResizeableGraphic can contain one or several inner OMGraphic objects.
 * <p>
 * The methods provided allow the user to change (from the GUI) the graphics
 * properties (position, size ...). In order to be able to use the graphic
 * properties, this class can store some properties using a Properties table (see
 * <code>setProperties , getProperties</code> methods).
 * <p>
 * The class also contains a list of control points that allow the user to modify the
 * graphics.
 * <p>
 * In order to use MouseControlPointsListener (to freeze the map), the three following
 * actions must be done:
 * <br> 1- call addOMControlPointsToMouseListener( ) when all the controlPoints
 * are added into omControlPoints list
 * <br> 2- in the select/release method of OMControlPoint objects, launch
 * released() method
 * <br> 3 - Add (in the constructor of your graphic) a combobox (for example)
 * that calls refreshGraphicsAndGUI when user change the value. This will allow
 * the graphic to be refreshed when user change properties in the GUI.
 */
public abstract class OMResizeableGraphic
{
	
	/** default radius of control points */
	public static final int OMControlPointRadius = 4;
	/**
	 * The list of control points of this graphic.
	 * <p>
	 * They are visible only if this graphic is visible and the mouse listener
	 * shows its control points.
	 */
	protected OMGraphicList omControlPoints = new OMGraphicList();
	/** Object using this OMGraphic */
	protected Refreshable refreshable;
	/**
	 * Created only by getToolGUI, so it stays null until then and refreshVisibleCB does nothing
	 * before the tool GUI exists.
	 */
	protected JCheckBox visibleCB;

	/** The name of the resizeableGraphic ... may be used in the GUI */
	private String name = "";
	/**
	 * When false, removeAnchorFromProperties leaves the anchor keys in place. The three-argument
	 * constructor sets it to true.
	 */
	private boolean removableAnchors;

    /**
     * set the name of the resizeableGraphic to name
     * @param name
     */
    public void setName( String name )
    {
        this.name = name;
    };

    /**
     * Get the name of the resizeableGraphic
     * @return the name of the resizeableGraphic
     */
    public String getName()
    {
        return name;
    };
    
	/**
	 * When null, no control points are drawn or registered, and setGraphicsVisible keeps them
	 * hidden.
	 */
	protected MouseControlPointsListener ml = null;
	/**
	 * Default constructor: add MovableGraphic to MouseListener
	 * @param r The object which create the resizeableGraphic
	 * @param ml The MouseControlPointsListener into which the OMControlPoints
	 * of this graphic have to be added (if null, no contolPoints will be added).
	 * @param nameForGUI The name of the resizeableGraphic to be displayed in
	 * the GUI
	 */
	public OMResizeableGraphic( Refreshable r, MouseControlPointsListener ml
		, String nameForGUI )
	{
		this( r, ml, nameForGUI, true );
	}

	/**
	 * @param r The object which create the resizeableGraphic
	 * @param ml The MouseControlPointsListener into which the OMControlPoints
	 * of this graphic have to be added (if null, no contolPoints will be added).
	 * @param nameForGUI The name of the resizeableGraphic to be displayed in
	 * the GUI
	 * @param ra Are removableAnchors ?
	 */
	public OMResizeableGraphic( Refreshable r, MouseControlPointsListener ml
		, String nameForGUI, boolean ra )
	{
		removableAnchors = ra;
		refreshable = r;
		// add omControlPoints to inner OMGraphicList to be drawn on the map
		if( ml != null )
		{
			// The control point list is nested in graphics only when there is a listener, so
			// without one it is never drawn.
			this.add( omControlPoints );
			this.ml = ml;
		}
		setName( nameForGUI ); 
		
		// add all the omControlPoints to the MouseListener
		addOMControlPointsToMouseListener( );
	}
	
	/**
	 * add all the omControlPoints to the MouseListener (if it is not null)
	 */
	public void addOMControlPointsToMouseListener( )
	{
		// Hands the control point list to the listener. Subclasses that add points after the
		// constructor call this again once all are added. It does nothing when the listener is
		// null.
		if( ml != null ) ml.addOMControlPoints( omControlPoints );
	}
	/**
	 * To oblige extending classes to use add OMControlPoint into the OMGraphics. This
	 * allows one to set automatically setAppObject to this OMResizeableGraphic.
	 * @param omc the OMControlPoint to add into the graphics
	 */
	protected OMControlPoint addOMControlPoint( OMControlPoint omc )
	{
		omc.setAppObject( this );
		omControlPoints.add( omc );
		return omc;
	}
	
	/** a list of OMGraphics. */
	protected OMGraphicList graphics = new OMGraphicList();

	/**
	 * Add an OMGraphic to the list of graphics owned by this object.
	 */
	protected void add( OMGraphic g )
	{
		graphics.add( g );
	}
	
	/**
	 * Get the OMGraphic contained into the mapBean. If visible is true the graphics
	 * will be drawn into the mapBean. If visible is false, the graphis won't be drawn into the
	 * mapBean but you can access it... allowing (for example) to save it
	 * @return the list with all the inner OMGraphic contained
	 * into the mapBean.
	 */
    public OMGraphicList getGraphics( )
    {
        // GUI values are applied before the list is returned, so anything that draws or saves the
        // list sees them.
        updateFromGUI( );
        return graphics;
    }
	//***************************************** VISIBLE **************************************//
	private boolean visible = true;

	/**
     * Set the visible attribute of this OMGraphic.
     * @param v
     */
    protected void setVisible( boolean v )
    {
    	// All visibility changes go through setGraphicsVisible, so a subclass overriding it also
    	// changes what setVisible does.
    	setGraphicsVisible( v );
    }
    /**
     * Get the visible attribute of this resizeablOMGraphic.
     * @return the visible attribute of this resizeableOMGraphic.
     */
    public boolean getVisible( )
    {
    	return visible;
    }
    
    /**
	 * set the graphics and the OMControlPoint visible
	 * @param v
	 */
	protected void setGraphicsVisible( boolean v )
	{
		Debug.message( "Legend3", "Legend =>setGraphicsVisible to "+v+" for "+this );
		visible = v;
		graphics.setVisible( v );
		// Control points show only if the graphic is visible, a listener exists and that listener
		// currently shows control points.
		omControlPoints.setVisible( v && ml != null && ml.getOMControlPointVisible() );
		// Keeps the checkbox icon and tooltip in step with the new state.
		refreshVisibleCB( );
	}
    
    
    
    //******************************* TRANSLATE ************************//
	
	/**
	 * Move the graphics, this method may update appropriately the graphic data.
	 * <p>
	 * The move is performed from (x,y) to (x + dx, y + dy)
	 * @param dx the number of pixels along the x axis
	 * @param dy the number of pixels along the y axis
	 */
	public abstract void translate( int dx, int dy );
	
	
	/**
	 * Extend the graphics, this method may update appropriately the graphic data.
	 * <p>
	 * The extension is performed so that width becomes (width + dw) and
	 * height becomes (height + dh)
	 * @param dw the number of pixels added to the width
	 * @param dh the number of pixels added to the height
	 */
	public abstract void extend( int dw, int dh );
	
	/**
	 * Move the graphics to the point whose coordinates are given into parameters.
	 * This method may update appropriately the graphic data.
	 * @param x the x coordinate to move to
	 * @param y the y coordinate to move to
	 */
	public void moveTo( int x, int y )
	{
		// Converts an absolute target into a delta from the current anchor. With the anchor at
		// (10,20), moveTo(15,5) calls translate(5,-15).
		translate( x - getXAnchor(), y - getYAnchor() );
	}
	/**
	 * Get the x coordinate of the top-left angle of the resizeable graphic (and of
	 * the enclosing rect).
	 * @return the x coordinate of the top-left angle of the resizeable graphic (and of
	 * the enclosing rect).
	 */
	public abstract int getXAnchor();
	/**
	 * Get the y coordinate of the top-left angle of the resizeable graphic.
	 * @return the y coordinate of the top-left angle of the resizeable graphic.
	 */
	public abstract int getYAnchor();
	/**
	 * Get the width of the container rect of the graphic.
	 * @return the width of the container rect of the graphic.
	 */
	public abstract int getWidth();
	/**
	 * Get the height of the container rect of the graphic.
	 * @return the height of the container rect of the graphic.
	 */
	public abstract int getHeight();
	
    
	
	//***************************************** OMCONTROLPOINTS *******************************// 
	/**
	 * Get the control points of the graphics
	 * @return the control points of the graphics
	 */
	public OMGraphicList getOMControlPoints()
	{
		return omControlPoints;
	}
	
	/**
	 * The graphics and the Gui of the resizeableGraphics HAVE to be redraw from best characteristics.
	 * This may  be used by the control points when one modifies the position of the object in the map.
	 */
	public void refreshGraphics(  )
	{
		// refreshable must be set; this and the interactive methods below dereference it.
		refreshable.refreshGraphicsAndGUI();
	}

    /**
     * To overide by class who do not use directly the OMResizeableGraphic (like OMResizeableGraphicList)
     */
    public void refreshInteractiveGraphics()
    {
        refreshable.refreshInteractiveGraphics();
    };

    /**
     * To be called when a mouse button is released.
     * Call method to update the interactive graphic
     */
    public void released()
    {
        ((LegendLayer)refreshable).clearInteractiveGraphics();
    }
    /**
     * Add this OMResizeableGraphic to the interactive graphics of the legend layer
     */
    public void addToInteractiveGraphic()
    {
         ((LegendLayer)refreshable).addInteractiveGraphics( this );
    }
    
	//***************************************** GUI ********************************************//
    /**
     * Refresh the visible check button if it exists
     */
    protected void refreshVisibleCB()
    {
        if( visibleCB != null )
        {
            // The tooltip names the action a click would take, so it is the opposite of the
            // current state.
            visibleCB.setIcon( Util.loadIcon( getVisible( ) ? "enabled.png" : "disabled.png" ) );
            visibleCB.setToolTipText( getVisible( )? "disable" : "enable" );
        }
    }
    /**
     * This may be override to create a more specific GUI. Note that init() may have to be called
     * @return a JComponent which may be used to change values of the resizeableGraphic
     */
    public JComponent getGUI( )
    {
        return null;
    }
    
    protected JComponent toolGUI = null;
    /**
     * Allow to create the GUI to have only one occurrence of this GUI
     * @return the GUI to have only one occurrence of this GUI
     */
    public JComponent getToolGUI()
    {
    	// Built once. Later calls return the same panel, so the checkbox and its listener are
    	// created only once.
    	if( toolGUI != null )
    		return toolGUI;
    	
        visibleCB = new JCheckBox( Util.loadIcon( getVisible( ) ? "enabled.png" : "disabled.png" ), getVisible() );
        visibleCB.setToolTipText( getVisible( )? "disable" : "enable" );
        visibleCB.setBackground( Color.white );
        visibleCB.setOpaque( false );
        visibleCB.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
            	// The state is updated first so that the redraw sees the new visibility.
            	setVisible( visibleCB.isSelected() );
            	refreshGraphics( );
            }
        } );
        toolGUI = new JPanel( );
        toolGUI.add( visibleCB );
    	return toolGUI;
    }
    
	/**
	 * called from getGraphics(). This method is used to update the values
	 * of the property from the GUI. To be override by graphics which have
	 * properties which can be set from the GUI.
	 * Values (like  bar color for example) have to be updated here, not when
	 * user change the value in the GUI !
	 */
	protected void updateFromGUI( )
    {
        
    }
    //***************************************** LOAD/SAVE VALUES IN */
	/** String property */
	public static final String X_ANCHOR_PROPERTY_NAME = "anchor.x";
	public static final String Y_ANCHOR_PROPERTY_NAME = "anchor.y";
	public static final String WIDTH_PROPERTY_NAME = "width";
	public static final String HEIGHT_PROPERTY_NAME = "height";
	public static final String VISIBILITY_PROPERTY_NAME = "visible";

	//****************************************************** Properties
	/**
	 * To have a LegendDistribution set its properties into the variables
	 * @param prefix String to use to look at the property (name of the LegendDistribution for example)
	 * @param props the properties to read from
	 **/
	public void setProperties( String prefix, Properties props )
	{
		// A null table leaves position, size and visibility unchanged.
		if( props == null) return;
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		
		// A missing key defaults to the current value, giving a delta of 0 and no move. With the
		// anchor x at 10 and a stored "anchor.x" of 40, translate gets dx = 30.
		translate( PropUtils.intFromProperties( props,prefix + X_ANCHOR_PROPERTY_NAME, getXAnchor() ) - getXAnchor()
				, PropUtils.intFromProperties( props,prefix + Y_ANCHOR_PROPERTY_NAME, getYAnchor() ) - getYAnchor() );
		// The size is applied as a delta through extend, so it has no effect in subclasses whose
		// extend leaves the size alone.
		extend( PropUtils.intFromProperties( props,prefix + WIDTH_PROPERTY_NAME, getWidth() ) - getWidth()
				, PropUtils.intFromProperties( props,prefix + HEIGHT_PROPERTY_NAME, getHeight() ) - getHeight() );
		
		// Read after the geometry. A missing key keeps the current visibility.
		Boolean v = PropUtils.booleanFromProperties(props, prefix + VISIBILITY_PROPERTY_NAME, getVisible() );
		setVisible( v );
		 
	}
	/**
	 * To get the properties of this Legend into a properties
	 * @param prefix String to use to know the property in the table (name of the LegendDistribution for example)
	 **/
	public Properties getProperties( String prefix, Properties props )
	{
		// A null table gets a new one, so the returned table is always non-null.
		if( props == null )
			props = new Properties( );
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		
		// With OpenMap's scoping, prefix "legend" gives keys such as "legend.anchor.x" and
		// "legend.visible".
		props.put( prefix + X_ANCHOR_PROPERTY_NAME, Integer.toString( getXAnchor() ) );
		props.put( prefix + Y_ANCHOR_PROPERTY_NAME, Integer.toString( getYAnchor() ) );
		props.put( prefix + WIDTH_PROPERTY_NAME, Integer.toString( getWidth() ) );
		props.put( prefix + HEIGHT_PROPERTY_NAME, Integer.toString( getHeight() ) );
		props.put( prefix + VISIBILITY_PROPERTY_NAME, String.valueOf(getVisible()) );
		
		return props;
	}
	
	public Properties removeAnchorFromProperties( String prefix, Properties props )
	{
		// props must be non-null here, unlike in getProperties. The keys are removed only when the
		// anchors are removable.
		if( removableAnchors )
		{
			prefix = PropUtils.getScopedPropertyPrefix( prefix );
			props.remove( prefix+ X_ANCHOR_PROPERTY_NAME );
			props.remove( prefix+ Y_ANCHOR_PROPERTY_NAME );
		}
		return props;
	}
	
	public Properties removeSizeFromProperties( String prefix, Properties props )
	{
		// The size keys are removed whatever removableAnchors says.
		prefix = PropUtils.getScopedPropertyPrefix( prefix );
		props.remove( prefix+ WIDTH_PROPERTY_NAME );
		props.remove( prefix+ HEIGHT_PROPERTY_NAME );
		return props;
	}

    public void resetPositionProperties( String prefix, Properties props )
    {
        // Resetting the position means dropping the stored anchor, so the next setProperties keeps
        // the current position.
        removeAnchorFromProperties( prefix, props );
    }
    
	//***************************** Misc ..
	/** to identify the class easily 
	 * */
	public String toString( )
	{
		// The trailing " v" marks a visible graphic.
		return Util.className(this)+" ("+getXAnchor()+", "+  getYAnchor( )
			+")" + (getVisible()? " v": "");
	}
}
