/*
 * Lets the user pick a fixed number of attribute names, one combo box per slot, and writes the
 * selections into an AttributesNames object each time any combo changes. The available names are
 * kept with a leading empty choice, and changing them empties the panel and rebuilds all combos
 * from scratch. Unlike the color-scale version, selections stay positional: an empty combo leaves
 * a null in its slot.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesNames;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel allow users to choose attributes to display on screen.
 */
public class AttributesPanel extends JPanel {

  protected AttributesNames attributesNames;
  protected JComboBox[] combos;
  protected ArrayList<String> available;
  /**
   * Shared by every combo of one build and replaced each time the panel is rebuilt.
   */
  protected ItemListener itml;
  protected int length;
  protected String label;
  protected JPanel panAttributes;

  /**
   * 
   * @param attributesNames
   *          {@link AttributesNames}
   * @param length
   *          Length of the array of attributes
   */
  public AttributesPanel(AttributesNames attributesNames, int length, String label) {
    setLayout(new BorderLayout());

    this.attributesNames = attributesNames;
    this.length = length;
    this.label = label;

    createAttributesPanel();
    add(panAttributes);
  }

  /**
   * Creates the attributes panel
   */
  public void createAttributesPanel() {

    if (panAttributes == null) {
      panAttributes = new JPanel(new BorderLayout());
    }

    panAttributes.add(new JLabel(label), BorderLayout.WEST);

    Box box = Box.createVerticalBox();

    combos = new JComboBox[length];

    // Created only once, so names set through setAvailableNames survive rebuilds.
    if (available == null) {
      available = new ArrayList<String>();
    }

    itml = new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        refresh();
      };
    };

    for (int i = 0; i < length; i++) {
      combos[i] = new JComboBox<String>();
      for (int j = 0; j < available.size(); j++) {
        combos[i].addItem(available.get(j));
      }

      // A non-empty stored name is appended and selected so the slot shows its current value.
      if (!attributesNames.getName(i).equals("")) {
        combos[i].addItem(attributesNames.getName(i));
        combos[i].setSelectedItem(attributesNames.getName(i));
      }

      ComponentSizer.fixComponentSize(combos[i], new Dimension(150, 20));

      // Added after the selection is set, so building the panel does not call refresh.
      combos[i].addItemListener(itml);

      JPanel p = new JPanel();
      p.add(combos[i]);

      box.add(p);

    }

    panAttributes.add(box, BorderLayout.CENTER);

    updateUI();

  }

  /**
   * Result keeps slot positions: selections "a", "", "c" give {"a", null, "c"}.
   */
  public void refresh() {
    String[] v = new String[combos.length];

    for (int i = 0; i < combos.length; ++i) {
      if (combos[i].getSelectedItem() != null && !combos[i].getSelectedItem().toString().equals("")) {
        String sel = combos[i].getSelectedItem().toString();
        v[i] = sel;
        combos[i].setToolTipText(sel);
      }

    }

    attributesNames.setAttributesNames(v);
  }

  public void setAvailableNames(String[] available) {
    this.available.clear();
    this.available.add("");
    for (String a : available) {
      this.available.add(a);
    }
    refreshPanel();
  }

  /**
   * removeAll drops the old label and combos before the rebuild, otherwise a second label and box
   * would be added.
   */
  public void refreshPanel() {
    panAttributes.removeAll();
    createAttributesPanel();
  }
}
