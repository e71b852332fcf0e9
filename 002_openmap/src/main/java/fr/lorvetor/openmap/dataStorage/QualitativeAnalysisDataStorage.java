/*
 * initialize finds the layer named before the comma, listens to its data storage, regenerates the
 * chosen visu's graphics in the current projection and collects one drawing per entity. It links
 * each pair of drawings whose centers and difference are within the limits. It then labels groups
 * by repeated minimum propagation: each entity takes the smallest label among itself and its
 * linked neighbours, which after enough steps gives the connected components. Rows are numbered in
 * order of first appearance and placed back in lat/lon. Analysed-storage events and projection
 * changes both rerun the whole analysis.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.geom.BasicGeometry;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Qualitative analysis of a visu of another layer: each entity drawn by the visu
 * (layerAndThematicName: "layer,visu") is one row, placed at the center of its
 * drawing. Step by step, an entity joins the group of a neighbour (whose center
 * is at most distance pixels away) whose drawing differs from its own by at most
 * difference: in colour (modeDifference 1, Color: distance between the RGB fill
 * colours) or in area (modeDifference 2, Area: square pixels). The steps stop
 * at maxIterations, or (autoStop) once a step changes no group; printSteps
 * prints each step. The column "group" numbers the groups from 1.
 */
public class QualitativeAnalysisDataStorage extends InformationDataStorage implements DataStorageListener, ProjectionSettable {

	public static final String maxIterationsPropertyString = "maxIterations";
	public static final String printStepsPropertyString = "printSteps";
	public static final String distancePropertyString = "distance";
	public static final String layerAndThematicNamePropertyString = "layerAndThematicName";
	public static final String modeDifferencePropertyString = "modeDifference";
	public static final String autoStopPropertyString = "autoStop";
	public static final String differencePropertyString = "difference";

	/** modeDifference: the 1-based indexes of QADifferenceModePropertyEditor's modes */
	public static final int COLOR = 1;
	public static final int AREA = 2;

	public static final String groupColumnName = "group";
	public static final String locationColumnName = "location";

	/**
	 * Defaults used when a key is missing; setProperties uses the current value as each default,
	 * so a later call without a key keeps the earlier value.
	 */
	protected int maxIterations = 10000;
	protected boolean printSteps = false;
	protected double distance = 170.0;
	protected String layerAndThematicName = "";
	protected int modeDifference = AREA;
	protected boolean autoStop = true;
	protected double difference = 1.0;

	/** the analysed layer, whose data storage is listened to */
	private ThematicDataDisplayLayer foreignLayer;
	/**
	 * Kept so this listener can be detached from the old storage when the analysed layer changes.
	 */
	private DataStorage foreignDataStorage;
	/**
	 * Set by setProjection; while null, the analysed layer's own projection is used.
	 */
	private Projection projection;

