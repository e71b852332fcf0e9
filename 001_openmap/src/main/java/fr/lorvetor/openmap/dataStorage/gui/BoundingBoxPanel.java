/*
 * Builds a small editor for a BoundingBox with four spinners, one each for the latitude and
 * longitude of the upper left and lower right points. Each spinner starts from the box's current
 * value and writes every change straight back into the same BoundingBox through its setter. The
 * two points sit in separate vertical boxes placed side by side.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.BoundingBox;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * <B>This panel is a GUI to edit a bounding box's north west and south east points<B><BR>
 * 2 fields are editable for the Upper Left point:
 * <ul><li>The Latitude value</li>
 * <li>The Longitude value</li></ul>
 * <BR>
 * 2 fields are editable for the Lower Right point:
 * <ul><li>The Latitude value</li>
 * <li>The Longitude value</li></ul>
 * <BR><I>these values are initialized by those who are in the BoundingBox object</I>
 *  
 *
 */
public class BoundingBoxPanel extends JPanel{
	
	/**
	 * The name argument only prefixes the upper-left heading, and bb is captured by the listeners
	 * below, so it must stay the object being edited.
	 */
	public BoundingBoxPanel(BoundingBox bb, String name) {
		
		I18n i18n = Environment.getI18n() ;
		
		Box	box;	
		JPanel	pan;
		
		// One variable is reused for all four spinners; because it is reassigned it cannot be
		// captured, so each listener reads its value from the event source instead.
		JSpinner	field;
		
		box = Box.createVerticalBox();
		
		box.add(new JLabel(name + " " + i18n.get(BoundingBoxPanel.class, "upperLeft", "Upper Left Point")));
		
		pan = new JPanel();
		
		pan.add(new JLabel(i18n.get(BoundingBoxPanel.class, "upperLeftLat", "Lat:")));
		// SpinnerNumberModel rejects an initial value outside its bounds, so a stored latitude of,
		// say, 95 throws here. A step of 0 leaves the arrow buttons without effect, so values
		// change only through the text field.
		field = new JSpinner(new SpinnerNumberModel(bb.getUpperLeftLat(),-90,+90,0));
		field.addChangeListener(new ChangeListener() {						
			@Override
			public void stateChanged(ChangeEvent arg0) {
				// With the double constructor the model yields Double values, which are narrowed
				// to float on storage, dropping digits beyond float precision.
				bb.setUpperLeftLat(((Double)(((JSpinner) arg0.getSource()).getValue())).floatValue());	
				}
			});
		field.setToolTipText(i18n.get(BoundingBoxPanel.class, "upperLeftLat_tip", "Upper Left Lat"));
		pan.add(field);
		
		pan.add(new JLabel(i18n.get(BoundingBoxPanel.class, "upperLeftLon", "Lon:")));
		// Longitude bounds are -180 to 180, with the same constructor check as the latitude
		// spinners.
		field = new JSpinner(new SpinnerNumberModel(bb.getUpperLeftLon(),-180,+180,0));
		field.addChangeListener(new ChangeListener() {						
			@Override
			public void stateChanged(ChangeEvent arg0) {
				bb.setUpperLeftLon(((Double)(((JSpinner) arg0.getSource()).getValue())).floatValue());	
				}
			});
		field.setToolTipText(i18n.get(BoundingBoxPanel.class, "upperLeftLon_tip", "Upper Left Lon"));
		pan.add(field);
		
		box.add(pan);
		
		add(box);
		
		// The box variable is reset so the lower right point gets its own column next to the first
		// one.
		box = Box.createVerticalBox();
		
		box.add(new JLabel(i18n.get(BoundingBoxPanel.class, "lowerRight", "Lower Right Point")));
		
		pan = new JPanel();
		
		pan.add(new JLabel(i18n.get(BoundingBoxPanel.class, "lowerRightLat", "Lat:")));
		field = new JSpinner(new SpinnerNumberModel(bb.getLowerRightLat(),-90,+90,0));
		field.addChangeListener(new ChangeListener() {						
			@Override
			public void stateChanged(ChangeEvent arg0) {
				bb.setLowerRightLat(((Double)(((JSpinner) arg0.getSource()).getValue())).floatValue());	
				}
			});
		field.setToolTipText(i18n.get(BoundingBoxPanel.class, "lowerRightLat_tip", "Lower Right Lat"));
		pan.add(field);
		
		pan.add(new JLabel(i18n.get(BoundingBoxPanel.class, "lowerRightLon", "Lon:")));
		// Writes go to the lower right longitude only; neither point is compared with the other
		// here.
		field = new JSpinner(new SpinnerNumberModel(bb.getLowerRightLon(),-180,+180,0));
		field.addChangeListener(new ChangeListener() {						
			@Override
			public void stateChanged(ChangeEvent arg0) {
				bb.setLowerRightLon(((Double)(((JSpinner) arg0.getSource()).getValue())).floatValue());	
				}
			});
		field.setToolTipText(i18n.get(BoundingBoxPanel.class, "lowerRightLon_tip", "Lower Right Lon"));
		pan.add(field);
		
		box.add(pan);
		
		add(box);

	}
}
