package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ColorizerPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMDisc;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;
import fr.lorvetor.openmap.util.classification.ClassificationListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Specialized Visualisator displaying disc symbols whose size relates to one data and whose color relates to another data
 * 
 */
public class ColoredDisc extends Disc implements ClassificationListener{

    /** Property string to manage a color data column name */
    public static final String colorDataColumnNamePropertyString = "colorDataColumnName";

    /** The color data column name */
    protected String colorDataColumnName;

    /** Colorizer */
    protected Colorizer colorizer = new Colorizer();

    /** Specialized constructor for i18n keys */
    public ColoredDisc(ThematicDataDisplayLayer l, String group) {
	// Passes the default type label through the i18n table; the full constructor does the actual
	// setup.
	this(l, group, i18n.get(ColoredDisc.class, "coloredDisc", "ColoredDisc"));
    }

    /** complete constructor */
    public ColoredDisc(ThematicDataDisplayLayer l, String group, String type) {
	super(l, group, type);
	// Without this registration, edits to the colorizer's classes would never reach
	// classificationChanged and the map would not redraw.
	colorizer.addClassificationListener(this);
    }

    /**
     * Loads properties from a property file
     * 
     * @param prefix properties file prefix
     * @param properties properties set
     */
    public void setProperties(String prefix, Properties properties) {
	// The parent loads first, then the colorizer, then the color column. A missing key falls back
	// to the column named "color".
	super.setProperties(prefix, properties);
	colorizer.setProperties(prefix, properties);
	colorDataColumnName = properties.getProperty(prefix + colorDataColumnNamePropertyString, "color");
    }

    /**
     * Saves properties into a property file
     * 
     * @param prefix properties file prefix
     * @param properties properties set
     * @return a properties set
     */
    public Properties getProperties(String prefix, Properties properties) {
	properties = super.getProperties(prefix, properties);
	properties = colorizer.getProperties(prefix, properties);
	// colorDataColumnName must not be null here, since Properties rejects null values with a
	// NullPointerException.
	properties.put(prefix + colorDataColumnNamePropertyString, colorDataColumnName);
	return properties;
    }

    /**
     * Generates a vector of OMGraphics implementing the displaying operations
     * 
     * @param dsi the geolocalised data
     * @return a vector of OMGraphics corresponding to the datas
     */
    public OMGraphicList generateGraphics(DataStorageIterator dsi) {
	// Initialize the resizer with data minimal and maximal values
	resizer.setMinMaxValue(dsi);
	// Initialize the colorizer with the color data
	colorizer.setData(dsi, colorDataColumnName);
	// Discs go into a sortable, sizeable list. Near-zero symbols go into a plain list that is
	// appended only at the end.
	OMSizeableGraphicList omgl = new OMSizeableGraphicList();
	OMGraphicList ompl = new OMGraphicList(); // List to hold the
							// OMPoints discs
	OMGraphic disc;

	while (dsi.hasNext()) {
	    DataObject data = dsi.next();
	    // Get the geolocation from the data (the geometryColumnName is managed in the AbstractVisualisator class)
	    OMDataLocation omdl = (OMDataLocation) data.getOMDataLocation(geometryColumnName);
	    // Rows without a location or centroid get no symbol at all, not even a point.
	    if (omdl == null) {
		continue;
	    }
	    Centroid centroid = omdl.getCentroid();
	    if (centroid == null) {
		continue;
	    }

	    // Get the radius to use for the disc to generate
	    float radius = (float) resizer.getSize(data);

	    // If the data radius is too small create a point instead
	    if (radius < 0.001) { // Point case
		// A radius under 0.001 gives a bare point with no offset, key or label, so it never
		// reaches the sizing or legend logic.
		disc = new OMPoint((float) (centroid.getLat()), (float) (centroid.getLon()));
		ompl.add(disc);
	    } else { // Disc case
	        float lat = (float) (centroid.getLat());
	        float lon = (float) (centroid.getLon());
		int offX = 0;
		int offY = 0;

		// Ask the Offseter for the key for this data
		String key = offseter.buildKey(data);
		// Ask the Offseter for the X offset for this data
		offX = offseter.getX(key);
		// Ask the Offseter for the Y offset for this data
		offY = offseter.getY(key);

		// Generate the disc OMGraphic with the informations : spatial location, interactive information, radius, offsets (X,Y), is zoomable by round value (float or int)
		// x and y values are inverted
		disc = getZoomableSymbol() ? new OMDisc(this, key, (float) (centroid.getLat()), (float) (centroid.getLon()), offX, offY, radius, resizer.getString(data), offseter.isVisible(), offseter.isLineVisible()) : new OMDisc(this, key, (float) (centroid.getLat()), (float) (centroid.getLon()), offX, offY, (int) (2.0f * radius), resizer.getString(data), offseter.isVisible(), offseter.isLineVisible());
		// Just above, a zoomable disc takes the float radius and a fixed disc takes the int
		// diameter, truncated. For example, a radius of 3.7 gives 7.
		omgl.add(disc);
	    }
	    // Line paint, fill and stroke are applied to points and discs alike. The fill comes from
	    // the colorizer for this row's value in the color column.
	    disc.setLinePaint(drawingAttributes.getLinePaint());
	    // Get the color value in the data columns
	    Object colorValue = data.getData(colorDataColumnName);
	    // ask the Colorizer to get a color for this value
	    disc.setFillPaint(colorizer.getColor(colorValue));
	    disc.setStroke(drawingAttributes.getStroke());
	}

	// Sort the graphics in the OMGraphicList
	omgl.sort();
	// Set the minimal and maximal graphics for the OMSizeableGraphicList
	initMinMaxValues(omgl);
	// Points are added after sorting and min/max setup, so they take no part in either. They are
	// nested as one sub-list, and only when there is at least one.
	if (ompl.size() > 0) // Add the OMPoints if any
	    omgl.add(ompl);
	return omgl;
    }

