// Stand-in for OpenMap's com.bbn.openmap.layer.mif.MIFLoader: holds only what ThemaMap calls.
package com.bbn.openmap.layer.mif;

import com.bbn.openmap.omGraphics.OMColor;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.util.Debug;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the objects of a MapInfo .mif file (lat/lon coordinates, x being
 * the longitude) into lat/lon graphics, one graphic per object in file order,
 * so that the n-th graphic matches the n-th line of the .mid file: Region
 * (an OMPoly, or a list of OMPolys for several polygons), Pline, Line, Rect,
 * Roundrect, Ellipse (polylines and polygons), Point (OMPoint), Multipoint and
 * Collection (lists), Text (OMText). Arcs and "none" objects give empty
 * lists. Pen, Brush and Symbol clauses set the line and fill colors.
 */
public class MIFLoader {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d*)?");

    protected final BufferedReader br;
    protected final int lineType;
    protected OMGraphicList list;

    private final LinkedList<String> tokens = new LinkedList<String>();
    private int lineNumber;

    /**
     * @param accurate great circle lines between the points if true, straight
     *        screen lines otherwise
     * @param textVisible the scale below which MapInfo's layer shows texts
     *        (the graphics themselves are always visible)
     * @param pointVisible the same for points
     */
    public MIFLoader(BufferedReader br, boolean accurate, float textVisible, float pointVisible) {
        // textVisible and pointVisible are ignored in this stub, while OpenMap's loader hands them
        // to the text and point graphics it makes.
        this.br = br;
        this.lineType = accurate ? OMGraphic.LINETYPE_GREATCIRCLE : OMGraphic.LINETYPE_STRAIGHT;
    }

    /** The graphics of the file (read at the first call); empty if it can't be read. */
    public OMGraphicList getList() {
        if (list == null) {
            list = new OMGraphicList();
            try {
                load();
            } catch (IOException e) {
                Debug.error("MIFLoader: " + e.getMessage());
            } catch (RuntimeException e) {
                Debug.error("MIFLoader: bad data near line " + lineNumber + ": " + e);
            }
        }
        return list;
    }

    private void load() throws IOException {
        String line;
        do {
            line = readLine();
        } while (line != null && !line.equalsIgnoreCase("data"));
        if (line == null) {
            throw new IOException("no Data section");
        }
        OMGraphic last = null;
        while ((line = readLine()) != null) {
            String keyword = line.split("\\s+")[0].toLowerCase();
            if (isStyle(keyword)) {
                if (last != null) {
                    applyStyle(keyword, line, last);
                }
            } else {
                last = readObject(line);
                list.add(last);
            }
        }
    }

    private static boolean isStyle(String keyword) {
        return Arrays.asList("pen", "brush", "symbol", "center", "smooth", "font", "angle", "justify", "spacing",
                "label").contains(keyword);
    }

    /** Reads the object whose first line is given (its coordinates may follow on the next lines). */
    private OMGraphic readObject(String line) throws IOException {
        tokens.clear();
        tokens.addAll(Arrays.asList(line.split("\\s+")));
        String keyword = tokens.removeFirst().toLowerCase();
        OMGraphic g;
        if (keyword.equals("region")) {
            g = polys(nextInt(), true);
        } else if (keyword.equals("pline")) {
            if (!tokens.isEmpty() && tokens.getFirst().equalsIgnoreCase("multiple")) {
                tokens.removeFirst();
                g = polys(nextInt(), false);
            } else {
                g = poly(nextPoints(nextInt()), false);
            }
        } else if (keyword.equals("line")) {
            g = poly(nextPoints(2), false);
        } else if (keyword.equals("point")) {
            double[] ll = nextPoints(1);
            g = new OMPoint(ll[0], ll[1]);
        } else if (keyword.equals("multipoint")) {
            OMGraphicList points = new OMGraphicList();
            double[] ll = nextPoints(nextInt());
            for (int i = 0; i < ll.length; i += 2) {
                points.add(new OMPoint(ll[i], ll[i + 1]));
            }
            g = points;
        } else if (keyword.equals("rect") || keyword.equals("roundrect")) {
            double[] c = nextPoints(2);
            g = poly(new double[] { c[0], c[1], c[0], c[3], c[2], c[3], c[2], c[1] }, true);
        } else if (keyword.equals("ellipse")) {
            double[] c = nextPoints(2);
            double[] ll = new double[72];
            for (int i = 0; i < 36; i++) {
                double a = Math.PI * i / 18;
                ll[2 * i] = (c[0] + c[2]) / 2 + Math.sin(a) * (c[2] - c[0]) / 2;
                ll[2 * i + 1] = (c[1] + c[3]) / 2 + Math.cos(a) * (c[3] - c[1]) / 2;
            }
            g = poly(ll, true);
        } else if (keyword.equals("text")) {
            String text = line.substring(4).trim();
            tokens.clear();
            if (text.length() == 0) {
                text = readLine();
            }
            text = text.replaceAll("^\"|\"$", "").replace("\\n", "\n");
            double[] c = nextPoints(2);
            g = new OMText(c[0], c[1], text, OMText.JUSTIFY_LEFT);
        } else if (keyword.equals("collection")) {
            OMGraphicList parts = new OMGraphicList();
            int n = nextInt();
            while (parts.size() < n) {
                String part = readLine();
                if (part == null) {
                    throw new IOException("unexpected end of file");
                }
                String partKeyword = part.split("\\s+")[0].toLowerCase();
                if (isStyle(partKeyword)) {
                    if (!parts.isEmpty()) {
                        applyStyle(partKeyword, part, parts.get(parts.size() - 1));
                    }
                } else {
                    parts.add(readObject(part));
                }
            }
            g = parts;
        } else {
            if (!keyword.equals("none")) {
                Debug.error("MIFLoader: " + keyword + " objects are not read (line " + lineNumber + ")");
            }
            if (keyword.equals("arc")) {
                nextPoints(2);
                nextToken();
                nextToken();
            }
            g = new OMGraphicList();
        }
        tokens.clear();
        return g;
    }

    /** n polygons or polylines, each given by its number of points then the points. */
    private OMGraphic polys(int n, boolean polygon) throws IOException {
        if (n == 1) {
            return poly(nextPoints(nextInt()), polygon);
        }
        OMGraphicList polys = new OMGraphicList(n);
        for (int i = 0; i < n; i++) {
            polys.add(poly(nextPoints(nextInt()), polygon));
        }
        return polys;
    }

    private OMPoly poly(double[] ll, boolean polygon) {
        OMPoly poly = new OMPoly(ll, OMGraphic.DECIMAL_DEGREES, lineType);
        poly.setIsPolygon(polygon);
        return poly;
    }

    /** n x/y pairs, returned as lat/lon pairs. */
    private double[] nextPoints(int n) throws IOException {
        double[] ll = new double[2 * n];
        for (int i = 0; i < n; i++) {
            ll[2 * i + 1] = Double.parseDouble(nextToken());
            ll[2 * i] = Double.parseDouble(nextToken());
        }
        return ll;
    }

    private int nextInt() throws IOException {
        return Integer.parseInt(nextToken());
    }

    private String nextToken() throws IOException {
        while (tokens.isEmpty()) {
            String line = readLine();
            if (line == null) {
                throw new IOException("unexpected end of file");
            }
            tokens.addAll(Arrays.asList(line.split("\\s+")));
        }
        return tokens.removeFirst();
    }

    /** The next non-blank line, trimmed; null at the end. */
    private String readLine() throws IOException {
        String line;
        do {
            line = br.readLine();
            lineNumber++;
        } while (line != null && line.trim().length() == 0);
        return line == null ? null : line.trim();
    }

    /** Pen (width, pattern, color), Brush (pattern, forecolor, ...), Symbol (shape, color, size). */
    private static void applyStyle(String keyword, String line, OMGraphic g) {
        List<Double> values = new ArrayList<Double>();
        Matcher m = NUMBER.matcher(line);
        while (m.find()) {
            values.add(Double.valueOf(m.group()));
        }
        if (keyword.equals("pen") && values.size() >= 3) {
            int width = values.get(0).intValue();
            g.setLinePaint(values.get(1).intValue() == 1 ? OMColor.clear : new Color(values.get(2).intValue()));
            g.setStroke(new BasicStroke(width > 10 ? (width - 10) / 10f : Math.max(width, 1)));
        } else if (keyword.equals("brush") && values.size() >= 2) {
            g.setFillPaint(values.get(0).intValue() == 1 ? OMColor.clear : new Color(values.get(1).intValue()));
        } else if (keyword.equals("symbol") && values.size() >= 2) {
            Color color = new Color(values.get(1).intValue());
            g.setLinePaint(color);
            g.setFillPaint(color);
        }
    }
}
