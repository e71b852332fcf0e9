package fr.lorvetor.openmap.layer.dataDisplayLayer;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.ColorFactory;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.dataDisplayLayer.gui.ColorsPanel;
import fr.lorvetor.openmap.layer.dataDisplayLayer.gui.SimplePalette;
import fr.lorvetor.openmap.util.Colors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A layer that draws the geometries of a data storage (the OMDataLocations
 * of one column) with the line and fill colors of its Colors, and may write
 * next to them the values of a data column: for no object, for all of them,
 * or for the selected ones only.
 */
public class GeometryDataDisplayLayer extends SimpleDataDisplayLayer implements ActionListener {

	/** Property of the column of the geometries */
	public final static String geometryColumnNamePropertyString = "geometryColumnName";

	/** Property of the objects whose value is written: 0 none, 1 all, 2 the selected ones */
	public final static String drawGraphicNameModePropertyString = "drawGraphicNameMode";

	/** Property of the column of the written values */
	public final static String drawColumnNamePropertyString = "drawColumnName";

	/** Property of the color of the written values */
	public final static String drawColumnNameColorPropertyString = "drawColumnNameColor";

	/** Column of the geometries */
	protected String geometryColumnName = "shape";

	/** The line and fill colors of the geometries */
	protected Colors colors = new Colors();

	/** Objects whose value is written: 0 none, 1 all, 2 the selected ones */
	protected Integer drawGraphicNameMode = new Integer(0);

	/** Column of the written values */
	protected String drawColumnName = null;

	/** Color of the written values */
	protected Color drawColumnNameColor = Color.black;

	/** The palette of the layer */
	protected Component box = null;

	/** Radio buttons of drawGraphicNameMode */
	protected JRadioButton noDrawingButton = null;
	protected JRadioButton drawingAllButton = null;
	protected JRadioButton drawingSelectedButton = null;
	protected ButtonGroup drawingGroup = null;

	public GeometryDataDisplayLayer() {
		super();
	}

