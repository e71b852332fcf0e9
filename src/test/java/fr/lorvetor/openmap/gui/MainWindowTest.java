/*
 * Drives the whole program from a project file, the way a user would, and checks the map, the
 * layers, the data-source tabs and the saved files. Each test calls start, which creates the
 * program, waits for its window and for each layer's graphics, and keeps the map handler in a
 * field. The other helpers and the @After method read that field, and the @After method disposes
 * of the frame. Components are found by type, action command or label with a depth-first search.
 * Swing changes run on the event thread through invokeAndWait, and background loads are polled
 * until a deadline passes.
 */
package fr.lorvetor.openmap.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.gui.LayerAddPanel;
import com.bbn.openmap.gui.OpenMapFrame;
import com.bbn.openmap.gui.OverviewMapHandler;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.app.ThemaMap;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.EditableDataStorage;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorage;
import fr.lorvetor.openmap.dataStorage.shapefile.ShapeFileDataStorage;
import fr.lorvetor.openmap.gui.menu.SaveAsTextMenuItem;
import fr.lorvetor.openmap.gui.menu.ThemamapHelpMenu;
import fr.lorvetor.openmap.layer.GraticuleLayer;
import fr.lorvetor.openmap.layer.RasterLayer;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;
import fr.lorvetor.openmap.util.AboutMenuItemBuildVersion;
import fr.lorvetor.openmap.util.gui.ThemaMapJFileChooser;
import fr.lorvetor.openmap.util.propertyEditor.DataStoragePropertyEditor;
import fr.lorvetor.openmap.util.propertyEditor.Inspector;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

/**
 * The jobs of the main window, from the program's start on a project file (the shipped
 * openmap.properties, or mainwindow/raster.properties of the test resources).
 */
public class MainWindowTest {

	/**
	 * A fresh folder for each test's saved files, deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Null until start runs, so closeWindow does nothing for a test that failed before starting.
	 */
	private MapHandler mapHandler;

	/** Starts the program on the file, waits for its window and the graphics of its layers. */
	private MapHandler start(String propertiesFile) throws Exception {
		ThemaMap.create(propertiesFile);
		// invokeAndWait on an empty task returns only after the events already queued have run, so
		// the window built on the event thread exists before the handler is read.
		onEventThread(new Runnable() {
			public void run() {
			}
		});
		mapHandler = ThemaMap.getMapHandler();
		for (Layer layer : mapHandler.get(fr.lorvetor.openmap.LayerHandler.class).getLayers()) {
			waitForGraphics(layer);
		}
		return mapHandler;
	}

	@After
	public void closeWindow() {
		if (mapHandler != null && mapHandler.get(OpenMapFrame.class) != null) {
			mapHandler.get(OpenMapFrame.class).dispose();
		}
	}

