/*
 * Holds a static registry of animation listeners, and each fire method notifies them in the order
 * they registered. Adding is synchronized and ignores a listener already present (by equals). Each
 * fire method loops over a copy taken under the lock, so a listener may register another during a
 * notification without a ConcurrentModificationException; the new one hears from the next event.
 */
package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches the events of the animated data storages to the registered
 * AnimationDataStorageListeners.
 */
public class AnimationDSEventManager {

	private static final List<AnimationDataStorageListener> listeners = new ArrayList<AnimationDataStorageListener>();

	private AnimationDSEventManager() {
	}

	public static synchronized void addAnimationDataStorageListener(AnimationDataStorageListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	private static synchronized List<AnimationDataStorageListener> getListeners() {
		// The copy is iterated outside the lock, so listener callbacks run without holding the
		// class lock.
		return new ArrayList<AnimationDataStorageListener>(listeners);
	}

	public static void fireAddAnimation(MonoValuedFilterDataStorage ads) {
		Debug.message("Animation", "AnimationDSEventManager.fireAddAnimation(" + ads + ")");
		for (AnimationDataStorageListener l : getListeners()) {
			l.animationAdded(ads);
		}
	}

	public static void fireRemoveAnimation(MonoValuedFilterDataStorage ads) {
		Debug.message("Animation", "AnimationDSEventManager.fireRemoveAnimation(" + ads + ")");
		for (AnimationDataStorageListener l : getListeners()) {
			l.animationRemoved(ads);
		}
	}

	public static void fireChangedAnimation(MonoValuedFilterDataStorage ads) {
		for (AnimationDataStorageListener l : getListeners()) {
			l.animationChanged(ads);
		}
	}

	/**
	 * The animated data storages of a removed layer are removed.
	 */
	public static void fireRemoveLayer(SimpleDataDisplayLayer layer) {
		Debug.message("Animation", "AnimationDSEventManager.fireRemoveLayer(" + layer + ")");
		DataStorageIterator dsi = layer.getDataStorageIterator();
		// Nothing fires when the layer has no iterator or no storage; otherwise one removal event
		// goes out for each animated storage in that storage's list.
		if (dsi == null || dsi.getDataStorage() == null) {
			return;
		}
		for (MonoValuedFilterDataStorage ads : dsi.getDataStorage().getAnimationDataStorageList()) {
			fireRemoveAnimation(ads);
		}
	}
}
