// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.OMDrawingTool: holds only what ThemaMap calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.Environment;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicConstants;
import com.bbn.openmap.util.Debug;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Draws new graphics and edits existing ones on a canvas (the MapBean).
 * While it works, a transparent view over the canvas shows the
 * EditableOMGraphic with its grab points and takes the mouse: a new graphic
 * gets its points from clicks (a double click ends a poly), grab points are
 * dragged, a press away from the graphic ends the edit, and a right press
 * opens createPopupMenu(). The requestor is then told with drawingComplete.
 */
public class OMDrawingTool implements DrawingTool {

    protected final Vector<EditToolLoader> loaders = new Vector<EditToolLoader>();
    protected JComponent canvas;
    protected EditableOMGraphic currentEditable;
    protected DrawingToolRequestor requestor;
    /** Whether the current editable is a new graphic. */
    protected boolean creation;
    private final EditView view = new EditView();

    public OMDrawingTool() {
    }

    public void addLoader(EditToolLoader loader) {
        if (loader != null && !loaders.contains(loader)) {
            loaders.add(loader);
        }
    }

    public EditToolLoader[] getLoaders() {
        return loaders.toArray(new EditToolLoader[loaders.size()]);
    }

    /** The component (the MapBean) the graphics are drawn on; a new one ends the edit. */
    public void setCanvas(JComponent c) {
        if (c != canvas) {
            complete();
            canvas = c;
        }
    }

    public EditableOMGraphic getCurrentEditable() {
        return currentEditable;
    }

    /**
     * Sets the editable worked on: another one than the current ends the
     * current edit (its requestor is told); null leaves the tool idle.
     *
     * @return whether the current editable changed
     */
    public boolean setCurrentEditable(EditableOMGraphic eomg) {
        if (eomg == currentEditable) {
            return false;
        }
        if (currentEditable != null) {
            complete();
        }
        currentEditable = eomg;
        return true;
    }

    /** The editable of the graphic, from the first loader that knows it. */
    public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
        for (EditToolLoader loader : loaders) {
            EditableOMGraphic eomg = loader.getEditableGraphic(graphic);
            if (eomg != null) {
                return eomg;
            }
        }
        return null;
    }

    /** Starts editing the graphic of the editable. @return that graphic, or null */
    public OMGraphic edit(EditableOMGraphic eomg, DrawingToolRequestor req) {
        return start(eomg, req, false);
    }

    public OMGraphic create(String classname, GraphicAttributes ga, DrawingToolRequestor req) {
        for (EditToolLoader loader : loaders) {
            for (EditClassWrapper ecw : loader.getEditableClasses()) {
                if (ecw.getClassName().equals(classname)) {
                    return start(loader.getEditableGraphic(classname, ga), req, true);
                }
            }
        }
        Debug.error("OMDrawingTool: no loader for " + classname);
        return null;
    }

    protected OMGraphic start(EditableOMGraphic eomg, DrawingToolRequestor req, boolean isNew) {
        if (eomg == null || canvas == null) {
            Debug.error("OMDrawingTool: nothing to edit, or no canvas to edit on");
            return null;
        }
        setCurrentEditable(eomg);
        requestor = req;
        creation = isNew;
        eomg.setCanvas(view);
        attachView();
        return eomg.getGraphic();
    }

    /** Ends the edit and tells the requestor, unless a new graphic is unfinished. */
    protected void complete() {
        EditableOMGraphic eomg = currentEditable;
        DrawingToolRequestor req = requestor;
        boolean isNew = creation;
        currentEditable = null;
        requestor = null;
        detachView();
        if (eomg == null || req == null || (isNew && eomg.isCreating())) {
            return;
        }
        int mask = eomg.getActionMask();
        if (mask == 0) {
            mask = isNew ? OMGraphicConstants.ADD_GRAPHIC_MASK : OMGraphicConstants.UPDATE_GRAPHIC_MASK;
        }
        req.drawingComplete(eomg.getGraphic(), new OMAction(mask));
    }

    /** The menu of a right press while editing: here, "Done". */
    public JPopupMenu createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem done = new JMenuItem(Environment.getI18n().get(OMDrawingTool.class, "done", "Done"));
        done.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                complete();
            }
        });
        popup.add(done);
        return popup;
    }

    private void attachView() {
        if (canvas == null || view.getParent() == canvas) {
            return;
        }
        canvas.add(view, 0);
        view.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.revalidate();
        canvas.repaint();
    }

    private void detachView() {
        if (view.getParent() != null) {
            JComponent parent = (JComponent) view.getParent();
            parent.remove(view);
            parent.repaint();
        }
    }

    /** The transparent view over the canvas that shows the editable and takes the mouse. */
    private class EditView extends JComponent implements MouseListener, MouseMotionListener {

        EditView() {
            setOpaque(false);
            addMouseListener(this);
            addMouseMotionListener(this);
            // taken off the canvas by someone else (new layers on the map): the edit ends
            addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent e) {
                    if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 && getParent() == null
                            && currentEditable != null) {
                        complete();
                    }
                }
            });
        }

        /** @return the editable, set to the canvas's current projection */
        private EditableOMGraphic editable() {
            EditableOMGraphic eomg = currentEditable;
            if (eomg != null && canvas instanceof MapBean) {
                eomg.setProjection(((MapBean) canvas).getProjection());
            }
            return eomg;
        }

        protected void paintComponent(Graphics g) {
            EditableOMGraphic eomg = editable();
            if (eomg != null) {
                eomg.render(g);
            }
        }

        public void mousePressed(MouseEvent e) {
            EditableOMGraphic eomg = editable();
            if (eomg == null) {
                return;
            }
            if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                if (!eomg.isCreating()) {
                    eomg.select(e);
                }
                JPopupMenu popup = createPopupMenu();
                if (popup != null) {
                    popup.show(this, e.getX(), e.getY());
                }
            } else if (!eomg.isCreating() && !eomg.select(e)) {
                complete();
            }
        }

        public void mouseDragged(MouseEvent e) {
            EditableOMGraphic eomg = editable();
            if (eomg != null && SwingUtilities.isLeftMouseButton(e)) {
                eomg.drag(e);
            }
        }

        public void mouseClicked(MouseEvent e) {
            EditableOMGraphic eomg = editable();
            if (eomg != null && SwingUtilities.isLeftMouseButton(e) && eomg.isCreating()) {
                if (eomg.creationClick(e) && creation) {
                    complete();
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }
    }
}
