// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMLine: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A line between two lat/lon points (following the line type), two screen
 * points, or two pixel offsets from a lat/lon. Lines are never filled.
 */
public class OMLine extends OMGraphicAdapter {

    private static final long serialVersionUID = 1L;

    /** lat1, lon1, lat2, lon2 in decimal degrees. */
    protected double[] latlons = new double[4];
    /** x1, y1, x2, y2 in pixels (offsets for RENDERTYPE_OFFSET). */
    protected int[] pts = new int[4];

    /** A line between two lat/lon points in decimal degrees. */
    public OMLine(double lat1, double lon1, double lat2, double lon2, int lType) {
        super(RENDERTYPE_LATLON, lType);
        setLL(new double[] { lat1, lon1, lat2, lon2 });
    }

    /** A line between two screen points. */
    public OMLine(int x1, int y1, int x2, int y2) {
        super(RENDERTYPE_XY, LINETYPE_UNKNOWN);
        setPts(new int[] { x1, y1, x2, y2 });
    }

    /** @return lat1, lon1, lat2, lon2 in decimal degrees */
    public double[] getLL() {
        return latlons;
    }

    public void setLL(double[] lls) {
        latlons = lls;
        setNeedToRegenerate(true);
    }

    /** @return x1, y1, x2, y2 */
    public int[] getPts() {
        return pts;
    }

    public void setPts(int[] xys) {
        pts = xys;
        setNeedToRegenerate(true);
    }

    protected boolean shouldRenderFill() {
        return false;
    }

    public boolean generate(Projection proj) {
        shape = null;
        if (proj == null) {
            return false;
        }
        if (renderType == RENDERTYPE_LATLON) {
            double[] rad = new double[4];
            for (int i = 0; i < 4; i++) {
                rad[i] = Math.toRadians(latlons[i]);
            }
            shape = latLonPath(proj, rad, lineType, -1, false);
        } else if (renderType == RENDERTYPE_XY || renderType == RENDERTYPE_OFFSET) {
            double ox = 0, oy = 0;
            if (renderType == RENDERTYPE_OFFSET) {
                Point2D p = proj.forward(latlons[0], latlons[1]);
                ox = p.getX();
                oy = p.getY();
            }
            GeneralPath path = new GeneralPath();
            path.moveTo((float) (ox + pts[0]), (float) (oy + pts[1]));
            path.lineTo((float) (ox + pts[2]), (float) (oy + pts[3]));
            shape = path;
        } else {
            return false;
        }
        setNeedToRegenerate(false);
        return true;
    }
}
