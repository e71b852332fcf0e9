package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ResizerPanel;
import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class allows to convert a double sized data in 'pixel' sized value.  
 */
public class Resizer {

    /**
     * Special value for maxSize set with no max size specified. 
     * This value must be negative in order to tag maxSize as no
     * specified max size. 
     */
    public static int NO_MAX_SIZE = -1;
    
    protected JComponent confPanel;

    /**
     * Default cap for a symbol in pixels. The constructors overwrite it, and NO_MAX_SIZE means it
     * is still to be chosen from the record count.
     */
    double maxSize = 40.0;

    private double minValue = 0;

    private double  maxValue;

    // maxSize = maxValue / valuePerPixel

    double valuePerPixel = 100;

    // two way to obtain the same behaviour :
    // - maxSize to the max size of symbol 
    //   -> to obtain valuePerPixel, the maxValue is divised by maxSize value 
    // - valuePerPixel as rate beetween value and pixel
    //   -> to obtain maxSize, the maxValue is divised by valuePerPixel 
    boolean deduceMaxSizeFromValuePerPixel = false;

    
    // used by getSize(DataObject data)
    protected DataValueComputer dc;

    public static final String maxSizePropertyString = "maxSize";

    public static final String valuePerPixelPropertyString = "valuePerPixel";

    public static final String deduceMaxSizeFromValuePerPixelPropertyString = "deduceMaxSizeFromValuePerPixel";


    /**
     * Keeps valuePerPixel fixed and derives maxSize from it: maxValue 500 at 25 per pixel gives
     * 20. It is skipped while maxValue is the Double.MIN_VALUE sentinel from setMinMaxValue().
     * Listeners hear only of a real change.
     */
    private void syncMaxSize() {
        Debug.message("Resizer", "==> Resizer.syncMaxSize() " + getMaxValue() + " " + maxSize + " " + valuePerPixel);
        double oldMaxSize = maxSize;
        if (getMaxValue() != Double.MIN_VALUE) {
            maxSize = getMaxValue() / valuePerPixel;
        }
        Debug.message("Resizer", "<== Resizer.syncMaxSize() " + getMaxValue() + " " + maxSize + " " + valuePerPixel);
        if (maxSize != oldMaxSize) {
            fireResizerChanged();
        }
    }

    /**
     * Keeps maxSize fixed and derives the ratio from it: maxValue 2000 with maxSize 40 gives 50
     * per pixel. It has the same sentinel skip and change-only notification as syncMaxSize.
     */
    private void syncValuePerPixel() {
        Debug.message("Resizer", "==> Resizer.syncValuePerPixel() " + getMaxValue() + " " + maxSize + " " + valuePerPixel);
        double oldValuePerPixel = valuePerPixel;
        if (getMaxValue() != Double.MIN_VALUE) {
            valuePerPixel = getMaxValue() / maxSize;
        }
        Debug.message("Resizer", "<== Resizer.syncValuePerPixel() " + getMaxValue() + " " + maxSize + " " + valuePerPixel);
        if (valuePerPixel != oldValuePerPixel) {
            fireResizerChanged();
        }
    }

    /**
     * Pixel size is the computed value divided by valuePerPixel: at 50 per pixel, 500 gives 10. dc
     * must be non-null.
     */
    public float getSize(double value) {
        return (float) (dc.getValue(value) / valuePerPixel);
    }

    public float getSize(DataObject data) {
        return (float) (dc.getValue(data) / valuePerPixel);
    }

    public Resizer() {
        this(new DataValueComputer());
    }

    public Resizer(DataValueComputer dc) {
        // Starts with no max size, maxValue 1 and minValue 0. valuePerPixel keeps its default of
        // 100 until a sync.
        this(dc, NO_MAX_SIZE, 1, 0);
    }

    public Resizer(double _maxSize, double _maxValue, double _minValue) {
        this(new DataValueComputer(), _maxSize, _maxValue, _minValue);
    }

    public Resizer(DataValueComputer dc, double _maxSize, double _maxValue, double _minValue) {
        this.dc = dc;
        maxSize = _maxSize;
        minValue = _minValue;
        maxValue = _maxValue;
        deduceMaxSizeFromValuePerPixel = false; // maxSize gives the max symbol size
    }