	/**
	 * Only OMGraphicHandlerLayer lists are awaited, and other layers return at once; after 8 s it
	 * returns without failing even if the list is still null.
	 */
	private static void waitForGraphics(Layer layer) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; layer instanceof OMGraphicHandlerLayer
				&& ((OMGraphicHandlerLayer) layer).getList() == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
	}

	private static void onEventThread(Runnable r) throws Exception {
		// An exception or failed assertion inside r is rethrown here wrapped in
		// InvocationTargetException, so it still fails the test.
		SwingUtilities.invokeAndWait(r);
	}

	private MapBean map() {
		return mapHandler.get(MapBean.class);
	}

	private ThematicDataDisplayLayer cities() {
		// Casts the first layer, so the project file must list the thematic layer first.
		return (ThematicDataDisplayLayer) mapHandler.get(fr.lorvetor.openmap.LayerHandler.class).getLayers()[0];
	}

	/** The components of that class under the container, depth first. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		// A JMenu keeps its items in its popup, so getMenuComponents is used in place of
		// getComponents to reach them.
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			// Only descendants are tested, never c itself, and a match is still searched further
			// for nested matches.
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	private static AbstractButton button(Container c, String actionCommand) {
		// Returns the first match in depth-first order; a button with no action command set
		// answers its text, so a caption such as "Load" also matches.
		for (AbstractButton b : find(c, AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (actionCommand.equals(b.getActionCommand())) {
				return b;
			}
		}
		throw new AssertionError("no button " + actionCommand);
	}

	@Test
	public void theOverviewDrawsTheRasterAndGraticuleWithoutChangingTheMapLayers() throws Exception {
		start("mainwindow/raster.properties");
		final OverviewMapHandler overview = find(mapHandler.get(OpenMapFrame.class), OverviewMapHandler.class,
				new ArrayList<OverviewMapHandler>()).get(0);
		// The picture has the overview's size, so its centre pixel is the overview's centre.
		final BufferedImage picture = new BufferedImage(overview.getWidth(), overview.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEventThread(new Runnable() {
			public void run() {
				overview.paint(picture.getGraphics());
			}
		});
		Layer[] layers = mapHandler.get(fr.lorvetor.openmap.LayerHandler.class).getLayers();
		// raster.properties puts the graticule first and the relief raster second.
		GraticuleLayer graticule = (GraticuleLayer) layers[0];
		RasterLayer relief = (RasterLayer) layers[1];
		// the main map's layers keep its projection, and the raster its size
		assertEquals(map().getProjection().toString(), graticule.getProjection().toString());
		assertEquals(map().getProjection().toString(), relief.getProjection().toString());
		assertEquals(map().getWidth(), ((OMRaster) relief.getList().get(0)).getWidth());
		// the map's center, in the raster, is drawn in the overview's center
		assertNotEquals(map().getBackground().getRGB(), picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2));
	}

	@Test
	public void theAddLayersButtonLoadsTheLayersOfAnExportedFile() throws Exception {
		start("openmap.properties");
		final LayerLoadPanel panel = (LayerLoadPanel) mapHandler.get(LayerAddPanel.class);
		final OpenMapFrame frame = mapHandler.get(OpenMapFrame.class);
		final ThemaMapJFileChooser dialog = ThemaMapFileChooserManager.dataLoadFileChooser;
		final String path = getClass().getResource("/mainwindow/exported.properties").getFile();
		// the Properties File's dialog is modal: it shows from a later event, where the path is typed in its File Name
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button(frame, LayerControlButtonPanel.LayerAddCmd).doClick();
				// The first button of the panel's first file field opens the chooser.
				find(find(panel, FileNamePanel.class, new ArrayList<FileNamePanel>()).get(0), JButton.class,
						new ArrayList<JButton>()).get(0).doClick();
			}
		});
		for (long end = System.currentTimeMillis() + 8000; !dialog.isVisible() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// This task runs while the modal dialog's own loop is dispatching events.
		onEventThread(new Runnable() {
			public void run() {
				for (JLabel label : find(dialog, JLabel.class, new ArrayList<JLabel>())) {
					// The File Name field is the text field a label points to with labelFor.
					if (label.getLabelFor() instanceof JTextField) {
						((JTextField) label.getLabelFor()).setText(path);
					}
				}
				button(dialog, "Load").doClick();
			}
		});
		// A second task, queued after the chooser has closed, reads the chosen path and imports.
		onEventThread(new Runnable() {
			public void run() {
				assertEquals(path, find(panel, FileNamePanel.class, new ArrayList<FileNamePanel>()).get(0).getFilePath());
				button(panel, "loadProperties").doClick();
				for (JCheckBox layerBox : find(panel, JCheckBox.class, new ArrayList<JCheckBox>())) {
					// Each box is clicked once, toggling its layer's selection.
					layerBox.doClick();
				}
				button(panel, "import").doClick();
			}
		});
		Layer[] layers = mapHandler.get(fr.lorvetor.openmap.LayerHandler.class).getLayers();
		// The imported legend goes on top and the towns layer second.
		assertEquals(3, layers.length);
		assertEquals("Exported legend", layers[0].getName());
		assertTrue(layers[0] instanceof LegendLayer);
		assertEquals("Exported towns", layers[1].getName());
		ThematicDataDisplayLayer towns = (ThematicDataDisplayLayer) layers[1];
		assertEquals(4, towns.getDataStorageIterator().getDataStorage().getCount());
	}

	/** The editor that the property sheet shows beside that label. */
	private static Component editor(Container gui, String label) {
		for (JLabel l : find(gui, JLabel.class, new ArrayList<JLabel>())) {
			if (label.equals(l.getText())) {
				// The editor is taken to be the component that comes right after the label in the
				// same parent.
				Container sheet = l.getParent();
				for (int i = 0; i < sheet.getComponentCount(); i++) {
					if (sheet.getComponent(i) == l) {
						return sheet.getComponent(i + 1);
					}
				}
			}
		}
		throw new AssertionError("no editor " + label);
	}

	/** picks a type in the Data Source tab's list of storage types, as the user does */
	private static void pickType(Container gui, String name) {
		// The first combo box in the tab is taken to be the list of storage types.
		JComboBox<?> type = find(gui, JComboBox.class, new ArrayList<JComboBox>()).get(0);
		for (int i = 0; i < type.getItemCount(); i++) {
			// Items are matched by their text; if several match, the last one is picked, and if
			// none match, the selection stays as it was.
			if (name.equals(type.getItemAt(i).toString())) {
				type.setSelectedIndex(i);
			}
		}
	}

	@Test(timeout = 30000)
	public void theDataSourceTabChangesTheSourceToAShapefile() throws Exception {
		start("openmap.properties");
		final ThematicDataDisplayLayer cities = cities();
		final Inspector inspector = new Inspector();
		final Container gui = (Container) DataStoragePropertyEditor.createPropertyGuiWithoutDefaultButtons(cities, inspector);
		// Carries a value out of the event-thread task, which can only capture final variables.
		final List<String> fileEditor = new ArrayList<String>();
		onEventThread(new Runnable() {
			public void run() {
				// the user picks the shapefile type and types its files
				pickType(gui, "Shape");
				// The first file field takes the .shp and the second the .dbf.
				List<FileNamePanel> files = find((Container) editor(gui, "Data files"), FileNamePanel.class, new ArrayList<FileNamePanel>());
				files.get(0).setFilePath("dataStorage/regions.shp");
				files.get(1).setFilePath("dataStorage/regions.dbf");
				fileEditor.add(find((Container) editor(gui, "File"), JButton.class, new ArrayList<JButton>()).get(0).getText());
			}
		});
		// the file editor shows the kind of file it takes
		assertEquals("DBF File : ", fileEditor.get(0));
		// Counted before applying, to show later that applying neither drops nor duplicates any.
		final int visus = cities.getThematicArray().size();

		// apply, as its button does on the event thread, with the layer's panels shown
		onEventThread(new Runnable() {
			public void run() {
				// The layer's panels are built first, as they are when the apply button is
				// clicked.
				cities.getGUI();
				cities.setProperties(inspector.collectProperties());
				for (Thematic tv : cities.getThematicArray()) {
					// Each visualisation is refreshed against the new storage's iterator.
					tv.refreshGUI(cities.getDataStorageIterator());
				}
			}
		});
		DataStorage ds = cities.getDataStorageIterator().getDataStorage();
		assertTrue(ds instanceof ShapeFileDataStorage);
		// The new storage loads in the background, so the test polls for up to 8 s.
		for (long end = System.currentTimeMillis() + 8000; !ds.isReady() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(3, ds.getCount());
		// the layer keeps its visus, once each
		assertEquals(visus, cities.getThematicArray().size());
	}

	@Test(timeout = 30000)
	public void theDataSourceTabChangesTheSourceToACSVFileChosenWithItsEditor() throws Exception {
		start("openmap.properties");
		final ThematicDataDisplayLayer cities = cities();
		final Inspector inspector = new Inspector();
		final Container gui = (Container) DataStoragePropertyEditor.createPropertyGuiWithoutDefaultButtons(cities, inspector);
		// Going through the URI turns the resource into a plain file path, with any escaped
		// characters decoded.
		final String csv = new File(getClass().getResource("/dataStorage/cities.csv").toURI()).getPath();
		onEventThread(new Runnable() {
			public void run() {
				// the user picks the CSV type and chooses its file with the CSV File editor, its csvFile field left empty
				pickType(gui, "CSVFile");
				// The CSV file is set in the first file field of the DSGlobalConfiguration editor.
				find((Container) editor(gui, "DSGlobalConfiguration"), FileNamePanel.class, new ArrayList<FileNamePanel>()).get(0).setFilePath(csv);
				cities.getGUI();
				cities.setProperties(inspector.collectProperties());
			}
		});
		DataStorage ds = cities.getDataStorageIterator().getDataStorage();
		for (long end = System.currentTimeMillis() + 8000; !ds.isReady() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// the rows of the chosen file (Paris, Lyon, Lille), not those of the former one
		assertEquals(3, ds.getCount());
		// Rows keep the file's order, so index 2 is the third row.
		assertEquals("Lille", ds.getElementAt(2).getData("name"));
	}

	@Test(timeout = 30000)
	public void theDataSourceTabAppliedWithNoTypePickedKeepsTheSource() throws Exception {
		start("openmap.properties");
		final ThematicDataDisplayLayer cities = cities();
		final Inspector inspector = new Inspector();
		DataStoragePropertyEditor.createPropertyGuiWithoutDefaultButtons(cities, inspector);
		// Remembered so the test can show that applying does not replace the storage type.
		final Class<?> source = cities.getDataStorageIterator().getDataStorage().getClass();
		onEventThread(new Runnable() {
			public void run() {
				// the user applies the tab without picking a type in its list
				cities.getGUI();
				cities.setProperties(inspector.collectProperties());
			}
		});
		DataStorage ds = cities.getDataStorageIterator().getDataStorage();
		for (long end = System.currentTimeMillis() + 8000; !ds.isReady() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// the shipped CSV file and its 10 cities
		assertEquals(source, ds.getClass());
		// Still the 10 cities of the project's own file.
		assertEquals(10, ds.getCount());
	}

	@Test(timeout = 30000)
	public void aFileChosenUnderTheCurrentSettingsIsReadOnValidate() throws Exception {
		start("openmap.properties");
		final ThematicDataDisplayLayer cities = cities();
		final String csv = new File(getClass().getResource("/dataStorage/cities.csv").toURI()).getPath();
		onEventThread(new Runnable() {
			public void run() {
				// the user chooses another file with the file editor of the Data Source tab's current settings, then validates
				Container gui = (Container) cities.getGUI();
				for (JPanel panel : find(gui, JPanel.class, new ArrayList<JPanel>())) {
					// Every panel titled "Current settings" gets the path, and its Validate button
					// is clicked.
					if (panel.getBorder() instanceof TitledBorder
							&& "Current settings".equals(((TitledBorder) panel.getBorder()).getTitle())) {
						find(panel, FileNamePanel.class, new ArrayList<FileNamePanel>()).get(0).setFilePath(csv);
						button(panel, "Validate").doClick();
					}
				}
			}
		});
		DataStorage ds = cities.getDataStorageIterator().getDataStorage();
		for (long end = System.currentTimeMillis() + 8000; !ds.isReady() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// the rows of the chosen file (Paris, Lyon, Lille), not the 10 of the former one
		assertEquals(3, ds.getCount());
	}

	@Test
	public void aSelectedLayerShowsItsConfigurationUnderTheMapAndTree() throws Exception {
		start("openmap.properties");
		final LayersTree tree = find(mapHandler.get(OpenMapFrame.class), LayersTree.class, new ArrayList<LayersTree>()).get(0);
		final OpenMapFrame frame = mapHandler.get(OpenMapFrame.class);
		onEventThread(new Runnable() {
			public void run() {
				tree.setSelectionRow(0);
				// validate lays the frame out again, so the sizes read below reflect the opened
				// configuration.
				frame.validate();
			}
		});
		ThemaMapPanelsManager manager = mapHandler.get(ThemaMapPanelsManager.class);
		int height = frame.getContentPane().getHeight();
		assertTrue(manager.getConfigPanel().getComponentCount() > 0);
		// The south box must be over 100 pixels tall yet no more than half the content, while the
		// map keeps over a quarter and the tree stays visible.
		assertTrue(manager.getSouthBox().getHeight() > 100);
		assertTrue(manager.getSouthBox().getHeight() <= height / 2);
		assertTrue(map().getHeight() > height / 4);
		assertTrue(tree.getVisibleRect().height > 0);
	}

	@Test
	public void zoomOnLayerFramesTheCities() throws Exception {
		start("openmap.properties");
		cities().zoomOn();
		// the middle of the cities' extent: longitudes -1.6778..7.7521, latitudes 43.2965..50.6292
		LatLonPoint center = map().getProjection().getCenter();
		// The centre is the middle of the extent: (-1.6778 + 7.7521) / 2 = 3.03715 and (43.2965 +
		// 50.6292) / 2 = 46.96285.
		assertEquals(3.03715, center.getLongitude(), 1e-4);
		assertEquals(46.96285, center.getLatitude(), 1e-4);
	}

	@Test
	public void theHelpMenuShowsTheBuildVersionThatSavedLayersKeep() throws Exception {
		start("openmap.properties");
		ThemamapHelpMenu help = mapHandler.get(ThemamapHelpMenu.class);
		List<JMenuItem> items = find(help, JMenuItem.class, new ArrayList<JMenuItem>());
		// Two web-site items, then the about item.
		assertEquals(3, items.size());
		assertTrue(items.get(0) instanceof fr.lorvetor.openmap.gui.menu.WebSiteHelpMenuItem);
		assertTrue(items.get(1) instanceof fr.lorvetor.openmap.gui.menu.OpenmapWebSiteHelpMenuItem);
		AboutMenuItemBuildVersion about = (AboutMenuItemBuildVersion) items.get(2);
		assertTrue(about.getCopyrightMessage().contains("ThemaMap 1.0-SNAPSHOT"));
		// The saved layer properties carry under "cities.revision" the same build version that the
		// about box shows.
		assertEquals("1.0-SNAPSHOT", cities().getProperties(new Properties()).getProperty("cities.revision"));
	}

	@Test
	public void theMapIsSavedAsKmlFromTheFileMenu() throws Exception {
		start("openmap.properties");
		SaveAsTextMenuItem kml = null;
		for (JMenuItem item : find(mapHandler.get(FileMenu.class), JMenuItem.class, new ArrayList<JMenuItem>())) {
			// If several items are captioned "KML", the last one found is used.
			if ("KML".equals(item.getText())) {
				kml = (SaveAsTextMenuItem) item;
			}
		}
		assertNotNull(kml);
		File file = new File(folder.getRoot(), "map.kml");
		// The map's layers are exported at the map's own size.
		kml.saveAs(file.getPath(), mapHandler.get(fr.lorvetor.openmap.LayerHandler.class).getMapLayers(), map().getWidth(),
				map().getHeight(), map());
		// the discs in the colours of their quantile classes (aabbggrr): 3 yellow, 4 orange, 3 purple
		NodeList styles = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("styleUrl");
		Map<String, Integer> discs = new HashMap<String, Integer>();
		for (int i = 0; i < styles.getLength(); i++) {
			String style = styles.item(i).getTextContent();
			// Counts how many placemarks use each style; the three counts below add up to the 10
			// cities.
			discs.put(style, discs.containsKey(style) ? discs.get(style) + 1 : 1);
		}
		assertEquals(Integer.valueOf(3), discs.get("#styleff000000dd00dcff100"));
		assertEquals(Integer.valueOf(4), discs.get("#styleff000000dd0032eb100"));
		assertEquals(Integer.valueOf(3), discs.get("#styleff000000dd52008b100"));
	}

	@Test
	public void aPointDrawnOnTheMapIsAddedToTheEditableStorage() throws Exception {
		start("openmap.properties");
		final ThematicDataDisplayLayer cities = cities();
		// An editable storage is put in front of the cities' storage, and the layer then iterates
		// it.
		RemovableDataStorage.insertNewRemovableDataStorage(EditableDataStorage.class.getName(), cities);
		final EditableDataStorage editable = (EditableDataStorage) cities.getDataStorageIterator().getDataStorage();
		onEventThread(new Runnable() {
			public void run() {
				// A right press at (200, 150) asks the storage for its map menu; the first item
				// starts drawing a point.
				MouseEvent right = new MouseEvent(map(), MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, 200, 150, 1, true);
				((JMenuItem) editable.getItemsForMapMenu(right).get(0)).doClick();
				// a click on the map, through the drawing tool's view over it
				Component view = map().getComponent(0);
				view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_DOWN_MASK, 200, 150, 1, false,
						MouseEvent.BUTTON1));
			}
		});
		// The 10 cities plus the one drawn point.
		assertEquals(11, editable.getCount());
		DataObject added = null;
		// The added point is the last object the iterator gives.
		for (DataStorageIteratorAdapter it = new DataStorageIteratorAdapter(editable); it.hasNext();) {
			added = it.next();
		}
		OMPoint point = (OMPoint) added.getOMDataLocation("longitude/latitude").getOMGraphic();
		// The clicked pixel projected back to lat/lon must match the new point within 1e-5
		// degrees.
		LatLonPoint clicked = map().getProjection().inverse(200, 150, new LatLonPoint.Double());
		assertEquals(clicked.getLatitude(), point.getLat(), 1e-5);
		assertEquals(clicked.getLongitude(), point.getLon(), 1e-5);
	}
}
