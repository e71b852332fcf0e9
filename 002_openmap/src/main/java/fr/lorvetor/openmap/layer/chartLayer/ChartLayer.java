/*
 * Draws nothing on the map itself, since generateGraphics returns null, and instead presents a
 * layer's data through a tabbed palette. The tabs are Source (adaptor buttons over the parent
 * GUI), Données, Représentation and Graphique. buildChartAndDrawFromParameters asks
 * ThemaMapChartFactory for a bar or XY chart over dataStorageIterator, shows it in a reused
 * ChartPanel and switches to the Graphique tab. Data storage events only refresh the
 * Représentation panel. The panels are built once by getGUI, and later methods refill them in
 * place.
 */
package fr.lorvetor.openmap.layer.chartLayer;

import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.gui.AdaptorButtonArray;
import fr.lorvetor.openmap.layer.chartLayer.chart.Chart;
import fr.lorvetor.openmap.layer.chartLayer.chart.ThemaMapChartFactory;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.layer.dataDisplayLayer.gui.SimplePalette;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util.Colorizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;

public class ChartLayer extends SimpleDataDisplayLayer {
	

	private ArrayList<String> xNames = new ArrayList<>();
	private Chart chart;
	/**
	 * prepare does nothing until setActive(true) is called.
	 */
	private boolean active=false;
	private SimplePalette gui;

	private JPanel panSource;
	private Component panelContentSource;
	private JPanel panData;
	private JPanel panChart;
	protected Colorizer colorizer = new Colorizer();
	protected String chartTitle = "";
	public static final String ChartTitlePropertyString = "chartTitle";
	protected String[] categories =  new String[0];
	protected String[] series =  new String[0];
	private ChartPanel chartGUI;
	private ChartLayerPanel chartLayerPanel;

	public ChartLayer(){
		// The layer receives mouse events only in the "Gestures" mouse mode.
		setMouseModeIDsForEvents(new String[] { "Gestures" });
        setAddToBeanContext(true);
	}
	
	public void setChart(Chart chart){
		this.chart = chart;
	}
	
	public Chart getChart(){
		return chart;
	}
	
	@Override
	public OMGraphicList generateGraphics() {

		return null;
	}
	
	public Component getGUI() {
		// The palette is built once and cached. panSource, panData, panChart and chartLayerPanel
		// exist only after this first call, and the other methods that refill them need it to have
		// run.
		if(gui==null){
			gui = new SimplePalette();
			panSource = new JPanel(new BorderLayout());
			JComponent[] adaptorButtons = new AdaptorButtonArray(this).getButtons().toArray(new JComponent[0]);
			JToolBar toolSource = new JToolBar();
			for (JComponent b : adaptorButtons) {
				toolSource.add(b);
			}
			
			panSource.add(toolSource, BorderLayout.NORTH);
			
			panelContentSource = super.getGUI();
			panSource.add(panelContentSource, BorderLayout.CENTER);
			
			gui.getTabs().addTab("Source", panSource);
			
			 panData = new JPanel();
			panData.add(dataStorageIterator.getDataGUI());
			gui.getTabs().addTab("Données", panData);
			
			chartLayerPanel = new ChartLayerPanel(this);
			
			gui.getTabs().addTab("Représentation", chartLayerPanel);
			panChart = new JPanel(new BorderLayout());
			// Shows the placeholder label until a chart has been built.
			panChart.add(getChartGUI());
			gui.getTabs().addTab("Graphique", panChart);
			
		}
        return gui;
    }
	
	 public Properties getPropertyInfo(Properties info) {

        return super.getPropertyInfo(info);
    }
	 
	public void setProperties(String prefix, java.util.Properties properties) {
		super.setProperties(prefix, properties);

	}
	
	public Properties getProperties(Properties properties) {
		properties = super.getProperties(properties);

		return properties;
	}
	
	public synchronized OMGraphicList prepare() {
		OMGraphicList omgl = null;
		// Both a projection and the active flag are needed; the list is then replaced by
		// generateGraphics' result, which is null here.
		if (getProjection() != null && active) {
			setList(null); 
			omgl = generateGraphics();
			setVisible(true);
			setList(omgl);
			return omgl;
		}
		return null;
	}
	
	public void setActive(boolean b){
		active = b;
		// Reruns prepare so the new flag takes effect at once.
		doPrepare();
	}

	public Colorizer getColorizer() {
		return colorizer;
	}

	@Override
	protected void refreshDSGUI() {
		if(dataStorageIterator!=null && dataStorageIterator.getGUI()!=null) {
			if (dataStorageIterator.getDataGUI()!=null) {
				panData.removeAll();
				panData.add(dataStorageIterator.getDataGUI());	
			}
			((JComponent) panelContentSource).removeAll();
			((JComponent) panelContentSource).add(super.getGUI());			
			panSource.add(panelContentSource, BorderLayout.CENTER);
			panSource.updateUI();
		}
	}

	public void buildChartAndDrawFromParameters(Chart.ChartType ct, String name, String x, String y, String[] cat,
			String[] ser) {
		// Any other chart type leaves the current chart unchanged.
		switch (ct) {
		case BAR:
			setChart(ThemaMapChartFactory
					.buildBarChart(dataStorageIterator, name, x, y,cat,ser));
			break;
		case XY:
			setChart(ThemaMapChartFactory
					.buildXYChart(dataStorageIterator, name, x, y,cat,ser));
			break;
		default:
			break;
		}
		// A single ChartPanel is created once; later builds only swap its chart.
		if(chartGUI==null){
			chartGUI = new ChartPanel(chart.getJFreeChart());
		} else {
			chartGUI.setChart(chart.getJFreeChart());
		}
		chartGUI.updateUI();
		panChart.removeAll();
		panChart.add(getChartGUI());
		// Brings the Graphique tab to the front so the new chart is visible.
		gui.getTabs().setSelectedComponent(panChart);
	}

	@Override
	public void dataStorageEvent(DataStorage source) {
		refreshGUI();
	}

	@Override
	public void refreshGUI() {
		if(chartLayerPanel!=null)
			chartLayerPanel.refreshGUI();
	}

	public JComponent getChartGUI() {
		// Returns a new placeholder panel on each call until a chart exists.
		if (chartGUI == null) {
			JPanel p = new JPanel();
			p.add(new JLabel(" - Aucun graphique de configuré - "));
			return p;
		}
		return chartGUI;
	}
}
