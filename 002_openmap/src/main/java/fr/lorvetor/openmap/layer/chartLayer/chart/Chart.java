package fr.lorvetor.openmap.layer.chartLayer.chart;

import org.jfree.chart.JFreeChart;

/**
 * A chart of a ChartLayer: its kind and the JFreeChart drawing it.
 */
public class Chart {

	/**
	 * The kinds of charts.
	 */
	public enum ChartType {
		/** bars: one series per column, one category per row */
		BAR,
		/** lines: one series per column, against the x column */
		XY
	}

	/**
	 * Set once at construction: BAR or XY, after the factory method that built the chart.
	 */
	private final ChartType chartType;

	private final JFreeChart jFreeChart;

	public Chart(ChartType chartType, JFreeChart jFreeChart) {
		this.chartType = chartType;
		this.jFreeChart = jFreeChart;
	}

	public JFreeChart getJFreeChart() {
		return jFreeChart;
	}
}
