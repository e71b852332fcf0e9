// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMText: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A string drawn with a font at a lat/lon, a screen point, or a pixel offset
 * from a lat/lon, justified left, center or right of that point (which is on
 * the baseline), and turned by a rotation angle (radians, clockwise on the
 * screen) around it. The text is drawn with the line paint (the select paint
 * when selected) over its box filled with the fill paint, haloed with the
 * matting paint when matted. The generated shape is the text box.
 */
public class OMText extends OMGraphicAdapter {

    private static final long serialVersionUID = 1L;

    public static final int JUSTIFY_LEFT = 0;
    public static final int JUSTIFY_CENTER = 1;
    public static final int JUSTIFY_RIGHT = 2;

    public static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    /** Decimal degrees. */
    protected double lat;
    protected double lon;
    /** The screen point, or the offset from lat/lon. */
    protected Point2D pt = new Point2D.Double();
    protected String data = "";
    protected Font f = DEFAULT_FONT;
    protected int justify = JUSTIFY_LEFT;
    protected double rotationAngle = 0;
    protected FontSizer fontSizer;
    /** Where the string's baseline starts, set by generate. */
    protected transient Point2D drawPoint;
    /** The font generate() used. */
    protected transient Font drawFont;
    /** The rotation center, set by generate. */
    protected transient Point2D anchorPoint;

    /** Text at a lat/lon in decimal degrees. */
    public OMText(double lat, double lon, String stuff, int just) {
        super(RENDERTYPE_LATLON, LINETYPE_UNKNOWN);
        this.lat = lat;
        this.lon = lon;
        setData(stuff);
        justify = just;
    }

    /** Text at a screen point. */
    public OMText(int px1, int py1, String stuff, int just) {
        super(RENDERTYPE_XY, LINETYPE_UNKNOWN);
        pt.setLocation(px1, py1);
        setData(stuff);
        justify = just;
    }

    /** Text offset by pixels from a lat/lon in decimal degrees. */
    public OMText(double lat, double lon, float offX, float offY, String stuff, Font font, int just) {
        super(RENDERTYPE_OFFSET, LINETYPE_UNKNOWN);
        this.lat = lat;
        this.lon = lon;
        pt.setLocation(offX, offY);
        setData(stuff);
        setFont(font);
        justify = just;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getX() {
        return (int) pt.getX();
    }

    public void setX(int x) {
        pt.setLocation(x, pt.getY());
        setNeedToRegenerate(true);
    }

    public int getY() {
        return (int) pt.getY();
    }

    public void setY(int y) {
        pt.setLocation(pt.getX(), y);
        setNeedToRegenerate(true);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data == null ? "" : data;
        setNeedToRegenerate(true);
    }

    public Font getFont() {
        return f;
    }

    public void setFont(Font font) {
        f = font == null ? DEFAULT_FONT : font;
        setNeedToRegenerate(true);
    }

    public int getJustify() {
        return justify;
    }

    public void setJustify(int just) {
        justify = just;
        setNeedToRegenerate(true);
    }

    /** @return the rotation in radians */
    public double getRotationAngle() {
        return rotationAngle;
    }

    /** @param angle the rotation in radians */
    public void setRotationAngle(double angle) {
        rotationAngle = angle;
        setNeedToRegenerate(true);
    }

    /** The font sizer picks the font for the projection's scale at generate time. */
    public void setFontSizer(FontSizer fontSizer) {
        this.fontSizer = fontSizer;
        setNeedToRegenerate(true);
    }

    public boolean generate(Projection proj) {
        shape = null;
        if (proj == null) {
            return false;
        }
        Point2D anchor;
        if (renderType == RENDERTYPE_XY) {
            anchor = new Point2D.Double(pt.getX(), pt.getY());
        } else if (renderType == RENDERTYPE_LATLON || renderType == RENDERTYPE_OFFSET) {
            anchor = proj.forward(lat, lon);
            if (renderType == RENDERTYPE_OFFSET) {
                anchor.setLocation(anchor.getX() + pt.getX(), anchor.getY() + pt.getY());
            }
        } else {
            return false;
        }
        drawFont = fontSizer != null ? fontSizer.getFont(proj.getScale()) : f;
        Rectangle2D bounds = drawFont.getStringBounds(data, FRC);
        LineMetrics lm = drawFont.getLineMetrics(data, FRC);
        double w = bounds.getWidth();
        double x = anchor.getX();
        if (justify == JUSTIFY_CENTER) {
            x -= w / 2;
        } else if (justify == JUSTIFY_RIGHT) {
            x -= w;
        }
        drawPoint = new Point2D.Double(x, anchor.getY());
        Rectangle2D box = new Rectangle2D.Double(x, anchor.getY() - lm.getAscent(), w,
                lm.getAscent() + lm.getDescent());
        GeneralPath path = new GeneralPath(box);
        if (rotationAngle != 0) {
            path.transform(AffineTransform.getRotateInstance(rotationAngle, anchor.getX(), anchor.getY()));
        }
        anchorPoint = anchor;
        shape = path;
        setNeedToRegenerate(false);
        return true;
    }

    public void render(Graphics g) {
        if (!isRenderable() || drawPoint == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (shouldRenderFill()) {
                g2.setPaint(fillPaint);
                g2.fill(shape);
            }
            if (rotationAngle != 0) {
                g2.rotate(rotationAngle, anchorPoint.getX(), anchorPoint.getY());
            }
            g2.setFont(drawFont);
            float x = (float) drawPoint.getX(), y = (float) drawPoint.getY();
            if (matted) {
                g2.setPaint(mattingPaint);
                g2.setStroke(new BasicStroke(1f));
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        if (dx != 0 || dy != 0) {
                            g2.drawString(data, x + dx, y + dy);
                        }
                    }
                }
            }
            g2.setPaint(displayPaint);
            g2.drawString(data, x, y);
        } finally {
            g2.dispose();
        }
    }

    /** 0 inside the text box, else the distance to it. */
    public float distance(double x, double y) {
        if (shape == null) {
            return Float.POSITIVE_INFINITY;
        }
        if (shape.contains(x, y)) {
            return 0f;
        }
        return distanceToEdge(shape, x, y);
    }
}
