package fr.lorvetor.openmap.dataStorage.triangulation.paulchew;

import com.bbn.openmap.util.Debug;

import java.util.AbstractSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Incremental Delaunay triangulation of DataPoints (Bowyer-Watson insertion).
 * The triangulation starts with a triangle that must enclose every point
 * placed afterwards; the triangles touching its vertices are artefacts the
 * caller may skip.
 */
public class DelaunayTriangulation extends AbstractSet<Simplex<DataPoint>> {

    /** the triangles of the triangulation */
    private final Set<Simplex<DataPoint>> triangles = new LinkedHashSet<Simplex<DataPoint>>();
    /** for each edge, the (one or two) triangles sharing it */
    private final Map<Edge, List<Simplex<DataPoint>>> edgeTriangles = new HashMap<Edge, List<Simplex<DataPoint>>>();
    /** last created triangle, start of the next point location */
    private Simplex<DataPoint> lastTriangle;

    /**
     * @param initialTriangle a triangle enclosing all the points to place
     */
    public DelaunayTriangulation(Simplex<DataPoint> initialTriangle) {
        // Nothing sets lastTriangle here; locate falls back to this triangle, and the set is never
        // empty.
        addTriangle(initialTriangle);
    }

    @Override
    public Iterator<Simplex<DataPoint>> iterator() {
        // The iterator is read-only, so triangles change only through delaunayPlace, which keeps
        // edgeTriangles in step.
        return Collections.unmodifiableSet(triangles).iterator();
    }

    @Override
    public int size() {
        return triangles.size();
    }

    /**
     * @param triangle a triangle of the triangulation
     * @return the triangles sharing an edge with it
     */
    public Set<Simplex<DataPoint>> neighbors(Simplex<DataPoint> triangle) {
        Set<Simplex<DataPoint>> neighbors = new LinkedHashSet<Simplex<DataPoint>>();
        // A triangle has at most three neighbours; edges of the initial triangle have none across
        // them.
        for (Edge edge : edges(triangle)) {
            Simplex<DataPoint> other = across(triangle, edge);
            if (other != null) {
                neighbors.add(other);
            }
        }
        return neighbors;
    }

