/*
 * Draws one regular polygon or star per data object at its location's centroid, sized by a
 * SymbolResizer built on the "data" column and coloured through the inherited colorizing.
 * generateGraphics calls the superclass generation, clears control points and lets the resizer set
 * its min and max from the iterator. It then builds an OMSizeableGraphicList, applying offsets
 * from the offseter when it is on. The edge-count, angle and star setters each call refresh, as
 * does a change reported by its own resizer through resizerChanged. getGUI appends the resizer's
 * controls and a lazily built RegularPolygonPanel to the inherited GUI.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.RegularPolygonPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMRegularPolygon;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMSizeableGraphicList;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.DataSquareRootColumnValueComputer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMeanMaxValuesAndSizes;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ResizerListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.SymbolResizer;

import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RegularPolygon extends OffsetableColorized implements ResizerListener {

	// /////////////
	// Properties
	// /////////////
	
	public final static String nbEdgesPropertyString = "nbEdges";

	public final static String starCoefPropertyString = "starCoef";

	public final static String startAnglePropertyString = "startAngle";

	/**
	 * The size computer reads the "data" column until setDataColumnName or setProperties changes
	 * it.
	 */
	protected SymbolResizer resizer = new SymbolResizer(new DataSquareRootColumnValueComputer("data"));	
	
	public String getDataColumnName() {
		return resizer.getDataColumnName();
	}

	public void setDataColumnName(String name) {
		resizer.setDataColumnName(name);
		refresh();
	}

	protected int nbEdges = 4;

	protected int starCoef = 0;

	protected int startAngle = 45;

	protected JPanel regpolysPanel;

	protected JPanel dataPanel;
	
	public RegularPolygon(ThematicDataDisplayLayer layer, String name) {
		this(layer, name, i18n.get(RegularPolygon.class, "regularPolygon", " Regular Polygon"));
	}

	public RegularPolygon(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
		// Registering here makes resizer changes trigger a redraw through resizerChanged.
		resizer.addResizerListener(this);
		interactive=true;
	}

	// //////////////////////
	// Properties handling
	// //////////////////////

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		resizer.setProperties(prefix, properties);
		// Each setter calls refresh, so loading properties can refresh three times. A missing key
		// keeps the current value because the getter supplies the default.
		setNbEdges(PropUtils.intFromProperties(properties, prefix + nbEdgesPropertyString, getNbEdges()));
		setStartAngle(PropUtils.intFromProperties(properties, prefix + startAnglePropertyString, getStartAngle()));
		setStarCoef(PropUtils.intFromProperties(properties, prefix + starCoefPropertyString, getStarCoef()));
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties = resizer.getProperties(prefix, properties);
		properties.put(prefix + nbEdgesPropertyString, Integer.toString(getNbEdges()));
		properties.put(prefix + startAnglePropertyString, Integer.toString(getStartAngle()));
		properties.put(prefix + starCoefPropertyString, Integer.toString(getStarCoef()));
		return properties;
	}

	// //////////////////////////////
	// OMGraphics generation methods
	// //////////////////////////////

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		// The list returned by the superclass is not used; only the list built below is returned.
		super.generateGraphics(dsi);
		// Control points are cleared before rebuilding, so points from earlier symbols do not
		// remain.
		mouseControlPointsListener.clearControlPoints();
		
		// Min and max are set from the storage before the loop asks for any size.
		resizer.setMinMaxValue(dsi);
		
		OMSizeableGraphicList omgl = new OMSizeableGraphicList();
		OMGraphicList ompl = new OMGraphicList();

		// Degrees are converted once per generation and shared by every polygon.
		double startAngleInRadians = getStartAngleInRadians();

		boolean offVis = offseter.isVisible();
		boolean offLineVis = offseter.isLineVisible();
		
		while (dsi.hasNext()) {
			DataObject data = dsi.next();
			OMDataLocation omdl = data.getOMDataLocation(geometryColumnName);
			// Objects without a location or a centroid get no symbol.
			if(omdl == null)
				continue;
			Centroid centroid = omdl.getCentroid();
			if(centroid == null)
				continue;
			// Symbol size computed by the resizer from the data value
			
			double size = resizer.getSize(data);
			
			double lat = centroid.getLat();
			double lon = centroid.getLon();

			int offX = 0;
			int offY = 0;
			// With the offseter off, the offsets stay zero and the key stays empty.
			String key = "";
			if(offseter.isOn()) {
				Offseter.OffsetLocationAndKey loc = offseter.getOffsetLocation(data);
				offX = loc.getX();
				offY = loc.getY();
				key = loc.getKey();
			}
			
			// Sizes below 0.001, such as a zero value, give a 1-pixel point instead of a polygon.
			OMGraphic p = (size < 0.001) ? new OMPoint(lat, lon, 1) : new OMRegularPolygon(this, 
					key, lat, lon, nbEdges, size, 
					offX,
					offY, startAngleInRadians, starCoef,
					resizer.getString(data),
					offVis, offLineVis);
			
			// Setting Colorized
			Object value = data.getData(colorDataColumnName.get());
			// Colour comes from the value in the current colour data column, whichever kind of
			// graphic was made.
			colorizeGraphic(p, value);
			
			omgl.add(p);

		}
		if (ompl.size() > 0)
			omgl.add(ompl);

		omgl.sort();

		initMinMedianMaxValuesAndSizes(omgl);

		return omgl;
	}

	// ///////////////////
	// GUI methods
	// ///////////////////

	@Override
	public JComponent getGUI(final DataStorageIterator dsi) {

		thematicGUI = (ThematicGUI)super.getGUI(dsi);

		regpolysPanel = new JPanel();
		regpolysPanel.setLayout(new BoxLayout(regpolysPanel, BoxLayout.Y_AXIS));
		
		regpolysPanel.setBorder(BorderFactory.createTitledBorder(i18n.get(this, "regularPolygonTitle", "Regular Polygon")));
		
		regpolysPanel.add(resizer.getGUI(dsi));

		regpolysPanel.add(getRegularPolygonGUI());
		thematicGUI.add(regpolysPanel);

		return thematicGUI;
	}
	
	private RegularPolygonPanel regularPolygonPanel = null;
	/**
	 * Created on first request and then reused, so every caller shares one panel.
	 */
	public RegularPolygonPanel getRegularPolygonGUI() {
		if(regularPolygonPanel == null)
			regularPolygonPanel = new RegularPolygonPanel(this, true);
		return regularPolygonPanel;
	}

	// ///////////////////////////////
	// Getters and setters
	// ///////////////////////////////

	public void setStartAngle(int a) {
		startAngle = a;
		refresh();
	}

	public void setStarCoef(int c) {
		starCoef = c;
		refresh();
	}

	public void setNbEdges(int n) {
		nbEdges = n;
		refresh();
	}

	/**
	 * The radius argument is not stored; getElemRadius always returns 20.
	 */
	public void setElemRadius(int r) {
		refresh();
	}

	public int getStartAngle() {
		return startAngle;
	}

	public double getStartAngleInRadians() {
		// For example, the default 45 degrees gives 45 × π / 180 ≈ 0.785 radians.
		return startAngle * Math.PI / 180.0;
	}

	public int getStarCoef() {
		return starCoef;
	}

	public int getNbEdges() {
		return nbEdges;
	}

	public int getElemRadius() {
		return 20;
	}

	public int getGapPercentage() {
		return 0;
	}
	
	private MinMeanMaxValuesAndSizes minMedianMaxValuesAndSizes = null;
	protected void initMinMedianMaxValuesAndSizes(OMGraphicList list) {
		// Legend values are not computed
	}

	@Override
	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml) {
		if(minMedianMaxValuesAndSizes == null) return null;
		return null;
	}

	// ///////////////////////
	// Inherited methods
	// ///////////////////////
	
	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		// The inherited controls are refreshed first, then the resizer's column controls.
		resizer.refreshGUI(dsi);
	}


	@Override
	public void resizerChanged(Resizer resizer) {
		// Reacts only to its own resizer, compared by reference.
		if(this.resizer == resizer)
			refresh();
	}
}
