// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.AbstractToolLoader: holds only what ThemaMap calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import java.util.Vector;

/** An EditToolLoader that keeps the EditClassWrappers its init() adds. */
public abstract class AbstractToolLoader implements EditToolLoader {

    protected I18n i18n = Environment.getI18n();
    protected final Vector<EditClassWrapper> editClasses = new Vector<EditClassWrapper>();

    public AbstractToolLoader() {
    }

    /** Adds the EditClassWrappers of the classes this loader makes. */
    public abstract void init();

    public void addEditClassWrapper(EditClassWrapper ecw) {
        if (ecw != null) {
            editClasses.add(ecw);
        }
    }

    public EditClassWrapper[] getEditableClasses() {
        return editClasses.toArray(new EditClassWrapper[editClasses.size()]);
    }
}
