/*
 * Thin subclass of OMResizeableText whose constructors cascade down to the widest one. Along the
 * way they fill in justification 0, no GUI name, control points enabled and a final flag of false.
 * Its only change in behaviour is asking the parent for the GUI variant selected by passing true.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;

import javax.swing.JComponent;

public class OMResizeableMultiLineText extends OMResizeableText {

	/**
	 * Justification defaults to 0 before moving to the next constructor in the chain.
	 */
	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff) {
		super(r, ml, px1, py1, stuff, 0);
	}

	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff,
			int just) {
		super(r, ml, px1, py1, stuff, just, null);
	}

	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff,
			int just, String nameForGUI) {
		super(r, ml, px1, py1, stuff, just, nameForGUI, true);
	}

	/**
	 * The final flag, named ra in the widest constructor, is passed as false here.
	 */
	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff,
			int just, String nameForGUI, boolean withControlPoints) {
		super(r, ml, px1, py1, stuff, just, nameForGUI, withControlPoints, false);
	}

	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff,
			int just, String nameForGUI, boolean withControlPoints, boolean ra) {
		super(r, ml, px1, py1, stuff, just, nameForGUI, withControlPoints, ra);
	}

	/**
	 * Passes true to the parent's getGUI overload instead of using the parent's default variant.
	 */
	@Override
	public JComponent getGUI() {
		return super.getGUI(true);
	}

}
