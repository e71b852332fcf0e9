package fr.lorvetor.openmap.gui.dnd;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;
import com.bbn.openmap.PropertyConsumer;

import fr.lorvetor.openmap.gui.DisplayMenuItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;

/**
 * Boîte titrée déplaçable : elle se range dans un conteneur de boîtes
 * ({@link MovableBoxesContainer}) ou dans un onglet, et se déplace par
 * glisser-déposer de sa barre de titre (ou de son titre d'onglet) vers un
 * autre conteneur ; lâchée hors de toute cible, elle s'ouvre dans sa propre
 * fenêtre.
 * Les composants ajoutés à la boîte vont dans son contenu, sous la barre de
 * titre, rangés selon l'axe donné à la construction.
 */
public class MovableBox extends JPanel implements PropertyConsumer {

    protected I18n i18n = Environment.getI18n();

    /**
     * Type du conteneur de la boîte quand elle est dans sa propre fenêtre :
     * 1 vertical, 0 horizontal.
     */
    protected int type;
    /** Taille du contenu de la fenêtre de la boîte, si elle est donnée. */
    protected Dimension preferredExternSize;
    protected String nameTab = "";
    protected DndTransferHandler transferHandler;
    /** Les onglets de la boîte, si elle est faite pour en être un. */
    protected JTabbedPane tabs;
    protected MovableBoxesContainer parentBoxContainer;
    protected JFrame parentFrame;
    protected boolean externalized = false;
    protected boolean hidden = false;
    /** L'élément de menu qui montre ou cache la boîte. */
    protected DisplayMenuItem menuItem;
    protected String propertyPrefix;

    protected JPanel titleBar;
    protected JLabel titleLabel;
    protected JLabel tabHeader;
    /** Le contenu de la boîte : tout ce qui lui est ajouté. */
    private JPanel content;

    /**
     * @param axis Axe du contenu : 1 vertical, 0 horizontal ; c'est aussi le
     *            type de son conteneur quand elle est dans sa fenêtre.
     * @param name Le titre de la boîte.
     * @param nameTab Le titre de son onglet.
     * @param th Le gestionnaire de glisser-déposer des boîtes.
     */
    public MovableBox(int axis, String name, String nameTab, DndTransferHandler th) {
        super(new BorderLayout());
        // The window built by externalize(Point) uses this same type, so the box keeps its axis
        // there.
        type = axis;
        transferHandler = th;
        setBorder(BorderFactory.createLineBorder(Color.GRAY));

        titleLabel = new JLabel();
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleBar = new JPanel(new BorderLayout());
        titleBar.setBackground(new Color(220, 226, 236));
        titleBar.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        titleBar.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        titleBar.setToolTipText(i18n.get(MovableBox.class, "dragBox",
                "Drag to move the box; drop it outside to open it in its own window"));
        titleBar.add(titleLabel, BorderLayout.CENTER);
        add(titleBar, BorderLayout.NORTH);

        tabHeader = new JLabel();
        // This client property lets getBox find the box from its tab header, which sits in the tab
        // pane rather than inside the box.
        tabHeader.putClientProperty(MovableBox.class, this);

        JPanel c = new JPanel();
        c.setOpaque(false);
        // Only HORIZONTAL gives a row; any other axis lays the content out vertically.
        c.setLayout(new BoxLayout(c, axis == MovableBoxesContainer.HORIZONTAL ? BoxLayout.X_AXIS
                : BoxLayout.Y_AXIS));
        add(c, BorderLayout.CENTER);
        // Content is set last: until then addImpl adds to the box itself (title bar, content
        // panel), and afterwards everything goes into content.
        content = c;

        DragStarter dragStarter = new DragStarter();
        titleBar.addMouseListener(dragStarter);
        titleBar.addMouseMotionListener(dragStarter);
        tabHeader.addMouseListener(dragStarter);
        tabHeader.addMouseMotionListener(dragStarter);
        // Without a handler, the box is not a drop target and DragStarter never starts a drag.
        if (th != null) {
            setTransferHandler(th);
            titleBar.setTransferHandler(th);
            tabHeader.setTransferHandler(th);
        }
        // This runs last, because setName and setNameTab use the title label and tab header.
        setNames(name, nameTab);
    }

