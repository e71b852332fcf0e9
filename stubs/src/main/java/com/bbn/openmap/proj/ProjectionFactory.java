// Stand-in for OpenMap's com.bbn.openmap.proj.ProjectionFactory: holds only what ThemaMap calls.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;

import java.awt.geom.Point2D;

/** Makes projections by class name. */
public class ProjectionFactory {

    public Projection makeProjection(String className, Point2D center, float scale, int width, int height) {
        Class<?> c = Mercator.class;
        if (className != null) {
            try {
                c = Class.forName(className.trim());
            } catch (ClassNotFoundException e) {
                Debug.error("ProjectionFactory: no projection " + className + ", using Mercator");
            }
        }
        return makeProjection(c, center, scale, width, height);
    }

    public Projection makeProjection(Class<?> projClass, Point2D center, float scale, int width, int height) {
        LatLonPoint llp = new LatLonPoint.Double(center.getY(), center.getX());
        try {
            return (Projection) projClass.getConstructor(LatLonPoint.class, float.class, int.class, int.class)
                    .newInstance(llp, scale, width, height);
        } catch (Exception e) {
            Debug.error("ProjectionFactory: can't make " + projClass.getName() + ": " + e);
            return new Mercator(llp, scale, width, height);
        }
    }
}
