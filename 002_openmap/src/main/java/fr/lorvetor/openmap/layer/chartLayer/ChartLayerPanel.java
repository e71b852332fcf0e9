/*
 * Builds a Swing form for choosing a chart type, axis titles and data columns, then hands those
 * choices to the chart layer to draw. The constructor wires three CardLayouts (radio buttons,
 * sample previews, data configuration) to one category combo box, so that all three switch
 * together. Radio buttons change the visible sample chart and, for some of them, the chartType
 * field. The static builders produce fixed sample charts for the previews. applyAndDraw reads
 * chartType, the axis text fields and the two AttributesPanel selections and passes them to
 * ChartLayer.buildChartAndDrawFromParameters. refreshGUI reloads the column names offered by those
 * panels.
 */
package fr.lorvetor.openmap.layer.chartLayer;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.chartLayer.chart.Chart;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.AttributesPanel;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel holding the chart configuration state (chartType plus the attribute and axis-title
 * widgets) that applyAndDraw sends to the owning ChartLayer.
 */
public class ChartLayerPanel extends JPanel {

    protected I18n i18n = Environment.getI18n();
    /**
     * Both the source of column names, through its DataStorageIterator, and the receiver of the
     * final draw request.
     */
    protected ChartLayer chartLayer;
    /* Current chart type selected */
    private Chart.ChartType chartType = Chart.ChartType.XY;
    /**
     * Assigned inside buildFirstCategoryConfigurationPanel during construction, so it is non-null
     * once the constructor returns; applyAndDraw reads its selection as the category columns.
     */
    protected AttributesPanel attributesCategoriesPanel;
    /**
     * Also assigned by buildFirstCategoryConfigurationPanel; its selection is passed as the series
     * columns, after the categories, in applyAndDraw.
     */
    protected AttributesPanel attributesSeriesPanel;
    /**
     * Its text becomes the X-axis title argument of the draw request; an empty field passes an
     * empty string.
     */
    private JTextField fieldX;
    private JTextField fieldY;


