package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicMouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.OffseterListener;

import java.util.Properties;

import javax.swing.JComponent;

/**
 * A Raw visu drawing symbols (discs, pies...) at the centroids: the user can move the
 * symbols with the mouse, their offsets are kept by the offseter.
 */
public abstract class OffsetableRaw extends Raw implements Offsetable, OffseterListener {

	/** Listener of the control points moving the symbols */
	protected ThematicMouseControlPointsListener mouseControlPointsListener = new ThematicMouseControlPointsListener(this);

	/** Offsets of the symbols */
	protected Offseter offseter = new Offseter();

	/** Extreme values of the symbols, for the legend */
	protected MinMaxValues minMaxValues;

	/**
	 * Created once by getGUI.
	 */
	protected ThematicConfPanel offseterConfPanel;

	public OffsetableRaw(ThematicDataDisplayLayer layer, String name) {
		this(layer, name, i18n.get(OffsetableRaw.class, "offsetableRaw", "Symbols"));
	}

	public OffsetableRaw(ThematicDataDisplayLayer layer, String name, String typeName) {
		super(layer, name, typeName);
		// Registers itself so a change of offsets refreshes the visu.
		offseter.addOffseterListener(this);
	}

	// //////////////////////
	// Properties handling
	// //////////////////////

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		// The offseter reads its keys with the same prefix as Raw.
		offseter.setProperties(prefix, properties);
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		// Same prefix as setProperties, so saved offsets read back.
		return offseter.getProperties(prefix, properties);
	}

	// //////////////////
	// Offsetable
	// //////////////////

	@Override
	public Offseter getOffseter() {
		return offseter;
	}

	@Override
	public ThematicMouseControlPointsListener getMouseControlPointsListener() {
		return mouseControlPointsListener;
	}

	@Override
	public MapMouseListener getMapMouseListener() {
		return mouseControlPointsListener;
	}

	@Override
	public void offseterChanged(Offseter o) {
		// Only this visu's own offseter triggers a refresh.
		if (o == offseter) {
			refresh();
		}
	}

	/**
	 * Keep the extreme values of the generated symbols for the legend.
	 */
	protected void initMinMaxValues(OMGraphicList list) {
		// Absolute values are used. The result is null when no symbol holds a value, so the legend
		// must allow null.
		minMaxValues = MinMaxValues.createMinMaxValues(list);
	}

	// ////////////
	// GUI
	// ////////////

	/**
	 * The gui of Raw with a panel for the offsets.
	 */
	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		// Called on each request; the null check below adds the offsets panel only once, so
		// repeated calls add no duplicate panel.
		thematicGUI = (ThematicGUI) super.getGUI(dsi);
		if (offseterConfPanel == null) {
			offseterConfPanel = ThematicConfPanel.createThematicConfPanel(i18n.get(OffsetableRaw.class, "offsets",
					"Offsets"), offseter.getGUI(dsi), thematicGUI, false);
			// The offsets panel starts collapsed.
			offseterConfPanel.collapse();
		}
		return thematicGUI;
	}

	@Override
	public void refreshGUI(DataStorageIterator dsi) {
		super.refreshGUI(dsi);
		// The offsets GUI is refreshed after Raw's.
		offseter.refreshGUI(dsi);
	}
}
