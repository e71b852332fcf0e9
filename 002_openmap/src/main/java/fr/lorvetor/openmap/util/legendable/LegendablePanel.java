/*
 * Builds a vertical panel with one row: a "Legend title" label, a text field and an Ok button,
 * tied to a LegendableLayer. Callers get the layer and the text field through the getters and read
 * the typed title from the field.
 */
package fr.lorvetor.openmap.util.legendable;

import fr.lorvetor.openmap.util.JActionButton;

import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A JPanel containing
 * 	- A title from a LegendableLayer
 */
@SuppressWarnings("serial")
public class LegendablePanel extends JPanel {

	protected LegendableLayer layer;
	protected JTextComponent title;
	
	public LegendablePanel(LegendableLayer layer) {
		this.layer = layer;
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// The button's action body is empty, so pressing Ok does nothing here; the title is only
		// read through getTitle().
		JActionButton ok = new JActionButton("Ok") {
			@Override
			public void actionPerformed(ActionEvent ae) {
			}
		};
		
		title = new JTextField();
		
		JPanel panel = new JPanel();
		panel.add(new JLabel("Legend title : "));
		panel.add(title);
		panel.add(ok);
		
		add(panel);
	}

	public LegendableLayer getLayer() {
		return layer;
	}

	public JTextComponent getTitle() {
		return title;
	}
	
	
	
}
