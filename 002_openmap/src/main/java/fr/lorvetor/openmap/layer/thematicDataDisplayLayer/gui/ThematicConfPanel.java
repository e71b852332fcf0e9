package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * <u>Description</u><br>
 * ce panneau permet d'afficher un collapsablePane comportant les options de
 * configuration d'un type de thématique, il associe pour celà un bouton de
 * réduction / dépliement au collapsablePane et affiche un titre permettant de
 * voir le type concerné par les options de configuration.<br>
 * <br>
 */
public abstract class ThematicConfPanel extends JPanel {
  protected JToggleButton collapseButton;
  protected JXCollapsiblePane collapsiblePane;
  protected JComponent content;
  protected String name;
  /**
   * Sizes in pixels: V_HEIGHT is the long side of a side button, H_HEIGHT the thickness of a title
   * strip.
   */
  public static final int V_HEIGHT = 170;
  public static final int H_HEIGHT = 25;
  public static final Dimension CONTENT_DIMENSION = new Dimension(325, 145);
  public static final Dimension FULL_CONTENT_DIMENSION = null;
  protected ArrayList<CollapsablePanelsListener> collapsableListeners = new ArrayList<CollapsablePanelsListener>();
  protected boolean full = false;
  protected Dimension defaultCollapsibleDim;
  // indique que la thématique panel est partiellement visible et donc a moins
  // d'intérêt à visible.
  protected boolean maximizable = false;
  // indique que la thematique panel respecte les dimensions
  // standards(CONTENT_DIMENSION)
  protected boolean fixedSize = true;
  // couleur de fond du bouton de réduction / dépliement
  protected Color buttonColor = new Color(221, 221, 221, 255);

  public ThematicConfPanel(String name, JComponent content, int axis) {
    // Must run first, so that collapsiblePane exists before setContent adds to it.
    this(name, axis);
    setContent(content);
  }

  public ThematicConfPanel(String name, int axis) {
    super(new BorderLayout());
    this.name = name;
    // X_AXIS collapses toward the left; any other axis collapses upward.
    JXCollapsiblePane.Direction direction = (axis == BoxLayout.X_AXIS) ? JXCollapsiblePane.Direction.LEFT
        : JXCollapsiblePane.Direction.UP;
    collapsiblePane = new JXCollapsiblePane(direction);
    add(collapsiblePane, BorderLayout.CENTER);
  }

  /**
   * Replaces the content of the collapsible pane.
   * 
   * @param content
   */
  public void setContent(JComponent content) {
    this.content = content;
    // The pane holds only one content at a time.
    collapsiblePane.removeAll();
    // fixedSize defaults to true, which forces the content to 325 x 145.
    if (fixedSize)
      ComponentSizer.fixComponentSize(content, CONTENT_DIMENSION);
    collapsiblePane.add(content);
    // Scroll-pane content makes the panel maximizable. Other content clears the flag unless full
    // is set.
    if (content instanceof JScrollPane) {
      maximizable = true;
    } else if (!full)
      maximizable = false;
  }

  /**
   * @return true if the collapsible pane is collapsed
   */
  public boolean isCollapsed() {
    return collapsiblePane.isCollapsed();
  }

  /**
   * Sets the background color of the collapse button.
   * 
   * @param buttonColor
   */
  public void setButtonColor(Color buttonColor) {
    this.buttonColor = buttonColor;
    // The button may not exist yet; the new color is still kept for its next paint.
    if (collapseButton != null)
      collapseButton.repaint();
  }

  /**
   * Creates the button that collapses / expands the pane.
   */
  protected abstract JToggleButton createCollapseButton();

  /**
   * Creates the listener of the collapse button.
   */
  protected abstract ActionListener createCollapseButtonActionListener();

  /**
   * ouvre le collapsablePane
   */
  public abstract void expand();

  /**
   * ferme le collapsablePane
   */
  public abstract void collapse();

  /**
   * Creates a vertical ThematicConfPanel
   * 
   * @param name
   */
  public static VerticalThematicConfPanel createVerticalThematicConfPanel(
      String name) {
    return new VerticalThematicConfPanel(name);
  }

