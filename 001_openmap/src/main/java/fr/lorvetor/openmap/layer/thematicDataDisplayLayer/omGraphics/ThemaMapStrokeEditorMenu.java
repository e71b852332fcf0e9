package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics;

import com.bbn.openmap.omGraphics.DrawingAttributes;

import javax.swing.JPopupMenu;

/**
 * A popup menu editing the stroke of drawing attributes: line width, dash
 * pattern, cap and joint decorations.
 */
@SuppressWarnings("serial")
public class ThemaMapStrokeEditorMenu extends JPopupMenu {

	/** The edited drawing attributes. */
	protected DrawingAttributes drawingAttributes;

	/**
	 * @param da
	 *            the drawing attributes whose stroke is edited
	 */
	public ThemaMapStrokeEditorMenu(DrawingAttributes da) {
		drawingAttributes = da;
		// The drawing attributes fill this menu with their stroke options. da must not be null,
		// since it is dereferenced here.
		da.setStrokeMenuOptions(this);
	}
}
