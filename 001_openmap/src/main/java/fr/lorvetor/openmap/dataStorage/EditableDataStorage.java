/*
 * Keeps an editable working copy of another storage's rows and lets the user draw, edit and delete
 * map shapes that become rows of that copy. `initialize` copies the underlying rows into
 * `dataObjects`, and `setTable` pushes them into the table and notifies listeners. Right-click
 * menus start the drawing tool. `editOMGraphicAt` marks an edit with action mask 128 and stores
 * lon/lat state, which `drawingComplete` uses to tell an edit from a new shape. New shapes set a
 * dirty flag that CSV or GML export clears, and removal asks for confirmation while it is set.
 * Settings live under an "editDatastorage." sub-prefix together with the nested storage's class
 * and properties.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.tools.drawing.DrawingToolRequestor;
import com.bbn.openmap.tools.drawing.OMPointLoader;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.stream.XMLStreamException;

public class EditableDataStorage extends RemovableInformationDataStorage
		implements DrawingToolRequestor, DataTableListener {

	/**
	 * Attribute key under which an edited graphic carries its `OMDataLocation`.
	 */
	public static final String OM_DATA_LOCATION = "OMDataLocation";
	private TMDrawingTool drawingTool;
	private TMDrawingToolLauncher drawingLauncher;
	private DrawingToolRequestor requestor;
	private Box gui;
	/**
	 * Working copy of the rows; additions and deletions change this list, not the underlying
	 * storage.
	 */
	protected ArrayList<DataObject> dataObjects;
	/**
	 * Column that receives the sequential index of each newly drawn shape; chosen in the GUI combo
	 * or read from properties.
	 */
	private String dataColumn;
	/**
	 * Column that receives the geometry of each newly drawn shape.
	 */
	private String omColumn;

	public EditableDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	public EditableDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
		setIconName("drawing.png");
		// Replaces the inherited table model and panel with editable ones bound to the same
		// `dataTable`.
		dataTableModel = new EditableDataTableModel(this, dataTable);
		dtsp = new EditableDataTableStoragePanel(this, dataTableModel);
		drawingTool = new TMDrawingTool();
		// Points, polylines and polygons are the shapes the tool can create.
		drawingTool.addLoader(new OMPointLoader());
		drawingTool.addLoader(new TMPolyLineLoader());
		drawingTool.addLoader(new TMPolygonLoader());

		drawingLauncher = new TMDrawingToolLauncher();
		drawingLauncher.setDrawingTool(drawingTool);
		// Completed drawings come back to this object through `drawingComplete`.
		drawingLauncher.setCurrentRequestor(this);

		initialize();
	}

	@Override
	public boolean isReady() {
		return true;
	}

	protected JComponent getRemovableDataStorageGUI() {
		if (gui == null) {
			gui = Box.createVerticalBox();
			JPanel wrapDrawingLauncher = new JPanel();
			wrapDrawingLauncher
					.add(new JLabel(
							i18n.get(
									this,
									"guiLabel",
									"Use right clic on the map to create/edit shapes")));
			gui.add(wrapDrawingLauncher);
			Box panCombos = Box.createVerticalBox();
			JPanel wrapComboDataCols = new JPanel();
			JPanel wrapComboOMCols = new JPanel();

			// Without a model the combos can't be filled, so `gui` is reset and a later call tries
			// again.
			if (getDataStorage().getDefaultDataTableModel() == null) {
				gui = null;
				return null;
			}
			final JComboBox<String> comboDataCols = new JComboBox<String>(
					getDataStorage().getDefaultDataTableModel()
							.getDataColumnNames());
			final JComboBox<String> comboOMCols = new JComboBox<String>(
					getDataStorage().getDefaultDataTableModel()
							.getOMColumnNames());
			comboDataCols.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					dataColumn = comboDataCols.getSelectedItem().toString();
				}
			});
			comboOMCols.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					omColumn = comboOMCols.getSelectedItem().toString();
				}
			});

			// A saved column is reselected; otherwise the combo's current item becomes the
			// default. Listeners are already attached, so a selection change also updates the
			// field.
			if (omColumn == null) {
				if (comboOMCols.getSelectedItem() != null) {
					omColumn = comboOMCols.getSelectedItem().toString();
				}
			} else {
				comboOMCols.setSelectedItem(omColumn);
			}
			if (dataColumn == null) {
				dataColumn = comboDataCols.getSelectedItem().toString();
			} else {
				comboDataCols.setSelectedItem(dataColumn);
			}
			panCombos.add(wrapComboDataCols);
			panCombos.add(wrapComboOMCols);

			wrapComboDataCols.add(new JLabel(i18n.get(this, "indexCol",
					"Index column")));
			wrapComboDataCols.add(comboDataCols);
			wrapComboOMCols.add(new JLabel(i18n.get(this, "graphicCol",
					"Graphic column")));
			wrapComboOMCols.add(comboOMCols);
			gui.add(panCombos);
		}
		return gui;
	}

	/**
	 * Set after the first attempt even if no map bean was found, so the canvas is looked up at
	 * most once.
	 */
	private boolean drawingToolCanvasIsSet = false;

	private void setDrawingToolCanvas() {
		if (drawingToolCanvasIsSet) {
			return;
		}
		if (getDataStorageListener() instanceof ThematicDataDisplayLayer) {
			drawingTool
					.setCanvas(((ThematicDataDisplayLayer) getDataStorageListener())
							.getMapBean());
		}
		drawingToolCanvasIsSet = true;
	}

	@Override
	public List<Component> getItemsForOMGraphicMenu(final OMGraphic omg) {
		setDrawingToolCanvas();
		// While a shape is being edited no menu is offered, so a second edit can't start on top of
		// it.
		if (drawingTool.getCurrentEditable() != null) {
			return null;
		}
		ArrayList<Component> components = new ArrayList<Component>();
		JMenuItem item = new JMenuItem(i18n.get(
				ThematicDataDisplayLayer.class, "delete", "Delete Graphic"));
		components.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				Object o;
				// The dialog is shown first. The graphic is detached only if the user says yes and
				// the graphic carries its row index; the event fires only when the graphic was
				// found in that row.
				if ((JOptionPane.showConfirmDialog(
						null,
						DataStorage.i18n
								.get(ThematicDataDisplayLayer.class,
										"deleteConfirm",
										"Do you really want to delete this graphic?"),
						DataStorage.i18n.get(ThematicDataDisplayLayer.class,
								"deleting", "deleting a graphic"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
						&& ((o = omg
								.getAttribute("Index in DataStorage")) != null)
						&& removeOMGraphicAt((Integer) o, omg)) {
					fireDataStorageEvent();
				}
			}
		});

		item = new JMenuItem(i18n.get(ThematicDataDisplayLayer.class,
				"deleteAssociated", "Delete Graphic and associated data"));
		components.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				Object o;
				if ((JOptionPane.showConfirmDialog(
						null,
						DataStorage.i18n
								.get(ThematicDataDisplayLayer.class,
										"deleteConfirm",
										"Do you really want to delete this graphic?"),
						DataStorage.i18n.get(ThematicDataDisplayLayer.class,
								"deleting", "deleting a graphic"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
						&& ((o = omg
								.getAttribute("Index in DataStorage")) != null)) {
					// Removes the whole row; `setTable` already fires the update.
					removeDataObjectAt((Integer) o);
				}
			}
		});

		// Offered only when the drawing tool has an editor for the graphic, or for the first
		// member of a list.
		if (isEditable(omg)) {
			item = new JMenuItem(i18n.get(ThematicDataDisplayLayer.class,
					"edit", "Edit Graphic"));
			components.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					Object o;
					if ((o = omg
							.getAttribute("Index in DataStorage")) != null) {
						editOMGraphicAt((Integer) o, omg);
						fireDataStorageEvent();
					}
				}
			});
		}
		return components;
	}

	@Override
	public List<Component> getItemsForMapMenu(MouseEvent me) {
		setDrawingToolCanvas();
		if (drawingTool.getCurrentEditable() != null) {
			return null;
		}
		return drawingLauncher.getContextualMenu();
	}

	/**
	 * State handed from `editOMGraphicAt` to `drawingComplete`: the lon/lat column pair of an
	 * edited point and the row it belongs to.
	 */
	private String lonLatName = null;
	private DataObject lonLatDataObject = null;

	private boolean updateLonLatDataOject(DataObject d, String llName,
			double ll) {
		// The new value takes the same form, String or Double, as the value `lonLatDataObject`
		// already holds for that column, even when another object `d` is written.
		return d.addData(
				llName,
				(lonLatDataObject.getData(llName) instanceof String) ? String
						.valueOf(ll) : Double.valueOf(ll));
	}

	@Override
	public void drawingComplete(OMGraphic omg, OMAction action) {
		Debug.message("DataStorage", "** drawingComplete() " + omg + " "
				+ action);
		// Mask 128 is set only by `editOMGraphicAt`, so this branch handles a finished edit and
		// the other branch handles a newly drawn shape.
		if (action.isMask(128)) {
			if (lonLatName != null) {
				// The pair name is split on "/": the first part names the longitude column and the
				// second the latitude column.
				String[] dataLonLatNames = lonLatName.split("/");
				updateLonLatDataOject(lonLatDataObject, dataLonLatNames[0],
						((OMPoint) omg).getLon());
				updateLonLatDataOject(lonLatDataObject, dataLonLatNames[1],
						((OMPoint) omg).getLat());
				((DataTableStoragePanel) dtsp).fireStructureChanged();
			}
			Object o;
			if ((o = omg
					.getAttribute("Index in DataStorage")) != null) {
				// The cached centroid and bounding box are cleared because the shape has moved or
				// changed.
				nullifyCentroidAndBbForOMGraphicAt((Integer) o, omg);
			}
			fireDataStorageEvent();
		} else {

			// A new shape becomes a new row. Its index is one more than the current count, so with
			// 5 rows it gets 6.
			DataObject dObj = new DataObject();
			OMDataLocation omdl = new OMDataLocation(omg);
			dObj.addData(dataColumn, getCount() + 1);
			// `lonLatName` still holds the value from the most recent edit, if any.
			if (lonLatName != null && omg instanceof OMPoint) {
				String[] dataLonLatNames = lonLatName.split("/");
				updateLonLatDataOject(dObj, dataLonLatNames[0],
						((OMPoint) omg).getLon());
				updateLonLatDataOject(dObj, dataLonLatNames[1],
						((OMPoint) omg).getLat());
			}
			dObj.addOMDataLocation(omColumn, omdl);

			dataObjects.add(dObj);
			Debug.message("DataStorage", "+++ Adding dataObject " + dObj);
			// Only additions mark the storage dirty; edits and deletions don't.
			setDirty(true);
			setTable();
		}
	}

	@Override
	public void updateEvent(DataObject dataObject, String colName, Object value) {
		if (getDefaultDataTableModel() == null) {
			return;
		}
		// Finds the lon/lat pair that the edited column belongs to, if any. Here the local name
		// hides the field.
		String lonLatName = LonLatNames.getLonLatName(colName,
				getDefaultDataTableModel().getDataColumnNames(),
				getDefaultDataTableModel().getOMColumnNames());
		if (lonLatName != null) {
			// The point is stored under the pair's name; it is moved to the parsed lon/lat values
			// after its cached centroid and box are cleared.
			OMDataLocation omdl = dataObject.getOMDataLocation(lonLatName);
			omdl.setCentroid(null);
			omdl.setBoundingBox(null);
			OMPoint omg = (OMPoint) omdl.getOMGraphic();
			String[] dataLonLatNames = lonLatName.split("/");
			omg.setLon(Util.parseDouble(dataObject
					.getData(dataLonLatNames[0])));
			omg.setLat(Util.parseDouble(dataObject
					.getData(dataLonLatNames[1])));
			setTable();
		} else {
			// Other columns don't affect geometry, so listeners are only notified.
			fireDataStorageEvent();
		}
	}

	private boolean _dirty = false;
	public static final String editDSPropertyString = "editDatastorage";
	public static final String dataStorageClassPropertyString = "dataStorageClass";
	public static final String dataColumnPropertyString = "dataColumn";
	public static final String omColumnPropertyString = "omColumn";

	public boolean isDirty() {
		return _dirty;
	}

	/**
	 * Cleared only after a successful export by either writer.
	 */
	private void setDirty(boolean b) {
		_dirty = b;
	}

	public void write(CSVWriter writer) throws IOException {
		super.write(writer);
		setDirty(false);
	}

	@Override
	public void write(GMLWriter writer) throws XMLStreamException, IOException {
		super.write(writer);
		setDirty(false);
	}

	@Override
	public boolean removeItSelf() {
		// With unexported additions, a "no" answer keeps the storage in place and reports failure.
		if (isDirty()) {
			if (JOptionPane
					.showConfirmDialog(
							null,
							i18n.get(
									this,
									"exitWithoutSaving",
									"Geometries added. Do you want to exit without exporting your editions?"),
							i18n.get(AdaptorButtonArray.class,
									"removeAdaptorConfirmation",
									"Confirmation"),
							JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		return super.removeItSelf();
	}

	public void initialize() {
		setInitialized(false);
		// With no underlying storage the copy is never built and the storage stays uninitialized.
		if (getDataStorage() == null) {
			return;
		}
		dataObjects = new ArrayList<DataObject>(getDataStorage().getCount());
		for (int i = 0; i < getDataStorage().getCount(); i++) {
			dataObjects.add(getDataStorage().getElementAt(i));
		}
		setTable();
	}

	protected boolean setTable() {
		// Refuses until `initialize` has built the list and the underlying model exists; returns
		// whether the table was rebuilt.
		if (dataObjects == null) {
			return false;
		}
		DataTableModel _defaultDataTableModel = getDataStorage()
				.getDefaultDataTableModel();

		if (_defaultDataTableModel == null) {
			return false;
		}
		// needed to refresh table model
		dataTable.setTable(
				dataObjects,
				new ArrayList<String>(Arrays
						.asList(_defaultDataTableModel.getDataColumnNames())),
				new ArrayList<String>(Arrays
						.asList(_defaultDataTableModel.getOMColumnNames())),
				getDataStorage().getDataAttributesNamesAliases(),
				new ArrayList<DataType>(Arrays
						.asList(_defaultDataTableModel.getDataColumnsTypes())));

		((DataTableStoragePanel) dtsp).fireStructureChanged();
		// Marks the storage ready only once the table holds the current rows.
		setInitialized(true);
		fireDataStorageEvent();
		return true;
	}

	public OMDataLocation getOMDataLocationForOMGraphicAt(int index,
			OMGraphic omg) {
		DataObject dObj = getElementAt(index);
		// Scans every geometry column of the row and matches either the graphic itself or a list
		// that contains it; returns null when nothing matches.
		for (String s : getDefaultDataTableModel().getOMColumnNames()) {
			OMDataLocation omdl = dObj.getOMDataLocation(s);
			OMGraphic tmpOmg = omdl == null ? null : omdl.getOMGraphic();
			if (tmpOmg != null) {
				if (tmpOmg instanceof OMGraphicList) {
					OMGraphicList l = (OMGraphicList) tmpOmg;
					if (l.contains(omg)) {
						return omdl;
					}
				}
				if (tmpOmg == omg) {
					return omdl;
				}
			}
		}
		return null;
	}

	public void nullifyCentroidAndBbForOMGraphicAt(int index, OMGraphic omg) {
		OMDataLocation omdl = getOMDataLocationForOMGraphicAt(index, omg);
		if (omdl == null) {
			Debug.error("EditableDataStorage unable to nullify centroid for "
					+ omg + " at " + index);
			return;
		}

		omdl.setCentroid(null);
		omdl.setBoundingBox(null);
	}

	/**
	 * Same scan as above. A list member is removed from its list, while a graphic stored directly
	 * is replaced by an empty location, so the row itself stays.
	 */
	public boolean removeOMGraphicAt(int index, OMGraphic omg) {
		DataObject dObj = getElementAt(index);
		for (String s : getDefaultDataTableModel().getOMColumnNames()) {
			OMDataLocation omdl = dObj.getOMDataLocation(s);
			OMGraphic tmpOmg = omdl == null ? null : omdl.getOMGraphic();
			if (tmpOmg != null) {
				if (tmpOmg instanceof OMGraphicList) {
					OMGraphicList l = (OMGraphicList) tmpOmg;
					if (l.contains(omg)) {
						l.remove(omg);
						return true;
					}
				}
				if (tmpOmg == omg) {
					dObj.addOMDataLocation(s, new OMDataLocation());
					return true;
				}
			}
		}
		return false;
	}

	public void removeDataObjectAt(int index) {
		dataObjects.remove(index);
		setTable();
	}

	private boolean isEditable(OMGraphic omg) {
		if (omg instanceof OMGraphicList) {
			// A list counts as editable when its first member is.
			return isEditable(((OMGraphicList) omg).getOMGraphicAt(0));
		}
		return drawingTool.getEditableGraphic(omg) != null;
	}

	public void editOMGraphicAt(int index, OMGraphic omg) {
		Debug.message("DataStorage", "## editOMGraphicAt " + index + " " + omg);
		// Lists are edited through their first member.
		if (omg instanceof OMGraphicList) {
			editOMGraphicAt(index, ((OMGraphicList) omg).getOMGraphicAt(0));
			return;
		}
		DataObject dataObject = getElementAt(index);
		OMDataLocation omdl = null;
		String name = null;
		for (String omColumnName : getDefaultDataTableModel()
				.getOMColumnNames()) {
			omdl = dataObject.getOMDataLocation(omColumnName);
			if (omdl != null) {
				OMGraphic tmpOmg = omdl.getOMGraphic();
				if ((tmpOmg != null)
						&& ((tmpOmg == omg) || (((tmpOmg instanceof OMGraphicList)) && (((OMGraphicList) tmpOmg)
								.contains(omg))))) {
					name = omColumnName;
					break;
				}
			}
		}
		// The location is found by the graphic, its cache is cleared and it is attached to the
		// graphic under `OM_DATA_LOCATION`.
		if (name != null) {
			omdl.setCentroid(null);
			omdl.setBoundingBox(null);
			omg.putAttribute(OM_DATA_LOCATION,
					omdl);
		} else {
			Debug.error("No OMDataLocation for " + omg + " at index " + index);
		}
		// `lonLatDataObject` is replaced only for points stored in a lon/lat column, so
		// `drawingComplete` writes coordinates back only in that case.
		lonLatName = getLonLatGeometryColumnName(dataObject, omg);
		if (lonLatName != null) {
			lonLatDataObject = dataObject;
		}

		EditableOMGraphic eomg = drawingTool.getEditableGraphic(omg);
		if (eomg == null) {
			Debug.error("No editor for " + omg.getClass());
			return;
		}
		// Tags the edit so that `drawingComplete` takes its edit branch.
		eomg.setActionMask(128);
		// Any previous editable is dropped before the new edit starts, with this object receiving
		// the result.
		drawingTool.setCurrentEditable(null);
		drawingTool.edit(eomg, this);
	}

	private String getLonLatGeometryColumnName(DataObject dataObject,
			OMGraphic omg) {
		if (!(omg instanceof OMPoint)) {
			return null;
		}
		String name = dataObject.getGeometryColumnName(omg);
		// Only a point stored under a lon/lat pair name gets a name; any other column gives null.
		return (LonLatNames.isAGeometryLonLatName(name)) ? name : null;
	}

	public void setProperties(String prefix, Properties properties) {
		String basePrefix = PropUtils.getScopedPropertyPrefix(prefix);
		// All keys are nested one level deeper. With a scoped prefix of "layer." the class key
		// becomes "layer.editDatastorage.dataStorageClass".
		prefix = basePrefix + editDSPropertyString + '.';
		String dsClassName = properties.getProperty(prefix
				+ dataStorageClassPropertyString, "");
		// Missing column keys become empty strings, so after this call the two fields are never
		// null.
		dataColumn = properties.getProperty(prefix + dataColumnPropertyString,
				"");
		omColumn = properties.getProperty(prefix + omColumnPropertyString, "");
		// Without a nested storage class the method stops here, so the inherited properties are
		// not applied either.
		if ("".equals(dsClassName)) {
			return;
		}
		// The nested storage is built from the same sub-prefix and reports to this object.
		setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties,
				this));
		super.setProperties(basePrefix, properties);
	}

	public Properties getProperties(String prefix, Properties properties) {
		// Inherited properties are written first under the plain prefix; this object's own keys go
		// under the sub-prefix that `setProperties` reads.
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + editDSPropertyString
				+ '.';
		if (dataColumn != null) {
			properties.put(prefix + dataColumnPropertyString, dataColumn);
		}
		if (omColumn != null) {
			properties.put(prefix + omColumnPropertyString, omColumn);
		}
		// The nested storage's class and properties share the sub-prefix, so `setProperties` can
		// rebuild it from them.
		if (getDataStorage() != null) {
			properties.put(
					prefix + dataStorageClassPropertyString,
					getDataStorage().getClass()
							.getCanonicalName());
			properties = getDataStorage().getProperties(prefix, properties);
		}
		return properties;
	}

}
