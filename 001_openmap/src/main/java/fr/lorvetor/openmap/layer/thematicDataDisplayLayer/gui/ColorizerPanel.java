package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;
import fr.lorvetor.openmap.util.classification.Classification;
import fr.lorvetor.openmap.util.classification.ClassificationListener;
import fr.lorvetor.openmap.util.classification.CustomizedClassification;
import fr.lorvetor.openmap.util.classification.DiscreteClassification;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * This interfaces enables the user to select the appropriate classification and
 * then represents it using a colorScaleJPanel
 */
public class ColorizerPanel extends JPanel implements ClassificationListener {

  protected Colorizer colorizer;
  
  /**
   * Color scale panel showing the classes of the classification.
   */
  protected ThresholdColorScalePanel colorScalePanel;
  
  protected static I18n i18n = new BasicI18n();
  
  /**
   * The custom entry must stay first in both name lists for this index to hold.
   */
  protected final int CUSTOM_INDEX = 0; // index of the custom classification in the list
  protected final int DEFAULT_CLASSIF_INDEX = 0;
  
  /** display names of the available classifications **/
  public static final String[] classifNameList = {
    i18n.get(ColorizerPanel.class, "custom", "Custom"),
    i18n.get(ColorizerPanel.class, "quantile", "Quantile"),
    i18n.get(ColorizerPanel.class, "fixedStep", "Fixed Step Classification"),
    i18n.get(ColorizerPanel.class, "standardization", "Standardization"),
    i18n.get(ColorizerPanel.class, "nestedMeans", "Nested Means"),
    i18n.get(ColorizerPanel.class, "hierarchicalward", "Hierarchical (Ward)"),
    i18n.get(ColorizerPanel.class, "boxplot", "Box Plot"),
    i18n.get(ColorizerPanel.class, "discrete", "Discrete"),
    i18n.get(ColorizerPanel.class, "discreteNumeric", "Discrete of numbers"),
    i18n.get(ColorizerPanel.class, "continuous", "Continuous") };
  
  /** classification class names corresponding to the above list **/
  public static final String[] classifClassNameList = {
    "fr.lorvetor.openmap.util.classification.Customized",
    "fr.lorvetor.openmap.util.classification.Quantile", 
    "fr.lorvetor.openmap.util.classification.StepClassification", 
    "fr.lorvetor.openmap.util.classification.Standardization", 
    "fr.lorvetor.openmap.util.classification.NestedMeans", 
    "fr.lorvetor.openmap.util.classification.WardHierarchical", 
    "fr.lorvetor.openmap.util.classification.BoxPlot", 
    "fr.lorvetor.openmap.util.classification.Discrete", 
    "fr.lorvetor.openmap.util.classification.DiscreteOfDouble", 
    "fr.lorvetor.openmap.util.classification.ContinuousClassification" 
  };
 
  /** a classification can be a CustomizedClassification whose constituents are either of 
   * Double type or String type */
  public static final String[] customizedClassifClassNameList = {
    "fr.lorvetor.openmap.util.classification.CustomizedClassificationOfDouble",
    "fr.lorvetor.openmap.util.classification.CustomizedClassificationOfString"
  };
  
  // combo box listing the classification names
  private JComboBox<String> classifList = new JComboBox<>(classifNameList);
  
