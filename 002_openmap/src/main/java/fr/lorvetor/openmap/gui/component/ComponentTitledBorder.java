package fr.lorvetor.openmap.gui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Bordure dont le titre est un composant (une case à cocher par exemple) :
 * le composant est dessiné en haut à gauche de la bordure et reçoit les clics
 * faits sur lui dans le conteneur.
 */
public class ComponentTitledBorder implements Border, MouseListener {

    /** Décalage horizontal du composant titre. */
    private static final int OFFSET = 5;

    private Component comp;
    private JComponent container;
    private Border border;
    private Rectangle rect;

    /**
     * @param comp Le composant titre.
     * @param container Le composant qui porte la bordure.
     * @param border La bordure dessinée autour du conteneur.
     */
    public ComponentTitledBorder(Component comp, JComponent container, Border border) {
        this.comp = comp;
        this.container = container;
        this.border = border;
        // Une seule bordure de ce type transmet les clics du conteneur.
        for (MouseListener ml : container.getMouseListeners()) {
            if (ml instanceof ComponentTitledBorder) {
                container.removeMouseListener(ml);
            }
        }
        container.addMouseListener(this);
    }

    public boolean isBorderOpaque() {
        return true;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Insets borderInsets = border.getBorderInsets(c);
        Insets insets = getBorderInsets(c);
        // This lowers the line to the middle of the title: a 20 px title over a border with a 2 px
        // top inset shifts it by 9 px.
        int borderShift = (insets.top - borderInsets.top) / 2;
        border.paintBorder(c, g, x, y + borderShift, width, height - borderShift);
        Dimension size = comp.getPreferredSize();
        // The title's place is recorded at paint time; until the first paint, rect is null and no
        // mouse event is forwarded.
        rect = new Rectangle(OFFSET, 0, size.width, size.height);
        SwingUtilities.paintComponent(g, comp, (Container) c, rect);
    }

    public Insets getBorderInsets(Component c) {
        Dimension size = comp.getPreferredSize();
        Insets insets = border.getBorderInsets(c);
        // The top inset is at least the title height, so the content never covers the title.
        return new Insets(Math.max(insets.top, size.height), insets.left, insets.bottom, insets.right);
    }

    /** Transmet au composant titre un événement qui a lieu sur lui. */
    private void dispatchEvent(MouseEvent me) {
        if (rect != null && rect.contains(me.getX(), me.getY())) {
            // The title component is not in the container's hierarchy, so it gets the painted
            // bounds before handling the event.
            comp.setBounds(rect);
            // X is moved into the title's coordinates by OFFSET; y is unchanged because the title
            // is painted at the top, y 0.
            comp.dispatchEvent(new MouseEvent(comp, me.getID(), me.getWhen(), me.getModifiers(),
                    me.getX() - OFFSET, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
            container.repaint();
        }
    }

    public void mouseClicked(MouseEvent me) {
        dispatchEvent(me);
    }

    public void mouseEntered(MouseEvent me) {
        dispatchEvent(me);
    }

    public void mouseExited(MouseEvent me) {
        dispatchEvent(me);
    }

    public void mousePressed(MouseEvent me) {
        dispatchEvent(me);
    }

    public void mouseReleased(MouseEvent me) {
        dispatchEvent(me);
    }
}
