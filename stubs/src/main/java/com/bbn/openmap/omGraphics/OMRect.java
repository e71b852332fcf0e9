// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMRect: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle: between north/west and south/east lat/lon corners (edges
 * following the line type), between screen corners, or offset in pixels from
 * a lat/lon.
 */
public class OMRect extends OMGraphicAdapter {

    private static final long serialVersionUID = 1L;

    /** Decimal degrees: lat1/lon1 the north-west corner, lat2/lon2 the south-east one. */
    protected double lat1;
    protected double lon1;
    protected double lat2;
    protected double lon2;
    /** Pixels: the corners (or their offsets from lat1/lon1). */
    protected int x1;
    protected int y1;
    protected int x2;
    protected int y2;

    /** A lat/lon rectangle from its north-west to its south-east corner. */
    public OMRect(double lt1, double ln1, double lt2, double ln2, int lType) {
        super(RENDERTYPE_LATLON, lType);
        setLocation(lt1, ln1, lt2, ln2, lType);
    }

    /** A screen rectangle from its top-left to its bottom-right corner. */
    public OMRect(int px1, int py1, int px2, int py2) {
        super(RENDERTYPE_XY, LINETYPE_UNKNOWN);
        setLocation(px1, py1, px2, py2);
    }

    public void setLocation(double lt1, double ln1, double lt2, double ln2, int lType) {
        lat1 = lt1;
        lon1 = ln1;
        lat2 = lt2;
        lon2 = ln2;
        lineType = lType;
        renderType = RENDERTYPE_LATLON;
        setNeedToRegenerate(true);
    }

    public void setLocation(int px1, int py1, int px2, int py2) {
        x1 = px1;
        y1 = py1;
        x2 = px2;
        y2 = py2;
        renderType = RENDERTYPE_XY;
        setNeedToRegenerate(true);
    }

    public double getNorthLat() {
        return lat1;
    }

    public double getWestLon() {
        return lon1;
    }

    public double getSouthLat() {
        return lat2;
    }

    public double getEastLon() {
        return lon2;
    }

    public int getLeft() {
        return x1;
    }

    public int getTop() {
        return y1;
    }

    public int getRight() {
        return x2;
    }

    public int getBottom() {
        return y2;
    }

    public boolean generate(Projection proj) {
        shape = null;
        if (proj == null) {
            return false;
        }
        if (renderType == RENDERTYPE_LATLON) {
            double n = Math.toRadians(lat1), w = Math.toRadians(lon1);
            double s = Math.toRadians(lat2), e = Math.toRadians(lon2);
            shape = latLonPath(proj, new double[] { n, w, n, e, s, e, s, w }, lineType, -1, true);
        } else if (renderType == RENDERTYPE_XY || renderType == RENDERTYPE_OFFSET) {
            double ox = 0, oy = 0;
            if (renderType == RENDERTYPE_OFFSET) {
                Point2D p = proj.forward(lat1, lon1);
                ox = p.getX();
                oy = p.getY();
            }
            shape = new GeneralPath(new Rectangle2D.Double(ox + Math.min(x1, x2), oy + Math.min(y1, y2),
                    Math.abs(x2 - x1), Math.abs(y2 - y1)));
        } else {
            return false;
        }
        setNeedToRegenerate(false);
        return true;
    }
}
