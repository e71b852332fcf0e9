/*
 * Handles mouse events for a thematic data layer with a highlight that a left click can freeze. A
 * left click highlights the graphic under the cursor and freezes it, so later mouse-over events
 * leave it alone. A left click off any graphic unfreezes it. A right click on a list opens the
 * menu for the first member containing the point.
 */
package fr.lorvetor.openmap.omGraphics.event;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;

import java.awt.event.MouseEvent;

public class TMMapMouseInterpreter extends StandardMapMouseInterpreter {

   public TMMapMouseInterpreter(ThematicDataDisplayLayer layer) {
      super(layer);
   }

   private boolean _freezeHighlight = false;

   public void freezeHighlight() {
      _freezeHighlight = true;
   }

   public void unfreezeHighlight() {
      _freezeHighlight = false;
   }

   public boolean highlightIsFrozen() {
      return _freezeHighlight;
   }

   public boolean rightClick(OMGraphic omg, MouseEvent me) {
      if (!(omg instanceof OMGraphicList)) {
         return displayPopup(grp.getItemsForOMGraphicMenu(omg), me);
      } else {
         for (OMGraphic om : ((OMGraphicList) omg)) {
            if (om.contains(me.getX(), me.getY())) {
               // The member takes the list's attributes before its menu is built.
               om.setAttributes(omg.getAttributes());
               return displayPopup(grp.getItemsForOMGraphicMenu(om), me);
            }
         }
      }

      return false;
   }

   @Override
   public boolean mouseOver(OMGraphic omg, MouseEvent me) {
      if (highlightIsFrozen()) {
         // Reports the event as handled, so the frozen highlight stays in place.
         return true;
      } else {
         return super.mouseOver(omg, me);
      }
   }

   public boolean leftClick(OMGraphic omg, MouseEvent me) {
      // Unfreezing first is required, because mouseOver returns early while the highlight is
      // frozen.
      unfreezeHighlight();
      mouseOver(omg, me);
      freezeHighlight();
      return false;
   }

   @Override
   public boolean leftClickOff(OMGraphic omg, MouseEvent me) {
      unfreezeHighlight();
      return super.leftClickOff(omg, me);
   }

}
