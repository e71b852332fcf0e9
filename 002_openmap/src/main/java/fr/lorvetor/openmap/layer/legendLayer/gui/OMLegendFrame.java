/*
 * Draws a rectangular frame of adjustable thickness around the whole map as an OpenMap graphic
 * list. The frame is a filled polygon ring between an outer and an inner rectangle, and each
 * rectangle is stroked with its own drawing attributes. init rebuilds these graphics from the map
 * bean's current size, or just empties the list when hidden. It is rerun after properties load and
 * after thickness or visibility changes. A lazily built Swing panel edits the settings and asks
 * the owning LegendLayer to refresh after each edit.
 */
package fr.lorvetor.openmap.layer.legendLayer.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.gui.ThemaMapColorChooser;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.omGraphics.DrawingAttributes;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OMLegendFrame extends OMGraphicList implements PropertyChangeListener {
	private OMRect outRect;
	private OMRect inRect;
	private OMPoly frame;
	/** frame thickness */
	private int thickness;
	/**
	 * Supplies the map bean whose size sets the frame, and receives refresh requests after edits.
	 */
	protected LegendLayer legend; 
	/** gui */
	protected Box gui;
	/** outsideLines */
	protected DrawingAttributes daOut;
	/** insideLines */
	protected DrawingAttributes daIn;
	/** frame and background */
	protected DrawingAttributes daBg;

	/*i18n manager */
	protected I18n i18n = Environment.getI18n();
	
	/**
	 * Key suffixes appended to the scoped prefix; each attribute set gets its own sub-prefix so
	 * its keys do not clash.
	 */
	public static String
		thicknessPropertyString= "thickness",
		visiblePropertyString="visible",
		fillColorPropertyString ="fillColor",
		inColorPropertyString ="inColor",
		outColorPropertyString ="outColor",
		DA_OUT_PROPERTY_NAME ="daout",
		DA_IN_PROPERTY_NAME ="dain",
		DA_BG_PROPERTY_NAME ="dabg";

	
	
	public OMLegendFrame(LegendLayer legend){
		// Default width of the ring in pixels.
		this.thickness=10; // modifiable via GUI !!!
		
		this.legend = legend;
		// Only the fill paint of daBg is used, for both fill and outline of the ring, hence it is
		// forced filled.
		this.daBg = new DrawingAttributes(false,false,false,false,false);
		this.daBg.setFilled(true);
		this.daIn = new DrawingAttributes(true,false,false,true, false);
	    this.daIn.setFillPaint(Color.WHITE);   
	    this.daOut = new DrawingAttributes(true,false,false,true, false);
	    this.daOut.setFillPaint(Color.WHITE);  

		// Edits made through the daIn and daOut panels reach propertyChange. daBg has no listener;
		// its colour changes go through the button handler.
		daIn.getPropertyChangeSupport().addPropertyChangeListener(this);
		daOut.getPropertyChangeSupport().addPropertyChangeListener(this);

		
		// Starting hidden makes the init call below return right after clearing, without reading
		// the map bean.
		visible=false; //init comme initComponent ds Widget

		init();
	}
	
	/**
	 * Clears first so that repeated calls replace the graphics instead of stacking them.
	 */
	private void init(){
		this.clear();
		if (!visible) return;
		
		// Minus one keeps the right and bottom edges on the last pixel, e.g. an 800x600 map gives
		// an outer rectangle from 0,0 to 799,599.
		int width = this.legend.getMapBean().getWidth()-1;
		int height = this.legend.getMapBean().getHeight()-1;
		// Traces the outer rectangle one way, crosses to an inner corner, traces the inner
		// rectangle the opposite way and returns. The inner area is therefore a hole and only the
		// ring is filled.
		int[] xyPoints =  new int[]{ //outer-border, inner-border
				0, 0,
				width, 0, 
				width, height,
				0, height,
				thickness, height-thickness,
				width-thickness, height-thickness,
				width-thickness, thickness,
				thickness, thickness,
				thickness, height-thickness,
				0, height,
				0, 0
		};
		this.frame = new OMPoly(xyPoints);
		this.frame.setFillPaint(daBg.getFillPaint());
		this.frame.setLinePaint(daBg.getFillPaint()); // for improved rendering
		
		this.outRect = new OMRect(0,0,width,height);
		outRect.setLinePaint(daOut.getLinePaint());
		outRect.setStroke(daOut.getStroke());
		
		// Inset by thickness on every side, matching the polygon's inner edge.
		this.inRect = new OMRect(thickness,thickness,width-thickness,height-thickness);
		inRect.setLinePaint(daIn.getLinePaint());
		inRect.setStroke(daIn.getStroke());
		
		this.add(outRect);
		this.add(inRect);
		this.add(frame); 
	}
	
	/** config-time file properties getter */
	public Properties getProperties(String prefix, Properties props){
		// Each attribute set is given its own prefix before writing, so its getProperties writes
		// under that prefix.
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		daOut.setPropertyPrefix(prefix+DA_OUT_PROPERTY_NAME);
		daIn.setPropertyPrefix(prefix+DA_IN_PROPERTY_NAME);
		daBg.setPropertyPrefix(prefix+DA_BG_PROPERTY_NAME);
		props.put(prefix+thicknessPropertyString, String.valueOf(thickness));
		props.put(prefix + visiblePropertyString, String.valueOf(isVisible()));
		props = daOut.getProperties(props);
		props = daIn.getProperties(props);
		props = daBg.getProperties(props);
		daBg.setFilled(true); //force,force,force!
		return props;
	}

	/** config-time file properties setter */
	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// With null properties nothing changes and init is not rerun.
		if (properties == null)return;
		this.daIn.setProperties(prefix+DA_IN_PROPERTY_NAME, properties);
		this.daOut.setProperties(prefix+DA_OUT_PROPERTY_NAME, properties);
		this.daBg.setProperties(prefix+DA_BG_PROPERTY_NAME, properties);
		daBg.setFilled(true); //force en plus
		
		// Missing keys keep the current thickness and visibility.
		thickness = PropUtils.intFromProperties(properties,
				prefix + thicknessPropertyString, thickness);
		this.setVisible(PropUtils.booleanFromProperties(properties,
				prefix + visiblePropertyString, isVisible()));
		
		// Rebuilds the graphics with the loaded values.
		init();
  }

	
  /** creer et renvoyer gui */
  public JComponent getGUI(){
	  // Built only on the first call; later calls return the same Box.
	  if(gui==null){
		  
	  //fillColor
	  gui = Box.createVerticalBox();
	  
	  JButton bgColorButton = new JButton();
	  bgColorButton.setBackground((Color)daBg.getFillPaint());
	  ComponentSizer.fixComponentSize(bgColorButton, new Dimension(20,20));
	  bgColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				JButton source = (JButton) ae.getSource();
				Color col = ThemaMapColorChooser.showDialog(source, "", source.getBackground());
				daBg.setFillPaint(col);
				// Sets the colour on both daBg and the existing polygon, since init is not rerun
				// here, so the change shows at once and survives later rebuilds.
				frame.setFillPaint(col);
				source.setBackground(col);
				legend.refreshGraphicsAndGUI();
			}
		});
	  bgColorButton.setEnabled(isVisible());
	  
	  // Range 1 to 50 in steps of 1. thickness must already lie in that range when the panel is
	  // first built, or the model constructor throws IllegalArgumentException.
	  final SpinnerNumberModel spm = new SpinnerNumberModel (thickness, 1, 50, 1);
	  JSpinner spinThickness = new JSpinner(spm);
	  spinThickness.addChangeListener(new ChangeListener(){
		  public void stateChanged(ChangeEvent ce) {
			  // Rebuilds the ring at the new width before asking for a refresh.
			  thickness=(Integer) spm.getValue();
			  init();
			  legend.refreshGraphicsAndGUI();
		  }
	  });
	  
	  JPanel panThickness = new JPanel();
	  final JCheckBox visibleCB = new JCheckBox(Util.loadIcon(!isVisible()?"disabled.png":"enabled.png"),isVisible());
	  visibleCB.setBackground(Color.WHITE);
	  visibleCB.setOpaque(false);
	  visibleCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				// Hiding empties the list through init; showing rebuilds it at the map's current
				// size.
				setVisible(visibleCB.isSelected());
				init();
				legend.refreshGraphicsAndGUI();
			}
		});
		panThickness.add(visibleCB);
		panThickness.add(new JLabel(i18n.get(OMLegendFrame.this, "mapframe", "Frame")));
		panThickness.add(Box.createRigidArea(new Dimension(50, 20)));
	  panThickness.add(new JLabel(i18n.get(OMLegendFrame.this, "thickness", "Thickness")));
	  panThickness.add(spinThickness);
	  
	  Box panColors = Box.createVerticalBox();
	  JPanel panBg = new JPanel();
	  final JPanel panLines =  new JPanel();
	  panBg.add(new JLabel(i18n.get(OMLegendFrame.this, "color", "Color")));
	  panBg.add(bgColorButton);
	  panLines.add(new JLabel(i18n.get(OMLegendFrame.this, "outlines", "Outlines")));
	  panLines.add(new JLabel(i18n.get(OMLegendFrame.this, "inside", "Inside"))); panLines.add(daIn.getGUI());
	  panLines.add(new JLabel(i18n.get(OMLegendFrame.this, "outside", "Outside"))); panLines.add(daOut.getGUI());
	  panColors.add(panBg);panColors.add(panLines);
	  panColors.setBorder(BorderFactory.createEmptyBorder());
	  ComponentSizer.fixComponentSize(panColors,new Dimension(300,60));
	  ComponentSizer.fixComponentSize(panThickness,new Dimension(300,30));
	  gui.add(panThickness); gui.add(panColors);
	  }
	  return gui;
  }
  
  
/**
 * Fired by changes to daIn or daOut.
 */
public void propertyChange(PropertyChangeEvent pce) {
	legend.refreshGraphicsAndGUI();
}

/**
 * Reads and writes the inherited visible field directly. setVisible does not rebuild the graphics,
 * so callers follow it with init.
 */
public boolean isVisible() { return this.visible; }
public void setVisible(boolean b) { this.visible=b; } //sert aussi a afficher dans getGUI


}
