// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.EditClassWrapper: holds only what ThemaMap calls.
package com.bbn.openmap.tools.drawing;

/**
 * Describes a graphic class that an EditToolLoader makes: the graphic's class
 * name (the key the drawing tool asks for), its editable's class name, an
 * icon name and the name shown to the user.
 */
public class EditClassWrapper {

    protected String className;
    protected String editableClassName;
    protected String iconName;
    protected String prettyName;

    public EditClassWrapper(String className, String editableClassName, String iconName, String prettyName) {
        this.className = className;
        this.editableClassName = editableClassName;
        this.iconName = iconName;
        this.prettyName = prettyName;
    }

    public String getClassName() {
        return className;
    }

    public String getPrettyName() {
        return prettyName;
    }
}
