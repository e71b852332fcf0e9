/*
 * Builds map graphics from a data set by reading, for each data object, the location stored under
 * one chosen geometry column. It also builds a Swing panel for choosing that column and editing
 * the drawing attributes. geometryColumnName is the shared state: it is loaded from properties,
 * defaults to the first OM column in generateGraphics or getGUI, and is changed through
 * setOMColumnName, which refreshes. getGUI builds the combo box and graphicsPanel, so refreshGUI
 * and sample-panel updates do nothing until getGUI has run once.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.Centroid;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays data bounded to geographic entities. Simple layer with no modification except caching and integration into
 * the defined mechanisms.
 */
public class Raw extends Thematic implements PropertyChangeListener {
	/**
	 * Key suffix; setProperties and getProperties prepend the caller's prefix to it.
	 */
	public static final String geometryColumnNamePropertyString = "geometryColumnName";
	public static final String xyRenderingPropertyString = "xyRendering";
	
	/**
	 * An empty or null name means no column is chosen yet, and isReady then returns false.
	 */
	protected String geometryColumnName = "";
	/**
	 * Created only in getGUI, and only when drawingAttributes exists, so propertyChange must check
	 * it for null.
	 */
	protected GraphicsPanel graphicsPanel = null;
	
	protected static final int icon_width = 20;
    protected static final int icon_height = 20;
    protected Dimension guiDimension = new Dimension(200,170);
	
	/**
	 * Filled by buildDrawingAttributes during construction; the null checks let an overriding
	 * builder leave it unset.
	 */
	protected DrawingAttributes drawingAttributes;
	protected JMenu[] lineMenuAdditions = null;
	
	public void setLineMenuAdditions(JMenu[] lma) {
		this.lineMenuAdditions = lma;
	}

	public JMenu[] getLineMenuAdditions() {
		return lineMenuAdditions;
	}
	
	public Raw(ThematicDataDisplayLayer layer, String name) {
		this(layer,name, i18n.get(Raw.class, "raw", "Raw"));
	}
	
