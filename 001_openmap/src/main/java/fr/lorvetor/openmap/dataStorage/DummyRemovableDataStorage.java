/*
 * Lets a placeholder temporarily take the place of a real removable data storage in a chain of
 * storages, passing rows through from the storage underneath while showing only an "inactivated"
 * label. The constructor rewires both neighbours to point at the placeholder. `removeItSelf`
 * points them back at the wrapped storage and fires an event so the listener reloads. Table model,
 * count and elements come from the underlying storage. Properties are read and written through the
 * wrapped storage.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;

import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DummyRemovableDataStorage extends RemovableDataStorage {

	/**
	 * The storage being stood in for; `removeItSelf` reconnects it and properties go to it.
	 */
	RemovableDataStorage realDataStorage;
	protected JComponent guiPanel;

	public DummyRemovableDataStorage(RemovableDataStorage rds) {
		// Takes the same listener and underlying storage as `rds`, so the placeholder can sit
		// exactly where `rds` sat.
		super(rds.getDataStorageListener(), rds.getDataStorage());
		realDataStorage = rds;
		// The underlying storage now reports to the placeholder instead of to `rds`.
		getDataStorage().setDataStorageListener(this);
		DataStorageListener dsl = getDataStorageListener();
		if (dsl instanceof RemovableDataStorage) {
			((RemovableDataStorage) dsl).setDataStorage(this);
			((DataStorage) dsl).getLayer().refreshDSGUI();
		} else if (dsl instanceof SimpleDataDisplayLayer) {
			((SimpleDataDisplayLayer) dsl)
			.setDataStorageIterator(new DataStorageIteratorAdapter(this));
		}
		initialize();
	}

	protected JComponent getRemovableDataStorageGUI() {
		// Built once; the label names the wrapped storage followed by the translated "inactivated"
		// text.
		if (guiPanel == null) {
			guiPanel = new JPanel();
			guiPanel.add(new JLabel(
					getRealDataStorage().toString()
					+ " "
					+ i18n.get(this, "inactivated", "inactivated")));
		}
		return guiPanel;
	}

	public RemovableDataStorage getRealDataStorage() {
		return realDataStorage;
	}

	public boolean removeItSelf() {
		DataStorageListener dsl = getDataStorageListener();
		Debug.message("DataStorage", "Remove dummy " + this + " " + dsl + " "
				+ getRealDataStorage());
		// Undoes the constructor's rewiring in the same order: the underlying storage first, then
		// the downstream listener.
		getDataStorage().setDataStorageListener(getRealDataStorage());
		if (dsl instanceof RemovableDataStorage) {
			((RemovableDataStorage) dsl)
			.setDataStorage(getRealDataStorage());
			((DataStorage) dsl).getLayer().refreshDSGUI();
		} else if (dsl instanceof SimpleDataDisplayLayer) {
			((SimpleDataDisplayLayer) dsl)
			.setDataStorageIterator(new DataStorageIteratorAdapter(
					getRealDataStorage()));
		}
		// Fired on the underlying storage so the restored chain redisplays its data.
		getDataStorage().fireDataStorageEvent();
		return true;
	}

	@Override
	public int getCount() {
		// With no underlying storage the placeholder reports zero rows rather than failing.
		if (getDataStorage() == null) {
			return 0;
		}
		return getDataStorage().getCount();
	}

	@Override
	public DataObject getElementAt(int i) {
		return getDataStorage().getElementAt(i);
	}

	@Override
	public void initialize() {
		setInitialized(false);
		// Cleared so `getDefaultDataTableModel` fetches the underlying storage's current model
		// again instead of keeping a stale one.
		dataTableModel = null;
		getDefaultDataTableModel();

		Debug.message("DataStorage", "[DummyDataStorage] ** initialize ");
		setInitialized(true);
		fireDataStorageEvent();
	}

	@Override
	public DataTableModel getDefaultDataTableModel() {
		if (dataTableModel == null) {
			Debug.message("DataStorage",
					"[DummyDataStorage.getDefaultDataTableModel()] was null ");
			dataTableModel = getDataStorage().getDefaultDataTableModel();
			// An already built panel is switched to the freshly fetched model.
			if (dtsp != null) {
				((DataTableStoragePanel) dtsp).setModel(dataTableModel);
			}
		}
		return dataTableModel;
	}

	public JComponent getDataGUI() {
		if (dtsp == null) {
			dataTableModel = getDefaultDataTableModel();
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		}
		return dtsp;
	}

	public void setProperties(String prefix, Properties properties) {
		getRealDataStorage().setProperties(prefix, properties);
	}

	public Properties getProperties(Properties properties) {
		return getProperties("", properties);
	}

	public Properties getProperties(String prefix, Properties properties) {
		// Saves the wrapped storage's class rather than this placeholder's, so the stored
		// configuration names the real storage.
		properties.put(prefix + SimpleDataDisplayLayer.dataStorageClassPropertyString,
				getRealDataStorage().getClass().getCanonicalName());
		return getRealDataStorage().getProperties(prefix, properties);
	}

	@Override
	public String toString() {
		return "Dummy for " + getRealDataStorage();
	}
}
