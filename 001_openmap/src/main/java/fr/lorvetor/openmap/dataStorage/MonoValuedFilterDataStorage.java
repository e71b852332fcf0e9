/*
 * Exposes, out of a wrapped DataStorage, only the rows whose value in one chosen filter column
 * equals a chosen key, so that an animation can step through the keys. createKeyMap indexes the
 * wrapped rows by the string value of that column, plus a noFilter key holding every row.
 * setFilterColumnValue and the index setters pick a key and then call setTable, and
 * getFilteredData hands the selected rows back, optionally adding them to the rows already shown.
 * Properties are saved and loaded under an extra animationDS sub-prefix. initialize must run once
 * the wrapped storage is ready, because it is what builds the index and the filter panels that the
 * Swing controls here update.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.animation.MetaAnimator;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class MonoValuedFilterDataStorage extends FilterDataStorage {

    public static final String filterColumnNamePropertyString = "filterColumnName";
    public static final String filterColumnValuePropertyString = "filterColumnValue";
    public static final String modePropertyString = "mode";
    public static final String dataStorageClassPropertyString = "dataStorageClass";
    public static final String animationDSPropertyString = "animationDS";
    public static final String autoRecenterTheLayerPropertyString = "autoRecenterTheLayer";
    /**
     * Maps each distinct filter-column value, taken as a string with null turned into "", to the
     * rows holding it, plus the noFilter key mapped to all rows; stays null, or keeps its previous
     * content, until createKeyMap finds a ready storage and a non-empty column name.
     */
    protected Map<String, ArrayList<DataObject>> keyMap;
    /**
     * Localized label appended as the last entry of keyValues and used as the map key for the
     * unfiltered list.
     */
    public static final String noFilter = i18n.get(MonoValuedFilterDataStorage.class, "noFilter", "-- no Filter --");
    private JLabel columnLabel;
    private JLabel valueLabel;
    private JComponent metaGUI;
    /**
     * Column chooser of the meta GUI, created once in getMetaGUI and refilled by updateMetaGUI.
     */
    private JComboBox<String> dataColumnList;
    
    private MetaAnimator metaAnimator;
    /**
     * Current key; the empty string means nothing chosen yet, and it is shown as "Not configured"
     * in the filter panel.
     */
    private String filterColumnValue = "";
    /**
     * Position of filterColumnValue in keyValues; -1 means no key is selected, which
     * incrFilterColumnValueIndex turns into 1 on the next step.
     */
    private int filterColumnValueIndex = -1;

    //Method pour mettre en place lien entre le DS et son Animator
    public void setMetaAnimator(MetaAnimator mt){
    	// Used by dataStorageEvent to refresh the animator chains and by the Configure button of
    	// the filter panel; while null, neither happens.
    	metaAnimator = mt;
    }

    //-----------------------------------------------------------------
    // CONSTRUCTORS
    // -----------------------------------------------------------------
    /**
     * Crée un DS Animé à parir d'un DS concret Concrete
     *
     * @param dsl
     */
    public MonoValuedFilterDataStorage(DataStorageListener dsl) {
        this(dsl, null, null);
    }

    public MonoValuedFilterDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
        this(dsl, dataStorage, null);
    }

    /**
     * Constructor
     *
     * @param dsl the dataStorageListener which will consume the events
     * @param dataStorage the input DataStorage
     * @param filterColumnName
     */
    public MonoValuedFilterDataStorage(DataStorageListener dsl, DataStorage dataStorage, String filterColumnName) {
        super(dsl, dataStorage, filterColumnName);
        setIconName("animated.png");
    }

    //-----------------------------------------------------------------
    // GETTER AND SETTER FOR FILTERS VARIABLES
    // -----------------------------------------------------------------
    public String getFilterColumnName() {
        return filterColumnName;
    }

    /**
     * initialize or reinitialize the map when the filter column is set or
     * changed.
     *
     * @param name
     */
    @Override
    protected void setFilterColumnName(String name) {
        // The field must be assigned before createKeyMap, which reads filterColumnName rather than
        // taking it as an argument.
        filterColumnName = name;
        Debug.message("Animation", "[MonoValuedFilterDataStorage] (re)init index for filterColumnName: " + name);
        // If the storage is not ready or the name is empty, createKeyMap returns false and the old
        // keyMap and keyValues stay in place.
        createKeyMap(getDataStorage());
        Debug.message("Animation", "[MonoValuedFilterDataStorage] (re)init index for filterColumnName: " + name + " done");
        updateColumnLabel();
    }
    
    /**
	 * Mise en place d'un variable permettant de garder aactive les Objets graphiques
	 * Nécessaire si on veut combiner les données : voir dessous : {@link getFilteredData}
	 */
    private boolean keepPreviousValues = false;
    /**
     * List returned by getFilteredData; it is either a private copy of one key's rows or, while
     * keepPreviousValues is set, an accumulation of several keys' rows.
     */
    protected ArrayList<DataObject> previousDatas = null;
    protected void setKeepPreviousValues(boolean s){
    	this.keepPreviousValues = s;
    }
     
    /**
     * If keepPreviousValues is false, getFilteredData returns all data associate
     * with current FilterColumnValue. Otherwise still visibles datas.
     */
    @Override
    protected  ArrayList<DataObject> getFilteredData() {
    	
        // Before the first successful createKeyMap there is nothing to filter, so an empty list is
        // returned rather than null.
        if (keyMap == null) {
            return new ArrayList<>();
        }
        ArrayList<DataObject> ret = keyMap.get(filterColumnValue);
        // While keeping, the current key's rows are appended only while the accumulated size is
        // below the wrapped row count; with 100 rows and 90 kept, 20 more are added to reach 110
        // and later keys add nothing. The size check counts a row once per addition.
        if (keepPreviousValues && previousDatas!=null){
        	if(previousDatas.size()<getDataStorage().getCount()){
        		previousDatas.addAll(ret);
        	}
        }else{
        	// A copy is kept so that later appends in keep mode never grow the list stored in
        	// keyMap; if the key is absent, null is returned.
        	previousDatas= (ret == null ? null : new ArrayList<DataObject>(ret));
        }
      
        return previousDatas;
    }

    /**
     * Initialize the keys of the map with the values of column filterColumnName
     *
     * @param dataStorage
     * @return
     */
    protected boolean createKeyMap(DataStorage dataStorage) {
        // Both checks return false without touching keyMap, so callers see the previous index, or
        // none.
        if (dataStorage == null || !dataStorage.isReady()) {
            Debug.message("DataStorage", "[MonoValuedFilterDataStorage] dataStorage " + dataStorage + "not ready, skip keyMap creation");
            return false;
        }
        if (filterColumnName == null || "".equals(filterColumnName)) {
            Debug.message("DataStorage", "[MonoValuedFilterDataStorage] filterColumnName unset, skip keyMap creation");
            return false;
        }

        // The TreeMap orders keys with the inherited comparator, so keyValues and the animation
        // steps follow that order.
        keyMap = new TreeMap<String, ArrayList<DataObject>>(comparator);

        // First pass: collect the distinct keys only, with null placeholders, so their count is
        // known before the array is sized.
        for (int i = 0; i < dataStorage.getCount(); i++) {
            Object d = dataStorage.getElementAt(i).getData(filterColumnName);
            keyMap.put(d == null ? "" : d.toString(), null);
        }

        // The array is one slot longer than the key count and its last slot receives noFilter;
        // rows valued A, B, A give keyValues [A, B, noFilter].
        keyValues = keyMap.keySet().toArray(new String[keyMap.keySet().size() + 1]);
        keyValues[keyValues.length - 1] = noFilter;

        // Every placeholder, noFilter included, is replaced by a fresh empty list before rows are
        // distributed.
        for (String s : keyValues) {
            keyMap.put(s, new ArrayList<DataObject>());
        }
        // the last
        ArrayList<DataObject> fullData = keyMap.get(noFilter);
        keyMap.put(noFilter, fullData);

        // Second pass: each row goes to the list of its own key and to the noFilter list, so that
        // list ends up with getCount entries. The lookup always succeeds because the value is
        // stringified exactly as in the first pass.
        for (int i = 0; i < dataStorage.getCount(); i++) {
            DataObject data = dataStorage.getElementAt(i);
            Object d = data.getData(filterColumnName);
            String value = (d == null ? "" : d.toString());
            keyMap.get(value).add(data);
            fullData.add(data);
        }
        Debug.message("DataStorage", "[MonoValuedFilterDataStorage] keyMap created");
        return true;
    }

    public String getFilterColumnValue() {
        return filterColumnValue;

    }

    protected int getFilterColumnValueIndex() {
        return filterColumnValueIndex;
    }

    /**
     * Set filterColumnValue to the given value and find the corresponding index
     * in the list of all possible keys.
     *
     * @param value
     */
    public void setFilterColumnValue(String value) {

        // A null value, or a call made before any key map exists, leaves the current selection and
        // its label unchanged.
        if (value == null || keyValues == null) {
            return;
        }

        filterColumnValue = value;
        // The index is looked up in keyValues, which keeps the index-based stepping in step with a
        // value set by name.
        filterColumnValueIndex = getIndexOfKeyValue(filterColumnValue);

        setTable();
        updateValueLabel();
    }

    /**
     * Set the index of the filter column value to the given index.
     *
     * @param index
     */
    protected void setFilterColumnValueIndex(int index) {
        // An index outside keyValues falls back to no selection ("" and -1); unlike
        // setFilterColumnValue, the value label is not refreshed here.
        filterColumnValueIndex = index;
        try {
            filterColumnValue = getKeyValueAt(index);
        } catch (java.lang.IndexOutOfBoundsException e) {
            filterColumnValue = "";
            filterColumnValueIndex = -1;
        }
        setTable();
    }

    /**
     * Advance filterColumnValueIndex by one, wrapping back to 1 past the last
     * key value.
     *
     * @return
     */
    protected int incrFilterColumnValueIndex() {
        return incrFilterColumnValueIndex(true);
    }

    /**
     * Computes filterColumnValueIndex + 1, wrapping back to 1 past the last
     * key value. If setFilter is true, the new index is applied.
     */
    protected int incrFilterColumnValueIndex(boolean setFilter) {

        // The change event is fired first, even when setFilter is false and nothing is applied.
        AnimationDSEventManager.fireChangedAnimation(this);
        // Position 0 is skipped both from -1 and on wrap-around; with keyValues [A, B, noFilter],
        // steps go 1, 2, 1, 2, so A is only reached by setting it directly.
        int index = filterColumnValueIndex + 1;
        if (index == 0){
            // go back to default
            index = 1;
        }
        if (index >= keyValues.length) {
            index = 1;
        }
        if (setFilter) {
            setFilterColumnValueIndex(index);
        }
        return index;
    }

    // -----------------------------------------------------------------
    //	 SOME OTHERS METHODS 
    // -----------------------------------------------------------------
    boolean _autoRecenterTheLayer = false;

    /**
     * When true, fireDataStorageEvent zooms the layer on the data before notifying listeners.
     */
    public void setAutoRecenterTheLayer(boolean b) {
        _autoRecenterTheLayer = b;

    }

    public boolean getAutoRecenterTheLayer() {
        return _autoRecenterTheLayer;
    }

    //Ajout de zoom
    @Override
    public void fireDataStorageEvent() {
        // The zoom runs before super.fireDataStorageEvent, so listeners already see the recentered
        // layer.
        if (getAutoRecenterTheLayer()) {
            getLayer().zoomOn();
        }

        super.fireDataStorageEvent();
    }

    @Override
    public void dataStorageEvent(DataStorage source) {
    	// After the inherited handling, the linked animator, if any, recomputes its chains from
    	// this storage.
    	super.dataStorageEvent(source);
    	if (metaAnimator!=null){
    	metaAnimator.refreshChainsValues(this);
    	}

    }
    // ce DS peut etre supprime si il n'y a plus de couche dans le datastorage 
  
    @Override
    public boolean removeItSelf() {

        // The remove-animation event is fired only when the inherited removal succeeded; otherwise
        // nothing is notified and false is returned.
        if (super.removeItSelf()) { // remove layer etc ...
            AnimationDSEventManager.fireRemoveAnimation(this); // remove animation
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------
    //	 For saving / loading properties
    // -----------------------------------------------------------------
    @Override
    public void setProperties(String prefix, Properties properties) {

        // Own keys live one level deeper than the base prefix: with prefix "layer1" the column key
        // becomes "layer1.animationDS.filterColumnName".
        String basePrefix = PropUtils.getScopedPropertyPrefix(prefix);
        prefix = basePrefix + animationDSPropertyString + ".";
        // same as super method, but retrive the DataStorage

        String dsClassName = properties.getProperty(prefix + dataStorageClassPropertyString, "");
        // Without a wrapped storage class, the method returns before reading anything, including
        // the inherited properties.
        if ("".equals(dsClassName)) {
            return;
        }
        // build the wrapped datastorage with all its properties
        setDataStorage(Util.loadDataStorage(dsClassName, prefix, properties, this));

        // Fields are set directly rather than through the setters, so no key map or label is built
        // here; initialize does that later.
        filterColumnName = properties.getProperty(prefix + filterColumnNamePropertyString, "");
        filterColumnValue = properties.getProperty(prefix + filterColumnValuePropertyString, "");
        setAutoRecenterTheLayer(Util.isTrue(properties.getProperty(prefix + autoRecenterTheLayerPropertyString, "false")));

        // The inherited properties are read with the base prefix, not the animationDS one.
        super.setProperties(basePrefix, properties);
    }
    private boolean addAnimationFired = false;

    @Override
    public void initialize() {
        // The flag is cleared first, so a call made while the wrapped storage is not ready leaves
        // this storage marked uninitialized.
        setInitialized(false);
        if (getDataStorage() == null || !getDataStorage().isReady()) {
            Debug.message("DataStorage", "[MonoValuedFilterDataStorage] can't initialize because dataStorage is not ready !!!!");
            return;
        }

        // Order matters: column names and the table model come first, then the key map is built
        // from filterColumnName, then the value is resolved against the new keyValues, and the
        // panel is built last from both.
        setColumnNamesAndTypes();
        dataTableModel = new DataTableModel(dataTable);
        resetDataTableStoragePanel(dataTableModel);
        setFilterColumnName(filterColumnName);
        setFilterColumnValue(filterColumnValue);
        initFilterExpressionPanel();
        
        // The add-animation event is fired at most once per instance, however many times
        // initialize runs.
        if (!addAnimationFired) {
            addAnimationFired = true;
            AnimationDSEventManager.fireAddAnimation(this);
        }
    }

    @Override
    public Properties getProperties(Properties properties) {
        // The empty prefix makes the keys start at animationDS.
        return getProperties("", properties);
    }

    @Override
    public Properties getProperties(String prefix, Properties properties) {
        // The inherited keys are written first under the plain prefix, then this class's keys
        // under prefix plus animationDS, mirroring setProperties.
        properties = super.getProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix) + animationDSPropertyString + ".";
        if (getDataStorage() != null) {
            properties.put(prefix + dataStorageClassPropertyString, getDataStorage().getClass().getCanonicalName());
            // The wrapped storage writes its own keys under the same animationDS prefix, which is
            // where Util.loadDataStorage reads them back.
            properties = getDataStorage().getProperties(prefix, properties); // must use prefix
        }
        String fcol = (getFilterColumnName() == null ? "" : getFilterColumnName());
        properties.put(prefix + filterColumnNamePropertyString, fcol);
        properties.put(prefix + filterColumnValuePropertyString, getFilterColumnValue());

        // Stored as "true" or "false" and read back through Util.isTrue.
        properties.put(prefix + autoRecenterTheLayerPropertyString, new Boolean(getAutoRecenterTheLayer()).toString());

        return properties;
    }

    @Override
    public void initFilterExpressionPanel() {

        // The panel object is kept across calls and emptied before rebuilding, so repeated calls
        // replace its content instead of stacking it.
        if (filterExpressionPanel == null) {
            filterExpressionPanel = new JPanel(new BorderLayout());
         
        }

        filterExpressionPanel.removeAll();

        JPanel gridPanel = new JPanel(new GridLayout(2, 2));
        filterExpressionPanel.add(gridPanel, BorderLayout.CENTER);

        // behavior in case of no dataStorage;
        if (getDataStorage() == null) {
            // Without a wrapped storage the panel holds only the empty grid, and columnLabel and
            // valueLabel keep their earlier values.
            return;
        }

        gridPanel.add(new JLabel(i18n.get(MonoValuedFilterDataStorage.class, "filterAttribute", ("Filter attribute ") ///I18N: MonoValuedFilterDatastorage.filterAttribute, Filter attribute [1]
        )));
        columnLabel = new JLabel(filterColumnName);
        gridPanel.add(columnLabel);

        gridPanel.add(new JLabel(i18n.get(this,  "filtervalue", ("Filter value") ///I18N , Filter value [1]
        )));
        // Probleme ci la filtercolumnValue n'est pas chargee elle ne retourne rien mais se relaz a valeur non nulle
       if (filterColumnValue == null || "".equals(filterColumnValue)) {
            valueLabel = new JLabel(i18n.get(MonoValuedFilterDataStorage.class, "notConfigured", ("Not configured") ///I18N, Not configured [1]
            ));
            valueLabel.setFont(new Font("Arial", Font.ITALIC, 12));
        } else {
            valueLabel = new JLabel(filterColumnValue);
        }
        gridPanel.add(valueLabel);

        //[¶] So we have to use listener
        // if animator is not set, no need of a mode changer button
        //!!!!!!!! Recheker les droits d'acces
        
        if (metaAnimator != null) {
            JButton confFilterButton = new JButton(i18n.get(MonoValuedFilterDataStorage.class, "configure", ("Configure") ///I18N: MonoValuedFilterDatastorage.configure, Configure [1]
            ));
            JPanel wrapConf = new JPanel();
            
            confFilterButton.setBackground(Color.gray);
            confFilterButton.setOpaque(false);
            wrapConf.add(confFilterButton);
            filterExpressionPanel.add(wrapConf, BorderLayout.SOUTH);
           
            // define actions
            confFilterButton.addActionListener(new ActionListener() {
                @Override
    			public void actionPerformed(ActionEvent arg0) {
                    metaAnimator.popup();
                }
            });
        }
       
        // Keeps the combo box of the meta GUI, if already built, in line with the current filter
        // column.
        updateMetaGUI(filterColumnName);


    }
    //[¶]To upgrade
    // [¶] Ajoute de la couche graphique pour action si les donnees sont dans la table
    private JButton toolNextButton;

    /**
     * False while updateMetaGUI repopulates the combo box and until getMetaGUI has finished, so
     * the events fired by those changes do not call setFilterColumnName.
     */
    boolean metaGUIIsActive = false;

    public JComponent getMetaGUI() {
    	
        // This message reads the inherited dataColumnNames; the local array declared below shadows
        // it only inside the block.
        Debug.message("Animaton", "[MonoValuedFilterDataStorage] GET METAGUI " + (dataColumnNames == null ? 0 : dataColumnNames.size()));
        // The meta GUI is built once, lazily; later calls return the same panel and rely on
        // updateMetaGUI to refresh it.
        if (metaGUI == null) {

            String[] dataColumnNames = new String[0];
            if (getDataStorage() != null
                    && getDataStorage().getDefaultDataTableModel() != null) {
                dataColumnNames = getDataStorage().getDefaultDataTableModel().getDataColumnNames();
            }
          metaGUI = new JPanel();

            // Add autocenter button
            final JToggleButton bAutoRecenter = new JToggleButton(Util.loadIcon(getAutoRecenterTheLayer() ? "autocenter30x30.png" : "center30x30.png"));
            ComponentSizer.fixComponentSize(bAutoRecenter, new Dimension(28, 28));
            bAutoRecenter.setToolTipText(i18n.get(MonoValuedFilterDataStorage.class,getAutoRecenterTheLayer()?"autorecenter.disable":"autorecenter.enable",
             getAutoRecenterTheLayer() ? "Disable zoom and recenter the map on the values each time the animation changes" : "Enable  zoom and recenter the map on the values each time the animation changes"));
            bAutoRecenter.setBackground(Color.gray);
            bAutoRecenter.setOpaque(false);
            bAutoRecenter.setBorderPainted(false);
            metaGUI.add( bAutoRecenter);
        
         	bAutoRecenter.setSelected(getAutoRecenterTheLayer());
            bAutoRecenter.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                	JToggleButton button = (JToggleButton) e.getSource();
                	boolean selected = button.isSelected();
                    setAutoRecenterTheLayer(selected);
                    button.setIcon(Util.loadIcon(selected ? "autocenter30x30.png" : "center30x30.png"));
                    button.setToolTipText(i18n.get(MonoValuedFilterDataStorage.class,selected?"autorecenter.disable":"autorecenter.enable",
                   selected ? "Disable zoom and recenter the map on the values each time the animation changes" : "Enable  zoom and recenter the map on the values each time the animation changes"));
                }
            });

            // end of autorecneter
            dataColumnList = new JComboBox<String>(dataColumnNames);
            metaGUI.add(dataColumnList);
            // The current filter column is preselected only if the wrapped storage lists it;
            // otherwise the selection is cleared.
            dataColumnList.setSelectedItem(Arrays.asList(dataColumnNames).contains(filterColumnName) ? filterColumnName : null);

            dataColumnList.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                    // Ignores selection events fired while the combo box is being built or
                    // repopulated.
                    if (!metaGUIIsActive) {
                        return;
                    }
                    if (getDataStorage() != null
                            && getDataStorage().getDefaultDataTableModel() != null) {
                        // The combo position is mapped to a column through getRealColumnName of
                        // the wrapped storage's default table model, which assumes the combo lists
                        // columns in that model's order; a cleared selection (-1) changes nothing
                        // but still fires the change event.
                        int index = ((JComboBox) e.getSource()).getSelectedIndex();
                        if (index >= 0) {
                            setFilterColumnName(getDataStorage().getDefaultDataTableModel().getRealColumnName(index));
                        }
                        AnimationDSEventManager.fireChangedAnimation(MonoValuedFilterDataStorage.this);
                    }
                }
            });

        // Toggling the box only flips keepPreviousValues; the next getFilteredData call then
        // starts appending to the list it returned last.
        JCheckBox checkKeepPreviousValues = new JCheckBox(i18n.get(this, "keepPreviousValues", "<html>Keep<br>Previous<br>Values</html>"));
        checkKeepPreviousValues.setSelected(keepPreviousValues);
        checkKeepPreviousValues.addActionListener(new ActionListener() {
         

        	@Override
        	public void actionPerformed(ActionEvent arg0) {
        		setKeepPreviousValues(checkKeepPreviousValues.isSelected());
        		
        	}
        });
        metaGUI.add(checkKeepPreviousValues);

      
            Debug.message("Animation", "[MonoValuedFilterDataStorage] GET METAGUI " + metaGUI.hashCode() + " \"" + filterColumnName + "\" " + Arrays.asList(dataColumnNames).contains(filterColumnName));
            // Set only after all listeners are attached, so the preselection above triggers no
            // column change.
            metaGUIIsActive = true;


        }


        return metaGUI;
    }

    /**
     * A null filter reselects the current filterColumnName by its position, an empty filter clears
     * the selection, and any other string is selected by value; the items come from the inherited
     * dataColumnNames, not the wrapped storage's table model.
     */
    public void updateMetaGUI(String filter) {


        if (metaGUI == null) {
            return;
        }
        metaGUIIsActive = false;
        dataColumnList.removeAllItems();
        int index = -1;
        int i = 0;
        if (dataColumnNames != null) {
            for (String s : dataColumnNames) {
                dataColumnList.addItem(s);
                if (s.equals(filterColumnName)) {
                    index = i;
                }
                i++;
            }
        }
        if (filter == null) {
            dataColumnList.setSelectedIndex(index);
        } else {
            dataColumnList.setSelectedItem("".equals(filter) ? null : filter);
        }

        metaGUIIsActive = true;
        Debug.message("Animation", "[MonoValuedFilterDataStorage] UPDATE METAGUI " + metaGUI.hashCode() + " \"" + filter + "\" \"" + filterColumnName + "\", index: " + index);
    }

    public boolean isOnTop() {
        // True when this storage feeds a display layer directly rather than another storage.
        return (getDataStorageListener() instanceof SimpleDataDisplayLayer);
    }

    /**
     * Pourquoi ajout d'une autre method ave getLayerName defini dans
     * LeafDataStorage On à besoin pour mettre le control à coupe dans les
     * Animation
     */
    public String getFullName() {
        return getLayer().getName();
    }

    public boolean isSet() {

        // A filter counts as set once a non-empty column name exists, whatever the selected value.
        return (getFilterColumnName() != null) && !("".equals(getFilterColumnName()));

    }

    public void updateValueLabel() {
        if (valueLabel != null) {
            valueLabel.setText(filterColumnValue);
        }
    }

    public void updateColumnLabel() {
        if (columnLabel != null) {
            columnLabel.setText(filterColumnName);
        }
    }

    public String getVariableValueAsString() {
        return getVariableValueAsString("=");
    }

    public String getVariableValueAsString(String sep) {
        // With column "year", value "1990" and the default separator this gives "year=1990".
        return filterColumnName + sep + filterColumnValue;
    }
}
