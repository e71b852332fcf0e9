package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.LabelizerGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMLabel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMOffsetable;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ThemaMapStrokeEditorMenu;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesNames;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MinMaxValues;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.MultiColumnsRepLabelizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Offseter;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Resizer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.ResizerListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.SimpleLabelizer;
import fr.lorvetor.openmap.util.LorvetorPropUtils;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * an abstract for representations based on the juxtaposition of vertical vars
 */
public abstract class MultiColumnsRep extends OffsetableColorized implements AttributesNames,
        ResizerListener {

    /**
     * SCALE
     */
    public static String scalePrefixPropertyString = "scale.";

    /**
     * Orientation of the column (up, down, left, right
     */
    public enum Orientation {
        LEFT(Thematic.i18n.get(Histogram.class, "left", "left")),
        UP(Thematic.i18n.get(Histogram.class, "up", "up")),
        RIGHT(Thematic.i18n.get(Histogram.class, "right", "right")),
        DOWN(Thematic.i18n.get(Histogram.class, "down", "down")),;

        /**
         * the text to show
         */
        private final String text;

        /**
         * constructor for this enum
         * 
         * @param text the text to show
         */
        private Orientation(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        public JComponent getGUI(final MultiColumnsRep visu) {
            // A new panel and button group are built on every call.
            final JPanel panel = new JPanel();
            final ButtonGroup bg = new ButtonGroup();
            for (Orientation t : Orientation.values()) {
                JRadioButton b = new JRadioButton(t.toString());
                panel.add(b);
                // The selection is set before the listener is attached, so building the panel does
                // not trigger setOrientation or a refresh.
                b.setSelected(visu.getOrientation() == t);
                bg.add(b);
                b.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {
                        // ItemListener also fires on deselection; only the newly selected button
                        // applies its orientation.
                        if (((JRadioButton) e.getSource()).isSelected()) {
                            visu.setOrientation(t);
                        }
                    }

                });
            }
            return panel;
        }

    }
    
    /**
     * the information to draw the scale
     */
    public static class ScaleType{
        public boolean draw = false;
        public boolean ticksOnly = true;
        public boolean showLabels = true;
        public boolean individualScale = false;
        
        private MultiColumnsRep visu;
        
        public ScaleType(MultiColumnsRep visu,boolean draw, boolean ticksOnly, boolean showLabels, boolean individualScale) {
            super();
            this.visu = visu;
            this.draw = draw;
            this.ticksOnly = ticksOnly;
            this.showLabels = showLabels;
            this.individualScale = individualScale;
        }

        /**
         * NONE has no representation; the checkbox listeners built by getGUI call visu.refresh()
         * and need a non-null visu.
         */
        public static ScaleType NONE = new ScaleType(null,false,false,false,false);
        
        public static String drawPropertyString = "draw";
        public static String ticksOnlyPropertyString = "ticksOnly";
        public static String showLabelsPropertyString = "showLabels";
        public static String individualScalePropertyString = "individualScale";
        
        JComponent scaleTypeGui;
        
        public void setProperties(String prefix, Properties properties) {
            // Every missing key reads as false, even where the field default is true, so loading
            // always overwrites all four flags.
            draw = Util.isTrue(properties.getProperty(prefix+drawPropertyString, "false"));
            ticksOnly = Util.isTrue(properties.getProperty(prefix+ticksOnlyPropertyString, "false"));
            showLabels = Util.isTrue(properties.getProperty(prefix+showLabelsPropertyString, "false"));
            individualScale = Util.isTrue(properties.getProperty(prefix+individualScalePropertyString, "false"));
        }

        public Properties getProperties(String prefix, Properties properties) {
            properties.put(prefix+drawPropertyString,new Boolean(draw).toString());
            properties.put(prefix+ticksOnlyPropertyString,new Boolean(ticksOnly).toString());
            properties.put(prefix+showLabelsPropertyString,new Boolean(showLabels).toString());
            properties.put(prefix+individualScalePropertyString,new Boolean(individualScale).toString());
            return properties;
        }
        
        /**
         * The panel is built once and cached. Flags changed later through setProperties are not
         * reflected in the existing checkboxes.
         */
        protected JComponent getGUI(){
            if(scaleTypeGui!=null){
                return scaleTypeGui;
            }
            scaleTypeGui = new JPanel();
            final JCheckBox[] optionsScaleTypeCB = new JCheckBox[4];
            
            optionsScaleTypeCB[0] = new JCheckBox(Thematic.i18n.get(
                    MultiColumnsRep.class, "drawScale","<html>Draw!!<br>Scale</html>"));
            optionsScaleTypeCB[0].setSelected(draw);
            optionsScaleTypeCB[0].addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    draw = ((AbstractButton) e.getItemSelectable()).isSelected();
                    // Checkbox 0 is the master switch: the other three are enabled only while the
                    // scale is drawn.
                    for (int i = 1; i < 4; i++){
                        optionsScaleTypeCB[i].setEnabled(draw);
                    }
                    visu.refresh();
                }

            });
            scaleTypeGui.add(optionsScaleTypeCB[0]);
            optionsScaleTypeCB[1] = new JCheckBox(Thematic.i18n.get(
                    MultiColumnsRep.class, "ticksOnly","<html>Ticks<br>Only</html>"));
            optionsScaleTypeCB[1].setSelected(ticksOnly);
            optionsScaleTypeCB[1].addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    ticksOnly = ((AbstractButton) e.getItemSelectable()).isSelected();
                    visu.refresh();
                }

            });
            scaleTypeGui.add(optionsScaleTypeCB[1]);
            optionsScaleTypeCB[2] = new JCheckBox(Thematic.i18n.get(
                    MultiColumnsRep.class, "showLabels","<html>Show<br>Labels</html>"));
            optionsScaleTypeCB[2].setSelected(showLabels);
            optionsScaleTypeCB[2].addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    showLabels = ((AbstractButton) e.getItemSelectable()).isSelected();
                    visu.refresh();
                }

            });
            scaleTypeGui.add(optionsScaleTypeCB[2]);
            optionsScaleTypeCB[3] = new JCheckBox(Thematic.i18n.get(
                    MultiColumnsRep.class, "individualScale","<html>Individual<br>Scales</html>"));
            optionsScaleTypeCB[3].setSelected(individualScale);
            optionsScaleTypeCB[3].addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    individualScale = ((AbstractButton) e.getItemSelectable()).isSelected();
                    visu.refresh();
                }

            });
            scaleTypeGui.add(optionsScaleTypeCB[3]);
            for (int i = 1; i < 4; i++){
                optionsScaleTypeCB[i].setEnabled(draw);
            }
            return scaleTypeGui;
        }
    }
    /**
     * the information to draw/hide the different scales of elements
     */
    protected ScaleType scaleType = new ScaleType(this, false, false, false, false);

    /**
     * PROPERTIES PREFIX
     */
    public static final String colorDataColumnNamesPropertyString =
            "colorDataColumnNames";

    public static final String barsWidthPropertyString = "barsWidth";

    public static final String barsPropertyString = "bars";

    public static final String orientationPropertyString = "orientation";
    
    public static final String labelPropertyString = "label";

    /**
     * the labelizer
     */
    protected SimpleLabelizer labelizer;

    /**
     * the data columns names taken into account for the representation
     */
    protected String[] colorDataColumnNames = new String[0];

    /**
     * width of the bars
     */
    protected double barsWidth = 10;

    /**
     * representation orientation
     */
    protected Orientation orientation = Orientation.UP;

    /**
     * Resizer for the elements size
     */
    protected Resizer resizer = new Resizer();

    /**
     * for colors
     */
    protected ThemaMapStrokeEditorMenu tse;

    /**
     * min max values for normalization
     */
    protected MinMaxValues minMaxValues;

    /**
     * constructor, set colorizer and resizer and labelize
     * @param layer the layer
     * @param name the name
     * @param typeName the typeName
     */
    public MultiColumnsRep(ThematicDataDisplayLayer layer, String name, String typeName) {
        super(layer, name, typeName);
        // Registered so changes to the size settings redraw this representation; resizerChanged
        // ignores events from any other resizer.
        resizer.addResizerListener(this);
        resizer.setMaxSize(20.0);
        interactive = true;
        colorizer.setWithColorizeLines(false);
        labelizer = new MultiColumnsRepLabelizer(this);
        labelizer.setFontColor(Color.BLACK);
    }

    /**
     * properties
     */
    public void setProperties(String prefix, Properties properties) {
        super.setProperties(prefix, properties);
        // A missing key gives 0.1, not the field's initial 10. The value must lie within 0 to
        // 1000, or the spinner model in createSizePanel rejects it.
        barsWidth =
                PropUtils.doubleFromProperties(properties, prefix + barsWidthPropertyString, 0.1);
        // Steps in the try run in order: if the resizer throws, column names and orientation keep
        // their old values. An unknown orientation name makes valueOf throw and leaves the
        // previous orientation. In both cases the labelizer and scale are still read.
        try {
            resizer.setProperties(prefix, properties);
            // Names are split on runs of spaces or tabs, so a column name cannot contain either.
            // getProperties joins them with a single space.
            colorDataColumnNames = LorvetorPropUtils.arrayFromProperties(properties, prefix
                    + colorDataColumnNamesPropertyString, "[ \t]+");
            orientation =
                    Orientation.valueOf(properties.getProperty(prefix + orientationPropertyString,
                            "UP"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // a prefix suffix
        labelizer.setProperties(prefix + labelPropertyString + ".", properties);
        this.scaleType.setProperties(prefix + MultiColumnsRep.scalePrefixPropertyString, properties);
    }

    /**
     * properties
     */
    public Properties getProperties(String prefix, Properties properties) {
        properties = super.getProperties(prefix, properties);
        properties.put(prefix + barsWidthPropertyString, String.valueOf(barsWidth));
        properties = resizer.getProperties(prefix, properties);
        LorvetorPropUtils.arrayToPropertyString(properties, prefix
                + colorDataColumnNamesPropertyString, colorDataColumnNames, " ");
        properties.put(prefix + orientationPropertyString, orientation.name());
        // a prefix suffix
        properties = labelizer.getProperties(prefix + labelPropertyString + ".", properties);
        properties =
                this.scaleType.getProperties(prefix + MultiColumnsRep.scalePrefixPropertyString,
                        properties);
        return properties;
    }

    /**
     * initializing min and max values for normalization
     * @param r the resizer
     */
    protected void initMinMaxValues(Resizer r) {
        minMaxValues = r.createMinMaxValues();
    }

    /**
     * initializing min and max values for normalization, from current resizer
     */
    protected void initMinMaxValues() {
        initMinMaxValues(resizer);
    }

    /**
     * a panel for selecting options
     */
    protected JComponent sizePanel;

    /**
     * create the JPanel-content of the GUI for customizing the size
     * @param dsi the Iterator on the data
     * @return the JPanel-content of the GUI for customizing the size
     */
    protected JComponent createSizePanel(DataStorageIterator dsi) {
        JSpinner barsWidthSpinner =
                new JSpinner(new SpinnerNumberModel(barsWidth, 0.0, 1000.0, 1.0));
        barsWidthSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                setBarsWidth(((Double) ((JSpinner) e.getSource()).getValue()).doubleValue());
            }

        });
        sizePanel = new JPanel();
        sizePanel.add(new JLabel(i18n.get(MultiColumnsRep.class, "barsWidthLabel", "Bars Width")),
                "label");
        sizePanel.add(barsWidthSpinner, "field");
        // Called while sizePanel is still the inner panel, so subclasses add their fields next to
        // the bars width. getGUI then replaces sizePanel with the returned box.
        completeSizePanel();
        Box box = Box.createVerticalBox();
        box.add(sizePanel);
        box.add(resizer.getGUI(dsi));
        return box;
    }

    /**
     * enable to add elements to the JPanel-content of the GUI for customizing
     * the size
     */
    protected void completeSizePanel() {}

    /**
     * set the GUI content
     * @param content the content of the GUI
     */
    protected void setSizeConfPanelContent(JComponent content) {
        // Only valid after getGUI has created sizeConfPanel.
        sizeConfPanel.setContent(content);
        sizeConfPanel.updateUI();
    }

    /**
     * reset the resizer panel
     */
    protected void resetSizeConfPanelContent() {
        // sizePanel is the whole box set in getGUI, so this restores the bars width and resizer
        // panel together.
        sizeConfPanel.setContent(sizePanel);
        sizeConfPanel.updateUI();
    }

    private ThematicConfPanel sizeConfPanel;

    /**
     * a GUI to enter parameters
     * @param dsi the Iterator on the data
     * @return the GUI to enter parameters
     */
    public JComponent getGUI(DataStorageIterator dsi) {
        // super.getGUI must return a ThematicGUI. The size panel is built first, then the two
        // label panels, which start collapsed.
        thematicGUI = (ThematicGUI) super.getGUI(dsi);
        sizePanel = createSizePanel(dsi);
        sizeConfPanel =
                ThematicConfPanel.createThematicConfPanel(i18n.get(MultiColumnsRep.class, "size",
                        "Size"), sizePanel, thematicGUI, false, 2);
        
        // labelize
        LabelizerGUI labelizerGUI = getLabelizer().getLabelizerGUI(dsi);
        {
        ThematicConfPanel labelConfPan =
                ThematicConfPanel.createThematicConfPanel(i18n.get(MultiColumnsRep.class,
                        "labelTextAndFont", "Label Text & Font"), labelizerGUI.getTextAndFontPanel(),
                        thematicGUI);
        labelConfPan.collapse();
        }
        
        { 
        ThematicConfPanel labelConfPan =
                ThematicConfPanel.createThematicConfPanel(i18n.get(MultiColumnsRep.class,
                        "LabelPositions", "Label Position"), 
                        labelizerGUI.getOffseterPanel(),
                        thematicGUI);
        labelConfPan.collapse();
        }
        return thematicGUI;
    }

    /**
     * indicates if cloumnName is a column that is taken into account for the
     * representation
     * @param columnName the columnName
     * @return if cloumnName is a column that is taken into account for the
     *         representation
     */
    private boolean isAColorDataColumnNames(String columnName) {
        for (int i = 0; i < colorDataColumnNames.length; i++) {
            // Names match exactly and case-sensitively; a null entry in the array would throw
            // here.
            if (colorDataColumnNames[i].equals(columnName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * set the data columns names taken into account
     * @param colorDataColumnNames the data columns names taken into account
     */
    protected void setColorDataColumnNames(String[] colorDataColumnNames) {
        // The caller's array is kept as is, not copied.
        this.colorDataColumnNames = colorDataColumnNames;
    }

    /**
     * the number of different parts
     * @return the number of different parts
     */
    public int getNamesNumber() {
        return colorDataColumnNames.length;
    }

    /**
     * get the part #i name
     * @param i the part number
     * @return the part # i name
     */
    public String getName(int i) {
        // An out-of-range index yields an empty string instead of an exception.
        return (i >= 0 && i < colorDataColumnNames.length) ? colorDataColumnNames[i] : "";
    }

    /**
     * set the data columns names taken into account
     * @param names the data columns names taken into account
     */
    public void setAttributesNames(String[] names) {
        setColorDataColumnNames(names);
    }

    /**
     * re-apply the current column names as attribute names
     * @param dsi the Iterator on the data
     */
    protected void actualiseAttributesNames(DataStorageIterator dsi) {
        // dsi is not read; routing through setAttributesNames lets an override re-run its own
        // logic on the current names.
        setAttributesNames(colorDataColumnNames);
    }

    /**
     * the data columns names not taken into account for the representation
     * @return the data columns names not taken into account for the representation
     * @param dsi the Iterator on the data
     */
    protected ArrayList<String> getNoColorDataColumnNames(DataStorageIterator dsi) {
        ArrayList<String> names = new ArrayList<String>();
        // Keeps the order of dsi's column names.
        for (String name : dsi.getDataColumnNames()) {
            if (!isAColorDataColumnNames(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * implentation of the ResizerListener interface
     * @param resizer the resizer
     */
    public void resizerChanged(Resizer resizer) {
        // Identity comparison: only this representation's own resizer triggers a refresh, not one
        // passed to initMinMaxValues(Resizer).
        if (this.resizer == resizer) {
            refresh();
        }
    }

    /**
     * get the resizer
     * @return the resizer
     */
    public Resizer getResizer() {
        return resizer;
    }

    /*
     * """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * Specific Mehtods
     * """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     */

    /**
     * get the bars width
     * @return the bars width
     */
    protected double getBarsWidth() {
        return barsWidth;
    }

    /**
     * set the bars width
     * @param d the bars width
     */
    protected void setBarsWidth(double d) {
        barsWidth = d;
        // Every change redraws, including each spinner step.
        refresh();
    }

    /**
     * the orientation of the graphic
     * @return the orientation of the graphic
     */
    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * set the orientation of the graphic
     * @param o the orientation of the graphic
     */
    public void setOrientation(Orientation o) {
        orientation = o;
        refresh();
    }
    
    /**
     * get the labelizer
     * @return the labelizer
     */
    public SimpleLabelizer getLabelizer() {
        return labelizer;
    }
    
  //labels method (for MultiColumnsRep)
    
    /**
     * Creates label for a value Column (histogram, pie, etc.)
     * @param omg the "main" OMGraphic
     * @param data data associated to the OMGraphic
     * @param place the place where the omg OMGraphic is displayed
     * @param label the text to display
     * @param rank the rank (0,1,2,..) for the value among all values
     * @param labels the list of OMGraphic to contain/complete
     */
    private void addValueLabel(OMOffsetable omg, DataObject data, 
    		Place place, Object label, 
    		int rank, OMGraphicList labels) {
    	addLabel(omg, data, place, label, rank, true, labels);
    }

    /**
     * Creates label for a criteria (histogram, pie, etc.)
     * @param omg the "main" OMGraphic
     * @param data data associated to the OMGraphic
     * @param place the place where the omg OMGraphic is displayed
     * @param label the text to display
     * @param rank the rank (0,1,2,..) for the value among all values
     * @param labels the list of OMGraphic to contain/complete
     */
    private void addCriteriaLabel(OMOffsetable omg, DataObject data, 
    		Place place, Object label, 
    		int rank, OMGraphicList labels) {
    	addLabel(omg, data, place, label, rank, false, labels);
    }

    /**
     * Creates label for an object (histogram, pie, etc.)
     * @param omg the "main" OMGraphic
     * @param data data associated to the OMGraphic
     * @param place the place where the omg OMGraphic is displayed
     * @param label the text to display
     * @param rank the rank (0,1,2,..) for the object among all objects
     * @param isValue true for a value label, false for a criteria one
     * @param labels the list of OMGraphic to contain/complete
     */
    private void addLabel(OMOffsetable omg, DataObject data, 
    		Place place, Object label, 
    		int rank, boolean isValue,
    		OMGraphicList labels) {
    	OMLabel oml;
        // In xy rendering the label is created at 0,0 and positioned only by translateLabel;
        // otherwise it starts at the place's lat/lon.
        if (getXyRendering()) {
            oml = labelizer.createOMLabel(0.0,0.0, label, data, null, true);
        } else {
            oml = labelizer.createOMLabel(place.getLat(),place.getLon(), label, data, null, false);
        }
    	if (oml != null) {
    		// The label is shifted by rank, orientation and font size, so it follows the bar of
    		// that rank.
    		omg.translateLabel(rank, orientation, oml, labelizer.getFont().getSize(), isValue);
    		labels.add(oml);
    	}
    }

    /**
     * Creates the label(s) themselves
     * @param omg the "main" OMGraphic
     * @param data data associated to the OMGraphic
     * @param place the place where the omg OMGraphic is displayed
     * @param criteriaValues the value of each criteria (values for the Histogram, 
     * names to display)
     * @param criteriaNames the criteria names (to display)
     */
    protected void addLabels(OMOffsetable omg, DataObject data, 
    		Place place,
            Object[] criteriaValues, String[] criteriaNames) {
        
    	// The cast relies on the labelizer being the MultiColumnsRepLabelizer built in the
    	// constructor. A subclass that reassigns the protected field to another SimpleLabelizer
    	// gets a ClassCastException here.
    	MultiColumnsRepLabelizer labelizer = (MultiColumnsRepLabelizer) getLabelizer();
    	// Nothing is built when there is no graphic, or when both value and criteria labels are
    	// switched off.
    	if (omg == null || 
                (!labelizer.isOnOff() && !labelizer.displayCriteria())) {
            return;
        }
        OMGraphicList labels = new OMGraphicList();

        if (labelizer.isOnOff()) {
            // The maximum search starts below every finite value, so any parseable value wins.
            // jMax stays -1 unless a nested-array element was the winner, and that selects the
            // nested branch below.
            if (labelizer.displayOnlyMaxValue()) {
                // getting the max value || array case (REPLIST)
                int i = 0, iMax=0, jMax=-1;
                int length = 0;
                double d, max = -Double.MAX_VALUE;
                for (Object label : criteriaValues) {
                    // For nested arrays the flat rank is iMax*length + jMax, where length is the
                    // size of the last nested array seen, so all nested arrays are expected to
                    // share one length. Example: three groups of four with the maximum at group 2,
                    // element 1 gives rank 2*4+1 = 9.
                    if (label instanceof Object[]) {
                        int j = 0;
                        length = ((Object[]) label).length;
                        for (Object label2 : (Object[])label ) {
                            d = Util.parseDouble(label2);
                            if (d > max) {
                                iMax = i;
                                jMax = j;
                                max = d;
                            }
                            j++;
                        }
                    } else {
                        d = Util.parseDouble(label);
                        if (d > max) {
                            iMax = i;
                            max = d;
                        }
                    }
                    i++;
                }
                // This only holds when criteriaValues is empty (iMax stays 0), and then the method
                // returns with no labels at all, criteria labels included.
                if (iMax > criteriaValues.length - 1) {
                    return;
                }
                if (jMax > -1) {// for REPLIST
                    addValueLabel(omg, data, place, ((Object[])criteriaValues[iMax])[jMax], 
                            iMax*length + jMax , labels);
                } else {// standard case
                    addValueLabel(omg, data, place, criteriaValues[iMax], iMax, labels);
                }
            } else {
                int i=0;
                for (Object label : criteriaValues) {
                    if (label instanceof Object[]) {
                        int j = 0, length = ((Object[])label).length;
                        for (Object label2 : (Object[])label) {
                            // Ranks run continuously across groups: with groups of 3, group 1,
                            // element 2 gets rank 1*3+2 = 5.
                            addValueLabel(omg, data, place, label2, i*length + j , labels);
                            j++;
                        }
                    } else {
                        addValueLabel(omg, data, place, label, i, labels);
                    }
                    i++;
                }
            }
        }

        if (labelizer.displayCriteria()) {
            int i = 0;
            for (Object label : criteriaNames) {
                // Criteria labels use the same rank sequence as value labels (0, 1, 2...) but with
                // isValue false, so translateLabel can place them apart.
                addCriteriaLabel(omg, data, place, label, i, labels);
                i++;
            }
        }

        // the labels go after the offset line and its control point, when present
        int indexCP = 0;
        Offseter offseter = getOffseter();
        if (offseter.isLineVisible()) {
            indexCP++;
        }
        if (offseter.isLineIsSpline() || offseter.isLineWithAngle()) {
            indexCP++;
        }
        omg.add(indexCP, labels);

    }
    

    
}