    public void setMinMaxValue(double _minValue, double _maxValue) {
        minValue = _minValue;
        maxValue  = _maxValue;
        Debug.message("Resizer", "Resizer.setMinMaxValue(" + _minValue + ", " + _maxValue + ")");
        // The mode decides which of maxSize and valuePerPixel is held and which is recomputed.
        if (deduceMaxSizeFromValuePerPixel) {
            syncMaxSize();
        } else {
            syncValuePerPixel();
        }
    }

    /**
     * Set [minValue, maxValue] to [MAX_VALUE, MIN_VALUE]
     */
    public void setMinMaxValue() {
        Debug.message("Resizer", "Resizer.setMinMaxValue(infinity, 0)");
        // Sentinels, so that the first scanned value replaces both. Double.MIN_VALUE is the
        // smallest positive double, so an empty source or all-zero values leave maxValue at the
        // sentinel, and the sync methods keep the previous ratio. No sync and no event happen
        // here.
        minValue = Double.MAX_VALUE;
        maxValue  = Double.MIN_VALUE;
    }

    public void setDeduceMaxSizeFromValuePerPixel(boolean b) {
        deduceMaxSizeFromValuePerPixel = b;
    }

    public boolean getDeduceMaxSizeFromValuePerPixel() {
        return deduceMaxSizeFromValuePerPixel;
    }

    /**
     * Fixe les valeurs minimales et maximales a jour suivant le dsi fourni 
     * avec le paramètre dataColumnName.
     * 
     * @param dsi
     * @param dataColumnName
     */
    public void setMinMaxValue(DataStorageIterator dsi, String dataColumnName) {
        // Bounds are reset first so the scan sees only this source's values.
        setMinMaxValue();
        adjustMinMaxValue(dsi, dataColumnName);
    }

    /**
     * Fixe les valeurs minimales et maximales a jour suivant le dc passé en
     * paramètre. Le calcul se fait sur les données parcourue avec le dsi.
     * 
     * @param dsi
     */
    protected void setMinMaxValue(DataStorageIterator dsi) {
        setMinMaxValue();
        adjustMinMaxValue(dsi);
    }

    public void adjustMinMaxValue(DataStorageIterator dsi, String dataColumnName) {
        while (dsi.hasNext()) {
            DataObject data = dsi.next();
            // Absolute values, so negative data sizes symbols by magnitude.
            double value = Math.abs(Util.parseDouble(data.getData(dataColumnName)).doubleValue());
            if (value < getMinValue()) {
                minValue = value;
            }
            if (value > getMaxValue()) {
                maxValue = value;
            }
        }
        // Rewinds the iterator for the next reader, then resyncs the ratio or maxSize to the new
        // bounds.
        dsi.reset();
        setMinMaxValue(getMinValue(), getMaxValue());
        Debug.message("Resizer", "Resizer.adjustMinMaxValue(" + dataColumnName + ") [" + getMinValue() + "," + getMaxValue() + "]");
        Debug.message("Resizer", "<= Resizer.adjustMinMaxValue() " + getMaxValue() + " " + maxSize + " " + valuePerPixel);
    }

    protected void adjustMinMaxValue(DataStorageIterator dsi) {
        // An unset max size is chosen from the record count before scanning.
        if (maxSize == NO_MAX_SIZE) {
            maxSize = getMaxSizeAccordingToNbRecords(dsi.getDataStorage().getCount());
        }
        while (dsi.hasNext()) {
            DataObject data = dsi.next();
            double value = Math.abs(dc.getValue(data));
            if (value < getMinValue()) {
                minValue = value;
            }
            if (value > getMaxValue()) {
                maxValue = value;
            }
        }
        dsi.reset();
        setMinMaxValue(getMinValue(), getMaxValue());
        Debug.message("Resizer", "<= "+ this +".adjustMinMaxValue(dsi, dc) " + getMaxValue() + " " + maxSize + " " + valuePerPixel);
        refreshGUI();
    }

    public void setMaxSize(double _maxSize) {
        // Infinite input is ignored and leaves the scale as it was.
        if (Double.isInfinite(_maxSize)) {
            return;
        }
        maxSize = _maxSize;
        syncValuePerPixel();
    }

    public void setValuePerPixel(double _valuePerPixel) {
        valuePerPixel = _valuePerPixel;
        syncMaxSize();
    }

