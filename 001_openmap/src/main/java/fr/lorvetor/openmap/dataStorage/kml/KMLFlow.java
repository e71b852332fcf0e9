package fr.lorvetor.openmap.dataStorage.kml;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMFlow;

/**
 * {@link KMLElement} implementation for "Flow of emigration" represented by
 * {@link fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMFlow}
 * class.
 *
 */
public class KMLFlow
	extends
		KMLPolygon {

	/**
	 * Constructor.
	 * 
	 * @param omGraphic the OMGraphic to export
	 */
	public KMLFlow(OMFlow omGraphic) {
		super(omGraphic);
	}

	@Override
	protected String buildCoords() {
		OMFlow omFlow = (OMFlow) omGraphic;
		// The border arrays are treated as screen pixels and inverted through the current layer's
		// projection.
		return buildCoordsFromXYs(omFlow.getXBorder(), omFlow.getYBorder());
	}

}
