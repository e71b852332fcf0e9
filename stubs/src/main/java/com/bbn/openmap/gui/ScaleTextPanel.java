// Stand-in for OpenMap's com.bbn.openmap.gui.ScaleTextPanel: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Shows the map's scale as "1:N"; typing a scale ("1:N" or "N") and Enter
 * sets it on the map.
 */
public class ScaleTextPanel extends OMToolComponent {

    protected JTextField scaleField = new JTextField(10);
    protected MapBean map;

    private final ProjectionListener scaleShower = new ProjectionListener() {
        public void projectionChanged(ProjectionEvent e) {
            showScale(e.getProjection());
        }
    };

    public ScaleTextPanel() {
        super();
        scaleField.setHorizontalAlignment(JTextField.RIGHT);
        scaleField.setToolTipText(i18n.get(ScaleTextPanel.class, "scaleField", "Scale of the map"));
        scaleField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyScale();
            }
        });
        add(scaleField);
    }

    protected void showScale(Projection p) {
        scaleField.setText(p == null ? "" : "1:" + Math.round(p.getScale()));
    }

    /** Sets the typed scale on the map; shows the map's scale again if it can't be read. */
    protected void applyScale() {
        Projection p = map == null ? null : map.getProjection();
        if (!(p instanceof Proj)) {
            return;
        }
        String text = scaleField.getText().trim();
        int colon = text.indexOf(':');
        try {
            float scale = Float.parseFloat(text.substring(colon + 1).replace(" ", "").trim());
            if (scale > 0) {
                Proj clone = (Proj) p.makeClone();
                clone.setScale(scale);
                map.setProjection(clone);
                return;
            }
        } catch (NumberFormatException e) {
            Debug.message("scaletextpanel", "ScaleTextPanel: not a scale: " + text);
        }
        showScale(p);
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            if (map != null) {
                map.removeProjectionListener(scaleShower);
            }
            map = (MapBean) obj;
            map.addProjectionListener(scaleShower);
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == map) {
            map.removeProjectionListener(scaleShower);
            map = null;
        }
    }
}
