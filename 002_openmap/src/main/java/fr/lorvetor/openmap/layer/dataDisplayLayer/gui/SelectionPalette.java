/*
 * Keeps a reference to the SelectionStoragePanel handed to the base palette and returns it from
 * getDataPanel with its own type.
 */
package fr.lorvetor.openmap.layer.dataDisplayLayer.gui;

import fr.lorvetor.openmap.dataStorage.gui.SelectionStoragePanel;

import java.awt.Component;

public class SelectionPalette extends SimplePalette {
	private SelectionStoragePanel datas = null;
	
	public SelectionPalette(Component tab, GraphicsPanel graphicsPane, SelectionStoragePanel dataPane){
		super(tab,graphicsPane, dataPane);
		datas=dataPane;
	}
	
	public SelectionStoragePanel getDataPanel(){
		return datas;
	}
}
