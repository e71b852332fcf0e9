/*
 * Shows one row per color of a ColorScale, pairing a color button with a combo box that picks the
 * attribute drawn in that color, and writes the chosen names into the shared AttributesNames.
 * Building the rows reads the current names, and any combo change calls refresh, which stores the
 * non-empty selections and notifies color-scale listeners. Changing the color-number spinner or
 * the list of available names rebuilds the rows through refreshPanel, so combo boxes and buttons
 * are recreated on each rebuild.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesNames;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AttributesColorScalePanel extends ColorScalePanel {

  protected AttributesNames attributesNames;
  protected JComboBox[] colorCombos;

  /**
   * Choices offered in every combo box; after setAvailableNames its first entry is "", which lets
   * a row be left without an attribute.
   */
  protected Vector<String> available;

  /**
   * Creates a new <code>colorScalePanel</code> instance.
   * 
   * @param colorScale
   *          a {@link ColorScale} value
   * @param attributesNames
   *          an {@link AttributesNames} value
   */
  public AttributesColorScalePanel(ColorScale colorScale, AttributesNames attributesNames) {
    super(colorScale);
    setLayout(new BorderLayout());

    this.attributesNames = attributesNames;

    createColorScalePanel();
    createOptionPanel();

    add(panOption);

    JPanel pScale = new JPanel(new BorderLayout());
    pScale.add(panColorScale, BorderLayout.NORTH);
    JPanel pCenter = new JPanel();
    pCenter.add(panOption);
    pCenter.add(pScale);
    add(new JScrollPane(pCenter, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void createOptionPanel() {
    super.createOptionPanel();

    // The spinner value is cast to Integer, so its model must hold integers; the panel is rebuilt
    // so the number of combos follows the new color count.
    colorNumber.addChangeListener(new ChangeListener() {

      public void stateChanged(ChangeEvent arg0) {
        int n = (Integer) colorNumber.getValue();
        colorScale.setColorNumber(n);
        refreshPanel();
      }
    });

  }

  @Override
  public void createColorScalePanel() {
    if (panColorScale == null) {
      panColorScale = new JPanel(new BorderLayout());
    }
    Box pColors = Box.createVerticalBox();

    // Recreated on every build, so its length always equals the color count at build time.
    colorCombos = new JComboBox[colorScale.getColorNumber()];

    // Cleared so buttons from a previous build are not kept; a button's index in this list matches
    // its color position.
    colorButtons.clear();

    // Created only once, so names given by setAvailableNames survive later rebuilds.
    if (available == null) {
      available = new Vector<String>();
    }

    Dimension buttonsDimension = new Dimension(20, 20);

    JPanel pTop = new JPanel();
    pTop.add(new JLabel(i18n.get(AttributesColorScalePanel.class, "attributes",
        "Attributes to represent")));

    panColorScale.add(pTop, BorderLayout.NORTH);

    for (int i = 0; i < colorScale.getColorNumber(); i++) {

      ColorScaleButton b = new ColorScaleButton(this, i);
      colorButtons.add(b);
      ComponentSizer.fixComponentSize(b, buttonsDimension);
      b.setBackground(colorScale.getColor(i));

      colorCombos[i] = new JComboBox<String>();
      for (int j = 0; j < available.size(); j++) {
        colorCombos[i].addItem(available.get(j));
      }

      // An empty name marks an unassigned slot; otherwise the stored name is added after the
      // available entries and selected, so the row shows its current attribute even when that name
      // is not in the available list.
      if (!attributesNames.getName(i).equals("")) {
        colorCombos[i].addItem(attributesNames.getName(i));
        colorCombos[i].setSelectedItem(attributesNames.getName(i));
      }

      ComponentSizer.fixComponentSize(colorCombos[i], new Dimension(100, 20));

      ItemListener itml = new ItemListener() {
        public void itemStateChanged(ItemEvent ie) {
          refresh();
        };
      };

      // Attached only after the combo is filled and its selection set, so building the rows does
      // not trigger refresh.
      colorCombos[i].addItemListener(itml);

      JPanel p = new JPanel();
      p.add(b);
      p.add(colorCombos[i]);

      // Negative top and bottom insets pull the rows closer together.
      p.setBorder(BorderFactory.createEmptyBorder(-5, 0, -5, 0));

      pColors.add(p);

    }

    panColorScale.add(pColors, BorderLayout.CENTER);

    updateUI();
  }

  /**
   * Refills every combo except the given one with the available names, removing the listener
   * during the refill so clearing and adding items do not call refresh.
   */
  public void updateCombos(JComboBox unUpdateCombo, ItemListener itml) {
    for (JComboBox combo : colorCombos) {
      if (combo != unUpdateCombo) {
        combo.removeItemListener(itml);
        combo.removeAllItems();
        for (String s : available) {
          combo.addItem(s);
        }
        combo.addItemListener(itml);
      }
    }
  }

  /**
   * Empty selections are skipped and the rest are packed in row order: with three colors and
   * selections "a", "", "c", the stored names become {"a", "c"}, so "c" moves to the second slot.
   */
  public void refresh() {
    Vector<String> v = new Vector<String>();

    for (int i = 0; i < colorCombos.length; ++i) {
      if (colorCombos[i].getSelectedItem() != null && !colorCombos[i].getSelectedItem().toString().equals("")) {
        String sel = colorCombos[i].getSelectedItem().toString();
        v.add(sel);
        colorCombos[i].setToolTipText(sel);
      }

    }

    Enumeration<String> elements = v.elements();
    String[] names = new String[v.size()];

    for (int i = 0; i < colorScale.getColorNumber(); i++) {
      if (elements.hasMoreElements()) {
        String element = elements.nextElement();
        names[i] = element;
      }
    }

    attributesNames.setAttributesNames(names);

    fireColorScaleChanged();
  }

  /**
   * The list is replaced, not merged, and the leading "" gives each combo an empty choice.
   */
  public void setAvailableNames(ArrayList<String> available) {
    this.available.clear();
    this.available.add("");
    for (String a : available) {
      this.available.addElement(a);
    }
    refreshPanel();
  }

}