	public QualitativeAnalysisDataStorage(DataStorageListener dsl) {
		super(dsl);
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		String scoped = PropUtils.getScopedPropertyPrefix(prefix);
		maxIterations = PropUtils.intFromProperties(properties, scoped + maxIterationsPropertyString, maxIterations);
		// Booleans are written as "true"/"false" by getProperties and read back through
		// Util.isTrue.
		printSteps = Util.isTrue(properties.getProperty(scoped + printStepsPropertyString, String.valueOf(printSteps)));
		distance = PropUtils.doubleFromProperties(properties, scoped + distancePropertyString, distance);
		layerAndThematicName = properties.getProperty(scoped + layerAndThematicNamePropertyString, layerAndThematicName);
		modeDifference = PropUtils.intFromProperties(properties, scoped + modeDifferencePropertyString, modeDifference);
		autoStop = Util.isTrue(properties.getProperty(scoped + autoStopPropertyString, String.valueOf(autoStop)));
		difference = PropUtils.doubleFromProperties(properties, scoped + differencePropertyString, difference);
		super.setProperties(prefix, properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		properties.put(prefix + maxIterationsPropertyString, String.valueOf(maxIterations));
		properties.put(prefix + printStepsPropertyString, String.valueOf(printSteps));
		properties.put(prefix + distancePropertyString, String.valueOf(distance));
		properties.put(prefix + layerAndThematicNamePropertyString, layerAndThematicName);
		properties.put(prefix + modeDifferencePropertyString, String.valueOf(modeDifference));
		properties.put(prefix + autoStopPropertyString, String.valueOf(autoStop));
		properties.put(prefix + differencePropertyString, String.valueOf(difference));
		return properties;
	}

	@Override
	public Properties getPropertyInfo(Properties info) {
		info = super.getPropertyInfo(info);
		PropUtils.setI18NPropertyInfo(i18n, info, getClass(), layerAndThematicNamePropertyString, "Layer and visu",
				"The visu of a layer to analyse", "fr.lorvetor.openmap.util.propertyEditor.LayerAndThematicNamePropertyEditor");
		PropUtils.setI18NPropertyInfo(i18n, info, getClass(), modeDifferencePropertyString, "Difference of",
				"Compare the colours or the areas of the drawings", "fr.lorvetor.openmap.util.propertyEditor.QADifferenceModePropertyEditor");
		PropUtils.setI18NPropertyInfo(i18n, info, getClass(), differencePropertyString, "Difference",
				"Largest difference within a group (RGB colour distance, or square pixels)", null);
		PropUtils.setI18NPropertyInfo(i18n, info, getClass(), distancePropertyString, "Distance",
				"Largest distance between neighbours (pixels)", null);
		PropUtils.setI18NPropertyInfo(i18n, info, getClass(), maxIterationsPropertyString, "Steps at most",
				"Largest number of steps", null);
		PropUtils.setI18NPropertyInfo(i18n, info, getClass(), autoStopPropertyString, "Auto stop",
				"Stop once a step changes no group", "fr.lorvetor.openmap.util.propertyEditor.CheckBoxPropertyEditor");
		PropUtils.setI18NPropertyInfo(i18n, info, getClass(), printStepsPropertyString, "Print the steps",
				"Print the number of changes of each step", "fr.lorvetor.openmap.util.propertyEditor.CheckBoxPropertyEditor");
		// A space-separated list of this class's keys, in the order given here.
		info.put("initProperties", layerAndThematicNamePropertyString + " " + modeDifferencePropertyString + " "
				+ differencePropertyString + " " + distancePropertyString + " " + maxIterationsPropertyString + " "
				+ autoStopPropertyString + " " + printStepsPropertyString);
		return info;
	}

	/** The analysed layer: its data storage events start a new analysis. */
	protected void setForeignLayer(ThematicDataDisplayLayer layer) {
		if (foreignDataStorage != null) {
			// The old storage's listener is removed before the new one is added, so only one
			// storage triggers a new analysis.
			foreignDataStorage.removeAuxiliiaryDataStorageListener(this);
		}
		foreignLayer = layer;
		// A layer without an iterator leaves no storage to listen to, and initialize then stops
		// before analysing.
		foreignDataStorage = layer == null || layer.getDataStorageIterator() == null ? null
				: layer.getDataStorageIterator().getDataStorage();
		if (foreignDataStorage != null) {
			foreignDataStorage.addAuxiliiaryDataStorageListener(this);
		}
	}

	@Override
	public void dataStorageEvent(DataStorage source) {
		// Each event of the analysed storage reruns the full analysis synchronously.
		initialize();
	}

	@Override
	public void setProjection(Projection proj) {
		projection = proj;
		initialize();
	}

	/** The visu named by layerAndThematicName, null if none */
	protected Thematic getThematic() {
		// Exactly one comma is expected, otherwise there is no visu. Spaces and tabs in the visu's
		// name become underscores before the comparison, e.g. visu "Pop density" matches
		// "layer,Pop_density".
		String[] names = layerAndThematicName.split(",");
		if (foreignLayer == null || names.length != 2) {
			return null;
		}
		for (Thematic t : foreignLayer.getThematicArray()) {
			if (t.getName().replaceAll("[ \\t]", "_").equals(names[1])) {
				return t;
			}
		}
		return null;
	}

	@Override
	public void initialize() {
		// The layer is looked up again on each call, so a changed layerAndThematicName takes
		// effect; setForeignLayer runs only when the layer found differs.
		ThematicDataDisplayLayer layer = SharedDataStorage.getLayerByName(layerAndThematicName.split(",")[0]);
		if (layer != foreignLayer) {
			setForeignLayer(layer);
		}
		Thematic thematic = getThematic();
		// The projection given to setProjection takes priority over the analysed layer's own.
		Projection proj = projection != null ? projection : foreignLayer == null ? null : foreignLayer.getProjection();
		if (thematic == null || proj == null || foreignDataStorage == null || !foreignDataStorage.isReady()) {
			Debug.message("DataStorage", "[QualitativeAnalysisDataStorage] no visu " + layerAndThematicName + " ready to analyse");
			return;
		}
		// These graphics are generated separately from the ones the layer draws, and projected so
		// that centers, distances and areas are in screen pixels.
		OMGraphicList graphics = thematic.generateGraphics(new DataStorageIteratorAdapter(foreignDataStorage));
		graphics.generate(proj);
		List<BasicGeometry> drawings = new ArrayList<BasicGeometry>();
		collectDrawings(graphics, drawings);

		int n = drawings.size();
		Point2D[] centers = new Point2D[n];
		for (int i = 0; i < n; i++) {
			// The center of the bounding rectangle, which for an L shape can lie outside the
			// drawing.
			Rectangle2D bounds = drawings.get(i).getShape().getBounds2D();
			centers[i] = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
		}
		// the neighbours that differ by at most difference
		List<List<Integer>> neighbours = new ArrayList<List<Integer>>();
		for (int i = 0; i < n; i++) {
			neighbours.add(new ArrayList<Integer>());
			// Each unordered pair is tested once (j < i) and linked both ways, so the relation is
			// symmetric; this takes n*(n-1)/2 tests.
			for (int j = 0; j < i; j++) {
				if (centers[i].distance(centers[j]) <= distance
						&& differenceOf(drawings.get(i), drawings.get(j)) <= difference) {
					neighbours.get(i).add(j);
					neighbours.get(j).add(i);
				}
			}
		}
		// each step, an entity joins the smallest group among its neighbours'
		int[] group = new int[n];
		for (int i = 0; i < n; i++) {
			// Each entity starts as its own group, labelled by its index.
			group[i] = i;
		}
		for (int step = 1; step <= maxIterations; step++) {
			// next starts as a copy and is filled only from group, so each step moves a label
			// across exactly one link.
			int[] next = group.clone();
			int changes = 0;
			for (int i = 0; i < n; i++) {
				for (int j : neighbours.get(i)) {
					// E.g. a chain 0-1-2 with links only between neighbours: step 1 gives labels
					// 0,0,1 (2 changes), step 2 gives 0,0,0 (1 change), and step 3 changes nothing
					// and, with autoStop, ends the loop.
					next[i] = Math.min(next[i], group[j]);
				}
				if (next[i] != group[i]) {
					changes++;
				}
			}
			group = next;
			if (printSteps) {
				Debug.output("[QualitativeAnalysisDataStorage] step " + step + ": " + changes + " change(s)");
			}
			// Without autoStop the loop always runs maxIterations steps; with maxIterations of 0
			// or less no step runs and each entity stays in its own group.
			if (autoStop && changes == 0) {
				break;
			}
		}

		// one row per drawing, at its center, with its group numbered from 1
		int[] number = new int[n];
		int groups = 0;
		ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
		for (int i = 0; i < n; i++) {
			// Labels are entity indexes 0..n-1, so they index number directly; 0 means not yet
			// numbered, so groups get 1, 2... in order of first appearance, e.g. labels [0,0,2]
			// give 1,1,2.
			if (number[group[i]] == 0) {
				number[group[i]] = ++groups;
			}
			// inverse turns the pixel center back into lat/lon, with X the longitude and Y the
			// latitude; hence OMPoint(Y, X) but Centroid and BoundingBox take (X, Y).
			Point2D ll = proj.inverse(centers[i].getX(), centers[i].getY());
			DataObject data = new DataObject();
			data.addData(groupColumnName, number[group[i]]);
			data.addOMDataLocation(locationColumnName, new OMDataLocation(new OMPoint(ll.getY(), ll.getX()),
					new Centroid(ll.getX(), ll.getY()), new BoundingBox(ll.getX(), ll.getY(), ll.getX(), ll.getY())));
			dataObjects.add(data);
		}
		// One data column (group) and one geometry column (location), with the current aliases.
		dataTable.setTable(dataObjects, new ArrayList<String>(Arrays.asList(groupColumnName)),
				new ArrayList<String>(Arrays.asList(locationColumnName)), getDataAttributesNamesAliases());
		dataTableModel = new DataTableModel(dataTable);
		resetDataTableStoragePanel(dataTableModel);
		// Only a completed analysis marks the storage initialized and fires; an early return
		// leaves the previous table and flag unchanged.
		setInitialized(true);
		fireDataStorageEvent();
	}

	/**
	 * The drawings of the visu: its visible graphics that have a shape; of a
	 * vague list (a symbol drawn as one graphic), its largest graphic
	 */
	private static void collectDrawings(OMGraphicList graphics, List<BasicGeometry> drawings) {
		for (OMGraphic g : graphics) {
			// A vague list counts as one entity, its largest drawn part by area; other lists are
			// searched recursively, and single graphics count only if isDrawn accepts them.
			if (g instanceof OMGraphicList && ((OMGraphicList) g).isVague()) {
				BasicGeometry largest = null;
				for (OMGraphic part : (OMGraphicList) g) {
					// isDrawn has already checked that part is a BasicGeometry before the cast.
					if (isDrawn(part) && (largest == null || area(((BasicGeometry) part).getShape()) > area(largest.getShape()))) {
						largest = (BasicGeometry) part;
					}
				}
				if (largest != null) {
					drawings.add(largest);
				}
			} else if (g instanceof OMGraphicList) {
				collectDrawings((OMGraphicList) g, drawings);
			} else if (isDrawn(g)) {
				drawings.add((BasicGeometry) g);
			}
		}
	}

	private static boolean isDrawn(OMGraphic g) {
		return !(g instanceof OMGraphicList) && g.isVisible() && g instanceof BasicGeometry
				&& ((BasicGeometry) g).getShape() != null;
	}

	/** The difference of the drawings' fill colours (RGB distance) or areas (square pixels) */
	private double differenceOf(BasicGeometry a, BasicGeometry b) {
		if (modeDifference == COLOR) {
			Color ca = ((OMGraphic) a).getFillColor();
			Color cb = ((OMGraphic) b).getFillColor();
			if (ca == null || cb == null) {
				// Two missing fill colours differ by 0 and one missing by infinity, so such a
				// drawing never links with a coloured one.
				return ca == cb ? 0 : Double.POSITIVE_INFINITY;
			}
			double dr = ca.getRed() - cb.getRed(), dg = ca.getGreen() - cb.getGreen(), db = ca.getBlue() - cb.getBlue();
			// Euclidean RGB distance, from 0 to about 441.7; e.g. pure red against pure blue gives
			// sqrt(255²+255²) ≈ 360.6.
			return Math.sqrt(dr * dr + dg * dg + db * db);
		}
		// Any mode other than COLOR compares areas.
		return Math.abs(area(a.getShape()) - area(b.getShape()));
	}

	/** The area of the shape, in square pixels (sum of its outlines' areas) */
	private static double area(Shape shape) {
		double area = 0, outline = 0, x0 = 0, y0 = 0, x = 0, y = 0;
		double[] c = new double[6];
		// The path is flattened with a 0.1-pixel tolerance, so curves become line segments and
		// only MOVETO, LINETO and CLOSE occur; CLOSE can be ignored because each outline is closed
		// when it ends.
		for (PathIterator it = shape.getPathIterator(null, 0.1); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO) {
				// Shoelace formula: outline sums x_k*y_(k+1) - x_(k+1)*y_k over the edges, the
				// closing edge back to (x0,y0) is added here, and half the absolute value is the
				// area. E.g. square (0,0),(2,0),(2,2),(0,2) gives 0+4+4+0 = 8, so area 4. At the
				// first MOVETO everything is still 0, so nothing is added.
				area += Math.abs(outline + x * y0 - x0 * y) / 2;
				outline = 0;
				x0 = x = c[0];
				y0 = y = c[1];
			} else if (type == PathIterator.SEG_LINETO) {
				outline += x * c[1] - c[0] * y;
				x = c[0];
				y = c[1];
			}
		}
		// The last outline has no MOVETO after it, so it is closed and added here.
		return area + Math.abs(outline + x * y0 - x0 * y) / 2;
	}

	/** Its settings, in the layer's Data Source tab (the layer refreshes its tabs from a storage that has them) */
	@Override
	public JComponent getGUI() {
		JPanel panel = new JPanel();
		panel.add(DataStoragePropertyEditor.provideCustomPanel(this));
		return panel;
	}
}
