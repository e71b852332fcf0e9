/*
 * Geometry helpers for the expression layer, working on OpenMap graphics and on OMDataLocation
 * values, which pair a graphic with a centroid and a bounding box. Predicates, distance,
 * simplification and the set operations convert graphics to JTS geometries through JTSFactory, and
 * most results that build a new shape are turned back into graphics or locations there. Area,
 * length and centroid are computed directly from raw lat/lon arrays, in radians for polygons and
 * in degrees for lines. Graphic lists are handled recursively or flattened first. Every method is
 * static and no state is shared between calls.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.util.Debug;
import com.vividsolutions.jts.algorithm.ConvexHull;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.operation.distance.DistanceOp;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.jts.JTSFactory;
import fr.lorvetor.openmap.layer.flowLayer.drawing.Spline;
import fr.lorvetor.openmap.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stateless holder of static functions; nothing is cached, so calls can be made in any order.
 */
public class SpatialFunction {

    /**
     * Default tolerance for simplify, in the coordinate units of the geometries that JTSFactory
     * produces.
     */
    public static final double distanceTolerance = 0.001;

    /**
     * Planar JTS distance between two locations. A location without a graphic is measured from a
     * point at its centroid. If a location has neither, the result is 0, so 0 can mean "unknown"
     * as well as "touching". The first location is checked before the second is read.
     */
    public static double distance(OMDataLocation omdl1, OMDataLocation omdl2) {
        Geometry geom1 = null;
        Geometry geom2 = null;
        if (omdl1.getOMGraphic() == null) {
            if (omdl1.getCentroid() == null) {
                return 0;
            } else {
                geom1 = JTSFactory.LonLatToJTSGeometry(omdl1.getCentroid().getLon(), omdl1.getCentroid().getLat());
            }
        } else {
            geom1 = JTSFactory.OMGraphicToJTSGeometry(omdl1.getOMGraphic());
        }
        if (omdl2.getOMGraphic() == null) {
            if (omdl2.getCentroid() == null) {
                return 0;
            } else {
                geom2 = JTSFactory.LonLatToJTSGeometry(omdl2.getCentroid().getLon(), omdl2.getCentroid().getLat());
            }
        } else {
            geom2 = JTSFactory.OMGraphicToJTSGeometry(omdl2.getOMGraphic());
        }
        // DistanceOp returns the minimum distance between the two geometries, in their coordinate
        // units.
        return DistanceOp.distance(geom1, geom2);
    }

    /**
     * Same measure on bare graphics, with no centroid fallback and no null check.
     */
    public static double distance(OMGraphic omg1, OMGraphic omg2) {
        return DistanceOp.distance(JTSFactory.OMGraphicToJTSGeometry(omg1), JTSFactory.OMGraphicToJTSGeometry(omg2));
    }

    /**
     * The bounding boxes act only as a quick reject: false is returned only when both boxes exist
     * and are disjoint. Otherwise the graphics decide, and a null graphic on either side gives
     * false.
     */
    public static boolean intersects(OMDataLocation omdl1, OMDataLocation omdl2) {
        BoundingBox b1 = omdl1.getBoundingBox();
        BoundingBox b2 = omdl2.getBoundingBox();
        if (b1 != null && b2 != null && !b1.intersects(b2)) {
            return false;
        } else {
            return intersects(omdl1.getOMGraphic(), omdl2.getOMGraphic());
        }
    }

    /**
     * Lists are split before reaching JTS. A list on the left is scanned directly; a list on the
     * right is moved to the left, which is allowed because intersection is symmetric. Nested lists
     * recurse.
     */
    public static boolean intersects(OMGraphic omg1, OMGraphic omg2) {
        if (omg1 == null || omg2 == null) {
            return false;
        }
        if (omg1 instanceof OMGraphicList) {
            return intersects((OMGraphicList) omg1, omg2);
        } else if (omg2 instanceof OMGraphicList) {
            return intersects((OMGraphicList) omg2, omg1);
        } else {
            return JTSFactory.OMGraphicToJTSGeometry(omg1).intersects(JTSFactory.OMGraphicToJTSGeometry(omg2));
        }

    }