  /**
   * Creates a horizontal ThematicConfPanel
   * 
   * @param name
   */
  public static HorizontalThematicConfPanel createHorizontalThematicConfPanel(
      String name) {
    return new HorizontalThematicConfPanel(name);
  }

  public static VerticalThematicConfPanel createVerticalThematicConfPanel(
      String name, boolean fixed) {
    return new VerticalThematicConfPanel(name, fixed);
  }

  public static HorizontalThematicConfPanel createHorizontalThematicConfPanel(
      String name, boolean fixed) {
    return new HorizontalThematicConfPanel(name);
  }

  public static ThematicConfPanel createThematicConfPanel(String name) {
    return createThematicConfPanel(name, true);
  }

  public static ThematicConfPanel createThematicConfPanel(String name,
      boolean fixed) {
    // A palette laid out along X gets vertical panels; any other axis gets horizontal ones.
    if (ThematicPalette.AXIS == BoxLayout.X_AXIS)
      return createVerticalThematicConfPanel(name, fixed);

    else
      return createHorizontalThematicConfPanel(name, fixed);
  }

  /**
   * Registers the panel with thematicGUI, then adds it inside a wrapper JPanel at index. An index
   * of -1 appends at the end.
   */
  public static ThematicConfPanel createThematicConfPanel(String name,
      JComponent content, final ThematicGUI thematicGUI, boolean fixed,
      int index) {
    ThematicConfPanel confPanel = ThematicConfPanel.createThematicConfPanel(
        name, fixed);
    confPanel.setContent(content);
    thematicGUI.addThematicConfigurationPanel(confPanel);
    JPanel wrapConfPanel = new JPanel();
    wrapConfPanel.add(confPanel);
    thematicGUI.add(wrapConfPanel, index);
    return confPanel;
  }

  public static ThematicConfPanel createThematicConfPanel(String name,
      JComponent content, final ThematicGUI thematicGUI, boolean fixed) {
    return createThematicConfPanel(name, content, thematicGUI, fixed, -1);
  }

  public static ThematicConfPanel createThematicConfPanel(String name,
      JComponent content, final ThematicGUI thematicGUI, int index) {
    return createThematicConfPanel(name, content, thematicGUI, true, index);
  }

  public static ThematicConfPanel createThematicConfPanel(String name,
      JComponent content, final ThematicGUI thematicGUI) {
    return createThematicConfPanel(name, content, thematicGUI, true, -1);
  }

  /**
   * @return the content
   */
  public JComponent getContent() {
    return content;
  }

  /**
   * @return the name
   */
  @Override
  public String getName() {
    return name;
  }

  public void addCollapseListener(CollapsablePanelsListener l) {
    collapsableListeners.add(l);
  }

  /**
   * Listeners are called in registration order, with this panel's name.
   */
  public void fireOpened() {
    for (CollapsablePanelsListener cpl : collapsableListeners)
      cpl.panelOpened(name);
  }

  public void fireClosed() {
    for (CollapsablePanelsListener cpl : collapsableListeners)
      cpl.panelClosed(name);
  }

  /**
   * Computes the preferred size of the collapsable pane of this thematic conf
   * panel from the height of its content.
   * 
   * @return the content height
   */
  protected int computeContentPreferredSize() {
    // This is the height from the last layout, so it is 0 before the content has been laid out.
    int height = content.getHeight();
    return height;
  }

  class ExpandButton extends JButton {

    /**
     * Draws a 20 x 20 gray right triangle with a smaller white one inside it, over the button's
     * normal painting.
     */
    @Override
    public void paint(Graphics g) {
      super.paint(g);
      setBackground(Color.gray);
      setOpaque(false);
      setBorder(null);
      ComponentSizer.fixComponentSize(this, new Dimension(20, 20));

      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setColor(Color.GRAY);
      int[] xPoints = { 0, 20, 20 };
      int[] yPoints = { 20, 0, 20 };

      g2d.fillPolygon(xPoints, yPoints, 3);

      int[] xPoints2 = { 8, 16, 16 };
      int[] yPoints2 = { 16, 8, 16 };
      g2d.setColor(Color.WHITE);
      g2d.fillPolygon(xPoints2, yPoints2, 3);
    }

  }
}
