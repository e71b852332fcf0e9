/*
 * Tests the CSV data storage by building it from layer-style properties through
 * Util.loadDataStorage, with an Events listener that counts notifications. The rows helper reads
 * all the rows through a DataStorageIteratorAdapter, as a layer does, and assertCentroid checks
 * the point built from the longitude and latitude columns. The cases cover header names, blank and
 * quoted cells, CRLF line ends, choosing the separator from properties or the default locale, and
 * a missing file.
 */
package fr.lorvetor.openmap.dataStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.lorvetor.openmap.util.Util;

import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

public class CSVFileDataStorageTest {

	/** Counts the events the data storage sends to its layer. */
	private static class Events implements DataStorageListener {
		/**
		 * Greater than zero once the storage has told its listener that the data are loaded.
		 */
		int count;

		public void dataStorageEvent(DataStorage dataStorage) {
			count++;
		}
	}

	/** Creates and sets up the data storage as a layer does, from its properties. */
	private static DataStorage load(Events events, String csvFile, String... more) {
		Properties props = new Properties();
		props.setProperty("cities.dataStorageClass", CSVFileDataStorage.class.getName());
		props.setProperty("cities.csvFile", csvFile);
		for (int i = 0; i < more.length; i += 2) {
			props.setProperty("cities." + more[i], more[i + 1]);
		}
		return Util.loadDataStorage(props.getProperty("cities.dataStorageClass"), "cities", props, events);
	}

	/** The rows, read as a layer reads them. */
	private static DataObject[] rows(DataStorage ds) {
		DataStorageIterator it = new DataStorageIteratorAdapter(ds);
		// Sized from getCount, so the iterator must yield exactly that many rows or the array
		// overflows or keeps null slots.
		DataObject[] rows = new DataObject[ds.getCount()];
		for (int i = 0; it.hasNext(); i++) {
			rows[i] = it.next();
		}
		return rows;
	}

	private static void assertCentroid(double lon, double lat, DataObject row) {
		// Longitude and latitude are combined into one location column named after both, joined by
		// a slash.
		Centroid c = row.getOMDataLocation("longitude/latitude").getCentroid();
		assertEquals(lon, c.getLon(), 1e-9);
		assertEquals(lat, c.getLat(), 1e-9);
	}

	@Test
	public void readsTheColumnsValuesAndLocationsOfASemicolonFile() {
		Events events = new Events();
		DataStorage ds = load(events, "dataStorage/cities.csv");
		assertTrue(ds.isReady());
		assertTrue(events.count > 0);
		DataStorageIterator it = new DataStorageIteratorAdapter(ds);
		assertArrayEquals(new String[] { "name", "population", "longitude", "latitude" }, it.getDataColumnNames());
		assertArrayEquals(new String[] { "longitude/latitude" }, it.getOMColumnNames());
		assertEquals(3, ds.getCount());
		// Skips the first data row; the header line is not returned as a row.
		it.next();
		DataObject lyon = it.next();
		assertEquals("Lyon", lyon.getData("name"));
		assertEquals("522250", lyon.getData("population")); // values stay text
		assertCentroid(4.8357, 45.7640, lyon);
		assertEquals("Lille", it.next().getData("name"));
		assertFalse(it.hasNext());
	}

	@Test
	public void keepsRowsWithBlankCellsQuotedSeparatorsAndNoLastNewline() {
		// CRLF lines; the last one has no line end
		DataObject[] rows = rows(load(new Events(), "dataStorage/gaps.csv"));
		assertEquals(3, rows.length);
		// A blank cell is read as an empty string, not null, and its row is kept.
		assertEquals("", rows[0].getData("population"));
		assertCentroid(-1.5536, 47.2184, rows[0]);
		assertEquals("Saint-Denis; Reunion", rows[1].getData("name"));
		assertEquals("153810", rows[1].getData("population"));
		// a blank coordinate gives no location, nor borrows one from the row before
		assertNull(rows[1].getOMDataLocation("longitude/latitude"));
		assertEquals("48.3904", rows[2].getData("latitude"));
		assertNull(rows[2].getOMDataLocation("longitude/latitude"));
	}

	@Test
	public void readsAFieldThatBeginsWithABackslashUpToItsSeparator() {
		DataObject[] rows = rows(load(new Events(), "dataStorage/backslash.csv"));
		assertEquals(2, rows.length);
		// A field starting with a backslash, here backslash then N, is kept as plain text and does
		// not escape the separator.
		assertEquals("\\N", rows[0].getData("name"));
		assertCentroid(2.3522, 48.8566, rows[0]);
		assertEquals("Lyon", rows[1].getData("name"));
	}

	@Test
	public void choosesTheSeparatorsFromThePropertiesElseFromTheLocale() {
		Locale locale = Locale.getDefault();
		try {
			// Under the French locale the comma is the decimal mark, so "1,5" stays one field,
			// stored as "1.5".
			Locale.setDefault(Locale.FRANCE); // decimal comma: comma is no separator
			DataObject row = rows(load(new Events(), "dataStorage/decimal_comma.csv"))[0];
			assertEquals("1.5", row.getData("ratio"));
			assertCentroid(2.35, 48.85, row);
			// The file does not exist, so the separator comes from the locale alone: ";" in
			// France, "," in the US.
			assertEquals(";", CSVFileDataStorage.guessSeparator("dataStorage/missing.csv", null));

			Locale.setDefault(Locale.US); // comma is a separator too, unless the properties say not
			// Under the US locale the comma also splits fields, so "1,5" yields "1" for this
			// column.
			assertEquals("1", rows(load(new Events(), "dataStorage/decimal_comma.csv"))[0].getData("ratio"));
			row = rows(load(new Events(), "dataStorage/decimal_comma.csv", "commaIsDelim", "false"))[0];
			assertEquals("1.5", row.getData("ratio"));
			assertEquals(",", CSVFileDataStorage.guessSeparator("dataStorage/missing.csv", null));
			// the commas inside quotes of the first line don't count
			assertEquals(";", CSVFileDataStorage.guessSeparator("dataStorage/decimal_comma.csv", null));
		} finally {
			// The default locale is shared by the whole JVM, so it is restored even when an
			// assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void namesTheColumnsWithoutHeaderAndSurvivesAMissingFile() {
		// Without a header row, the header line becomes a data row: four rows, with columns named
		// "Attr " plus their index.
		DataStorage ds = load(new Events(), "dataStorage/cities.csv", "namesInRow1", "false");
		DataObject[] rows = rows(ds);
		assertEquals(4, rows.length);
		assertEquals("name", rows[0].getData("Attr 0"));
		assertEquals("2.3522", rows[1].getData("Attr 2"));
		// With no named longitude and latitude columns, no location column is built.
		assertEquals(0, new DataStorageIteratorAdapter(ds).getOMColumnNames().length);

		Events events = new Events();
		ds = load(events, "dataStorage/missing.csv");
		// A missing file does not throw: the storage stays not ready, holds no rows and never
		// notifies its listener.
		assertFalse(ds.isReady());
		assertEquals(0, ds.getCount());
		assertEquals(0, events.count);
	}
}
