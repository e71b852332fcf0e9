package fr.lorvetor.openmap.layer.chartLayer.chart;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds the charts of a ChartLayer from the columns of its DataStorage.
 * The series are columns of numbers; the categories are the columns naming
 * the rows (bar chart) or giving the x values (XY chart).
 */
public class ThemaMapChartFactory {

	/**
	 * Bar chart: one bar per row and per series column. The rows having the
	 * same values in the category columns are summed up in one category.
	 * 
	 * @param dsi
	 *            the data
	 * @param name
	 *            title of the chart
	 * @param x
	 *            label of the category axis
	 * @param y
	 *            label of the value axis
	 * @param categories
	 *            columns naming the rows (the row number when empty)
	 * @param series
	 *            columns of the values
	 * @return the chart
	 */
	public static Chart buildBarChart(DataStorageIterator dsi, String name, String x, String y,
			String[] categories, String[] series) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		DataStorage ds = getReadyDataStorage(dsi);
		if (ds != null) {
			// The names given may be display names; they are turned into storage column names, and
			// a name the iterator doesn't know is kept as it is.
			String[] categoryColumns = realColumnNames(dsi, categories);
			String[] seriesColumns = realColumnNames(dsi, series);
			for (int i = 0; i < ds.getCount(); i++) {
				DataObject data = ds.getElementAt(i);
				if (data == null) {
					continue;
				}
				// Two category columns give keys like "Paris / 2010"; with no category column the
				// key is the row number, counted from 1.
				String category = categoryKey(data, categoryColumns, i);
				for (int j = 0; j < seriesColumns.length; j++) {
					Double value = toDouble(data.getData(seriesColumns[j]));
					if (value == null) {
						continue;
					}
					// The series key is the name as given, not the storage column name, so the
					// legend shows the displayed name.
					String serie = series[j];
					// DefaultCategoryDataset.getValue throws on an unknown row or column key, so
					// both keys are checked before reading the previous value.
					if (dataset.getRowIndex(serie) >= 0 && dataset.getColumnIndex(category) >= 0) {
						Number previous = dataset.getValue(serie, category);
						if (previous != null) {
							// Rows with the same category key add up: two "Paris" rows holding 3
							// and 4 give one bar of 7.
							value += previous.doubleValue();
						}
					}
					dataset.setValue(value, serie, category);
				}
			}
		}
		// The chart is built even when the data isn't ready, on an empty dataset.
		JFreeChart chart = ChartFactory.createBarChart(name, x, y, dataset, PlotOrientation.VERTICAL, true, true,
				false);
		return new Chart(Chart.ChartType.BAR, chart);
	}

	/**
	 * XY chart: one line per series column, against the first category column
	 * (the row number when there is none). The rows whose x or y is not a
	 * number are left out.
	 * 
	 * @param dsi
	 *            the data
	 * @param name
	 *            title of the chart
	 * @param x
	 *            label of the x axis
	 * @param y
	 *            label of the y axis
	 * @param categories
	 *            its first column gives the x values
	 * @param series
	 *            columns of the y values
	 * @return the chart
	 */
	public static Chart buildXYChart(DataStorageIterator dsi, String name, String x, String y,
			String[] categories, String[] series) {
		XYSeriesCollection dataset = new XYSeriesCollection();
		DataStorage ds = getReadyDataStorage(dsi);
		if (ds != null) {
			String[] categoryColumns = realColumnNames(dsi, categories);
			String[] seriesColumns = realColumnNames(dsi, series);
			// Only the first category column gives the x values; the other ones are not used.
			String xColumn = categoryColumns.length > 0 ? categoryColumns[0] : null;
			for (int j = 0; j < seriesColumns.length; j++) {
				XYSeries xySeries = new XYSeries(series[j]);
				for (int i = 0; i < ds.getCount(); i++) {
					DataObject data = ds.getElementAt(i);
					if (data == null) {
						continue;
					}
					// Without an x column, x is the row number from 1; null rows still count, so
					// the numbering follows the storage rows.
					Double xValue = xColumn == null ? Double.valueOf(i + 1) : toDouble(data.getData(xColumn));
					Double yValue = toDouble(data.getData(seriesColumns[j]));
					if (xValue != null && yValue != null) {
						xySeries.add(xValue, yValue);
					}
				}
				// Each series column gets a series, even one that kept no point.
				dataset.addSeries(xySeries);
			}
		}
		JFreeChart chart = ChartFactory.createXYLineChart(name, x, y, dataset, PlotOrientation.VERTICAL, true, true,
				false);
		return new Chart(Chart.ChartType.XY, chart);
	}

	/**
	 * @return the DataStorage of dsi if it is ready, else null
	 */
	private static DataStorage getReadyDataStorage(DataStorageIterator dsi) {
		if (dsi == null || !dsi.isReady()) {
			Debug.message("chart", "ThemaMapChartFactory: data not ready " + dsi);
			return null;
		}
		return dsi.getDataStorage();
	}

	/**
	 * @return the real names of the columns shown under these names
	 */
	private static String[] realColumnNames(DataStorageIterator dsi, String[] names) {
		if (names == null) {
			return new String[0];
		}
		String[] realNames = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			int index = dsi.getIndexForColumnName(names[i]);
			// A name that isn't found (index below 0) is kept as given.
			realNames[i] = index >= 0 ? dsi.getRealColumnName(index) : names[i];
		}
		return realNames;
	}

	/**
	 * @return the values of the category columns of the row, or the row number
	 */
	private static String categoryKey(DataObject data, String[] categoryColumns, int row) {
		if (categoryColumns.length == 0) {
			return String.valueOf(row + 1);
		}
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < categoryColumns.length; i++) {
			if (i > 0) {
				key.append(" / ");
			}
			Object value = data.getData(categoryColumns[i]);
			// A null value adds an empty part: "Paris / ".
			key.append(value == null ? "" : value.toString());
		}
		return key.toString();
	}

	/**
	 * @return the value as a number, or null
	 */
	private static Double toDouble(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			// The text is trimmed first: " 12.5 " gives 12.5, and text that doesn't parse gives
			// null. Double.valueOf also accepts "NaN" and "Infinity".
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
