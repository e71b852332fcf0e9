// Stand-in for OpenMap's com.bbn.openmap.omGraphics.EditableOMPoly: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * An OMPoly (lat/lon) drawn by clicks, a double click ending it, or edited
 * by dragging its vertices. Its GUI encloses it (polygon), extends it with
 * more clicked points, and adds or deletes vertices next to the selected one.
 */
public class EditableOMPoly extends EditableOMGraphic {

    protected OMPoly poly;
    private JButton addButton;
    private JButton deleteButton;

    /** A new poly drawn by clicks. */
    public EditableOMPoly() {
        this((GraphicAttributes) null);
    }

    /** A new poly with the attributes (and line type), drawn by clicks. */
    public EditableOMPoly(GraphicAttributes ga) {
        int lineType = ga == null || ga.getLineType() == LINETYPE_UNKNOWN ? LINETYPE_STRAIGHT : ga.getLineType();
        poly = new OMPoly(new double[0], RADIANS, lineType);
        if (ga != null) {
            ga.setTo(poly);
        }
        creating = true;
    }

    public EditableOMPoly(OMPoly poly) {
        this.poly = poly;
    }

    public OMGraphic getGraphic() {
        return poly;
    }

    /** Whether the poly is closed (a polygon). */
    public void setEnclosed(boolean set) {
        poly.setIsPolygon(set);
        repaint();
    }

    private double[] radians() {
        double[] ll = poly.getRenderType() == RENDERTYPE_LATLON ? poly.getLatLonArray() : null;
        return ll == null ? new double[0] : ll;
    }

    protected int getPointCount() {
        return radians().length / 2;
    }

    protected Point2D getPoint(int index) {
        double[] ll = radians();
        return new LatLonPoint.Double(Math.toDegrees(ll[2 * index]), Math.toDegrees(ll[2 * index + 1]));
    }

    protected void setPoint(int index, double lat, double lon) {
        double[] ll = radians().clone();
        ll[2 * index] = Math.toRadians(lat);
        ll[2 * index + 1] = Math.toRadians(lon);
        poly.setLocation(ll, RADIANS);
    }

    /** Puts a vertex (radians) before the index. */
    private void insertPoint(int index, double radLat, double radLon) {
        double[] ll = radians();
        double[] nll = new double[ll.length + 2];
        System.arraycopy(ll, 0, nll, 0, 2 * index);
        nll[2 * index] = radLat;
        nll[2 * index + 1] = radLon;
        System.arraycopy(ll, 2 * index, nll, 2 * index + 2, ll.length - 2 * index);
        poly.setLocation(nll, RADIANS);
    }

    protected boolean addPoint(double lat, double lon) {
        insertPoint(getPointCount(), Math.toRadians(lat), Math.toRadians(lon));
        return false;
    }

    protected boolean canEndCreation() {
        return getPointCount() >= 2;
    }

    /**
     * Adds a vertex halfway between the selected vertex and the next one (the
     * previous one for the last vertex of an open poly).
     */
    protected void addPointAfterSelected() {
        int n = getPointCount();
        if (selectedPoint < 0 || selectedPoint >= n || n < 2) {
            return;
        }
        int a = selectedPoint;
        int b = a + 1;
        if (b == n && !poly.isPolygon()) {
            a = n - 2;
            b = n - 1;
        }
        double[] ll = radians();
        int bb = b % n;
        insertPoint(b, (ll[2 * a] + ll[2 * bb]) / 2, (ll[2 * a + 1] + ll[2 * bb + 1]) / 2);
        selectedPoint = b;
        repaint();
    }

    /** Removes the selected vertex, keeping at least two. */
    protected void deleteSelectedPoint() {
        int n = getPointCount();
        if (selectedPoint < 0 || selectedPoint >= n || n <= 2) {
            return;
        }
        double[] ll = radians();
        double[] nll = new double[ll.length - 2];
        System.arraycopy(ll, 0, nll, 0, 2 * selectedPoint);
        System.arraycopy(ll, 2 * selectedPoint + 2, nll, 2 * selectedPoint, ll.length - 2 * selectedPoint - 2);
        poly.setLocation(nll, RADIANS);
        selectedPoint = -1;
        repaint();
    }

    /**
     * The buttons working on the poly.
     *
     * @param includeEnclose a toggle closing the poly
     * @param includeExtend a button letting clicks add points at the end (a
     *        double click stops)
     * @param includeAdd a button adding a vertex after the selected one
     * @param includeDelete a button deleting the selected vertex
     * @param orientation SwingConstants.HORIZONTAL or VERTICAL
     * @param toolbar the component to put the buttons in, null for a new one
     * @return the component holding the buttons
     */
    public JComponent getPolyGUI(boolean includeEnclose, boolean includeExtend, boolean includeAdd,
            boolean includeDelete, int orientation, JComponent toolbar) {
        I18n i18n = Environment.getI18n();
        if (toolbar == null) {
            toolbar = new JPanel();
            toolbar.setLayout(new BoxLayout(toolbar, orientation == SwingConstants.VERTICAL ? BoxLayout.Y_AXIS
                    : BoxLayout.X_AXIS));
        }
        if (includeEnclose) {
            final JToggleButton enclose = new JToggleButton(i18n.get(EditableOMPoly.class, "enclose", "Enclose"),
                    poly.isPolygon());
            enclose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setEnclosed(enclose.isSelected());
                }
            });
            toolbar.add(enclose);
        }
        if (includeExtend) {
            JButton extend = new JButton(i18n.get(EditableOMPoly.class, "extend", "Extend"));
            extend.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    creating = true;
                }
            });
            toolbar.add(extend);
        }
        addButton = null;
        deleteButton = null;
        if (includeAdd) {
            addButton = new JButton(i18n.get(EditableOMPoly.class, "addPoint", "Add point"));
            addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addPointAfterSelected();
                }
            });
            toolbar.add(addButton);
        }
        if (includeDelete) {
            deleteButton = new JButton(i18n.get(EditableOMPoly.class, "deletePoint", "Delete point"));
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteSelectedPoint();
                }
            });
            toolbar.add(deleteButton);
        }
        return toolbar;
    }

    /** Enables the add and delete vertex buttons of the GUI. */
    public void enablePolygonEditButtons(boolean enable) {
        if (addButton != null) {
            addButton.setEnabled(enable);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(enable);
        }
    }
}
