package fr.lorvetor.openmap.layer.wmsLayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *         Instance simple remplissant le rôle d'un WMSLayer pour une couche
 *         sous WMS affichée dans un TreeNode.
 * 
 */
@SuppressWarnings("serial")
public class DummyWMSLayer {

	/**
	 * Les couches sous WMS actuellement affichées
	 */
	private ArrayList<String> _layers;
	
	/**
	 * Le statut (visible ou non) des couches sous WMS affichables
	 */
	private HashMap<String, Boolean> _state;
	
	/**
	 * Le WMSLayer parent
	 */
	private WMSLayer _parent;
	
	/**
	 * le nom de la couche sous wms gérée par cette instance
	 */
	private String _name;
	
	
	/**
	 * constructeur
	 * 
	 * @param name : nom de la couche sous wms
	 * @param parent : WMSLayer parent
	 * @param layers : liste des couches affichées
	 * @param state : liste des statuts des couches affichées
	 */
	public DummyWMSLayer(String name, WMSLayer parent, ArrayList<String> layers, 
			HashMap<String, Boolean> state) {
		super();
		_name = name;
		_parent = parent;
		// layers and state are the parent WMSLayer's own objects, not copies, so every change made
		// here is seen by the parent and changes the next map request.
		_layers = layers;
		_state = state;
		// Building an instance appends the name to layers, so a second instance for the same name
		// adds a duplicate. associer removes the name before it rebuilds an instance.
		_layers.add(_name);
	}
	
	/**
	 * retourne l'état de la couche sous wms
	 * 
	 * @return false si elle est désactivée, true sinon
	 */
	public boolean isVisible() {
		// If state has no entry for this name yet, unboxing the null throws a
		// NullPointerException.
		return _state.get(_name);
	}
	
	/**
	 * permet d'activer/désactiver la couche sous wms
	 * 
	 * @param v : true pour activer la couche
	 */
	public void setVisible(boolean v) {
		_state.put(_name, v);
	};
	
	/**
	 * suppression de la couche wms
	 */
	public void remove() {
		_state.remove(_name);
		// ArrayList.remove(Object) drops only the first occurrence of the name.
		_layers.remove(_name);
	}
	
	/**
	 * retourne le WMSLayer parent
	 * 
	 * @return WMSLayer parent
	 */
	public WMSLayer getParent() {
		return _parent;
	}
	
	/**
	 * retourne le nom de la couche sous wms gérée par cette instance
	 * 
	 * @return nom de la couche sous wms gérée par cette instance
	 */
	public String name() {
		return _name;
	}
}
