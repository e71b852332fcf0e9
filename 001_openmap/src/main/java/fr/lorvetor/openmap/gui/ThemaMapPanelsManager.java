/*
 * Builds the configuration, layers and navigation boxes from properties, places them in west,
 * south and east containers, and can also externalize or hide them. Each box is created once per
 * setProperties call through ComponentFactory, and a cache keyed by item name lets one box appear
 * in several lists. getProperties writes the current placement back under the same keys, so a
 * later setProperties call can rebuild it. Property, findAndInit and findAndUndo calls are passed
 * on to the children of the navigation and layers boxes. Selection events from the layers tree
 * update the configuration box title. setProperties must run first, because the box fields stay
 * null until it does.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.gui.OMControlPanel;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.app.ThemaMap;
import fr.lorvetor.openmap.gui.dnd.DndTransferHandler;
import fr.lorvetor.openmap.gui.dnd.DropArea;
import fr.lorvetor.openmap.gui.dnd.MovableBox;
import fr.lorvetor.openmap.gui.dnd.MovableBoxesContainer;
import fr.lorvetor.openmap.gui.dnd.VerticalDropArea;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Thematic;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * On place les outils de ThemaMap dans differentes boites conteneurs :
 * - ConfigurationBox contient le panel de configuration principal
 * - LayersBox contient le panel de gestion des layers et des themes
 * "arbre principal"
 * - NavigationBox contient les outils de navigation
 * Les boites sont reparties dans les conteneurs ouest, sud et est, ou
 * externalisees, selon les proprietes.
 */

