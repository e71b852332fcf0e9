/*
 * An editable poly that is always enclosed: each constructor calls setEnclosed(true) after the
 * superclass constructor, so the shape is edited as a closed polygon.
 */
package fr.lorvetor.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMPoly;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMPoly;

public class EditableOMPolygon extends EditableOMPoly {

   public EditableOMPolygon() {
      super();
      setEnclosed(true);
   }

   public EditableOMPolygon(GraphicAttributes ga) {
      super(ga);
      setEnclosed(true);
   }

   public EditableOMPolygon(OMPoly omp) {
      super(omp);
      setEnclosed(true);
   }

}
