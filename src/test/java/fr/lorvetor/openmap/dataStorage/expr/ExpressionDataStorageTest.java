package fr.lorvetor.openmap.dataStorage.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.lorvetor.openmap.dataStorage.CSVFileDataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.expr.gui.TokenFormat;
import fr.lorvetor.openmap.util.Util;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Added columns and request filters: expressions of the ANTLR 4 language over the rows of
 * a CSV data storage (towns.csv: name;pop;area;hab/km2, columns read as text).
 */
public class ExpressionDataStorageTest {

	/** the properties of an adaptor over the CSV file, as a saved layer holds them */
	private static Properties properties(String expr, String columnName) {
		Properties p = new Properties();
		// Both adaptor classes read the same "addColumnDS." keys. They hold the underlying CSV
		// storage and the expression.
		p.setProperty("ds.addColumnDS.dataStorageClass", CSVFileDataStorage.class.getName());
		p.setProperty("ds.addColumnDS.csvFile", "fr/lorvetor/openmap/dataStorage/expr/towns.csv");
		p.setProperty("ds.addColumnDS.expr", expr);
		p.setProperty("ds.addColumnDS.columnName", columnName);
		return p;
	}

	/** creates the adaptor from the properties as a layer does, and waits for its worker */
	private static <T extends AddColumnDataStorage> T load(Class<T> dsClass, Properties p) throws InterruptedException {
		// Only the first event is awaited. The latch exists before loading, so an event sent
		// during loadDataStorage is not lost.
		final CountDownLatch computed = new CountDownLatch(1);
		DataStorage ds = Util.loadDataStorage(dsClass.getName(), "ds", p, new DataStorageListener() {
			public void dataStorageEvent(DataStorage source) {
				computed.countDown();
			}
		});
		assertTrue("computed within 10 s", computed.await(10, TimeUnit.SECONDS));
		return dsClass.cast(ds);
	}

	@Test
	public void addedColumnHoldsTheValueOfTheExpressionOnEachRow() throws Exception {
		AddColumnDataStorage ds = load(AddColumnDataStorage.class, properties("double(pop) / double(area)", "density"));

		assertEquals(4, ds.getCount());
		assertEquals(DataType.tNumeric, ds.getDefaultDataTableModel().getColumnType("density"));
		// Density is pop / area, for example Beta with pop 300 gives 200.
		double[] expected = { 400, 200, 500, 400 };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], (Double) ds.getElementAt(i).getData("density"), 1e-9);
		}
	}

	@Test
	public void requestFilterKeepsTheRowsWhereTheExpressionIsTrue() throws Exception {
		RequestFilterDataStorage ds = load(RequestFilterDataStorage.class,
				properties("int(pop) >= 1000 or name == \"Beta\"", ""));
		// The filter keeps Alpha (pop 1200) and Gamma (pop 4500) by pop, and Beta (pop 300) by
		// name. The fourth row, pop 800, is dropped.
		assertEquals(3, ds.getCount());
		assertEquals("Alpha", ds.getElementAt(0).getData("name"));
		assertEquals("Beta", ds.getElementAt(1).getData("name"));
		assertEquals("Gamma", ds.getElementAt(2).getData("name"));

		// an expression that is not a condition keeps no row
		assertEquals(0, load(RequestFilterDataStorage.class, properties("concat(name, \"x\")", "")).getCount());
	}

	private static Object eval(Column column, String expr, int row) {
		// Asserting setExpr makes sure the eval runs the new expression and not the last one
		// parsed.
		assertTrue(expr, column.setExpr(expr));
		return column.eval(row);
	}

	@Test
	public void expressionsFollowTheTypesAndPrecedenceOfTheLanguage() throws Exception {
		// The column is reused: each setExpr replaces both its expression and its type.
		Column c = load(AddColumnDataStorage.class, properties("1", "c")).getColumn();

		// integers stay integral, except through /; * before +; unary minus
		assertEquals(7, eval(c, "1 + 2 * 3", 0));
		// An expression of integers gives the type tInt.
		assertEquals(DataType.tInt, c.getType());
		assertEquals(3.5, eval(c, "7 / 2", 0));
		// The / operator turns the type to tNumeric even on integers.
		assertEquals(DataType.tNumeric, c.getType());
		assertEquals(3, eval(c, "7 // 2", 0));
		// 2 * 7 - 7 % 4 - 1 = 14 - 3 - 1 = 10.
		assertEquals(10, eval(c, "2 * (3 + 4) - 7 % 4 - 1", 0));
		assertEquals(-5, eval(c, "-3 - 2", 0));
		// columns through casts, on the row evaluated or the previous one; if
		assertEquals(4200.0, eval(c, "double(pop) - prev(double(pop))", 2));
		assertEquals("village", eval(c, "if(int(pop) > 1000, \"town\", \"village\")", 1));
		// eval reuses the last expression parsed, now on row 2 with pop 4500.
		assertEquals("town", c.eval(2));
		// = compares numbers when both sides are, == compares the texts
		assertEquals(true, eval(c, "pop = \"300.0\"", 1));
		// The text of pop on row 1 is not "300.0", though its number is 300.
		assertEquals(false, eval(c, "pop == \"300.0\"", 1));
		assertEquals(false, eval(c, "not (name == \"Beta\") and true", 1));
	}

	@Test
	public void percentileGivesTheNthPercentile() throws Exception {
		Column c = load(AddColumnDataStorage.class, properties("1", "c")).getColumn();

		// pop: 300, 800, 1200, 4500 once sorted
		assertEquals(4500.0, eval(c, "percentile(double(pop), 90)", 0));
		assertEquals(300.0, eval(c, "percentile(double(pop), 0)", 0));
	}

	private static boolean markedFrom(ExprManagement expr, int start) {
		for (TokenFormat f : expr.getPrettyPrint()) {
			// Marks are found by their offset in the whole text, not in the line.
			if (f.getStyle() == TokenFormat.err_style && f.getStart() == start) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aSyntaxErrorIsReportedWithItsPosition() throws Exception {
		ExprManagement expr = new ExprManagement(load(AddColumnDataStorage.class, properties("1", "c")));

		assertFalse(expr.setExpr("double(pop) * * 2"));
		assertNotNull(expr.getErrorMessage());
		assertEquals(1, expr.getErrorLine());
		// The second * is at offset 14: "double(pop)" covers offsets 0..10, then a space, *, a
		// space.
		assertEquals(14, expr.getErrorCharPosInLine());
		// on a second line: the position in that line; the editor marks the text from there
		assertFalse(expr.setExpr("double(pop)\n+ )"));
		assertEquals(2, expr.getErrorLine());
		assertEquals(2, expr.getErrorCharPosInLine());
		assertTrue(markedFrom(expr, 14));
		// a right expression clears the error
		assertTrue(expr.setExpr("double(pop) * 2"));
		assertNull(expr.getErrorMessage());

		// an added column whose expression is wrong has no value
		AddColumnDataStorage ds = load(AddColumnDataStorage.class, properties("double(pop) * * 2", "c"));
		// A wrong expression keeps every row, with null in the added column.
		assertEquals(4, ds.getCount());
		assertNull(ds.getElementAt(0).getData("c"));
	}
}
