// Stand-in for OpenMap's com.bbn.openmap.MapHandler: holds only what ThemaMap calls.
package com.bbn.openmap;

import com.bbn.openmap.util.Debug;

import java.beans.beancontext.BeanContextServicesSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The program's components: each one added is introduced to the others
 * (findAndInit), and the others to it, in the order they were added; a removed
 * one is withdrawn (findAndUndo).
 */
public class MapHandler extends BeanContextServicesSupport {

    /** The components, in the order they were added. */
    protected final List<Object> ordered = Collections.synchronizedList(new ArrayList<Object>());

    @Override
    public boolean add(Object obj) {
        // OpenMap's MapHandler checks SoloMapComponent types against its policy here; this stub
        // doesn't.
        if (obj == null || contains(obj)) {
            return false;
        }
        Object[] others = toArray();
        ordered.add(obj); // before it joins: the components it adds when it joins meet it
        boolean added = super.add(obj);
        if (!added) {
            ordered.remove(obj);
        }
        for (Object other : others) {
            introduce(obj, other);
            introduce(other, obj);
        }
        return added;
    }

    @Override
    public boolean remove(Object obj) {
        boolean removed = super.remove(obj);
        if (removed) {
            ordered.remove(obj);
            for (Object other : toArray()) {
                if (obj instanceof LightMapHandlerChild) {
                    ((LightMapHandlerChild) obj).findAndUndo(other);
                }
                if (other instanceof LightMapHandlerChild) {
                    ((LightMapHandlerChild) other).findAndUndo(obj);
                }
            }
        }
        return removed;
    }

    @Override
    public Object[] toArray() {
        return ordered.toArray();
    }

    @Override
    public Iterator iterator() {
        return Arrays.asList(toArray()).iterator();
    }

    protected void introduce(Object child, Object obj) {
        if (child instanceof LightMapHandlerChild) {
            try {
                ((LightMapHandlerChild) child).findAndInit(obj);
            } catch (RuntimeException e) {
                Debug.error("MapHandler: " + child.getClass().getName() + " failed to take "
                        + obj.getClass().getName() + ": " + e);
                e.printStackTrace();
            }
        }
    }

    /** The first component that is an instance of the named class. */
    public Object get(String className) {
        try {
            return get(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public <T> T get(Class<T> c) {
        for (Object obj : toArray()) {
            if (c.isInstance(obj)) {
                return c.cast(obj);
            }
        }
        return null;
    }
}