    /**
     * Une boîte faite pour être un onglet des onglets donnés (voir
     * {@link #showAt(int)}).
     * 
     * @param name Le titre de la boîte.
     * @param nameTab Le titre de son onglet.
     * @param th Le gestionnaire de glisser-déposer des boîtes.
     * @param tabs Les onglets.
     */
    public MovableBox(String name, String nameTab, DndTransferHandler th, JTabbedPane tabs) {
        this(MovableBoxesContainer.VERTICAL, name, nameTab, th);
        this.tabs = tabs;
    }

    /** Les composants ajoutés à la boîte vont dans son contenu. */
    protected void addImpl(Component comp, Object constraints, int index) {
        // This covers adds made before content is assigned, such as the title bar and the content
        // panel themselves.
        if (content == null) {
            super.addImpl(comp, constraints, index);
        } else {
            content.add(comp, constraints, index);
        }
    }

    /** Hauteur (ou largeur) maximale : celle de la barre de titre et du contenu. */
    public Dimension getMaximumSize() {
        // A maximum size set explicitly takes precedence over the computed one.
        if (isMaximumSizeSet()) {
            return super.getMaximumSize();
        }
        Insets insets = getInsets();
        Dimension max = content.getMaximumSize();
        int title = titleBar.isVisible() ? titleBar.getPreferredSize().height : 0;
        // The sum saturates, because content often has Integer.MAX_VALUE as its maximum: MAX_VALUE
        // plus 30 would overflow to a negative size.
        return new Dimension(add(max.width, insets.left + insets.right),
                add(max.height, title + insets.top + insets.bottom));
    }

    private static int add(int a, int b) {
        return a > Integer.MAX_VALUE - b ? Integer.MAX_VALUE : a + b;
    }

