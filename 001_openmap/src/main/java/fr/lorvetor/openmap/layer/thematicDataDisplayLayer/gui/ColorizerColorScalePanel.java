/*
 * Swing panel that edits the color scale a Colorizer uses and, for numeric classifications, the
 * break values between its classes. It keeps one working colorScale that every control changes in
 * place. Each control handler ends in refreshPanel, which first hands colorScale to the colorizer
 * and then rebuilds the panel's children from scratch. The rebuild gives a column of color
 * buttons, plus one break spinner between each pair of neighbouring buttons unless the
 * classification is a ClassificationOfString. The panel also listens to the colorizer and rebuilds
 * whenever its classification changes.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.omGraphics.OMColorChooser;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ColorScale;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;
import fr.lorvetor.openmap.util.classification.Classification;
import fr.lorvetor.openmap.util.classification.ClassificationListener;
import fr.lorvetor.openmap.util.classification.ClassificationOfString;
import fr.lorvetor.openmap.util.classification.Customized;
import fr.lorvetor.openmap.util.classification.CustomizedClassification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * utility class to specify a ColorScale
 */
public class ColorizerColorScalePanel extends JPanel
    implements ChangeListener, ItemListener, ClassificationListener
{
  /**
   * Receives colorScale on every refresh and supplies the classification, button labels and break
   * values; the constructor dereferences it directly, so it must be non-null there even though the
   * label and break helpers test for null.
   */
  protected Colorizer colorizer = null;

  /**
   * Shared lookup for all label and tooltip texts; each call passes a default text used when no
   * translation exists.
   */
  public static I18n i18n = new BasicI18n();

  /**
   * Preset scales built from space-separated color codes, with labels looked up under
   * ColorScalePanel2 keys.
   */
  private static final ColorScale crayola8 = new ColorScale(
      "ddb00000 ddeb5300 ddffdc00 dd125e14 dd111171 dd53006f dd653425 dd000000",
      i18n.get(ColorScalePanel2.class, "crayola8",
          "Crayola 8"));
  private static final ColorScale crayola10 = new ColorScale(
      "ddb00000 ddeb3200 ddeb5300 ddff8400 ddffdc00 dd3e9300 dd125e14 dd004b45 dd111171 dd53006f",
      i18n.get(ColorScalePanel2.class, "crayola10",
          "Crayola 10"));
  private static final ColorScale crayolaRed = new ColorScale(
      "ddffdc00 ddffba00 ddff9540 ddff8400 ddeb5300 ddeb3200 ddd00000 ddb00000 dd8b0038 dd8b0052",
      i18n.get(ColorScalePanel2.class,
          "crayola16redsubset", "<html>Crayola 16 <i>(Red Subset)</i></html>"));
  private static final ColorScale crayolaBlue = new ColorScale(
      "ddffdc00 ddbaff00 dd3e9300 dd125e14 dd004b45 dd121298 dd111171 dd34006f dd270053 dd53006f",
      i18n.get(ColorScalePanel2.class,
          "crayola16bluesubset", "<html>Crayola 16 <i>(Blue Subset)</i></html>"));
  private static final ColorScale waterColorScale = new ColorScale(
      "cddffe7ba  dd66cdaa  dde0eeee  ddffebcd  dd8b3e2f  ddff34b3  dd8b668b  ddffc1c1  dd6ca6cd  dd00ff7f",
      i18n.get(ColorScalePanel2.class,
          "water", "water"));
  private static final ColorScale sandColorScale = new ColorScale(
      "dd8b7d6b  ddffe7ba  dd008b8b  dd006400  ddee7600  ddeec900  ddfff68f  ddffa07a",
      i18n.get(ColorScalePanel2.class,
          "sand", "sand"));
  private static final ColorScale pastelColorScale = new ColorScale(
      "ddffb300 ddedd3c1 dd74c476 dd80a6ce ddffff4d ddf4c6de dda6dba0 ddbfd1e5",
      i18n.get(ColorScalePanel2.class,
          "pastel", "pastel"));
  private static final ColorScale camouflageColorScale = new ColorScale(
      "523A1C 967E4D 76945F CABA89 F0EBE2 1C4761 4981A5 90B8D3 413A2C 224A1E",
      i18n.get(ColorScalePanel2.class,
          "camouflage", "camouflage"));
  private static final ColorScale warmColorScale = new ColorScale(
      "FADB00 FFCF00 F4B618 EFA500 EA7825 E5562C DF001C CB312F B12925 972520",
      "<html>warm</html>");
  private static final ColorScale desert1ColorScale = new ColorScale(
      "E3DCD3 C0B1A1 AA9886 967E69 795F48 563E29 AFBBA0 8D9D7A 5E7646 315B27",
      "<html>desert1</html>");
  private static final ColorScale desert2ColorScale = new ColorScale(
      "EEE6D6 E1D4BC D3C09C C5A87B B68F62 A3774E 6F4919 EEEC00 FCC300 F29400",
      "<html>desert2</html>");
  private static final ColorScale forestColorScale = new ColorScale(
      "94A653 6B8F24 48651C 2C4311 B39A12 8E7C14 665A10 4A420B 60410B 432D07\t",
      i18n.get(ColorScalePanel2.class,
          "forest", "forest"));
  private static final ColorScale coldColorScale = new ColorScale(
      "E5E9F4 C8D6EC 799FCF 4380BD 0E5FA7 004988 91D4F2 00ADE1 0096D9 0080BA",
      "<html>cold</html>");
  private static final ColorScale fruitColorScale = new ColorScale(
      "DC3628 A47E58 E2873F D4002E 8CB03A 1D7951 9E0C46 DBE9C8 621F62 FDE077",
      "<html>fruit</html>");
  private static final ColorScale blueGreenColorScale = new ColorScale(
      "E8ECCB B8C763 BDCB1E 3DA231 00883C 0095A8 4DC0E6 00A1D9 007DBA 1E3789",
      "<html>blue-green</html>");
  private static final ColorScale fleshColorScale = new ColorScale(
      "F8E8D7 F3D9BE EECAA5 D4A87E B9937C 977663 7B6152 5B443B F2C8BE E5B6AC",
      "<html>flesh</html>");
  private static final ColorScale mineralColorScale = new ColorScale(
      "A12116 7A1114 7E6666 6C4A4D 544045 4F0B0A 889EA9 5D7784 3F5E65 173542",
      i18n.get(ColorScalePanel2.class,
          "mineral", "mineral"));

  /**
   * Per-instance entry that gathers user edits; it starts as a copy of the constructor's scale,
   * and a preset is copied into it when a button is recolored while that preset is selected.
   */
  private ColorScale customColorScale = new ColorScale(
      "ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff",
      i18n.get(this,
          "custom", "<html><i>custom</i></html>"));

  /**
   * Combo choices in display order; the custom entry comes first and is the initial selection.
   */
  private ColorScale[] colorScales = { customColorScale, crayolaRed, crayolaBlue, warmColorScale, desert1ColorScale, desert2ColorScale, coldColorScale, fruitColorScale, blueGreenColorScale, fleshColorScale };

  /**
   * Working scale; it is final and only ever changed in place through copy, setColor,
   * setColorNumber, setReverse and doShade.
   */
  protected final ColorScale colorScale = new ColorScale(
      "ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff ddffffff",
      "current");
  protected String stringNumberFormat = "%5.2f";

  /**
   * Replaced on each rebuild with one button per color of colorScale.
   */
  public CSJButton[] colorButtons;
  /**
   * Holds one entry fewer than colorButtons and is filled only by the spinner layout.
   */
  private CSJSpinner[] spinners;

  protected JSpinner colorNumber;
  protected JCheckBox shadedCheckBox;
  protected JComboBox<ColorScale> colorMapCombo;
  protected JCheckBox checkReverseColorMap;

  protected JComponent scaleParametersPan;

  /**
   * Editable classification the break spinners switch the colorizer to; it starts with no base
   * classification and colorScale's color count.
   */
  private Customized customClassif;

  /**
   * cScale is copied into both the working scale and the custom entry, so the combo opens on
   * custom showing the given colors.
   */
  public ColorizerColorScalePanel(ColorScale cScale, Colorizer colorizer)
  {
    colorScale.copy(cScale);
    this.colorizer = colorizer;
    customColorScale.copy(colorScale);

    colorMapCombo = new JComboBox<ColorScale>(colorScales);
    colorMapCombo.setSelectedItem(customColorScale);
    colorMapCombo.addItemListener(this);
    colorMapCombo.setToolTipText(i18n.get(this,"tooltipColorMap","Standard Color Maps"));
    DefaultListCellRenderer renderer = new DefaultListCellRenderer();
    renderer.setHorizontalAlignment(JLabel.RIGHT);
    colorMapCombo.setRenderer(renderer);

    // Color count limited to 1..10 in steps of 1, starting at the scale's current count; changes
    // reach stateChanged.
    colorNumber = new JSpinner(new SpinnerNumberModel(colorScale.getColorNumber(), 1, 10, 1));
    colorNumber.addChangeListener(this);
    colorNumber.setToolTipText(i18n.get(this,"tooltipColorNb","Colors Number"));

    shadedCheckBox = new JCheckBox(i18n.get(this,"shadedButton","Shaded"),false);
    shadedCheckBox.setToolTipText(i18n.get(this,"shadedButton",3,"Make a shaded colormap"));
    shadedCheckBox.addActionListener( new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Checking applies the shade to the working scale in place; unchecking restores the colors
        // by copying the selected combo entry back over it.
        if (shadedCheckBox.isSelected()){
          colorScale.doShade();
          shadedCheckBox.setToolTipText(i18n.get(ColorizerColorScalePanel.class,"tooltipShadedOn","disable"));

        }
        else{
          colorScale.copy((ColorScale) colorMapCombo.getSelectedItem());
          shadedCheckBox.setToolTipText(i18n.get(ColorizerColorScalePanel.class,"tooltipShadedOff","enable"));
        }
        refreshPanel();
      }
    });

    checkReverseColorMap = new JCheckBox(i18n.get(ColorizerColorScalePanel.class,"reverse","Reversed map"));

    checkReverseColorMap.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The count and reverse flag are set on colorScale before the selected entry is copied in,
        // and shading is unchecked to match the freshly copied colors.
        ColorScale c = (ColorScale) colorMapCombo.getSelectedItem();
        colorScale.setColorNumber((Integer)colorNumber.getValue());
        colorScale.setReverse(checkReverseColorMap.isSelected());
        colorScale.copy(c);
        shadedCheckBox.setSelected(false);
        refreshPanel();

      }
    });
    checkReverseColorMap.setBorder(null);
    checkReverseColorMap.setBackground(Color.GRAY);
    checkReverseColorMap.setOpaque(false);

    // Registration makes classificationChanged rebuild this panel whenever the colorizer's
    // classification changes.
    colorizer.addClassificationListener(this);
    customClassif = new Customized((Classification) null, colorScale.getColorNumber());

    // Combo, count spinner and the shade/reverse row grouped into the component returned by
    // getScaleParametersPan.
    scaleParametersPan = Box.createVerticalBox();
    scaleParametersPan.add(colorMapCombo);
    scaleParametersPan.add(colorNumber);
    JPanel pShadeReverse = new JPanel();
    pShadeReverse.add(shadedCheckBox);
    pShadeReverse.add(checkReverseColorMap);
    scaleParametersPan.add(pShadeReverse);
    refreshPanel();

  }

  public JComponent getScaleParametersPan()
  {
    return scaleParametersPan;
  }

  /**
   * Hiding the panel during removeAll and the rebuild keeps a half-built panel from being painted.
   */
  public void refreshPanel()
  {
    colorizer.setColorScale(colorScale);
    setVisible(false);
    removeAll();
    createOptionPanel();

    setVisible(true);
  }

  /**
   * String classifications get colors only, since their classes have no numeric breaks; any other
   * classification, including none, gets buttons and break spinners.
   */
  public void createOptionPanel() {
    Classification c = colorizer.getClassification();
    if (c instanceof ClassificationOfString) {
      createOptionPanelWithoutSpinners();
    }
    else{
      createOptionPanelWithSpinners();
      }
  }

  public void createOptionPanelWithoutSpinners() {
    this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
    Box pane = Box.createVerticalBox();
    Box topPane = Box.createHorizontalBox();
    topPane.add(colorMapCombo);
    topPane.add(shadedCheckBox);
    topPane.add(checkReverseColorMap);
    pane.add(topPane);
    // colorButtons is reallocated before any label lookup, because getColorButtonText bounds its
    // index by this array.
    colorButtons = new CSJButton[colorScale.getColorNumber()];
    for (int i = 0; i < colorButtons.length; i++) {
      colorButtons[i] = new CSJButton("button", i);
      colorButtons[i].setBackground(colorScale.getColor(i));
      colorButtons[i].setText(getColorButtonText(i));
      pane.add(colorButtons[i]);
    }
    // While shaded, only the end buttons stay clickable.
    setButtonsEnabled(!shadedCheckBox.isSelected());
    JPanel flowPanel = new JPanel();
    flowPanel.add(pane);
    JScrollPane scrollPane = new JScrollPane(flowPanel);
    this.add(scrollPane);

  }

  /**
   * Builds two vertical columns: buttons on one side and, beside them, one spinner per pair of
   * adjacent buttons. With n colors there are n−1 spinners; n = 4 gives spinners for breaks 1, 2
   * and 3, each tied to buttons (0,1), (1,2) and (2,3).
   */
  public void createOptionPanelWithSpinners()
  {
    GroupLayout layout = new GroupLayout(this);
    Box buttonsBox = Box.createVerticalBox();
    Box spinnersBox = Box.createVerticalBox();
    colorButtons = new CSJButton[colorScale.getColorNumber()];
    // At least one color is required, because button 0 is created unconditionally and the spinner
    // array length n−1 must not be negative.
    spinners = new CSJSpinner[colorScale.getColorNumber() - 1];

    JLabel colorLabel = new JLabel(i18n.get(this, "color", "Colors"));
    JLabel breakLabel = new JLabel(i18n.get(this, "break", "Breaks"));

    colorButtons[0] = new CSJButton("button", 0);
    colorButtons[0].setBackground(colorScale.getColor(0));
    colorButtons[0].setText(getColorButtonText(0));
    CSJButton lower = colorButtons[0];
    buttonsBox.add(colorButtons[0]);

    // Buttons are 13 px tall with 2 px gaps, so the first boundary lies at 13–15 px; starting the
    // spinner column 6 px down places the first spinner at 6–19 px, across that boundary.
    buttonsBox.add(Box.createRigidArea(new Dimension(120, 2)));
    spinnersBox.add(Box.createRigidArea(new Dimension(120, 6)));
    // each spinner holds the break between two consecutive color buttons
    for (int i = 1; i < colorButtons.length; i++) {
      colorButtons[i] = new CSJButton("button", i);
      colorButtons[i].setBackground(colorScale.getColor(i));
      colorButtons[i].setText(getColorButtonText(i));
      // The spinner starts at the classification's i-th break and remembers both buttons around
      // it.
      CSJSpinner sp = new CSJSpinner(lower, colorButtons[i], getSpinnerValue(i));
      spinners[i - 1] = sp;
      buttonsBox.add(colorButtons[i]);
      buttonsBox.add(Box.createRigidArea(new Dimension(120, 2)));
      spinnersBox.add(sp);
      spinnersBox.add(Box.createRigidArea(new Dimension(120, 2)));
      lower = colorButtons[i];
    }

    this.add(buttonsBox);
    this.add(spinnersBox);
    setButtonsEnabled(!shadedCheckBox.isSelected());
  }

  /**
   * Swaps the count spinner's model, for example to change its bounds, and resizes the working
   * scale to the model's current value before rebuilding.
   */
  public void setColorNumberModel(SpinnerNumberModel spm)
  {
    colorNumber.setModel(spm);
    int nb = spm.getNumber().intValue();
    colorScale.setColorNumber(nb);
    refreshPanel();
  }

  /**
   * Gives an empty label when the index lies beyond the current buttons or there is no colorizer;
   * otherwise the colorizer supplies the class text.
   */
  protected String getColorButtonText(int i) {
    return i < colorButtons.length && colorizer != null
        ? colorizer.getColorText(i)
        : "";
  }

  /**
   * Falls back to 0.0 without a classification; the spinner constructor also raises negative
   * breaks to 0.
   */
  protected double getSpinnerValue(int i) {
    if (colorizer != null && colorizer.getClassification() != null && i<colorButtons.length)
      return colorizer.getClassification().getNthBreak(i);
    else return 0.0;
  }


  /**
   * Fixed-size color swatch that remembers its index in the scale; clicking opens a color chooser
   * and writes the pick into both the custom entry and the working scale.
   */
  private class CSJButton extends JButton implements ActionListener {
    private int position;

    public CSJButton(String s, int position) {
      super(s);
      this.position = position;
      setPreferredSize(new Dimension(120, 13));
      setMinimumSize(new Dimension(120, 13));
      setMaximumSize(new Dimension(120, 13));
      setFocusable(false);
      setFont(new Font("Arial", Font.PLAIN, 8));
      setUI(new BasicButtonUI());
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent event) {

      Color newButtonColor =
          OMColorChooser.showDialog(this, ColorizerColorScalePanel.i18n.get(ColorizerColorScalePanel.class,
              "colorChooser",
              "Choose a color..."), getBackground());
      if (newButtonColor != null) {
        setBackground(newButtonColor);
        ColorScale selected = (ColorScale) colorMapCombo.getSelectedItem();
        // With a preset selected, the combo switches to custom first and the preset is then copied
        // into custom, so the other colors are kept and only this position changes. Selecting
        // custom fires itemStateChanged, which copies the old custom entry into colorScale and
        // rebuilds; the lines after it then overwrite that copy.
        if (selected != customColorScale){
          colorMapCombo.setSelectedItem(customColorScale);
          customColorScale.copy(selected);
          customColorScale.setColor(position, newButtonColor);
          colorScale.copy(customColorScale);
        }
        else{
          customColorScale.setColor(position, newButtonColor);
          colorScale.setColor(position, newButtonColor);

        }

        refreshPanel();
      }
      // Runs even when the dialog is cancelled, reshading the scale from its current colors and
      // rebuilding again.
      if(shadedCheckBox.isSelected()){
        colorScale.doShade();
        refreshPanel();
      }


    }

    public int getPosition() {
      return position;
    }
  }

  /**
   * Spinner for one break, ranging from 0 to Double.MAX_VALUE in steps of 1; the upper button's
   * position is used as the break index.
   */
  private class CSJSpinner extends JSpinner implements ChangeListener {
    private JButton upper;
    private JButton lower;

    public CSJSpinner(CSJButton lower, CSJButton upper, double value) {
      super(new SpinnerNumberModel((value < 0) ? 0 : value, 0, Double.MAX_VALUE, 1));
      setPreferredSize(new Dimension(70, 13));
      setMinimumSize(new Dimension(70, 13));
      setMaximumSize(new Dimension(70, 13));
      setFont(new Font("Arial", Font.PLAIN, 8));
      this.upper = upper;
      this.lower = lower;
      addChangeListener(this);
    }

    public void stateChanged(ChangeEvent e) {
      // The model was created with a double value, so getValue returns a Double.
      double value = (Double) getValue();
      // switch to the customized classification before editing a break
      if (colorizer.getClassification() != null &&
          (!(colorizer.getClassification() instanceof CustomizedClassification) ||
              colorizer.getClassification() != customClassif)) {
        // Any classification other than customClassif is used to reinitialise customClassif with
        // its class count, and the colorizer is switched to it, so later edits take the else
        // branch and only set the break.
        customClassif.reInit(colorizer.getClassification(), colorizer.getClassification().getNumberOfClasses());
        colorizer.setClassification(customClassif);
        customClassif.setNthBreak(((CSJButton) upper).getPosition(), value);
      } else {
        // With no classification at all, customClassif is installed as it stands, keeping the
        // class count it was created or last reinitialised with.
        if (colorizer.getClassification() == null) {
          colorizer.setClassification(customClassif);
        }
        customClassif.setNthBreak(((CSJButton) upper).getPosition(), value);
      }
    }
  }

  /**
   * Skips the first and last buttons, so with 4 colors only indices 1 and 2 are toggled, and with
   * fewer than 3 colors nothing changes.
   */
  private void setButtonsEnabled(boolean enabled){
    for (int i = 1; i < colorButtons.length - 1; i++)
      colorButtons[i].setEnabled(enabled);
  }

  public void itemStateChanged(ItemEvent ie) {
    if (ie.getSource() == colorMapCombo){
      try {
        // The current count is set on the preset itself before it is copied into the working
        // scale, so the copy keeps the spinner's count.
        ColorScale c = (ColorScale) colorMapCombo.getSelectedItem();
        c.setColorNumber((Integer)colorNumber.getValue());
        colorScale.copy(c);
        shadedCheckBox.setSelected(false);
        refreshPanel();
      }
      catch (Exception e) {
      }
    }
  }

  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == colorNumber) {
      int n = ((Integer) colorNumber.getValue()).intValue();
      // Routes changes of the count spinner to setColorNumber.
      setColorNumber(n);

      return;
    }
  }

  /**
   * m is the old count. When shaded and the count grows by one, the new last slot takes the old
   * last color so the shade keeps its end; otherwise slot n−1 takes the color at n. For example,
   * shaded and 5 → 4: slot 3 takes color 4, the old last one, and the scale is reshaded. The
   * classification's class count and the selected preset are resized to n as well.
   */
  private void setColorNumber(int n){
    int m = colorScale.getColorNumber();
    colorScale.setColorNumber(n);
    if(shadedCheckBox.isSelected()){
      if (n==m+1) {
        colorScale.setColor(n - 1,colorScale.getColor(m - 1));

      }
      else colorScale.setColor(n -1, colorScale.getColor(n));

      colorScale.doShade();
    }

    if (colorizer != null && colorizer.getClassification() != null)
      colorizer.getClassification().setNumberOfClasses(n);
    ColorScale selected = (ColorScale)colorMapCombo.getSelectedItem();
    selected.setColorNumber(n);
    refreshPanel();

  }

  /**
   * Resizes the colorizer's scale to the new class count before rebuilding, so the button and
   * spinner counts follow the classification.
   */
  public void classificationChanged(Object source) {
    setVisible(false);
    invalidate();
    removeAll();
    if (colorizer.getClassification() != null) {
      colorizer.getColorScale().
          setColorNumber(colorizer.getClassification().getNumberOfClasses());
    }
    createOptionPanel();
    validate();
    setVisible(true);
  }
}
