/*
 * Gives symbols either one fixed pixel size or a size proportional to a data column's value
 * divided by valuePerPixel, on top of the inherited Resizer. The getSize methods and getString
 * check the fixed flag first and fall back to the inherited computation only when it is off.
 * Changing the column, the mode or the fixed size notifies ResizerListeners; a column change also
 * recomputes min and max over the stored iterator. getGUI builds, once, a combo box that switches
 * a CardLayout between the proportional ResizerPanel and a fixed-size spinner, and
 * setShowNullAsPoint needs getGUI to have run first.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.event.RefreshableGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ResizerPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SymbolResizer extends Resizer implements RefreshableGUI {

    public static final String dataColumnNamePropertyString = "dataColumnName";
    
    protected String dataColumnName = "";

    /**
     * Returns null while in fixed mode, although the field keeps its value and getProperties still
     * saves it.
     */
    public String getDataColumnName() {
        return (getIsFixedSize()) ? null : dataColumnName;
    }

    /**
     * Returns false and changes nothing when the name equals the current one. Otherwise it passes
     * the name to the value computer when that is a DataColumnValueComputer, recomputes the range,
     * refreshes the panel, notifies listeners and returns true. A null current name always counts
     * as a change.
     */
    public boolean setDataColumnName(String s) {
        if (dataColumnName != null && dataColumnName.equals(s)) {
            Debug.message("Resizer", "SymbolResizer.setDataColumnName() skipped for " + s);
            return false;
        } else {
            dataColumnName = s;
            if (dc != null && dc instanceof DataColumnValueComputer) {
                ((DataColumnValueComputer)dc).setDataColumnName(dataColumnName);
            }
            Debug.message("Resizer", "SymbolResizer.setDataColumnName() changed to " + s);
            // The iterator is stored only by getGUI or refreshGUI(dsi); before that the range is
            // left as it was.
            if (getDataStorageIterator() != null) {
                setMinMaxValue(getDataStorageIterator());
                refreshGUI();
            }
            fireResizerChanged();
            return true; 
        }
    }

    protected boolean isFixedSize = true;

    public static final String fixedSizePropertyString = "fixedSize";
    
    public boolean getIsFixedSize() {
        return isFixedSize;
    }

    /**
     * Listeners are notified only on a real change, so reapplying the same mode from the combo box
     * fires nothing.
     */
    public void setIsFixedSize(boolean b) {
        if (isFixedSize == b) {
            return;
        }
        isFixedSize = b;
        fireResizerChanged();
    }

    /**
     * The default here is 10, but setProperties falls back to 25 when the key is absent.
     */
    int fixedSize = 10;

    /**
     * This key holds the mode flag, while fixedSizePropertyString names the key that holds the
     * pixel size.
     */
    public static final String isFixedSizePropertyString = "isFixedSize";

    private DataStorageIterator dsi;

    
    protected int getFixedSize() {
        return fixedSize;
    }

    public void setFixedSize(int  s) {
        if (fixedSize == s) {
            return;
        }
        fixedSize = s;
        fireResizerChanged();
    }

    /**
     * @param prefix
     * @param properties
     */
    public void setProperties(String prefix, Properties properties) {
      // The superclass sets maxSize or valuePerPixel first, so a range recomputed by the column
      // change below uses them. The current column name is the default, so a missing key is a
      // no-op because setDataColumnName skips equal names.
      super.setProperties(prefix, properties);
      setDataColumnName(properties.getProperty(prefix + dataColumnNamePropertyString, dataColumnName));
      setIsFixedSize(Util.isTrue(properties.getProperty(prefix + isFixedSizePropertyString, "true")));
      setFixedSize(
              PropUtils.intFromProperties(properties, prefix + fixedSizePropertyString, 25));
    }

    /**
     * @param prefix
     * @param properties
     * @return  properties
     */
    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);

        // Written whenever it is non-null, even in fixed mode, so a saved fixed configuration
        // still carries the column.
        if (dataColumnName != null) {
            properties.put(prefix + dataColumnNamePropertyString, dataColumnName);
        }

        properties.put(prefix + isFixedSizePropertyString, new Boolean(getIsFixedSize()).toString());
        properties.put(prefix + fixedSizePropertyString, String.valueOf(getFixedSize()));

        return properties;
    }

    /**
     * Example: in proportional mode with valuePerPixel 50, a value the computer maps to 400 gives
     * 8 pixels; in fixed mode the value is ignored and fixedSize is returned.
     */
    public float getSize(double value) {
        if (getIsFixedSize())
            return getFixedSize();
        else
            return super.getSize(value);
    }

    public float getSize(DataObject data) {
        if (isFixedSize)
            return getFixedSize();
        else
            return super.getSize(data);
    }

    /**
     * In fixed mode the label is the pixel size rather than the data value.
     */
    public String getString(DataObject data) {
        if (getIsFixedSize())
            return String.valueOf(getFixedSize());
        else
            return dc.getString(data);
    }
    
    public SymbolResizer(DataValueComputer dc) {
        super(dc);
    }


    /**
     * In fixed mode the range is not recomputed, so min and max keep their earlier values.
     */
    public void setMinMaxValue(DataStorageIterator dsi) {
        if (! getIsFixedSize())
            super.setMinMaxValue(dsi);
    }

    public DataStorageIterator getDataStorageIterator() {
        return dsi;
    }

    protected void setDataStorageIterator(DataStorageIterator dsi) {
        this.dsi = dsi;
    }

    @Override
    public void refreshGUI(DataStorageIterator dsi) {
        // The iterator is stored before the panel is handed this resizer, so later column changes
        // recompute over the new data.
        setDataStorageIterator(dsi);
        if (proportionalGUI != null) {
            proportionalGUI.setDataList(this);
        }
    }

    @Override
    public void refreshGUI() {
        if (proportionalGUI != null) {
            proportionalGUI.refresh();
        }
    }

    protected JComboBox comboSize;

    /**
     * These match the order of the combo box items: proportional first, unique second.
     */
    private final int FIXED_INDEX = 1;
        private final int PROPORTIONAL_INDEX = 0;
        
    protected ItemListener comboSizeListener;

    public ItemListener getFixedSizeRBGroupListener() {
        return comboSizeListener;
    }
    
    protected ResizerPanel proportionalGUI;

    /* (non-Javadoc)
     * @see fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer#getGUI(fr.lorvetor.openmap.dataStorage.DataStorageIterator)
     */
    public JComponent getGUI(DataStorageIterator dsi) {
        // This runs on every call, even when the cached panel is returned. Example: with fewer
        // than 50 records an unset maxSize becomes 40, otherwise 10.
        setDataStorageIterator(dsi);
        if (maxSize == NO_MAX_SIZE) {
            setMaxSize(getMaxSizeAccordingToNbRecords(dsi.getDataStorage().getCount()));

        }

        if (confPanel != null) {
            return confPanel;
        }

        comboSize = new JComboBox(new String[] {
                i18n.get(ResizerPanel.class, "proportional", "Proportional"),
                i18n.get(ResizerPanel.class, "unique", "Unique")
        });
    final JPanel fixedGUI = new JPanel();
    if (proportionalGUI == null) {
        proportionalGUI = new ResizerPanel(this);
    }

    // Limits the fixed size to 0 through 1000 in steps of 1; each change goes through
    // setFixedSize, which fires only when the value differs.
    final JSpinner fixedSizeField = new JSpinner(new SpinnerNumberModel(getFixedSize(), 0, 1000, 1));
        fixedSizeField.addChangeListener(new ChangeListener() {
            /* (non-Javadoc)
             * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
             */
            public void stateChanged(ChangeEvent e) {
                setFixedSize((Integer)fixedSizeField.getValue());
            }
        });

    fixedGUI.add(new JLabel(i18n.get(ResizerPanel.class, "sizeInPixels", "Size in pixels")));
    fixedGUI.add(fixedSizeField);
    fixedSizeField.setEnabled(true);

        final JPanel panel = new JPanel();
        final CardLayout cl = new CardLayout();
        panel.setLayout(cl);
        panel.add("prop", proportionalGUI);
        panel.add("fix", fixedGUI);
        
        // The mode is set before the card is chosen; the proportional branch also asks the panel
        // to show its data list.
        comboSizeListener = new ItemListener() {
            public void itemStateChanged(ItemEvent arg0) {
                    setIsFixedSize(comboSize.getSelectedIndex() == FIXED_INDEX);
                    String card = "";
                    switch (comboSize.getSelectedIndex()) {
                    case PROPORTIONAL_INDEX :
                        card = "prop"; 
                        proportionalGUI.setDataListWanted(SymbolResizer.this, true);
                        break;
                    case FIXED_INDEX :
                        card = "fix"; 
                        break;
                        
                    default :
                    card = "prop";
                         proportionalGUI.setDataListWanted(SymbolResizer.this, false);
                        proportionalGUI.setEnabled(true);
                        break;
                    }
                    cl.show(panel, card);
     
            }
        };
        // setShowNullAsPoint adds to this panel, so it fails with a null panel until getGUI has
        // built it.
        mainPanel = new JPanel(new BorderLayout());

        comboSize.addItemListener(comboSizeListener);

        JPanel wrapNorth = new JPanel();
    
        wrapNorth.add(new JLabel(i18n.get(ResizerPanel.class, "size", "Size")));
        wrapNorth.add(comboSize);
        mainPanel.add(wrapNorth, BorderLayout.NORTH);
        mainPanel.add(panel, BorderLayout.CENTER);
        proportionalGUI.setEnabled(true);
    // The listener is attached first, so this selection can switch the mode and the card to match
    // isFixedSize.
    comboSize.setSelectedIndex(isFixedSize ? FIXED_INDEX : PROPORTIONAL_INDEX);
        // Cached in confPanel, so later calls return this same titled panel.
        confPanel = ThematicConfPanel
        .createThematicConfPanel(i18n.get(ResizerPanel.class, "size", "Size"), false);
    ((ThematicConfPanel) confPanel).setContent(mainPanel);
    return confPanel;
    }

    private boolean withRadius;

    private JPanel mainPanel;

    public boolean isWithRadius() {
        return withRadius;
    }

    public void setWithRadius(boolean withRadius) {
        this.withRadius = withRadius;
    }

    public ResizerPanel getProportionalGUI() {
        return proportionalGUI;
    }

    /**
     * Each call adds a new wrapper in the south position, and updateUI re-applies the look and
     * feel so the added check box is drawn.
     */
    public void setShowNullAsPoint(JCheckBox cb) {
        JPanel wrapSouth = new JPanel();
        wrapSouth.add(cb);
        mainPanel.add(wrapSouth, BorderLayout.SOUTH);
        mainPanel.updateUI();
    }
    
    protected I18n i18n = new BasicI18n();

    public JComboBox getComboSize() {
        return comboSize;
    }

}
