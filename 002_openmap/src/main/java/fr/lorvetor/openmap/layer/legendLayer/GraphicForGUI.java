package fr.lorvetor.openmap.layer.legendLayer;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend.OMResizeableGraphic;

/* element d'une liste de graphiques i.e. classe pour stocker les elements relatifs a un graphique
 */
class GraphicForGUI {
	private String name;
	private String prefix;
	private OMResizeableGraphic graphic;
	
	/**
	 * Takes prefix before name. There are no setters, so fields are fixed here.
	 */
	public GraphicForGUI(String prefix,String name, OMResizeableGraphic graphic) {
		this.prefix = prefix;
		this.name = name;
		this.graphic=graphic;
	}	
	public String getPrefix() {return prefix;}
	public String getName() {return name; }
	public OMResizeableGraphic getGraphic() {return graphic;}
}