    /**
     * @return La boîte à laquelle appartient ce composant (la boîte elle-même,
     *         sa barre de titre, son titre d'onglet ou son contenu), ou null.
     */
    public static MovableBox getBox(Component c) {
        // The walk goes up the parents and stops at the first box, or the first component naming
        // one in its client property; it returns null when there is none.
        for (Component p = c; p != null; p = p.getParent()) {
            if (p instanceof MovableBox) {
                return (MovableBox) p;
            }
            if (p instanceof JComponent) {
                Object box = ((JComponent) p).getClientProperty(MovableBox.class);
                if (box instanceof MovableBox) {
                    return (MovableBox) box;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------ titres

    public void setName(String name) {
        super.setName(name);
        // The label check guards calls made before the label exists.
        if (titleLabel != null) {
            titleLabel.setText(name);
        }
        // A box in its own window also gives its title to the window.
        if (parentFrame != null) {
            parentFrame.setTitle(name);
        }
    }

    public void setNameTab(String nameTab) {
        this.nameTab = nameTab;
        tabHeader.setText(nameTab);
        if (tabs != null) {
            // The tab header's size changes with its text, so the tabs are laid out again.
            tabs.revalidate();
        }
    }

    /** Change le titre de la boîte et celui de son onglet. */
    public void setNames(String name, String nameTab) {
        setName(name);
        setNameTab(nameTab);
    }

    // ------------------------------------------------------------ onglets

    public JTabbedPane getTabs() {
        return tabs;
    }

    /** Le titre d'onglet de la boîte, par où elle se saisit dans les onglets. */
    public JComponent getTabHeader() {
        return tabHeader;
    }

    /**
     * Montre la boîte comme l'onglet d'indice donné de ses onglets : son titre
     * d'onglet devient celui de l'onglet, et sa barre de titre est cachée.
     */
    public void showAt(int index) {
        // With no tabs or an out-of-range index, nothing changes.
        if (tabs == null || index < 0 || index >= tabs.getTabCount()) {
            return;
        }
        // The tab header replaces the title bar as the visible name and the drag handle.
        tabs.setTabComponentAt(index, tabHeader);
        titleBar.setVisible(false);
    }

    /**
     * Range la boîte dans un nouvel onglet, à l'indice donné.
     * 
     * @param target Les onglets.
     * @param index L'indice du nouvel onglet ; hors des bornes, à la fin.
     */
    public void dockInTabs(JTabbedPane target, int index) {
        // When the box is already the sole tab content of target, dropping on its own tab or just
        // after leaves it in place. Otherwise the index is counted as if its tab were already
        // gone: current 1 and index 4 give 3.
        if (parentBoxContainer != null && getParent() == parentBoxContainer
                && parentBoxContainer.getParent() == target) {
            int current = target.indexOfComponent(parentBoxContainer);
            if (index == current || index == current + 1) {
                return;
            }
            if (current < index) {
                index--;
            }
        }
        detach();
        // Each docking wraps the box in a new vertical container as the tab content; the tab title
        // stays empty because showAt puts the tab header there.
        MovableBoxesContainer mbc = new MovableBoxesContainer(MovableBoxesContainer.VERTICAL);
        mbc.addElement(this);
        // An out-of-range index puts the new tab at the end.
        if (index < 0 || index > target.getTabCount()) {
            index = target.getTabCount();
        }
        target.insertTab("", null, mbc, null, index);
        tabs = target;
        showAt(index);
        hidden = false;
        target.setSelectedIndex(index);
        target.updateUI();
    }

    /** L'indice de la zone de dépôt des onglets, sinon leur nombre. */
    private static int dropTabIndex(JTabbedPane tabs) {
        // Returns the first tab whose title is a DropTabArea.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabComponentAt(i) instanceof DropTabArea) {
                return i;
            }
        }
        return tabs.getTabCount();
    }

    // ------------------------------------------------------------ déplacements

    /**
     * Déplace la boîte dans un conteneur.
     * 
     * @param target Le conteneur.
     * @param before L'élément du conteneur avant lequel la ranger ; null pour
     *            la fin.
     */
    public void moveTo(MovableBoxesContainer target, Component before) {
        // Detaching first means the index below is read with the box already gone from its old
        // place, even within the same container.
        detach();
        // When before is null or not in target, the box goes at the end; otherwise the z-order
        // gives before's position among the children.
        int index = before == null || before.getParent() != target ? target.getComponentCount()
                : target.getComponentZOrder(before);
        target.insertElement(this, index);
        hidden = false;
    }

    /** Sort la boîte de son conteneur, de son onglet ou de sa fenêtre. */
    protected void detach() {
        // The box is only removed when it is still a child of the recorded container.
        if (parentBoxContainer != null && getParent() == parentBoxContainer) {
            parentBoxContainer.removeElement(this);
        }
        if (externalized) {
            closeParent();
            externalized = false;
        }
        // The title bar is shown again on leaving a tab; showAt hides it when the box is docked
        // again.
        titleBar.setVisible(true);
    }

    /**
     * Ouvre la boîte dans sa propre fenêtre, dans un conteneur du type de la
     * boîte.
     * 
     * @param p La position de la fenêtre, à l'écran.
     */
    public void externalize(Point p) {
        externalize(p, type);
    }

    /**
     * Ouvre la boîte dans sa propre fenêtre.
     * 
     * @param p La position de la fenêtre, à l'écran.
     * @param layout Le type du conteneur de la fenêtre : 1 vertical, 0
     *            horizontal.
     */
    public void externalize(Point p, int layout) {
        // When the box is already in a window of the same layout, the window only moves; a
        // different layout builds a new window.
        if (externalized && parentFrame != null && parentBoxContainer != null
                && parentBoxContainer.getType() == layout) {
            // déjà dans sa fenêtre : la fenêtre suit
            parentFrame.setLocation(p);
            parentFrame.toFront();
            return;
        }
        // The size is read before detach takes the box out of its place. A box never shown has a
        // zero size and gets the packed preferred size instead.
        Dimension size = preferredExternSize != null ? preferredExternSize : getSize();
        detach();
        MovableBoxesContainer mbc = new MovableBoxesContainer(layout);
        mbc.addElement(this);
        if (size.width > 0 && size.height > 0) {
            mbc.setPreferredSize(size);
        }

        parentFrame = new JFrame(getName());
        // Closing goes through closedByUser instead of Swing hiding the window.
        parentFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        parentFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closedByUser();
            }
        });
        parentFrame.getContentPane().add(mbc, BorderLayout.CENTER);
        // The window is packed before it is placed and shown last, once fully built.
        parentFrame.pack();
        parentFrame.setLocation(p);
        externalized = true;
        hidden = false;
        parentFrame.setVisible(true);
    }

    /**
     * La fenêtre de la boîte est fermée par l'utilisateur : une boîte
     * d'onglets retourne dans ses onglets, une autre est cachée (et son
     * élément de menu décoché).
     */
    protected void closedByUser() {
        // A box with tabs always goes back into them, before the drop tab or at the end.
        if (tabs != null) {
            dockInTabs(tabs, dropTabIndex(tabs));
            return;
        }
        // The menu item is unchecked so that it matches the hidden box.
        if (menuItem != null && menuItem.isSelected()) {
            // l'élément de menu cache la boîte
            menuItem.setSelected(false);
        }
        // When the box is not in its own window, only the menu item changes here.
        if (externalized) {
            closeParent();
            parentBoxContainer.removeElement(this);
            externalized = false;
            hidden = true;
            hideEmptyTargets();
        }
    }

    /** Ferme la fenêtre de la boîte. */
    public void closeParent() {
        if (parentFrame != null) {
            parentFrame.dispose();
        }
    }

    /** Cache les conteneurs de boîtes restés vides. */
    public void hideEmptyTargets() {
        MovableBoxesContainer.hideEmptyTargets();
    }

    // ------------------------------------------------------------ état

    /**
     * @return Le conteneur de la boîte (celui de sa fenêtre quand elle y est).
     */
    public MovableBoxesContainer getParentBoxContainer() {
        return parentBoxContainer;
    }

    /**
     * Package access, so only classes of this package set the container.
     */
    void setParentBoxContainer(MovableBoxesContainer container) {
        parentBoxContainer = container;
    }

    /**
     * @return La fenêtre de la boîte, quand elle est dans sa propre fenêtre.
     */
    public JFrame getParentFrame() {
        return parentFrame;
    }

    public boolean isExternalized() {
        return externalized;
    }

    public void setExternalized(boolean externalized) {
        this.externalized = externalized;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getType() {
        return type;
    }

    /** L'élément de menu qui montre ou cache la boîte. */
    public void setMenuItem(DisplayMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    // ------------------------------------------------------------ propriétés

    public void setProperties(Properties props) {
        setProperties(getPropertyPrefix(), props);
    }

    /**
     * Only the prefix is kept; no property is read.
     */
    public void setProperties(String prefix, Properties props) {
        setPropertyPrefix(prefix);
    }

    public Properties getProperties(Properties props) {
        return props == null ? new Properties() : props;
    }

    public Properties getPropertyInfo(Properties list) {
        return list == null ? new Properties() : list;
    }

    public void setPropertyPrefix(String prefix) {
        propertyPrefix = prefix;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    /**
     * Lance le glisser de la boîte quand sa barre de titre (ou son titre
     * d'onglet) est tirée ; un clic sur le titre d'onglet choisit l'onglet.
     */
    private class DragStarter extends MouseAdapter {
        private Point pressed;

        public void mousePressed(MouseEvent e) {
            pressed = e.getPoint();
            // The tab header covers the tab, so a press on it selects the tab.
            if (e.getSource() == tabHeader && tabs != null) {
                int index = tabs.indexOfTabComponent(tabHeader);
                if (index >= 0) {
                    tabs.setSelectedIndex(index);
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            pressed = null;
        }

        public void mouseDragged(MouseEvent e) {
            // Moves of 5 px or less stay a click, so selecting a tab does not start a drag.
            // Clearing pressed allows only one drag per press.
            if (pressed != null && transferHandler != null && pressed.distance(e.getPoint()) > 5) {
                pressed = null;
                JComponent source = (JComponent) e.getSource();
                // The source's handler is the one set in the constructor; it is only set when th
                // is not null, which transferHandler also checks.
                source.getTransferHandler().exportAsDrag(source, e, TransferHandler.MOVE);
            }
        }
    }
}
