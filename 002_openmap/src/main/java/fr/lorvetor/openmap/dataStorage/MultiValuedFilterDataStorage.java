/*
 * Keeps the rows of a wrapped data storage whose value in a chosen filter column equals one of
 * several selected values, and builds a Swing check list for choosing those values. Choosing a
 * column fills keyValues with that column's distinct values. Ticking items refills
 * filterColumnValues and passes it to setFilterColumnValues, which calls the inherited setTable.
 * setProperties loads the wrapped storage, column name and value list from a "multiFilterDS."
 * scope and then calls initialize, which proceeds only once the wrapped storage is ready.
 * getProperties writes the same keys back.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.gui.component.CheckListItem;
import fr.lorvetor.openmap.gui.component.CheckListRenderer;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A FilterDataStorage that keeps the rows whose filter column matches one of
 * several selected values.
 */
public class MultiValuedFilterDataStorage extends FilterDataStorage
		implements ItemListener {

	/**
	 * Key suffixes read and written under the scoped prefix followed by "multiFilterDS.".
	 */
	public final static String dataStorageClassPropertyString = "dataStorageClass";
	public final static String multiFilterDSPropertyString = "multiFilterDS";
	public final static String filterColumnNamePropertyString = "filterColumnName";
	public final static String filterColumnValuesPropertyString = "filterColumnValues";

	public MultiValuedFilterDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	public MultiValuedFilterDataStorage(DataStorageListener dsl, DataStorage ds) {
		this(dsl, ds, null);
	}

	public MultiValuedFilterDataStorage(DataStorageListener dsl, DataStorage ds,
			String fcn) {
		super(dsl, ds, fcn);
	}

	/**
	 * A null name is ignored and keeps the previous name and keyValues. Otherwise keyValues is
	 * rebuilt from every row of the wrapped storage, with null cells counted as "". The TreeSet
	 * built with comparator drops duplicates and orders the rest, so cells "b", null, "a", "b"
	 * give three entries: "", "a" and "b".
	 */
	@Override
	protected void setFilterColumnName(String fcn) {
		Debug.message("DataStorage",
				"[MultiValueFilterDataStorage] change filterColumnName to:"
						+ fcn);
		if (fcn == null) {
			return;
		}
		filterColumnName = fcn;
		// collect the distinct values of the filter column, sorted
		Set<String> keyValuesSet = new TreeSet<String>(comparator);
		for (int i = 0; i < getDataStorage().getCount(); i++) {
			Object data = getDataStorage().getElementAt(i).getData(
					filterColumnName);
			keyValuesSet.add(data == null ? "" : data.toString());
		}
		keyValues = keyValuesSet.toArray(new String[keyValuesSet.size()]);
		// Hiding and then showing the panel forces it to redraw with the new values.
		if (filterPanel != null) {
			filterPanel.setVisible(false);
			filterPanel.setVisible(true);
		}
		Debug.message("MultiValueFilterDataStorage",
				"[MultiValueFilterDataStorage] Key Values Set Cardinal is : "
						+ keyValues.length);
	}

	/**
	 * The selected values. The check-list handlers clear and refill this same list in place, then
	 * pass it back to setFilterColumnValues.
	 */
	private ArrayList<String> filterColumnValues = new ArrayList<String>();

	public ArrayList<String> getFilterColumnValues() {
		return filterColumnValues;
	}

	/**
	 * A null argument becomes an empty list, and then isFiltered rejects every row.
	 */
	protected void setFilterColumnValues(ArrayList<String> fcv) {
		if (fcv == null)
			fcv = new ArrayList<String>();
		filterColumnValues = fcv;
		setTable();
	}

	/**
	 * A null selected value matches only a null or "" cell. A selected "" also matches a null
	 * cell. Any other selected value is compared with the cell's toString, so the cell 5 matches
	 * the value "5".
	 */
	private boolean isFiltered(DataObject d) {
		Object fk = d.getData(filterColumnName);
		String fkString = fk == null ? null : fk.toString();
		for (String v : getFilterColumnValues()) {
			if (v == null) {
				return fk == null || "".equals(fkString);
			} else if (fk == null) {
				if ("".equals(v)) {
					return true;
				}
			} else {
				if (v.equals(fkString)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rows are visited in the wrapped storage's order, so the result keeps that order. It is empty
	 * when no value is selected.
	 */
	protected ArrayList<DataObject> getFilteredData() {
		ArrayList<DataObject> datas = new ArrayList<DataObject>();
		DataStorageIterator dsi = new DataStorageIteratorAdapter(
				getDataStorage());
		DataObject d;
		while (dsi.hasNext()) {
			d = dsi.next();
			if (isFiltered(d)) {
				datas.add(d);
			}
		}
		return datas;
	}

	/**
	 * Ready only when a wrapped storage exists and reports itself ready.
	 */
	public boolean isReady() {
		return ((getDataStorage() != null) && getDataStorage().isReady());
	}

	/**
	 * Holds the select-all box and the scrolling check list; itemStateChanged reads its children.
	 */
	protected JPanel cbPanel;

	/**
	 * Builds the filter expression panel.
	 */
	protected void initFilterExpressionPanel() {
		// The panel is created once, then emptied and rebuilt on every call. Without a storage
		// only the warning text is set.
		if (filterExpressionPanel == null) {
			filterExpressionPanel = new JPanel();
			filterExpressionPanel.setLayout(new BorderLayout());
		}
		filterExpressionPanel.removeAll();
		if (getDataStorage() == null) {
			warningMessage.setText(i18n.get(this, "noDSWarning",
					"<html><font color='red'>No data storage</font></html>"));
		} else {
			Box panTopBox = Box.createVerticalBox();
			panTopBox.add(new JLabel(i18n.get(this, "filterAttribute",
					"Filter attribute ")));
			JComboBox filterColumnNameComboBox = new JComboBox(
					dataColumnNames.toArray());
			// indexOf gives -1 when filterColumnName is not among the names, which leaves the
			// combo box with no selection.
			filterColumnNameComboBox.setSelectedIndex(dataColumnNames
					.indexOf(filterColumnName));
			filterColumnNameComboBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if (getDataStorage() != null) {
						int index = ((JComboBox) e.getSource())
								.getSelectedIndex();
						if (index >= 0) {
							// The combo index goes through getRealColumnName, so the stored name
							// can differ from the shown one. The panel is then rebuilt so the
							// check list shows the new column's values.
							setFilterColumnName(getDataStorage()
									.getDefaultDataTableModel()
									.getRealColumnName(index));
							warningMessage.setText(i18n.get(
									MonoValuedFilterDataStorage.class,
									"warning3", "Select a column value"));
							initFilterExpressionPanel();
						}
					}

				}
			});
			panTopBox.add(filterColumnNameComboBox);
			filterExpressionPanel.add(panTopBox, BorderLayout.NORTH);
			// If keyValues was never computed, it is computed from the stored name. When no column
			// is named, the panel ends after the combo box.
			if (keyValues == null) {
				if (filterColumnName != null & !"".equals(filterColumnName)) {
					setFilterColumnName(filterColumnName);
				} else {
					return;
				}
			}
			cbPanel = new JPanel(new BorderLayout());
			CheckListItem[] checkListItem = new CheckListItem[keyValues.length];
			int index = 0;
			// Each distinct value becomes an item, ticked when it is already selected, so a saved
			// selection shows again.
			for (String item : keyValues) {
				checkListItem[index] = new CheckListItem(item);
				checkListItem[index].setSelected(filterColumnValues
						.contains(item));
				index++;
			}
			final JList list = new JList(checkListItem);
			list.setCellRenderer(new CheckListRenderer());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addMouseListener(new MouseAdapter() {
				// A click toggles the item under the pointer. The selection is then rebuilt from
				// every ticked item in list order, and each list index is passed to getKeyValueAt.
				public void mouseClicked(MouseEvent event) {
					filterColumnValues.clear();
					JList list = (JList) event.getSource();
					int index = list.locationToIndex(event.getPoint());
					CheckListItem item = (CheckListItem) list.getModel()
							.getElementAt(index);
					item.setSelected(!item.isSelected());
					list.repaint(list.getCellBounds(index, index));

					for (int i = 0; i < list.getModel().getSize(); i++) {
						CheckListItem cItem = (CheckListItem) list.getModel()
								.getElementAt(i);
						if (cItem.isSelected())
							filterColumnValues.add(getKeyValueAt(i));
					}
					setFilterColumnValues(filterColumnValues);
				}
			});

			JScrollPane sp = new JScrollPane(list);
			final JCheckBox checkAll = new JCheckBox(i18n.get(this,
					"selectall", "Select all"));
			// Every item is set to match the select-all box, so the selection becomes all values
			// or empty.
			checkAll.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					filterColumnValues.clear();
					for (int i = 0; i < list.getModel().getSize(); i++) {
						CheckListItem cItem = (CheckListItem) list.getModel()
								.getElementAt(i);
						cItem.setSelected(checkAll.isSelected());
						if (checkAll.isSelected())
							filterColumnValues.add(getKeyValueAt(i));
					}
					list.repaint();
					setFilterColumnValues(filterColumnValues);
				}
			});
			cbPanel.add(checkAll, BorderLayout.NORTH);
			cbPanel.add(sp, BorderLayout.CENTER);

			filterExpressionPanel.add(cbPanel, BorderLayout.CENTER);
			// Refreshes the panel's look after its children were replaced.
			filterExpressionPanel.updateUI();

		}
	}

	/**
	 * Called when a change is made.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Rebuilds the selection from the JCheckBox children of cbPanel, passing each child's
		// position in cbPanel to getKeyValueAt. cbPanel must already be built, or this throws a
		// NullPointerException.
		filterColumnValues.clear();
		Component c;
		for (int i = 0; i < cbPanel.getComponentCount(); i++) {
			c = cbPanel.getComponent(i);
			if (c instanceof JCheckBox) {
				if (((JCheckBox) c).isSelected()) {
					filterColumnValues.add(getKeyValueAt(i));
				}
			}
		}
		setFilterColumnValues(filterColumnValues);
	}

	public void setProperties(String prefix, Properties props) {
		// The parent reads its keys under the scoped prefix. This class then reads under that
		// prefix plus "multiFilterDS.", so the prefix "layer" gives
		// "layer.multiFilterDS.dataStorageClass".
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		super.setProperties(prefix, props);
		prefix = PropUtils.getScopedPropertyPrefix(prefix)
				+ multiFilterDSPropertyString + ".";
		String dsClassName = props.getProperty(prefix
				+ dataStorageClassPropertyString, "");
		// Without a storage class name nothing else is read and initialize is not called.
		if ("".equals(dsClassName)) {
			return;
		}
		// The wrapped storage is loaded from the same scoped prefix, with this object as its
		// listener.
		setDataStorage(Util.loadDataStorage(dsClassName, prefix, props, this));

		filterColumnName = props.getProperty(prefix
				+ filterColumnNamePropertyString, "");
		filterColumnValues = LorvetorPropUtils.arrayListFromProperties(props,
				prefix + filterColumnValuesPropertyString, listDelim);

		initialize();
	}

	@Override
	public void initialize() {
		// Columns and the table model are set up before setTable. setFilterColumnName runs before
		// setFilterColumnValues, so keyValues comes from the current rows before the selection is
		// applied.
		if (getDataStorage() != null && getDataStorage().isReady()) {
			setColumnNames();
			dataTableModel = new DataTableModel(dataTable);
			resetDataTableStoragePanel(dataTableModel);
			setTable();
			setFilterColumnName(filterColumnName);
			setFilterColumnValues(filterColumnValues);
		} else {
			Debug.message("DataStorage",
					"[MultiFilterDS] can't initialize because dataStorage is not ready !!!!");
		}
	}

	public Properties getProperties(String prefix, Properties props) {
		props = super.getProperties(prefix, props);
		prefix = PropUtils.getScopedPropertyPrefix(prefix)
				+ multiFilterDSPropertyString + ".";
		
		// The wrapped storage's class name and its own properties go under the scoped prefix that
		// setProperties reads back.
		if (getDataStorage() != null) {
			props.put(prefix + dataStorageClassPropertyString, getDataStorage()
					.getClass().getCanonicalName());
			props = getDataStorage().getProperties(prefix, props);
		}
		props.put(prefix + filterColumnNamePropertyString, filterColumnName);
		// The values are joined with listDelim, the delimiter that setProperties uses to split
		// them.
		LorvetorPropUtils.arrayListToPropertyString(props, prefix
				+ filterColumnValuesPropertyString, filterColumnValues,
				listDelim);
		return props;
	}
}