    /**
     * Layout: panType holds the type chooser (combo plus radio-button cards) on the left and the
     * preview cards plus the axis-title grid on the right; panChartConf holds the data-selection
     * cards; everything sits in a BorderLayout with the Apply button at the bottom.
     */
    public ChartLayerPanel(final ChartLayer chartLayer) {
        this.chartLayer = chartLayer;
        JPanel panType = new JPanel();


        // type de graphique

        Box boxLeft = Box.createVerticalBox();
        JRadioButton radioXY = new JRadioButton("X Y");
        // Preselected to match the initial chartType of XY and the "xy" preview, which CardLayout
        // shows first because it was the first card added.
        radioXY.setSelected(true);
        JRadioButton radioPie = new JRadioButton("Camembert");
        JRadioButton radioHisto = new JRadioButton("Histogramme");
        JRadioButton radioHisto2 = new JRadioButton("Histogramme");
        JRadioButton radioArea = new JRadioButton("Area");
        JRadioButton radioStacked = new JRadioButton("Stacked bar");
        JRadioButton radioBox = new JRadioButton("Box and Whisker");
        // The combo's selected index becomes the card name ("0", "1") in three CardLayouts, so
        // item order must match the card order used below.
        String[] categories = {"Catégorie 1",};
        final JComboBox comboChartCategory = new JComboBox(categories);
        Box panCat2 = Box.createVerticalBox();
        Box panCat3 = Box.createVerticalBox();
        JPanel panCategories = new JPanel();
        final CardLayout cardCategories = new CardLayout();
        panCategories.setLayout(cardCategories);
        panCategories.add("0", panCat2);
        panCategories.add("1", panCat3);
        // One ButtonGroup per category card, so only one button inside each card can be selected
        // at a time, while each card keeps its own selection.
        ButtonGroup groupCat2 = new ButtonGroup();
        ButtonGroup groupCat3 = new ButtonGroup();
        groupCat2.add(radioXY);
        groupCat2.add(radioHisto);
        groupCat2.add(radioArea);
        groupCat2.add(radioStacked);
        groupCat3.add(radioBox);
        groupCat3.add(radioHisto2);
        groupCat3.add(radioPie);
        panCat2.add(radioXY);
        panCat2.add(radioHisto);
        panCat2.add(radioArea);
        panCat2.add(radioStacked);
        panCat3.add(radioBox);
        panCat3.add(radioHisto2);
        panCat3.add(radioPie);
        boxLeft.add(comboChartCategory);
        boxLeft.add(panCategories);

        // options de graphique

        JPanel panOptions = new JPanel();
        JPanel panSize = new JPanel();
        JPanel panTitles = new JPanel(new GridLayout(2, 2));
        JPanel titleXLabelPanel = new JPanel();
        titleXLabelPanel.add(new JLabel("Titre axe x"));
        JPanel fieldXPanel = new JPanel();
        fieldX = new JTextField("", 10);
        fieldXPanel.add(fieldX);
        JPanel titleYLabelPanel = new JPanel();
        titleYLabelPanel.add(new JLabel("Titre axe y"));
        JPanel fieldYPanel = new JPanel();
        fieldY = new JTextField("", 10);
        fieldYPanel.add(fieldY);
        panTitles.add(titleXLabelPanel);
        panTitles.add(fieldXPanel);
        panTitles.add(titleYLabelPanel);
        panTitles.add(fieldYPanel);
        panOptions.add(panSize);


        // aperçu de graphique

        JPanel chartOverviewPanel = new JPanel();
        // Two separate bar previews are built because a Swing component can have only one parent,
        // and a bar sample is needed in both preview cards.
        ChartPanel xyPanel = buildXYSampleChart();
        ChartPanel barChartPanel = buildBarSampleChart();
        ChartPanel barChartPanel2 = buildBarSampleChart();
        ChartPanel areaPanel = buildAreaSampleChart();
        ChartPanel stackedBarPanel = buildStackedBarSampleChart();
        ChartPanel boxAndWhiskerPanel = buildBoxAndWhiskerSampleChart();
        ChartPanel piePanel = buildPieSampleChart();

        // Every preview gets the same 280 by 180 dimension, so switching cards does not change the
        // size of the preview area.
        ComponentSizer.fixComponentSize(xyPanel, new Dimension(280, 180));
        ComponentSizer.fixComponentSize(barChartPanel, new Dimension(280, 180));
        ComponentSizer.fixComponentSize(barChartPanel2, new Dimension(280, 180));
        ComponentSizer.fixComponentSize(areaPanel, new Dimension(280, 180));
        ComponentSizer.fixComponentSize(stackedBarPanel, new Dimension(280, 180));
        ComponentSizer.fixComponentSize(boxAndWhiskerPanel, new Dimension(280, 180));
        ComponentSizer.fixComponentSize(piePanel, new Dimension(280, 180));

        panType.add(boxLeft);
        Box boxRight = Box.createVerticalBox();
        boxRight.add(chartOverviewPanel);
        boxRight.add(panTitles);

        panType.add(boxRight);

        // Two-level preview: the outer CardLayout picks the category card ("0" or "1") and the
        // inner layouts cat1Card and cat2Card pick the chart sample inside it.
        final CardLayout sampleCardLayout = new CardLayout();
        chartOverviewPanel.setLayout(sampleCardLayout);
        JPanel sampleCat1 = new JPanel();
        JPanel sampleCat2 = new JPanel();
        final CardLayout cat1Card = new CardLayout();
        final CardLayout cat2Card = new CardLayout();
        sampleCat1.setLayout(cat1Card);
        sampleCat2.setLayout(cat2Card);
        chartOverviewPanel.add("0", sampleCat1);
        chartOverviewPanel.add("1", sampleCat2);

        // These card names ("xy", "bar", "area", "stacked", "box", "pie") must match the strings
        // used by radioListener, otherwise show() does nothing visible.
        sampleCat1.add("xy", xyPanel);
        sampleCat1.add("bar", barChartPanel);
        sampleCat1.add("area", areaPanel);
        sampleCat1.add("stacked", stackedBarPanel);

        sampleCat2.add("box", boxAndWhiskerPanel);
        sampleCat2.add("bar", barChartPanel2);
        sampleCat2.add("pie", piePanel);


        // panel de configuration de graphique

        JPanel panChartConf = new JPanel();
        panChartConf.setBorder(BorderFactory.createTitledBorder("Données à représenter"));

        // Calling this builder sets attributesSeriesPanel and attributesCategoriesPanel as a side
        // effect; it must run before applyAndDraw or refreshGUI can be used.
        JComponent panConfCat1 = buildFirstCategoryConfigurationPanel(chartLayer.getDataStorageIterator());
        JComponent panConfCat2 = buildSecondCategoryConfigurationPanel(chartLayer.getDataStorageIterator());

        final CardLayout cardConfiguration = new CardLayout();
        panChartConf.setLayout(cardConfiguration);
        panChartConf.add("0", panConfCat1);
        panChartConf.add("1", panConfCat2);

        /*
        * Choix de la categorie de graphique
        * */
        comboChartCategory.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                cardCategories.show(panCategories, String.valueOf(comboChartCategory.getSelectedIndex()));
                sampleCardLayout.show(chartOverviewPanel, String.valueOf(comboChartCategory.getSelectedIndex()));
                cardConfiguration.show(panChartConf, String.valueOf(comboChartCategory.getSelectedIndex()));
            }
        });

        // Identifies the clicked button by reference. XY and the first bar button also set
        // chartType; the other branches only switch the preview, so chartType keeps whatever value
        // it had before.
        ActionListener radioListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                Object source = ae.getSource();
                if (source == radioXY) {
                    cat1Card.show(sampleCat1, "xy");
                    chartType = Chart.ChartType.XY;
                } else if (source == radioHisto) {
                    cat1Card.show(sampleCat1, "bar");
                    chartType = Chart.ChartType.BAR;
                } else if (source == radioArea) {
                    cat1Card.show(sampleCat1, "area");
                } else if (source == radioStacked) {
                    cat1Card.show(sampleCat1, "stacked");
                } else if (source == radioBox) {
                    cat2Card.show(sampleCat2, "box");
                } else if (source == radioHisto2) {
                    cat2Card.show(sampleCat2, "bar");
                } else if (source == radioPie) {
                    cat2Card.show(sampleCat2, "pie");
                }
            }
        };

        // Register a listener for the radio buttons.
        radioHisto.addActionListener(radioListener);
        radioHisto2.addActionListener(radioListener);
        radioBox.addActionListener(radioListener);
        radioArea.addActionListener(radioListener);
        radioBox.addActionListener(radioListener);
        radioStacked.addActionListener(radioListener);
        radioXY.addActionListener(radioListener);
        radioPie.addActionListener(radioListener);
        radioStacked.addActionListener(radioListener);

        // panel supérieur gauche : types de graphique
        JPanel panLeft = new JPanel();

        // panel de droite qui contient le panel de configuration tout en haut
        Box panRight = Box.createVerticalBox();

        // Left and right panels both get a fixed 450 by 290 dimension so the two halves line up
        // side by side in wrapLeftRight.
        panLeft.add(panType);
        ComponentSizer.fixComponentSize(panLeft, new Dimension(450, 290));
        ComponentSizer.fixComponentSize(panRight, new Dimension(450, 290));
        panLeft.setBorder(BorderFactory.createTitledBorder("Type de graphique"));
        panRight.add(panChartConf);

        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel wrapLeftRight = new JPanel();
        wrapLeftRight.add(panLeft);
        wrapLeftRight.add(panRight);

        JButton bDraw = new JButton("Appliquer");
        // Clicking Apply runs applyAndDraw on the event thread with the values currently in the
        // form.
        bDraw.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                applyAndDraw();
            }
        });
        // With setOpaque(false) the button body is not filled, so the white background set just
        // above is not painted.
        bDraw.setBackground(Color.WHITE);
        bDraw.setOpaque(false);

        JPanel pBottom = new JPanel();
        pBottom.add(bDraw);

        mainPanel.add(wrapLeftRight, BorderLayout.CENTER);
        // panOptions contains only the empty panSize panel; the axis-title fields are shown in
        // panTitles on the right side instead.
        mainPanel.add(panOptions, BorderLayout.NORTH);
        mainPanel.add(pBottom, BorderLayout.SOUTH);

        add(mainPanel);

        // Types de graphique désactivés
        radioArea.setEnabled(false);
        radioStacked.setEnabled(false);
    }

    /**
     * Forwards the current form state in this order: chartType, the fixed column name "NAME", X
     * title, Y title, category selection, series selection.
     */
    private void applyAndDraw() {
        chartLayer.buildChartAndDrawFromParameters(
                chartType, "NAME", fieldX.getText(), fieldY.getText(),
                attributesCategoriesPanel.getSelected(),
                attributesSeriesPanel.getSelected());
    }

    /**
     * Re-reads the column names from the layer's data iterator and offers them again in both
     * attribute panels, for use after the layer's data has changed.
     */
    public void refreshGUI() {
        attributesCategoriesPanel.setAvailables(chartLayer.getDataStorageIterator().getDataColumnNames());
        attributesSeriesPanel.setAvailables(chartLayer.getDataStorageIterator().getDataColumnNames());
    }


    //
    // Construction des aperçus de graphiques
    //

    public static ChartPanel buildXYSampleChart() {
        // XYSeries sorts by x by default, so the point (4.0, 100.0), added after (5.0, 694.1), is
        // drawn before it; the null y at 21.9 leaves a gap in the line.
        XYSeries series = new XYSeries("Random Data"); // Series name
        series.add(1.0, 500.2);
        series.add(5.0, 694.1);
        series.add(4.0, 100.0);
        series.add(12.5, 734.4);
        series.add(17.3, 453.2);
        series.add(21.2, 500.2);
        series.add(21.9, null);
        series.add(25.6, 734.4);
        series.add(30.0, 453.2);
        XYSeriesCollection data = new XYSeriesCollection();
        data.addSeries(series);
        JFreeChart chart = ChartFactory.createXYLineChart(
                "XY Demo", // Title
                "X", // X-Axis label
                "Y", // Y-Axis label
                data, // Dataset
                PlotOrientation.VERTICAL, true, // Show legend
                true, // Use tooltips
                false // Configure chart to generate URLs?
        );
        // An alpha of 0 makes the chart background fully transparent so the preview takes on the
        // panel's colour; every sample builder does the same.
        chart.setBackgroundPaint(new Color(255, 255, 255, 0));
        ChartPanel chartPanel = new ChartPanel(chart);
        // This preferred size is separate from the 280 by 180 dimension the constructor later
        // passes to ComponentSizer for this panel.
        chartPanel.setPreferredSize(new Dimension(500, 270));
        return chartPanel;
    }

    public static ChartPanel buildBarSampleChart() {
        // Two rows, "A" and "X", each with values over columns A to E, which gives paired bars per
        // column; the legend is turned off.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        dataset.setValue(2.0, "A", "A");
        dataset.setValue(7.0, "A", "B");
        dataset.setValue(4.0, "A", "C");
        dataset.setValue(9.0, "A", "D");
        dataset.setValue(6.0, "A", "E");
        dataset.setValue(4.0, "X", "A");
        dataset.setValue(6.0, "X", "B");
        dataset.setValue(9.0, "X", "C");
        dataset.setValue(5.0, "X", "D");
        dataset.setValue(1.0, "X", "E");
        JFreeChart chart = ChartFactory.createBarChart(
                "BarChart Demo", // Title
                "Student", // X-Axis Label
                "Marks", // Y-Axis Label
                dataset, // Dataset
                PlotOrientation.VERTICAL, false, // Show legend
                true, // Use tooltips
                false
        );
        chart.setBackgroundPaint(new Color(255, 255, 255, 0));
        return new ChartPanel(chart);
    }

    public static ChartPanel buildAreaSampleChart() {
        // Each inner array is one series and each position is one category, so this is 3 series
        // over 8 categories.
        double[][] data = new double[][]{
                {1.0, 4.0, 3.0, 5.0, 5.0, 7.0, 7.0, 8.0},
                {5.0, 7.0, 6.0, 8.0, 4.0, 4.0, 2.0, 1.0},
                {4.0, 3.0, 2.0, 3.0, 6.0, 3.0, 4.0, 3.0},
        };
        // create a dataset...
        CategoryDataset dataset =
                DatasetUtilities.createCategoryDataset("Series ", "", data);
        // create a chart...
        JFreeChart chart = ChartFactory.createAreaChart(
                "Area Chart",
                "Category",
                "Value",
                dataset,
                PlotOrientation.VERTICAL,
                true, // legend
                true, // tooltips
                false // urls
        );
        // semi-transparent areas, transparent background
        CategoryPlot plot = chart.getCategoryPlot();
        // Alpha 0.5 on the plot foreground lets overlapping areas show through each other.
        plot.setForegroundAlpha(0.5f);
        chart.setBackgroundPaint(new Color(255, 255, 255, 0));
        return new ChartPanel(chart);
    }

    public static ChartPanel buildStackedBarSampleChart() {
        // Two series of six values each, stacked per category; the column keys start with the
        // prefix "M".
        double[][] data = new double[][]{
                {210, 300, 320, 265, 299, 200},
                {200, 304, 201, 201, 340, 300},
        };
        CategoryDataset dataset =
                DatasetUtilities.createCategoryDataset("Team ", "M", data);
        JFreeChart chart = ChartFactory.createStackedBarChart(
                "Stacked Bar Chart ",
                "",
                "Score",
                dataset,
                PlotOrientation.VERTICAL,
                true, // legend
                true, // tooltips
                false // urls
        );
        CategoryPlot plot = chart.getCategoryPlot();
        // Series 0 is painted red and series 1 blue, so the two stacked parts are easy to tell
        // apart in the small preview.
        plot.getRenderer().setSeriesPaint(0, new Color(255, 0, 0));
        plot.getRenderer().setSeriesPaint(1, new Color(0, 0, 255));
        chart.setBackgroundPaint(new Color(255, 255, 255, 0));
        return new ChartPanel(chart);
    }

    public static ChartPanel buildBoxAndWhiskerSampleChart() {
        DefaultBoxAndWhiskerCategoryDataset dataset
                = new DefaultBoxAndWhiskerCategoryDataset();
        // Gives 3 series by 4 categories, each box built from 44 values (22 passes adding two
        // values each).
        int seriesCount = 3;
        int categoryCount = 4;
        int entityCount = 22;
        for (int i = 0; i < seriesCount; i++) {
            for (int j = 0; j < categoryCount; j++) {
                List list = new ArrayList();
                // add some values...
                for (int k = 0; k < entityCount; k++) {
                    // value1 lies in [10, 13) and value2 in [11.25, 12.25), so the spread changes
                    // each time the preview is built.
                    double value1 = 10.0 + Math.random() * 3;
                    list.add(new Double(value1));
                    double value2 = 11.25 + Math.random();
                    list.add(new Double(value2));
                }
                dataset.add(list, "Series " + i, " Type " + j);
            }
        }
        CategoryAxis xAxis = new CategoryAxis("Type");
        NumberAxis yAxis = new NumberAxis("Value");
        // With zero left out of the range, the axis fits the roughly 10 to 13 spread instead of
        // starting at 0, which would flatten the boxes.
        yAxis.setAutoRangeIncludesZero(false);
        BoxAndWhiskerRenderer renderer = new BoxAndWhiskerRenderer();
        // Boxes are drawn as outlines only, without fill.
        renderer.setFillBox(false);
        CategoryPlot plot = new CategoryPlot(dataset, xAxis, yAxis, renderer);
        // Built with the JFreeChart constructor instead of ChartFactory because the plot is put
        // together by hand with its own axes and renderer; the final true shows a legend.
        JFreeChart chart = new JFreeChart(
                "Box-and-Whisker Demo",
                new Font("SansSerif", java.awt.Font.BOLD, 14),
                plot,
                true
        );
        chart.setBackgroundPaint(new Color(255, 255, 255, 0));
        return new ChartPanel(chart);
    }

    public static ChartPanel buildPieSampleChart() {
        // Four slices whose sizes come from their share of the total 134.2, so "S 2" at 56.5 takes
        // about 42 percent.
        DefaultPieDataset dataset = new DefaultPieDataset();
        dataset.setValue("S 1", 23.3);
        dataset.setValue("S 2", 56.5);
        dataset.setValue("S 3", 43.3);
        dataset.setValue("S 4", 11.1);
        JFreeChart chart = ChartFactory.createPieChart(
                "Pie demo",
                dataset, // data
                false, // no legend
                false, // tooltips
                true // urls
        );
        chart.setBackgroundPaint(new Color(255, 255, 255, 0));
        return new ChartPanel(chart);
    }


    //
    // Construction des panels des différentes catégories
    //

    private JComponent buildFirstCategoryConfigurationPanel(DataStorageIterator dsi) {
        Box panel = Box.createVerticalBox();
        JPanel panSeries = new JPanel();
        int n = 1;
        attributesSeriesPanel = new AttributesPanel(dsi.getDataColumnNames(), n);
        panSeries.add(attributesSeriesPanel);
        panSeries.setBorder(BorderFactory.createTitledBorder("Séries / Statistiques"));
        JPanel panCategoriesConf = new JPanel();
        attributesCategoriesPanel = new AttributesPanel(dsi.getDataColumnNames(), n);
        panCategoriesConf.add(attributesCategoriesPanel);
        panCategoriesConf.setBorder(BorderFactory.createTitledBorder("Catégories / Lignes"));

        panel.add(panSeries);
        panel.add(panCategoriesConf);
        return (panel);
    }

    /**
     * Content of configuration card "1", shown when the combo's index is 1.
     */
    private JComponent buildSecondCategoryConfigurationPanel(DataStorageIterator dsi) {
        return new JLabel("second category panel");
    }
}
