// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGeometry: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.util.Map;

/** A shape that is projected to the screen (generate) and drawn (render). */
public interface OMGeometry {

    void setLineType(int lineType);

    void setVisible(boolean visible);

    boolean isVisible();

    void putAttribute(Object key, Object value);

    Object getAttribute(Object key);

    Map<Object, Object> getAttributes();

    void setAttributes(Map<Object, Object> attributes);

    Object getAppObject();

    /** Computes the screen shape for the projection; @return true if it can be rendered. */
    boolean generate(Projection proj);

    void render(Graphics g);

    /** Pixel distance from the shape, Float.POSITIVE_INFINITY if not generated. */
    float distance(double x, double y);

    boolean contains(double x, double y);
}
