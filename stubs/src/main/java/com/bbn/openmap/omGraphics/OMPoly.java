// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMPoly: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A polyline or polygon: lat/lon points (kept in radians), screen points
 * (xs, ys), or screen points offset from a lat/lon. It is closed as a polygon
 * when isPolygon, which a non-clear fill paint sets.
 */
public class OMPoly extends OMGraphicAdapter {

    private static final long serialVersionUID = 1L;

    /** Offsets are from the origin point. */
    public static final int COORDMODE_ORIGIN = 0;
    /** Each offset is from the previous point. */
    public static final int COORDMODE_PREVIOUS = 1;

    /** Latitude of the origin of offset polys, decimal degrees. */
    protected double lat;
    /** Longitude of the origin of offset polys, decimal degrees. */
    protected double lon;
    /** lat,lon pairs in radians. */
    protected double[] rawllpts;
    protected int[] xs;
    protected int[] ys;
    protected int units = RADIANS;
    protected int nsegs = -1;
    protected int coordMode = COORDMODE_ORIGIN;
    protected boolean isPolygon = false;

    public OMPoly() {
        super(RENDERTYPE_UNKNOWN, LINETYPE_UNKNOWN);
    }

    /** Lat/lon points, lat,lon pairs in the units (DECIMAL_DEGREES or RADIANS). */
    public OMPoly(double[] llPoints, int units, int lType) {
        this(llPoints, units, lType, -1);
    }

    /** @param nsegs pieces of each curved segment, -1 for automatic */
    public OMPoly(double[] llPoints, int units, int lType, int nsegs) {
        super(RENDERTYPE_LATLON, lType);
        setLocation(llPoints, units);
        this.nsegs = nsegs;
    }

    /** Screen points, x,y pairs. */
    public OMPoly(int[] xypoints) {
        super(RENDERTYPE_XY, LINETYPE_UNKNOWN);
        setLocation(xypoints);
    }

    /** Screen points (x,y pairs) offset from a lat/lon in decimal degrees. */
    public OMPoly(double latPoint, double lonPoint, int[] xypoints, int cMode) {
        super(RENDERTYPE_OFFSET, LINETYPE_UNKNOWN);
        setLocation(latPoint, lonPoint, xypoints, cMode);
    }

    /** Sets lat/lon points (lat,lon pairs in the units), and the lat/lon render type. */
    public void setLocation(double[] llPoints, int units) {
        // This stub keeps a copy of the points, so the caller's array is left as given. OpenMap's
        // OMPoly instead converts degrees to radians inside the caller's array and keeps that
        // array.
        rawllpts = llPoints == null ? new double[0] : llPoints.clone();
        if (units == DECIMAL_DEGREES) {
            for (int i = 0; i < rawllpts.length; i++) {
                rawllpts[i] = Math.toRadians(rawllpts[i]);
            }
        }
        this.units = RADIANS;
        renderType = RENDERTYPE_LATLON;
        setNeedToRegenerate(true);
    }

    /** Sets screen points (x,y pairs) and the XY render type. */
    public void setLocation(int[] xypoints) {
        int n = xypoints == null ? 0 : xypoints.length / 2;
        xs = new int[n];
        ys = new int[n];
        for (int i = 0; i < n; i++) {
            xs[i] = xypoints[2 * i];
            ys[i] = xypoints[2 * i + 1];
        }
        renderType = RENDERTYPE_XY;
        setNeedToRegenerate(true);
    }

    public void setLocation(double latPoint, double lonPoint, int[] xypoints, int cMode) {
        setLocation(xypoints);
        lat = latPoint;
        lon = lonPoint;
        coordMode = cMode;
        renderType = RENDERTYPE_OFFSET;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /** @return the lat,lon pairs in radians (the live array). */
    public double[] getLatLonArray() {
        return rawllpts;
    }

    /** @return the lat,lon pairs in radians (the live array). */
    public double[] getRawllpts() {
        return rawllpts;
    }

    /** @return RADIANS: the units of the stored lat/lon points. */
    public int getUnits() {
        return units;
    }

    public int[] getXs() {
        return xs;
    }

    public int[] getYs() {
        return ys;
    }

    public void setXs(int[] x) {
        xs = x;
        setNeedToRegenerate(true);
    }

    public void setYs(int[] y) {
        ys = y;
        setNeedToRegenerate(true);
    }

    public boolean isPolygon() {
        return isPolygon;
    }

    public void setIsPolygon(boolean set) {
        if (isPolygon != set) {
            isPolygon = set;
            setNeedToRegenerate(true);
        }
    }

    /** A non-clear fill also makes the poly a closed polygon. */
    public void setFillPaint(Paint paint) {
        super.setFillPaint(paint);
        if (!isClear(paint)) {
            setIsPolygon(true);
        }
    }

    public boolean generate(Projection proj) {
        shape = null;
        if (proj == null) {
            return false;
        }
        if (renderType == RENDERTYPE_LATLON) {
            shape = latLonPath(proj, rawllpts, lineType, nsegs, isPolygon);
        } else if (renderType == RENDERTYPE_XY || renderType == RENDERTYPE_OFFSET) {
            int n = xs == null || ys == null ? 0 : Math.min(xs.length, ys.length);
            if (n > 0) {
                double ox = 0, oy = 0;
                if (renderType == RENDERTYPE_OFFSET) {
                    Point2D origin = proj.forward(lat, lon);
                    ox = origin.getX();
                    oy = origin.getY();
                }
                GeneralPath path = new GeneralPath();
                double x = ox, y = oy;
                for (int i = 0; i < n; i++) {
                    if (renderType == RENDERTYPE_OFFSET && coordMode == COORDMODE_PREVIOUS) {
                        x += xs[i];
                        y += ys[i];
                    } else {
                        x = ox + xs[i];
                        y = oy + ys[i];
                    }
                    if (i == 0) {
                        path.moveTo((float) x, (float) y);
                    } else {
                        path.lineTo((float) x, (float) y);
                    }
                }
                if (isPolygon) {
                    path.closePath();
                }
                shape = path;
            }
        }
        setNeedToRegenerate(false);
        return shape != null;
    }
}
