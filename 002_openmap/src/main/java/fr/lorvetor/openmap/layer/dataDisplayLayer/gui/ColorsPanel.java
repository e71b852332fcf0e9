package fr.lorvetor.openmap.layer.dataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.layer.preLayer.LorvetorLayerListener;
import fr.lorvetor.openmap.omGraphics.DrawingAttributes;
import fr.lorvetor.openmap.util.Colors;

import java.util.Locale;

/**
 * The panel for the Colors gui.
 */
public class ColorsPanel extends GraphicsPanel {

	/**
	 * LorvetorLayerListener linked to the layer containing this panel. This
	 * listener improves communication between the layer and the panel.
	 */
	private LorvetorLayerListener lorvetorLayerListener = null;

	/**
	 * This panel's texts always use the French locale, whatever the default locale is.
	 */
	protected I18n i18n = new BasicI18n(new Locale("fr","FR"));


	public ColorsPanel(Colors colors) {
		super( new DrawingAttributes(false, false, false, false, false) );

	}



	/**
	 * Only one listener is kept; adding another replaces it.
	 */
	public void addLorvetorListener(LorvetorLayerListener ull) {
		lorvetorLayerListener = ull;
	}

	public void removeLorvetorListener() {
		lorvetorLayerListener = null;
	}





}
