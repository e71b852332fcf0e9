// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMList: holds only what ThemaMap calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A graphic made of graphics, and a java.util.List of them. generate and
 * render apply to all the (visible) members; the paint, stroke and
 * visibility setters apply to all the members, and the list is visible when
 * one of its members is.
 */
public abstract class OMList<T extends OMGeometry> extends OMGraphicAdapter implements List<T> {

    private static final long serialVersionUID = 1L;

    /** The first graphic of the list is drawn last, on top, and found first (default). */
    public static final int FIRST_ADDED_ON_TOP = 0;
    /** The last graphic of the list is drawn last, on top, and found first. */
    public static final int LAST_ADDED_ON_TOP = 1;

    protected List<T> graphics;
    protected int traverseMode = FIRST_ADDED_ON_TOP;
    /** When vague, findClosest answers the list itself rather than a member. */
    protected boolean vague = false;

    public OMList() {
        graphics = new ArrayList<T>();
    }

    public OMList(int initialCapacity) {
        graphics = new ArrayList<T>(initialCapacity);
    }

    public void setTraverseMode(int mode) {
        traverseMode = mode;
    }

    public void setVague(boolean value) {
        vague = value;
    }

    public boolean isVague() {
        return vague;
    }

    /** The members, the top one first. */
    protected List<T> topFirst() {
        List<T> copy = new ArrayList<T>(graphics);
        if (traverseMode == LAST_ADDED_ON_TOP) {
            java.util.Collections.reverse(copy);
        }
        return copy;
    }

    /** The members, the bottom one (drawn first) first. */
    protected List<T> bottomFirst() {
        List<T> copy = new ArrayList<T>(graphics);
        if (traverseMode == FIRST_ADDED_ON_TOP) {
            java.util.Collections.reverse(copy);
        }
        return copy;
    }

    /** Shows or hides all the members. */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        for (T g : graphics) {
            if (g != null) {
                g.setVisible(visible);
            }
        }
    }

    /** @return true if a member is visible. */
    public boolean isVisible() {
        for (T g : graphics) {
            if (g != null && g.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public boolean generate(Projection proj) {
        for (T g : new ArrayList<T>(graphics)) {
            if (g != null) {
                g.generate(proj);
            }
        }
        setNeedToRegenerate(false);
        return true;
    }

    public void render(Graphics g) {
        if (!isVisible()) {
            return;
        }
        for (T omg : bottomFirst()) {
            if (omg != null && omg.isVisible()) {
                omg.render(g);
            }
        }
    }

    /** The smallest distance to a visible member. */
    public float distance(double x, double y) {
        float best = Float.POSITIVE_INFINITY;
        for (T g : graphics) {
            if (g != null && g.isVisible()) {
                best = Math.min(best, g.distance(x, y));
            }
        }
        return best;
    }

    public boolean contains(double x, double y) {
        for (T g : graphics) {
            if (g != null && g.isVisible() && g.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The visible member closest to x, y, within limit pixels, looking into
     * the member lists that are not vague; the list itself if it is vague.
     *
     * @return null if none within the limit
     */
    @SuppressWarnings("unchecked")
    public T findClosest(double x, double y, float limit) {
        T closest = null;
        float best = Float.POSITIVE_INFINITY;
        for (T g : topFirst()) {
            if (g == null || !g.isVisible()) {
                continue;
            }
            T candidate = g;
            float d;
            if (g instanceof OMList && !((OMList<?>) g).isVague()) {
                candidate = (T) ((OMList<?>) g).findClosest(x, y, limit);
                if (candidate == null) {
                    continue;
                }
                d = candidate.distance(x, y);
            } else {
                d = g.distance(x, y);
            }
            if (d <= limit && d < best) {
                best = d;
                closest = candidate;
            }
        }
        if (closest != null && vague) {
            return (T) this;
        }
        return closest;
    }

    /** The closest visible member, at any distance. */
    public T findClosest(int x, int y) {
        return findClosest(x, y, Float.MAX_VALUE);
    }

    public void setLinePaint(Paint paint) {
        super.setLinePaint(paint);
        for (T g : graphics) {
            if (g instanceof OMGraphic) {
                ((OMGraphic) g).setLinePaint(paint);
            }
        }
    }

    public void setFillPaint(Paint paint) {
        super.setFillPaint(paint);
        for (T g : graphics) {
            if (g instanceof OMGraphic) {
                ((OMGraphic) g).setFillPaint(paint);
            }
        }
    }

    public void setMattingPaint(Paint paint) {
        super.setMattingPaint(paint);
        for (T g : graphics) {
            if (g instanceof OMGraphic) {
                ((OMGraphic) g).setMattingPaint(paint);
            }
        }
    }

    public void setMatted(boolean value) {
        super.setMatted(value);
        for (T g : graphics) {
            if (g instanceof OMGraphic) {
                ((OMGraphic) g).setMatted(value);
            }
        }
    }

    public void setStroke(Stroke s) {
        super.setStroke(s);
        for (T g : graphics) {
            if (g instanceof OMGraphic) {
                ((OMGraphic) g).setStroke(s);
            }
        }
    }

    // java.util.List, on the members

    public int size() {
        return graphics.size();
    }

    public boolean isEmpty() {
        return graphics.isEmpty();
    }

    public boolean contains(Object o) {
        return graphics.contains(o);
    }

    public Iterator<T> iterator() {
        return graphics.iterator();
    }

    public Object[] toArray() {
        return graphics.toArray();
    }

    public <E> E[] toArray(E[] a) {
        return graphics.toArray(a);
    }

    public boolean add(T g) {
        return g != null && graphics.add(g);
    }

    public boolean remove(Object o) {
        return graphics.remove(o);
    }

    public boolean containsAll(Collection<?> c) {
        return graphics.containsAll(c);
    }

    public boolean addAll(Collection<? extends T> c) {
        return graphics.addAll(c);
    }

    public boolean addAll(int index, Collection<? extends T> c) {
        return graphics.addAll(index, c);
    }

    public boolean removeAll(Collection<?> c) {
        return graphics.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        return graphics.retainAll(c);
    }

    public void clear() {
        graphics.clear();
    }

    public T get(int index) {
        return graphics.get(index);
    }

    public T set(int index, T element) {
        return graphics.set(index, element);
    }

    public void add(int index, T element) {
        graphics.add(index, element);
    }

    public T remove(int index) {
        return graphics.remove(index);
    }

    public int indexOf(Object o) {
        return graphics.indexOf(o);
    }

    public int lastIndexOf(Object o) {
        return graphics.lastIndexOf(o);
    }

    public ListIterator<T> listIterator() {
        return graphics.listIterator();
    }

    public ListIterator<T> listIterator(int index) {
        return graphics.listIterator(index);
    }

    public List<T> subList(int fromIndex, int toIndex) {
        return graphics.subList(fromIndex, toIndex);
    }
}