	@Override
	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		geometryColumnName = props.getProperty(prefix + geometryColumnNamePropertyString, geometryColumnName);
		// The mode is not range-checked. Any mode other than 0 and 2 writes the values of all the
		// objects, and no radio button matches it.
		drawGraphicNameMode = new Integer(PropUtils.intFromProperties(props, prefix + drawGraphicNameModePropertyString,
				drawGraphicNameMode.intValue()));
		drawColumnName = props.getProperty(prefix + drawColumnNamePropertyString, drawColumnName);
		// When the property is missing, the color becomes opaque black whatever it was before,
		// while the other fields keep their current value.
		drawColumnNameColor = PropUtils.parseColorFromProperties(props, prefix + drawColumnNameColorPropertyString,
				"ff000000", true);
		// The Colors read their own properties under the same scoped prefix.
		colors.setProperties(prefix, props);
	}

	@Override
	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		String prefix = PropUtils.getScopedPropertyPrefix(this);
		props.put(prefix + geometryColumnNamePropertyString, geometryColumnName);
		props.put(prefix + drawGraphicNameModePropertyString, drawGraphicNameMode.toString());
		// A null column is not stored: Properties rejects null values, and a missing key leaves
		// the column null on reload.
		if (drawColumnName != null) {
			props.put(prefix + drawColumnNamePropertyString, drawColumnName);
		}
		props.put(prefix + drawColumnNameColorPropertyString, ColorFactory.getHexColorString(drawColumnNameColor));
		colors.getProperties(prefix, props);
		return props;
	}

	/**
	 * The graphics of the objects whose bounding box intersects the visible
	 * area, with the colors of the layer.
	 */
	@Override
	public synchronized OMGraphicList generateGraphics() {
		Debug.message(classNameForDebug, this + " generateGraphics()");
		OMGraphicList omgraphics = new OMGraphicList();
		Projection proj = getProjection();
		if (dataStorageIterator == null || proj == null) {
			return omgraphics;
		}
		LatLonPoint upperLeft = (LatLonPoint) proj.getUpperLeft();
		LatLonPoint lowerRight = (LatLonPoint) proj.getLowerRight();
		// The visible area runs from the upper-left to the lower-right corner of the projection,
		// given as longitude then latitude.
		BoundingBox area = new BoundingBox(upperLeft.getLongitude(), upperLeft.getLatitude(),
				lowerRight.getLongitude(), lowerRight.getLatitude());
		dataStorageIterator.reset();
		while (dataStorageIterator.hasNext()) {
			OMDataLocation omdl = dataStorageIterator.next().getOMDataLocation(geometryColumnName);
			// Objects without a geometry, without a bounding box, or outside the view are skipped
			// before their graphic is touched.
			if (omdl == null || omdl.getBoundingBox() == null || !omdl.getBoundingBox().intersects(area)) {
				continue;
			}
			OMGraphic omg = omdl.getOMGraphic();
			// Visibility and colors are set again at each generation, so the layer's Colors
			// replace whatever the graphic held.
			omg.setVisible(true);
			omg.setLinePaint(colors.getLineColor());
			omg.setFillPaint(colors.getFillColor());
			if (omg instanceof OMGraphicList) {
				((OMGraphicList) omg).setVague(true);
			}
			omgraphics.add(omg);
		}
		Debug.message(classNameForDebug, this + " using " + omgraphics.size() + " objects.");
		// All the kept graphics are projected once, for the current projection, before the list is
		// returned.
		omgraphics.generate(proj);
		return omgraphics;
	}

	/**
	 * The values of the drawColumnName column, written at the centroids of
	 * the objects chosen by drawGraphicNameMode.
	 * 
	 * @return null if there is nothing to write
	 */
	public OMGraphicList getTextFromOMGraphicList() {
		Projection proj = getProjection();
		OMGraphicList omgl = getList();
		if (proj == null || omgl == null || drawColumnName == null || drawGraphicNameMode.intValue() == 0
				|| dataStorageIterator == null || dataStorageIterator.getDataStorage() == null) {
			return null;
		}
		DataStorage ds = dataStorageIterator.getDataStorage();
		OMGraphicList texts = new OMGraphicList();
		for (int i = 0; i < omgl.size(); i++) {
			OMGraphic omg = omgl.getOMGraphicAt(i);
			// The "index" attribute is taken as the row in the DataStorage; graphics without an
			// Integer index get no text.
			Object index = omg.getAttribute("index");
			// In mode 2 only selected graphics are written; any other non-zero mode writes them
			// all.
			if (!(index instanceof Integer) || (drawGraphicNameMode.intValue() == 2 && !omg.isSelected())) {
				continue;
			}
			DataObject dataObject = ds.getElementAt(((Integer) index).intValue());
			OMDataLocation omdl = dataObject.getOMDataLocation(geometryColumnName);
			Object value = dataObject.getData(drawColumnName);
			if (omdl == null || value == null) {
				continue;
			}
			Centroid centre = omdl.getCentroid();
			OMText omt = new OMText(centre.getLat(), centre.getLon(), value.toString(), OMText.JUSTIFY_CENTER);
			omt.setLinePaint(drawColumnNameColor);
			texts.add(omt);
		}
		// The texts are built again on every paint, so a change of mode or of selection shows at
		// the next repaint.
		texts.generate(proj);
		return texts;
	}

	/**
	 * Paints the graphics, then the values written over them.
	 */
	@Override
	public void paint(Graphics g) {
		// The texts are painted after the geometries so that they lie on top of them.
		super.paint(g);
		OMGraphicList texts = getTextFromOMGraphicList();
		if (texts != null) {
			texts.render(g);
		}
	}

	/**
	 * Handles the radio buttons of drawGraphicNameMode.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == null) {
			return;
		}
		// The source is compared by identity with the three buttons; any other source is ignored,
		// with no repaint.
		if (source == noDrawingButton) {
			drawGraphicNameMode = new Integer(0);
		} else if (source == drawingAllButton) {
			drawGraphicNameMode = new Integer(1);
		} else if (source == drawingSelectedButton) {
			drawGraphicNameMode = new Integer(2);
		} else {
			return;
		}
		// A repaint is enough, since the texts are recomputed in paint.
		repaint();
	}

	/**
	 * The palette: the data storage GUI and the choice of the written
	 * values, and the colors.
	 */
	@Override
	public Component getGUI() {
		if (!createPalette) {
			return null;
		}
		// The palette is built once and cached; later calls return it unchanged, even if the
		// iterator or its GUI has changed.
		if (box == null) {
			JPanel configuration = new JPanel(new BorderLayout());
			Component dsGui = showGUIDataStorage && dataStorageIterator != null ? dataStorageIterator.getGUI() : null;
			if (dsGui != null) {
				configuration.add(dsGui, BorderLayout.CENTER);
			}
			configuration.add(createDrawingPanel(), BorderLayout.SOUTH);
			box = new SimplePalette(configuration, new ColorsPanel(colors));
		}
		return box;
	}

	/**
	 * @return the radio buttons of drawGraphicNameMode
	 */
	protected JPanel createDrawingPanel() {
		JPanel radioPanel = new JPanel(new GridLayout(1, 0));
		radioPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(i18n.get(GeometryDataDisplayLayer.class, "drawing", "Written values")),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		noDrawingButton = new JRadioButton(i18n.get(GeometryDataDisplayLayer.class, "noDrawing", "None"));
		drawingAllButton = new JRadioButton(i18n.get(GeometryDataDisplayLayer.class, "drawingAll", "All the objects"));
		drawingSelectedButton = new JRadioButton(i18n.get(GeometryDataDisplayLayer.class, "drawingSelected",
				"The selected objects"));
		drawingGroup = new ButtonGroup();
		// The rank of each button in this array is its mode value: 0 none, 1 all, 2 selected.
		JRadioButton[] buttons = { noDrawingButton, drawingAllButton, drawingSelectedButton };
		for (int i = 0; i < buttons.length; i++) {
			drawingGroup.add(buttons[i]);
			buttons[i].addActionListener(this);
			buttons[i].setSelected(i == drawGraphicNameMode.intValue());
			radioPanel.add(buttons[i]);
		}
		return radioPanel;
	}
}
