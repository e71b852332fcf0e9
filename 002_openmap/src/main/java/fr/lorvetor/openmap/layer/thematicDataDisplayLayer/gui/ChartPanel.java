/*
 * Builds the chart configuration panel: three sections for chart type, data columns and size and
 * titles, each wrapped in a ThematicConfPanel, registered with the ThematicGUI and stacked along
 * the given axis. Every control writes straight into the Chart: the radio buttons switch the chart
 * type, swap the sample image and ask the chart's layer to redraw; the two buttons move column
 * names from the DataStorageIterator between an available and a selected list while adding or
 * removing them as X names; the spinners set width and height. The axis titles are not pushed to
 * the chart; callers read them through getXTitle and getYTitle.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Chart;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class ChartPanel extends JPanel {

  /**
   * Each lookup passes a default text that is used when no translation is found.
   */
  protected I18n i18n = new BasicI18n();
  private JTextField fieldX;
  private JTextField fieldY;
  private Chart chart;

  public ChartPanel(Chart aChart, DataStorageIterator dsi, ThematicGUI tgui, int axis) {

    chart = aChart;

    // The axis value is passed to BoxLayout, so it must be one of BoxLayout's axis constants.
    setLayout(new BoxLayout(this, axis));

    // ------------------------------------------- //
    // A- Chart type
    // ------------------------------------------- //

    JPanel panType = new JPanel(new GridLayout(1, 2));
    panType.setBorder(BorderFactory.createTitledBorder(""));

    Box boxLeft = Box.createVerticalBox();

    ButtonGroup bg = new ButtonGroup();

    // XY starts selected, matching the xy.png sample loaded below.
    JRadioButton radioXY = new JRadioButton("X Y");
    radioXY.setSelected(true);

    JRadioButton radioHisto = new JRadioButton("Histogramme");

    boxLeft.add(radioXY);
    boxLeft.add(radioHisto);

    bg.add(radioHisto);
    bg.add(radioXY);

    // ------------------------------------------- //
    // A- Chart size
    // ------------------------------------------- //

    JPanel panOptions = new JPanel(new GridLayout(1, 2));

    panOptions.setBorder(BorderFactory.createTitledBorder(""));

    // Grid cells fill row by row: width label and spinner, then height label and spinner.
    JPanel panSize = new JPanel(new GridLayout(2, 2));
    JLabel labWidth = new JLabel(i18n.get(this, "width", "Width"));
    JSpinner spinWidth = new JSpinner();

    JLabel labHeight = new JLabel(i18n.get(this, "height", "Height"));
    JSpinner spinHeight = new JSpinner();

    spinWidth.setPreferredSize(new Dimension(100, 20));
    spinHeight.setPreferredSize(new Dimension(100, 20));

    JPanel p1 = new JPanel();
    p1.add(labWidth);

    JPanel p2 = new JPanel();
    p2.add(spinWidth);

    JPanel p3 = new JPanel();
    p3.add(labHeight);

    JPanel p4 = new JPanel();
    p4.add(spinHeight);

    panSize.add(p1);
    panSize.add(p2);
    panSize.add(p3);
    panSize.add(p4);

    JPanel panTitles = new JPanel(new GridLayout(2, 2));

    JPanel p5 = new JPanel();
    p5.add(new JLabel("titre x"));

    JPanel p6 = new JPanel();
    fieldX = new JTextField("", 10);
    p6.add(fieldX);

    JPanel p7 = new JPanel();
    p7.add(new JLabel("titre y"));

    JPanel p8 = new JPanel();
    fieldY = new JTextField("", 10);
    p8.add(fieldY);

    panTitles.add(p5);
    panTitles.add(p6);
    panTitles.add(p7);
    panTitles.add(p8);

    panOptions.add(panSize);
    panOptions.add(panTitles);

    JPanel panRight = new JPanel();
    panRight.setBorder(BorderFactory.createTitledBorder(i18n.get(this, "chart_sample", "Sample")));
    panRight.setBackground(Color.WHITE);

    // Final so the radio listeners can swap its icon to match the chosen type.
    final JLabel labImage = new JLabel(Util.loadIcon("xy.png"));

    panRight.add(labImage);

    panType.add(boxLeft);
    panType.add(panRight);

    // ------------------------------------------- //
    // B- Data
    // ------------------------------------------- //

    JPanel panData = new JPanel(new BorderLayout());
    panData.setBorder(BorderFactory.createTitledBorder(""));

    final JLabel labHelp = new JLabel(i18n.get(this, "help_lists", ""));
    Font f = labHelp.getFont();
    // XOR with BOLD toggles the bold bit: a plain font becomes bold and a bold one becomes plain.
    labHelp.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));

    JPanel panLists = new JPanel(new GridLayout(1, 3));

    final DefaultListModel columnListModel = new DefaultListModel();
    // The available list starts with every data column name, in the iterator's order.
    for (String columnName : dsi.getDataColumnNames()) {
      columnListModel.addElement(columnName);
    }

    final JList columnList = new JList(columnListModel);

    JPanel panButton = new JPanel();
    panButton.setLayout(new GridLayout(4, 1));

    // Empty panels in the first and last rows of the four-row grid keep the two buttons in the
    // middle rows.
    panButton.add(new JPanel());

    final JPanel panAdd = new JPanel();

    JButton bAdd = new JButton(">>");

    panAdd.add(bAdd);

    final JPanel panRemove = new JPanel();

    JButton bRemove = new JButton("<<");

    panRemove.add(bRemove);

    panButton.add(panAdd);
    panButton.add(panRemove);

    panButton.add(new JPanel());

    final DefaultListModel selectedListModel = new DefaultListModel();

    final JList selectedColumnList = new JList(selectedListModel);

    panLists.add(columnList);
    panLists.add(panButton);
    panLists.add(selectedColumnList);

    panData.add(labHelp, BorderLayout.NORTH);
    panData.add(panLists, BorderLayout.CENTER);

    // ------------------------------------------- //
    // *** ADD PANELS ***
    // ------------------------------------------- //

    ThematicConfPanel confType = ThematicConfPanel.createThematicConfPanel(i18n.get(this, "chart_type",
        "Chart type"));
    confType.setContent(panType);
    tgui.addThematicConfigurationPanel(confType);
    add(confType);

    ThematicConfPanel confData = ThematicConfPanel.createThematicConfPanel(i18n.get(this, "data", "Data"));
    confData.setContent(panData);
    tgui.addThematicConfigurationPanel(confData);
    add(confData);

    ThematicConfPanel confOptions = ThematicConfPanel.createThematicConfPanel(i18n.get(this, "data", "Data"));
    confOptions.setContent(panOptions);
    tgui.addThematicConfigurationPanel(confOptions);
    add(confOptions);

    // ------------------------------------------- //
    // *** EVENTS ***
    // ------------------------------------------- //

    radioHisto.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        // Acts only when the button ends up selected, then sets the type, the sample image and the
        // layer refresh in that order.
        if (radioHisto.isSelected()) {
          chart.setChartType(Chart.ChartType.BAR);
          labImage.setIcon(Util.loadIcon("barchart.png"));
          chart.getLayer().refreshGraphics();
        }

      }

    });

    radioXY.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        if (radioXY.isSelected()) {
          chart.setChartType(Chart.ChartType.XY);
          labImage.setIcon(Util.loadIcon("xy.png"));
          chart.getLayer().refreshGraphics();
        }

      }

    });

    bAdd.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Does nothing when no column is selected; otherwise the name moves to the selected list
        // and becomes an X name of the chart.
        String value = (String) columnList.getSelectedValue();
        if (value == null) {
          return;
        }
        selectedListModel.addElement(value);
        columnListModel.removeElement(value);

        chart.addXName(value);

        selectedColumnList.updateUI();
        columnList.updateUI();

      }

    });

    bRemove.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        // Reverse of the add button: the name goes back to the available list and is removed from
        // the chart's X names.
        String value = (String) selectedColumnList.getSelectedValue();
        if (value == null) {
          return;
        }
        columnListModel.addElement(value);
        selectedListModel.removeElement(value);

        chart.removeXName(value);

        selectedColumnList.updateUI();
        columnList.updateUI();

      }

    });

    // The spinner value is turned into text and parsed, so it must be an integer; no range is
    // checked here.
    spinWidth.addChangeListener(new ChangeListener() {
      /**
       * {@inheritDoc}
       */
      @Override
      public void stateChanged(ChangeEvent event) {
        String val = ((JSpinner) event.getSource()).getValue().toString();
        chart.setChartWidth(Integer.parseInt(val));
      }
    });
    // Called after the listener is attached, so when the chart width differs from the spinner's
    // starting value the listener writes that same width back to the chart.
    spinWidth.setValue(chart.getChartWidth());

    spinHeight.addChangeListener(new ChangeListener() {
      /**
       * {@inheritDoc}
       */
      @Override
      public void stateChanged(ChangeEvent event) {
        String val = ((JSpinner) event.getSource()).getValue().toString();
        chart.setChartHeight(Integer.parseInt(val));
      }
    });
    spinHeight.setValue(chart.getChartHeight());

  }

  /**
   * Returns the field's current text, which is empty until the user types a title.
   */
  public String getXTitle() {
    return fieldX.getText();
  }

  public String getYTitle() {
    return fieldY.getText();
  }
}
