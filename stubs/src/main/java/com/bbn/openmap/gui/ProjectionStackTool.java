// Stand-in for OpenMap's com.bbn.openmap.gui.ProjectionStackTool: holds only what ThemaMap calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Back and forward buttons through the projections the map had. The buttons
 * send "backProjection" / "forwardProjection" to the listeners; the first
 * listener is the tool's own stack of projections.
 */
public class ProjectionStackTool extends OMToolComponent {

    private static final String BackProjCmd = "backProjection";
    private static final String ForwardProjCmd = "forwardProjection";

    protected JButton backButton;
    protected JButton forwardButton;
    /** The ActionListeners of the buttons. */
    protected Vector<ActionListener> listeners = new Vector<ActionListener>();

    /**
     * In this stub the tool keeps its own stack and listens to the MapBean directly. In OpenMap,
     * the projection history is held by a separate ProjectionStack component that the tool finds
     * through the MapHandler.
     */
    private final Stack stack = new Stack();

    public ProjectionStackTool() {
        super();
        listeners.add(stack);
        resetButtons(false, false);
        add(backButton);
        add(forwardButton);
    }

    /** Makes the buttons if needed, and enables them. */
    public void resetButtons(boolean enableBackButton, boolean enableForwardButton) {
        if (backButton == null) {
            backButton = makeButton(BackProjCmd, -1, "Go back to previous projection");
        }
        if (forwardButton == null) {
            forwardButton = makeButton(ForwardProjCmd, 1, "Go forward to next projection");
        }
        backButton.setEnabled(enableBackButton);
        forwardButton.setEnabled(enableForwardButton);
    }

    private JButton makeButton(String command, int direction, String tip) {
        JButton b = new JButton(new ArrowIcon(direction));
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setActionCommand(command);
        b.setToolTipText(i18n.get(ProjectionStackTool.class, command, tip));
        for (ActionListener l : listeners) {
            b.addActionListener(l);
        }
        return b;
    }

    public void findAndInit(Object obj) {
        if (obj instanceof MapBean) {
            stack.setMap((MapBean) obj);
        }
    }

    public void findAndUndo(Object obj) {
        if (obj == stack.map) {
            stack.setMap(null);
        }
    }

    /** The projections before and after the map's current one. */
    private class Stack implements ActionListener, ProjectionListener {
        MapBean map;
        Projection current;
        final Deque<Projection> back = new ArrayDeque<Projection>();
        final Deque<Projection> forward = new ArrayDeque<Projection>();
        boolean moving;

        void setMap(MapBean m) {
            if (map != null) {
                map.removeProjectionListener(this);
            }
            map = m;
            current = null;
            back.clear();
            forward.clear();
            if (map != null) {
                map.addProjectionListener(this);
            }
            resetButtons(false, false);
        }

        public void projectionChanged(ProjectionEvent e) {
            Projection p = e.getProjection();
            if (!moving && current != null && p != current) {
                back.push(current);
                forward.clear();
            }
            current = p;
            resetButtons(!back.isEmpty(), !forward.isEmpty());
        }

        public void actionPerformed(ActionEvent e) {
            boolean goBack = BackProjCmd.equals(e.getActionCommand());
            Deque<Projection> from = goBack ? back : forward;
            if (map == null || from.isEmpty()) {
                return;
            }
            Projection p = from.pop();
            (goBack ? forward : back).push(current);
            if (p instanceof Proj && (p.getWidth() != map.getWidth() || p.getHeight() != map.getHeight())
                    && map.getWidth() > 0 && map.getHeight() > 0) {
                // the map was resized since: keep its size
                Proj sized = (Proj) p.makeClone();
                sized.setWidth(map.getWidth());
                sized.setHeight(map.getHeight());
                p = sized;
            }
            moving = true;
            try {
                map.setProjection(p);
            } finally {
                moving = false;
            }
        }
    }

    /** A triangle pointing left (-1) or right (1). */
    private static class ArrowIcon implements Icon {
        private final int direction;

        ArrowIcon(int direction) {
            this.direction = direction;
        }

        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 16;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(c.isEnabled() ? Color.darkGray : Color.lightGray);
            g2.translate(x + 8, y + 8);
            g2.fillPolygon(new int[] {6 * direction, -5 * direction, -5 * direction}, new int[] {0, -6, 6}, 3);
            g2.dispose();
        }
    }
}