    /**
     * Affecte les propriétés prefixées (avec 'prefix') passée en paramètre
     * @param prefix
     * @param properties
     */
    public void setProperties(String prefix, Properties properties) {
        // The flag is read first because it decides which single key is loaded; the other value is
        // derived by the sync. A missing maxSize key gives NO_MAX_SIZE.
        deduceMaxSizeFromValuePerPixel = Util.isTrue(properties.getProperty(prefix + "deduceMaxSizeFromValuePerPixel", "false"));
        if (deduceMaxSizeFromValuePerPixel)
            setValuePerPixel(PropUtils.doubleFromProperties(properties, prefix + "valuePerPixel", 100));
        else
            setMaxSize(PropUtils.doubleFromProperties(properties, prefix + "maxSize", NO_MAX_SIZE));
    }

    /**
     * Sauve les propriétés prefixées par 'prefix' dans le properties fourni
     * en parametre et le retourne.
     * 
     * @param prefix
     * @param properties
     * @return le properties
     */
    public Properties getProperties(String prefix, Properties properties) {
        properties.put(prefix + "deduceMaxSizeFromValuePerPixel", new Boolean(deduceMaxSizeFromValuePerPixel).toString());
        // Only the held value is saved; the derived one is rebuilt on load.
        if (deduceMaxSizeFromValuePerPixel)
            properties.put(prefix + "valuePerPixel", String.valueOf(valuePerPixel));
        else
            properties.put(prefix + "maxSize", String.valueOf(maxSize));
        return properties;
    }

    /**
     * @return maxSize
     */
    public double getMaxSize() {
        return maxSize;
    }

    /**
     * @return valuePerPixel
     */
    public double getValuePerPixel() {
        return valuePerPixel;
    }

    protected ResizerPanel defaultGUI;



    /**
     * Retourne un composant permettant à l'utilisateur de modifier les
     * paramètres de la classe.
     * dsi est nécessaire pour construire l'interface.
     * 
     * @param dsi
     * @return confPanel
     */
    public JComponent getGUI(DataStorageIterator dsi) {

        // The panel is built once. Later calls return it unchanged, whatever dsi is passed.
        if (confPanel != null)
            return confPanel;

        confPanel = new JPanel();
        if (maxSize == NO_MAX_SIZE) {
            setMaxSize(getMaxSizeAccordingToNbRecords(dsi.getDataStorage().getCount()));
        }
        defaultGUI = new ResizerPanel(this, true, true, false);
        defaultGUI.setEnabled(true);
        confPanel.add(defaultGUI);
        return confPanel;
    }

    public void refreshGUI() {
        if (defaultGUI != null)
            defaultGUI.refresh();
    }

    private ArrayList<ResizerListener> listenerList = new ArrayList<ResizerListener>();

    public void addResizerListener(ResizerListener l) {
        listenerList.add(l);
    }

    public void removeResizerListener(ResizerListener l) {
        listenerList.remove(l);
    }

    
    public void setDataValueComputer(DataValueComputer dc) {
        // this.dc must be non-null. Replacing it notifies no listener and does not recompute the
        // bounds.
        if (! this.dc.equals(dc)) {
            this.dc = dc;
            Debug.message("Resizer", "¡¡¡ Resizer should fire ResizerChanged !!!");
        }
    }

    
    protected void fireResizerChanged() {
        Debug.message("Resizer", "Resizer.fireResizerChanged() " + getMaxValue() + " " + maxSize + " " + valuePerPixel);
        for (int i = 0; i < listenerList.size(); i++) {
            Debug.message("Resizer", "resizerChanged -> " + i + " " + listenerList.get(i));
            listenerList.get(i).resizerChanged(this);
        }
    }

    /**
     * @return the String represention of the object
     */
    public String toString() {
        Properties properties = new Properties();
        // Subclass overrides of getProperties are used here, so the text lists their keys too.
        return "Resizer@" + hashCode() + " " + getProperties("", properties).toString();
    }

    /**
     * @param nbRecords
     * @return the maxSize according to nbRecords
     */
    public int getMaxSizeAccordingToNbRecords (int nbRecords) {
        // Fewer than 50 records give 40 pixels; 50 or more give 10.
        return (nbRecords < 50) ? 40 : 10;
    }
    
    public DataValueComputer getDataValueComputer() { return dc; }

    public double getMinValue() { return minValue; }
    
    public double getMaxValue() { return maxValue; }

    /**
     * @return the extreme values of the resizer (absolute values), for a legend;
     * null while they are not set
     */
    public MinMaxValues createMinMaxValues() {
        // min above max means the reset sentinels are still in place, so no scan has run since.
        if (getMinValue() > getMaxValue()) {
            return null;
        }
        return new MinMaxValues(getMinValue(), getMaxValue(), Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

}
