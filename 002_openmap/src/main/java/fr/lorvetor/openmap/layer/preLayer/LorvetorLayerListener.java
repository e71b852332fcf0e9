package fr.lorvetor.openmap.layer.preLayer;

import com.bbn.openmap.omGraphics.OMGraphicList;

/** Listener of an {@link LorvetorLayer} */
public interface LorvetorLayerListener {

  /** Refresh {@link OMGraphic} of the layer (synchron or not but as soon as possible) */
  void refreshGraphics();

  /** Generate {@link OMGraphic} of the layer */
  OMGraphicList generateGraphics();
}