public class ThemaMapPanelsManager extends OMControlPanel implements
        PropertyChangeListener {

    protected JComponent layerGUIPanel;
    protected JComponent panTitle;
    protected JFrame externalFrame;
    protected DndTransferHandler transferHandler;
    protected LayersPanelTree layersPanel;

    protected boolean showLayersPanel;
    protected boolean showNavigationPanel;
    protected boolean showConfigurationPanel;

    protected LayersBox layersBox;
    protected NavigationBox navigationBox;
    protected ConfigurationBox configBox;
    protected MovableBoxesContainer westBox;
    protected MovableBoxesContainer eastBox;
    protected MovableBoxesContainer southBox;
    protected JPanel configPanel;
    protected boolean externMap;
    protected boolean scrollableMap;
    protected String atlasPath;

    public static enum themamap_mode {
        CLASSIC, ATLAS
    }

    public static themamap_mode MODE;
    public static boolean BOXES_ON_TOP;

    LinkedList<JComponent> children = new LinkedList<JComponent>();

    private HashMap<String, Object> builtBoxes = new HashMap<String, Object>();

    public static final String showLayersPanelPropertyString = "showLayersPanel";
    public static final String showNavigationPanelPropertyString = "showNavigationPanel";
    public static final String showConfigurationPanelPropertyString = "showConfigurationPanel";
    public static final String westPropertyString = "west";
    public static final String southPropertyString = "south";
    public static final String eastPropertyString = "east";
    public static final String verticalExternPropertyString = "verticalexternpanels";
    public static final String horizontalExternPropertyString = "horizontalexternpanels";
    public static final String externMapPropertyString = "externmap";
    public static final String scrollableMapPropertyString = "scrollablemap";
    public static final String hiddenPropertyString = "hiddenpanels";
    public static final String atlasPropertyString = "atlasmode";
    public static final String BoxesOnTopPropertyString = "boxesOnTop";
    public static final String mapWidthPropertyString = "mapWidth";
    public static final String mapHeightPropertyString = "mapHeight";

    /**
     * removeAll discards whatever the OMControlPanel constructor added. The three side containers
     * exist from construction, but the boxes inside them are only created by setProperties. Every
     * drop area built here uses the static handler taken from ThemaMapPanel.
     */
    public ThemaMapPanelsManager(){
        super();
        removeAll();
        // 1 : conteneur vertical, 0 : conteneur horizontal
        westBox = new MovableBoxesContainer(1);
        eastBox = new MovableBoxesContainer(1);
        southBox = new MovableBoxesContainer(0);        
        transferHandler = ThemaMapPanel.transferHandler;
    }

    /**
     * Transmet le panel GUI des layers au panel de layers de la LayersBox.
     * ((see getLayerGUIPanel in class Layer )
     * Nuance avec l'arbre de layers qui est lui (layersPanel)
     */
    
    public void setLayerGUIPanel(JComponent comp) {
        // Before setProperties builds the layers box, the component is only stored in this field.
        layerGUIPanel = comp;
        if (layersBox != null) {
            layersBox.getLayersPanel().setLayerGUIPanel(comp);
        }

    }

    /**
     * Returns an array parallel to items. A prefix already in builtBoxes gives back the cached
     * instance. For example, if hidden lists "layersbox" and west lists "navigationbox layersbox",
     * the second lookup returns the box built for the hidden list, so that same box is hidden and
     * placed in west. A new box of a known type is also stored in its typed field, and the layers
     * tree gets this manager as listener once per build.
     */
    private Object[] buidObjectsFromProperties(Vector items,
            Properties props) {

        Object[] objs = new Object[items.size()];

        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                String itemPrefix = (String) items.elementAt(i);

                Object obj = builtBoxes.get(itemPrefix);
                if (obj != null) {
                    objs[i] = obj;
                    continue;
                }

                obj = buildObjFromProperties(props, itemPrefix);
                builtBoxes.put(itemPrefix, obj);

                objs[i] = obj;

                // These branches run only for a freshly built object, so the typed fields always
                // point at the instance held in the cache.
                if (obj instanceof LayersBox) {
                    layersBox = (LayersBox) obj;
                    layersPanel = layersBox.layersPanel;
                    layersPanel.addPropertyChangeListener(this);

                } else if (obj instanceof NavigationBox) {
                    navigationBox = (NavigationBox) obj;

                } else if (obj instanceof ConfigurationBox) {
                    configBox = (ConfigurationBox) obj;
                    configPanel = configBox.getConfigPanel();
                }
            }
        }

        return objs;

    }

    /**
     * Entries that are not MovableBox instances fail the cast and are skipped without notice. The
     * others are appended in array order.
     */
    private void addElementsToSideBox(MovableBoxesContainer sideBox,
            Object[] objs) {

        for (int i = 0; i < objs.length; i++) {
            try {
                sideBox.addElement((MovableBox) objs[i]);

            } catch (java.lang.ClassCastException e) {
            }
        }
    }

    /**
     * Layout 1 stands for a vertical and 0 for a horizontal arrangement, matching the
     * constructor's container convention. Each box is externalized at point (0, 0), and entries
     * that are not boxes are skipped.
     */
    private void externalizeBoxes(Object[] boxes, int layout) {

        for (int i = 0; i < boxes.length; i++) {
            try {
                MovableBox box = (MovableBox) boxes[i];
                box.externalize(new Point(0, 0), layout);
            } catch (java.lang.ClassCastException e) {
            }
        }
    }

    /**
     * The class comes from the "<item>.class" key if present, or else from the default for that
     * item. For example, "layersbox" with no "layersbox.class" key uses LayersBox.className.
     */
    private Object buildObjFromProperties(Properties props, String item) {
        String classProperty = item + ".class";
        String className = props.getProperty(classProperty,
                defaultClassName(item));
        Object obj;

        obj = ComponentFactory.create(className, item, props);

        return obj;
    }

    /**
     * Only the three fixed item names have defaults, and any other name gets an empty class name.
     */
    private String defaultClassName(String s) {

        if (s.equals("navigationbox")) {
            return NavigationBox.className;

        } else if (s.equals("layersbox")) {
            return LayersBox.className;

        } else if (s.equals("configbox")) {
            return ConfigurationBox.className;
        }

        return "";
    }

    /**
     * Joins the container's box names, each preceded by a space. For example, [navigationbox,
     * layersbox] gives " navigationbox layersbox", which parseSpacedMarkers splits back into two
     * items.
     */
    private String boxesList(MovableBoxesContainer mbc) {

        ArrayList<String> list = mbc.getBoxesList();
        String itemList = "";

        for (String item: list) {
            itemList += " " + item;
        }

        return itemList;
    }

    /**
     * Type 1 collects vertically and type 0 horizontally externalized boxes, matching the two keys
     * getProperties writes. A box is listed only if it is externalized and its parent container
     * has that type. The order is always config, layers, navigation.
     */
    private String externalBoxesList(int type) {

        String itemList = "";

        if (configBox.isExternalized()
                && configBox.getParentBoxContainer().getType() == type) {
            itemList += " configbox";
        }
        if (layersBox.isExternalized()
                && layersBox.getParentBoxContainer().getType() == type) {
            itemList += " layersbox";
        }
        if (navigationBox.isExternalized()
                && navigationBox.getParentBoxContainer().getType() == type) {
            itemList += " navigationbox";
        }

        return itemList;
    }

    /**
     * All three flags are reset to true first, so a box missing from the hidden list ends up
     * shown. The typed fields are set hidden rather than the array entries, which works because
     * the cache makes both the same instance.
     */
    private void setHiddens(Object[] boxes) {

        showConfigurationPanel = true;
        showLayersPanel = true;
        showNavigationPanel = true;

        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] instanceof LayersBox) {
                showLayersPanel = false;
                layersBox.setHidden(true);
            } else if (boxes[i] instanceof NavigationBox) {
                showNavigationPanel = false;
                navigationBox.setHidden(true);
            } else if (boxes[i] instanceof ConfigurationBox) {
                showConfigurationPanel = false;
                configBox.setHidden(true);
            }
        }
    }

    /**
     * The first name has no leading space, for example "configbox navigationbox" or " layersbox".
     * Space-separated parsing reads either form.
     */
    private String hiddenList() {

        String list = "";

        if (configBox.isHidden()) {
            list += "configbox";
        }
        if (navigationBox.isHidden()) {
            list += " navigationbox";
        }
        if (layersBox.isHidden()) {
            list += " layersbox";
        }

        return list;
    }

    /**
     * The order matters. The cache is cleared, then the external and hidden lists are built, so
     * those boxes exist and are marked before the side lists pick up the same cached instances.
     * Only then are the west, south and east containers filled.
     */
    public void setProperties(String prefix, Properties props) {
    	
        super.setProperties(prefix, props);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        
        String pl = props.getProperty(prefix + "preferredLocation");
        
        if (pl != null) {
            setPreferredLocation(pl);
        }
        
        // Both flags default to false. The map size defaults to 1024 by 768 and is stored in the
        // global Environment rather than in a field.
        scrollableMap = Boolean.parseBoolean(props.getProperty(prefix + scrollableMapPropertyString, "false"));
        externMap = Boolean.parseBoolean(props.getProperty(prefix + externMapPropertyString, "false"));
        Environment.set(mapWidthPropertyString, props.getProperty(prefix + mapWidthPropertyString, "1024"));
        Environment.set(mapHeightPropertyString, props.getProperty(prefix + mapHeightPropertyString, "768"));

        // With no property, west defaults to the navigation and layers boxes and south to the
        // configuration box.
        Vector westItems = PropUtils.parseSpacedMarkers(props.getProperty(prefix + westPropertyString, "navigationbox layersbox"));
        Vector southItems = PropUtils.parseSpacedMarkers(props.getProperty(prefix + southPropertyString, "configbox"));
        Vector eastItems = PropUtils.parseSpacedMarkers(props.getProperty(prefix + eastPropertyString));
        Vector verticalItems = PropUtils.parseSpacedMarkers(props.getProperty(prefix + verticalExternPropertyString));
        Vector horizontalItems = PropUtils.parseSpacedMarkers(props.getProperty(prefix + horizontalExternPropertyString));
        Vector hiddenItems = PropUtils.parseSpacedMarkers(props.getProperty(prefix + hiddenPropertyString));

        // Clearing the cache makes this call build new box instances instead of reusing those from
        // an earlier call.
        builtBoxes.clear();

        Object[] vexts = buidObjectsFromProperties(verticalItems, props);
        Object[] hexts = buidObjectsFromProperties(horizontalItems, props);
        Object[] hiddens = buidObjectsFromProperties(hiddenItems, props);

        // Hidden flags are set before the boxes are placed in containers.
        setHiddens(hiddens);

        externalizeBoxes(vexts, 1);
        externalizeBoxes(hexts, 0);

        // Each container gets a drop area before and after its boxes. The horizontal south
        // container uses vertical drop areas.
        westBox.addElement(new DropArea(transferHandler, westBox));
        addElementsToSideBox(westBox, buidObjectsFromProperties(westItems,
                props));
        westBox.addElement(new DropArea(transferHandler, westBox));

        southBox.addElement(new VerticalDropArea(transferHandler, southBox));
        addElementsToSideBox(southBox, buidObjectsFromProperties(southItems,
                props));
        southBox.addElement(new VerticalDropArea(transferHandler, southBox));

        eastBox.addElement(new DropArea(transferHandler, eastBox));
        addElementsToSideBox(eastBox, buidObjectsFromProperties(eastItems,
                props));
        eastBox.addElement(new DropArea(transferHandler, eastBox));
        
        // These are static, so the last setProperties call on any instance sets them for the whole
        // program.
        MODE = Boolean.parseBoolean(props.getProperty(prefix + atlasPropertyString, "false")) ? themamap_mode.ATLAS : themamap_mode.CLASSIC;
        BOXES_ON_TOP = Boolean.parseBoolean(props.getProperty(prefix + BoxesOnTopPropertyString,"false"));

        // Only the navigation and layers boxes contribute children. The configuration box's
        // children get no forwarded calls.
        if (navigationBox != null) {
            children.addAll(navigationBox.getChildren());
        }

        if (layersBox != null) {
            children.addAll(layersBox.getChildren());
        }


        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof PropertyConsumer) {
                // The child's prefix is appended to this manager's scoped prefix. For example,
                // "panels." followed by "zoom" gives "panels.zoom".
                String newPrefix = prefix + ((PropertyConsumer) obj).getPropertyPrefix();
                ((PropertyConsumer) obj).setProperties(newPrefix, props);
            }
        }
    }

    /**
     * Suffix of the class keys written by getProperties. For a box whose property prefix is its
     * item name, this produces the same "<item>.class" key that buildObjFromProperties reads.
     */
    public static String classString = "class";

    /**
     * Writes every key that setProperties reads, so the current placement, hidden state and
     * externalized boxes can be restored. It dereferences all three box fields, so all three must
     * have been built.
     */
    public Properties getProperties(Properties props) {
        props = super.getProperties(props);
        String prefix = PropUtils.getScopedPropertyPrefix(this);
        props.put(prefix + "preferredLocation", getPreferredLocation());
        props.put(prefix + scrollableMapPropertyString, String.valueOf(scrollableMap));
        props.put(prefix + externMapPropertyString, String.valueOf(externMap));
        // The map frame size is recorded only for an external map, and is read from the
        // ThemaMapPanel held by ThemaMap.
        if(externMap){
            ThemaMapPanel themaMapPanel = (ThemaMapPanel) ThemaMap.getMapPanel();
            props.put(prefix + mapWidthPropertyString, String.valueOf(themaMapPanel.getMapFrameWidth()));
            props.put(prefix + mapHeightPropertyString, String.valueOf(themaMapPanel.getMapFrameHeight()));
        }
        props.put(prefix + hiddenPropertyString, hiddenList());
        props.put(prefix + westPropertyString, boxesList(westBox));
        props.put(prefix + southPropertyString, boxesList(southBox));
        props.put(prefix + eastPropertyString, boxesList(eastBox));

        props.put(PropUtils.getScopedPropertyPrefix(layersBox) + classString, layersBox.getClass().getName());
        props.put(PropUtils.getScopedPropertyPrefix(navigationBox) + classString, navigationBox.getClass().getName());
        props.put(PropUtils.getScopedPropertyPrefix(configBox) + classString, configBox.getClass().getName());
        props.put(prefix + verticalExternPropertyString, externalBoxesList(1));
        props.put(prefix + horizontalExternPropertyString, externalBoxesList(0));
        props.put(prefix + BoxesOnTopPropertyString, String.valueOf(BOXES_ON_TOP));
        
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof PropertyConsumer) {
                ((PropertyConsumer) obj).getProperties(props);
            }
        }
        return props;
    }

    public Properties getPropertyInfo(Properties props) {

        // Adds the description of preferredLocation, then lets each property-consuming child add
        // its own entries to the same Properties.
        props = super.getPropertyInfo(props);
        props.put("preferredLocation",
                "The preferred BorderLayout direction to place this component.");

        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof PropertyConsumer) {

                ((PropertyConsumer) obj).getPropertyInfo(props);

            }
        }
        return props;
    }

    /**
     * A DisplayMenu is linked to each existing box in both directions, with box to menu item and
     * menu item to box. Its check marks come from the show flags set by setHiddens. The early
     * return keeps the menu from being passed on to children. Any other object goes to every child
     * that is a LightMapHandlerChild.
     */
    public void findAndInit(Object someObj) {

        if (someObj instanceof DisplayMenu) {

            DisplayMenu menu = (DisplayMenu) someObj;

            if (navigationBox != null) {
                navigationBox.setMenuItem(menu.getNavigationMenuItem());
                menu.getNavigationMenuItem().setBox(navigationBox);
            }
            if (layersBox != null) {
                layersBox.setMenuItem(menu.getLayersMenuItem());
                menu.getLayersMenuItem().setBox(layersBox);
            }
            if (configBox != null) {
                configBox.setMenuItem(menu.getConfigurationMenuItem());
                menu.getConfigurationMenuItem().setBox(configBox);
            }

            menu.getNavigationMenuItem().setCheckSelected(showNavigationPanel);
            menu.getLayersMenuItem().setCheckSelected(showLayersPanel);
            menu.getConfigurationMenuItem().setCheckSelected(
                    showConfigurationPanel);

            return;

        }

        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();

            if (obj instanceof LightMapHandlerChild) {

                ((LightMapHandlerChild) obj).findAndInit(someObj);

            }
        }

    }

    /**
     * Mirrors findAndInit for removal, but has no DisplayMenu case, so only children are notified.
     */
    public void findAndUndo(Object someObj) {
        Iterator it = children.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof LightMapHandlerChild) {
                ((LightMapHandlerChild) obj).findAndUndo(someObj);
            }
        }
    }

    /**
     * Defaults to "East" and is replaced when the "preferredLocation" property is present.
     */
    protected String preferredLocation = "East";

    public void setPreferredLocation(String value) {
        preferredLocation = value;
    }

    public String getPreferredLocation() {
        return preferredLocation;
    }

    public LayersPanelTree getLayersPanel() {
        return layersPanel;
    }

    public boolean isShowLayersPanel() {
        return showLayersPanel;
    }

    public void setShowLayersPanel(boolean showLayersPanel) {
        this.showLayersPanel = showLayersPanel;
    }

    public boolean isShowNavigationPanel() {
        return showNavigationPanel;
    }

    public void setShowNavigationPanel(boolean showNavigationPanel) {
        this.showNavigationPanel = showNavigationPanel;
    }

    public MovableBox getLayersBox() {
        return layersBox;
    }

    public MovableBox getNavigationBox() {
        return navigationBox;
    }

    public boolean isShowConfigurationPanel() {
        return showConfigurationPanel;
    }

    public void setShowConfigurationPanel(boolean showConfigurationPanel) {
        this.showConfigurationPanel = showConfigurationPanel;
    }

    public MovableBoxesContainer getWestBox() {
        return westBox;
    }

    public void setWestBox(MovableBoxesContainer layersNavigationBox) {
        this.westBox = layersNavigationBox;
    }

    public MovableBoxesContainer getEastBox() {
        return eastBox;
    }

    public void setEastBox(MovableBoxesContainer eastBox) {
        this.eastBox = eastBox;
    }

    public MovableBoxesContainer getSouthBox() {
        return southBox;
    }

    public void setSouthBox(MovableBoxesContainer southBox) {
        this.southBox = southBox;
    }

    public JPanel getConfigPanel() {
        return configPanel;
    }

    public MovableBox getConfigBox() {
        return configBox;
    }

    public boolean isExternMap() {
        return externMap;
    }

    public void setExternMap(boolean externMap) {
        this.externMap = externMap;
    }

    public boolean isScrollableMap() {
        return scrollableMap;
    }

    public void setScrollableMap(boolean scrollableMap) {
        this.scrollableMap = scrollableMap;
    }

    public void removeConfigurationGUI() {
        configBox.removeConfigurationGUI();
        configBox.updateUI();
    }

    /**
     * Receives events from the layers tree, where this manager registers as listener when the
     * layers box is built. For example, selecting thematic "Pop" of layer "Communes" sets the
     * title "Communes > Pop". Removing a layer clears the configuration GUI and empties the title.
     */
    public void propertyChange(PropertyChangeEvent pce) {

        String command = pce.getPropertyName();
        Object obj = pce.getNewValue();

        if (command == "ThematicSelected" && obj instanceof Thematic) {
            Thematic tv = (Thematic) obj;
            this.configBox.updateNames(tv.getLayer().getName() + " > " + tv.getName());

        } else if (command == "LayerSelected" && obj instanceof Layer) {
            this.configBox.updateNames(((Layer)obj).getName());

        } else if (command == "LayerRemoveCmd") {
            this.removeConfigurationGUI();
            this.configBox.updateNames("");
            }

    }

}
