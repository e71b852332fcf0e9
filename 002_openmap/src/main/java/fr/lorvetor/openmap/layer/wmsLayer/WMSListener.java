package fr.lorvetor.openmap.layer.wmsLayer;

/**
 * 
 *         Interface contenant les méthodes de base pour le listener entre le
 *         gestionnaire de couches et une couche WMSLayer
 *         
 */
public interface WMSListener {

	/**
	 * Called for each layer moved to the displayed list and for each one restored by associer.
	 */
	public void addWMSLayer(DummyWMSLayer wms);

	/**
	 * Called with the parent and the layer name when it leaves the displayed list.
	 */
	public void delWMSLayer(WMSLayer l, String wms);

}
