/*
 * Reskins OpenMap's back/forward projection tool. The constructor gives both buttons a white
 * background and makes them non-opaque. resetButtons loads four icons by file name the first time
 * it is called, then for each button picks the normal or dimmed icon from its flag, adding a
 * localized "(disabled)" to the tooltip when dimmed. A button that does not exist yet is created
 * and receives the listeners already in the parent's list.
 */
package fr.lorvetor.openmap.gui;

import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ProjectionStackTool extends com.bbn.openmap.gui.ProjectionStackTool {

    /**
     * File names passed to Util.loadIcon when the icon fields below are still null.
     */
    protected transient static String backName = "backproj.png";
    protected transient static String forwardName = "forwardproj.png";
    protected transient static String dimBackName = "dimbackproj.png";
    protected transient static String dimForwardName = "dimforwardproj.png";

    protected boolean dimBackButton = true;
    protected boolean dimForwardButton = true;

    /**
     * Cached per instance; each stays null until the first resetButtons call loads it.
     */
    ImageIcon backIcon;
    ImageIcon dimBackIcon;
    ImageIcon forwardIcon;
    ImageIcon dimForwardIcon;

    public ProjectionStackTool() {
        super();
        backButton.setBackground(Color.WHITE);
        forwardButton.setBackground(Color.WHITE);
        backButton.setOpaque(false);
        forwardButton.setOpaque(false);
    }

    /**
     * Change the buttons on the tool.
     * @param enableBackButton If true, the back button will be active.
     * @param enableForwardButton If true, the forward button will be active.
     */
    public void resetButtons(boolean enableBackButton, boolean enableForwardButton) {
        String dis;
        String tip;

        if (backIcon == null) {
            backIcon = Util.loadIcon(backName);
        }

        if (dimBackIcon == null) {
            dimBackIcon = Util.loadIcon(dimBackName);
        }

        if (forwardIcon == null) {
            forwardIcon = Util.loadIcon(forwardName);
        }

        if (dimForwardIcon == null) {
            dimForwardIcon = Util.loadIcon(dimForwardName);
        }

        ImageIcon active;

        // Translations are looked up under the parent class, so the parent's resource keys and
        // defaults apply.
        dis = " (" + i18n.get(com.bbn.openmap.gui.ProjectionStackTool.class, "disabled", "disabled") + ")";
        tip = i18n.get(com.bbn.openmap.gui.ProjectionStackTool.class, "backTip",
                "Go back to previous projection");

        // Example with default strings: resetButtons(false, true) gives the back button
        // dimBackIcon and the tooltip "Go back to previous projection  (disabled)". The double
        // space comes from " " plus the leading space in dis.
        if (enableBackButton) {
            active = backIcon;
        } else {
            active = dimBackIcon;
            tip += " " + dis;
        }

        // A new button gets the plain back icon, zero margins, no painted border, the
        // "backProjection" command and each listener already in listeners. setIcon(active) runs
        // only on an existing button.
        if (backButton == null) {
            backButton = new JButton(Util.loadIcon("backproj.png"));
            backButton.setMargin(new Insets(0, 0, 0, 0));
            backButton.setBorderPainted(false);
            backButton.setActionCommand("backProjection");
            if (listeners != null) {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    backButton.addActionListener((ActionListener) listeners.elementAt(i));
                }
            }
        } else {
            backButton.setIcon(active);
        }

        // The tooltip is set in both branches; tip is then reused for the forward text, while dis
        // stays the same.
        backButton.setToolTipText(tip);
        tip = i18n.get(com.bbn.openmap.gui.ProjectionStackTool.class, "forwardTip",
                "Go forward to next projection");
        if (enableForwardButton) {
            active = forwardIcon;
        } else {
            active = dimForwardIcon;
            tip += " " + dis;
        }

        // Mirrors the back-button handling, with the plain forward icon and the
        // "forwardProjection" command.
        if (forwardButton == null) {
            forwardButton = new JButton(Util.loadIcon("forwardproj.png"));
            forwardButton.setMargin(new Insets(0, 0, 0, 0));
            forwardButton.setBorderPainted(false);
            forwardButton.setActionCommand("forwardProjection");
            if (listeners != null) {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    forwardButton.addActionListener((ActionListener) listeners.elementAt(i));
                }
            }
        } else {
            forwardButton.setIcon(active);
        }
        forwardButton.setToolTipText(tip);
    }
}
