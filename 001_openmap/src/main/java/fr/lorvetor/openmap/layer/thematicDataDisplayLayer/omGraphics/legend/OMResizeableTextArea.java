/*
 * Draws a multi-line text item in a map legend, sized to fit its lines, and supplies the Swing
 * editor for it. Each line is measured with the current font; the width is the widest line plus
 * 10% and the height is the sum of the line heights. The editor holds the text in a text area and
 * has a font button that changes the graphic's font and colour at once; edits to the text apply
 * only when Ok is pressed, which stores the text and refreshes the graphic.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.util.FontDialog;
import fr.lorvetor.openmap.util.Util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Text for multi-lines text, for use in the legend
 */
public class OMResizeableTextArea extends OMResizeableText {

	public OMResizeableTextArea(Refreshable r, MouseControlPointsListener ml,
			int px1, int py1, String stuff) {
		// Uses justification 1 when none is given.
		super(r, ml, px1, py1, stuff, 1);
	}

	public OMResizeableTextArea(Refreshable r, MouseControlPointsListener ml,
			int px1, int py1, String stuff, int just) {
		// Passes a null name for the GUI label.
		super(r, ml, px1, py1, stuff, just, null);
	}

	public OMResizeableTextArea(Refreshable r, MouseControlPointsListener ml,
			int px1, int py1, String stuff, int just, String nameForGUI) {
		super(r, ml, px1, py1, stuff, just, nameForGUI);
	}

	/** Width is the widest line plus 10%, height the sum of the line heights */
	protected void initWidthHeight(){
		String[] text = getText().split("[\n\r]");
		Rectangle2D rect = Util.getStringBounds(text[0], getFont());
		width = (int)(rect.getWidth() * 1.1);
		height = (int)rect.getHeight();
		for(int i = 1; i < text.length; i++){
			rect = Util.getStringBounds(text[i], getFont());
			if(width < (int)(rect.getWidth() * 1.1))
				width = (int)(rect.getWidth() * 1.1);
			height += (int)rect.getHeight();
		}
	}

	public JComponent getGUI() {
		Box box = Box.createHorizontalBox();
		box.add(getToolGUI());
		JLabel lab = new JLabel(getName());
		lab.setPreferredSize(new Dimension(200, 20));
		lab.setMaximumSize(new Dimension(200, 20));
		box.add(lab);
		final JTextArea textComponent = new JTextArea(getText(), 5, 10);
		textComponent.setMaximumSize(new Dimension(200, 20));
		textComponent.setMinimumSize(new Dimension(200, 20));
		JScrollPane sp = new JScrollPane(textComponent);
		sp.setMaximumSize(new Dimension(400, 200));
		box.add(sp);

		// A single dialog is created per editor and reused on every click of the font button.
		final FontDialog fontDialog = new FontDialog(getFont(), getFontColor(),
				0, 0.0);
		JButton fontButton = new JButton("", Util.loadIcon("visu/fonts.png"));
		fontButton.setPreferredSize(new Dimension(20, 20));
		fontButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				fontDialog.setVisible(true);
				// A cancelled dialog changes nothing; otherwise the chosen colour is applied to
				// the graphic's line paint and to the text area.
				if(!fontDialog.isCanceled()){
					setFont(fontDialog.getSelectedFont());
					setLinePaint(fontDialog.getFontColor());
					textComponent.setForeground(fontDialog.getFontColor());
				}
			}
		});
		box.add(fontButton);

		JButton b = new JButton("Ok");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Text typed in the area reaches the graphic only here, and refreshGraphics then
				// redraws it with the new text.
				setText(textComponent.getText());
				refreshGraphics();
			}
		});
		box.add(b);
		return box;
	}

}
