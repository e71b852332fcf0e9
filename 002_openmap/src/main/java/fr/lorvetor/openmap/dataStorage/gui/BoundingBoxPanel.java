/*
 * Edits a BoundingBox through four spinners: upper-left longitude and latitude, then lower-right
 * longitude and latitude. Each spinner starts at the box's current value and is limited to
 * -180..180 for longitude or -90..90 for latitude. On every change it writes the new value
 * straight back into the box as a float, so there is no separate apply step. Each spinner sits in
 * its own small labelled panel, and the panels are added in the order listed.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.BoundingBox;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class BoundingBoxPanel extends JPanel {
    /** I18N variable */
    protected I18n i18n = Environment.getI18n();

    /**
     * The box is final so that the anonymous change listeners below can capture it.
     */
    public BoundingBoxPanel(final BoundingBox bb) {
        {
            JPanel pan = new JPanel();
            pan.add(new JLabel(i18n.get(BoundingBoxPanel.class, "upperLeftLon", "Upper Left Lon:")));
            // SpinnerNumberModel throws IllegalArgumentException if the box's current value lies
            // outside the given bounds, so a stored longitude of 200 would make this constructor
            // fail.
            final JSpinner upperLeftLonField = new JSpinner(new SpinnerNumberModel(
                    bb.getUpperLeftLon(), -180.0, 180.0, 0.0));
            upperLeftLonField
                    .addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            // The model was built from double arguments, so its value is a Double;
                            // narrowing it to float drops precision, for example 45.123456789
                            // becomes about 45.12346.
                            bb.setUpperLeftLon(((Double) upperLeftLonField
                                    .getValue()).floatValue());
                        }
                    });
            upperLeftLonField.setToolTipText(i18n.get(BoundingBoxPanel.class, "upperLeftLon_tip",
                    "Upper Left Lon"));
            pan.add(upperLeftLonField);
            add(pan);
        }
        {
            JPanel pan = new JPanel();
            pan.add(new JLabel(i18n.get(BoundingBoxPanel.class, "upperLeftLat", "Lat:")));
            final JSpinner upperLeftLatField = new JSpinner(new SpinnerNumberModel(
                    bb.getUpperLeftLat(), -90.0, 90.0, 0.0));
            upperLeftLatField
                    .addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            bb.setUpperLeftLat(((Double) upperLeftLatField
                                    .getValue()).floatValue());
                        }
                    });
            upperLeftLatField.setToolTipText(i18n.get(BoundingBoxPanel.class, "upperLeftLat_tip",
                    "Upper Left Lat"));
            pan.add(upperLeftLatField);
            add(pan);
        }
        {
            JPanel pan = new JPanel();
            pan.add(new JLabel(i18n.get(BoundingBoxPanel.class, "lowerRightLon", "Lower Right Lon:")));
            final JSpinner lowerRightLonField = new JSpinner(new SpinnerNumberModel(
                    bb.getLowerRightLon(), -180.0, 180.0, 0.0));
            lowerRightLonField
                    .addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            bb.setLowerRightLon(((Double) lowerRightLonField
                                    .getValue()).floatValue());
                        }
                    });
            lowerRightLonField.setToolTipText(i18n.get(BoundingBoxPanel.class, "lowerRightLon_tip",
                    "Lower Right Lon"));
            pan.add(lowerRightLonField);
            add(pan);
        }
        {
            JPanel pan = new JPanel();
            pan.add(new JLabel(i18n.get(BoundingBoxPanel.class, "lowerRightLat", "Lat:")));
            // Same latitude bounds as the upper-left spinner; nothing here checks the ordering of
            // the two corners.
            final JSpinner lowerRightLatField = new JSpinner(new SpinnerNumberModel(
                    bb.getLowerRightLat(), -90.0, 90.0, 0.0));
            lowerRightLatField
                    .addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            bb.setLowerRightLat(((Double) lowerRightLatField
                                    .getValue()).floatValue());
                        }
                    });
            lowerRightLatField.setToolTipText(i18n.get(BoundingBoxPanel.class, "lowerRightLat_tip",
                    "Lower Right Lat"));
            pan.add(lowerRightLatField);
            add(pan);
        }
    }
}
