/*
 * A Swing panel that edits a Resizer's sizing through two linked spinners, max size and value per
 * pixel. Radio buttons choose which spinner drives the other. When the resizer is a SymbolResizer,
 * an optional combo box also chooses the data column. Each spinner's change listener writes its
 * value into the resizer and then copies the resizer's recomputed counterpart into the other
 * spinner, which keeps the two consistent. When a data list panel exists, setEnabled leaves only
 * the selected mode's spinner editable. setDataList rebuilds the combo items and their listener,
 * and dataListSetIndex keeps the combo selection in step with the resizer's column.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.SymbolResizer;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel used to change the size of all the symbols in a layer.
 */
public class ResizerPanel extends JPanel {
  /**
   * These are created here so setEnabled can touch them even when no data list panel is built;
   * they are added to the panel only when a list is requested.
   */
  protected JLabel dataListLabel = new JLabel();
  protected ResizerComboBox dataList = new ResizerComboBox();
  protected JPanel dataListPanel = null;

  /**
   * Default instances keep setEnabled away from null; the constructor replaces each one that is
   * requested with a configured instance.
   */
  protected JRadioButton maxSizeRB = new JRadioButton();
  protected JSpinner maxSizeField = new JSpinner();

  protected JRadioButton valuePerPixelRB = new JRadioButton();
  protected JSpinner valuePerPixelField = new JSpinner();

  protected Resizer resizer;
  /**
   * Backs isEnabled and setEnabled, which is overridden without calling super, so the JComponent
   * enabled state is not used.
   */
  private boolean isEnabled = false;
  protected I18n i18n = new BasicI18n();

