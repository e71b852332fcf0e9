/*
 * Callback for objects that reload their state when a GUIChangeEvent arrives.
 */
package fr.lorvetor.openmap.event;

public interface GUIChangeListener {
	public void reloadFromGUI(GUIChangeEvent evt);
}
