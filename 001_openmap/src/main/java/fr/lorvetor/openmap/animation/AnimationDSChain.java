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
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * A <u>chain</u> for animation.<br/>
 * The AnimationDSChain can gather multiple Animated DS (eg: a year filter and a
 * season filter) and then displays them in the same animation.<br/>
 * Use slave/master property of chains, as mecanism to make cascading effects
 * with AnimationDSs.<br/>
 * <ul>
 * <li>
 * master/slave:</li>
 * <ul>
 * <li>
 * master is the driver, it controls the slave and can do nextstep.</li>
 * <li>
 * the slave can not start, it waits the master's tick.</li>
 * </ul>
 * </ul>
 * Timer-play/stop make, successively:
 * <ul>
 * <li>
 * the current animateds values is set to no-filter
 * <li>
 * nextvalue does:
 * <ul>
 * <li>
 * nextStep in animations values
 * <li>
 * update display (layer)
 * <li>
 * update legend layer
 * <li>
 * update GUI in the left-panel
 * </ul>
 * </ul>
 * 
 */
public class AnimationDSChain implements AnimationDataStorageListener, AnimationDSChainListener {

	/**
	 * Every storage in this list gets the same filter value on each step.
	 */
	private ArrayList<MonoValuedFilterDataStorage> animationDatastorages;

	private AnimationDSChainPanel gui;
	/**
	 * Sorted by comparator with no duplicates. It is rebuilt only in refreshValues and sortValues,
	 * together with comparator, so the binary search in getIndexOfValue stays valid.
	 */
	private String[] _values; // values for the animation

	private SortDataStorage.Format sortingFormat = SortDataStorage.Format.STRING;

	private boolean ascSort = true;

	// value comparator used to sort _values
	protected Comparator<String> comparator;

	private MetaAnimator metaAnimator; // used to fire AnimationDSChainListener

	private Timer timer;
	private AbstractAction nextValueAction;

	/**
	 * -1 means no current value; getCurrentValue then returns null.
	 */
	private int currentIndex = 0;

	private String name;

	// For cascade
	private AnimationDSChain slave;
	private AnimationDSChain master;

	/** used to create filters from properties **/
	private HashMap<String, String> animationsToAdd = new HashMap<String, String>();

	public static String listAnimationsPropertyString = "listAnimations";
	public static String layersList = "layersList";

	public static String delayPropertyString = "delay";
	public static String isSlavePropertyString = "isSlave";

