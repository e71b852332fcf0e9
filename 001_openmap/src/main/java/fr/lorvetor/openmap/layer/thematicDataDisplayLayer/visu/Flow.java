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
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMLabel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFlowLegend;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableFrame;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.DataColumnValueComputer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Labelizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ResizerListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.SymbolResizer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Visualization class for OMFlow.
 */
public class Flow extends Colorized implements ResizerListener, VisuWithMouseListener {
	/**
	 * FLOW draws one OMFlow per pair of consecutive step columns in each row. PATH joins the
	 * geometry locations of consecutive rows.
	 */
	public enum type {
		FLOW, PATH
	};

	private type chosenType = type.PATH;
	/**
	 * Datacolumn name for the omflow visualization.
	 */
	protected String valueColumnName = "";
	/**
	 * Start OMFlow arrow shape model.
	 */
	private int startArrowModel = 1;
	/**
	 * End OMFlow arrow shape model.
	 */
	private int endArrowModel = 1;
	/**
	 * Projection used when the graphics were generated.
	 */
	private Projection projection;
	/**
	 * GUI panel of the flow settings.
	 */
	private FlowPanel flowPanel;
	/**
	 * Name of the primary keys columns
	 */
	private Object[] primaryKeyArray = new Object[0];
	/**
	 * Map retrieving good user defined curve for a specific OMFlow. Key is the
	 * OMFlow name and value the LatLonPoint position.
	 */
	private HashMap<String, LatLonPoint> curvedPoints;
	/**
	 * Boolean telling if the control points are visible
	 */
	private boolean controlPointsVisibility = false;
	/**
	 * Number of flow needed for user defined flow
	 */
	private int flowNumber;
	/**
	 * Control points OMGraphics list.
	 */
	private OMGraphicList controlPoints;
	ThematicMouseControlPointsListener mouseControlPointsListener;
	/**
	 * Resizer
	 */
	protected SymbolResizer resizer = new SymbolResizer(new DataColumnValueComputer(""));
	/**
	 * Boolean telling if OMFlows whose start equals their end are shown
	 */
	private boolean showStartEqualsEnd = false;
	private int loopRadius = 25;
	/**
	 * List of data columns names containing the locations of the OMFlows. If it 
	 * is not set, "geometryColumnName" is used instead.
	 */
	private ArrayList<String> stepColumns;
	/**
	 * Number of OMFlows, needed only if we select more than 2 columns containing the locations.
	 */
	private int nbStep = 1;
	/**
	 * Labelizer used for drawing the values.
	 */
	protected Labelizer labelizer;

	/**
	 * Properties keys
	 */

	public static final String valueColumnNamePropertyString = "valueColumn";
	public static final String bendedModePropertyString = "bendedMode";
	public static final String arcLengthPropertyString = "arcLength";
	public static final String bendedDistancePropertyString = "bendedDistance";
	public static final String curvedPointPropertyString = "curvedPoint";
	public static final String flowNumberPropertyString = "flowNumber";
	public static final String flowPrimaryKeyPropertyString = "primary_keys";
	public static final String flowStartArrowPropertyString = "start_arrow";
	public static final String flowEndArrowPropertyString = "end_arrow";
	public static final String flowModePropertyString = "mode";
	public static final String controlPointsVisibilityString = "controlPointsVisibility";
	public static final String showStartEqualsEndString = "showStartEqualsEnd";
	public static final String loopRadiusString = "loopRadius";
	public static final String stepColumnsPropertyString = "stepColumns";
	public static final String nbStepPropertyString = "nbStep";
	public static final String labelPropertyString = "label";

	/**
	 * Property key for the name of a user defined flow: {@value}.
	 */
	public static final String flowNamePropertyString = "name";

	/**
	 * Only this constructor creates the labelizer; code built through the three-argument
	 * constructor must set one before setProperties, refreshGUI or generateGraphics, which all use
	 * it.
	 */
	public Flow(ThematicDataDisplayLayer layer, String name) {
		this(layer, name, i18n.get(Flow.class, "flow", "Flow"));
		labelizer = new Labelizer(this, false);
		labelizer.setFontColor(Color.BLACK);
	}