    public JComponent getGUI(DataStorageIterator dsi) {
	// This assumes the parent GUI is a JPanel. If it is not, the cast throws before the try.
	JPanel panel = (JPanel) super.getGUI(dsi);
	// Any exception while building the color controls is swallowed, and the parent panel is
	// returned without them.
	try {
	    // graphicsPanel : boolean addTypeChooser, boolean addResizer, boolean addFontChooser, boolean addColorPairChooser, boolean addOffseterPanel
	    graphicsPanelToggleControlsDisplay(false);
	    JPanel coloredDiscPanel = new JPanel();
	    coloredDiscPanel.setBorder(BorderFactory.createTitledBorder(i18n.get(this, "coloredDiscTitle", "Colored Disc")));
	    coloredDiscPanel.setLayout(new BoxLayout(coloredDiscPanel, BoxLayout.Y_AXIS));
	    ColorizerPanel colorizerPanel = colorizer.getGUI();

	    JPanel colorDataPanel = new JPanel();
	    colorDataPanel.setLayout(new BoxLayout(colorDataPanel, BoxLayout.X_AXIS));
	    colorDataPanel.add(new JLabel(i18n.get(this, "colorDataColumnName", "Color Data Column Name: ")));
	    dataList = new JComboBox(dsi.getDataColumnNames());
	    // The combo box starts on the current color column, looked up by name in the iterator
	    // given here.
	    dataList.setSelectedIndex(dsi.getIndexForColumnName(colorDataColumnName));
	    dataList.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    try {
			// The list position is mapped back to the real column name. An out-of-range index
			// leaves the column unchanged.
			int index = ((JComboBox) e.getSource()).getSelectedIndex();
			setColorDataColumnName(dsi.getRealColumnName(index));
		    } catch (ArrayIndexOutOfBoundsException e2) {
			// Do Nothing
		    }
		}
	    });
	    colorDataPanel.add(dataList);
	    colorDataPanel.add(Box.createHorizontalGlue());
	    coloredDiscPanel.add(colorDataPanel);
	    coloredDiscPanel.add(colorizerPanel);
	    panel.add(coloredDiscPanel);
	} catch (Exception e) {
	    // Do nothing
	}
	return panel;
    }

    /**
     * This stays null until getGUI has run; refreshGUI relies on that to skip the update.
     */
    JComboBox dataList;

    public void setColorDataColumnName(String dataColumnName) {
	this.colorDataColumnName = dataColumnName;
	// Changing the color column redraws at once.
	refresh();
    }

    public void refreshGUI(DataStorageIterator dsi) {
	super.refreshGUI(dsi);
	if (dataList == null)
	    return;
	// The model is rebuilt from the iterator's current column names, then the stored color column
	// is reselected by name.
	dataList.setModel(new DefaultComboBoxModel(dsi.getDataColumnNames())); // refilled without selecting (and setting) other columns
	dataList.setSelectedIndex(dsi.getIndexForColumnName(colorDataColumnName));
    }

    /**
     * The colorizer's own events come with its data already set. Other sources make it reload the
     * layer's data for the color column first. Both cases redraw.
     */
    public void classificationChanged(Object source) {
	if(source != colorizer)
	    colorizer.setData(getLayer().getDataStorageIterator(),colorDataColumnName);
	refresh();
    }

}
