package fr.lorvetor.openmap.tools.drawing;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.EditableOMPoly;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.tools.drawing.AbstractToolLoader;
import com.bbn.openmap.tools.drawing.EditClassWrapper;
import com.bbn.openmap.tools.drawing.EditToolLoader;

/**
 * Class that is responsible for creating and handling a new wrapped
 * EditableOMPoly containing a OMPoly graphic.
 */
public class TMPolyLineLoader extends AbstractToolLoader implements EditToolLoader {

  /**
   * The classname is used to pass to the OMDrawingTool to recover the
   * EditableOMPoly class, used to create the GUI.
   */
  protected String polyLineClassName = "com.bbn.openmap.omGraphics.OMPoly";

  /**
   * Creates the loader and sets up its menu.
   */
  public TMPolyLineLoader() {
     super();
     init();
  }

  /**
   * Set up the menu when this is instantiated.
   */
  public void init() {
     // Registers the plain EditableOMPoly editor under the OMPoly class name.
     addEditClassWrapper(new EditClassWrapper(polyLineClassName, "com.bbn.openmap.omGraphics.EditableOMPoly", "editablepoly.gif", i18n.get(
           TMPolyLineLoader.class, "polyline", "Polyline")));
  }

  public EditableOMGraphic getEditableGraphic(String classname, GraphicAttributes ga) {
     // The identity check works only because the field holds an interned literal. A non-interned
     // value would never match.
     if (classname.intern() == polyLineClassName) {
        EditableOMPoly eomp = new EditableOMPoly(ga);
        // Left open so that the result is a polyline, not a polygon.
        eomp.setEnclosed(false);
        return eomp;
     }
     return null;
  }

  /**
   * If you ever need to modify an OMGraphic that was already in the map, and
   * you know how it got created, you can create an EditableOMGraphic that
   * should work.
   * 
   * @param graphic an OMGraphic object; only an OMPoly is handled, otherwise
   *        null is returned.
   */
  public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
     // Any OMPoly subclass matches here, OMPolygon included, and is edited without forcing it
     // closed.
     if (graphic instanceof OMPoly) {
        return new EditableOMPoly((OMPoly) graphic);
     }
     return null;
  }

}
