package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * An OMResizeableGraphicList is composed by others OMResizeableGraphic.
 * <p>
 * Since its an OMResizeableGraphicList, it is, first of all an
 * OMResizeableGraphic, and it can be moved and saved as any other
 * OMResizeableGraphic. It is composed of others OMResizeableGraphic and it allows
 * one to save them too using the setProperties /getProperties usual method.
 */
public class OMResizeableGraphicList extends OMResizeableGraphic
{
	/*
	 * The vertical or horizontal orientation of the GUI panel
	 */
	private int guiOrientation = SwingConstants.VERTICAL;
	
	
	/**
	 * Default constructor : no property
	 * @param r the object which creates the resizeableGraphic
	 * @param ml The MouseControlPointsListener into which the OMControlPoints
	 * of this graphic have to be added (if null, no contolPoints will be added).
	 * @param nameForGUI : name for GUI 
	 */
	public OMResizeableGraphicList( Refreshable r, MouseControlPointsListener ml
		, String nameForGUI )
	{
		super(  r, ml,nameForGUI );
	}
	
	public OMResizeableGraphicList( Refreshable r, MouseControlPointsListener ml
		, String nameForGUI, boolean ra )
	{
		super(  r, ml,nameForGUI, ra );
	}
	
	/** the resizeable graphics contained in this OMResizeableGraphicList.
	 * These graphics are those managed for the GUI (if some
	 * want to be displayed). They may be composed of several OMGraphic
	 * */
	protected ArrayList<OMResizeableGraphic> resizeableGraphics = new ArrayList<OMResizeableGraphic>( );

    /**
     * Get all the ResizeableGraphics int his list.
     * @return all the resizeableGraphics in this list.
     */
    public ArrayList<OMResizeableGraphic> getResizeableGraphics( )
    {
        // Returns the internal list itself. Adding through it skips the matching entry in graphics
        // and in the GUI.
        return resizeableGraphics;
    }

    /**
     * Add a resizeableGraphic to the list.
     * @param g The resizeableGraphic to add.
     */
    public void add( OMResizeableGraphic g )
	{
		// The two lists are kept in parallel. getGraphics also applies the child's GUI values
		// before its graphics are nested here.
		resizeableGraphics.add( g );
		graphics.add( g.getGraphics()  );
	}
    
    /**
     * Add a resizeableGraphic to the list at the given index.
     * @param g The resizeableGraphic to add.
     */
    public void add( int index, OMResizeableGraphic g )
    {
        // Inserting shifts the index of every later child, so property keys saved before
        // ("prefix.2...") then map to a different child.
        resizeableGraphics.add( index, g );
        graphics.add( index, g.getGraphics()  );
    }
    
    /**
     * Remove a graphic said to this ResizeableGraphicList.
     * @param g The graphic to remove.
     */
    public void remove( OMResizeableGraphic g )
    {
        resizeableGraphics.remove( g );
        graphics.remove( g.getGraphics() );
        // The panel is rebuilt on removal. Adding does not rebuild it; the next getGUI does.
        refreshGUI();
    }
    /**
     * Does this list contain this resizeableGraphic
     * @param omg the resizeableGraphic to find
     * @return is omg in the list of resizeableGraphic of this graphicList
     */
    public boolean contains( OMResizeableGraphic omg )
    {
        return resizeableGraphics.contains( omg );
    }
    /**
     * @return the numberof resizeableGraphics in this list.
     */
    public int size( )
    {
        return resizeableGraphics.size();
    }
    
    /**
     * Set the visible attribute of the graphics contained into this list.
     * @param v
     */
    protected void setGraphicsVisible( boolean v )
    {
        super.setGraphicsVisible( v );
        // Children are forced to the list's visibility, overriding their own state.
        for( OMResizeableGraphic omrg : getResizeableGraphics( ) )
        {
            omrg.setGraphicsVisible( v );
        }
        
    }
    
    
    //******************************* TRANSLATE && EXTEND************************//
	/**
	 * Move the graphics, this method may update appropriately the graphic data.
	 * <p>
	 * The translatation is performed from (x,y) to (x + dx, y + dy)
	 * @param dx the number of pixels along the x axis
	 * @param dy the number of pixels along the y axis
	 */
    @Override
	public void translate( int dx, int dy )
	{
	}
	/**
	 * Handle the extension of the graphic.
	 * <p>
	 * This method have to be overided by the programmer.
	 * @param dw the number of pixels added to the width
	 * @param dh the number of pixels added to the height
	 */
    @Override
	public void extend( int dw, int dh )
	{
	}
    @Override
	public int getXAnchor()
	{
		// A plain list has no geometry: base setProperties moves nothing, and getProperties writes
		// zeros for anchor and size.
		return 0;
	}
    @Override
	public int getYAnchor()
	{
		return 0;
	}
    @Override
	public int getWidth()
	{
		return 0;
	}
    @Override
	public int getHeight()
	{
		return 0;
	}
	
