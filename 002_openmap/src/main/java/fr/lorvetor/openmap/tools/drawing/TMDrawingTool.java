/*
 * Builds the right-click popup for the graphic being edited. Only an editable poly gets its poly
 * GUI added and its polygon edit buttons enabled; any other graphic yields no menu.
 */
package fr.lorvetor.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.EditableOMPoly;
import com.bbn.openmap.tools.drawing.OMDrawingTool;

import fr.lorvetor.openmap.Environment;

import java.awt.Component;

import javax.swing.JPopupMenu;

public class TMDrawingTool extends OMDrawingTool {

   public JPopupMenu createPopupMenu() {
      Environment.getI18n();
      EditableOMGraphic eomg = getCurrentEditable();
      JPopupMenu pum = new JPopupMenu();
      if (eomg instanceof EditableOMPoly) {
         EditableOMPoly eomp = (EditableOMPoly) eomg;
         pum.add((Component) eomp.getPolyGUI(true, false, true, true, 0, null));
         eomp.enablePolygonEditButtons(true);
      }
      // Null rather than an empty menu tells the caller there is nothing to show.
      return (pum.getComponentCount() > 0 ? pum : null);
   }
}