  /**
   * Creates a new ColorizerPanel for the specified Colorizer, with a combo box
   * to choose the classification and a color scale panel.
   */
  public ColorizerPanel(Colorizer _colorizer) {
    super();

    setLayout(new BorderLayout());

    colorizer = _colorizer;
    // Callbacks can arrive before colorScalePanel exists; classificationChanged returns early
    // while it is null.
    colorizer.addClassificationListener(this);
    
    JPanel classifPanel = new JPanel(new BorderLayout());
    
    ComponentSizer.fixComponentSize(classifList, new Dimension(160, 20)); 
		
    classifList.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Selections made by classificationChanged are skipped so that syncing the combo does not
        // reset the classification.
        if (classifListIsInhibited() || e.getStateChange() != ItemEvent.SELECTED)
          return; // once a choice, not for the deselected one too: both would classify while the map reads the data
        int index = ((JComboBox) e.getSource()).getSelectedIndex();
        colorizer.resetClassification(classifClassNameList[index]);
        
        // The color count bounds follow the newly created classification.
        colorScalePanel.setColorNumberModel(colorizer.getClassification().getClassificationNumberModel() );
      }
    });
    
    colorScalePanel = new ThresholdColorScalePanel(colorizer.getColorScale(), colorizer);
    colorScalePanel.addColorScaleListener(colorizer);
    
    if (colorizer.getWithColorizeLines()) {
    	final JCheckBox colorizeLinesCB = new JCheckBox(i18n.get(this, "colorizeLines", "Colorize the lines"));
    	colorizeLinesCB.setSelected(colorizer.getColorizeLines());
    	colorizeLinesCB.addItemListener(new ItemListener() {
    		public void itemStateChanged(ItemEvent ie) { 
    			colorizer.setColorizeLines(colorizeLinesCB.isSelected());
    			// The colorizer is told to recolor so the change shows at once.
    			colorizer.colorScaleChanged(colorScalePanel);
    		}
    	});
    	JPanel colorizeLinesCBWrapPanel = new JPanel();
    	colorizeLinesCBWrapPanel.add(colorizeLinesCB);
    	colorScalePanel.getPanOption().add(colorizeLinesCBWrapPanel);
    }
    
    JPanel pClassif = new JPanel();
    pClassif.add(classifList);
    
    classifPanel.add(colorScalePanel); 
    
    Debug.message("ThematicDataDisplayLayer", "[ColorizerPanel] ColorizerPanel: " + colorizer);
    
    JPanel p = new JPanel(); p.setBorder(BorderFactory.createEmptyBorder(-10, 0, 0, 0));
    p.add(classifPanel);
    add(pClassif, BorderLayout.NORTH); 
    add(p, BorderLayout.CENTER);

    // This brings the combo and the color count in line with the colorizer's current
    // classification.
    classificationChanged(this);
  }

  public JComboBox<String> getClassifList() {
    return classifList;
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    classifList.setEnabled(b);
    colorScalePanel.setEnabled(b);
  }

  /** variable lock allowing to inhibit the classifList ItemStateChanged */
  private boolean _inhibitClassifListItemStateChanged = false;

  /**
   * synchronised method to provided thread safe access to the inhibition of the classifList
   * ItemStateChanged
   */
  synchronized boolean classifListIsInhibited() {
    // The flag is read under the same lock as the setter.
    boolean ret = _inhibitClassifListItemStateChanged;
    return ret;
  }

  /**
   * synchronised method to provided thread safe access to the inhibition of the classifList
   * ItemStateChanged
   */
  synchronized void classifListInhibited(boolean b) {
    _inhibitClassifListItemStateChanged = b;
  }

  /** Handling colorizer class state. implementation of ClassificationListener interface */
  public void classificationChanged(Object source) {
    // Selecting programmatically while inhibited keeps the listener from resetting the
    // classification; an index of -1 clears the selection.
    classifListInhibited(true);
    classifList.setSelectedIndex(getIndexClassifClassName());
    classifListInhibited(false);
    
    if (colorizer == null) {
      return;
    }
    
    Classification classif = colorizer.getClassification();
    
    if (classif == null) {
      return;
    }
    
    // The color count is set to the number of classes before the panel check, so it also applies
    // while the panel is still being built.
    colorizer.getColorScale().setColorNumber(classif.getNumberOfClasses());
    if (colorScalePanel == null) {
      return;
    }
    
    colorScalePanel.updateColorNumberModel(classif.getClassificationNumberModel());
    // The color count can be edited for every classification except discrete ones that are not
    // customized.
    colorScalePanel.setEnabledColorNumber(
        !(classif instanceof DiscreteClassification) || (classif instanceof CustomizedClassification));
    
    classifListInhibited(false);
  }
  
  /**
   * This tells whether the given color scale panel is the one this panel owns.
   */
  public boolean hasForColorScalePanel(ColorScalePanel colorScalePanel) {
    return colorScalePanel == this.colorScalePanel;
  }
  
  /** Returns the index in classifClassNameList of the colorizer's classification class,
   *  CUSTOM_INDEX for a customized classification, -1 if not found, and
   *  DEFAULT_CLASSIF_INDEX when there is no classification. */
  protected int getIndexClassifClassName() {
    if ((colorizer == null) || (colorizer.getClassification() == null )) 
      return DEFAULT_CLASSIF_INDEX;

    // The exact class name is compared, so subclasses of the listed classes are not matched.
    String classifClassName = colorizer.getClassification().getClass().getName();
    for (int i=0; i < classifClassNameList.length; i++) {
      if (classifClassNameList[i].equals(classifClassName)) return i;
    }
    
    // Both customized variants map to the single Custom entry.
    for (String s: customizedClassifClassNameList) {
    	if (s.equals(classifClassName))
    		return CUSTOM_INDEX;
    }

    return -1;
  }

}