    /**
     * Finds the triangle containing the point (on its border included).
     *
     * @param point the point to locate
     * @return the triangle, or null if the point is outside the triangulation
     */
    public Simplex<DataPoint> locate(Pnt point) {
        // Starting from the last created triangle keeps the walk short when consecutive points are
        // near each other.
        Simplex<DataPoint> triangle = lastTriangle;
        if (triangle == null || !triangles.contains(triangle)) {
            triangle = triangles.iterator().next();
        }
        // walk towards the point, through the edges it lies beyond
        Set<Simplex<DataPoint>> visited = new HashSet<Simplex<DataPoint>>();
        // visited stops the walk when it comes back to a triangle, which rounding can cause; each
        // triangle is entered at most once.
        walk:
        while (visited.add(triangle)) {
            for (int i = 0; i < 3; i++) {
                DataPoint u = triangle.get((i + 1) % 3);
                DataPoint v = triangle.get((i + 2) % 3);
                // Edge i is opposite vertex i. The point is beyond it only when strictly on the
                // other side from that vertex, so points on an edge count as inside.
                if (separates(u, v, triangle.get(i), point)) {
                    Simplex<DataPoint> next = across(triangle, new Edge(u, v));
                    // Nothing across this edge means the point lies outside the initial triangle.
                    if (next == null) {
                        return null;
                    }
                    triangle = next;
                    continue walk;
                }
            }
            return triangle;
        }
        // the walk looped (rounding errors): look at every triangle
        for (Simplex<DataPoint> t : triangles) {
            // Fallback scan, linear in the number of triangles; it uses the same border-inclusive
            // test as the walk.
            if (!separates(t.get(1), t.get(2), t.get(0), point)
                    && !separates(t.get(2), t.get(0), t.get(1), point)
                    && !separates(t.get(0), t.get(1), t.get(2), point)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Places a new point in the triangulation, keeping it a Delaunay one.
     * A point outside the initial triangle or already placed is ignored.
     *
     * @param site the point to add
     */
    public void delaunayPlace(DataPoint site) {
        Simplex<DataPoint> start = locate(site);
        if (start == null) {
            Debug.error("DelaunayTriangulation: " + site + " is outside the initial triangle, ignored");
            return;
        }
        // A site that is already a vertex of its containing triangle would create degenerate
        // triangles.
        if (start.contains(site)) {
            Debug.message("DelaunayTriangulation", "DelaunayTriangulation: " + site + " already placed, ignored");
            return;
        }

        // the cavity: connected triangles whose circumcircle contains the site
        Set<Simplex<DataPoint>> cavity = new LinkedHashSet<Simplex<DataPoint>>();
        // Grown breadth-first from the containing triangle, so the cavity stays connected. The
        // start is always included, even when rounding leaves the site outside its circumcircle.
        cavity.add(start);
        Deque<Simplex<DataPoint>> queue = new ArrayDeque<Simplex<DataPoint>>();
        queue.add(start);
        while (!queue.isEmpty()) {
            Simplex<DataPoint> triangle = queue.poll();
            for (Simplex<DataPoint> neighbor : neighbors(triangle)) {
                // Only strictly inside counts, so cocircular neighbours stay out of the cavity.
                if (!cavity.contains(neighbor) && inCircumcircle(neighbor, site)) {
                    cavity.add(neighbor);
                    queue.add(neighbor);
                }
            }
        }

        // the cavity border, each edge of which must be seen from the site
        List<Edge> border;
        boolean starShaped;
        // Each pass rebuilds the border from scratch. If a border edge is not seen from the site,
        // the triangle beyond it joins the cavity and the pass restarts. The loop ends because the
        // cavity only grows and there are finitely many triangles.
        do {
            border = new ArrayList<Edge>();
            starShaped = true;
            for (Simplex<DataPoint> triangle : cavity) {
                for (int i = 0; i < 3 && starShaped; i++) {
                    Edge edge = new Edge(triangle.get((i + 1) % 3), triangle.get((i + 2) % 3));
                    Simplex<DataPoint> other = across(triangle, edge);
                    // An edge shared by two cavity triangles is inner and disappears.
                    if (other != null && cavity.contains(other)) {
                        continue;
                    }
                    // An edge with no triangle beyond it is on the outer border and is always
                    // kept. sameSide is strict, so a site collinear with an inner border edge also
                    // enlarges the cavity.
                    if (other != null && !sameSide(edge.a, edge.b, triangle.get(i), site)) {
                        // rounding errors: enlarge the cavity
                        cavity.add(other);
                        starShaped = false;
                    } else {
                        border.add(edge);
                    }
                }
                // Leaves the outer loop too, so the pass restarts with the enlarged cavity.
                if (!starShaped) {
                    break;
                }
            }
        } while (!starShaped);

        // All cavity triangles are removed before the new fan is added, so no edge ever lists more
        // than two triangles and across stays unambiguous.
        for (Simplex<DataPoint> triangle : cavity) {
            removeTriangle(triangle);
        }
        for (Edge edge : border) {
            // Each border edge forms one new triangle with the site; lastTriangle ends as one of
            // them, touching the site.
            lastTriangle = addTriangle(new Simplex<DataPoint>(edge.a, edge.b, site));
        }
    }

    @Override
    public String toString() {
        return "DelaunayTriangulation[" + triangles.size() + " triangles]";
    }

    /*
     * Internal helpers
     */

    private static boolean inCircumcircle(Simplex<DataPoint> triangle, Pnt point) {
        return Pnt.inCircle(triangle.get(0), triangle.get(1), triangle.get(2), point) > 0;
    }

    /** true if p is strictly on the other side of line (u, v) than w */
    private static boolean separates(Pnt u, Pnt v, Pnt w, Pnt p) {
        double sw = Pnt.orientation(u, v, w);
        double sp = Pnt.orientation(u, v, p);
        // A zero orientation on either side means collinear, which never counts as separated.
        return (sw > 0 && sp < 0) || (sw < 0 && sp > 0);
    }

    /** true if p is strictly on the same side of line (u, v) as w */
    private static boolean sameSide(Pnt u, Pnt v, Pnt w, Pnt p) {
        double sw = Pnt.orientation(u, v, w);
        double sp = Pnt.orientation(u, v, p);
        return (sw > 0 && sp > 0) || (sw < 0 && sp < 0);
    }

    private static List<Edge> edges(Simplex<DataPoint> triangle) {
        List<Edge> edges = new ArrayList<Edge>(3);
        for (int i = 0; i < 3; i++) {
            // Here edge i joins vertex i and vertex i+1, unlike in locate; callers only use the
            // edges as a set.
            edges.add(new Edge(triangle.get(i), triangle.get((i + 1) % 3)));
        }
        return edges;
    }

    /** the other triangle sharing the edge, or null */
    private Simplex<DataPoint> across(Simplex<DataPoint> triangle, Edge edge) {
        List<Simplex<DataPoint>> list = edgeTriangles.get(edge);
        if (list != null) {
            // A border edge lists one triangle, so null is returned for it.
            for (Simplex<DataPoint> t : list) {
                if (!t.equals(triangle)) {
                    return t;
                }
            }
        }
        return null;
    }

    private Simplex<DataPoint> addTriangle(Simplex<DataPoint> triangle) {
        triangles.add(triangle);
        for (Edge edge : edges(triangle)) {
            List<Simplex<DataPoint>> list = edgeTriangles.get(edge);
            if (list == null) {
                // Capacity 2, since an edge belongs to at most two triangles.
                edgeTriangles.put(edge, list = new ArrayList<Simplex<DataPoint>>(2));
            }
            list.add(triangle);
        }
        return triangle;
    }

    private void removeTriangle(Simplex<DataPoint> triangle) {
        triangles.remove(triangle);
        for (Edge edge : edges(triangle)) {
            List<Simplex<DataPoint>> list = edgeTriangles.get(edge);
            if (list != null) {
                list.remove(triangle);
                if (list.isEmpty()) {
                    // Empty lists are dropped, so the map holds only edges of current triangles.
                    edgeTriangles.remove(edge);
                }
            }
        }
    }

    /**
     * An undirected edge between two points.
     */
    private static final class Edge {
        final DataPoint a;
        final DataPoint b;

        Edge(DataPoint a, DataPoint b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Edge)) {
                return false;
            }
            Edge e = (Edge) o;
            // Undirected: (a, b) equals (b, a).
            return (a.equals(e.a) && b.equals(e.b)) || (a.equals(e.b) && b.equals(e.a));
        }

        @Override
        public int hashCode() {
            // XOR is symmetric, so both orders hash alike, as equals requires.
            return a.hashCode() ^ b.hashCode();
        }
    }
}
