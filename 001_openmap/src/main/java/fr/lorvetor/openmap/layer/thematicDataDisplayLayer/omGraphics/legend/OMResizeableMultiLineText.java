package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.geom.Rectangle2D;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * A multi-line text can break lines.
 * 
 * @see OMResizeableText#OMResizeableText(Refreshable, MouseControlPointsListener, int, int, String, int) for explanations on parameters.
 */
public class OMResizeableMultiLineText extends OMResizeableText {

	/**
	 * Creates a left-justified OMResizeableMultiLineText object at the given
	 * position with the given text.
	 */
	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff) {
		super(r, ml, px1, py1, stuff, 0);
	}

	/**
	 * @see OMResizeableText#OMResizeableText(Refreshable, MouseControlPointsListener, int, int, String, int)
	 */
	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff, int just) {
		super(r, ml, px1, py1, stuff, just, null);
	}

	/**
	 * @see OMResizeableText#OMResizeableText(Refreshable, MouseControlPointsListener, int, int, String, int)
	 */
	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff, int just, String nameForGUI) {
		super(r, ml, px1, py1, stuff, just, nameForGUI, true);
	}

	/**
	 * @param withControlPoints
	 *          : specify if control points must be created (used with
	 *          AutoProperties property)
	 * @see OMResizeableText#OMResizeableText(Refreshable, MouseControlPointsListener, int, int, String, int)
	 */
	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff, int just, String nameForGUI, boolean withControlPoints) {
		super(r, ml, px1, py1, stuff, just, nameForGUI, withControlPoints, false);
	}

	/**
	 * @param ra
	 *          : is anchor are removable by auto properties
	 * @see OMResizeableText#OMResizeableText(Refreshable, MouseControlPointsListener, int, int, String, int)
	 */
	public OMResizeableMultiLineText(Refreshable r, MouseControlPointsListener ml, int px1, int py1, String stuff, int just, String nameForGUI, boolean withControlPoints, boolean ra) {
		super(r, ml, px1, py1, stuff, just, nameForGUI, withControlPoints, ra);
	}

	public JComponent getPopUpGUIContent() {
		return getGUI(true, true, false);
	}

	public JComponent getGUI() {
		return getGUI(true);
	}

	protected void initWidthHeight() {
		// Splits on each single \n or \r, so a \r\n pair yields an extra empty element between
		// lines. Trailing empty elements are dropped by String.split, so trailing newlines add no
		// height.
		String[] text = getText().split("[\n\r]");
		Rectangle2D rect = Util.getStringBounds(text[0], getFont());
		// The widest line plus a 10% margin; a 100 pixel line gives 110. Height is the sum of all
		// line heights.
		width = (int) (rect.getWidth() * 1.1);
		height = (int) rect.getHeight();
		for (int i = 1; i < text.length; i++) {
			rect = Util.getStringBounds(text[i], getFont());
			if (width < (int) (rect.getWidth() * 1.1))
				width = (int) (rect.getWidth() * 1.1);
			height += (int) rect.getHeight();
		}
	}
	
	@Override
	protected void setTextFromProperties(String prefix, Properties properties) {
		// Text lives under prefix + "data" and is encoded on write and decoded on read with the
		// matching LorvetorPropUtils pair. Both must stay symmetric. A missing key keeps the
		// current text.
		String text = properties.getProperty(prefix + "data");
		setText(text == null ? getText() : LorvetorPropUtils.perCentDecode(text));
	}
	
	@Override
	protected void getPropertiesFromText(String prefix, Properties properties) {
		properties.put(prefix + "data", LorvetorPropUtils.perCentEncode(getText()));
	}

}
