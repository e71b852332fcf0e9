package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

/**
 * Description of a class that can be plugged in: the name shown to the user,
 * the class name to instantiate and the path of its icon.
 * Used for the thematic visus that can be added to a ThematicDataDisplayLayer.
 */
public class ClassDescription {

    /**
     * The fields have no setters and never change after construction.
     */
    private String prettyName;

    private String className;

    private String icon;

    /**
     * @param prettyName the name shown to the user
     * @param className the fully qualified name of the class
     * @param icon the path of the icon
     */
    public ClassDescription(String prettyName, String className, String icon) {
        this.prettyName = prettyName;
        this.className = className;
        this.icon = icon;
    }

    /** @return the name shown to the user */
    public String getPrettyName() {
        return prettyName;
    }

    /** @return the fully qualified name of the class */
    public String getClassName() {
        return className;
    }

    /** @return the path of the icon */
    public String getIcon() {
        return icon;
    }

    public String toString() {
        // Swing lists and combo boxes show the pretty name.
        return prettyName;
    }
}
