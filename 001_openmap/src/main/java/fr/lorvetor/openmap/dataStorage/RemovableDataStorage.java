package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A DataStorage (an adaptor) inserted between a listener (a layer or another
 * RemovableDataStorage) and the DataStorage it is based on. It can be inserted
 * into or removed from the chain of data storages of a layer.
 */
public abstract class RemovableDataStorage extends DataStorage implements DataStorageListener {

	/**
	 * The DataStorage this one is based on.
	 */
	private DataStorage dataStorage;

	private boolean guiCollapsed = false;

	/**
	 * The panel holding the GUI of this adaptor followed by the GUI of the
	 * underlying DataStorage.
	 */
	private JPanel guiPanel = null;

	public RemovableDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl);
		this.dataStorage = dataStorage;
		setIconName("addAdaptor.png");
	}

	public DataStorage getDataStorage() {
		return dataStorage;
	}

	public void setDataStorage(DataStorage dataStorage) {
		Debug.message("DataStorage", classNameForDebug + ".setDataStorage(" + dataStorage + ")");
		this.dataStorage = dataStorage;
	}

	@Override
	public boolean isReady() {
		// Ready only when the whole chain below is ready and this adaptor has finished its own
		// initialization.
		return getDataStorage() != null && getDataStorage().isReady() && getInitialized();
	}

	/**
	 * The underlying DataStorage has changed: recompute.
	 */
	@Override
	public void dataStorageEvent(DataStorage source) {
		Debug.message("DataStorage", classNameForDebug + " dataStorageEvent <== " + source);
		// Every change below recomputes this adaptor, which in turn notifies the one above.
		initialize();
	}

	// ///////
	// GUI //
	// ///////

	/**
	 * @return the configuration component specific to this adaptor, or null
	 */
	protected JComponent getRemovableDataStorageGUI() {
		return null;
	}

	/**
	 * Shows or hides the configuration component of this adaptor.
	 */
	public void guiSetCollapse(boolean collapse) {
		guiCollapsed = collapse;
		refreshGUI();
	}

	/**
	 * @return the configuration of this adaptor above the GUI of the
	 *         underlying DataStorage
	 */
	@Override
	public JComponent getGUI() {
		if (guiPanel == null) {
			guiPanel = new JPanel();
			guiPanel.setLayout(new BoxLayout(guiPanel, BoxLayout.Y_AXIS));
		}
		fillGUI();
		return guiPanel;
	}

	/**
	 * Rebuilds the GUI, if it was already asked for.
	 */
	public void refreshGUI() {
		if (guiPanel != null) {
			fillGUI();
		}
	}

	private void fillGUI() {
		// The panel is reused across calls, so old content is removed before rebuilding.
		guiPanel.removeAll();
		JPanel adaptorPanel = new JPanel(new BorderLayout());
		adaptorPanel.setBorder(BorderFactory.createEtchedBorder());
		JLabel title = new JLabel(getName());
		if (getIconName() != null && !"".equals(getIconName())) {
			title.setIcon(Util.loadIcon(getIconName()));
		}
		adaptorPanel.add(title, BorderLayout.NORTH);
		// Collapsing hides only the adaptor's configuration. The title and the GUI of the storage
		// below stay.
		JComponent adaptorGUI = guiCollapsed ? null : getRemovableDataStorageGUI();
		if (adaptorGUI != null) {
			adaptorPanel.add(adaptorGUI, BorderLayout.CENTER);
		}
		guiPanel.add(adaptorPanel);
		// Each adaptor nests the GUI of the one below, so the top panel shows the whole chain.
		JComponent dsGUI = getDataStorage() == null ? null : getDataStorage().getGUI();
		if (dsGUI != null) {
			guiPanel.add(dsGUI);
		}
		guiPanel.revalidate();
		guiPanel.repaint();
	}

	// //////////////////////////
	// Insertion and removal //
	// //////////////////////////

	/**
	 * Removes this adaptor from the chain: the underlying DataStorage takes its
	 * place under the listener, and fires an event.
	 * 
	 * @return true if removed
	 */
	@Override
	public boolean removeItSelf() {
		DataStorageListener dsl = getDataStorageListener();
		DataStorage ds = getDataStorage();
		Debug.message("DataStorage", "Remove " + this + " between " + dsl + " and " + ds);
		// With nothing below, the adaptor stays in place.
		if (ds == null) {
			return false;
		}
		// ds now reports to dsl, and an adaptor above points down to ds, skipping this one in both
		// directions.
		ds.setDataStorageListener(dsl);
		if (dsl instanceof RemovableDataStorage) {
			((RemovableDataStorage) dsl).setDataStorage(ds);
		}
		refreshLayer(dsl, ds);
		// The event makes dsl recompute from ds.
		ds.fireDataStorageEvent();
		return true;
	}

	/**
	 * Creates an adaptor of the given class on the DataStorage of dsl, and
	 * inserts it between them.
	 * 
	 * @param className
	 *            class of the adaptor, with a (DataStorageListener,
	 *            DataStorage) constructor
	 * @param dsl
	 *            a layer or a RemovableDataStorage
	 */
	public static void insertNewRemovableDataStorage(String className, DataStorageListener dsl) {
		DataStorage ds = null;
		if (dsl instanceof SimpleDataDisplayLayer) {
			DataStorageIterator dsi = ((SimpleDataDisplayLayer) dsl).getDataStorageIterator();
			ds = dsi == null ? null : dsi.getDataStorage();
		} else if (dsl instanceof RemovableDataStorage) {
			ds = ((RemovableDataStorage) dsl).getDataStorage();
		}
		if (ds == null) {
			Debug.error("RemovableDataStorage: no DataStorage to insert " + className + " on, for " + dsl);
			return;
		}
		try {
			// The class needs a public (DataStorageListener, DataStorage) constructor. Any failure
			// is logged and the chain is left unchanged.
			RemovableDataStorage newds = (RemovableDataStorage) Class.forName(className)
					.getConstructor(DataStorageListener.class, DataStorage.class).newInstance(dsl, ds);
			insertNewRemovableDataStorage(newds, dsl, ds);
		} catch (Exception e) {
			Debug.error("RemovableDataStorage: can't create " + className + ": " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Inserts newds between dsl and ds.
	 * 
	 * @param newds
	 *            the adaptor to insert
	 * @param dsl
	 *            the listener of ds: a layer or a RemovableDataStorage
	 * @param ds
	 *            the DataStorage newds is based on
	 */
	public static void insertNewRemovableDataStorage(RemovableDataStorage newds, DataStorageListener dsl,
			DataStorage ds) {
		if (newds == null || ds == null) {
			return;
		}
		Debug.message("DataStorage", "Insert " + newds + " between " + dsl + " and " + ds);
		// Links are made both ways before initialize, so newds's first event reaches dsl.
		newds.setDataStorageListener(dsl);
		newds.setDataStorage(ds);
		ds.setDataStorageListener(newds);
		if (dsl instanceof RemovableDataStorage) {
			((RemovableDataStorage) dsl).setDataStorage(newds);
		}
		refreshLayer(dsl, newds);
		newds.initialize();
	}

	/**
	 * Tells the layer at the top of the chain that ds is now under dsl.
	 */
	private static void refreshLayer(DataStorageListener dsl, DataStorage ds) {
		if (dsl instanceof SimpleDataDisplayLayer) {
			((SimpleDataDisplayLayer) dsl).setDataStorageIterator(new DataStorageIteratorAdapter(ds));
			return;
		}
		if (dsl instanceof RemovableDataStorage) {
			((RemovableDataStorage) dsl).refreshGUI();
		}
		// Climbs the listeners up to the layer at the top of the chain.
		while (dsl instanceof DataStorage) {
			dsl = ((DataStorage) dsl).getDataStorageListener();
		}
		if (dsl instanceof SimpleDataDisplayLayer) {
			// same iterator: only refreshes the GUI of the chain
			SimpleDataDisplayLayer layer = (SimpleDataDisplayLayer) dsl;
			// Setting the same iterator again only refreshes the layer's view of the chain.
			layer.setDataStorageIterator(layer.getDataStorageIterator());
		}
	}
}
