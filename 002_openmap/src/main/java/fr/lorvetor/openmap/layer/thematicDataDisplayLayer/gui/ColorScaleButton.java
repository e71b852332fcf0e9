/*
 * A color swatch for one position of a ColorScalePanel; clicking it opens a color chooser seeded
 * with the swatch's current color.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.Environment;

import fr.lorvetor.openmap.gui.ThemaMapColorChooser;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Button to change color in a {@link ColorScalePanel}.
 * 
 */
public class ColorScaleButton extends JButton implements ActionListener {

  private ColorScalePanel scalePanel;
  private int position;

  public ColorScaleButton(ColorScalePanel scalePanel, int position) {

    this.scalePanel = scalePanel;
    this.position = position;

    setFont(new Font("Arial", Font.PLAIN, 8));
    addActionListener(this);
  }

  /***
   * {@inheritDoc}
   **/
  public void actionPerformed(ActionEvent evt) {

    Color newColor = ThemaMapColorChooser.showDialog(this, Environment.getI18n().get(ColorScalePanel.class,
        "colorChooser", "Choose a color..."), getBackground());

    // A null result, as when the dialog is cancelled, leaves both the swatch and the scale
    // unchanged; otherwise the panel is told which position changed.
    if (newColor != null) {
      setBackground(newColor);
      scalePanel.updateColorScaleAt(position, newColor);
    }

  }

  /**
   * @return the position of the button in the array.
   */
  public int getPosition() {
    return position;
  }

}
