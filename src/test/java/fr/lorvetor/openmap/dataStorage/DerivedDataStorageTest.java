package fr.lorvetor.openmap.dataStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import fr.lorvetor.openmap.app.ThemaMap;
import fr.lorvetor.openmap.dataStorage.dataTypes.TNumeric;
import fr.lorvetor.openmap.dataStorage.expr.JoinDataStorage;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.shapefile.ShapeFileDataStorage;
import fr.lorvetor.openmap.jts.JTS;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.util.Util;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The adaptors of the Data Source tab, each set up from the properties a saved
 * layer holds (as the layer loads its data storage), over towns.csv:
 * Aa North 2000 100 (0,0), Bb North 2010 300 (2,0), Cc South 2000 200 (0,2),
 * Dd South 2010 400 (2,2), Ee South 2000 1000 (1,5) (longitude, latitude).
 */
public class DerivedDataStorageTest {

	static final String TOWNS = "fr/lorvetor/openmap/dataStorage/derived/towns.csv";

	/** properties "ds.key=value" for the pairs, and the CSV file read under the given prefix */
	static Properties properties(String csvPrefix, String csvFile, String... pairs) {
		Properties p = new Properties();
		p.setProperty("ds." + csvPrefix + "dataStorageClass", CSVFileDataStorage.class.getName());
		p.setProperty("ds." + csvPrefix + "csvFile", csvFile);
		for (int i = 0; i < pairs.length; i += 2) {
			p.setProperty("ds." + pairs[i], pairs[i + 1]);
		}
		return p;
	}

