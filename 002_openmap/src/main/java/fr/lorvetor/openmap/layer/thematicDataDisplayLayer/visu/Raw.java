/*
 * Draws each data object's geometry as it is, taken from one geometry column of the data storage,
 * and styles the whole result with a single set of drawing attributes. generateGraphics falls back
 * to the first OM column when no column is set. It then walks the iterator, tags every kept
 * graphic with its position in the storage, and keeps only graphics overlapping the layer's
 * current projection bounds. getGUI builds the configuration panel once, and its combo box changes
 * the column through setOMColumnName. refreshGUI later refills that combo box and replaces its
 * listener. Edits to the drawing attributes reach the sample panel through propertyChange, which
 * the constructor registers.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.dataDisplayLayer.gui.GraphicsPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ThematicDrawingAttributes;
import fr.lorvetor.openmap.omGraphics.DrawingAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class Raw extends Thematic implements PropertyChangeListener {

	// /////////////
	// Properties
	// /////////////

	// Property Strings
	
	/**
	 * The Property String for the geometry column name attribute.
	 */
	public final static String geometryColumnNamePropertyString = "geometryColumnName";

	// /////////////////////////
	// Runtime useful values
	// /////////////////////////

	// Useful very basic informations concerning this thematic
	
	/**
	 * The geometry column name values to access OMGraphics within the DataStorage.
	 */
	protected String geometryColumnName = "";

	/**
	 * The GraphicsPanel
	 */
	protected GraphicsPanel graphicsPanel = null;
	
	protected final static int icon_width = 20;
	protected final static int icon_height = 20;
	protected Dimension guiDimension = new Dimension(200, 170);
	
	// //////////////////////////
	// Drawing Attributes
	// //////////////////////////

	protected DrawingAttributes drawingAttributes;

	// ///////////////////////////////////////////
	// Contextual menu related members
	// ///////////////////////////////////////////

	/**
	 * Include additional menu items in the right button click contextual menu associated with that
	 * layer. Used to easily put local contextual menu in sub-components.
	 */
	protected JMenu[] lineMenuAdditions = null;

	/**
	 * See the lineMenuAdditions member description.
	 */
	public void setLineMenuAdditions(JMenu[] lma) {
		lineMenuAdditions = lma;
	}

	/**
	 * See the lineMenuAdditions member description.
	 */
	public JMenu[] getLineMenuAdditions() {
		return lineMenuAdditions;
	}

	// //////////////
	// Constructors
	// //////////////

	public Raw(ThematicDataDisplayLayer layer, String name) {
		// Uses the localized "raw" entry, defaulting to "Raw", as the type name.
		this(layer, name, i18n.get(Raw.class, "raw", "Raw"));
	}

	public Raw(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
		// Attributes are built before the listener is registered. A subclass overriding
		// buildDrawingAttributes may leave them null, hence the check.
		buildDrawingAttributes();
		if (drawingAttributes != null)
			drawingAttributes.getPropertyChangeSupport().addPropertyChangeListener(this);
	}

	protected void buildDrawingAttributes() {
		drawingAttributes = new ThematicDrawingAttributes(this, true, false, false, true, true);
	}

	// //////////////////////
	// Properties handling
	// //////////////////////

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		// A missing key yields the empty string, which generateGraphics and getGUI treat as "no
		// column chosen" and replace with the first OM column.
		geometryColumnName = properties.getProperty(prefix + geometryColumnNamePropertyString, "");
		if(drawingAttributes != null) {
			drawingAttributes.setProperties(prefix, properties);
		}
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		if(drawingAttributes != null) {
			// The prefix is set on the attributes before they write, so their keys line up with
			// the ones read back by setProperties.
			drawingAttributes.setPropertyPrefix(prefix);
			properties = drawingAttributes.getProperties(prefix, properties);
		}
		properties.put(prefix + geometryColumnNamePropertyString, geometryColumnName);
		return properties;
	}

	// //////////////////////////////
	// OMGraphics generation methods
	// //////////////////////////////

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		OMGraphicList omgl = new OMGraphicList();

		// Once filled in here, the column persists, so later calls keep using it even if the
		// storage's column order changes.
		if ("".equals(geometryColumnName) || geometryColumnName == null) {
			// With no OM columns, an empty list is returned without touching the iterator.
			if (dsi.getOMColumnNames().length == 0) {
				return omgl;
			} else {
				geometryColumnName = dsi.getOMColumnNames()[0];
			}
		}

		// i counts every data object, including skipped ones, so the stored index matches the
		// position in the storage. For example, if object 1 has no location, object 2 is still
		// tagged 2.
		int i = 0;
		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
			if (omdl != null) {
				OMGraphic geom = omdl.getOMGraphic();
				// if the location has no graphic, we fall back on its centroid
				if (geom == null && omdl.getCentroid() != null)
					geom = new OMPoint(omdl.getCentroid().getLat(), omdl.getCentroid().getLon());
				// Objects whose bounding box lies outside the current projection are dropped, but
				// their index is still consumed.
				if (geom != null && getLayer().overlapsCurrentProjBB(omdl.getBoundingBox())) {
					// For a list geometry, each member is tagged so a hit on any member maps back
					// to the same data object.
					if (geom instanceof OMGraphicList) {
						OMGraphicList l = (OMGraphicList) geom;
						for (OMGraphic g : l) {
							g.putAttribute("Index in DataStorage", new Integer(i));
						}
					} else
						geom.putAttribute("Index in DataStorage", new Integer(i));
					omgl.add(geom);
				}
			}
			i++;
		}
		// Style is set once on the whole list after filling, so every added graphic is drawn with
		// the current attributes.
		omgl.setLinePaint(drawingAttributes.getLinePaint());
		omgl.setFillPaint(drawingAttributes.getFillPaint());
		omgl.setStroke(drawingAttributes.getStroke());
		omgl.setMatted(drawingAttributes.isMatted());
		omgl.setMattingPaint(drawingAttributes.getMattingPaint());
		return omgl;
	}

	public DrawingAttributes getDrawingAttributes() {
		return drawingAttributes;
	}

	// ////////////////////////////
	// Property change support
	// ////////////////////////////
	
	protected PropertyChangeSupport propertyChangeSupport = null;

	public PropertyChangeSupport getPropertyChangeSupport() {
		return propertyChangeSupport;
	}

	public void setPropertyChangeSupport(PropertyChangeSupport support) {
		propertyChangeSupport = support;
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// graphicsPanel exists only after getGUI has run, so attribute changes before that only
		// change the attributes.
		if (graphicsPanel != null)
			graphicsPanel.updateSamplePanel();
	}
	
	// ///////////////////////
	// GUI methods
	// ///////////////////////

	protected JComboBox geometryList;

	@Override
	public JComponent getGUI(final DataStorageIterator dsi) {
		// The GUI is built once and cached. Later calls return the same component, whose listener
		// keeps the first dsi passed in.
		if(thematicGUI != null) return thematicGUI;

		thematicGUI = new ThematicGUI(guiOrientation, this);
		thematicGUI.setBackground(Color.LIGHT_GRAY);

		JPanel rawPanel = new JPanel(new BorderLayout());

		JPanel geometryBox = new JPanel();
		try {
			// A null column array ends in the NullPointerException handler, and an empty one fails
			// on [0] in the bounds handler. Both leave an empty combo box.
			geometryList = new JComboBox(dsi.getOMColumnNames());
			if ("".equals(geometryColumnName) || geometryColumnName == null) {
				geometryColumnName = dsi.getOMColumnNames()[0];
				// The selection is set before the listener is added, so it does not trigger
				// setOMColumnName.
				geometryList.setSelectedIndex(dsi.getIndexForOMColumnName(geometryColumnName));
			} else {
				geometryList.setSelectedIndex(dsi.getIndexForOMColumnName(geometryColumnName));
			}
		} catch (NullPointerException ex) {
			Debug.error("Geometry Column Name List is unavailable");
			geometryList = new JComboBox();
		} catch (ArrayIndexOutOfBoundsException ofb) {
			Debug.error("Empty Geometry Column Name List");
			geometryList = new JComboBox();
		}
		geometryList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					int index = ((JComboBox) e.getSource()).getSelectedIndex();
					// Maps the combo index to the storage's column name. An out-of-range index,
					// such as -1 with nothing selected, is silently ignored.
					setOMColumnName(dsi.getRealOMColumnName(index));
				} catch (ArrayIndexOutOfBoundsException ex) {
				}
			}
		});

		geometryBox.add(geometryList);
		JPanel wrapGeo = new JPanel(new BorderLayout());
		wrapGeo.add(geometryBox, BorderLayout.NORTH);

		// colorLinePanel
		JPanel colorLinePanel = new JPanel(new BorderLayout());
		if (drawingAttributes != null) {
			// Anonymous subclass so that every style action in the panel also refreshes this
			// thematic.
			graphicsPanel = new GraphicsPanel(drawingAttributes, true) {
				@Override public void actionPerformed(ActionEvent event) {
					super.actionPerformed(event);
					Raw.this.refresh();
				}
			};
			colorLinePanel.add(graphicsPanel, BorderLayout.CENTER);
			colorLinePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		}
		Box panStyle = Box.createHorizontalBox();

		rawPanel.add(wrapGeo, BorderLayout.NORTH);
		
		JPanel wrapCLP = new JPanel(new BorderLayout());
		wrapCLP.add(colorLinePanel, BorderLayout.WEST);
		rawPanel.add(wrapCLP, BorderLayout.CENTER);
		panStyle.setBorder(BorderFactory.createEmptyBorder(0, 40, 5, 0));
		rawPanel.add(panStyle, BorderLayout.SOUTH);

		ThematicConfPanel tcpGeo = ThematicConfPanel.createThematicConfPanel(i18n.get(Raw.class,
				"colors_line", "Geographic entity"));

		JPanel wrap = new JPanel();
		wrap.add(tcpGeo);
		tcpGeo.setContent(rawPanel);

		thematicGUI.add(wrap);
		thematicGUI.addThematicConfigurationPanel(tcpGeo);
		
		return thematicGUI;
	}

	protected void graphicsPanelToggleControlsDisplay(boolean displayFillModeCB) {
		if (graphicsPanel != null)
			graphicsPanel.toggleControlsDisplay(drawingAttributes, displayFillModeCB);
	}

	// ////////////////////////////
	// Getters and setters
	// ////////////////////////////

	public void setOMColumnName(String name) {
		// Null clears the column without a refresh; isReady then reports false.
		if (name == null) {
			geometryColumnName = name;
			return;
		}
		// Reselecting the current column causes no redraw.
		if (!name.equals(geometryColumnName)) {
			geometryColumnName = name;
			refresh();
		}
	}

	@Override
	public void refreshGUI(final DataStorageIterator dsi) {
		if (geometryList == null)
			return;
		// With no columns, the combo box keeps its old items and listener.
		if (dsi.getOMColumnNames() == null || dsi.getOMColumnNames().length == 0)
			return;
		// All listeners are removed first so that removeAllItems, addItem and setSelectedIndex do
		// not fire setOMColumnName with intermediate selections.
		ActionListener[] als = geometryList.getActionListeners();
		for (int i = 0; i < als.length; i++) {
			geometryList.removeActionListener(als[i]);
		}
		geometryList.removeAllItems();
		for (int i = 0; i < dsi.getOMColumnNames().length; i++)
			geometryList.addItem(dsi.getOMColumnNames()[i]);

		// An unknown column gives -1 and falls back to the first column. For example, "geom2"
		// missing from ["geomA","geomB"] selects index 0, "geomA".
		int index = dsi.getIndexForOMColumnName(geometryColumnName);
		if (index == -1 && dsi.getOMColumnNames().length > 0)
			index = 0;

		geometryList.setSelectedIndex(index);

		// Keeps geometryColumnName equal to what the combo box shows, including after the fallback
		// to index 0.
		if (geometryList.getSelectedItem() != null)
			geometryColumnName = geometryList.getSelectedItem().toString();
		geometryList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					int index = ((JComboBox) e.getSource()).getSelectedIndex();
					setOMColumnName(dsi.getRealOMColumnName(index));
					// Unlike the listener from getGUI, this one also invalidates the cache and
					// asks the layer to regenerate its graphics.
					setBadCache(true);
					getLayer().refreshGraphics();
				} catch (ArrayIndexOutOfBoundsException ex) {
				}
			}
		});
	}

	@Override
	public boolean isReady() {
		return geometryColumnName != null && !"".equals(geometryColumnName);
	}
	
	public String getOMColumnName() {
		return geometryColumnName;
	}


	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Thematics sharing graphics need the layer told explicitly when visibility changes.
		if(useSharedGraphics()) {
			getLayer().aSharedGraphicsThematicHasChanged();
		}
	}

}
