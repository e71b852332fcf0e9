/*
 * Drives a timed animation over one or more filter data storages. It collects the key values
 * common to all of them, sorted by a configurable comparator, and on each timer tick applies the
 * next value as the filter of every storage and refreshes the legend. The chain stays in step with
 * its MetaAnimator, which broadcasts selection events to every chain, and with an optional slave
 * chain that runs through all its values for each master value. Storages named in properties are
 * held pending in a layer-to-ranks map until they can be resolved and added.
 */
package fr.lorvetor.openmap.animation;

import com.bbn.openmap.Layer;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.animation.gui.AnimationDSChainPanel;
import fr.lorvetor.openmap.dataStorage.AnimationDataStorageListener;
import fr.lorvetor.openmap.dataStorage.DataStorageIteratorAdapter;
import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;
import fr.lorvetor.openmap.dataStorage.SortDataStorage;
import fr.lorvetor.openmap.dataStorage.gui.AdaptorButtonArray;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.util.ValueComparatorFactory;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class AnimationDSChain implements AnimationDataStorageListener, AnimationDSChainListener {

    /**
     * Storages filtered together; every step sets the same value on each of them.
     */
    private ArrayList<MonoValuedFilterDataStorage> animationDatastorages;
    private AnimationDSChainPanel gui;
    /**
     * Sorted key values shared by the storages, in comparator order; null until refreshValues
     * first runs, and an empty array when no storage has key values.
     */
    private String[] _values;
    private SortDataStorage.Format sortingFormat = SortDataStorage.Format.STRING;
    private boolean ascSort = true;
    /**
     * Must match the order of _values, since getIndexOfValue binary-searches with it;
     * refreshValues and sortValues rebuild both together.
     */
    protected Comparator<String> comparator;

    private MetaAnimator metaAnimator;

    /**
     * Fires nextValueAction after each delay; it is created with a zero delay that is set later in
     * milliseconds.
     */
    private Timer timer;
    
    private AbstractAction nextValueAction;
    
    /**
     * Position of the applied value in _values, or -1 when none applies; it also becomes -1 when
     * nextStep(String) gets a value that is not in the array.
     */
    private int currentIndex = 0;
    private String name;
    
    /**
     * The slave is stepped through all its values for each master value; a chain that has a master
     * refuses to start its own timer.
     */
    private AnimationDSChain slave;
    private AnimationDSChain master;
    
    /**
     * Pending storages read from properties: a layer name mapped to space-separated ranks,
     * resolved later by addAnimationsToAdd.
     */
    private HashMap<String, String> animationsToAdd = new HashMap<String, String>();
    
    public static String listAnimationsPropertyString = "listAnimations";
    public static String layersList = "layersList";
    public static String delayPropertyString = "delay";
    public static String isSlavePropertyString = "isSlave";

    /**
     * Set when the slave has reached its end, so the master advances on the next tick; it starts
     * true so that the first tick also steps the master.
     */
    boolean mustDoNextStep = true;
    
    public AnimationDSChain(MetaAnimator ma, String name) {
        metaAnimator = ma;
        this.name = name;
        animationDatastorages = new ArrayList<MonoValuedFilterDataStorage>();
        nextValueAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AnimationDSChain.this.nextValue();
            }
        };
        timer = new Timer(0,getNextValueAction());
    }

    /**
     * Clears the filter on every storage and points currentIndex at the no-filter entry, or at -1
     * if that entry is absent or there are no values; the emptiness check is needed because
     * getIndexOfValue reads the last element.
     */
    private void resetAnimationDatastorages() {
        for (MonoValuedFilterDataStorage ads : animationDatastorages) {
            ads.setFilterColumnValue(MonoValuedFilterDataStorage.noFilter);
        }
        currentIndex = (getValues() != null && getValues().length != 0) ? getIndexOfValue(MonoValuedFilterDataStorage.noFilter) : -1;
        getMetaAnimator().refreshLegendLayer();
        if (gui != null) {
            gui.updateSelectedValue(MonoValuedFilterDataStorage.noFilter);
        }
    }

    /**
     * Adds a storage, tells the MetaAnimator so other chains can react, and recomputes the common
     * values; refreshValues creates the panel through getToolGUI, so the refresh below runs even
     * on the first add.
     */
    public void addAnimationDataStorage(MonoValuedFilterDataStorage ads) {
        Debug.message("Animation","** AnimationDSchain " + this + " addAnimationDataStorage 0 " + ads);
        animationDatastorages.add(ads);
        metaAnimator.fireAnimationDSSelected(this, ads);
        refreshValues();
        if (gui != null) {
            Debug.message("Animation","** AnimationDSchain " + this + " refresh gui ");
            gui.refresh();
        }
    }

    /**
     * Mirror of addAnimationDataStorage; other chains receive the unselected event and may offer
     * the storage again.
     */
    public void removeAnimationDataStorage(MonoValuedFilterDataStorage ads) {
        animationDatastorages.remove(ads);
        metaAnimator.fireAnimationDSUnselected(this,ads);
        fireRefreshRemoveButtons();
        refreshValues();
        if (gui != null) {
            gui.refresh();
        }
    }

    public ArrayList<MonoValuedFilterDataStorage> getAnimationDatastorages() {
        return animationDatastorages;
    }

    /**
     * Also true for a storage still pending in animationsToAdd, so it counts as taken before it is
     * resolved.
     */
    public boolean containsAnimationDatastorage(MonoValuedFilterDataStorage ads) {
        if (animationDatastorages.contains(ads)) return true;
        Debug.message("Animation","[AnimationDSchain] searching for " + ads + " in animationsToAdd: " + animationsToAdd);
        return isAnimationToAdd(ads);
    }

    /**
     * The panel is built on the first request and sorted once.
     */
    public AnimationDSChainPanel getGUI() {
        if (gui == null) {
            gui = new AnimationDSChainPanel(this);
            gui.sort();
        }
        return gui;
    }
    
    public JComponent getToolGUI() {
        return getGUI().getToolGUI();
    }
    
    public String[] getValues() {
        return _values;
    }

    protected String getValueAt(int i) {
        return _values[i];
    }

    /**
     * recherche dichotomique de l'indice de la valeur v ds les valeurs
     */
    protected int getIndexOfValue(String v) {
        // Lower-bound search: the loop narrows to the first index whose value is not below v, then
        // checks for equality. With values a,b,c and v=b, m=1 gives hight=1, then m=0 gives low=1,
        // and index 1 is returned; a missing value gives -1. The array must be non-empty and
        // sorted by comparator.
        int low = 0;
        int hight = _values.length - 1;

        while (low < hight) {
            int m = (low + hight) / 2;
            if (comparator.compare(_values[m], v) < 0) {
                low = m + 1;
            } else {
                hight = m;
            }
        }

        return (comparator.compare(_values[hight], v) == 0) ? hight : -1;

    }

    /**
     * A storage can take part only if it has a non-empty filter column name and key values.
     */
    public static boolean isValid(MonoValuedFilterDataStorage ads) {
        return (ads.getFilterColumnName() != null && !ads.getFilterColumnName().equals("") && ads.getKeyValues() != null);
    }

    /**
     * Rebuilds the comparator and _values as the intersection of key values. The first storage
     * with key values supplies the candidates, and each candidate is kept only if every other
     * storage with key values also contains it; storages without key values are ignored.
     */
    void refreshValues() {
        comparator = ValueComparatorFactory.createComparator(sortingFormat, ascSort);
        TreeSet<String> values = new TreeSet<String>(comparator);
        // if ads0 has a valid variable, we add its values ...
        MonoValuedFilterDataStorage ads0 = null;
        for (MonoValuedFilterDataStorage ads : animationDatastorages) {
            if (ads.getKeyValues() != null) {
                ads0 = ads;
                break;
            }
        }
        if (ads0 == null) {	// there is no valid AnimationDatastorage
        } else {            // we can now compute the values to add
            for (String val : ads0.getKeyValues()) {
                boolean toAdd = true;
                for (MonoValuedFilterDataStorage ads : animationDatastorages) {
                    if (ads != ads0
                            && ads.getKeyValues() != null && ads.getIndexOfKeyValue(val) < 0) {
                        toAdd = false;
                        break;
                    }
                }
                if (toAdd) {
                    values.add(val);
                }
            }
        }
        // With no storage holding key values this yields an empty array, which isReady still
        // reports as ready.
        _values = values.toArray(new String[values.size()]);
        // Getting the tool panel also creates the chain panel if it does not exist yet.
        getToolGUI().setVisible(true);
    }

    /**
     * Re-sorts the current values after a format or direction change, then clears all filters
     * because the old currentIndex no longer points at the same value.
     */
    public void sortValues() {
        if (_values == null) {
            return;
        }
        comparator = ValueComparatorFactory.createComparator(sortingFormat, ascSort);
        TreeSet<String> values = new TreeSet<String>(comparator);
        for (String v : _values) {
            values.add(v);
        }
        _values = values.toArray(new String[values.size()]);
        resetAnimationDatastorages();
    }

    /**
     * Called when a storage is deleted elsewhere: the chain drops it, refreshes its values and
     * panels, and removes itself once it is empty.
     */
    @Override
    public void animationRemoved(MonoValuedFilterDataStorage ads) {
        animationDatastorages.remove(ads);
        refreshValues();
        if (gui != null) {
            gui.refresh();
            gui.removeAnimationFromGUI(ads);
        }
        
        fireRefreshRemoveButtons();
        // Keeps at least one chain: an empty chain is removed only while the MetaAnimator holds
        // more than one.
        if (animationDatastorages.isEmpty() 
                && metaAnimator.getNbChain() > 1) {
            metaAnimator.removeChain(this);
        }
    }
    
    @Override
    public void animationAdded(MonoValuedFilterDataStorage ads) {
        Debug.message("Animation","=== AnimationDSChain.animationAdded(" + ads + " to gui @"+((gui ==null)?0:gui.hashCode() ));
        if (gui != null) {
            gui.addAnimationGUI(ads);
        } 
    }

    @Override
    public void animationChanged(MonoValuedFilterDataStorage ads) {
        refreshValues();
        if (gui != null) {
            gui.refresh();
        }
    }

    public MetaAnimator getMetaAnimator() {
        return metaAnimator;
    }

    /**
     * The delay is exposed in seconds while the Timer keeps milliseconds; the properties store the
     * raw millisecond value.
     */
    public int getDelay() {
        return timer.getDelay() / 1000;
    }

    public void setDelay(int delay) {
        timer.setDelay(delay * 1000);
    }

    /**
     * The next step then lands on index 1, since nextStep increments before reading.
     */
    public void rewind() {
        currentIndex = 0;
    }

    public void start() {
        if (isSlave()) {
            System.err.println("[Animation] can't start a slave");
            return;
        }
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    /**
     * Returns true while the end is not reached. With a slave, the master steps only on the first
     * tick, after the slave has reached its end, or when its own index is invalid or on the
     * no-filter entry; the slave steps on every tick. Example with master A,B, slave x,y and both
     * indexes at -1: the ticks give A-x, A-y, B-x, B-y, and the fourth returns false.
     */
    public boolean nextValue() {
        // we return true if the end is not reached
        if (getValues() == null || getValues().length == 0) {
            return false;
        }
        if (getSlave() == null) { 
            return nextStep();
        }
        // (currentIndex < getValues().length - 1) guarantees to make a final step
        // followed by the final no filter step
        if (mustDoNextStep || currentIndex < 0 || currentIndex >= getValues().length
                || MonoValuedFilterDataStorage.noFilter.equals(getValueAt(currentIndex))) {
            nextStep();
        }
        turnCascadeIcon();
        // A false from the slave means it hit its last value, so the master advances on the next
        // tick.
        mustDoNextStep = !getSlave().nextValue();
        if (gui != null) {
            gui.refresh();
        }
        // The end is reached only when the slave has just ended and the master sits on its last
        // value.
        return !mustDoNextStep || currentIndex < getValues().length-1;
    }
    
    /**
     * Advances with wrap-around to 0, steps over the no-filter entry, applies the value, and
     * returns false when it lands on the last index.
     */
    private boolean nextStep() {
        // we return true if the end is not reached
        if (++currentIndex >= getValues().length) {
            currentIndex = 0;
        }
        String val = getValueAt(currentIndex);
        // The no-filter entry is stepped over during animation; a single skip suffices because the
        // TreeSet leaves at most one copy of it in _values.
        if (MonoValuedFilterDataStorage.noFilter.equals(val)) {
            if (++currentIndex >= getValues().length) {
                currentIndex = 0;
            }
            val = getValueAt(currentIndex);
        }

        if (gui != null) {
            gui.updateSelectedValue(val);
        }
        // Re-derives currentIndex by search, which gives the same index here since val came from
        // _values.
        nextStep(val);

        if (currentIndex == getValues().length -1 ) {
            return false;
        }
        return true;
    }
    
    /**
     * Also usable directly to jump to a value: sets the index by search (-1 if absent) and applies
     * the value as the filter on every storage.
     */
    public void nextStep (String value) { 
        currentIndex = getIndexOfValue(value);

        for (MonoValuedFilterDataStorage ads : animationDatastorages) {
            ads.setFilterColumnValue(value);
        }
        getMetaAnimator().refreshLegendLayer();
        
    }

    /**
     * Null when no value applies, for example after a reset to -1 or before any values exist.
     */
    public String getCurrentValue() {
        if (_values == null
                || _values.length == 0
                || currentIndex < 0 || currentIndex >= _values.length) {
            return null;
        }
        return getValueAt(currentIndex);
    }

    public AbstractAction getNextValueAction() {
        return nextValueAction;
    }

    /**
     * Removes from the end so index positions stay valid while each removal shrinks the list; each
     * removal fires an unselected event.
     */
    public void delete() {
        
        for (int i = animationDatastorages.size() - 1; i >= 0; i--) {
            removeAnimationDataStorage(animationDatastorages.get(i));
        }
        metaAnimator.removeChain(this);
    }
    
    public String getName() {
        return name;
    }

    /**
     * Wraps the layer's current data storage in a new filter storage built by reflection, installs
     * it as the layer's iterator and notifies the layer. It returns null for a null layer, for a
     * non-thematic layer (after an error dialog), and for reflection failures, which are logged.
     */
    public MonoValuedFilterDataStorage addAnimationToLayer(Layer l) {
        if (l == null) {
            return null;
        }
        try {
            ThematicDataDisplayLayer layer = null;
            try {
                layer = (ThematicDataDisplayLayer) l;
                
                MonoValuedFilterDataStorage ds = 
                   (MonoValuedFilterDataStorage) 
                            AdaptorButtonArray.getDataStorageConstructor(MonoValuedFilterDataStorage.class.getName())
                            .newInstance(l, layer.getDataStorageIterator().getDataStorage());
                // From here the layer draws through the filter storage, so filter values set by
                // the chain change its display.
                layer.setDataStorageIterator(new DataStorageIteratorAdapter(ds));
                layer.dataStorageEvent(ds);
                return ds;
            } catch (ClassCastException e) {
                JOptionPane.showMessageDialog(gui, "Impossible to add an animation to " + l.getName(), "Bad layer", JOptionPane.ERROR_MESSAGE);
                 return null;
            }
        } catch (InstantiationException ex) {
            Logger.getLogger(AnimationDSChain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(AnimationDSChain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(AnimationDSChain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(AnimationDSChain.class.getName()).log(Level.SEVERE, null, ex);
            System.err.println("Caused by: ");
            ex.getCause().printStackTrace();
        }
        return null;
    }

    public int getSize() {
        return animationDatastorages.size();
    }

    /**
     * Fired on every chain when any chain takes a storage: each chain clears all its filters, and
     * the other chains drop the storage from their panels so it is offered in one chain only.
     */
    @Override
    public void animationDSSelected(AnimationDSChain source, MonoValuedFilterDataStorage ads) {
        resetAnimationDatastorages();
        if (gui != null) {
            if (this != source) gui.removeAnimationFromGUI(ads);
            gui.updateSelectedValue(MonoValuedFilterDataStorage.noFilter);
        }
    }

    /**
     * Other chains offer the released storage again.
     */
    @Override
    public void animationDSUnselected(AnimationDSChain source, MonoValuedFilterDataStorage ads) {
        if (gui != null && this != source) {
            gui.addAnimationGUI(ads);
        }
    }

    public AnimationDSChain getSlave() {
        return slave;
    }

    /**
     * Sets only one side of the link; AnimationDSChainCascade.connect sets both the slave and the
     * master.
     */
    public void setSlave(AnimationDSChain _slave) {
        this.slave = _slave;
    }
    public AnimationDSChain getMaster() {
        return master;
    }

    public void setMaster(AnimationDSChain _master) {
        this.master = _master;
        if (gui != null) gui.setEnabledParametersGUI(true);
    }

    /**
     * A chain is a slave exactly when it has a master; start refuses to run a slave, which is
     * driven by its master's nextValue instead.
     */
    public boolean isSlave() {
        return master != null;
    }

    public boolean isRunning() {
        return timer.isRunning();
    }
    
    
    /**
     * Reads the delay in milliseconds and the pending layers. layersList holds space-separated
     * layer names, and each name has its own key holding space-separated ranks. Empty names, such
     * as the one before the leading space written by getProperties, are skipped.
     */
    public void setProperties(String prefix, Properties props) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        timer.setDelay(Integer.parseInt(props.getProperty(prefix + delayPropertyString,"0")));
        
        String layersString = props.getProperty(prefix+layersList, "");
        animationsToAdd.clear();
        if (layersString == null) return;
        String[] layers = layersString.split(" ");
        
        for (String l:layers) {
            if (l.equals("")) continue;
            String ranks = props.getProperty(prefix+l, "");
            animationsToAdd.put(l,props.getProperty(prefix+l,ranks));
        }
        Debug.message("Animation","[AnimationDSChain] setProperties, animationsToAdd= " + animationsToAdd + " =");
    } 
    
    /**
     * Shows the tool panel only once every pending storage has been resolved.
     */
    public void addAnimationsToAddAndSetToolGUIVisibility() {
        if (addAnimationsToAdd()) {
            setToolGuiVisibleIfNecessary();   
        }
    }

    // returns true iff all animation have been found in the data storage
    protected boolean addAnimationsToAdd() {
        // Stops at the first rank that does not resolve or is not an integer. Storages added
        // before that point stay added and the pending map is kept; the map is cleared only after
        // every rank was found.
        if (animationsToAdd.isEmpty()) {
            return true;
        }
        for (String l : animationsToAdd.keySet()) {
            String[] ranks = animationsToAdd.get(l).split(" ");
            for (String r:ranks) {
                try {
                    MonoValuedFilterDataStorage anim = metaAnimator.findAnimationDataStorage(l, Integer.parseInt(r));
                    Debug.message("Animation","[AnimationDSChain]  adding " + l + "." + r + " : " + anim);
                    if (anim != null) {
                        addAnimationDataStorage(anim);  
                    }
                    else {
                        return false;
                    }
                } catch (NumberFormatException ex) {
                    System.err.println("***Error adding filter to anim chain " + l + " " + r );
                    return false;
                }
            }

        }
        animationsToAdd.clear();
        return true;
    }

    /**
     * Matches resolved pending storages against ads by identity; an unparsable rank ends the
     * search with false.
     */
    protected boolean isAnimationToAdd(MonoValuedFilterDataStorage ads) {
        if (animationsToAdd.isEmpty()) {
            return false;
        }
        for (String l : animationsToAdd.keySet()) {
            String[] ranks = animationsToAdd.get(l).split(" ");
            for (String r:ranks) {
                try {
                    MonoValuedFilterDataStorage anim = metaAnimator.findAnimationDataStorage(l, Integer.parseInt(r));
                    Debug.message("Animation","[AnimationDSChain]  testing " + l + "." + r + " : " + anim);                    
                    if (anim != null && anim == ads) {
                        return true;
                    }
                } catch (NumberFormatException ex) {
                    System.err.println("***Error  testing anim chain " + l + " " + r );
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The tool panel is visible only when the chain has storages and its values have been
     * computed.
     */
    protected void setToolGuiVisibleIfNecessary() {
        Debug.message("Animation","** " + this + "setToolVisible " + (animationDatastorages.size() > 0) + "  && " + (_values != null));
        getToolGUI().setVisible(animationDatastorages.size() > 0 && _values != null);
    }

    /**
     * Writes the delay in milliseconds, the slave flag, and, for each layer, the ranks of its
     * chained storages within that layer's animation storage list. Example: storages at positions
     * 0 and 2 of layer L give L = "0 2" and layersList = " L"; the leading space is skipped on
     * reading.
     */
    public Properties getProperties(String prefix, Properties props) {
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        HashMap<String, String> animationPerLayers = new HashMap<String, String>();
        props.put(prefix + delayPropertyString, String.valueOf(timer.getDelay()));
        props.put(prefix + isSlavePropertyString, String.valueOf(isSlave()));
        for (MonoValuedFilterDataStorage ads : animationDatastorages) {
            ThematicDataDisplayLayer layer = ads.getLayer();
            String indexes = animationPerLayers.get(layer.getName());
            if (indexes == null) {
                indexes = "";
            } else {
                indexes = indexes + " ";
            }

            indexes = indexes + String.valueOf(layer.getDataStorageIterator().getDataStorage().
                                                getAnimationDataStorageList().
                                                        indexOf(ads));
            
            animationPerLayers.put(layer.getName(), indexes);
        }
        String animatedLayers = "";
        // Layer order follows HashMap iteration and is not fixed.
        for (String key : animationPerLayers.keySet()) {
            String ranks = animationPerLayers.get(key);
            if (ranks == null) {
                continue;
            }
                animatedLayers = animatedLayers+" "+key;
            props.put(prefix + key, ranks);
        }
        props.put(prefix + layersList, animatedLayers);
        return props;
    }

    /**
     * Each storage's value is followed by an underscore, the last one included.
     */
    public String getVariablesValuesAsString() {
        StringBuffer ret = new StringBuffer();
        for (MonoValuedFilterDataStorage filterDS : animationDatastorages) {
            ret.append(filterDS.getVariableValueAsString());
            ret.append('_');
        }
        return ret.toString();
    }

    /**
     * One string per storage, in chain order, each built with the given separator.
     */
    public ArrayList<String> getVariablesValuesAsArrayOfString(String sep) {
        ArrayList<String> ret = new ArrayList<String>();
        for (MonoValuedFilterDataStorage filterDS : animationDatastorages) {
            ret.add(filterDS.getVariableValueAsString(sep));
        }
        return ret;
    }

    public SortDataStorage.Format getSortingFormat() {
        return sortingFormat;
    }

    public void setSortingFormat(SortDataStorage.Format f) {
        sortingFormat = f;
    }

    public boolean getAcSort() {
        return ascSort;
    }

    public void setAscSort(boolean a) {
        ascSort = a;
    }

    /**
     * Asks the MetaAnimator to refresh; refreshRemoveButtons below updates only this chain's
     * panel.
     */
    public void fireRefreshRemoveButtons() {
       metaAnimator.fireRefreshRemoveButtons();
    }

    public void refreshRemoveButtons() {
        if( gui != null) {
            gui.refreshRemoveButtons();
        }
    }

    /**
     * Set by the AnimationDSChainCascade constructor when this chain is its master; nextValue uses
     * it to turn the cascade icon.
     */
    private AnimationDSChainCascade cascade = null;
    void setCascade(AnimationDSChainCascade cascade) {
        this.cascade = cascade;
    }

    void turnCascadeIcon() {
        if (cascade != null) cascade.turnIcon();
    }

    /**
     * True once values have been computed, even if there are none.
     */
    public boolean isReady() {
        return getValues() != null;
    }
    
}