    /**
     * True as soon as any member intersects; an empty list gives false.
     */
    public static boolean intersects(OMGraphicList omglist, OMGraphic omg) {
        for (OMGraphic o : omglist) {
            if (intersects(o, omg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disjoint boxes rule out containment, so the same bounding-box pre-check as intersects is
     * reused before testing the graphics.
     */
    public static boolean within(OMDataLocation omdl1, OMDataLocation omdl2) {
        BoundingBox b1 = omdl1.getBoundingBox();
        BoundingBox b2 = omdl2.getBoundingBox();
        if (b1 != null && b2 != null && !b1.intersects(b2)) {
            return false;
        } else {
            return within(omdl1.getOMGraphic(), omdl2.getOMGraphic());
        }
    }

    /**
     * Containment is not symmetric, so the two list cases go to different overloads. A list on the
     * left must have all of its members inside; for a list on the right, being inside a single
     * member is enough. A graphic that straddles two members of the right list is therefore not
     * within it.
     */
    public static boolean within(OMGraphic omg1, OMGraphic omg2) {
        if (omg1 == null || omg2 == null) {
            return false;
        }
        if (omg1 instanceof OMGraphicList) {
            return within((OMGraphicList) omg1, omg2);
        } else if (omg2 instanceof OMGraphicList) {
            return within(omg1, (OMGraphicList) omg2);
        } else {
            return JTSFactory.OMGraphicToJTSGeometry(omg1).within(JTSFactory.OMGraphicToJTSGeometry(omg2));
        }
    }

    /**
     * Every member must be within omg; an empty list is vacuously within and yields true.
     */
    public static boolean within(OMGraphicList omglist, OMGraphic omg) {
        for (OMGraphic o : omglist) {
            if (!within(o, omg)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Succeeds if omg lies inside at least one member; an empty list yields false.
     */
    public static boolean within(OMGraphic omg, OMGraphicList omglist) {
        for (OMGraphic o : omglist) {
            if (within(omg, o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the graphic changes; the original centroid and bounding box are reused without
     * recomputation.
     */
    public static OMDataLocation interiorRings(OMDataLocation omdl) {
        return new OMDataLocation(interiorRings(omdl.getOMGraphic()), omdl.getCentroid(), omdl.getBoundingBox());
    }

    /**
     * Treats the first flattened member as the outer ring. Once at least one later member lies
     * within it, the method returns all later members, including any that are not inside. If none
     * is inside, omg comes back unchanged. A non-list input gives an empty list. Example: [A, B,
     * C] with only B inside A gives [B, C].
     */
    public static OMGraphic interiorRings(OMGraphic omg) {
        OMGraphicList ret = new OMGraphicList();
        if (!(omg instanceof OMGraphicList)) {
            return ret;
        }
        OMGraphicList omgl = flattenOMGraphicList((OMGraphicList) omg);
        OMGraphic ext = null;
        int n = 0;
        for (OMGraphic o : omgl) {
            if (ext == null) {
                ext = o;
                continue;
            }
            // n only decides between ret and omg; it does not filter what is added to ret.
            if (within(o, ext)) {
                n++;
            }
            ret.add(o);
        }
        return n > 0 ? ret : omg;
    }

    public static OMDataLocation exteriorRing(OMDataLocation omdl) {
        return new OMDataLocation(exteriorRing(omdl.getOMGraphic()), omdl.getCentroid(), omdl.getBoundingBox());
    }

    /**
     * Unlike interiorRings, the first member is not skipped here, so it is also tested against
     * itself and counted whenever JTS reports it within itself. The first member is returned only
     * when n exceeds 1; otherwise omg comes back whole, and a non-list is returned as is.
     */
    public static OMGraphic exteriorRing(OMGraphic omg) {
        if (!(omg instanceof OMGraphicList)) {
            return omg;
        }
        OMGraphicList omgl = flattenOMGraphicList((OMGraphicList) omg);
        OMGraphic ext = null;
        int n = 0;
        for (OMGraphic o : omgl) {
            if (ext == null) {
                ext = o;
            }
            if (within(o, ext)) {
                n++;
            }
        }
        return n > 1 ? ext : omg;
    }

    /**
     * Null propagates when there is no nth member; otherwise the nth member is wrapped with the
     * source's centroid and box.
     */
    public static OMDataLocation geometryN(OMDataLocation omdl, int n) {
        OMGraphic omg = geometryN(omdl.getOMGraphic(), n);
        return omg == null ? null : new OMDataLocation(omg, omdl.getCentroid(), omdl.getBoundingBox());
    }

    /**
     * n counts from 0 over the flattened members, so nested lists are indexed as one sequence. A
     * single non-list graphic gives null, even for n = 0.
     */
    public static OMGraphic geometryN(OMGraphic omg, int n) {
        if (!(omg instanceof OMGraphicList)) {
            return null;
        }
        OMGraphicList omgl = flattenOMGraphicList((OMGraphicList) omg);
        return n >= omgl.size() ? null : (OMGraphic) omgl.get(n);
    }

    /**
     * Depth-first flattening that keeps the order of members. It builds a new list, and a null
     * input gives an empty list.
     */
    public static OMGraphicList flattenOMGraphicList(OMGraphicList omgl) {
        OMGraphicList out = new OMGraphicList();
        if (omgl != null) {
            for (OMGraphic omg : omgl) {
                if (omg instanceof OMGraphicList) {
                    out.addAll(flattenOMGraphicList((OMGraphicList) omg));
                } else {
                    out.add(omg);
                }
            }
        }
        return out;
    }



    /**
     * Spline interpolation
     */
    public static OMDataLocation spline(OMDataLocation omdl, int arc_length) {
        // Only the graphic is interpolated; the centroid and bounding box of the source are kept.
        return new OMDataLocation(spline(omdl.getOMGraphic(), arc_length), omdl.getCentroid(), omdl.getBoundingBox());
    }

    /**
     * Only polygons are interpolated; any other graphic, including null, is returned unchanged.
     */
    public static OMGraphic spline(OMGraphic omg, int arc_length) {
        if (!(omg instanceof OMPoly)) {
            return omg;
        }
        return spline((OMPoly) omg, arc_length);
    }

    /**
     * Splits the interleaved lat/lon array into x = longitude and y = latitude, asks Spline for
     * nbarc × nbPts samples, then interleaves them back into lat, lon order. Example: 4 points
     * with nbarc = 5 give 20 output points, so 40 doubles.
     */
    public static OMPoly spline(OMPoly omp, int nbarc) {
        double[] rawllpts = omp.getLatLonArray();
        int nbPts = rawllpts.length / 2;
        double[] x = new double[nbPts];
        double[] y = new double[nbPts];
        // Even slots hold latitude and odd slots longitude, which is why y is read before x.
        for (int i = 0; i < nbPts; i++) {
            y[i] = rawllpts[i * 2];
            x[i] = rawllpts[i * 2 + 1];
        }
        double[] xs = new double[nbarc * nbPts];
        double[] ys = new double[nbarc * nbPts];
        // The output size scales with the input point count, not with the path length.
        Spline.compute(nbPts, x, y, nbarc * nbPts, xs, ys);
        rawllpts = new double[2 * nbarc * nbPts];
        for (int i = 0; i < nbarc * nbPts; i++) {
            rawllpts[2 * i] = ys[i];
            rawllpts[2 * i + 1] = xs[i];
        }
        // The new polygon copies the units and line type of the input, so the interpolated array
        // is read the same way as the original.
        return new OMPoly(rawllpts, omp.getUnits(), omp.getLineType());
    }

    /**
     * Uses the class default tolerance of 0.001.
     */
    public static OMDataLocation simplify(OMDataLocation omdl) {
        return simplify(omdl, distanceTolerance);
    }

    public static OMDataLocation simplify(OMDataLocation omdl, double distanceTolerance) {
        return new OMDataLocation(simplify(omdl.getOMGraphic(), distanceTolerance), omdl.getCentroid(), omdl.getBoundingBox());
    }

    public static OMGraphic simplify(OMGraphic omg) {
        return simplify(omg, distanceTolerance);
    }

    /**
     * TopologyPreservingSimplifier drops vertices closer than the tolerance without making rings
     * cross or collapse. The result makes a round trip through JTS, so the returned graphic can be
     * of a different OpenMap class than the input.
     */
    public static OMGraphic simplify(OMGraphic omg, double distanceTolerance) {
        Geometry geom = JTSFactory.OMGraphicToJTSGeometry(omg);
        return JTSFactory.JTSGeometryToOMGraphic(TopologyPreservingSimplifier.simplify(geom, distanceTolerance));
    }

    /**
     * Centroids and boxes of the inputs are ignored; the result location is derived entirely from
     * the JTS union geometry.
     */
    public static OMDataLocation union(OMDataLocation omdl1, OMDataLocation omdl2) {
        OMGraphic omg1 = omdl1.getOMGraphic();
        OMGraphic omg2 = omdl2.getOMGraphic();
        return JTSFactory.JTSGeometryToOMDataLocation(union(omg1, omg2));
    }

    /**
     * There is no null check, so both graphics must convert to JTS geometries.
     */
    public static Geometry union(OMGraphic omg1, OMGraphic omg2) {
        Geometry geom = JTSFactory.OMGraphicToJTSGeometry(omg1);
        return geom.union(JTSFactory.OMGraphicToJTSGeometry(omg2));
    }

    /**
     * graphicOf lets a location that has only a centroid take part as a point.
     */
    public static OMDataLocation intersection(OMDataLocation omdl1, OMDataLocation omdl2) {
        return JTSFactory.JTSGeometryToOMDataLocation(intersection(graphicOf(omdl1), graphicOf(omdl2)));
    }

    /** the graphic of a location, or a point at its centroid when it has none (points from longitude/latitude) */
    private static OMGraphic graphicOf(OMDataLocation omdl) {
        Centroid c = omdl.getCentroid();
        // Returns null only when both the graphic and the centroid are missing; callers skip such
        // entries.
        return (omdl.getOMGraphic() != null || c == null) ? omdl.getOMGraphic() : new OMPoint(c.getLat(), c.getLon());
    }

    public static Geometry intersection(OMGraphic omg1, OMGraphic omg2) {
        return intersection(JTSFactory.OMGraphicToJTSGeometry(omg1), JTSFactory.OMGraphicToJTSGeometry(omg2));
    }

    /**
     * Returns null rather than an empty geometry when there is no overlap, when an input is null
     * or empty, or when JTS throws. A single piece is returned bare, and several pieces are
     * wrapped in one collection from the default factory.
     */
    public static Geometry intersection(Geometry g1, Geometry g2) {
        // Null and empty inputs are rejected before inter, so the recursion never sees them at the
        // top level.
        if (g1 == null || g2 == null || g1.isEmpty() || g2.isEmpty()) {
            return null;
        }
        try {
            List<Geometry> geometries = inter(g1, g2);
            if (geometries == null || geometries.size() == 0) {
                return null;
            }
            // Wrapping a single piece in a collection is avoided so callers get the simplest
            // geometry type.
            if (geometries.size() == 1) {
                return geometries.get(0);
            } else {
                return JTSFactory.defaultFactory.createGeometryCollection(geometries.toArray(new Geometry[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decomposes collections on either side, so JTS intersection only ever runs on two
     * non-collection geometries. A collection on the right is swapped to the left, which is
     * allowed because intersection is symmetric. When both sides are collections, the left is
     * split first and each of its parts then splits the right.
     */
    private static List<Geometry> inter(Geometry g1, Geometry g2) {
        // Empty partial results are normalised to null so that callers test only for null.
        if (g1 instanceof GeometryCollection || g2 instanceof GeometryCollection) {
            List<Geometry> geometries = g1 instanceof GeometryCollection ? inter((GeometryCollection) g1, g2) : inter((GeometryCollection) g2, g1);
            return (geometries == null || geometries.size() == 0) ? null : geometries;
        } else {
            Geometry geometry = g1.intersection(g2);
            if (geometry == null || geometry.isEmpty()) {
                return null;
            }
            // A plain result is returned as a one-element list so the collection case and the
            // plain case share one return type.
            if (!(geometry instanceof GeometryCollection)) {
                List<Geometry> geometries = new ArrayList<Geometry>(1);
                geometries.add(geometry);
                return geometries;
            }
            // A collection produced by JTS is unpacked and its empty parts are dropped.
            GeometryCollection col = (GeometryCollection)geometry;
            List<Geometry> geometries = new ArrayList<Geometry>(col.getNumGeometries());
            for (int n = 0; n < col.getNumGeometries(); n++) {
                Geometry geom = col.getGeometryN(n);
                if (geom != null && !geom.isEmpty()) {
                    geometries.add(geom);
                }
            }
            return geometries;
        }
    }

    /**
     * Intersects each part of the collection with g2 and concatenates the non-empty results,
     * giving null when every part misses.
     */
    private static List<Geometry> inter(GeometryCollection g1, Geometry g2) {
        List<Geometry> res = new ArrayList<Geometry>();
        for (int n = 0; n < g1.getNumGeometries(); n++) {
            List<Geometry> res1 = inter((Geometry) g1.getGeometryN(n), g2);
            if (res1 != null && res1.size() != 0) {
                res.addAll(res1);
            }
        }
        // null, not an empty list, signals "nothing", in line with the other inter overload.
        if (res.size() == 0) {
            return null;
        }
        return res;
    }


    /**
     * Merges all usable graphics of the list. Entries that are null or have neither a graphic nor
     * a centroid are skipped, and centroid-only entries become points. Areas are dissolved with a
     * tiny JTS buffer. When any member is an OMLine or a polygon whose first point equals its
     * last, the list is instead joined with LineStringsUnion.
     */
    public static OMDataLocation union(List<OMDataLocation> l) {
        boolean useBuffer = true;
        OMGraphicList omgl = new OMGraphicList();
        for (OMDataLocation omdl : l) {
            if (omdl == null) {
                continue;
            }
            OMGraphic omg = graphicOf(omdl);
            if (omg == null) {
                continue;
            }
            // The &= keeps useBuffer false once an OMLine has been seen, even if later members are
            // not lines.
            useBuffer &= !(omg instanceof OMLine);
            if (useBuffer && omg instanceof OMPoly) {
                double[] rawllpts = ((OMPoly) omg).getRawllpts();
                // Compares the first lat/lon pair with the last pair, so a closed ring such as [a,
                // b, …, a, b] switches the whole list to the line-string union.
                if (rawllpts[0] == rawllpts[rawllpts.length - 2] && rawllpts[1] == rawllpts[rawllpts.length - 1]) {
                    useBuffer = false;
                }
            }
            omgl.add(omg);
        }

        // Buffering by a very small distance makes JTS rebuild the overlapping areas as one
        // geometry.
        if (useBuffer) {
            // The list is converted as one graphic, so a single buffer call covers every member.
            Geometry res = JTSFactory.OMGraphicToJTSGeometry(omgl).buffer(0.000001);
            return JTSFactory.JTSGeometryToOMDataLocation(res);
        } else {
            // Used for line work and closed polylines, which the buffer path would turn into thin
            // areas.
            return new LineStringsUnion(omgl).getOMDataLocation();
        }
    }

    /**
     * Folds the pairwise intersection over the list. Only entries with a graphic count; unlike
     * union and link, a centroid alone is ignored here.
     */
    public static OMDataLocation intersection(List<OMDataLocation> l) {
        Geometry inter = null;
        for (OMDataLocation omdl : l) {
            if (omdl == null) {
                continue;
            }
            OMGraphic omg = omdl.getOMGraphic();
            if (omg == null) {
                continue;
            }
            // A null accumulator is replaced by the next graphic's geometry; otherwise it is
            // intersected with that geometry.
            if (inter == null) {
                inter = JTSFactory.OMGraphicToJTSGeometry(omg);
            } else {
                inter = intersection(inter, JTSFactory.OMGraphicToJTSGeometry(omg));
            }
        }
        return JTSFactory.JTSGeometryToOMDataLocation(inter);
    }

    /**
     * Builds a polyline through the centroids in list order, with a bounding box grown around
     * them. Entries without a centroid are skipped. If no centroid is found, the result is null. A
     * single centroid yields a one-point polygon.
     */
    public static OMDataLocation link(List<OMDataLocation> l) {
        List<Double> latLonPoints = new ArrayList<Double>(2 * l.size());
        BoundingBox bb = null;
        for (OMDataLocation omdl : l) {
            if (omdl == null) {
                continue;
            }
            OMGraphic omg = graphicOf(omdl);
            if (omg == null) {
                continue;
            }
            // The centroid alone supplies the vertex; the shape of the graphic plays no part.
            Centroid c = omdl.getCentroid();
            if (c == null) {
                continue;
            }
            latLonPoints.add(c.getLat());
            latLonPoints.add(c.getLon());
            // The first centroid seeds a zero-size box and each later one extends it.
            if (bb == null) {
                bb = new BoundingBox(c.getLon(), c.getLat(), c.getLon(), c.getLat());
            } else {
                bb.extendTo(c.getLon(), c.getLat());
            }
        }
        // Returns null when no entry contributed a centroid.
        if (bb == null) {
            return null;
        }
        double[] llpts = new double[latLonPoints.size()];
        int i = 0;
        for (Double d : latLonPoints) {
            llpts[i++] = d;
        }
        // Points go in as lat, lon pairs in list order. The two integer arguments set the
        // polygon's units and line type.
        OMPoly omp = new OMPoly(llpts, 0, 1);

        // The location's centroid is taken from the grown box, not from the vertices.
        return new OMDataLocation(omp, bb.makeCentroid(), bb);
    }

    /**
     * Convex hull of every coordinate of the usable graphics. Centroid-only locations contribute a
     * point, and null entries or entries with neither a graphic nor a centroid are skipped.
     */
    public static OMDataLocation convexHull(List<OMDataLocation> l) {
        OMGraphicList omgl = new OMGraphicList();
        for (OMDataLocation omdl : l) {
            if (omdl == null) {
                continue;
            }
            OMGraphic omg = omdl.getOMGraphic();
            if (omg == null) {
                Centroid c = omdl.getCentroid();
                if (c == null) {
                    continue;
                }
                omgl.add(new OMPoint(c.getLat(), c.getLon()));
                continue;
            }
            omgl.add(omg);
        }
        // JTS returns a point, a line or a polygon depending on how many distinct coordinates
        // there are.
        ConvexHull convexHull = new ConvexHull(JTSFactory.extractCoordinates(omgl), JTSFactory.defaultFactory);
        return JTSFactory.JTSGeometryToOMDataLocation(convexHull.getConvexHull());
    }


    /**
     * Centroid of a list is the barycenter with every weight equal to 1.
     */
    public static OMDataLocation centroid(List<OMDataLocation> l) {
        return barycenter(l, null);
    }

    /**
     * Tracks which kind of input the barycenter has settled on. It starts at ANY and is fixed by
     * the first location that is classified.
     */
    private enum TypeGeo {ANY, POINT, POLY};

    /**
     * The first non-null location fixes the mode. A point, or any other graphic that is not a
     * polygon, selects POINT; a polygon selects POLY. Later locations of the other kind are
     * skipped with a warning. POINT takes the weighted mean of lat and lon. POLY takes the mean of
     * the polygons' area centroids, weighted by weight × area. Example in POINT mode: (lat 0, lon
     * 0, w 1) and (lat 10, lon 20, w 3) give lat 30/4 = 7.5 and lon 60/4 = 15.
     */
    public static OMDataLocation barycenter(List<OMDataLocation> l, List<Object> weightList) {
        boolean warning = false;

        TypeGeo typeGeo = TypeGeo.ANY;
        List<CentroidAreaAndWeight> centroidAreaAndWeights = new ArrayList<CentroidAreaAndWeight>();
        double latSum = 0.0;
        double lonSum = 0.0;
        int nbPoint = 0;
        double totalWeight = 0.0;
        Iterator<Object> weightIter = null;
        if (weightList != null) {
            weightIter = weightList.iterator();
        }

        // A weight is consumed even for a null entry, so weights stay aligned with list positions.
        for (OMDataLocation omdl : l) {
            if (omdl == null) {
                if (weightIter != null && weightIter.hasNext()) {
                    weightIter.next();
                }
                continue;
            }
            OMGraphic omg = omdl.getOMGraphic();
            double weight = 1.0;
            // Weights are parsed with Util.parseDouble. When the weight list runs out, the default
            // of 1.0 is used and a warning is printed.
            if (weightList != null) {
                if (weightIter.hasNext()) {
                    weight = Util.parseDouble(weightIter.next());
                } else {
                    System.err.println("### Warning: Spatial function barycenter weightList too short");
                }
            }
            // Points use their own lat/lon, weighted.
            if (omg instanceof OMPoint) {
                if (typeGeo == TypeGeo.ANY) {
                    typeGeo = TypeGeo.POINT;
                }
                if (typeGeo != TypeGeo.POINT) {
                    warning = true;
                    continue;
                }
                nbPoint++;
                totalWeight += weight;
                latSum += weight * ((OMPoint) omg).getLat();
                lonSum += weight * ((OMPoint) omg).getLon();
                continue;
            }
            if (omg instanceof OMPoly) {
                if (typeGeo == TypeGeo.ANY) {
                    typeGeo = TypeGeo.POLY;
                }
                if (typeGeo != TypeGeo.POLY) {
                    warning = true;
                    continue;
                }
                // Raw polygon points are in radians. The centroid uses lType 1 so it comes out in
                // degrees, and the precomputed area avoids computing it twice.
                nbPoint++;
                double[] llPoints = ((OMPoly) omg).getRawllpts();
                double a = area(llPoints);
                Centroid c = centroid(llPoints, 1, a);
                centroidAreaAndWeights.add(new CentroidAreaAndWeight(c, a, weight));
                continue;
            }
            // Graphics that are neither points nor polygons, or null graphics, fall back to the
            // location's centroid in POINT mode. The mode is fixed even when that centroid turns
            // out to be null.
            if (typeGeo == TypeGeo.ANY) {
                typeGeo = TypeGeo.POINT;
            }
            if (typeGeo != TypeGeo.POINT) {
                warning = true;
                continue;
            }
            Centroid c = omdl.getCentroid();
            if (c != null) {
                nbPoint++;
                totalWeight += weight;
                latSum += weight * c.getLat();
                lonSum += weight * c.getLon();
                continue;
            }
        }

        if (warning) {
            System.err.println("*** Centroid Warning: Only the centroid is used for geometry that are not polygons");
        }
        // nbPoint counts accepted entries, so a list with only nulls or only mismatched kinds
        // yields null.
        if (nbPoint == 0) {
            return null;
        }
        // The result is a point location whose bounding box has zero size.
        if (typeGeo == TypeGeo.POINT) {
            double lon = lonSum / totalWeight;
            double lat = latSum / totalWeight;
            Centroid c = new Centroid(lon, lat);
            Debug.message("DataStorage", "[expr] new centroid : " + c);
            return new OMDataLocation(new OMPoint(lat, lon), c, new BoundingBox(lon, lat, lon, lat));
        }
        if (typeGeo == TypeGeo.POLY) {
            if (centroidAreaAndWeights.size() == 0) {
                return null;
            }
            // The point sums are still 0 in POLY mode, because the point branches skip every
            // entry. Only totalWeight needs resetting before it is reused as Σ weight × area.
            totalWeight = 0.0;
            for (CentroidAreaAndWeight caw : centroidAreaAndWeights) {
                double w = caw.weight * caw.area;
                totalWeight += w;
                latSum += w * caw.centroid.getLat();
                lonSum += w * caw.centroid.getLon();
            }
            double lon = lonSum / totalWeight;
            double lat = latSum / totalWeight;
            Centroid c = new Centroid(lon, lat);
            Debug.message("DataStorage", "[expr] new centroid : " + c);
            return new OMDataLocation(new OMPoint(lat, lon), c, new BoundingBox(lon, lat, lon, lat));
        }
        return null;
    }

    /**
     * area returns squared radians, so the radian-to-kilometre conversion is applied twice, once
     * for each length dimension. There is no latitude correction.
     */
    public static double areaInSQKM(OMGraphic omg) {
        return Length.KM.fromRadians(Length.KM.fromRadians(area(omg)));
    }

    /**
     * length treats a polygon's raw radian coordinates as planar, so the result is a flat
     * approximation.
     */
    public static double lengthInKM(OMGraphic omg) {
        return Length.KM.fromRadians(length(omg));
    }

    /**
     * Turns a rectangle into a closed ring of five lat/lon pairs, in the order NE, NW, SW, SE and
     * back to NE, converted to radians so that it matches the polygon raw arrays.
     */
    public static double[] getRawllpts(OMRect omr) {
        double[] llpts = new double[]{omr.getNorthLat(), omr.getEastLon(),
                omr.getNorthLat(), omr.getWestLon(),
                omr.getSouthLat(), omr.getWestLon(),
                omr.getSouthLat(), omr.getEastLon(),
                0, 0};
        for (int i = 0; i < llpts.length; i++) {
            llpts[i] = Math.toRadians(llpts[i]);
        }
        // The closing pair is copied after conversion, so the placeholder zeros never reach the
        // ring.
        llpts[llpts.length-2] = llpts[0];
        llpts[llpts.length-1] = llpts[1];
        return llpts;
    }

    /**
     * Rectangles go through the radian ring so every case uses the same formula. List members are
     * summed, and other graphics count as 0.
     */
    public static double area(OMGraphic omg) {
        if (omg instanceof OMPoly) {
            return area(((OMPoly) omg).getRawllpts());
        } else if (omg instanceof OMRect) {
            return area(getRawllpts((OMRect) omg));
        } else if (omg instanceof OMGraphicList) {
            double a = 0;
            for (OMGraphic om : (OMGraphicList) omg) {
                a += area(om);
            }
            return a;
        } else {
            return 0;
        }
    }
    /**
     * Shoelace formula over consecutive pairs. There is no wrap from the last point to the first,
     * so the ring must already be closed. Example: (0,0),(0,1),(1,1),(1,0),(0,0) gives terms 0,
     * −1, −1, 0, and |−2/2| = 1.
     */
    public static double area(double[] llPoints) {
        double a = 0;
        // Stops at the second-last point, so fewer than two points give 0, and an odd trailing
        // value is ignored.
        for (int i = 0; i <= llPoints.length / 2 - 2; i++) {
            a += llPoints[i * 2] * llPoints[(i + 1) * 2 + 1] - llPoints[(i + 1) * 2] * llPoints[i * 2 + 1];
        }
        return Math.abs(a / 2);
    }

    /**
     * JTS planar area in the coordinates JTSFactory produces, to be compared with area().
     */
    public static double jst_area(OMGraphic omg) {
        return JTSFactory.OMGraphicToJTSGeometry(omg).getArea();
    }

    /**
     * Polygons and rectangles are measured on raw radian arrays. Lines use degrees from getLL,
     * converted per segment. Lists are summed, and anything else prints a notice and returns 0.
     */
    public static double length(OMGraphic omg) {
        if (omg instanceof OMPoly) {
            return length(((OMPoly) omg).getRawllpts());
        } else if (omg instanceof OMRect) {
            return length(getRawllpts((OMRect) omg));
        } else if (omg instanceof OMLine) {
            return length_deg(((OMLine) omg).getLL());
        } else if (omg instanceof OMGraphicList) {
            double p = 0;
            for (OMGraphic om : (OMGraphicList) omg) {
                p += length(om);
            }
            return p;
        } else {
            System.err.println("*** Length of " + omg + " -> 0");
            return 0;
        }
    }
    /**
     * Sum of straight segment lengths. A closed ring already ends on its first point, so the
     * closing edge is counted.
     */
    public static double length(double[] llPoints) {
        double p = 0;
        for (int i = 0; i <= llPoints.length / 2 - 2; i++) {
            p += length(llPoints[i * 2], llPoints[i * 2 + 1], llPoints[(i + 1) * 2], llPoints[(i + 1) * 2 + 1]);
        }
        return p;
    }
    public static double length_deg(double[] llPoints) {
        double p = 0;
        for (int i = 0; i <= llPoints.length / 2 - 2; i++) {
            p += length_deg(llPoints[i * 2], llPoints[i * 2 + 1], llPoints[(i + 1) * 2], llPoints[(i + 1) * 2 + 1]);
        }
        return p;
    }
    /**
     * Plain Euclidean distance between two lat/lon pairs, with no scaling of longitude by
     * latitude.
     */
    public static double length(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Converts the differences to radians, so the result is in radians like the other length
     * variants.
     */
    public static double length_deg(double x1, double y1, double x2, double y2) {
        double dx = Math.toRadians(x1 - x2);
        double dy = Math.toRadians(y1 - y2);
        return Math.sqrt(dx * dx + dy * dy);
    }
    public static double jst_length(OMGraphic omg) {
        return JTSFactory.OMGraphicToJTSGeometry(omg).getLength();
    }

    /**
     * Same dispatch as length, but each segment uses the equirectangular formula, which shrinks
     * longitude by the cosine of the mean latitude.
     */
    public static double st_length(OMGraphic omg) {
        if (omg instanceof OMPoly) {
            return st_length(((OMPoly) omg).getRawllpts());
        } else if (omg instanceof OMRect) {
            return st_length(getRawllpts((OMRect) omg));
        } else if (omg instanceof OMLine) {
            return st_length_deg(((OMLine) omg).getLL());
        } else if (omg instanceof OMGraphicList) {
            double p = 0;
            for (OMGraphic om : (OMGraphicList) omg) {
                p += st_length(om);
            }
            return p;
        } else {
            System.err.println("*** Length of " + omg + " -> 0");
            return 0;
        }
    }
    public static double st_length_deg(double[] llPoints) {
        double p = 0;
        for (int i = 0; i <= llPoints.length / 2 - 2; i++) {
            p += st_length_deg(llPoints[i * 2], llPoints[i * 2 + 1], llPoints[(i + 1) * 2], llPoints[(i + 1) * 2 + 1]);
        }
        return p;
    }
    public static double st_length(double[] llPoints) {
        double p = 0;
        for (int i = 0; i <= llPoints.length / 2 - 2; i++) {
            p += st_length(llPoints[i * 2], llPoints[i * 2 + 1], llPoints[(i + 1) * 2], llPoints[(i + 1) * 2 + 1]);
        }
        return p;
    }
    /**
     * Inputs are in radians. Example: a longitude difference of 1 at the equator gives 1, and at
     * latitude π/3 it gives 0.5.
     */
    public static double st_length(double lat1, double lon1, double lat2, double lon2) {
        double x = (lon2-lon1) * Math.cos((lat1+lat2)/2);
        double y = (lat2-lat1);
        return Math.sqrt(x*x + y*y);
    }

    /**
     * Inputs are in degrees and the result is in radians. The mean latitude is converted before
     * the cosine is taken.
     */
    public static double st_length_deg(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2-lon1) * Math.cos(Math.toRadians(lat1+lat2)/2);
        double y = Math.toRadians(lat2-lat1);
        return Math.sqrt(x*x + y*y);
    }

    /**
     * Centroid in degrees for the supported graphic types. For a list, the member with the largest
     * size wins: lines are measured by length and everything else by area. Other types and empty
     * lists give null.
     */
    public static Centroid centroid(OMGraphic omg) {
        if (omg instanceof OMPoint) {
            return new Centroid(((OMPoint) omg).getLon(), ((OMPoint) omg).getLat());
        } else if (omg instanceof OMRect) {
            return centroid((OMRect) omg);
        } else if (omg instanceof OMPoly) {
            return centroid((OMPoly) omg);
        } else if (omg instanceof OMLine) {
            return centroid((OMLine) omg);
        } else if (omg instanceof OMGraphicList) {
            // Starting at −1 lets a first member of size 0, such as a point, still be chosen. Ties
            // keep the earlier member.
            double maxsize = -1;
            Centroid centroid = null;
            double s;
            for (OMGraphic g : (OMGraphicList) omg) {
                if (g instanceof OMLine) {
                    s = length(g);
                } else {
                    s = area(g);
                }
                if (s > maxsize) {
                    maxsize = s;
                    centroid = centroid(g);
                }
            }
            if (centroid != null) {
                return centroid;
            }
        }
        return null;
    }

    /**
     * Midpoint of the two endpoints. getLL is ordered lat1, lon1, lat2, lon2, while Centroid takes
     * lon first.
     */
    public static Centroid centroid(OMLine oml) {
        double[] ll = oml.getLL();
        return new Centroid((ll[1] + ll[3])/2, (ll[0] + ll[2])/2);
    }
    public static Centroid centroid(OMPoly omp) {
        return centroid(omp.getRawllpts(), 1);
    }
    /**
     * Plain average of the edges, in the rectangle's own degree values.
     */
    public static Centroid centroid(OMRect omr) {
        return new Centroid((omr.getEastLon() + omr.getWestLon())/2, (omr.getNorthLat()+omr.getSouthLat())/2);
    }
    public static Centroid centroid(double[] llPoints, int lType) {
        return centroid(llPoints, lType, null);
    }
    /**
     * Standard polygon centroid: Σ (pᵢ + pᵢ₊₁) × crossᵢ divided by 6 × signed area. The unsigned
     * area takes the sign of the cross sum s, so clockwise and counter-clockwise rings both work.
     * Example: the unit square gives s = −2, a = −6 and lat sums of −3, so the centroid is (0.5,
     * 0.5). With lType 1 the values are converted from radians to degrees.
     */
    public static Centroid centroid(double[] llPoints, int lType, Double _area) {
        double lat = 0;
        double lon = 0;
        double s = 0;

        // Each term reuses the cross product of consecutive points, and s collects the doubled
        // signed area.
        for (int i = 0; i <= llPoints.length / 2 - 2; i++) {
            lat += (llPoints[i * 2] + llPoints[(i + 1) * 2]) * (llPoints[i * 2] * llPoints[(i + 1) * 2 + 1] - llPoints[(i + 1) * 2] * llPoints[i * 2 + 1]);
            lon += (llPoints[i * 2 + 1] + llPoints[(i + 1) * 2 + 1]) * (llPoints[i * 2] * llPoints[(i + 1) * 2 + 1] - llPoints[(i + 1) * 2] * llPoints[i * 2 + 1]);
            s += llPoints[i * 2] * llPoints[(i + 1) * 2 + 1] - llPoints[(i + 1) * 2] * llPoints[i * 2 + 1];
        }

        if (_area == null) _area = area(llPoints);
        // copySign matters because area() returns an absolute value, while the coordinate sums
        // carry the orientation sign.
        double a = Math.copySign(_area, s) * 6;

        lat /= a;
        lon /= a;
        // Only lType 1 triggers conversion; any other value returns the values in the input's
        // units.
        if (lType == 1) {
            lat = Geo.degrees(lat);
            lon = Geo.degrees(lon);
        }
        return new Centroid(lon, lat);
    }
    /**
     * Direction from the first endpoint to the second, in radians, measured counter-clockwise from
     * east on raw degree differences without latitude scaling.
     */
    public static double angle(OMLine oml) {
        double coords[] = oml.getLL();
        double lat = coords[2] - coords[0];
        double lon = coords[3] - coords[1];
        return Math.atan2(lat, lon);
    }

    /**
     * Bearing in degrees between the two centroids, both of which must be present. atan2 gives r
     * from east, counter-clockwise, and the shift makes north 0, west 90, south 180 and east −90,
     * so the result falls in (−180, 180].
     */
    public static double heading(OMDataLocation om1, OMDataLocation om2) {

        Centroid c1 = om1.getCentroid();
        Centroid c2 = om2.getCentroid();

        double r = 180*Math.atan2(c2.getLat()-c1.getLat(), c2.getLon()-c1.getLon())/Math.PI;

        // Example: due east gives r = 0 and a result of −90. Due south gives r = −90, which is not
        // greater than −90, so the result is 180.
        return r > -90 ? r-90 : r+270;
    }

    private static double subractAngle(double a1, double a2) {
        double angle = a1 - a2;
        while (angle < 1e-10)
            angle += 2.0 * Math.PI;
        return angle;
    }

    /**
     * Offsets are in kilometres, lon first, and are converted to decimal degrees through radians
     * with no latitude correction for longitude. The result location is rebuilt from the
     * translated JTS geometry.
     */
    public static OMDataLocation translate(OMDataLocation omdl, double lon, double lat) {
        return JTSFactory.JTSGeometryToOMDataLocation(
                translate(omdl.getOMGraphic(),
                        Length.DECIMAL_DEGREE.fromRadians(Length.KM.toRadians(lon)),
                        Length.DECIMAL_DEGREE.fromRadians(Length.KM.toRadians(lat))));
    }
    /**
     * The offsets are added directly to the x and y of every JTS coordinate.
     */
    public static Geometry translate(OMGraphic omg, double lon, double lat) {
        Geometry geom = JTSFactory.OMGraphicToJTSGeometry(omg);
        return AffineTransformation.translationInstance(lon, lat).transform(geom);
    }

    /**
     * Builds a rectangle centred on the centroid, with width along longitude and height along
     * latitude, both in kilometres. A null centroid gives null. The given centroid is reused and
     * the bounding box is left null.
     */
    public static OMDataLocation makerect(Centroid centroid, double width, double height) {
        if (centroid == null) {
            return null;
        }
        double lat = centroid.getLat();
        double lon = centroid.getLon();

        // Each full span is converted to degrees, then halved to get the offset from the centre to
        // an edge.
        double dlonInRadians = Length.KM.toRadians(width);
        double rlonInDegrees = Length.DECIMAL_DEGREE.fromRadians(dlonInRadians) / 2;
        double dlatInRadians = Length.KM.toRadians(height);
        double rlatInDegrees = Length.DECIMAL_DEGREE.fromRadians(dlatInRadians) / 2;

        // The corners are given north-west then south-east, as lat, lon pairs, followed by the
        // line type.
        OMRect omrect = new OMRect(lat + rlatInDegrees, lon - rlonInDegrees, lat - rlatInDegrees, lon + rlonInDegrees, 1);
        return new OMDataLocation(omrect, centroid, null);
    }

}