	public Flow(ThematicDataDisplayLayer layer, String name,
			String component_key) {
		super(layer, name, component_key);

		interactive = true;
		mouseControlPointsListener = new ThematicMouseControlPointsListener(this);
		resizer.addResizerListener(this);
		resizer.setMaxSize(10);
		resizer.setFixedSize(4);
		curvedPoints = new HashMap<String, LatLonPoint>();
		stepColumns = new ArrayList<String>();
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		resizer.setProperties(prefix, properties);

		// Defaults to 0 when the key is absent, which overrides the field's initial 1 and makes
		// FLOW mode draw nothing.
		nbStep = PropUtils.intFromProperties(properties, prefix
				+ nbStepPropertyString, 0);
		String stepTab[] = PropUtils.stringArrayFromProperties(properties,
				prefix + stepColumnsPropertyString, " ");
		if (stepTab != null) {
			// Columns are appended to the existing list, so loading properties twice on one
			// instance repeats them.
			for (String s : stepTab) {
				stepColumns.add(s);
			}
		}
		
		valueColumnName = properties.getProperty(prefix
				+ valueColumnNamePropertyString, null);
		// These OMFlow fields are static, so the values read here apply to every OMFlow of every
		// Flow, and the last visualization to load its properties wins. A non-numeric value throws
		// NumberFormatException.
		OMFlow.BENDED_MODE = Integer.parseInt(properties.getProperty(prefix
				+ bendedModePropertyString, "1"));
		OMFlow.BENDED_DISTANCE = Integer.parseInt(properties.getProperty(
				prefix + bendedDistancePropertyString, "0"));
		OMFlow.ARC_LENGTH = Integer.parseInt(properties.getProperty(prefix
				+ arcLengthPropertyString, "5"));
		flowNumber = Integer.parseInt(properties.getProperty(prefix
				+ flowNumberPropertyString, "0"));
		showStartEqualsEnd = Boolean.parseBoolean(properties.getProperty(prefix
				+ showStartEqualsEndString, "false"));
		controlPointsVisibility = Boolean.parseBoolean(properties
				.getProperty(prefix + controlPointsVisibilityString, "true"));
		startArrowModel = Integer.parseInt(properties.getProperty(prefix
				+ flowStartArrowPropertyString, "1"));
		endArrowModel = Integer.parseInt(properties.getProperty(prefix
				+ flowEndArrowPropertyString, "1"));
		setLoopRadius(Integer.parseInt(properties.getProperty(prefix
				+ loopRadiusString, "25")));
		// Any value other than "PATH", including a missing key, selects FLOW, although a new
		// instance starts in PATH.
		String t = properties.getProperty(prefix + flowModePropertyString,
				"FLOW");
		if (t.equals("PATH"))
			chosenType = type.PATH;
		else
			chosenType = type.FLOW;
		// A trailing space written by primaryKeysToString does not add an empty key, since split
		// drops trailing empty strings.
		buildPrimaryKeyArray(properties.getProperty(prefix
				+ flowPrimaryKeyPropertyString, ""));
		String curvedPointString;
		// Each entry i is either "i.curvedPoint" = "name lat lon" or, in the older form, "i.name"
		// plus "<name>.x" and "<name>.y". Keys are OMFlow IDs.
		for (int i = 0; i < flowNumber; i++) {
			curvedPointString = properties.getProperty(prefix + i + "."
					+ curvedPointPropertyString, "");
			if ("".equals(curvedPointString)) {
				String key = properties.getProperty(prefix + i + "."
						+ flowNamePropertyString, "");
				double x = Double.parseDouble(properties.getProperty(prefix
						+ key + ".x", "0"));
				double y = Double.parseDouble(properties.getProperty(prefix
						+ key + ".y", "0"));
				// x is used as latitude and y as longitude; a missing coordinate becomes 0.
				curvedPoints.put(key, new LatLonPoint.Double(x, y));
			} else {
				String[] curvedPointArray = curvedPointString.split(" ");
				// A curvedPoint value that doesn't split into exactly three tokens is ignored
				// rather than rejected.
				if (curvedPointArray.length == 3)
					curvedPoints.put(curvedPointArray[0],
							new LatLonPoint.Double(Double
									.parseDouble(curvedPointArray[1]), Double
									.parseDouble(curvedPointArray[2])));
			}
		}
		// Runs after the saved step columns are appended, so the first step column always becomes
		// the geometry column, whatever was stored at index 0.
		setStepColumn(0, geometryColumnName);
		labelizer.setProperties(prefix + labelPropertyString + ".", properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		properties = resizer.getProperties(prefix, properties);

		String stepString = "";
		for (String s : stepColumns) {
			stepString = stepString + " " + s;
		}
		properties.put(prefix + stepColumnsPropertyString, stepString);
		
		if (valueColumnName != null) {
			properties.put(prefix + valueColumnNamePropertyString,
					valueColumnName);
		}
		properties.put(prefix + nbStepPropertyString, String.valueOf(nbStep));
		properties.put(prefix + bendedModePropertyString, String
				.valueOf(OMFlow.BENDED_MODE));
		properties.put(prefix + bendedDistancePropertyString, String
				.valueOf(OMFlow.BENDED_DISTANCE));
		properties.put(prefix + arcLengthPropertyString, String
				.valueOf(OMFlow.ARC_LENGTH));
		properties.put(prefix + flowPrimaryKeyPropertyString,
				primaryKeysToString());
		// The count written is the number of curved points, and the loop below numbers them 0 to
		// count-1, matching what setProperties reads back. Only the three-token form is written.
		properties.put(prefix + flowNumberPropertyString, String
				.valueOf(curvedPoints.size()));
		properties.put(prefix + flowStartArrowPropertyString, String
				.valueOf(startArrowModel));
		properties.put(prefix + flowEndArrowPropertyString, String
				.valueOf(endArrowModel));
		properties.put(prefix + flowModePropertyString, chosenType.toString());
		properties.put(prefix + showStartEqualsEndString, String
				.valueOf(isShowStartEqualsEnd()));
		properties.put(prefix + controlPointsVisibilityString, String
				.valueOf(controlPointsVisibility));
		properties.put(prefix + loopRadiusString, String
				.valueOf(getLoopRadius()));
		int i = 0;
		for (Map.Entry<String, LatLonPoint> entry : curvedPoints.entrySet()) {
			// Written as latitude then longitude, the order setProperties passes to
			// LatLonPoint.Double.
			properties.put(prefix + i + "." + curvedPointPropertyString, entry
					.getKey()
					+ " " + String.valueOf(entry.getValue().getLatitude())
					+ " " + String.valueOf(entry.getValue().getLongitude()));
			i++;
		}
		properties.put(prefix + "colorDataColumnName",
				colorDataColumnName.get());
		properties = labelizer.getProperties(prefix + labelPropertyString + ".", properties);
		return properties;
	}

	/**
	 * generic toString method that can be used to convert any object into a
	 * String
	 * 
	 * @param o
	 *            the object to convert into a string
	 * @return the converted object or empty string
	 */
	private static String toString(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * Utility method that creates a new OMFlow and add it to the cache OMGraphic list 
	 * given segment endpoints and data values.
	 * @param id the OMFlow unique ID
	 * @param data the data object the OMFlow is built from
	 * @param from first point of the segment
	 * @param to second point of the segment
	 */
	private void createGraphic(String id, DataObject data, Centroid from,
			Centroid to) {
		// prevent from adding duplicated OMFlows due to mouse drag and drop
		// management
		if (isInteractiveOMFlow(id)) {
			return;
		}
		// With a fixed size the label text is empty and the value column is not read; a null value
		// also becomes empty.
		String stringData = toString(!resizer.getIsFixedSize() ? data
				.getData(valueColumnName) : "");
		// The size is truncated to a whole pixel width.
		int width = (int) resizer.getSize(data);

		OMFlow omf = new OMFlow(id, this, from, to, ArrowHead
				.getModel(startArrowModel), ArrowHead.getModel(endArrowModel),
				width, stringData);
		if (getLabelizer().isOnOff()) {
			// Labels are placed at the user-defined curved point, so flows without one get no
			// label.
			LatLonPoint llpt = getCurvedPointForOMFlow(id);
			if (llpt != null) {
				OMLabel oml = getLabelizer().createOMLabel(llpt.getLatitude(), llpt.getLongitude(), data, null, false);
				if (oml != null) {
					cachedOMGraphicList.add(oml);
				}
			}
		}

		// Colored before it is added to the cache and before its control points are registered.
		colorizeGraphic(omf, data, width);

		cachedOMGraphicList.add(omf);
		mouseControlPointsListener.addOMControlPoints(omf.getControlPoints());
		controlPoints.add(omf.getControlPoints());
	}

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		try {
			super.generateGraphics(dsi);
			// Replaces any primary keys loaded from the properties with every data column name.
			setPrimaryKeyArray(dsi.getDataColumnNames());
			resizer.setMinMaxValue(dsi);
			projection = getLayer().getProjection();
			cachedOMGraphicList = new OMGraphicList();

			// Cache control point OMGraphics for edition
			controlPoints = new OMGraphicList();
			// Without this, control points of flows from the previous generation would stay
			// registered with the listener.
			mouseControlPointsListener.clearControlPoints();

			if (chosenType == type.FLOW) {
				// IDs count only the segments actually created, across all rows and steps. If a
				// location becomes missing, every later flow shifts down by one ID and picks up
				// the next flow's saved curved point.
				int id = 0;
				while (dsi.hasNext()) {
					DataObject data = dsi.next();
					for (int i = 0; i < nbStep; i++) {
						OMDataLocation omdl_from = data.getOMDataLocation(stepColumns.get(i));
						// Reads index i + 1, so stepColumns must hold at least nbStep + 1 names;
						// otherwise the IndexOutOfBoundsException ends in the catch below.
						OMDataLocation omdl_to = data.getOMDataLocation(stepColumns.get(i + 1));
						if (omdl_from != null && omdl_to != null) {
							Centroid centroid_from = omdl_from.getCentroid();
							Centroid centroid_to = omdl_to.getCentroid();
							if (centroid_from != null && centroid_to != null) {
								createGraphic(String.valueOf(id), data, centroid_from, centroid_to);
								id++;
							}
						}
					}
				}
			} else {
				// IDs advance on every row, skipped or not, so a segment's ID is the index of its
				// end row. For rows A, B, none, C, D this gives A→B as "1" and C→D as "4". A row
				// without a location breaks the path.
				int id = 0;
				Centroid current = null, last = null;
				dsi.reset();
				while (dsi.hasNext()) {
					DataObject data = dsi.next();
					OMDataLocation omdlFrom = data
							.getOMDataLocation(geometryColumnName);
					if (omdlFrom == null) {
						current = null;
						last = null;
						id++;
						continue;
					} else {
						current = omdlFrom.getCentroid();
						if (id != 0 && last != null) {
							createGraphic(String.valueOf(id), data, last, current);
							last = current;
							id++;
						} else {
							id++;
							last = current;
						}
					}
				}
			}

			// Added at index 0 only after all flows exist, so it holds every flow's control points
			// as one nested list.
			cachedOMGraphicList.add(0, controlPoints);
			return cachedOMGraphicList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Utility function allowing to test if the OMFlow identified by its ID
	 * already exists in the interactiveGraphics list and thus
	 * prevents from adding duplicated OMGraphics
	 * 
	 * @param id
	 *            the OMFlow's ID to test
	 * @return <code>true</code> if an OMFlow with the specified ID is found or
	 *         <code>false</code> otherwise
	 */
	private boolean isInteractiveOMFlow(String id) {
		// Linear scan over the interactive graphics; non-OMFlow graphics are ignored.
		for (int i = 0; i < interactiveGraphics.size(); i++) {
			OMGraphic omg = interactiveGraphics.getOMGraphicAt(i);
			if (omg instanceof OMFlow && ((OMFlow) omg).getID().equals(id))
				return true;
		}
		return false;
	}

	/**
	 * Adds the OMFlow to the "interactive list"
	 * 
	 * @param omflow
	 *            the OMFlow being dragged and dropped
	 */
	public void removeDraggedOMFlow(OMFlow omflow) {
		// remove the OMFlow being dragged from the original list is not
		// necessary
		// since it won't be created again until the next DataStorage refresh
		// (the OMGraphic
		// list is destroyed and new ones are generated) It will then be skipped
		// if an
		// OMFlow
		// is found in the interactive graphics list
		addInteractiveGraphic(omflow);
	}

	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		// Assumes the superclass GUI is a ThematicGUI; the flow panel is inserted at position 1 in
		// it.
		thematicGUI = (ThematicGUI) (super.getGUI(dsi));
		if (valueColumnName != null) {
			resizer.setDataColumnName(valueColumnName);
		}
		flowPanel = new FlowPanel(Flow.this, dsi, startArrowModel,
				endArrowModel, guiOrientation, thematicGUI);
	
		thematicGUI.add(flowPanel, 1);
		return thematicGUI;
	}

	@Override
	public synchronized void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		resizer.refreshGUI(dsi);
		if (flowPanel != null)
			flowPanel.refreshGUI(dsi);
		labelizer.refreshGUI(dsi);
	}

	/**
	 * Retrieve the user defined curve for the OMFlow, if any
	 * 
	 * @param id
	 *            the OMFlow's ID
	 * 
	 */
	public LatLonPoint getCurvedPointForOMFlow(String id) {
		return curvedPoints.get(id);
	}

	/**
	 * Set the user defined curved position.
	 * 
	 * @param id
	 *            the OMFlow's ID
	 * @param p
	 *            the new position for the middle of the OMFlow
	 */
	public void setCurvedPointForOMFlow(String id, LatLonPoint p) {
		curvedPoints.put(id, p);
	}

	/**
	 * Test if the OMFlow's user defined curved position is registered
	 * 
	 * @param id
	 *            the OMFlow's ID
	 * @return <code>true</code> if the curved position is registered and
	 *         <code>false</code> otherwise
	 */
	public boolean existsCurvedPointForOMFlow(String id) {
		// A key mapped to null counts as not registered.
		return curvedPoints.get(id) != null;
	}

	/**
	 * Tests if it is required to draw graphics for this visualization. This
	 * allows visualizations to be turned off and on.
	 * 
	 * @return <code>true</code> if data needs to be drawn on the map.
	 */
	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * Method that can be called to know whether a visualization is being
	 * configured correctly.
	 * 
	 * @return String description of what is missing, starting with the
	 *         visualization name.
	 */
	public String getMissingInfos() {
		String mess = getName() + ":\n";
		if ("".equals(valueColumnName) && !resizer.getIsFixedSize())
			mess += i18n.get(ResizerPanel.class, "dataColumnNameLabel",
					"Data Column Name")
					+ "\n";
		if (primaryKeyArray == null || primaryKeyArray.length == 0)
			mess += "identification!\n";
		return mess;
	}

	/**
	 * Method to return a graphic that can be used as a legend.
	 * 
	 * @param r
	 *            the Refreshable to pass to the Legend
	 * @param ml
	 *            the MouseControlPointsListener to pass to the Legend
	 * @return the flow legend frame, or null if there are no values
	 */
	@Override
	public OMResizeableGraphic getLegend(Refreshable r,
			MouseControlPointsListener ml) {
		// Returns null when there are no values to scale the legend from.
		MinMaxValues minMaxValues = MinMaxValues.createMinMaxValues(getList(),
				false);
		if (minMaxValues == null)
			return null;

		// the legend flows are drawn straight
		int bended_tmp = OMFlow.BENDED_DISTANCE;
		OMFlow.BENDED_DISTANCE = 0;
		OMResizeableFrame frame = new OMResizeableFlowLegend(this, r, ml, 0, 0,
				resizer, minMaxValues,
				valueColumnName,
				drawingAttributes.getLinePaint(),
				drawingAttributes.getFillPaint(),
				(getColorize() ? colorizer.getColorScale() : null),
				(getColorize() ? colorizer.getColorsTexts() : null),
				colorDataColumnName.get(), getFullName());
		
		frame.setVisuFrame(true);
		OMFlow.BENDED_DISTANCE = bended_tmp;
		return frame;

	}

	/**
	 * Sets the name of the column storing the path/flow shape and uses it as
	 * the first step column.
	 * 
	 * @param name
	 *            name of the column storing the path/flow shape
	 */
	@Override
	public void setOMColumnName(String name) {
		super.setOMColumnName(name);
		setStepColumn(0, geometryColumnName);
	}

	/**
	 * @return Returns the endArrowModel.
	 */
	public int getEndArrowModel() {
		return endArrowModel;
	}

	/**
	 * @param endArrowModel
	 *            The endArrowModel to set.
	 */
	public void setEndArrowModel(int endArrowModel) {
		this.endArrowModel = endArrowModel;
	}

	/**
	 * @return Returns the startArrowModel.
	 */
	public int getStartArrowModel() {
		return startArrowModel;
	}

	/**
	 * @param startArrowModel
	 *            The startArrowModel to set.
	 */
	public void setStartArrowModel(int startArrowModel) {
		this.startArrowModel = startArrowModel;
	}

	/**
	 * @return Returns the projection.
	 */
	@Override
	public Projection getProjection() {
		return projection;
	}

	/**
	 * @return Returns the valueColumnName.
	 */
	public String getValueColumnName() {
		return valueColumnName;
	}

	/**
	 * @param b
	 *            set to <code>true</code> to make the control points visible
	 *            or <code>false</code> otherwise
	 */
	public void setControlPointsVisibility(boolean b) {
		controlPointsVisibility = b;
	}

	/**
	 * 
	 * @return the controlPointsVisibility
	 */
	public boolean isControlPointsVisibility() {
		return controlPointsVisibility;
	}

	/**
	 * @return Returns the resizer.
	 */
	public SymbolResizer getResizer() {
		return resizer;
	}

	/**
	 * @param resizer
	 *            The resizer that changed.
	 */
	@Override
	public void resizerChanged(Resizer resizer) {
		// Only this visualization's own resizer updates the value column and triggers a refresh.
		if (this.resizer == resizer) {
			valueColumnName = ((SymbolResizer) resizer).getDataColumnName();
			refresh();
		}
	}

	/**
	 * @return Returns the chosenType.
	 */
	public type getChosenType() {
		return chosenType;
	}

	/**
	 * @param chosenType
	 *            The chosenType to set.
	 */
	public void setChosenType(type chosenType) {
		this.chosenType = chosenType;
	}

	/**
	 * Set primary keys. Utility function used to set primary key columns names
	 * (required to spot the table rows).
	 */
	public void setPrimaryKeyArray(Object[] primaryKeyArray) {
		this.primaryKeyArray = primaryKeyArray;
	}

	/**
	 * Method to create the id that retrieves both the table line and the rows.
	 */
	private String buildKey(DataObject dataObject) {
		String key = "";
		for (int i = 0; i < primaryKeyArray.length; i++) {
			key += dataObject.getData(primaryKeyArray[i].toString());
		}
		return key;
	}

	/**
	 * Utility function used by getProperties() method to save the Flow
	 * primary keys in the properties.
	 * 
	 * @return primary keys String array content in a String (seperated by a
	 *         white space)
	 */
	private String primaryKeysToString() {
		String keys = "";
		for (int i = 0; i < primaryKeyArray.length; i++) {
			keys += primaryKeyArray[i] + " ";
		}
		return keys;
	}

	/**
	 * Utility function used by setProperties() method to read the Flow primary
	 * keys from the properties.
	 * 
	 * @param st
	 *            String of the primary keys names (seperated by a white space)
	 */
	private void buildPrimaryKeyArray(String st) {
		primaryKeyArray = st.split(" ");
	}

	/**
	 * Check if the primary keys of the flow have been initialized.
	 */
	public boolean isEmptyPrimaryKey() {
		return (primaryKeyArray == null || primaryKeyArray.length == 0);
	}

	/**
	 * @return <code>true</code> if the cache is bad and the visualization is
	 *         interactive or <code>false</code> otherwise.
	 */
	@Override
	public boolean isInteractiveAndBadCache() {
		return getBadCache() && interactive;
	}

	/**
	 * Gets the MouseControlPointsListener associated with this Flow
	 * Visualization.
	 * 
	 * @return the ThematicMouseControlPointsListener
	 */
	@Override
	public ThematicMouseControlPointsListener getMouseControlPointsListener() {
		return mouseControlPointsListener;
	}

	/**
	 * Gets the MapMouseListener associated with this Flow Visualization.
	 * 
	 * @return the MapListener
	 */
	@Override
	public MapMouseListener getMapMouseListener() {
		// The superclass listener is not returned; mouse events go to the control points listener.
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

	/**
	 * Set the Radius for the start equal end OMFlow
	 */
	public void setLoopRadius(int loopRadius) {
		this.loopRadius = loopRadius;
	}

	/**
	 * Set the number of OMFlow
	 */
	public void setNbStep(int nb) {
		nbStep = nb;
	}

	/**
	 * Get the number of OMFlow
	 */
	public int getNbStep() {
		return nbStep;
	}

	/**
	 * Set the column name at the given index
	 */
	public void setStepColumn(int index, String colName) {
		// Gaps are filled with the same name before the set. For example, setStepColumn(2, "c") on
		// an empty list gives ["c", "c", "c"].
		while (stepColumns.size() <= index) {
			stepColumns.add(colName);
		}
		stepColumns.set(index, colName);
	}
	
	/**
	 * Get the column name at the given index. Return null if there isn't any.
	 */
	public String getStepColumnAt(int index) {
		// Negative indexes also return null, since the list throws the same exception for them.
		try {
			return stepColumns.get(index);
		}
		catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Clear the map that retrieves curvedPoints for the flow (cf getter and
	 * setter above)
	 */
	public void clearCurvedPoints() {
		curvedPoints.clear();
	}

	public Labelizer getLabelizer() {
		return labelizer;
	}
}
