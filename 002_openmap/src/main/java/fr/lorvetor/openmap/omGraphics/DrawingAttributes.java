/*
 * Extends OpenMap's drawing attributes with a "filled" flag and a trimmed editing GUI, a single
 * 20x20 button whose click builds and shows a popup of colour and stroke options. Constructor
 * flags decide which colour, cap, joint and stroke items survive in that popup and in the colour
 * menu. While filled is off, the fill paint reads as fully transparent. The flag is also saved and
 * loaded with the other properties under the prefix plus "filled".
 */
package fr.lorvetor.openmap.omGraphics;

import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.gui.ThemaMapColorChooser;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Stores information about the drawing of the object, such as the colors, line
 * width, transparency.
 */
public class DrawingAttributes extends com.bbn.openmap.omGraphics.DrawingAttributes {

   private boolean withColorMenu;
   private boolean withCapMenu;
   private boolean withJointMenu;
   private boolean withLinePaintMenu;
   private boolean withFillPaintMenu;

   private boolean withStrokeAndDash;
   private boolean filled = true;

   /**
    * Alpha 0 in every channel, so painting with it draws nothing.
    */
   public final static Color transparentColor = new Color(0, 0, 0, 0);

   public DrawingAttributes(boolean bColorMenu, boolean bCapMenu, boolean bJointMenu, boolean bLinePaint,
         boolean bFillPaint) {
      this(bColorMenu, bCapMenu, bJointMenu, bLinePaint, bFillPaint, true);

   }

   public DrawingAttributes(boolean bColorMenu, boolean bCapMenu, boolean bJointMenu, boolean bLinePaint,
         boolean bFillPaint, boolean strokeAndDash) {

      // Default fill is white with alpha 200, so shapes are filled but slightly see-through.
      fillPaint = new Color(255, 255, 255, 200);
      withColorMenu = bColorMenu;
      withCapMenu = bCapMenu;
      withJointMenu = bJointMenu;
      withLinePaintMenu = bLinePaint;
      withFillPaintMenu = bFillPaint;
      withStrokeAndDash = strokeAndDash;

      // Registers the object as a listener on its own property change support, so its own property
      // changes also reach its propertyChange handler.
      propertyChangeSupport.addPropertyChangeListener(this);

   }

   public DrawingAttributes() {
      // Enables the colour menu and both paint items, disables cap and joint menus, and keeps
      // stroke and dash through the five-argument constructor.
      this(true, false, false, true, true);
   }

   public void setWithFillPaintMenu(boolean b) {
      withFillPaintMenu = b;
   }

   /**
    * The method that does the work to show the menu on the palette when it is
    * pressed.
    */
   public void showPopupLineAndColorMenu() {
      final JButton button = getLineButton();
      final JPopupMenu popup = new JPopupMenu();

      if (withColorMenu) {
         // Pre-stroke options are only added when the colour menu is enabled, so the popup can
         // begin directly with stroke options.
         setPreStrokeMenuOptions(popup);
      }
      setStrokeMenuOptions(popup);
      setPostStrokeMenuOptions(popup);

      // Opens the popup at the button's right edge, level with its top.
      popup.show(button, button.getWidth(), 0);
   }

