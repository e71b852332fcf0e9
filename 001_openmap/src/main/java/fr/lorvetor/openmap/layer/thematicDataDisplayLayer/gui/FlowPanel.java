/*
 * Builds the Swing panel that configures one Flow display: the constructor assembles collapsible
 * ThematicConfPanels for representation type, arrow style, size and labels, adding the first three
 * to this panel and registering them with the parent ThematicGUI. Listeners write each user choice
 * straight into the Flow, then call flow.refresh() or mark its cache bad with setBadCache(true).
 * Bend mode, bend distance and arc length are written to static fields of OMFlow, so they are
 * shared by every OMFlow rather than held per flow. The per-step column combo boxes live in toBox
 * and are rebuilt by refreshToBox whenever the step count or mode changes; refreshGUI exposes that
 * rebuild to outside callers. FlowOverviewPanel paints a small sample arrow from the flow's
 * current arrow models and drawing attributes.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ArrowHead;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMFlow;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu.Flow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FlowPanel extends JPanel {

    /**
     * Holds toBox; refreshToBox calls updateUI on it after rebuilding the combos so the new
     * children are shown.
     */
    private JPanel panFromTo;

    /** panel for choosing the style */
    private JPanel panStyle;

    /** Panel with the start->end drawing. */
    private FlowOverviewPanel ovPanel;

    /** flow to configure */
    private Flow flow;

    /** I18n */
    protected I18n i18n = new BasicI18n();

    /**
     * Tells comboBoxForArrowHeadModelChoice which setter its listener calls: TYPE_START writes the
     * start arrow model, any other value writes the end model.
     */
    static final int TYPE_START = 0;
    static final int TYPE_END = 1;

    /** visibility checkbox */
    private JCheckBox checkVisibility;

    /** box holding the step spinner and the step column choices. */
    private Box toBox;

    /** panel with the number of steps spinner. */
    private JPanel panStepSpinner;

    /**
     * Constructor.
     *
     * @param flow
     *            flow to configure
     * @param dsi
     *            datastorage iterator
     * @param startModel
     *            index of arrow head model on start
     * @param endModel
     *            index of arrow head model on end
     * @param axis
     *            layout box ({@link BoxLayout#X_AXIS} or {@link BoxLayout#Y_AXIS})
     * @param tgui
     *            parent gui
     */
    public FlowPanel(final Flow flow, final DataStorageIterator dsi, final int startModel,
            final int endModel, final int axis, final ThematicGUI tgui) {
        super();
        this.flow = flow;
        this.setLayout(new BoxLayout(this, axis));

        // Panel for bounding steps
        this.panStepSpinner = new JPanel();
        // Step count ranges from 0 to 100 in steps of 1, starting at the flow's current count; a
        // SpinnerNumberModel rejects an initial value outside its bounds, so getNbStep() must
        // already be within 0..100.
        final SpinnerNumberModel model = new SpinnerNumberModel(flow.getNbStep(), 0, 100, 1);
        final JSpinner stepSpinner = new JSpinner(model);
        this.panStepSpinner.add(new JLabel(this.i18n.get(this, "numberOfSteps", "Number of steps")));
        this.panStepSpinner.add(stepSpinner);

        // Steps only mean something in FLOW mode, so the spinner is editable only then.
        stepSpinner.setEnabled(flow.getChosenType() == Flow.type.FLOW);
        stepSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // A step count of 0 turns the flow into a PATH and any positive count makes it a
                // FLOW; toBox is then rebuilt so the number of combos matches the new count.
                int val = model.getNumber().intValue();
                flow.setNbStep(val);
                flow.setChosenType(val == 0 ? Flow.type.PATH : Flow.type.FLOW);
                refreshToBox(dsi);
                flow.refresh();
            }
        });

        final JCheckBox flowCB = new JCheckBox(this.i18n.get(this, "isFlow", "Flow"));
        flowCB.setSelected(flow.getChosenType() == Flow.type.FLOW);
        flowCB.setToolTipText(this.i18n.get(this, "flowtooltip", "Switch route / flow modes"));

        flowCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Toggling the checkbox switches between FLOW and PATH and enables the step
                // spinner only for FLOW.
                boolean isFlow = flowCB.isSelected();
                flow.setChosenType(isFlow ? Flow.type.FLOW : Flow.type.PATH);

                stepSpinner.setEnabled(isFlow);
                // Entering FLOW with zero steps sets the spinner to 1; that fires the spinner's
                // listener, which stores 1 step, sets FLOW and rebuilds toBox, so the rebuild in
                // the else branch is not needed on this path.
                if (isFlow && flow.getNbStep() == 0) {
                    stepSpinner.setValue(1);
                } else {
                    refreshToBox(dsi);
                }
                flow.refresh();
            }
        });

        // Panel containing the step column choices
        this.panFromTo = new JPanel();
        this.toBox = Box.createVerticalBox();
        // Must run after panStepSpinner is created, because refreshToBox puts that panel at the
        // top of toBox.
        this.refreshToBox(dsi);
        this.panFromTo.add(this.toBox);

        // Show start = end ?
        final JCheckBox checkShowStartEqualsEnd = new JCheckBox(this.i18n.get(this, "showTheLoops", "Show the loops"));
        // A default JSpinner has an unbounded integer model, so the loop radius can take any
        // integer value.
        final JSpinner spinnerDepArrRadius = new JSpinner();

        checkShowStartEqualsEnd.setSelected(flow.isShowStartEqualsEnd());
        // The radius only matters when loops (start equal to end) are shown, so its spinner
        // follows the checkbox.
        spinnerDepArrRadius.setEnabled(flow.isShowStartEqualsEnd());
        spinnerDepArrRadius.setValue(flow.getLoopRadius());

        checkShowStartEqualsEnd.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                flow.setShowStartEqualsEnd(checkShowStartEqualsEnd.isSelected());
                spinnerDepArrRadius.setEnabled(checkShowStartEqualsEnd.isSelected());
                flow.refresh();
            }
        });

        spinnerDepArrRadius.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // The spinner value is read through its string form and parsed as an int before
                // being stored as the loop radius.
                flow.setLoopRadius(Integer.parseInt(spinnerDepArrRadius.getValue().toString()));
            }
        });

        // Style
        this.panStyle = new JPanel();
        final Box leftStyleBox = Box.createVerticalBox();
        final Box arrowBox = Box.createHorizontalBox();
        panStyle.setBorder(BorderFactory.createTitledBorder(""));

        // Select the choice of the arrow head
        final JPanel pModels = new JPanel(new GridLayout(2, 1));

        // Start and end boxes
        final Box startBox = Box.createHorizontalBox();
        final Box endBox = Box.createHorizontalBox();

        pModels.add(startBox);
        pModels.add(endBox);
        arrowBox.add(pModels);

        // Start
        startBox.add(new JLabel(i18n.get(this, "start_arrow", "Start")));
        // Each combo is preselected with the model index passed to the constructor.
        startBox.add(this.comboBoxForArrowHeadModelChoice(startModel, FlowPanel.TYPE_START));

        // End
        endBox.add(new JLabel(this.i18n.get(this, "end_arrow", "End")));
        endBox.add(this.comboBoxForArrowHeadModelChoice(endModel, FlowPanel.TYPE_END));

        // Overview
        this.ovPanel = new FlowOverviewPanel();
        // Minimum, preferred and maximum sizes are all 120x30 so layouts cannot stretch or shrink
        // the sample drawing.
        this.ovPanel.setMaximumSize(new Dimension(120, 30));
        this.ovPanel.setPreferredSize(new Dimension(120, 30));
        this.ovPanel.setMinimumSize(new Dimension(120, 30));
        arrowBox.add(this.ovPanel);

        leftStyleBox.add(arrowBox);

        // Style selection panels
        final ButtonGroup bGroup = new ButtonGroup();
        final JRadioButton radioManual = new JRadioButton();
        bGroup.add(radioManual);
        radioManual.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Manual mode sets the shared OMFlow.BENDED_MODE to 2, shows the control points
                // and marks the cache bad so the shapes are rebuilt; the handles checkbox is
                // enabled and ticked to match.
                if (radioManual.isSelected()) {
                    flow.setControlPointsVisibility(true);
                    OMFlow.BENDED_MODE = 2;
                    flow.setBadCache(true);
                    FlowPanel.this.checkVisibility.setEnabled(true);
                    FlowPanel.this.checkVisibility.setSelected(true);
                    flow.refresh();
                }
            }
        });
        // The initial selection reflects the static bend mode, not a value stored in this flow.
        radioManual.setSelected(OMFlow.BENDED_MODE == 2);
        final JPanel pl2 = new JPanel(new BorderLayout());
        pl2.add(radioManual, BorderLayout.WEST);
        pl2.add(new JLabel(this.i18n.get(this, "manual", "manual")));

        // checkVisibility is assigned here, after the radio listeners that use it were created;
        // those listeners only run on later clicks, by which time the field is set.
        this.checkVisibility = new JCheckBox(this.i18n.get(this, "handles", "handles"));
        this.checkVisibility.setSelected(this.flow.isControlPointsVisibility());
        this.checkVisibility.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                FlowPanel.this.flow.setControlPointsVisibility(FlowPanel.this.checkVisibility.isSelected());
                FlowPanel.this.flow.refresh();
            }
        });
        pl2.add(this.checkVisibility, BorderLayout.EAST);

        leftStyleBox.add(pl2);

        JPanel pl1 = new JPanel();
        pl1.setLayout(new BorderLayout());
        final JRadioButton radioAuto = new JRadioButton();
        radioAuto.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (radioAuto.isSelected()) {
                    flow.setControlPointsVisibility(false);
                    OMFlow.BENDED_MODE = 1;
                    flow.setBadCache(true);
                    FlowPanel.this.checkVisibility.setEnabled(false);
                    flow.refresh();
                }
            }
        });
        // Auto mode is BENDED_MODE 1; the handles checkbox is usable only in manual mode (2), so
        // auto mode disables it and hides the control points.
        radioAuto.setSelected(OMFlow.BENDED_MODE == 1);
        this.checkVisibility.setEnabled(OMFlow.BENDED_MODE == 2);
        bGroup.add(radioAuto);
        pl1.add(radioAuto, BorderLayout.WEST);
        pl1.add(new JLabel(this.i18n.get(this, "bended", "Bended size")));
        pl1.add(this.bendedSpinner(), BorderLayout.EAST);

        leftStyleBox.add(pl1);

        pl1 = new JPanel();
        pl1.add(new JLabel(this.i18n.get(this, "line_arc", "Arcs length")));
        pl1.add(this.nbLineSpinner());
        leftStyleBox.add(pl1);

        // 1. ThematicConfPanel - Representation type. Contains Start-End and flowCB.
        JPanel wrapType = new JPanel(new BorderLayout());
        JComponent topBox = Box.createHorizontalBox();
        topBox.add(flowCB);
        wrapType.add(topBox, BorderLayout.NORTH);
        wrapType.add(this.panFromTo, BorderLayout.CENTER);
        JPanel panLoopsAndRadius = new JPanel();
        wrapType.add(panLoopsAndRadius, BorderLayout.SOUTH);

        panLoopsAndRadius.add(checkShowStartEqualsEnd);
        panLoopsAndRadius.add(new JLabel(this.i18n.get(this, "radius", " - Radius")));
        panLoopsAndRadius.add(spinnerDepArrRadius);

        // First collapsible section: the flow checkbox on top, the step combos in the centre and
        // the loop options at the bottom.
        ThematicConfPanel confType = ThematicConfPanel.createThematicConfPanel(this.i18n.get(this, "type",
                "Representation type"), false);

        JPanel wrapPanType = new JPanel();
        wrapPanType.add(confType);

        confType.setContent(wrapType);
        tgui.addThematicConfigurationPanel(confType);
        this.add(wrapPanType);

        this.panStyle.add(leftStyleBox);

        // Indents the type section content 25 pixels from the left.
        wrapType.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));

        // 2. ThematicConfPanel - Arrow Style, Arrow Head and Bend
        ThematicConfPanel vt = ThematicConfPanel.createThematicConfPanel(i18n.get(this, "arrow_style",
                "Arrows' Style"));
        vt.setContent(new JScrollPane(this.panStyle));
        // The style section starts collapsed; the panel is wrapped in a scroll pane so it can be
        // shown in a smaller area.
        vt.collapse();

        JPanel wrapStyle = new JPanel();
        wrapStyle.add(vt);

        this.add(wrapStyle);
        tgui.addThematicConfigurationPanel(vt);

        // 3. ThematicConfPanel - Size
        ThematicConfPanel panResizer = (ThematicConfPanel) flow.getResizer().getGUI(dsi);
        JPanel wrapSizer = new JPanel();
        wrapSizer.add(panResizer);

        this.add(wrapSizer);
        tgui.addThematicConfigurationPanel(panResizer);

        // 4. ThematicConfPanels - Labelizer
        LabelizerGUI labelizerGUI = flow.getLabelizer().getLabelizerGUI(dsi);
        // Both label sections get the parent gui and start collapsed; the variable is reused, so
        // only the second one is still referenced here.
        ThematicConfPanel labelConfPan = ThematicConfPanel.createThematicConfPanel(this.i18n.get(this,
                "labelTextAndFont", "Label Text & Font"), labelizerGUI.getTextAndFontPanel(), tgui);
        labelConfPan.collapse();

        labelConfPan = ThematicConfPanel.createThematicConfPanel(this.i18n.get(this, "LabelPositions",
                "Label Position"), labelizerGUI.getOffseterPanel(), tgui);
        labelConfPan.collapse();
    }

    /**
     * Refreshes the box with the step spinner and the step column choices.
     *
     * @param dsi
     *            datastorage iterator
     */
    private void refreshToBox(final DataStorageIterator dsi) {

        // Clears every child, then re-adds the step spinner first so it always sits above the step
        // combos.
        this.toBox.removeAll();

        this.toBox.add(this.panStepSpinner);

        // One combo per step, with step indexes starting at 1; for example, with 3 steps the
        // combos edit steps 1, 2 and 3.
        for (int i = 0; i < this.flow.getNbStep(); i++) {
            final int index = i + 1;
            JComboBox<String> cb = new JComboBox<>(dsi.getOMColumnNames());
            String stepCol = this.flow.getStepColumnAt(index);
            // A step with no column yet is given the first OM column name; a JComboBox built from
            // a non-empty array already shows its first item, so the combo and the flow agree.
            // With no columns the step stays unset.
            if (stepCol != null) {
                cb.setSelectedItem(stepCol);
            } else {
                if (dsi.getOMColumnNames().length > 0) {
                    // set default one
                    this.flow.setStepColumn(index, dsi.getOMColumnNames()[0]);
                }
            }
            // Step combos are editable only in FLOW mode.
            cb.setEnabled(this.flow.getChosenType() == Flow.type.FLOW);
            this.toBox.add(cb);
            // The listener is added after the initial selection so that preselecting does not
            // write back or refresh. Item events fire for both the deselected and the selected
            // item; each reads the current selection, so both store the same name.
            cb.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent ie) {
                    FlowPanel.this.flow.setStepColumn(index,
                            ((JComboBox<?>) ie.getSource()).getSelectedItem().toString());
                    FlowPanel.this.flow.refresh();
                }
            });
        }

        this.panFromTo.updateUI();
    }

    /**
     * Refresh the GUI.
     *
     * @param dsi
     *            datastorage iterator
     */
    public void refreshGUI(final DataStorageIterator dsi) {
        refreshToBox(dsi);
    }

    /**
     * @param selectedIndex
     *            index of selected arrow head
     * @param type
     *            start or end linked to the combobox
     * @return the combobox for the arrow head selection
     */
    private JComboBox<String> comboBoxForArrowHeadModelChoice(int selectedIndex, final int type) {
        // Items follow the enum order, so a combo index matches the arrow head model index; the
        // enum name is the fallback when no translation exists.
        final JComboBox<String> cb = new JComboBox<String>();
        for (ArrowHead.ArrowHeadType arrowHeadType : ArrowHead.ArrowHeadType.values()) {
            cb.addItem(this.i18n.get(this, arrowHeadType.getName(), arrowHeadType.getName()));
        }

        final Flow myFlow = this.flow;
        ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                if (type == TYPE_START) {
                    myFlow.setStartArrowModel(cb.getSelectedIndex());
                } else {
                    myFlow.setEndArrowModel(cb.getSelectedIndex());
                }

                // Only the overview is repainted and the cache marked bad; the map display is not
                // refreshed here.
                FlowPanel.this.setOverviewIcon();
                FlowPanel.this.flow.setBadCache(true);
            }
        };
        // The index is set before the listener is attached, so the initial choice does not trigger
        // a write.
        cb.setSelectedIndex(selectedIndex);
        cb.addItemListener(listener);
        return cb;
    }

    /** @return the bended size spinner */
    private JSpinner bendedSpinner() {
        // The listener is attached before setValue, so a nonzero BENDED_DISTANCE fires it once,
        // writing the same value back and refreshing the flow.
        JSpinner spin = new JSpinner();
        spin.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                String val = ((JSpinner) e.getSource()).getValue().toString();
                OMFlow.BENDED_DISTANCE = Integer.parseInt(val);
                FlowPanel.this.flow.refresh();
            }
        });
        JComponent editor = spin.getEditor();
        ((JSpinner.DefaultEditor) editor).getTextField().setColumns(5);
        spin.setValue(OMFlow.BENDED_DISTANCE);
        return spin;
    }

    /** @return the arc length spinner */
    private JSpinner nbLineSpinner() {
        JSpinner spin = new JSpinner();
        spin.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                String val = ((JSpinner) e.getSource()).getValue().toString();
                // ARC_LENGTH is shared by all OMFlow instances; this listener only marks the cache
                // bad and does not call refresh.
                OMFlow.ARC_LENGTH = Integer.parseInt(val);
                FlowPanel.this.flow.setBadCache(true);
            }
        });
        JComponent editor = spin.getEditor();
        ((JSpinner.DefaultEditor) editor).getTextField().setColumns(5);
        spin.setValue(OMFlow.ARC_LENGTH);
        return spin;
    }

    /** Refreshes overview icon. */
    private void setOverviewIcon() {
        // Repainting runs paintComponent, which rebuilds the sample from the current arrow models.
        this.ovPanel.repaint();
    }

    /** Flow overview panel. */
    class FlowOverviewPanel extends JPanel {

        @Override
        public void paintComponent(Graphics g) {
            // Clears the whole area before the sample is drawn, so the previous arrow does not
            // show through.
            g.clearRect(0, 0, getWidth(), getHeight());
            super.paintComponent(g);

            // The sample runs 60 pixels wide, centred: on a 120x30 panel it goes from (30,15) to
            // (90,15), using the flow's current start and end arrow heads.
            final OMFlow sample = new OMFlow(FlowPanel.this.flow, new Point(getWidth() / 2 - 30, getHeight() / 2),
                    new Point(getWidth() / 2 + 30, getHeight() / 2), ArrowHead.getModel(FlowPanel.this.flow
                            .getStartArrowModel()), ArrowHead.getModel(FlowPanel.this.flow.getEndArrowModel()), 5);

            // The body is filled only when a fill paint is set; both fill and line paints are cast
            // to Color, so they must be Color instances.
            if (FlowPanel.this.flow.getDrawingAttributes().getFillPaint() != null) {
                g.setColor((Color) FlowPanel.this.flow.getDrawingAttributes().getFillPaint());
                // The point count is the length of the X border array, so the X and Y border
                // arrays must have equal length.
                g.fillPolygon(sample.getXBorderAsInt(), sample.getYBorderAsInt(), sample.getXBorder().length);
            }
            g.setColor((Color) FlowPanel.this.flow.getDrawingAttributes().getLinePaint());
            g.drawPolygon(sample.getXBorderAsInt(), sample.getYBorderAsInt(), sample.getXBorder().length);
        }
    }
}
