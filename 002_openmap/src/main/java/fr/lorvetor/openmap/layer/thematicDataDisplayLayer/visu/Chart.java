package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.visu;

import com.bbn.openmap.omGraphics.OMGraphicList;

import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ChartPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicPalette;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * The Class Chart.
 */
public class Chart extends Raw {
	/**
	 * The Enum ChartType.
	 */
	public enum ChartType {
		
		/** The BAR. */
		BAR, 
 /** The XY. */
 XY
	};

	/** The chart type. */
	private ChartType chartType;
	
	/** The x names. */
	private ArrayList<String> xNames;
	

	/** The chart width. */
	private int chartWidth = 150;
	
	/** The chart height. */
	private int chartHeight = 150;
	
	/** The pan gui. */
	private JComponent panGUI;
	
	/** The chart pan. */
	private ChartPanel chartPan;
	
	/** The gui orientation. */
	protected int guiOrientation = ThematicPalette.AXIS;
	
	/**
	 * Instantiates a new chart.
	 *
	 * @param layer the layer
	 * @param name the name
	 */
	public Chart(ThematicDataDisplayLayer layer, String name) {
		// Only the two-argument Raw constructor is used, so no type name is passed.
		super(layer, name);
		xNames = new ArrayList<String>();
	}

	@Override
	public JComponent getGUI(DataStorageIterator dsi) {
		thematicGUI = (ThematicGUI)super.getGUI(dsi);
		// Replaces the graphics panel controls with the chart panel added below.
		graphicsPanelToggleControlsDisplay(false);

		// guiOrientation is protected, so subclasses must set it before getGUI runs.
		chartPan = new ChartPanel(this, dsi, thematicGUI, guiOrientation);
		thematicGUI.add(chartPan);
		
		return thematicGUI;
	}
	
	/**
	 * Gets the chart type.
	 *
	 * @return the chart type
	 */
	public ChartType getChartType() {
		// Null until setChartType is called.
		return chartType;
	}

	/**
	 * Sets the chart type.
	 *
	 * @param chartType the new chart type
	 */
	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}

	@Override
	public OMGraphicList generateGraphics(DataStorageIterator dsi) {
		// Always returns an empty list: a chart draws nothing on the map, and the super
		// implementation is not called.
		OMGraphicList omgl = new OMGraphicList();
		return omgl;
	}
	
	/**
	 * Adds the x name.
	 *
	 * @param name the name
	 */
	public void addXName(String name) {
		// Duplicates and null are accepted.
		xNames.add(name);
	}

	/**
	 * Removes the x name.
	 *
	 * @param name the name
	 * @return true, if successful
	 */
	public boolean removeXName(String name) {
		// Removes only the first matching entry and returns false if none matches.
		return xNames.remove(name);
	}

	/**
	 * Gets the chart height.
	 *
	 * @return the chart height
	 */
	public int getChartHeight() {
		return chartHeight;
	}

	/**
	 * Sets the chart height.
	 *
	 * @param chartHeight the new chart height
	 */
	public void setChartHeight(int chartHeight) {
		// No range check. The default is 150.
		this.chartHeight = chartHeight;
	}

	/**
	 * Gets the chart width.
	 *
	 * @return the chart width
	 */
	public int getChartWidth() {
		return chartWidth;
	}

	/**
	 * Sets the chart width.
	 *
	 * @param chartWidth the new chart width
	 */
	public void setChartWidth(int chartWidth) {
		// No range check. The default is 150.
		this.chartWidth = chartWidth;
	}
}