	public Raw(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer,name, typeName);
		// The attributes must exist before this object can register as their listener.
		buildDrawingAttributes();
		if(drawingAttributes != null) {
			drawingAttributes.getPropertyChangeSupport().addPropertyChangeListener(this);
		}
	}

	protected void buildDrawingAttributes() {
		// Overridable hook run from the constructor, so in a subclass it executes before that
		// subclass's field initializers.
		drawingAttributes = new ThematicDrawingAttributes(this, true, false, false, true, true);
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		// A missing key yields an empty name, so the first available OM column is picked later.
		geometryColumnName = properties.getProperty(prefix+Raw.geometryColumnNamePropertyString, "");
		if(drawingAttributes != null) {
			drawingAttributes.setProperties(prefix, properties);
		}
		// An absent key parses to false.
		xyRendering = Boolean.parseBoolean(properties.getProperty(prefix + xyRenderingPropertyString, "false"));
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		if(drawingAttributes != null) {
			drawingAttributes.setPropertyPrefix(prefix);
			properties = drawingAttributes.getProperties(prefix, properties);
		}
		properties.put(prefix+geometryColumnNamePropertyString, geometryColumnName);
		properties.put(prefix + xyRenderingPropertyString, String
                .valueOf(xyRendering));
		return properties;
	}
	
	protected Centroid nullCentroid = new Centroid(0.0, 0.0);

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		OMGraphicList omgl = new OMGraphicList();
		// With no column chosen, the first OM column name is adopted; an empty or null name list
		// returns an empty list instead.
		if ("".equals(geometryColumnName) || geometryColumnName == null) {
			if (dsi.getOMColumnNames() == null || dsi.getOMColumnNames().length == 0)
				return omgl; // No geometry column available yet; resolved
								// when refreshGUI(dsi) is called.
			geometryColumnName = dsi.getOMColumnNames()[0];
		}

		// i advances for every object, including skipped ones, so the third object is tagged 2
		// even if the first had no location.
		int i = 0;
		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
			if (omdl != null) {
				OMGraphic geom = omdl.getOMGraphic();
				// When a location has no graphic, a point is made at its centroid.
				if (geom == null && omdl.getCentroid() != null)
					geom = new OMPoint(omdl.getCentroid().getLat(), omdl
							.getCentroid().getLon());
				if (geom != null) {
					// Entities whose bounding box misses the current projection are left out.
					if (getLayer().overlapsCurrentProjBB(omdl.getBoundingBox())) {
						// The members of a nested list go into a fresh list, dropping null members
						// and tagging each with its index; a list that ends up empty is not added.
						if (geom instanceof OMGraphicList) {
							OMGraphicList l = (OMGraphicList) geom;
							geom = new OMGraphicList();
							for (OMGraphic g : l) {
								if (g == null)
									continue;
								g.putAttribute("Index in DataStorage",
										new Integer(i));
								((OMGraphicList) geom).add(g);
							}
							if (((OMGraphicList) geom).size() != 0)
								omgl.add(geom);
						} else {
							geom.putAttribute("Index in DataStorage",
									new Integer(i));
							omgl.add(geom);
						}
					}
				}
			}
			i++;
		}

		// Style is applied once to the whole list from the drawing attributes rather than per
		// graphic.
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
	
	/**
	 * Stays null until setPropertyChangeSupport is called; nothing here creates it.
	 */
	protected PropertyChangeSupport propertyChangeSupport = null;
	
	public PropertyChangeSupport getPropertyChangeSupport() {
		return propertyChangeSupport;
	}

	public void setPropertyChangeSupport(PropertyChangeSupport support) {
		propertyChangeSupport = support;
	}
	
	//---------------------------------
	// Implements PropertyChangeListener
	//---------------------------------

	/**
	 * Implement the PropertyChangeListener interface. Changes in the
	 * drawingAttributes notify this object, so the sample panel of the
	 * graphicsPanel can be updated.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		// Before getGUI has run there is no panel, so attribute changes are ignored here.
		if (graphicsPanel != null) {
			graphicsPanel.updateSamplePanel();
		}
	}
	
	/**
	 * Read only when getGUI first builds the panel; the XY checkbox exists only if this is true at
	 * that moment.
	 */
	protected boolean enableLatLonXYRenderingChoice = false;
	private boolean xyRendering = false;
	private JCheckBox xyCB;
	protected JComboBox<String> geometryList;
	
	protected boolean getXyRendering() {
        return this.xyRendering;
    }

    /**
     * Refreshes only on an actual change.
     */
    protected void setXyRendering(boolean b) {
        if (xyRendering != b) {
            xyRendering = b;
            this.refresh();
        }
    }
    
	/**
	 * Built once and cached, so later calls return the same panel and ignore their dsi argument.
	 */
	public JComponent getGUI(final DataStorageIterator dsi) {
		if (thematicGUI != null) {
			return thematicGUI;
		}
		thematicGUI = new ThematicGUI(guiOrientation, this);
		thematicGUI.setBackground(Color.LIGHT_GRAY);
		
		JPanel rawPanel = new JPanel(new BorderLayout());
		
		JPanel geometryBox = new JPanel(new BorderLayout());
		try {
			// A null name list throws NullPointerException and an empty one throws
			// ArrayIndexOutOfBoundsException at index 0; both leave an empty combo box.
			geometryList = new JComboBox<String>(dsi.getOMColumnNames());
			if (!"".equals(geometryColumnName) && geometryColumnName != null) {
				
				geometryList.setSelectedIndex(dsi
						.getIndexForOMColumnName(geometryColumnName));
			} else {
				geometryColumnName = dsi.getOMColumnNames()[0];
				geometryList.setSelectedIndex(dsi
						.getIndexForOMColumnName(geometryColumnName));
			}
		} catch (NullPointerException ex) {
			geometryList = new JComboBox<String>();
		} catch (ArrayIndexOutOfBoundsException ofb) {
			Debug.error("Empty Geometry Column Name List");
			geometryList = new JComboBox<String>();
		}
		// Selection changes go through setOMColumnName, which refreshes only when the name
		// differs; an out-of-range index is ignored.
		geometryList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int index = ((JComboBox) e.getSource())
							.getSelectedIndex();
					setOMColumnName(dsi.getRealOMColumnName(index));
				} catch (ArrayIndexOutOfBoundsException e1) {
				}
			}
		});
		
		JComponent wrapXyCB = Box.createHorizontalBox();
		// The rigid area keeps the row 22 pixels high even when no checkbox is added.
		wrapXyCB.add(Box.createRigidArea(new Dimension(2, 22)));
		geometryBox.add(wrapXyCB, BorderLayout.NORTH);
		if (enableLatLonXYRenderingChoice) {
			xyCB = new JCheckBox(i18n.get(Raw.class,
                    "xyRendering", "XY rendering"));
			xyCB.setSelected(getXyRendering());
			xyCB.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent event) {
					setXyRendering(xyCB.isSelected());
					// The geometry column choice is disabled while XY rendering is on.
					geometryList.setEnabled(!getXyRendering());
				}
			});
			wrapXyCB.add(xyCB);
			geometryList.setEnabled(!getXyRendering());
		}

		JPanel wrapGeometryList = new JPanel();
		wrapGeometryList.add(geometryList);
		geometryBox.add(wrapGeometryList, BorderLayout.CENTER);
		JPanel wrapGeo = new JPanel(new BorderLayout());
		wrapGeo.add(geometryBox, BorderLayout.NORTH);

		JPanel colorLinePanel = new JPanel(new BorderLayout());
		if (drawingAttributes != null) {
			// graphicsPanel is assigned here, so propertyChange starts updating its sample only
			// from this point.
			colorLinePanel.add(
					graphicsPanel = new GraphicsPanel(drawingAttributes, true),
					BorderLayout.CENTER);
			colorLinePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10,
					10));
		}
		
		Box panStyle = Box.createHorizontalBox();
		
		rawPanel.add(wrapGeo, BorderLayout.NORTH);
		JPanel wrapCLP = new JPanel(new BorderLayout());
		wrapCLP.add(colorLinePanel, BorderLayout.WEST);
		rawPanel.add(wrapCLP, BorderLayout.CENTER);
		panStyle.setBorder(BorderFactory.createEmptyBorder(0, 40, 5, 0));
		rawPanel.add(panStyle, BorderLayout.SOUTH);
		
		ThematicConfPanel tcpGeo = ThematicConfPanel.createThematicConfPanel(i18n.get(Raw.class, "colors_line", "Geographic entity"));
		JPanel wrap = new JPanel();
		wrap.add(tcpGeo);
		tcpGeo.setContent(rawPanel);
		thematicGUI.add(wrap);
		
		// Registers the titled panel with the GUI as one of its configuration panels.
		thematicGUI.addThematicConfigurationPanel(tcpGeo);
		
		return thematicGUI;
	}
	
	@Override
	public void drawingAttributesChanged() {
		refresh();
	}

	protected void graphicsPanelToggleControlsDisplay(boolean displayFillModeCB) {
		if (graphicsPanel != null) {
			graphicsPanel.toggleControlsDisplay(this.drawingAttributes,
					displayFillModeCB);
		}
	}
	
	/**
	 * A null name clears the column without refreshing; an equal name changes nothing.
	 */
	public void setOMColumnName(String name) {
		if (name == null) {
			this.geometryColumnName = name;
			return;
		}
		if (!name.equals(geometryColumnName)) {
			this.geometryColumnName = name;
			refresh();
		}
	}

	
	/**
     * Lets the layer refresh the GUI with the provided data set.
     * 
     * @param dsi
     *            an object that gives access to the current dataset for the
     *            layer .
     */
    public synchronized void refreshGUI(final DataStorageIterator dsi) {
    	// Does nothing before getGUI has built the combo box, or when the data set has no OM
    	// columns.
    	if (geometryList == null) return;
        if (dsi.getOMColumnNames() == null
                || dsi.getOMColumnNames().length == 0)
            return;

        // Listeners are removed so that removeAllItems, addItem and setSelectedIndex, which fire
        // action events, do not call setOMColumnName while the list is rebuilt.
        ActionListener[] als = geometryList.getActionListeners();
        for (int i = 0; i < als.length; i++) {
            geometryList.removeActionListener(als[i]);
        }

        geometryList.removeAllItems();
        for (int i = 0; i < dsi.getOMColumnNames().length; i++) {
            geometryList.addItem(dsi.getOMColumnNames()[i]);
        }
        // An unknown current name maps to -1 and falls back to the first column; for example, a
        // renamed column gives index 0.
        int index = dsi.getIndexForOMColumnName(geometryColumnName);
        if (index == -1 && dsi.getOMColumnNames().length > 0) {
            index = 0;
        }
        geometryList.setSelectedIndex(index);
        // Keeps the field in step with whatever the combo now shows.
        if (geometryList.getSelectedItem() != null) {
            geometryColumnName = (String) geometryList.getSelectedItem()
                    .toString();
        }

        // This replacement listener also marks the cache bad and asks the layer to regenerate its
        // graphics after the column changes.
        geometryList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    int index = ((JComboBox) e.getSource())
                            .getSelectedIndex();
                    setOMColumnName(dsi.getRealOMColumnName(index));
                    setBadCache(true);
                    getLayer().refreshGraphics();
                } catch (ArrayIndexOutOfBoundsException e1) {
                }
            }
        });
    }
    
    /**
     * True once any non-empty column name is set, either from properties or by defaulting in
     * generateGraphics or getGUI.
     */
    public boolean isReady() {
    	return geometryColumnName != null && !"".equals(geometryColumnName);
    }

    public String getOMColumnName() {
		return geometryColumnName;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// When graphics are shared, the layer must be told that a visibility change affects them.
		if (useSharedGraphics()) {
			getLayer().aSharedGraphicsThematicHasChanged();
		}
	}

}