	static boolean ready(final DataStorage ds) throws Exception {
		final boolean[] ready = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ready[0] = ds.isReady();
			}
		});
		return ready[0];
	}

	/** creates the data storage from the properties as a layer does, and waits for its work */
	static <T extends DataStorage> T load(Class<T> dsClass, Properties p) throws Exception {
		return load(dsClass, p, null);
	}

	static <T extends DataStorage> T load(Class<T> dsClass, Properties p, DataStorageListener layer) throws Exception {
		DataStorage ds = Util.loadDataStorage(dsClass.getName(), "ds.", p, layer);
		for (int i = 0; i < 200 && !ready(ds); i++) {
			Thread.sleep(50);
		}
		assertTrue(dsClass.getSimpleName() + " ready", ready(ds));
		return dsClass.cast(ds);
	}

	/** the values of a column, row by row */
	static Object[] column(DataStorage ds, String name) {
		Object[] values = new Object[ds.getCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ds.getElementAt(i).getData(name);
		}
		return values;
	}

	@Test
	public void filtersRangeSortAndSelectKeepTheirRows() throws Exception {
		assertArrayEquals(new Object[] { "Cc", "Dd", "Ee" }, column(load(MonoValuedFilterDataStorage.class,
				properties("animationDS.", TOWNS, "animationDS.filterColumnName", "region",
						"animationDS.filterColumnValue", "South"), new ThematicDataDisplayLayer()), "name"));
		assertArrayEquals(new Object[] { "Aa", "Dd" }, column(load(MultiValuedFilterDataStorage.class,
				properties("multiFilterDS.", TOWNS, "multiFilterDS.filterColumnName", "name",
						"multiFilterDS.filterColumnValues", "Aa,Dd")), "name"));
		// bounds included, compared as numbers
		assertArrayEquals(new Object[] { "Bb", "Cc", "Dd" }, column(load(RangeDataStorage.class,
				properties("rangeDS.", TOWNS, "rangeDS.columnName", "pop", "rangeDS.minValue", "200",
						"rangeDS.maxValue", "400")), "name"));
		// descending, as numbers (as text, 1000 would come last)
		assertArrayEquals(new Object[] { "Ee", "Dd", "Bb", "Cc", "Aa" }, column(load(SortDataStorage.class,
				properties("sortDataStorage.", TOWNS, "sortDataStorage.sortParameter", "pop",
						"sortDataStorage.ascOrder", "false", "sortDataStorage.selectedFormat", "numeric")), "name"));
		SelectColumnDataStorage select = load(SelectColumnDataStorage.class,
				properties("ds.", TOWNS, "dataColumnNames", "name,pop", "omColumnNames", ""));
		assertArrayEquals(new String[] { "name", "pop" }, select.getDefaultDataTableModel().getDataColumnNames());
		assertEquals(0, select.getDefaultDataTableModel().getOMColumnNames().length);
		assertArrayEquals(new Object[] { "100", "300", "200", "400", "1000" }, column(select, "pop"));
	}

	@Test
	public void aSortOrAnEditableAdaptorJustAddedIsSavedWithItsSource() throws Exception {
		// as their buttons add them over the layer's source, saved before their panel is opened
		DataStorage towns = load(CSVFileDataStorage.class, properties("", TOWNS));
		Properties p = new SortDataStorage(null, towns).getProperties("ds", new Properties());
		assertEquals(CSVFileDataStorage.class.getName(), p.getProperty("ds.sortDataStorage.dataStorageClass"));
		p = new EditableDataStorage(null, towns).getProperties("ds", new Properties());
		assertEquals(CSVFileDataStorage.class.getName(), p.getProperty("ds.editDatastorage.dataStorageClass"));
	}

	/** region, and per region the sum of pop and year (a pivot on no column) */
	static Properties groupByRegion(String... more) {
		Properties p = properties("pivotDS.", TOWNS, "pivotDS.criteriaAttributes", "region", "pivotDS.pivotAttributes", "",
				"pivotDS.statisticsAttributes", "pop,year", "pivotDS.aggregateFunction.pop", "SUM",
				"pivotDS.aggregateFunction.year", "SUM");
		for (int i = 0; i < more.length; i += 2) {
			p.setProperty("ds." + more[i], more[i + 1]);
		}
		return p;
	}

	@Test
	public void pivotUnpivotAndGroupByAggregateTheRowsOfEachRegion() throws Exception {
		// one row per region, one column per year: the sum of pop
		PivotDataStorage pivot = load(PivotDataStorage.class, properties("pivotDS.", TOWNS,
				"pivotDS.criteriaAttributes", "region", "pivotDS.pivotAttributes", "year",
				"pivotDS.statisticsAttributes", "pop", "pivotDS.aggregateFunction.pop", "SUM"));
		assertArrayEquals(new String[] { "region", "2000", "2010" }, pivot.getDefaultDataTableModel().getDataColumnNames());
		assertArrayEquals(new Object[] { "North", "South" }, column(pivot, "region"));
		assertArrayEquals(new Object[] { 100.0, 1200.0 }, column(pivot, "2000"));
		assertArrayEquals(new Object[] { 300.0, 400.0 }, column(pivot, "2010"));

		// one row per region and statistic column
		UnpivotDataStorage unpivot = load(UnpivotDataStorage.class, groupByRegion());
		assertArrayEquals(new Object[] { "North", "North", "South", "South" }, column(unpivot, "region"));
		assertArrayEquals(new Object[] { "pop", "year", "pop", "year" }, column(unpivot, "StatName"));
		assertArrayEquals(new Object[] { 400.0, 4010.0, 1600.0, 6010.0 }, column(unpivot, "StatValue"));

		// group by: the sums, and the centroid of the points of each region
		AggregateDataStorage groupBy = load(AggregateDataStorage.class, groupByRegion(
				"aggregateDS.geometryAttributes", "longitude/latitude",
				"aggregateDS.geometryAggregateFunction.longitude/latitude", "CENTROID"));
		assertArrayEquals(new Object[] { 400.0, 1600.0 }, column(groupBy, "pop"));
		Centroid north = groupBy.getElementAt(0).getOMDataLocation("longitude/latitude").getCentroid();
		Centroid south = groupBy.getElementAt(1).getOMDataLocation("longitude/latitude").getCentroid();
		assertEquals(1, north.getLon(), 1e-9);
		assertEquals(0, north.getLat(), 1e-9);
		assertEquals(1, south.getLon(), 1e-9);
		assertEquals(3, south.getLat(), 1e-9);

		// group by with the default function, Union: the points of each region (each in a buffer
		// of 1e-6), centred as above
		groupBy = load(AggregateDataStorage.class, groupByRegion("aggregateDS.geometryAttributes", "longitude/latitude"));
		assertArrayEquals(new Object[] { 400.0, 1600.0 }, column(groupBy, "pop"));
		OMDataLocation northPoints = groupBy.getElementAt(0).getOMDataLocation("longitude/latitude");
		OMDataLocation southPoints = groupBy.getElementAt(1).getOMDataLocation("longitude/latitude");
		assertEquals(1, northPoints.getCentroid().getLon(), 1e-5);
		assertEquals(0, northPoints.getCentroid().getLat(), 1e-5);
		assertEquals(1, southPoints.getCentroid().getLon(), 1e-5);
		assertEquals(3, southPoints.getCentroid().getLat(), 1e-5);
		assertEquals(0, southPoints.getBoundingBox().getUpperLeftLon(), 1e-5);
		assertEquals(5, southPoints.getBoundingBox().getUpperLeftLat(), 1e-5);
		assertEquals(2, southPoints.getBoundingBox().getLowerRightLon(), 1e-5);
		assertEquals(2, southPoints.getBoundingBox().getLowerRightLat(), 1e-5);
	}

	@Test
	public void aBoxPlotPivotTypesEachOfItsQuartileColumns() throws Exception {
		// per region, the 5 breaks of the box plot of pop in place of pop, each a number
		DataTableModel model = load(PivotDataStorage.class, properties("pivotDS.", TOWNS,
				"pivotDS.criteriaAttributes", "region", "pivotDS.pivotAttributes", "",
				"pivotDS.statisticsAttributes", "pop", "pivotDS.aggregateFunction.pop", "BOXPLOT")).getDefaultDataTableModel();
		assertEquals(Arrays.asList("region", "pop_Q_0", "pop_Q_1", "pop_Q_2", "pop_Q_3", "pop_Q_4"),
				Arrays.asList(model.getDataColumnNames()));
		for (int i = 0; i < 5; i++) {
			assertSame(TNumeric.tNumeric, model.getColumnType("pop_Q_" + i));
		}
	}

	@Test
	public void delaunayTrianglesAndTheContoursAndIsopolygonsOverThem() throws Exception {
		// pentagon.csv: A 1 (0,44), B 7 (4,44), C 3 (5,47), D 6 (2,49), E 2 (-1,47); value v (lon, lat)
		Properties p = properties("contours.delaunayDS.", "fr/lorvetor/openmap/dataStorage/derived/pentagon.csv",
				"contours.dataStorageClass", DelaunayTriangulationDataStorage.class.getName(),
				"contours.delaunayDS.geometryColumnName", "longitude/latitude",
				"contours.delaunayDS.dataColumnNames", "name v",
				"contours.dataColumnName", "v", "contours.data0ColumnName", "v_0",
				"contours.data1ColumnName", "v_1", "contours.data2ColumnName", "v_2",
				"contours.withpolys", "true", "contours.contourValues", "2.2",
				"contours.isoline", "isoline", "contours.isopolygon", "isopolygon");
		Contours contours = load(Contours.class, p);

		// no point lies in the circle of another triangle: ABD, ADE, BCD
		DataStorage triangles = contours.getDataStorage();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < triangles.getCount(); i++) {
			char[] t = new char[3];
			for (int v = 0; v < 3; v++) {
				t[v] = ((String) triangles.getElementAt(i).getData("name_" + v)).charAt(0);
			}
			Arrays.sort(t);
			names.add(new String(t));
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("ABD", "ADE", "BCD"), names);

		// v = 2.2 cuts AB at (0.8,44), AD at (0.48,45.2), ED at (-0.85,47.1): two isopolygons,
		// A (0.8,44) (0.48,45.2) (-0.85,47.1) E of area 2.009, and the rest of the pentagon (21),
		// whose intervals go from the least to the greatest value around them: A 1 to 2.2, 2.2 to B 7
		Map<Double, Object> intervals = new HashMap<Double, Object>();
		for (int i = 0; i < contours.getCount(); i++) {
			OMDataLocation polygon = contours.getElementAt(i).getOMDataLocation("isopolygon");
			if (polygon != null) {
				intervals.put(JTS.area(polygon.getOMGraphic()), contours.getElementAt(i).getData("v_interv"));
			}
		}
		List<Double> areas = new ArrayList<Double>(intervals.keySet());
		Collections.sort(areas);
		assertEquals(2, areas.size());
		assertEquals(2.009, areas.get(0), 1e-9);
		assertEquals(21 - 2.009, areas.get(1), 1e-9);
		assertEquals(Arrays.asList(1.0, 2.2), intervals.get(areas.get(0)));
		assertEquals(Arrays.asList(2.2, 7.0), intervals.get(areas.get(1)));

		// recomputed for v = 5: the lines of the convex hull start at a vertex (B 7, C 3, D 6, A 1) or at a
		// point of v = 5, none at a point of v = 2.2 left from the first computation
		contours.getContoursValues().set(0, 5.0);
		contours.initialize();
		Set<Object> values = new TreeSet<Object>();
		for (int i = 0; i < contours.getCount(); i++) {
			if (contours.getElementAt(i).getOMDataLocation("isoline") != null) {
				values.add(contours.getElementAt(i).getData("v"));
			}
		}
		assertEquals(new TreeSet<Object>(Arrays.asList(1.0, 3.0, 5.0, 6.0, 7.0)), values);

		// the lines' name typed in the panel names them once validated
		Container panel = (Container) contours.getGUI();
		((JTextField) ((Container) panel.getComponent(1)).getComponent(2)).setText("level");
		((JButton) ((Container) ((Container) panel.getComponent(5)).getComponent(0)).getComponent(0)).doClick();
		assertTrue(contours.getElementAt(0).getOMDataLocation("level") != null);
	}

	@Test
	public void twoTriangulationsKeepTheirVertexesUnderTheirOwnNames() throws Exception {
		Properties p = properties("delaunayDS.", "fr/lorvetor/openmap/dataStorage/derived/pentagon.csv",
				"delaunayDS.geometryColumnName", "longitude/latitude", "delaunayDS.keepVertexes", "true",
				"delaunayDS.vertexesName", "a_");
		DelaunayTriangulationDataStorage a = load(DelaunayTriangulationDataStorage.class, p);
		p.setProperty("ds.delaunayDS.vertexesName", "b_");
		load(DelaunayTriangulationDataStorage.class, p);
		// the first one computed again, as when its source changes
		a.initialize();
		assertEquals(Arrays.asList("triangle", "a_0", "a_1", "a_2"), Arrays.asList(a.getDefaultDataTableModel().getOMColumnNames()));
	}

	/** the sum of pop in each cell of the grid, under the "lon lat" of the cell's centre */
	static Map<String, Object> popByCell(DataStorage grid) {
		Map<String, Object> cells = new HashMap<String, Object>();
		for (int i = 0; i < grid.getCount(); i++) {
			Centroid c = grid.getElementAt(i).getOMDataLocation("grid").getCentroid();
			cells.put(c.getLon() + " " + c.getLat(), grid.getElementAt(i).getData("pop"));
		}
		return cells;
	}

	@Test
	public void gridAndKernelGridSpreadThePopulationOverTheirCells() throws Exception {
		Properties p = properties("pivotDS.", TOWNS, "pivotDS.geometryColumnName", "longitude/latitude",
				"pivotDS.criteriaAttributes", "", "pivotDS.pivotAttributes", "", "pivotDS.statisticsAttributes", "pop",
				"latitudeResolution", "3", "longitudeResolution", "1.5");
		// cells 1.5 wide, 3 high: Aa and Cc, Bb and Dd, Ee
		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("0.75 1.5", 300.0);
		expected.put("2.25 1.5", 700.0);
		expected.put("0.75 4.5", 1000.0);
		assertEquals(expected, popByCell(load(GridDataStorage.class, p)));

		// a uniform kernel of radius 1 over cells of 1: each town's pop spread over its cell and
		// the 4 next ones, a fifth in each
		p.setProperty("ds.latitudeResolution", "1");
		p.setProperty("ds.longitudeResolution", "1");
		p.setProperty("ds.kernelDS.kernel", "UNIFORM");
		p.setProperty("ds.kernelDS.kernelRadius", "1");
		Map<String, Object> kernel = popByCell(load(KernelGridDataStorage.class, p));
		assertEquals(20.0, (Double) kernel.get("0.5 0.5"), 1e-9); // Aa
		assertEquals(80.0, (Double) kernel.get("1.5 0.5"), 1e-9); // Aa and Bb
		assertEquals(60.0, (Double) kernel.get("0.5 1.5"), 1e-9); // Aa and Cc
		assertEquals(200.0, (Double) kernel.get("1.5 5.5"), 1e-9); // Ee
		assertEquals(140.0, (Double) kernel.get("2.5 1.5"), 1e-9); // Bb and Dd
		assertEquals(5 * 5 - 4, kernel.size()); // Aa-Bb, Aa-Cc, Bb-Dd, Cc-Dd share a cell
		double sum = 0;
		for (Object pop : kernel.values()) {
			sum += (Double) pop;
		}
		assertEquals(2000, sum, 1e-9);
	}

	@Test
	public void joinAndIntersectionPairTheRowsOfTwoSources() throws Exception {
		// each town with its region's row (regions.csv: North Lille 50, South Nice 400)
		JoinDataStorage join = load(JoinDataStorage.class, properties("ds0.", TOWNS,
				"ds1.dataStorageClass", CSVFileDataStorage.class.getName(),
				"ds1.csvFile", "fr/lorvetor/openmap/dataStorage/derived/regions.csv",
				"joinCondition.expr", "DS1.region == DS2.region", "nbColumns", "3",
				"column0.expr", "string(DS1.name)", "column0.columnName", "name",
				"column1.expr", "string(DS2.capital)", "column1.columnName", "capital",
				"column2.expr", "double(DS1.pop) / double(DS2.area)", "column2.columnName", "density"));
		assertArrayEquals(new Object[] { "Aa", "Bb", "Cc", "Dd", "Ee" }, column(join, "name"));
		assertArrayEquals(new Object[] { "Lille", "Lille", "Nice", "Nice", "Nice" }, column(join, "capital"));
		assertArrayEquals(new Object[] { 2.0, 6.0, 0.5, 1.0, 2.5 }, column(join, "density"));

		// regions.shp (Alpha: lon 0..2 lat 40..42, Beta: 10..14 x 44..45, Gamma: a triangle far away)
		// with the 2 x 2 cells of the points of cells.csv: lon 0..2 lat 40..42, lon 12..14 lat 44..46
		IntersectionDataStorage intersection = load(IntersectionDataStorage.class, properties("ds1.pivotDS.",
				"fr/lorvetor/openmap/dataStorage/derived/cells.csv",
				"ds0.dataStorageClass", ShapeFileDataStorage.class.getName(), "ds0.shp", "dataStorage/regions.shp",
				"ds1.dataStorageClass", GridDataStorage.class.getName(), "ds1.latitudeResolution", "2",
				"ds1.longitudeResolution", "2", "ds1.pivotDS.criteriaAttributes", "id",
				"ds1.pivotDS.pivotAttributes", "", "ds1.pivotDS.statisticsAttributes", ""));
		Map<Object, Double> areas = new HashMap<Object, Double>();
		for (int i = 0; i < intersection.getCount(); i++) {
			DataObject row = intersection.getElementAt(i);
			areas.put(row.getData("NAME"), JTS.area(row.getOMDataLocation("inter").getOMGraphic()));
		}
		assertEquals(2, areas.size());
		assertEquals(4, areas.get("Alpha"), 1e-9); // all of Alpha
		assertEquals(2, areas.get("Beta"), 1e-9); // lon 12..14 lat 44..45

		// regions.shp with the points of cells.csv themselves: (1,41) in Alpha, (13,44.5) in Beta, (5,5)
		// in none; as the second source (its columns suffixed _2), the points are searched in the index
		// of the polygons, as the first one, the polygons in the index of the points
		for (String[] sources : new String[][] { { "ds0.", "ds1.", "NAME", "id_2" }, { "ds1.", "ds0.", "NAME_2", "id" } }) {
			Properties p = properties(sources[1], "fr/lorvetor/openmap/dataStorage/derived/cells.csv");
			p.setProperty("ds." + sources[0] + "dataStorageClass", ShapeFileDataStorage.class.getName());
			p.setProperty("ds." + sources[0] + "shp", "dataStorage/regions.shp");
			intersection = load(IntersectionDataStorage.class, p);
			assertEquals(2, intersection.getCount());
			Map<Object, String> points = new HashMap<Object, String>();
			for (int i = 0; i < intersection.getCount(); i++) {
				DataObject row = intersection.getElementAt(i);
				Centroid c = row.getOMDataLocation("inter").getCentroid();
				points.put(row.getData(sources[2]), row.getData(sources[3]) + " " + c.getLon() + " " + c.getLat());
			}
			assertEquals("1 1.0 41.0", points.get("Alpha"));
			assertEquals("2 13.0 44.5", points.get("Beta"));
		}
	}

	@Test
	public void aLayerSharesTheDataStorageOfAnotherLayer() throws Exception {
		ThemaMap.main(new String[] { "fr/lorvetor/openmap/dataStorage/derived/shared.properties" });
		Layer[] layers = ThemaMap.getMapHandler().get(LayerHandler.class).getLayers();
		assertEquals(2, layers.length);
		DataStorage towns = ((ThematicDataDisplayLayer) layers[0]).getDataStorageIterator().getDataStorage();
		DataStorage borrowed = ((ThematicDataDisplayLayer) layers[1]).getDataStorageIterator().getDataStorage();
		assertTrue(borrowed instanceof SharedDataStorage);
		for (int i = 0; i < 200 && !ready(borrowed); i++) {
			Thread.sleep(50);
		}
		// Towns sorted by decreasing pop; Borrowed: the rows of the CSV file under the sort
		assertArrayEquals(new Object[] { "Ee", "Dd", "Bb", "Cc", "Aa" }, column(towns, "name"));
		assertSame(((SortDataStorage) towns).getDataStorage(), ((SharedDataStorage) borrowed).getDataStorage());
		assertArrayEquals(new Object[] { "Aa", "Bb", "Cc", "Dd", "Ee" }, column(borrowed, "name"));

		// a data storage that is not among the Towns' ones is saved with no path, which loads as none
		assertEquals("", SharedDataStorage.getDataStoragePath((ThematicDataDisplayLayer) layers[0], borrowed));
		Properties p = new Properties();
		p.setProperty("b.sharedDS.foreignLayerName", "Towns");
		p.setProperty("b.sharedDS.dataStoragePath", "");
		new SharedDataStorage(null).setProperties("b", p);
	}
}
