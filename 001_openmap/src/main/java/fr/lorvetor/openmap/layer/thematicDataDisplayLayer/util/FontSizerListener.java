package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

/**
 * Interface to implement to receive a fontSizerChanged event 
 * from a FontSizer. 
 * Use FontSizer.addFontSizerListener().
 */
public interface FontSizerListener {

	/**
	 * Called by FontSizer.fireFontSizerChanged with the FontSizer that changed.
	 */
	public void fontSizerChanged(FontSizer fontSizer);

}
