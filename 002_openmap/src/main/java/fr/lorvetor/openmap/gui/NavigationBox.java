/*
 * Builds a movable box with the overview map on top and a row of map tools below it. The
 * navigation rose sits on the left; on the right, the zoom and projection-history buttons sit
 * above a scale text. Each tool gets a property prefix, and all five tools are collected in
 * children, which getChildren exposes. findAndInit links the box to the navigation menu item when
 * a DisplayMenu is offered.
 */
package fr.lorvetor.openmap.gui;

import com.bbn.openmap.gui.OverviewMapHandler;
import com.bbn.openmap.gui.ScaleTextPanel;

import fr.lorvetor.openmap.gui.dnd.MovableBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class NavigationBox extends MovableBox {

    public static String className = "fr.lorvetor.openmap.gui.NavigationBox";
    /**
     * Holds the overview map, rose, zoom panel, projection stack and scale panel in that order.
     * Only the overview map and toolBox are added to this box directly; the other four are nested
     * inside toolBox.
     */
    LinkedList<JComponent> children = new LinkedList<JComponent>();

    protected OverviewMapHandler overviewMap;
    protected NavigatePanel navPanel;
    protected ZoomPanel zoomPanel;
    protected ProjectionStackTool projStack;
    protected ScaleTextPanel scalePanel;

    public NavigationBox() {
        super(1, "Nav", "Nav", ThemaMapPanel.transferHandler);
        type = 1;
        setName(i18n.get(this, "navigation",
                "Navigation"));
        setNameTab(i18n.get(this, "navigation",
                "Navigation"));
        preferredExternSize = new Dimension(220, 300);

        overviewMap = new OverviewMapHandler();
        overviewMap.setUseAsTool(false);
        overviewMap.setBorder(BorderFactory.createRaisedBevelBorder());
        overviewMap.setPropertyPrefix("OverviewMapHandler");
        children.add(overviewMap);

        navPanel = new NavigatePanel();
        navPanel.setPropertyPrefix("NavigatePanel");

        zoomPanel = new ZoomPanel();
        zoomPanel.setPropertyPrefix("ZoomPanel");

        projStack = new ProjectionStackTool();
        projStack.setPropertyPrefix("ProjectionStackTool");

        scalePanel = new ScaleTextPanel();
        scalePanel.setPropertyPrefix("ScaleTextPanel");

        children.add(navPanel);
        children.add(zoomPanel);
        children.add(projStack);
        children.add(scalePanel);

        JPanel toolLeft = new JPanel();
        toolLeft.setOpaque(false);
        // A 2-row GridLayout gives the top row (zoom and projection stack) and the bottom row
        // (scale text) equal heights.
        JPanel toolRight = new JPanel(new GridLayout(2,1));
        toolRight.setOpaque(false);
        JPanel toolRightTop = new JPanel();
        JPanel toolRightBottom = new JPanel();

        JPanel toolBox = new JPanel();
        toolBox.setLayout(new BoxLayout(toolBox, BoxLayout.X_AXIS));

        toolBox.add(toolLeft);
        toolBox.add(toolRight);
        toolRight.add(toolRightTop);
        toolRight.add(toolRightBottom);
        toolLeft.add(navPanel);
        toolRightTop.add(zoomPanel);
        toolRightTop.add(projStack);
        toolRightBottom.add(scalePanel);

        // Each setBorder call replaces the previous one, so only the empty border with a 5-pixel
        // top gap, set two lines below, stays in effect.
        overviewMap.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        overviewMap.setMaximumSize(new Dimension(205, 135));
        overviewMap.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        add(overviewMap);

        toolBox.setMaximumSize(new Dimension(200, 100));
        add(toolBox);
        // getWidth() reports the current width, which is 0 for a component that has not been laid
        // out yet, so at this point the preferred size becomes 0 by 80.
        toolBox.setPreferredSize(new Dimension(toolBox.getWidth(), 80));
        toolBox.setOpaque(false);

        updateUI();
    }
        
    /**
     * Reacts only to a DisplayMenu, taking its navigation menu item as this box's menu item; any
     * other object is ignored and super is not called.
     */
    public void findAndInit(Object someObj) {

        if (someObj instanceof DisplayMenu) {
            DisplayMenu menu = (DisplayMenu) someObj;

            setMenuItem(menu.getNavigationMenuItem());
        }
    }

    /**
     * Returns the field itself, so changes a caller makes to the list affect this box's list.
     */
    public LinkedList<JComponent> getChildren() {
        return children;
    }
}
