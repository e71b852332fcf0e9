/*
 * Variant of AttributesColorScalePanel in which each class is bound to an attribute name picked
 * from a combo box instead of to a color. It adds an axes label at the bottom and cuts the
 * inherited option area down to a class-number row around the shared colorNumber spinner. It
 * builds one combo per class, filled from the available names, and any combo change calls refresh.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CurveColorScalePanel extends AttributesColorScalePanel
{
  public CurveColorScalePanel(ColorScale colorScale, AttributesNames attributesNames)
  {
    super(colorScale,attributesNames);
    JPanel pAxes = new JPanel();
    add(pAxes, BorderLayout.SOUTH);
    pAxes.add(new JLabel(i18n.get(AttributesColorScalePanel.class,"axes","Axes")));


  }

  @Override
  public void createOptionPanel()
  {
    // The inherited options are built and then cleared, so only the class-number row remains.
    super.createOptionPanel();
    panOption.removeAll();
    JPanel pNumber = new JPanel();
    pNumber.add(new JLabel(i18n.get(ColorScalePanel.class,"class_number","Class number")));
    pNumber.add(colorNumber);
    panOption.add(pNumber);
    JPanel pColor = new JPanel();
    pColor.add(new JLabel(i18n.get(ColorScalePanel.class,"color","Color")));

  }

  @Override
  public void createColorScalePanel()
  {
    // panColorScale is created only on first use and is reused by later rebuilds.
    if (panColorScale == null)
      panColorScale = new JPanel(new BorderLayout());
    Box pCombos = Box.createVerticalBox();

    // One combo per class replaces any earlier list; colorButtons is emptied since this variant
    // uses combos in their place.
    colorCombos = new ArrayList<JComboBox<String>>(colorScale.getColorNumber());
    colorButtons.clear();

    if (available == null)
      available = new Vector<String>();
    JPanel pTop = new JPanel();
    pTop.add(new JLabel(i18n.get(AttributesColorScalePanel.class,"attributes","Attributes to represent")));
    panColorScale.add(pTop, BorderLayout.NORTH);
    for (int i = 0; i < colorScale.getColorNumber(); i++)
    {
      colorCombos.add(new JComboBox<String>());
      for (int j = 0; j < available.size(); j++)
      {
        colorCombos.get(i).addItem(available.get(j));
      }

      // A non-empty stored name is appended after the available names and selected, so it shows
      // even when it is not among them; an empty name leaves the combo on its first available
      // entry.
      if (!attributesNames.getName(i).equals(""))
      {
        colorCombos.get(i).addItem(attributesNames.getName(i));
        colorCombos.get(i).setSelectedItem(attributesNames.getName(i));
      }

      ComponentSizer.fixComponentSize(colorCombos.get(i), new Dimension(100, 20));
      ItemListener itml = new ItemListener()
      {
        public void itemStateChanged(ItemEvent ie)
        {
          refresh();
        }
      };
      colorCombos.get(i).addItemListener(itml);

      final JPanel p = new JPanel();
      p.add(colorCombos.get(i));
      // The negative top and bottom insets pull the combo rows closer together.
      p.setBorder(BorderFactory.createEmptyBorder(-5, 0, -5, 0));
      pCombos.add(p);

    }

    panColorScale.add(pCombos, BorderLayout.CENTER);

    updateUI();
  }


}
