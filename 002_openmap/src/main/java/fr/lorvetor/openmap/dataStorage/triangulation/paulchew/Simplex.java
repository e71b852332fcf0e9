package fr.lorvetor.openmap.dataStorage.triangulation.paulchew;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An immutable triangle of the triangulation, seen as the set of its
 * vertices (two simplices with the same vertices are equal).
 *
 * @param <V> the vertex type
 */
public class Simplex<V extends Pnt> extends AbstractSet<V> {

    private final List<V> vertices;

    /**
     * @param vertices the vertices of the simplex
     */
    @SafeVarargs
    public Simplex(V... vertices) {
        this.vertices = Collections.unmodifiableList(new ArrayList<V>(Arrays.asList(vertices)));
    }

    @Override
    public Iterator<V> iterator() {
        return vertices.iterator();
    }

    @Override
    public int size() {
        return vertices.size();
    }

    /**
     * @param i the vertex index
     * @return the i-th vertex
     */
    public V get(int i) {
        return vertices.get(i);
    }

    @Override
    public String toString() {
        return "Simplex" + vertices;
    }
}
