// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphicAdapter: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.omGraphics.geom.BasicGeometry;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Base class of the graphics: a geometry with render type, line, fill,
 * select and matting paints and a stroke. render() fills the generated shape
 * with the fill paint, then draws its edge with the line paint (the select
 * paint when selected), over a wider matting edge when matted.
 */
public abstract class OMGraphicAdapter extends BasicGeometry implements OMGraphic {

    private static final long serialVersionUID = 1L;

    protected int renderType = RENDERTYPE_UNKNOWN;
    protected Paint linePaint = Color.black;
    protected Paint fillPaint = OMColor.clear;
    protected Paint selectPaint = Color.black;
    protected Paint mattingPaint = Color.black;
    /** The edge paint in use: linePaint, or selectPaint when selected. */
    protected Paint displayPaint = linePaint;
    protected transient Stroke stroke = BASIC_STROKE;
    protected boolean selected = false;
    protected boolean matted = false;

    protected OMGraphicAdapter() {
    }

    protected OMGraphicAdapter(int rType, int lType) {
        renderType = rType;
        lineType = lType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
        setNeedToRegenerate(true);
    }

    public int getRenderType() {
        return renderType;
    }

    public void setLinePaint(Paint paint) {
        linePaint = paint == null ? Color.black : paint;
        if (!selected) {
            displayPaint = linePaint;
        }
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Color getLineColor() {
        return toColor(linePaint);
    }

    public void setFillPaint(Paint paint) {
        fillPaint = paint == null ? OMColor.clear : paint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public Color getFillColor() {
        return toColor(fillPaint);
    }

    public void setSelectPaint(Paint paint) {
        selectPaint = paint == null ? Color.black : paint;
        if (selected) {
            displayPaint = selectPaint;
        }
    }

    public void setMattingPaint(Paint paint) {
        mattingPaint = paint == null ? Color.black : paint;
    }

    public void setMatted(boolean matted) {
        this.matted = matted;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke == null ? BASIC_STROKE : stroke;
    }

    public Stroke getStroke() {
        if (stroke == null) {
            stroke = BASIC_STROKE;
        }
        return stroke;
    }

    public void select() {
        selected = true;
        displayPaint = selectPaint;
    }

    public boolean isSelected() {
        return selected;
    }

    /** @return true if the paint draws nothing (null or fully transparent color). */
    protected static boolean isClear(Paint paint) {
        return paint == null || (paint instanceof Color && ((Color) paint).getAlpha() == 0);
    }

    /** A paint as a color, black for non-color paints. */
    protected static Color toColor(Paint paint) {
        return paint instanceof Color ? (Color) paint : Color.black;
    }

    /** @return true if the shape is filled when rendered. */
    protected boolean shouldRenderFill() {
        return !isClear(fillPaint);
    }

    /**
     * Draws the generated shape: a wider matting edge when matted, then the
     * fill, then the edge with the stroke and the line (or select) paint.
     */
    public void render(Graphics g) {
        if (!isRenderable()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        if (matted) {
            Stroke base = getStroke();
            float w = base instanceof BasicStroke ? ((BasicStroke) base).getLineWidth() : 1f;
            g2.setStroke(new BasicStroke(w + 2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.setPaint(mattingPaint);
            g2.draw(shape);
        }
        if (shouldRenderFill()) {
            g2.setPaint(fillPaint);
            g2.fill(shape);
        }
        if (!isClear(displayPaint)) {
            g2.setStroke(getStroke());
            g2.setPaint(displayPaint);
            g2.draw(shape);
        }
    }

    /** 0 inside a filled shape, else the pixel distance to its edge. */
    public float distance(double x, double y) {
        if (shape == null) {
            return Float.POSITIVE_INFINITY;
        }
        if (shouldRenderFill() && shape.contains(x, y)) {
            return 0f;
        }
        return distanceToEdge(shape, x, y);
    }

    /**
     * The screen path of lat/lon points (radians, lat,lon pairs) joined with
     * the line type: straight on the screen, rhumb (constant bearing) or great
     * circle; curved segments are cut in nsegs pieces, or about one a degree
     * when nsegs is not positive.
     *
     * @return null for less than one point
     */
    protected static GeneralPath latLonPath(Projection proj, double[] rawllpts, int lineType, int nsegs,
            boolean closed) {
        int n = rawllpts == null ? 0 : rawllpts.length / 2;
        if (n < 1) {
            return null;
        }
        GeneralPath path = new GeneralPath();
        Point2D pt = new Point2D.Double();
        moveOrLine(path, proj, rawllpts[0], rawllpts[1], pt, true);
        int last = closed && n > 2 ? n : n - 1;
        for (int i = 0; i < last; i++) {
            int j = (i + 1) % n;
            addSegment(path, proj, rawllpts[2 * i], rawllpts[2 * i + 1], rawllpts[2 * j], rawllpts[2 * j + 1],
                    lineType, nsegs, pt);
        }
        if (closed) {
            path.closePath();
        }
        return path;
    }

    /** Adds the segment from (lat1, lon1) to (lat2, lon2), radians, without its start point. */
    protected static void addSegment(GeneralPath path, Projection proj, double lat1, double lon1, double lat2,
            double lon2, int lineType, int nsegs, Point2D pt) {
        if (lineType == LINETYPE_GREATCIRCLE) {
            int n = pieces(GreatCircle.sphericalDistance(lat1, lon1, lat2, lon2), nsegs);
            double[] gc = greatCircle(lat1, lon1, lat2, lon2, n);
            for (int k = 1; k <= n; k++) {
                moveOrLine(path, proj, gc[2 * k], gc[2 * k + 1], pt, false);
            }
        } else if (lineType == LINETYPE_RHUMB) {
            double dlon = lon2 - lon1;
            if (dlon > Math.PI) {
                dlon -= 2 * Math.PI;
            } else if (dlon < -Math.PI) {
                dlon += 2 * Math.PI;
            }
            double y1 = mercatorY(lat1), y2 = mercatorY(lat2);
            int n = pieces(Math.hypot(lat2 - lat1, dlon), nsegs);
            for (int k = 1; k <= n; k++) {
                double f = (double) k / n;
                double lat = 2 * Math.atan(Math.exp(y1 + f * (y2 - y1))) - Math.PI / 2;
                moveOrLine(path, proj, lat, lon1 + f * dlon, pt, false);
            }
        } else {
            moveOrLine(path, proj, lat2, lon2, pt, false);
        }
    }

    private static int pieces(double radians, int nsegs) {
        if (nsegs > 0) {
            return nsegs;
        }
        return Math.max(1, Math.min(360, (int) Math.ceil(Math.toDegrees(radians))));
    }

    private static double mercatorY(double lat) {
        double limit = Math.toRadians(89.5);
        lat = Math.max(-limit, Math.min(limit, lat));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static void moveOrLine(GeneralPath path, Projection proj, double lat, double lon, Point2D pt,
            boolean move) {
        proj.forward(Math.toDegrees(lat), Math.toDegrees(lon), pt);
        if (move) {
            path.moveTo((float) pt.getX(), (float) pt.getY());
        } else {
            path.lineTo((float) pt.getX(), (float) pt.getY());
        }
    }

    /**
     * Points along the great circle between two points (radians), the ends
     * included: nsegs + 1 lat,lon pairs in radians.
     */
    private static double[] greatCircle(double phi1, double lambda0, double phi, double lambda, int nsegs) {
        double d = GreatCircle.sphericalDistance(phi1, lambda0, phi, lambda);
        double[] ret = new double[2 * (nsegs + 1)];
        double x1 = Math.cos(phi1) * Math.cos(lambda0), y1 = Math.cos(phi1) * Math.sin(lambda0), z1 = Math.sin(phi1);
        double x2 = Math.cos(phi) * Math.cos(lambda), y2 = Math.cos(phi) * Math.sin(lambda), z2 = Math.sin(phi);
        for (int i = 0; i <= nsegs; i++) {
            double f = (double) i / nsegs;
            double a, b;
            if (d < 1e-12) {
                a = 1 - f;
                b = f;
            } else {
                a = Math.sin((1 - f) * d) / Math.sin(d);
                b = Math.sin(f * d) / Math.sin(d);
            }
            double x = a * x1 + b * x2, y = a * y1 + b * y2, z = a * z1 + b * z2;
            ret[2 * i] = Math.atan2(z, Math.sqrt(x * x + y * y));
            ret[2 * i + 1] = Math.atan2(y, x);
        }
        return ret;
    }
}
