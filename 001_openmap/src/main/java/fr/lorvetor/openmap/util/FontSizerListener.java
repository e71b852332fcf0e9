package fr.lorvetor.openmap.util;

import com.bbn.openmap.omGraphics.FontSizer;

/**
 * The listener interface for receiving fontSizer events.
 * The class that is interested in processing a fontSizer
 * event implements this interface, and the object created
 * with that class is registered with a component using the
 * component's addFontSizerListener method. When
 * the fontSizer event occurs, that object's appropriate
 * method is invoked.
 */
public interface FontSizerListener {
	
	/**
	 * Change the FontSizer.
	 *
	 * @param fontsizer the fontsizer
	 */
	public void fontsizerChanged(FontSizer fontsizer);
}