   protected JComponent getColorAndLineGUI() {
      // A new panel is created when either palette or toolbar is missing; otherwise the existing
      // palette is reused and emptied below.
      if (palette == null || toolbar == null) {
         palette = new JPanel();
      }

      resetGUI();

      palette.removeAll();
      // A fresh button replaces the old one on each call, showing the current attributes as a
      // 20x20 icon.
      lineButton = new JButton(getDrawingAttributesIcon(this, 20, 20, true));
      lineButton.setToolTipText(i18n.get(DrawingAttributes.class, "drawingAttributesButton", 3,
            "Modify Drawing Parameters"));
      lineButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            showPopupLineAndColorMenu();
         }
      });
      palette.add(lineButton);
      lineButton.setBackground(Color.gray);
      lineButton.setOpaque(false);
      ComponentSizer.fixComponentSize(lineButton, new Dimension(20, 20));

      palette.setBackground(Color.WHITE);
      palette.setOpaque(false);
      return palette;
   }

   protected void setPostStrokeMenuOptions(JPopupMenu popup) {

      int n = popup.getComponentCount();
      // Both references are taken before any removal, so they still name the last two original
      // items after the first remove. The popup needs at least two components here.
      Component capMenu = popup.getComponent(n - 2);
      Component jointMenu = popup.getComponent(n - 1);

      if (!withCapMenu) {
         popup.remove(capMenu);
      }

      if (!withJointMenu) {
         popup.remove(jointMenu);
      }

      if (!withStrokeAndDash) {
         // The higher index is removed first so that index 1 still points at the original second
         // item.
         popup.remove(2);
         popup.remove(1);
      }

      popup.updateUI();
   }

   public static String filledPropertyString = "filled";

   @Override
   public void setProperties(String prefix, Properties props) {
      // Keep the property change listeners registered across super.setProperties.
      PropertyChangeListener[] pcls = null;
      if (propertyChangeSupport != null) {
         pcls = propertyChangeSupport.getPropertyChangeListeners();
      }
      super.setProperties(prefix, props);

      if (pcls != null) {
         for (PropertyChangeListener pcl : pcls) {
            propertyChangeSupport.addPropertyChangeListener(pcl);
         }
      }

      if (props != null) {
         // The current value is the default, so a missing key leaves filled unchanged; with prefix
         // "layer." the key read is "layer.filled".
         filled = PropUtils.booleanFromProperties(props, prefix + filledPropertyString, filled);
      }
   }

   public Properties getProperties(String prefix, Properties properties) {
      properties = super.getProperties(properties);
      properties.put(prefix + filledPropertyString, String.valueOf(filled));
      return properties;
   }

   public JMenu getColorMenu() {
      JMenu colorMenu = super.getColorMenu();
      // The select-colour and both matting items are always removed, whatever the constructor
      // flags.
      colorMenu.remove(selectColorItem);
      if (!withLinePaintMenu) {
         colorMenu.remove(lineColorItem);
      }

      if (!withFillPaintMenu) {
         colorMenu.remove(fillColorItem);
      }

      colorMenu.remove(mattedEnabledItem);
      colorMenu.remove(mattingColorItem);

      return colorMenu;
   }

   public java.awt.Component getGUI() {

      // The superclass GUI is still built for its side effects, but callers receive the line
      // button.
      super.getGUI();
      return lineButton;
   }

   public void resetGUI() {
      super.resetGUI();
      if (lineButton != null) {
         lineButton.setIcon(getDrawingAttributesIcon(this, 20, 20, true));
      }
   }

   /**
    * Method that handles getting a new paint color from a dialog popup.
    * 
    * @param source the GUI object that should be locked during the dialog
    *        access.
    * @param title the title of the dialog.
    * @param startingColor the current paint color.
    * @return the new paint color to use, or null if not changed.
    */
   protected Color getNewPaint(Component source, String title, Color startingColor) {
      Color newPaint = null;
      // The chooser only opens if the lock is obtained; otherwise null is returned, meaning no
      // change. The lock is released once the modal dialog returns.
      if (getLock()) {
         newPaint = ThemaMapColorChooser.showDialog(source, title, startingColor);
         releaseLock();
      }

      return newPaint;
   }

   public Paint getFillPaint() {
      if (isFilled()) {
         return super.getFillPaint();
      }

      // The stored fill paint is left untouched, so setFilled(true) brings back the previous fill.
      return transparentColor;
   }

   /**
    * @return the filled
    */
   public boolean isFilled() {
      return filled;
   }

   /**
    * @param filled the filled to set
    */
   public void setFilled(boolean filled) {
      this.filled = filled;
      // Also hides or shows the fill colour item the next time the colour menu is built.
      setWithFillPaintMenu(filled);
   }

}
