/*
 * Builds OMFlow arrows for a thematic layer from the rows of a DataStorageIterator, in one of two
 * modes. In FLOW mode each row yields arrows between the locations in consecutive step columns; in
 * PATH mode each arrow joins the geometry-column centroid of one row to that of the next row.
 * Arrow width and label come from the SymbolResizer, and colour comes from the inherited
 * colorizer. Each arrow's id is a string counter, which keys the curved points kept across
 * rebuilds and persisted in Properties. The control points of every arrow are gathered into one
 * list and registered with the mouse listener for dragging.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.FlowPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ResizerPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicMouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ArrowHead;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMFlow;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFlowLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFrame;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.DataColumnValueComputer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ResizerListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.SymbolResizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;

/**
 * This class manages flows (arrows) on a ThematicDataDisplayLayer.
 * Flows can be built between a departure and an arrival found in the same DataObject.
 * Flows can also be built by using a sequence of DataObject.
 * To calculate the sequential flows, it uses the geometry column and the geographical location of the DataObject
 */
public class Flow extends Colorized implements ResizerListener {

	/**
	 * FLOW links step columns within a single row; PATH links consecutive rows through the
	 * geometry column.
	 */
	public enum type {
		FLOW, PATH
	}

	private type chosenType = type.PATH;
	private boolean dragging;
	/**
	 * The column containing the value used for the arrows' size.
	 */
	protected String valueColumnName = "";
	private int startArrowModel = 1, endArrowModel = 1;
	private Projection projection;
	private FlowPanel flowPanel;
	private Object primaryKeyArray[] = new Object[0];
	/**
	 * Bend points of arrows, keyed by the same string ids that generateGraphics gives each OMFlow,
	 * so a bend stays with the arrow holding that id after a rebuild.
	 */
	private HashMap<String, LatLonPoint> curvedPoints;
	private boolean controlPointsVisibility = false;
	private int flowNumber;
	/**
	 * Rebuilt on every generateGraphics call and placed at index 0 of the returned list.
	 */
	private OMGraphicList controlPoints;
	ThematicMouseControlPointsListener mouseControlPointsListener;
	protected SymbolResizer resizer = new SymbolResizer(new DataColumnValueComputer(""));
	private boolean showStartEqualsEnd = false;
	private int loopRadius = 25;
	/**
	 * Ordered location columns for FLOW mode; index 0 is kept equal to the geometry column by
	 * setProperties and setOMColumnName.
	 */
	private ArrayList<String> stepColumns;
	/**
	 * Number of arrows per row in FLOW mode, so stepColumns needs nbStep + 1 entries.
	 */
	private int nbStep;

	public Flow(ThematicDataDisplayLayer layer, String columnName) {
		this(layer, columnName, i18n.get(Flow.class, "flow", "Flow"));
	}

	/**
	 * Create new Flow DataVisualizer from specified ThematicDataDisplayLayer and geometry column.
	 * 
	 * @param layer
	 *            ThematicDataDisplayLayer the owner layer of this DataVisualizer
	 * @param columnName
	 *            the geometry column name
	 * @param name
	 *            the DataVisualizer name
	 */
	public Flow(ThematicDataDisplayLayer layer, String columnName, String name) {
		super(layer, columnName, name);
		// Because of this flag the layer routes dragging through the interactive-graphics
		// mechanism used by isInteractiveOMFlow.
		interactive = true;
		mouseControlPointsListener = new ThematicMouseControlPointsListener(this);
		// Registering here makes resizer changes reach resizerChanged, which updates
		// valueColumnName and refreshes.
		resizer.addResizerListener(this);
		resizer.setMaxSize(10.0);
		resizer.setFixedSize(4);
		curvedPoints = new HashMap<String, LatLonPoint>();
		stepColumns = new ArrayList<String>();
	}

	/**
	 * Property used for valueColumnName.
	 */
	static String valueColumnNamePropertyString = "valueColumn";
	/**
	 * Keys below are appended to the caller's prefix; per-flow keys also insert an index or a flow
	 * id, as in prefix + "3.name" or prefix + id + ".x".
	 */
	static String bendedModePropertyString = "bendedMode";
	static String arcLengthPropertyString = "arcLength";
	static String bendedDistancePropertyString = "bendedDistance";
	static String curvedPointPropertyString = "curvedPoint";
	static String flowNumberPropertyString = "flowNumber";
	static String flowNamePropertyString = "name";
	static String flowPrimaryKeyPropertyString = "primary_keys";
	static String flowStartArrowPropertyString = "start_arrow";
	static String flowEndArrowPropertyString = "end_arrow";
	static String flowModePropertyString = "mode";
	static String controlPointsVisibilityString = "controlPointsVisibility";
	static String showStartEqualsEndString = "showStartEqualsEnd";
	static String loopRadiusString = "loopRadius";
	static String stepColumnsPropertyString = "stepColumns";
	static String nbStepPropertyString = "nbStep";