  public ResizerPanel(Resizer resizer, final boolean maxSizeWanted,
      final boolean valuePerPixelWanted, boolean dataListWanted) {
    this.resizer = resizer;

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    ButtonGroup sizeRBGroup = new ButtonGroup();

    // Both radio buttons share this listener. The resizer derives max size from value per pixel
    // exactly when the value-per-pixel button is selected.
    ActionListener sizeRBGroupListener = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        if (maxSizeWanted)
          maxSizeField.setEnabled(maxSizeRB.isSelected());
        if (valuePerPixelWanted)
          valuePerPixelField.setEnabled(valuePerPixelRB.isSelected());
        resizer.setDeduceMaxSizeFromValuePerPixel(valuePerPixelRB
            .isSelected());
      }
    };

    // The column list edits a SymbolResizer's data column, so it is built only for that kind of
    // resizer.
    if (dataListWanted && resizer instanceof SymbolResizer) {
      final SymbolResizer symbolResizer = (SymbolResizer) resizer;

      dataListPanel = new JPanel();
      dataListLabel = new JLabel(i18n.get(this, "dataColumnNameLabel", "Data Column Name"));
      dataListPanel.add(dataListLabel);
      dataListPanel.add(dataList);

      setDataList(symbolResizer);
      add(dataListPanel);
    }

    if (valuePerPixelWanted) {
      // The range is 0 to 1e12 with step 1, starting at the resizer's current value; the double
      // arguments make the spinner hold Double values, which the listener casts to.
      valuePerPixelField = new JSpinner(new SpinnerNumberModel(
          resizer.getValuePerPixel(), 0, 1e12, 1));
      ComponentSizer.fixComponentSize(valuePerPixelField, new Dimension(
          100, 20));

      ChangeListener valuePerPixelFieldListener = new ChangeListener() {

        public void stateChanged(ChangeEvent e) {
          // Example: typing a new value per pixel stores it, then pushes the resizer's recomputed
          // max size into the other spinner. If that value differs, its listener fires and writes
          // back; the exchange stops once the values agree, since an equal value fires no change.
          resizer
              .setValuePerPixel(((Double) valuePerPixelField.getValue())
                  .doubleValue());
          if (maxSizeWanted)
            maxSizeField
                .setValue(new Double(resizer.getMaxSize()));
        }
      };
      valuePerPixelField.addChangeListener(valuePerPixelFieldListener);

      valuePerPixelRB = new JRadioButton(i18n.get(this, "valuePerPixelLabel", "Value Per Pixel"));
      valuePerPixelRB.addActionListener(sizeRBGroupListener);
      sizeRBGroup.add(valuePerPixelRB);
      
      JPanel box = new JPanel();
      // The radio button is shown only when both spinners exist; with one spinner there is no mode
      // to choose.
      if (maxSizeWanted)
        box.add(valuePerPixelRB);
      box.add(valuePerPixelField);
      add(box);
    }

    if (maxSizeWanted) {
      maxSizeField = new JSpinner(new SpinnerNumberModel(resizer
          .getMaxSize(), 0, 1e12, 1));
      ComponentSizer
          .fixComponentSize(maxSizeField, new Dimension(100, 20));

      ChangeListener maxSizeFieldListener = new ChangeListener() {

        public void stateChanged(ChangeEvent e) {
          resizer.setMaxSize(((Double) maxSizeField.getValue())
              .doubleValue());
          if (valuePerPixelWanted)
            valuePerPixelField.setValue(new Double(resizer
                .getValuePerPixel()));
        }
      };

      maxSizeField.addChangeListener(maxSizeFieldListener);

      maxSizeRB = new JRadioButton(i18n.get(this, "maxSizeLabel", "Max Size"));
      sizeRBGroup.add(maxSizeRB);

      maxSizeRB.addActionListener(sizeRBGroupListener);

      JPanel box = new JPanel();
      // Same rule as for the value-per-pixel row: with a single spinner, no radio button is shown.
      if (valuePerPixelWanted)
        box.add(maxSizeRB);
      box.add(maxSizeField);
      add(box);
    }

    (maxSizeWanted ? maxSizeRB : valuePerPixelRB).setSelected(true);
    // Max size is the default mode whenever its spinner exists. setSelected fires no action event,
    // so the initial enabled states come from this call.
    setEnabled(true);
  }

  public ResizerPanel(Resizer resizer) {
    this(resizer, true, true, true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Component#isEnabled()
   */
  @Override
  public boolean isEnabled() {
    return isEnabled;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.Component#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean b) {
    // Every control is toggled first; when enabling with a data list panel, the state is then
    // narrowed below.
    isEnabled = b;
    dataListLabel.setEnabled(b);
    dataList.setEnabled(b);
    maxSizeRB.setEnabled(b);
    maxSizeField.setEnabled(b);
    valuePerPixelRB.setEnabled(b);
    valuePerPixelField.setEnabled(b);

    if (b) {
      if (dataListPanel == null)
        return;
      // While a visible list has columns but none is selected, all sizing controls stay disabled.
      // dataListSetIndex leaves the index at -1 when the resizer's column is not found.
      if (dataListPanel.isVisible() && dataList.getSelectedIndex() == -1
          && dataList.getModel().getSize() > 0) {
        maxSizeRB.setEnabled(false);
        maxSizeField.setEnabled(false);
        valuePerPixelRB.setEnabled(false);
        valuePerPixelField.setEnabled(false);

      } else if (maxSizeRB.isSelected()) {
        // b is true here, so !b disables the other spinner and only the spinner of the selected
        // mode is editable.
        valuePerPixelField.setEnabled(!b);
        maxSizeField.setEnabled(b);

      } else {
        maxSizeField.setEnabled(!b);
        valuePerPixelField.setEnabled(b);
      }
    }
  }

  public void setDataList(final SymbolResizer symbolResizer) {
    // Any other kind of resizer is ignored; a SymbolResizer other than the one this panel edits is
    // refused with a message.
    if (!(resizer instanceof SymbolResizer))
      return;
    else if (symbolResizer != (SymbolResizer) resizer) {
      System.err
          .println("###==== setDataList with another resizer !!!! ===###");
      return;
    }

    // If the column names are null or empty, the list is left as it was.
    if (symbolResizer.getDataStorageIterator().getDataColumnNames() != null
        && symbolResizer.getDataStorageIterator().getDataColumnNames().length != 0)
      try {
        // Listeners are removed before the items are replaced, so the refill and the selection
        // below do not push a column change into the resizer; a fresh listener is attached
        // afterwards.
        for (ActionListener al : dataList.getActionListeners()) {
          dataList.removeActionListener(al);
        }
        dataList.removeAllItems();

        for (String s : symbolResizer.getDataStorageIterator()
            .getDataColumnNames()) {
          dataList.addItem(s);
        }

        // setSelectedIndex goes through the overridden setSelectedItem, which re-runs
        // setEnabled(true) so the sizing controls follow the new selection.
        dataListSetIndex(symbolResizer);

        dataList.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            int index = ((JComboBox) e.getSource()).getSelectedIndex();

            if (index < 0)
              return;

            // The combo index is mapped to the real column name through the iterator; min and max
            // values are recomputed only when setDataColumnName returns true.
            if (symbolResizer.setDataColumnName(symbolResizer
                .getDataStorageIterator().getRealColumnName(index))) {
              symbolResizer.setMinMaxValue(symbolResizer
                  .getDataStorageIterator());
            }

          }

        });
      } catch (NullPointerException ex) {
        Debug.error("Resizer Data Column Name List is unavailable");
      } catch (ArrayIndexOutOfBoundsException ofb) {
        Debug.error("Empty Resizer Data Column Name List");
      }
  }

  /**
   * Each setValue can fire that spinner's change listener, which writes the value back into the
   * resizer.
   */
  public void refresh() {
  	Debug.message("Resizer", "ResizerPanel.refresh() " + resizer.getMaxSize() + " " + resizer.getValuePerPixel());
  	
  	if (maxSizeField != null)
    	maxSizeField.setValue(new Double(resizer.getMaxSize()));
    if (valuePerPixelField != null)
    	valuePerPixelField.setValue(new Double(resizer.getValuePerPixel()));
  }

  /**
   * This detaches the combo and its label so a caller can place the combo elsewhere; it needs
   * dataListPanel, which exists only when the panel was built with a data list for a
   * SymbolResizer.
   */
  public JComboBox getAndRemoveDataList() {
    dataListPanel.remove(dataList);
    dataListPanel.remove(dataListLabel);
    dataListPanel.updateUI();
    return dataList;
  }

  /**
   * This has the same precondition. Re-syncing the selection re-runs setEnabled, so once the list
   * is hidden the sizing controls follow the radio mode again.
   */
  public void setDataListWanted(SymbolResizer symbolResizer, boolean b) {
    dataListPanel.setVisible(b);
    dataListSetIndex(symbolResizer);

    updateUI();
  }

  /**
   * Selects in the data list the column used by the given resizer, and clears
   * the resizer's column name if it is not found.
   * 
   * @param symbolResizer
   */
  protected void dataListSetIndex(SymbolResizer symbolResizer) {
    // A null or empty column name, or one the iterator maps to a negative index, leaves -1: the
    // resizer's column is then cleared to "" and the combo shows no selection.
    int index = -1;
    if (symbolResizer != null && symbolResizer.getDataColumnName() != null
        && !"".equals(symbolResizer.getDataColumnName()))
      index = symbolResizer.getDataStorageIterator().getIndexForColumnName(
          symbolResizer.getDataColumnName());
    if (index < 0 && symbolResizer != null)
      symbolResizer.setDataColumnName("");

    dataList.setSelectedIndex(index);
  }

  /**
   * Every selection change, including a programmatic one, re-runs setEnabled(true) on the
   * enclosing panel.
   */
  public class ResizerComboBox extends JComboBox {
    public ResizerComboBox() {
      super();
    }

    public ResizerComboBox(String[] names) {
      super(names);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComboBox#setSelectedItem(java.lang.Object)
     */
    @Override
    public void setSelectedItem(Object anObject) {
      super.setSelectedItem(anObject);
      // l'un de ces attributs doit être activé
      ResizerPanel.this.setEnabled(true);
    }
  }
}
