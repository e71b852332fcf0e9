// Stand-in for OpenMap's com.bbn.openmap.MapHandler: holds only what ThemaMap calls.
package com.bbn.openmap;

import com.bbn.openmap.util.Debug;

import java.beans.beancontext.BeanContextServicesSupport;

/**
 * The program's components: each one added is introduced to the others
 * (findAndInit), and the others to it; a removed one is withdrawn (findAndUndo).
 */
public class MapHandler extends BeanContextServicesSupport {

    @Override
    public boolean add(Object obj) {
        if (obj == null || contains(obj)) {
            return false;
        }
        Object[] others = toArray();
        boolean added = super.add(obj);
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