	/**
	 * Set parameters using Properties.
	 * Same properties are save by {@link #getProperties(String, Properties) getProperties}.
	 */
	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		resizer.setProperties(prefix, properties);
		nbStep = PropUtils.intFromProperties(properties, prefix + nbStepPropertyString, 0);
		// This nbStep-based choice is replaced a few lines below by the value of the mode
		// property, which defaults to FLOW.
		setChosenType(nbStep == 0 ? type.PATH : type.FLOW);
		String[] stepTab = PropUtils.stringArrayFromProperties(properties, prefix + stepColumnsPropertyString, " ");
		// Entries are appended to any step columns already held, and index 0 is then overwritten
		// with the geometry column at the end of this method.
		if (stepTab != null)
			for (String s : stepTab)
				stepColumns.add(s);
		valueColumnName = properties.getProperty(prefix + valueColumnNamePropertyString, null);
		// These three values are static fields of OMFlow, so loading them here changes every
		// OMFlow, including those of other Flow instances.
		OMFlow.BENDED_MODE = Integer.parseInt(properties.getProperty(prefix + bendedModePropertyString, "1"));
		OMFlow.BENDED_DISTANCE = Integer.parseInt(properties.getProperty(prefix + bendedDistancePropertyString, "0"));
		OMFlow.ARC_LENGTH = Integer.parseInt(properties.getProperty(prefix + arcLengthPropertyString, "5"));
		flowNumber = Integer.parseInt(properties.getProperty(prefix + flowNumberPropertyString, "0"));
		showStartEqualsEnd = Boolean.parseBoolean(properties.getProperty(prefix + showStartEqualsEndString, "false"));
		// The visibility defaults to true when the key is absent, unlike the field's initial
		// false.
		controlPointsVisibility = Boolean.parseBoolean(properties.getProperty(prefix + controlPointsVisibilityString,
				"true"));
		startArrowModel = Integer.parseInt(properties.getProperty(prefix + flowStartArrowPropertyString, "1"));
		endArrowModel = Integer.parseInt(properties.getProperty(prefix + flowEndArrowPropertyString, "1"));
		setLoopRadius(Integer.parseInt(properties.getProperty(prefix + loopRadiusString, "25")));
		String t = properties.getProperty(prefix + flowModePropertyString, "FLOW");
		if (t.equals("PATH"))
			chosenType = type.PATH;
		else
			chosenType = type.FLOW;
		// split(" ") drops trailing empty strings, so the "a b " form written by
		// primaryKeysToString reads back as two keys; an empty property gives a one-element array
		// holding an empty string.
		buildPrimaryKeyArray(properties.getProperty(prefix + flowPrimaryKeyPropertyString, ""));
		String key;
		double x, y;
		// Index i maps to a flow id through "i.name", and that id then keys its own ".x"
		// (latitude) and ".y" (longitude) entries, mirroring the layout written by getProperties.
		for (int i = 0; i < flowNumber; ++i) {
			key = properties.getProperty(prefix + i + "." + flowNamePropertyString, "");
			x = Double.parseDouble(properties.getProperty(prefix + key + "." + "x", "0"));
			y = Double.parseDouble(properties.getProperty(prefix + key + "." + "y", "0"));
			curvedPoints.put(key, new LatLonPoint.Double(x, y));
		}
		setStepColumn(0, geometryColumnName);
	}

	/**
	 * Sets a Properties object with required fields to recreate a flow.
	 */
	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties = resizer.getProperties(prefix, properties);
		// Each column is preceded by a space, so two columns a and b are saved as " a b".
		String stepString = "";
		for (String s : stepColumns)
			stepString += " " + s;
		properties.put(prefix + stepColumnsPropertyString, stepString);
		if (valueColumnName != null)
			properties.put(prefix + valueColumnNamePropertyString, valueColumnName);
		properties.put(prefix + nbStepPropertyString, String.valueOf(nbStep));
		properties.put(prefix + bendedModePropertyString, String.valueOf(OMFlow.BENDED_MODE));
		properties.put(prefix + bendedDistancePropertyString, String.valueOf(OMFlow.BENDED_DISTANCE));
		properties.put(prefix + arcLengthPropertyString, String.valueOf(OMFlow.ARC_LENGTH));
		properties.put(prefix + flowPrimaryKeyPropertyString, primaryKeysToString());
		// The count saved is the number of curved points actually held, not the flowNumber read
		// earlier; setProperties reads it back as its loop bound.
		properties.put(prefix + flowNumberPropertyString, String.valueOf(curvedPoints.size()));
		properties.put(prefix + flowStartArrowPropertyString, String.valueOf(startArrowModel));
		properties.put(prefix + flowEndArrowPropertyString, String.valueOf(endArrowModel));
		properties.put(prefix + flowModePropertyString, chosenType.toString());
		properties.put(prefix + showStartEqualsEndString, String.valueOf(isShowStartEqualsEnd()));
		properties.put(prefix + controlPointsVisibilityString, String.valueOf(controlPointsVisibility));
		properties.put(prefix + loopRadiusString, String.valueOf(getLoopRadius()));
		int i = 0;
		String key;
		Set<String> keys = curvedPoints.keySet();
		// Indices follow the HashMap iteration order, which only has to match the "i.name"
		// indirection used when reading back.
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();++i) {
			key = iterator.next();
			properties.put(prefix + i + "." + flowNamePropertyString, key);
			properties.put(prefix + key + "." + "x", String.valueOf(curvedPoints.get(key).getLatitude()));
			properties.put(prefix + key + "." + "y", String.valueOf(curvedPoints.get(key).getLongitude()));			
		}
		properties.put(prefix + "colorDataColumnName", colorDataColumnName.get());
		return properties;
	}

	private void createGraphic(String id, DataObject data, Centroid from, Centroid to) {
		// An arrow whose id is in the interactive list is left out, so the rebuild does not add a
		// second copy of it.
		if (isInteractiveOMFlow(id))
			return;
		// The value column is only read when sizes vary; with a fixed size the arrow carries an
		// empty label.
		String stringData = (!resizer.getIsFixedSize() ? data.getData(valueColumnName).toString() : "");
		int width = (int) resizer.getSize(data);
		OMFlow omf = new OMFlow(id, this, from, to, ArrowHead.getModel(startArrowModel),
				ArrowHead.getModel(endArrowModel), width, stringData);

		colorizeGraphic(omf, data, width);
		cachedOMGraphicList.add(omf);
		mouseControlPointsListener.addOMControlPoints(omf.getControlPoints());
		// Control points go both to the mouse listener, for hit testing, and to the shared list
		// drawn with the arrows.
		controlPoints.add(omf.getControlPoints());

	}
	
	/**
	 * Returns the OMGraphicList containing OMFlow.
	 */
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		try {
			super.generateGraphics(dsi);
			// Replaces any primary keys loaded from properties with the iterator's full column
			// list.
			setPrimaryKeyArray(dsi.getDataColumnNames());
			resizer.setMinMaxValue(dsi);
			projection = getLayer().getProjection();
			cachedOMGraphicList = new OMGraphicList();
			controlPoints = new OMGraphicList();
			// Drops control points from the previous build so the listener only tracks the arrows
			// created below.
			mouseControlPointsListener.clearControlPoints();
			if (chosenType == type.FLOW) {
				int id = 0;
				while (dsi.hasNext()) {
					DataObject data = dsi.next();
					OMDataLocation omdl_from, omdl_to;
					Centroid centroid_from, centroid_to;
					// Row arrows run from stepColumns[i] to stepColumns[i + 1], so stepColumns
					// must hold nbStep + 1 entries; a shorter list makes get throw, and the catch
					// below then makes the method return null. Example: nbStep 2 with columns A,
					// B, C gives A→B and B→C.
					for (int i = 0; i < nbStep; ++i) {
						omdl_from = data.getOMDataLocation(stepColumns.get(i));
						omdl_to = data.getOMDataLocation(stepColumns.get(i + 1));
						if (omdl_from != null && omdl_to != null) {
							centroid_from = omdl_from.getCentroid();
							centroid_to = omdl_to.getCentroid();
							if (centroid_from == null || centroid_to == null)
								continue;
							// The id grows only when an arrow is made, so ids are numbered 0, 1,
							// 2… over created arrows across all rows, not per row.
							createGraphic(String.valueOf(id), data, centroid_from, centroid_to);
							++id;
						}
					}
				}
			} else {
				int id = 0;
				Centroid current = null, last = null;
				// PATH mode restarts the iterator so the chain begins at the first row.
				dsi.reset();
				while (dsi.hasNext()) {
					DataObject data = dsi.next();
					OMDataLocation omdlFrom = data.getOMDataLocation(geometryColumnName);
					// A row without a location breaks the chain: nothing is drawn to or from it,
					// but its position still uses up an id.
					if (omdlFrom == null) {
						current = null;
						last = null;
						++id;
						continue;
					}
					current = omdlFrom.getCentroid();
					// The id equals the row position, so the arrow ending at row k is named "k".
					// Example: with rows r0, r1 and r2 all located, r0 only sets last, r1 makes
					// "1" (r0→r1) and r2 makes "2" (r1→r2).
					if (id != 0 && last != null) {
						createGraphic(String.valueOf(id), data, last, current);
						last = current;

						++id;
					} else {
						++id;
						last = current;
					}
				}
			}
			// The control points are gathered into one list, placed first in the returned list.
			cachedOMGraphicList.add(0, controlPoints);
			return cachedOMGraphicList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean isInteractiveOMFlow(String id) {
		// Linear scan by id over the interactive list; only OMFlow entries are compared.
		for (int i = 0; i < interactiveGraphics.size(); ++i) {
			OMGraphic omg = interactiveGraphics.getOMGraphicAt(i);
			if (omg instanceof OMFlow)
				if (((OMFlow) omg).getID().equals(id))
					return true;
		}
		return false;
	}

	public void removeDraggedOMFlow(OMFlow omflow) {
		// Adds the arrow to the interactive list, which makes createGraphic skip its id on the
		// next rebuild.
		addInteractiveGraphic(omflow);
	}

	public void addDraggedOMFlow(OMFlow omflow) {
		// Clears the whole interactive list, so later rebuilds create every arrow again from data.
		clearInteractiveGraphics();
	}

	/**
	 * Returns the GUI with the flow panel added.
	 */
	public JComponent getGUI(DataStorageIterator dsi) {
		thematicGUI = (ThematicGUI) super.getGUI(dsi);
		// Passes the saved value column to the resizer before the panel is built.
		if (valueColumnName != null)
			resizer.setDataColumnName(valueColumnName);
		flowPanel = new FlowPanel(this, dsi, startArrowModel, endArrowModel, guiOrientation, thematicGUI);
		// Index 1 places the flow panel directly after the first component of the inherited GUI.
		thematicGUI.add(flowPanel, 1);
		return thematicGUI;
	}

	/**
	 * Refreshes the GUI of this DataVisualizer, its resizer and its flow panel.
	 * A DataStorageIterator is provided to detect data changes.
	 * 
	 * @param dsi
	 *            DataStorageIterator the provided DataStorageIterator
	 */
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		resizer.refreshGUI(dsi);
		if (flowPanel != null)
			flowPanel.refreshGUI(dsi);
	}

	public LatLonPoint getCurvedPointForOMFlow(String id) {
		return curvedPoints.get(id);
	}

	public void setCurvedPointForOMFlow(String id, LatLonPoint p) {
		curvedPoints.put(id, p);
	}

	public boolean existsCurvedPointForOMFlow(String id) {
		return curvedPoints.get(id) != null;
	}

	public boolean isReady() {
		return true;
	}

	public String getMissingInfos() {
		// The result always starts with the name line, so callers cannot detect missing
		// information from an empty string.
		String mess = getName() + ":\n";
		// A value column is only required when sizes are not fixed.
		if ("".equals(valueColumnName) && !resizer.getIsFixedSize())
			mess += i18n.get(ResizerPanel.class, "dataColumnNameLabel", "Data Column Name") + "\n";
		if (primaryKeyArray == null || primaryKeyArray.length == 0)
			mess += "identification!\n";
		return mess;
	}

	@Override
	public OMResizeableGraphic getLegend(Refreshable r, MouseControlPointsListener ml) {
		// Without min/max values from the current list, no legend is built.
		MinMaxValues minMaxValues = MinMaxValues.createMinMaxValues(getList(), false);
		if (minMaxValues == null)
			return null;
		// The legend is built with bending turned off by zeroing the shared static distance, which
		// is restored right after the frame is created.
		int bended_tmp = OMFlow.BENDED_DISTANCE;
		OMFlow.BENDED_DISTANCE = 0;
		OMResizeableFrame frame = new OMResizeableFlowLegend(this, r, ml, 0, 0, resizer, minMaxValues,
				valueColumnName, drawingAttributes.getLinePaint(), drawingAttributes.getFillPaint(),
				getColorize() ? colorizer.getColorScale() : null,
				getColorize() ? colorizer.getColorsTexts() : null, colorDataColumnName.get(),
				getFullName());
		frame.setVisuFrame(true);
		OMFlow.BENDED_DISTANCE = bended_tmp;
		return frame;
	}

	@Override
	public void setOMColumnName(String name) {
		super.setOMColumnName(name);
		// Keeps the first step column in sync with the new geometry column.
		setStepColumn(0, geometryColumnName);
	}

	public int getEndArrowModel() {
		return endArrowModel;
	}

	public void setEndArrowModel(int endArrowModel) {
		this.endArrowModel = endArrowModel;
	}

	public int getStartArrowModel() {
		return startArrowModel;
	}

	public void setStartArrowModel(int startArrowModel) {
		this.startArrowModel = startArrowModel;
	}

	public Projection getProjection() {
		return projection;
	}

	public String getValueColumnName() {
		return valueColumnName;
	}

	public void setControlPointsVisibility(boolean b) {
		this.controlPointsVisibility = b;
	}

	public boolean isControlPointsVisibility() {
		return controlPointsVisibility;
	}

	public SymbolResizer getResizer() {
		return resizer;
	}

	public void resizerChanged(Resizer resizer) {
		// Only this Flow's own resizer is acted on; the new data column becomes the value column
		// and the layer is redrawn.
		if (this.resizer == resizer) {
			valueColumnName = ((SymbolResizer) resizer).getDataColumnName();
			refresh();
		}
	}

	public type getChosenType() {
		return chosenType;
	}

	public void setChosenType(type chosenType) {
		this.chosenType = chosenType;
	}

	public void setPrimaryKeyArray(Object[] primaryKeyArray) {
		this.primaryKeyArray = primaryKeyArray;
	}

	private String buildKey(DataObject dataObject) {
		// Values are concatenated in primaryKeyArray order with no separator.
		String key = "";
		for (int i = 0; i < primaryKeyArray.length; ++i)
			key += dataObject.getData(primaryKeyArray[i].toString());
		return key;
	}

	private String primaryKeysToString() {
		String keys = "";
		for (int i = 0; i < primaryKeyArray.length; ++i)
			keys += primaryKeyArray[i] + " ";
		return keys;
	}

	private void buildPrimaryKeyArray(String st) {
		primaryKeyArray = st.split(" ");
	}

	public boolean isEmptyPrimaryKey() {
		return primaryKeyArray == null || primaryKeyArray.length == 0;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public boolean isInteractiveAndBadCache() {
		return getBadCache() && interactive;
	}

	public ThematicMouseControlPointsListener getMouseControlPointsListener() {
		return mouseControlPointsListener;
	}

	public MapMouseListener getMapMouseListener() {
		// The inherited listener is requested but this class returns its control-point listener in
		// its place.
		super.getMapMouseListener();
		return mouseControlPointsListener;
	}

	public boolean isShowStartEqualsEnd() {
		return showStartEqualsEnd;
	}

	public void setShowStartEqualsEnd(boolean b) {
		showStartEqualsEnd = b;
	}


	public int getLoopRadius() {
		return loopRadius;
	}

	public void setLoopRadius(int loopRadius) {
		this.loopRadius = loopRadius;
	}
	
	public void setNbStep(int nb){
		nbStep = nb;
	}
	
	public int getNbStep(){
		return nbStep;
	}
	
	public void setStepColumn(int index, String colName){
		// Pads the list with copies of colName until the index exists. Example: size 1 and index 3
		// add three entries, then index 3 is set.
		while(stepColumns.size()<=index)
			stepColumns.add(colName);
		stepColumns.set(index,colName);
	}
	
	public String getStepColumnAt(int index) {
		// An index outside the list gives null instead of throwing.
		try{
			return stepColumns.get(index);
		}catch(IndexOutOfBoundsException ioobE){
			//returns null
		}
		return null;
	}

	public void clearCurvedPoints() {
		curvedPoints.clear();
	}
}
