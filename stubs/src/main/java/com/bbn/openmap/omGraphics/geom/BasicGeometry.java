// Stand-in for OpenMap's com.bbn.openmap.omGraphics.geom.BasicGeometry: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics.geom;

import com.bbn.openmap.omGraphics.OMGeometry;
import com.bbn.openmap.omGraphics.OMGraphicConstants;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the geometries: holds the generated screen shape, the line type,
 * the visibility and the attributes map.
 */
public abstract class BasicGeometry implements OMGeometry, OMGraphicConstants, Serializable {

    protected int lineType = LINETYPE_UNKNOWN;
    protected boolean needToRegenerate = true;
    protected boolean visible = true;
    /** The screen shape made by generate(), null until then. */
    protected transient GeneralPath shape;
    protected Map<Object, Object> attributes;

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public int getLineType() {
        return lineType;
    }

    public void setNeedToRegenerate(boolean value) {
        needToRegenerate = value;
        if (value) {
            shape = null;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void putAttribute(Object key, Object value) {
        if (attributes == null) {
            attributes = new HashMap<Object, Object>();
        }
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes == null ? null : attributes.get(key);
    }

    public Map<Object, Object> getAttributes() {
        if (attributes == null) {
            attributes = new HashMap<Object, Object>();
        }
        return attributes;
    }

    public void setAttributes(Map<Object, Object> attributes) {
        this.attributes = attributes;
    }

    public void setAppObject(Object obj) {
        putAttribute(APP_OBJECT, obj);
    }

    public Object getAppObject() {
        return getAttribute(APP_OBJECT);
    }

    public abstract boolean generate(Projection proj);

    /** @return true when generated and visible. */
    public boolean isRenderable() {
        return visible && !needToRegenerate && shape != null;
    }

    /** Draws the outline of the shape with the current paint of g. */
    public void render(Graphics g) {
        if (isRenderable()) {
            ((Graphics2D) g).draw(shape);
        }
    }

    public GeneralPath getShape() {
        return shape;
    }

    public float distance(double x, double y) {
        if (shape == null) {
            return Float.POSITIVE_INFINITY;
        }
        return distanceToEdge(shape, x, y);
    }

    public boolean contains(double x, double y) {
        return shape != null && shape.contains(x, y);
    }

    /** Pixel distance from a point to the outline of a shape. */
    public static float distanceToEdge(Shape s, double x, double y) {
        double best = Double.POSITIVE_INFINITY;
        double[] c = new double[6];
        double mx = 0, my = 0, lx = 0, ly = 0;
        for (PathIterator it = s.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                mx = lx = c[0];
                my = ly = c[1];
                best = Math.min(best, Point2D.distance(x, y, lx, ly));
            } else if (type == PathIterator.SEG_LINETO) {
                best = Math.min(best, Line2D.ptSegDist(lx, ly, c[0], c[1], x, y));
                lx = c[0];
                ly = c[1];
            } else if (type == PathIterator.SEG_CLOSE) {
                best = Math.min(best, Line2D.ptSegDist(lx, ly, mx, my, x, y));
                lx = mx;
                ly = my;
            }
        }
        return (float) best;
    }
}
