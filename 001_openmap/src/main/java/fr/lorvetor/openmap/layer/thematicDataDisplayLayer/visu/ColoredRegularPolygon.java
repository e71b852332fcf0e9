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
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMRegularPolygon;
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
 * Regular-polygon symbols whose size follows one data column and whose fill color follows another.
 */
public class ColoredRegularPolygon extends RegularPolygon implements ClassificationListener {

	/** Property string to manage a color data column name */
	public static final String colorDataColumnNamePropertyString = "colorDataColumnName";
	
	/** The color data column name */
	protected String colorDataColumnName;
	/** Colorizer */
	protected Colorizer colorizer = new Colorizer(); 

	/** specialized constructor for i18n keys*/
	public ColoredRegularPolygon(ThematicDataDisplayLayer l, String group) {
		// ColoredDisc.class, not this class, is passed as the i18n owner for the default type
		// label.
		this(l, group, i18n.get(ColoredDisc.class, "coloredRegularPolygon", "ColoredRegularPolygon"));
	}

	/** complete constructor */
	public ColoredRegularPolygon(ThematicDataDisplayLayer l, String group, String type) {
		super(l, group, type);
		// Registered so that classification edits in the colorizer call classificationChanged and
		// redraw.
		colorizer.addClassificationListener(this);
	}

	/**
	 * Loads properties from a property file
	 * 
	 * @param prefix properties file prefix
	 * @param properties properties set
	 */
	public void setProperties(String prefix, Properties properties) {
		// The order is parent, then colorizer, then color column. A missing key defaults to
		// "color".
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
		// colorDataColumnName must be non-null, since Properties.put rejects null values.
		properties.put(prefix + colorDataColumnNamePropertyString, colorDataColumnName);
		return properties;
	}

	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		// Sizes and color classes are both set from the whole data set before any row is drawn.
		resizer.setMinMaxValue(dsi);
		colorizer.setData(dsi, colorDataColumnName);
		OMSizeableGraphicList omgl = new OMSizeableGraphicList();
		// Near-zero symbols are collected apart and appended after sorting, so they are left out
		// of ordering and sizing.
		OMGraphicList ompl = new OMGraphicList(); //List to hold the OMPoints representing short radius regular-polygons
		OMGraphic p;
		// The start angle is read once, so every polygon in one pass shares it.
		double startAngleInRadians = getStartAngleInRadians();
		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			OMDataLocation omdl = (OMDataLocation) data.getOMDataLocation(geometryColumnName);
			// Rows without a location or centroid produce nothing.
			if (omdl == null) continue;
			Centroid centroid = omdl.getCentroid();
			if (centroid == null) continue;
			// Get the size to use for the regular-polygon to generate
			double size = resizer.getSize(data);
			// If the data size is too small create a point instead
			if (size < 0.001) { // Point case
				p = new OMPoint((float) (centroid.getLat()), (float) (centroid.getLon()));
				ompl.add(p);
			} else { // Regular polygon case
				int offX = 0;
				int offY = 0;
				//Ask the Offseter for the key for this data
				String key = offseter.buildKey(data); 
				//Ask the Offseter for the X offset for this data
				offX = offseter.getX(key);
				//Ask the Offseter for the Y offset for this data
				offY = offseter.getY(key);
				
				// Generate the OMGraphic // Interactive information, numberOfEdges, edge length, offset, start angle, star coefficient, is text visible, is line visible
				p = new OMRegularPolygon(this, key, (float) (centroid.getLat()), (float) (centroid.getLon()), nbEdges, (float) size, offX, offY, startAngleInRadians,  starCoef, resizer.getString(data), offseter.isVisible(), offseter.isLineVisible());
				omgl.add(p);
				// Each polygon's control points are handed to the mouse listener; points
				// contribute none.
				mouseControlPointsListener.addOMControlPoints(((OMRegularPolygon) p).controlPoints);
			}
			p.setLinePaint(drawingAttributes.getLinePaint());
			// Get the color value in the data columns
			Object colorValue = data.getData(colorDataColumnName);
			// The fill color comes from the colorizer for this row's color-column value, for both
			// points and polygons.
			p.setFillPaint(colorizer.getColor(colorValue));
			p.setStroke(drawingAttributes.getStroke());
		}

		omgl.sort();
		// Unlike the disc, this also records median values and sizes. It runs before the point
		// list is added.
		initMinMedianMaxValuesAndSizes(omgl);
		if(ompl.size()>0) // Add the OMPoints if any
			omgl.add(ompl);
		return omgl;
	}

	public JComponent getGUI(DataStorageIterator dsi) {
		JPanel panel = (JPanel) super.getGUI(dsi);
		// A failure while building the color controls is swallowed; the parent panel is still
		// returned.
		try {
		    // graphicsPanel : boolean addTypeChooser, boolean addResizer, boolean addFontChooser, boolean addColorPairChooser, boolean addOffseterPanel
			graphicsPanelToggleControlsDisplay(false);
			JPanel coloredRegularpolygonPanel = new JPanel();
			coloredRegularpolygonPanel.setBorder(BorderFactory.createTitledBorder(i18n.get(this, "coloredRegularPolygonTitle", "Colored Regular Polygon")));
			coloredRegularpolygonPanel.setLayout(new BoxLayout(coloredRegularpolygonPanel, BoxLayout.Y_AXIS));
			ColorizerPanel colorizerPanel = colorizer.getGUI();
			JPanel colorDataPanel = new JPanel();
			colorDataPanel.setLayout(new BoxLayout(colorDataPanel, BoxLayout.X_AXIS));
			colorDataPanel.add(new JLabel(i18n.get(this, "colorDataColumnName", "Color Data Column Name: ")));
			dataList = new JComboBox(dsi.getDataColumnNames());
			dataList.setSelectedIndex(dsi.getIndexForColumnName(colorDataColumnName));
			dataList.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try{
								// The selected position is mapped back to the real column name. An
								// out-of-range index keeps the current column.
								int index = ((JComboBox)e.getSource()).getSelectedIndex();
								setColorDataColumnName(dsi.getRealColumnName(index));
							}catch(ArrayIndexOutOfBoundsException e2) {
								//Do Nothing
							}
						}});
			colorDataPanel.add(dataList);
			colorDataPanel.add(Box.createHorizontalGlue()); 
			coloredRegularpolygonPanel.add(colorDataPanel);
			coloredRegularpolygonPanel.add(colorizerPanel);
			panel.add(coloredRegularpolygonPanel);
		} catch (Exception e) {
			//Do Nothing
		}
		return panel;
	}

	JComboBox dataList;
	
	public void setColorDataColumnName(String dataColumnName){
		this.colorDataColumnName = dataColumnName;
		refresh();
	}
	
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		// Nothing to update until getGUI has created the combo box.
		if(dataList==null) return;
		dataList.setModel(new DefaultComboBoxModel(dsi.getDataColumnNames())); // refilled without selecting (and setting) other columns
		dataList.setSelectedIndex(dsi.getIndexForColumnName(colorDataColumnName));
	}

	public void classificationChanged(Object source) {
		// The colorizer's own events arrive with its data already set. Otherwise it reloads the
		// layer data for the color column. Either way the layer redraws.
		if(source != colorizer)
		    colorizer.setData(getLayer().getDataStorageIterator(), colorDataColumnName);
		refresh();
	}
}