	//***************************************** GUI ********************************************//
    protected JComponent guiPanel = null;
    
    @Override
    public JComponent getGUI( )
    {
        if( guiPanel == null )
        {
                // The orientation is read only when the panel is first created. Calling
                // setGuiOrientation after the first getGUI has no effect.
                if( guiOrientation == SwingConstants.VERTICAL )
                    guiPanel = Box.createVerticalBox();
                else
                    guiPanel = new LegendLayer.TopBox( );
        }
                
        
        refreshGUI( );
        return guiPanel; 
    }

    /**
     * Set the vertical or horizontal orientation of this tool guiPanel
     * @param o the vertical or horizontal orientation of this tool guiPanel
     */
    public void setGuiOrientation( int o )
    {
        guiOrientation = o;
    }
    /**
     * Refresh the guiPanel (add each component of the panel of every occurences).
     */
    protected void refreshGUI( )
    {
        if( guiPanel == null ) return;
        
        // Rebuilt from scratch so removed children disappear and the order follows
        // resizeableGraphics.
        guiPanel.removeAll();
        for( OMResizeableGraphic omrg:getResizeableGraphics( ) )
        {
            // Null children and children without a GUI are skipped, not shown as empty slots.
            if( omrg != null )
            {
	            JComponent gui = omrg.getGUI( );
	            if( gui != null )
	                guiPanel.add( gui );
            }
        }
        guiPanel.updateUI( );
    }

    /**
	 * called from getGraphics(). This method is used to update the values
	 * of the property from the GUI.
	 */
    @Override
	protected void updateFromGUI( )
	{
        // Only the children hold GUI-driven values; this list applies none of its own.
        for( OMResizeableGraphic om : resizeableGraphics )
        {
            om.updateFromGUI( );
        }
    }
    
	/** to identify the class easily 
	 * */
    @Override
	public String toString( )
	{
		StringBuffer ret = new StringBuffer( super.toString() );
		for( OMResizeableGraphic omrg:getResizeableGraphics( ) )
		{
			ret.append( " "+omrg.toString( ) );
		}
		return ret.toString( );
	}
    
    
    public void resetPositionProperties( String prefix, Properties props )
    {
        prefix = PropUtils.getScopedPropertyPrefix( prefix );
        
        // Only the children are reset. This list's own anchor keys stay in props.
        for( int i=0 ; i < resizeableGraphics.size() ; i++ )
        {
            resizeableGraphics.get( i ).resetPositionProperties( prefix+i, props );
        }
    }
	//**************************************** LoadSave properties 
    
	/**
	 * call super.setProperties( ) et call setProperties( ) for all the resizeableGaphic owned by
	 * this list.
	 */
    @Override
	public void setProperties( String prefix, Properties props )
	{
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// loadSave up ResizeableGraphic
		super.setProperties( prefix, props );
		
		// for each resizeableGraphics owned by this Graphic list
		int nbList = resizeableGraphics.size( );
		// Children are keyed by their index: prefix "legend" gives "legend.0", read by the child
		// as "legend.0.anchor.x". The list order therefore has to match the saved order.
		for(int i= 0; i < nbList; i++ )
		{
			OMResizeableGraphic omrg = resizeableGraphics.get(i) ;
			omrg.setProperties( prefix+i , props );
				
		}
	}
  
	/**
	 * To get the properties of this Legend into a properties
	 * @param prefix String to use to know the property in the table (name of the LegendDistribution for example)
	 **/
	public Properties getProperties( String prefix, Properties props )
	{
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// get properties from super
		props = super.getProperties( prefix, props );
		
		// for each resizeableGraphic owned by this Graphic list
        for( int i= 0; i < resizeableGraphics.size(); i++ )
        {
            OMResizeableGraphic omrg = resizeableGraphics.get( i );
            // Children write into the same table after this list's own keys, each under its index.
            props = omrg.getProperties( prefix+i , props );
        }
        return props;
	}
	
	public Properties removeAnchorFromProperties( String prefix, Properties props )
	{
		super.removeAnchorFromProperties( prefix, props );
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		for( int i= 0; i < resizeableGraphics.size(); i++ )
        {
            OMResizeableGraphic omrg = resizeableGraphics.get( i );
            props = omrg.removeAnchorFromProperties( prefix+i , props );
        }
		return props;
	}
	
	public Properties removeSizeFromProperties( String prefix, Properties props )
    {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        super.removeSizeFromProperties( prefix, props );
        for( int i= 0; i < resizeableGraphics.size(); i++ )
        {
            OMResizeableGraphic omrg = resizeableGraphics.get( i );
            props = omrg.removeSizeFromProperties( prefix+i , props );
        }
        return props;
    }
}