	/**
	 * Constructor.
	 * 
	 * @param ma
	 *            metaanimator
	 * @param name
	 *            name
	 */
	public AnimationDSChain(MetaAnimator ma, String name) {
		super();
		metaAnimator = ma;
		this.name = name;

		animationDatastorages = new ArrayList<MonoValuedFilterDataStorage>();
		nextValueAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				nextValue();
			}
		};

		// initial delay, only for quick initiation
		timer = new Timer(0, getNextValueAction());
	}

	// ///////////////////////////////////
	//
	// Animator-MaourirDS linking
	//
	// ///////////////////////////////////
	private void resetAnimationDatastorages() {
		// set to nofilter all structure
		for (MonoValuedFilterDataStorage ads : animationDatastorages) {
			ads.setFilterColumnValue(MonoValuedFilterDataStorage.noFilter);
		}
		// The empty check is needed because getIndexOfValue reads _values[-1] on an empty array.
		// The result is still -1 when noFilter is not among the values.
		currentIndex = (getValues() == null || getValues().length == 0 ? -1 : getIndexOfValue(MonoValuedFilterDataStorage.noFilter));
		getMetaAnimator().refreshLegendLayer();
		if (gui != null)
			gui.updateSelectedValue(MonoValuedFilterDataStorage.noFilter);

	}

	/**
	 * adds a new animator to this chain.
	 * 
	 * @param ads
	 */
	public void addAnimationDataStorage(MonoValuedFilterDataStorage ads) {

		Debug.message("Animation", "** AnimationDSchain " + this + " addAnimationDataStorage 0 " + ads);
		animationDatastorages.add(ads);
		metaAnimator.fireAnimationDSSelected(this, ads);

		refreshValues();

		if (gui != null) {
			Debug.message("Animation", "** AnimationDSchain " + this + " refresh gui ");
			gui.refresh();
		}
	}

	/**
	 * remove an animator to this chain. Used by metaanimator and animdspanel.
	 * 
	 * @param ads
	 */
	public void removeAnimationDataStorage(MonoValuedFilterDataStorage ads) {
		Debug.message("Animation", "--- AnimationDSchain " + this + " removeAnimationDataStorage " + ads);
		animationDatastorages.remove(ads);
		metaAnimator.fireAnimationDSUnselected(this, ads);
		refreshValues();

		if (gui != null)
			gui.refresh();

	}

	/**
	 * @return the ArrayList<MonoValuedFilterDataStorage> of this chain
	 */
	public ArrayList<MonoValuedFilterDataStorage> getAnimationDatastorages() {
		return animationDatastorages;
	}

	/**
	 * Tells if an animateds is already selected
	 * 
	 * @param ads
	 * @return true if ok
	 */
	public boolean containsAnimationDatastorage(MonoValuedFilterDataStorage ads) {
		if (animationDatastorages.contains(ads))
			return true;
		Debug.message("Animation", "[AnimationDSchain] searching for " + ads + " in animationsToAdd: " + this.animationsToAdd);
		return isAnimationToAdd(ads);

	}

	// ////////////////////////////////////
	//
	// GUI
	//
	// ////////////////////////////////////
	/**
	 * get GUI
	 * 
	 * @return AnimationDSChainPanel gui
	 */
	public AnimationDSChainPanel getGUI() {
		if (gui == null) {
			gui = new AnimationDSChainPanel(this);
			gui.sort(); // set ascsort and currentsorting
		}
		return gui;
	}

	public JComponent getToolGUI() {
		return getGUI().getToolGUI();
	}

	private void refreshGUI() {
		getGUI().refresh();
	}

	// /////////////////////////////////////////
	//
	// VALUES
	//
	// /////////////////////////////////////////

	/**
	 * get values
	 * 
	 * @return String[] values
	 */
	public String[] getValues() {
		return _values;
	}

	/**
	 * get the value at index i
	 * 
	 * @param i
	 *            index
	 * @return Object value at i
	 */
	protected String getValueAt(int i) {
		return _values[i];
	}

	/**
	 * Get the index of value v
	 * 
	 * @param v
	 *            Object value of field
	 * @return int index of object v
	 */
	protected int getIndexOfValue(String v) {
		// uses comparator
		int low = 0;
		// Lower-bound binary search; the array must be non-empty. Example: values {a,b,c} and v=b.
		// m=1 gives hight=1, then m=0 gives low=1, so the result is 1. A value that is absent
		// gives -1.
		int hight = _values.length - 1;
		while (low < hight) {
			int m = (low + hight) / 2;
			if (comparator.compare(_values[m], v) < 0)
				low = m + 1;
			else
				hight = m;
		}

		return (comparator.compare(_values[hight], v) == 0 ? hight : -1);

	}

	/**
	 * true if this DS is valid
	 * 
	 * @param ads
	 * @return true if ok
	 */
	static public boolean isValid(MonoValuedFilterDataStorage ads) {
		// Valid means a non-empty filter column name plus a non-null key value list.
		return ads.getFilterColumnName() != null && !ads.getFilterColumnName().equals("") && ads.getKeyValues() != null;
	}

	/**
	 * refresh the values for the animator.
	 * 
	 * @param ds
	 *            the DS which is the origin of modification,
	 */
	public void refreshValues(MonoValuedFilterDataStorage ds) {

		if (animationDatastorages.contains(ds)) {
			// current animator DS has been modified,update values
			refreshValues();
		}
	}

	/**
	 * Intern refresh values.
	 */
	void refreshValues() {

		Debug.message("Animation", "[AnimationDSChain] REFRESH VALUES");

		// The values are the key values of the first storage that has any, kept only if every
		// other storage with key values also contains them. noFilter is always kept. Example:
		// {noFilter,2000,2001} and {2001,2002} give {noFilter,2001}. If no storage has key values,
		// the result is an empty array, not null.
		comparator = ValueComparatorFactory.createComparator(sortingFormat, ascSort);
		TreeSet<String> values = new TreeSet<String>(comparator);
		MonoValuedFilterDataStorage ads0 = null;
		for (MonoValuedFilterDataStorage ads : animationDatastorages) {
			if (ads.getKeyValues() != null) {
				ads0 = ads;
				break;
			}
		}
		if (ads0 != null) {
			for (String val : ads0.getKeyValues()) {
				boolean toAdd = true;
				if (!MonoValuedFilterDataStorage.noFilter.equals(val))
					for (MonoValuedFilterDataStorage ads : animationDatastorages) {
						if (ads != ads0 && ads.getKeyValues() != null && ads.getIndexOfKeyValue(val) < 0) {
							toAdd = false;
							break;
						}
					}
				if (toAdd)
					values.add(val);
			}
		}

		_values = values.toArray(new String[values.size()]);
		refreshGUI();
		// This creates the GUI if it does not exist yet.
		getToolGUI().setVisible(true);
	}

	/**
	 * sort the values
	 */
	public void sortValues() {
		if (_values == null)
			return;
		// Run this after changing the sorting format or direction. Indices move, so the chain is
		// reset to noFilter.
		comparator = ValueComparatorFactory.createComparator(sortingFormat, ascSort);
		TreeSet<String> values = new TreeSet<String>(comparator);
		for (String v : _values) {
			values.add(v);
		}

		_values = values.toArray(new String[values.size()]);
		resetAnimationDatastorages();// not a good idea during animation
	}

	// ///////////////////////////////////
	//
	// ANIMATION DS LISTENER INTERFACE
	//
	// ///////////////////////////////////

	public void animationRemoved(
			MonoValuedFilterDataStorage ads) {
		Debug.message("Animation", "--- AnimationDSchain " + this + " animationRemoved " + ads);
		animationDatastorages.remove(ads);
		refreshValues();

		if (gui != null) {
			gui.refresh();
			gui.removeAnimationFromGUI(ads);
		}
		// An emptied chain removes itself unless it is the last chain left.
		if (animationDatastorages.isEmpty() && metaAnimator.getNbChain() > 1) {
			metaAnimator.removeChain(this);
		}
	}

	public void animationAdded(
			MonoValuedFilterDataStorage ads) {
		Debug.message("Animation", "=== AnimationDSChain.animationAdded(" + ads + " to gui @" + (gui == null ? 0 : gui.hashCode()));
		if (gui != null) {
			gui.addAnimationGUI(ads);
		}
	}

	public void animationChanged(MonoValuedFilterDataStorage ads) {
		refreshValues();
		if (gui != null) {
			gui.refresh();
		}
	}

	// ///////////////////////////////////////////////
	//
	// ANIMATOR ENGINE RELATED
	//
	// //////////////////////////////////////////////
	public MetaAnimator getMetaAnimator() {
		return metaAnimator;
	}

	/**
	 * get delay
	 * 
	 * @return int delay
	 */
	public int getDelay() {
		// Timer milliseconds are reported as whole seconds, truncated: 1500 ms gives 1.
		return timer.getDelay() / 1000;
	}

	/**
	 * set delay. delay is in the guis in <b>seconds</b> while in code it should
	 * be in <b>millisec</b>.
	 * 
	 * @param delay
	 */
	public void setDelay(int delay) {
		timer.setDelay(delay * 1000);
	}

	/**
	 * set currenIndex to 0.
	 */
	public void rewind() {
		currentIndex = 0;
		// Throws if there are no values.
		Debug.message("Animation", "Rewind " + this + " " + currentIndex + " val: " + getValueAt(currentIndex));
	}

	/**
	 * start animation algorithme. Only the master chain can be started, its
	 * slave will be started in cascade.
	 */
	public void start() {
		// A slave never runs its own timer; it advances only through its master's nextValue.
		if (isSlave()) {
			System.err.println("[Animation] can't start a slave");
			return;
		}
		timer.start(); // starts timer and nextvalue
	}

	/**
	 * stop the animation.
	 */
	public void stop() {
		timer.stop();
	}

	boolean mustDoNextStep = true;

	/**
	 * nextValue is the callback function for Timer for animation (see nextStep
	 * for other non thread-related usages). Called by the timer.
	 * 
	 * @return false if we reach the last value (and stop)
	 */
	public boolean nextValue() { // nextValue and nextStep are different
		// With a slave, the slave advances on every tick. The master advances only on the tick
		// after the slave reported its last value, or while the master sits on noFilter.
		// mustDoNextStep starts true, so the first tick moves the master.
		if (getValues() == null || getValues().length == 0)
			return false;
		if (getSlave() == null)
			return nextStep(); // return false if nomore value

		if (mustDoNextStep
				|| MonoValuedFilterDataStorage.noFilter.equals(getValueAt(currentIndex)))
			nextStep();
		// nextStep for master chain
		turnCascadeIcon();
		mustDoNextStep = !getSlave().nextValue();

		if (gui != null)
			gui.refresh();

		// Returns false only when the slave has just finished and the master is on its last value.
		return !mustDoNextStep || currentIndex < getValues().length - 1;
	}

	/**
	 * nextStep is a GUI callback function. For making the next step in the
	 * animation (see nextValue for the other thread-related usages).<br/>
	 * Compute the next value and execute a step of animation. This includes
	 * updates of fields and layer refresh (no timer).
	 * 
	 * @return false if we reach the last value (and stop)
	 */
	private boolean nextStep() {
		// Wraps to 0 after the last value. A single skip is enough because noFilter appears at
		// most once in _values. If noFilter is the only value, the step lands on it again.
		++currentIndex;
		if (currentIndex >= getValues().length)
			currentIndex = 0;

		String val = getValueAt(currentIndex);
		Debug.message("Animation", "**Animation nextStep " + this + " " + currentIndex + " val: " + val);
		if (MonoValuedFilterDataStorage.noFilter.equals(val)) {
			// skip this value so get next value
			++currentIndex;
			if (currentIndex >= getValues().length)
				currentIndex = 0;

			val = getValueAt(currentIndex);
		}
		Debug.message("Animation", "→ Animation nextStep " + this + " " + currentIndex + " val: " + val);
		if (gui != null)
			gui.updateSelectedValue(val);

		nextStep(val);
		// Returns false when the last value is reached; nothing here stops the timer.
		if (currentIndex == getValues().length - 1)
			return false;
		return true;
	}

	/**
	 * Set the specified index to each animateds if necessary, manage layers
	 * display policy and display layers of new Index. Animation next step <i>is
	 * not a thread operation</i>, so don't fear that call.
	 * 
	 * @param value
	 *            the new value in the list
	 */
	public void nextStep(String value) {
		// Becomes -1 if the value is not among _values. The filter is still applied to every
		// storage.
		currentIndex = getIndexOfValue(value);
		for (MonoValuedFilterDataStorage ads : animationDatastorages)
			ads.setFilterColumnValue(value);
		getMetaAnimator().refreshLegendLayer();// fires
	}

	/**
	 * get current index value
	 * 
	 * @return Object current index value
	 */
	public String getCurrentValue() {
		if (_values == null || _values.length == 0 || currentIndex < 0 || currentIndex >= _values.length)
			return null;
		return getValueAt(currentIndex);
	}

	/**
	 * get NextValueAction
	 * 
	 * @return nextValueAction
	 */
	public AbstractAction getNextValueAction() {
		return nextValueAction;
	}

	/**
	 * Delete this animation chain.
	 */
	public void delete() {
		// iterate backwards, as each call removes the element from the list
		for (int i = animationDatastorages.size() - 1; i >= 0; i--) {
			removeAnimationDataStorage(animationDatastorages.get(i));
		}

		metaAnimator.removeChain(this);
	}

	/**
	 * get name.
	 * 
	 * @return the name of the animator
	 */
	public String getName() {
		return name;
	}

	public MonoValuedFilterDataStorage addAnimationToLayer(Layer l) {
		if (l == null)
			return null;
		try {
			// transform in a thematic ds layer
			ThematicDataDisplayLayer layer = null;
			try {
				layer = (ThematicDataDisplayLayer) l;
				// Built by reflection from the layer and its current data storage. The new storage
				// then becomes the layer's iterator, so the layer shows the filtered data.
				MonoValuedFilterDataStorage ds = (MonoValuedFilterDataStorage) AdaptorButtonArray.getDataStorageConstructor(
						MonoValuedFilterDataStorage.class.getName()).newInstance(l, layer.getDataStorageIterator().getDataStorage());

				// try to put it to iterator, so it is possible to link it to a
				// layer's iterator
				layer.setDataStorageIterator(new DataStorageIteratorAdapter(ds));
				// refresh carte for animation ds
				layer.dataStorageEvent(ds);
				return ds;
			} catch (ClassCastException e) {
				JOptionPane.showMessageDialog(gui, "Impossible to add an animation to " + l.getName(), "Bad layer", JOptionPane.ERROR_MESSAGE);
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

	/**
	 * get size (number of animationDS here)
	 * 
	 * @return int size
	 */
	public int getSize() {
		return animationDatastorages.size();
	}

	public void animationDSSelected(
			AnimationDSChain source,
			MonoValuedFilterDataStorage ads) {
		// DS selected elsewhere, must decrement in this chain
		// also for source: the filter has been changed
		resetAnimationDatastorages();
		if (gui != null) {
			// remove DS from guis of other chains
			if (this != source) {
				gui.removeAnimationFromGUI(ads);
			}
			gui.updateSelectedValue(MonoValuedFilterDataStorage.noFilter);
		}
	}

	public void animationDSUnselected(AnimationDSChain source, MonoValuedFilterDataStorage ads) {
		if (gui != null && this != source)
			gui.addAnimationGUI(ads);
	}

	// *****************************************
	//
	// MASTER SLAVE, CASCADING EFFECTS
	//
	// *****************************************
	/**
	 * get Slave animation chain
	 * 
	 * @return slave
	 */
	public AnimationDSChain getSlave() {
		return slave;
	}

	/**
	 * set slave
	 * 
	 * @param slave
	 *            animation chain
	 */
	public void setSlave(AnimationDSChain slave) {
		this.slave = slave;
	}

	/**
	 * get master
	 * 
	 * @return master
	 */
	public AnimationDSChain getMaster() {
		return master;
	}

	/**
	 * set master
	 * 
	 * @param master
	 *            animation chain
	 */
	public void setMaster(AnimationDSChain master) {
		this.master = master;
		if (gui != null)
			gui.setEnabledParametersGUI(true);
	}

	/**
	 * tells if it is a slave
	 * 
	 * @return true if ok
	 */
	public boolean isSlave() {
		return master != null;
	}

	public boolean isRunning() {
		return timer.isRunning();
	}

	// ************************************************
	//
	// PROPERTIES
	//
	// ************************************************
	/**
	 * set properties
	 * 
	 * @param prefix
	 *            for property
	 * @param props
	 *            properties
	 */
	public void setProperties(String prefix,
			Properties props) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		// Stored in milliseconds, unlike setDelay, which takes seconds. A non-numeric value throws
		// NumberFormatException.
		timer.setDelay(Integer.parseInt(props.getProperty(prefix + delayPropertyString, "0")));
		String layersString = props.getProperty(prefix + layersList, "");

		animationsToAdd.clear();
		if (layersString == null)
			return;
		// The list holds space-separated layer names, each with its own property of
		// space-separated ranks, for example "0 2". The empty entries come from the leading space
		// that getProperties writes.
		String[] layers = layersString.split(" ");
		for (String l : layers) {
			if (!l.equals("")) {
				String ranks = props.getProperty(prefix + l, "");
				animationsToAdd.put(l, props.getProperty(prefix + l, ranks));
			}
		}
		Debug.message("Animation",
				"[AnimationDSChain] setProperties, animationsToAdd= " + animationsToAdd + " =");
	}

	/**
	 * add animationsToAdd and set the visibility of the tool gui
	 */
	public void addAnimationsToAddAndSetToolGUIVisibility() {
		if (addAnimationsToAdd())
			setToolGuiVisibleIfNecessary();
	}

	/**
	 * add all the animationsToAdd to animations in metaanimator. This method
	 * must be called by the metaanimator, when all the chains and AdsorButtons
	 * have been created.
	 * 
	 * @return true if ok
	 */
	protected boolean addAnimationsToAdd() {
		// The map is cleared only once every rank resolves, so a call made before the layers are
		// loaded returns false and leaves the list for a later call.
		if (animationsToAdd.isEmpty())
			return true;
		for (String l : animationsToAdd.keySet()) {
			String[] ranks = animationsToAdd.get(l).split(" ");
			for (String r : ranks)
				try {
					// A rank is the storage's index in its layer's animation storage list, as
					// written by getProperties.
					MonoValuedFilterDataStorage anim = metaAnimator.findAnimationDataStorage(l, Integer.parseInt(r));
					Debug.message("Animation", "[AnimationDSChain]  adding " + l + "." + r + " : " + anim);
					if (anim != null)
						addAnimationDataStorage(anim);// ***attention here ca refresh values
					else {
						return false; // animations no yet loaded, don't use it
					}
				} catch (NumberFormatException ex) {
					System.err.println("***Error adding filter to anim chain " + l + " rank '" + r + "' ranks was: " + animationsToAdd.get(l));
					return false;
				}
		}
		animationsToAdd.clear();
		return true;
	}

	protected boolean isAnimationToAdd(MonoValuedFilterDataStorage ads) {
		if (animationsToAdd.isEmpty())
			return false;
		for (String l : animationsToAdd.keySet()) {
			String[] ranks = animationsToAdd.get(l).split(" ");
			for (String r : ranks)
				try {
					MonoValuedFilterDataStorage anim = metaAnimator.findAnimationDataStorage(l, Integer.parseInt(r));
					Debug.message("Animation", "[AnimationDSChain]  testing " + l + "." + r + " : " + anim);
					if (anim != null && anim == ads)
						return true;
				} catch (NumberFormatException ex) {
					System.err.println("***Error  testing anim chain " + l + " rank '" + r + "' ranks was: " + animationsToAdd.get(l));
					return false;
				}
		}
		return false;
	}

	protected void setToolGuiVisibleIfNecessary() {
		Debug.message("Animation", "** " + this + "setToolVisible " + (animationDatastorages.size() > 0) + "  && " + (_values != null));
		getToolGUI().setVisible(animationDatastorages.size() > 0 && _values != null);
	}

	public Properties getProperties(String prefix,
			Properties props) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		HashMap<String, String> animationPerLayers = new HashMap<String, String>();
		// Written in milliseconds, the unit setProperties reads.
		props.put(prefix + delayPropertyString, String.valueOf(timer.getDelay()));
		props.put(prefix + isSlavePropertyString, String.valueOf(isSlave()));

		for (MonoValuedFilterDataStorage ads : animationDatastorages) {
			ThematicDataDisplayLayer layer = ads.getLayer();// get the layer
			String indexes = animationPerLayers.get(layer.getName());
			if (indexes == null)
				indexes = "";
			else
				indexes += " ";
			// Several storages on the same layer are joined with spaces, for example "0 2".
			indexes += String.valueOf(layer.getDataStorageIterator().getDataStorage().getAnimationDataStorageList().indexOf(ads));
			animationPerLayers.put(layer.getName(), indexes);
		}
		String animatedLayers = "";
		for (String key : animationPerLayers.keySet()) {
			String ranks = animationPerLayers.get(key);
			if (ranks == null)
				continue;
			animatedLayers += " " + key;
			props.put(prefix + key, ranks);
		}

		props.put(prefix + layersList, animatedLayers);
		return props;
	}

	/**
	 * Get filterDS values and concatenate them in a String (using _ separator)
	 * 
	 * @return variable values list as a String
	 */
	public String getVariablesValuesAsString() {
		// Each value is followed by "_", the last one too: "2001_summer_".
		StringBuffer ret = new StringBuffer();
		for (MonoValuedFilterDataStorage filterDS : animationDatastorages) {
			ret.append(filterDS.getVariableValueAsString());
			ret.append("_");
		}

		return ret.toString();
	}

	/**
	 * Gets filterDS values as an array of strings
	 * 
	 * @return variable values list as a List<String>
	 */
	public List<String> getVariablesValuesAsArrayOfString(String sep) {
		ArrayList<String> ret = new ArrayList<String>();
		for (MonoValuedFilterDataStorage filterDS : animationDatastorages) {
			ret.add(filterDS.getVariableValueAsString(sep));
		}

		return ret;
	}

	/**
	 * Get Filter column Names list
	 * 
	 * @return ret variable names list as a List<String>
	 */
	public List<String> getVariablesNames() {
		ArrayList<String> ret = new ArrayList<String>();
		for (MonoValuedFilterDataStorage filterDS : animationDatastorages) {
			ret.add(filterDS.getFilterColumnName());

		}

		return ret;
	}

	/**
	 * Get Filter column Values list
	 * 
	 * @return ret variable values list as a List<String>
	 */
	public List<String> getVariablesValues() {
		ArrayList<String> ret = new ArrayList<String>();
		for (MonoValuedFilterDataStorage filterDS : animationDatastorages) {
			ret.add(filterDS.getFilterColumnValue());

		}

		return ret;
	}

	public SortDataStorage.Format getSortingFormat() {
		return this.sortingFormat;
	}

	public void setSortingFormat(SortDataStorage.Format f) {
		this.sortingFormat = f;
	}

	public boolean getAcSort() {
		return this.ascSort;
	}

	public void setAscSort(boolean a) {
		this.ascSort = a;
	}

	// GUI
	private AnimationDSChainCascade cascade = null;

	void setCascade(AnimationDSChainCascade cascade) {
		this.cascade = cascade;
	}

	void turnCascadeIcon() {
		if (cascade != null)
			cascade.turnIcon();
	}

	public boolean isReady() {
		// An empty values array still counts as ready.
		if (getValues() == null)
			return false;
		return true;
	}
}
