package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.EditableOMCircle;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.EditableOMGraphicList;
import com.bbn.openmap.omGraphics.EditableOMLine;
import com.bbn.openmap.omGraphics.EditableOMPoint;
import com.bbn.openmap.omGraphics.EditableOMPoly;
import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.tools.drawing.DrawingToolRequestor;
import com.bbn.openmap.tools.drawing.OMPointLoader;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gml.out.GMLWriter;
import fr.lorvetor.openmap.dataStorage.gui.AdaptorButtonArray;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.dataStorage.gui.EditableDataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.EditableDataTableStoragePanel;
import fr.lorvetor.openmap.dataStorage.out.CSVWriter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.tools.drawing.TMDrawingTool;
import fr.lorvetor.openmap.tools.drawing.TMDrawingToolLauncher;
import fr.lorvetor.openmap.tools.drawing.TMPolyLineLoader;
import fr.lorvetor.openmap.tools.drawing.TMPolygonLoader;
import fr.lorvetor.openmap.util.LonLatNames;
import fr.lorvetor.openmap.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * DataStorage that adds features to edit data
 * 
 */
public class EditableDataStorage extends RemovableInformationDataStorage
		implements DrawingToolRequestor, DataTableListener {

	/** Attribute key for the OMDataLocation of an edited OMGraphic */
	public static final String OM_DATA_LOCATION = "OMDataLocation";

	/** The Open Map drawing tool */
	private TMDrawingTool drawingTool;

	/** Manage the drawing tool */
	private TMDrawingToolLauncher drawingLauncher;

	/** The drawing tool requestors */
	private DrawingToolRequestor requestor;

	/** The frame constituting the GUI for the panel */
	private Box gui;

	/**
	 * Local list of the DataObjects, copied from getDataStorage() and edited
	 * here
	 */
	protected ArrayList<DataObject> dataObjects;

	/** The name of the column containing data index */
	private String dataColumn;

	/** The name of the column containing OMGraphic */
	private String omColumn;

	/**
	 * Construct an EditableDataStorage without underlying data storage
	 */
	public EditableDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	/**
	 * @param dsl
	 *            The DataStorageListener for updates
	 * @param dataStorage
	 *            The data storage to work on
	 */
	public EditableDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);

		// This needs the dataTable set up by the super constructor, and it replaces the model and
		// panel created there with editable versions.
		dataTableModel = new EditableDataTableModel(this, dataTable);
		dtsp = new EditableDataTableStoragePanel(this, dataTableModel);

		// Configure the Drawing tool
		drawingTool = new TMDrawingTool();
		// Only points, polylines and polygons can be created from the map menu, because these are
		// the only loaders registered.
		drawingTool.addLoader(new OMPointLoader());
		drawingTool.addLoader(new TMPolyLineLoader());
		drawingTool.addLoader(new TMPolygonLoader());

		// This object is always the current requestor of the launcher
		drawingLauncher = new TMDrawingToolLauncher();
		drawingLauncher.setDrawingTool(drawingTool);
		// drawingComplete callbacks from the launcher's menu come back to this object.
		drawingLauncher.setCurrentRequestor(this);

		// This returns at once when there is no underlying storage; setProperties calls initialize
		// again once a storage is loaded.
		initialize();
	}

	/** Says if the GUI can be activated */
	public boolean isReady() {
		return true;
	}

	/** Provide a GUI for the drawing tool */
	public JComponent getGUI() {
		if (gui == null) {
			gui = Box.createVerticalBox();

			// The drawing tool part
			JPanel wrapDrawingLauncher = new JPanel();
			wrapDrawingLauncher.add(new JLabel(i18n.get(this, "guiLabel",
					"Use right clic on the map to create/edit shapes")));
			gui.add(wrapDrawingLauncher);

			// Selection box part
			Box panCombos = Box.createVerticalBox();

			JPanel wrapComboDataCols = new JPanel();
			JPanel wrapComboOMCols = new JPanel();

			// The half-built box is dropped so that gui stays null and the next call tries again
			// instead of caching an empty panel.
			if (getDataStorage().getDefaultDataTableModel() == null) {
				gui = null;
				return null;
			}
			// The index combo lists data columns and the graphic combo lists OM columns, both
			// taken from the underlying storage's model.
			final JComboBox comboDataCols = new JComboBox(getDataStorage().getDefaultDataTableModel().getDataColumnNames());
			final JComboBox comboOMCols = new JComboBox(getDataStorage().getDefaultDataTableModel().getOMColumnNames());

			comboDataCols.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent event) {
					dataColumn = comboDataCols.getSelectedItem().toString();
				}
			});

			comboOMCols.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent event) {
					omColumn = comboOMCols.getSelectedItem().toString();
				}
			});

			// Update selection box value
			if (omColumn == null) {
				// omColumn stays null when the graphic column list is empty.
				if (comboOMCols.getSelectedItem() != null)
					omColumn = comboOMCols.getSelectedItem().toString();
			} else
				comboOMCols.setSelectedItem(omColumn);
			// A column restored from properties is pushed into the combo; otherwise the combo's
			// initial selection is adopted.
			if (dataColumn == null)
				dataColumn = comboDataCols.getSelectedItem().toString();
			else
				comboDataCols.setSelectedItem(dataColumn);

			panCombos.add(wrapComboDataCols);
			panCombos.add(wrapComboOMCols);

			wrapComboDataCols.add(new JLabel(i18n.get(this, "indexCol", "Index column")));
			wrapComboDataCols.add(comboDataCols);

			wrapComboOMCols.add(new JLabel(i18n.get(this, "graphicCol", "Graphic column")));
			wrapComboOMCols.add(comboOMCols);

			gui.add(panCombos);

			// The underlying storage's own panel is shown below the column selectors.
			gui.add(getDataStorage().getGUI());

			gui.setBorder(BorderFactory.createTitledBorder(i18n.get(this, "title",
					"Edition/Selection/Drawing tool")));
		}
		return gui;
	}

	/** Says if the drawing tool canvas is set */
	private boolean drawingToolCanvasIsSet = false;

	/**
	 * Set the canvas for the drawing tool if needed
	 * 
	 */
	private void setDrawingToolCanvas() {
		// This runs once. The flag is set even when the listener is not a
		// ThematicDataDisplayLayer, and then no canvas is ever attached.
		if (drawingToolCanvasIsSet)
			return;

		// Attach the drawing tool to the map of the layer
		if (getDataStorageListener() instanceof ThematicDataDisplayLayer)
			drawingTool.setCanvas(((ThematicDataDisplayLayer) getDataStorageListener()).getMapBean());

		drawingToolCanvasIsSet = true;
	}

	/** Provide the GUI to edit OMGraphic */
	public List<Component> getItemsForOMGraphicMenu(final OMGraphic omg) {
		setDrawingToolCanvas();

		// No menu is offered while a graphic is being edited; callers receive null, not an empty
		// list.
		if (drawingTool.getCurrentEditable() != null)
			return null;

		ArrayList<Component> components = new ArrayList<Component>();
		JMenuItem item = null;

		// delete selected OMGraphic
		item = new JMenuItem(i18n.get(ThematicDataDisplayLayer.class, "delete", "Delete Graphic"));
		components.add(item);

		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				Object o;

				// Confirmation
				int ret = JOptionPane.showConfirmDialog(null, DataStorage.i18n.get(ThematicDataDisplayLayer.class,
						"deleteConfirm", "Do you really want to delete this graphic?"),
						DataStorage.i18n.get(ThematicDataDisplayLayer.class, "deleting", "deleting a graphic"),
						JOptionPane.YES_NO_OPTION);

				if (ret != JOptionPane.YES_OPTION)
					return; // NO option choose, do nothing
				// Graphics without the "Index in DataStorage" attribute are ignored, and listeners
				// are notified only when a graphic was actually removed.
				if ((o = omg.getAttribute("Index in DataStorage")) != null)
					if (removeOMGraphicAt((Integer) o, omg))
						fireDataStorageEvent();
			}
		});

		// Delete OMGraphic and associated data
		item = new JMenuItem(i18n.get(ThematicDataDisplayLayer.class, "deleteAssociated", "Delete Graphic and associated data"));
		components.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				Object o;

				// Confirmation
				int ret = JOptionPane.showConfirmDialog(null, DataStorage.i18n.get(ThematicDataDisplayLayer.class,
						"deleteConfirm", "Do you really want to delete this graphic?"),
						DataStorage.i18n.get(ThematicDataDisplayLayer.class, "deleting", "deleting a graphic"),
						JOptionPane.YES_NO_OPTION);

				if (ret != JOptionPane.YES_OPTION)
					return; // NO option choose, do nothing
				// No explicit fire is needed here because removeDataObjectAt rebuilds the table,
				// and setTable fires the event.
				if ((o = omg.getAttribute("Index in DataStorage")) != null)
					removeDataObjectAt((Integer) o);
			}
		});

		// Edit the OMGraphic
		item = new JMenuItem(i18n.get(ThematicDataDisplayLayer.class, "edit", "Edit Graphic"));
		components.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				Object o;

				if ((o = omg.getAttribute("Index in DataStorage")) != null) {
					// drawingComplete fires again when the edit ends; this call only signals that
					// editing has started.
					editOMGraphicAt((Integer) o, omg);
					fireDataStorageEvent();
				}
			}
		});

		return components;
	}

	/**
	 * User right-click on map (not on a graphic), propose to create a new
	 * graphic
	 */
	public List<Component> getItemsForMapMenu(MouseEvent me) {
		setDrawingToolCanvas();

		if (drawingTool.getCurrentEditable() != null)
			return null;

		// Same guard as the graphic menu; otherwise the launcher's creation menu is offered.
		return drawingLauncher.getContextualMenu();
	}

	/**
	 * State shared between editOMGraphicAt and drawingComplete: the "lon/lat" column pair being
	 * edited and the row to write the new coordinates back into.
	 */
	private String lonLatName = null;
	private DataObject lonLatDataObject = null;

	/**
	 * Called by the drawing tool when a graphic has been created or edited
	 */
	@Override
	public void drawingComplete(OMGraphic omg, OMAction action) {
		// Update the graphic
		if (action.isMask(128)) {
			// lonLat col has been edited
			if (lonLatName != null) {
				// The first part is the longitude column and the second part is the latitude
				// column.
				String[] dataLonLatNames = lonLatName.split("/");

				// The cast holds because getLonLatGeometryColumnName returns a name only for an
				// OMPoint.
				lonLatDataObject.addData(dataLonLatNames[0], ((OMPoint) omg).getLon());
				lonLatDataObject.addData(dataLonLatNames[1], ((OMPoint) omg).getLat());
			}
			fireDataStorageEvent();
			return;
		}

		// Add a new OMGraphic
		DataObject dObj = new DataObject();
		OMDataLocation omdl = new OMDataLocation(omg);

		// The index column gets getCount() + 1, so it gets 6 when getCount() returns 5 before the
		// add.
		dObj.addData(dataColumn, getCount() + 1);
		dObj.addOMDataLocation(omColumn, omdl);
		dataObjects.add(dObj);

		Debug.message("DataStorage", "+++ Adding dataObject " + dObj);

		// This is the only place that sets the flag. Deletions and edits rebuild the table without
		// it, so removeItSelf asks for confirmation only after additions.
		setDirty(true);
		setTable();
	}

	/** When a data is update in the DataTable */
	@Override
	public void updateEvent(DataObject dataObject, String colName, Object value) {
		// This local variable shadows the lonLatName field. The lookup maps an edited data column
		// to its lon/lat geometry column, or gives null.
		String lonLatName = LonLatNames.getLonLatName(colName, getDefaultDataTableModel().getDataColumnNames(),
				getDefaultDataTableModel().getOMColumnNames());
		if (lonLatName != null) {
			OMDataLocation omdl = dataObject.getOMDataLocation(lonLatName);
			// The cached centroid and bounding box are cleared so they are recomputed from the new
			// coordinates.
			omdl.setCentroid(null);
			omdl.setBoundingBox(null);

			OMPoint omg = (OMPoint) omdl.getOMGraphic();
			String[] dataLonLatNames = lonLatName.split("/");

			// The point is rebuilt from the text values now held in the row's lon and lat columns.
			omg.setLon(Util.parseDouble(dataObject.getData(dataLonLatNames[0])));
			omg.setLat(Util.parseDouble(dataObject.getData(dataLonLatNames[1])));

			setTable();
		}
	}

	/** Flag for modification in structure */
	private boolean _dirty = false;

	/** Getter for _dirty flag */
	public boolean isDirty() {
		return _dirty;
	}

	/** Setter for _dirty flag */
	private void setDirty(boolean b) {
		_dirty = b;
	}

	/**
	 * Write the data in CSV format and clear the modification flag
	 */
	@Override
	public void write(CSVWriter writer) {
		super.write(writer);
		// The flag is cleared only after super.write returns; if the write throws, the storage
		// stays dirty.
		setDirty(false);
	}

	/**
	 * Write the data in GML format and clear the modification flag
	 */
	@Override
	public void write(GMLWriter writer) {
		super.write(writer);
		setDirty(false);
	}

	/**
	 * Remove this EditableDataStorage, after confirmation if there are unsaved
	 * editions
	 */
	@Override
	public DataStorage removeItSelf() {
		// Thanks to the short-circuit, the dialog appears only when there are unsaved additions.
		// Returning this means the storage is not removed.
		if (isDirty() && JOptionPane.showConfirmDialog(null,
				i18n.get(this, "exitWithoutSaving",
						"Geometries added. Do you want to exit without exporting your editions?"),
				i18n.get(AdaptorButtonArray.class, "removeAdaptorConfirmation", "Confirmation"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return this; // NO option choose, do nothing

		// Remove dataStorage from the map
		return super.removeItSelf();
	}

	/**
	 * From this.dataStorage, create the local table of DataObjects
	 */
	public void initialize() {
		// Preconditions
		if (getDataStorage() == null)
			return;

		// The new list holds the underlying storage's elements, so adding or removing rows here
		// leaves the underlying list unchanged.
		dataObjects = new ArrayList<DataObject>((int) getDataStorage().getCount());
		for (int i = 0; i < getDataStorage().getCount(); i++)
			dataObjects.add(getDataStorage().getElementAt(i));

		setTable();
	}

	/**
	 * Construct the DataTable for listeners
	 * 
	 * @return true if the table is set, false otherwise
	 */
	protected boolean setTable() {
		// This is false until initialize has run with an underlying storage.
		if (dataObjects == null)
			return false;

		DataTableModel _defaultDataTableModel = getDataStorage().getDefaultDataTableModel();
		if (_defaultDataTableModel == null)
			return false;
		// The column name arrays are copied into new lists on each rebuild.
		dataTable.setTable(dataObjects,
				new ArrayList<String>(Arrays.asList(_defaultDataTableModel.getDataColumnNames())),
				new ArrayList<String>(Arrays.asList(_defaultDataTableModel.getOMColumnNames())),
				getDataStorage().getDataAttributesNamesAliases());
		((DataTableStoragePanel) dtsp).fireStructureChanged();
		// Every rebuild notifies the listener, so callers of setTable need not fire again.
		fireDataStorageEvent();
		return true;
	}

	/**
	 * Clear the OMDataLocation linked with this graphic and remove it from
	 * OMGraphicList if any
	 * 
	 * @param index
	 *            The index where to find the OMGraphic
	 * @param omg
	 *            The OMGraphic to remove
	 * @return true if the OMGraphic is removed, false if something goes wrong
	 */
	public boolean removeOMGraphicAt(int index, OMGraphic omg) {
		// The first OM column that holds omg wins. The row itself is kept.
		DataObject dObj = getElementAt(index);

		// Look for every the name corresponding to this omg
		for (String s : getDefaultDataTableModel().getOMColumnNames()) {
			OMDataLocation omdl = dObj.getOMDataLocation(s);
			OMGraphic tmpOmg = omdl == null ? null : omdl.getOMGraphic();

			if (tmpOmg != null) {
				// Look if the OMGraphic is a OMGraphicList
				if (tmpOmg instanceof OMGraphicList) {
					OMGraphicList l = (OMGraphicList) tmpOmg;
					if (l.contains(omg)) {
						// Inside a list only the matching member is removed, and the column keeps
						// the remaining members.
						l.remove(omg);
						return true;
					}
				}
				// Look if the OMGraphic is the same
				if (tmpOmg == omg) {
					// The location is replaced by an empty OMDataLocation rather than removed, so
					// the column keeps an entry for this row.
					dObj.addOMDataLocation(s, new OMDataLocation());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param index
	 *            The index of the DataObject
	 */
	public void removeDataObjectAt(int index) {
		// index is a position in dataObjects, and the later rows shift down by one. An
		// out-of-range index throws IndexOutOfBoundsException.
		dataObjects.remove(index);
		setTable();
	}

	/**
	 * Allow the editing of the OMGraphic
	 * 
	 * @param index
	 *            The index of the DataObject containing the OMDataLocation
	 * @param omg
	 *            The omg to edit
	 */
	public void editOMGraphicAt(int index, OMGraphic omg) {
		Debug.message("DataStorage", "## editOMGraphicAt " + index + " " + omg);

		// Work only on one omg
		if (omg instanceof OMGraphicList) {
			// For a list, only its first member is edited.
			editOMGraphicAt(index, ((OMGraphicList) omg).getOMGraphicAt(0));
			return;
		}

		// Catch the right OMDataLocation
		DataObject dataObject = getElementAt(index);
		// If no column matches, omdl ends up holding the last location examined; it is used only
		// when name was found.
		OMDataLocation omdl = null;
		String name = null;
		// Look for every the name corresponding to this omg
		for (String omColumnName : getDefaultDataTableModel().getOMColumnNames()) {
			omdl = dataObject.getOMDataLocation(omColumnName);
			if (omdl != null) {
				OMGraphic tmpOmg = omdl.getOMGraphic();
				if (tmpOmg != null) {
					if (tmpOmg == omg || (tmpOmg instanceof OMGraphicList && ((OMGraphicList) tmpOmg).contains(omg))) {
						name = omColumnName;
						break;
					}
				}
			}
		}

		if (name != null) {
			// Empty the current centroid/bbox in order to repaint refreshed
			// graphics
			omdl.setCentroid(null);
			omdl.setBoundingBox(null);
			// The drawing tool side can recover the location of the edited graphic through this
			// attribute.
			omg.putAttribute(OM_DATA_LOCATION, omdl);
		} else
			Debug.error("No OMDataLocation for " + omg + " at index " + index);

		// Look for the name of the lon,lat columns if any
		lonLatName = getLonLatGeometryColumnName(dataObject, omg);
		// This is reset on every edit, so drawingComplete writes coordinates back only for a point
		// stored in a lon/lat column.
		if (lonLatName != null)
			lonLatDataObject = dataObject;

		// Edit the omg, but as an editable!
		EditableOMGraphic eomg = drawingTool.getEditableGraphic(omg);
		// This mask sends the completed edit to the update branch of drawingComplete instead of
		// creating a new row.
		eomg.setActionMask(128);
		drawingTool.setCurrentEditable(null); // To ignore selection
		// This object receives drawingComplete when the edit ends.
		drawingTool.edit(eomg, this);
	}

	/**
	 * Return the name of the GeometryColumn if the omg is an OMPoint and its
	 * column name is a lon/lat name, OR null
	 * 
	 * @param dataObject
	 *            The DataObject containing the omg
	 * @param omg
	 *            An omg to edit
	 */
	private String getLonLatGeometryColumnName(DataObject dataObject, OMGraphic omg) {

		// Work only with OMPoint
		if (!(omg instanceof OMPoint))
			return null;

		// Look for the associated geometry column name with the omg
		String name = dataObject.getGeometryColumnName(omg);

		// If names fit with lon/lat names
		return (LonLatNames.isAGeometryLonLatName(name) ? name : null);
	}

	/**
	 * Static method to create an EditableOMGraphic
	 * 
	 * @param omg
	 *            The OMGraphic to wrap
	 */
	public static EditableOMGraphic makeEditableOMGraphicfor(OMGraphic omg) {

		if (omg instanceof OMPoly)
			return new EditableOMPoly((OMPoly) omg);
		if (omg instanceof OMPoint)
			return new EditableOMPoint((OMPoint) omg);
		if (omg instanceof OMCircle)
			return new EditableOMCircle((OMCircle) omg);
		if (omg instanceof OMLine)
			return new EditableOMLine((OMLine) omg);
		if (omg instanceof OMGraphicList) {
			EditableOMGraphicList eomgl = new EditableOMGraphicList();
			for (OMGraphic o : (OMGraphicList) omg)
				eomgl.add(makeEditableOMGraphicfor(o));
			return eomgl;
		}

		// Other types give null, and inside a list they are added as null members, so callers must
		// check.
		return null;
	}

	// ///////////////////////
	// Properties functions //
	// ///////////////////////

	/** Base word for editableDS propertieS */
	public final static String editDSPropertyString = "editDatastorage";

	/** Base word for editableDS data storage Class */
	public final static String dataStorageClassPropertyString = "dataStorageClass";

	/** Base word for editableDS data storage dataColumn */
	public final static String dataColumnPropertyString = "dataColumn";

	/** Base word for editableDS data storage OMGraphic column */
	public final static String omColumnPropertyString = "omColumn";

	@Override
	public void setProperties(String prefix, Properties properties) {
		// With prefix "layer" the keys read here are "layer.editDatastorage.dataColumn",
		// "layer.editDatastorage.omColumn" and "layer.editDatastorage.dataStorageClass".
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.setProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + editDSPropertyString + ".";

		// Preconditions
		String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString, "");
		// Missing keys leave the columns as empty strings, never null.
		dataColumn = properties.getProperty(prefix + dataColumnPropertyString, "");
		omColumn = properties.getProperty(prefix + omColumnPropertyString, "");

		// Results
		if ("".equals(dsClassName))
			return;
		// The inner storage reads its own keys under the same editDatastorage prefix that
		// getProperties uses to write them back.
		setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));

		// The local table is built only now that a storage exists.
		initialize();
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + editDSPropertyString + ".";

		// Preconditions
		properties.put(prefix + dataColumnPropertyString, PropUtils.unnull(dataColumn));
		properties.put(prefix + omColumnPropertyString, PropUtils.unnull(omColumn));

		// Results
		if (getDataStorage() != null) {
			// The class name is written so that setProperties can reload the same storage type.
			properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
			properties = getDataStorage().getProperties(prefix, properties);
		}
		return properties;
	}
}
