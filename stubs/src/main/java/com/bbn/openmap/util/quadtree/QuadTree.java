// Stand-in for OpenMap's com.bbn.openmap.util.quadtree.QuadTree: holds only what ThemaMap calls.
package com.bbn.openmap.util.quadtree;

import com.bbn.openmap.util.DataOrganizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Objects stored at lat/lon points in a tree of quadrants: a quadrant holding
 * too many points splits in four. Distances are in degrees. Points outside
 * the world's bounds are kept too (in the nearest quadrant).
 */
public class QuadTree<T> implements DataOrganizer<T> {

    private static final int MAX_ITEMS = 20;
    private static final int MAX_DEPTH = 30;

    private final Node<T> root = new Node<T>(90, -180, -90, 180, 0);

    public QuadTree() {
    }

    public boolean put(double lat, double lon, T obj) {
        root.put(new Item<T>(lat, lon, obj));
        return true;
    }

    public T remove(double lat, double lon, T obj) {
        return root.remove(lat, lon, obj) ? obj : null;
    }

    public T get(double lat, double lon) {
        return get(lat, lon, Double.POSITIVE_INFINITY);
    }

    public T get(double lat, double lon, double withinDistance) {
        Nearest<T> nearest = new Nearest<T>(withinDistance * withinDistance);
        root.nearest(lat, lon, nearest);
        return nearest.item == null ? null : nearest.item.obj;
    }

    public Vector<T> get(double north, double west, double south, double east) {
        Vector<T> found = new Vector<T>();
        root.inside(Math.max(north, south), west, Math.min(north, south), east, found);
        return found;
    }

    private static class Item<T> {
        final double lat, lon;
        final T obj;

        Item(double lat, double lon, T obj) {
            this.lat = lat;
            this.lon = lon;
            this.obj = obj;
        }
    }

    /** The best item found so far, and its squared distance. */
    private static class Nearest<T> {
        Item<T> item;
        double distance2;

        Nearest(double limit2) {
            distance2 = limit2;
        }
    }

    /**
     * A quadrant: it holds items until it splits, then four children. The
     * extent (min/max of the points put in it) bounds the searches.
     */
    private static class Node<T> {
        final double north, west, south, east;
        final int depth;
        List<Item<T>> items = new ArrayList<Item<T>>();
        List<Node<T>> children;
        double minLat = Double.POSITIVE_INFINITY, maxLat = Double.NEGATIVE_INFINITY;
        double minLon = Double.POSITIVE_INFINITY, maxLon = Double.NEGATIVE_INFINITY;

        Node(double north, double west, double south, double east, int depth) {
            this.north = north;
            this.west = west;
            this.south = south;
            this.east = east;
            this.depth = depth;
        }

        void put(Item<T> item) {
            minLat = Math.min(minLat, item.lat);
            maxLat = Math.max(maxLat, item.lat);
            minLon = Math.min(minLon, item.lon);
            maxLon = Math.max(maxLon, item.lon);
            if (children != null) {
                childFor(item).put(item);
                return;
            }
            items.add(item);
            if (items.size() > MAX_ITEMS && depth < MAX_DEPTH) {
                split();
            }
        }

        private void split() {
            double midLat = (north + south) / 2;
            double midLon = (west + east) / 2;
            children = new ArrayList<Node<T>>(4);
            children.add(new Node<T>(north, west, midLat, midLon, depth + 1));
            children.add(new Node<T>(north, midLon, midLat, east, depth + 1));
            children.add(new Node<T>(midLat, west, south, midLon, depth + 1));
            children.add(new Node<T>(midLat, midLon, south, east, depth + 1));
            for (Item<T> item : items) {
                childFor(item).put(item);
            }
            items = null;
        }

        private Node<T> childFor(Item<T> item) {
            int row = item.lat >= (north + south) / 2 ? 0 : 2;
            int column = item.lon >= (west + east) / 2 ? 1 : 0;
            return children.get(row + column);
        }

        boolean remove(double lat, double lon, T obj) {
            if (lat < minLat || lat > maxLat || lon < minLon || lon > maxLon) {
                return false;
            }
            if (children != null) {
                for (Node<T> child : children) {
                    if (child.remove(lat, lon, obj)) {
                        return true;
                    }
                }
                return false;
            }
            for (int i = 0; i < items.size(); i++) {
                Item<T> item = items.get(i);
                if (item.lat == lat && item.lon == lon && (item.obj == obj || (obj != null && obj.equals(item.obj)))) {
                    items.remove(i);
                    return true;
                }
            }
            return false;
        }

        /** The squared distance from the point to the extent, 0 inside. */
        private double distance2To(double lat, double lon) {
            if (minLat > maxLat) {
                return Double.POSITIVE_INFINITY;
            }
            double dLat = lat < minLat ? minLat - lat : lat > maxLat ? lat - maxLat : 0;
            double dLon = lon < minLon ? minLon - lon : lon > maxLon ? lon - maxLon : 0;
            return dLat * dLat + dLon * dLon;
        }

        void nearest(double lat, double lon, Nearest<T> best) {
            if (distance2To(lat, lon) > best.distance2) {
                return;
            }
            if (children == null) {
                for (Item<T> item : items) {
                    double dLat = item.lat - lat;
                    double dLon = item.lon - lon;
                    double d2 = dLat * dLat + dLon * dLon;
                    if (d2 <= best.distance2) {
                        best.item = item;
                        best.distance2 = d2;
                    }
                }
                return;
            }
            // the child holding the point first: it most likely has the nearest item
            Node<T> first = childFor(new Item<T>(lat, lon, null));
            first.nearest(lat, lon, best);
            for (Node<T> child : children) {
                if (child != first) {
                    child.nearest(lat, lon, best);
                }
            }
        }

        void inside(double n, double w, double s, double e, List<T> found) {
            if (maxLat < s || minLat > n || maxLon < w || minLon > e) {
                return;
            }
            if (children != null) {
                for (Node<T> child : children) {
                    child.inside(n, w, s, e, found);
                }
                return;
            }
            for (Item<T> item : items) {
                if (item.lat <= n && item.lat >= s && item.lon >= w && item.lon <= e) {
                    found.add(item.obj);
                }
            }
        }
    }
}
