package fr.lorvetor.openmap.dataStorage.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fr.lorvetor.openmap.dataStorage.CSVFileDataStorage;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.util.Util;

import java.util.Properties;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ANTLR 3 expressions of 002: ExprGrammarLexer and ExprGrammarParser through
 * MyExprGrammarParser, with the columns of a CSV data storage (towns.csv: name;pop;area;hab/km2).
 */
public class ExprGrammarParserTest {

	private static DataTableModel towns;

	@BeforeClass
	public static void loadColumns() {
		Properties p = new Properties();
		p.setProperty("csv.csvFile", "fr/lorvetor/openmap/dataStorage/expr/towns.csv");
		towns = Util.loadDataStorage(CSVFileDataStorage.class.getName(), "csv", p, null).getDefaultDataTableModel();
		assertNotNull(towns);
	}

	/** parses as ExprDataStorage.setExpr does; the tree is left in parsed */
	private static MyExprGrammarParser parse(String expr, DataTableModel model) throws Exception {
		MyExprGrammarParser parser = new MyExprGrammarParser(
				new CommonTokenStream(new ExprGrammarLexer(new ANTLRStringStream(expr), model)));
		parsed = (CommonTree) parser.arg().getTree();
		return parser;
	}

	private static CommonTree parsed;

	private static String tree(String expr) throws Exception {
		assertNull(expr, parse(expr, towns).getErrMsg());
		return parsed.toStringTree();
	}

	@Test
	public void parsesAnExpressionOverTheColumnsIntoATree() throws Exception {
		assertEquals("(* (/ pop area) 1000)", tree("pop / area * 1000"));
		assertEquals(ExprGrammarParser.MUL, parsed.getType());
		assertEquals(ExprGrammarParser.DATACOLUMNNAME, parsed.getChild(0).getChild(0).getType());
	}

	@Test
	public void operatorsFunctionsAndNamesFollowTheGrammar() throws Exception {
		assertEquals("(+ 1 (* 2 3))", tree("1 + 2 * 3"));
		assertEquals("(- (- 8 2) 1)", tree("8 - 2 - 1"));
		assertEquals("(+ (- pop) 1)", tree("-pop + 1"));
		assertEquals("(if (> pop 1000) \"town\" \"village\")", tree("if(pop > 1000, \"town\", \"village\")"));
		assertEquals("(|| (&& 1 0) (<> pop 3))", tree("1 && 0 || pop <> 3"));
		assertEquals("(LIST 1 2 3)", tree("{1, 2, 3}"));
		// function names in any case; comments; a column between back ticks
		tree("ROUND(area)");
		assertEquals(ExprGrammarParser.FUNCTION_N1OR2_TO_N, parsed.getType());
		assertEquals("(+ pop 1)", tree("pop // comment\n + /* more */ 1"));
		assertEquals("(% pop 2)", tree("`pop` % 2"));
		// a name holding '/' is read whole only if it is a column
		assertEquals("(* hab/km2 2)", tree("hab/km2 * 2"));
		assertEquals("(/ pop area)", tree("pop/area"));
		// a name that is no column is an error, unless the columns are unknown
		assertNotNull(parse("popu + 1", towns).getErrMsg());
		assertNull(parse("popu + 1", null).getErrMsg());
		assertEquals("(+ popu 1)", parsed.toStringTree());
	}

	private static void assertErrorAt(String expr, int line, int charPosInLine) throws Exception {
		MyExprGrammarParser parser = parse(expr, towns);
		assertNotNull(expr, parser.getErrMsg());
		assertEquals(expr, line, parser.getErrorLine());
		assertEquals(expr, charPosInLine, parser.getErrorCharPosInLine());
	}

	@Test
	public void aSyntaxErrorIsReportedWithItsPosition() throws Exception {
		assertErrorAt("pop * * 2", 1, 6);
		assertErrorAt("pop\n + )", 2, 3);
		assertErrorAt("(1 + 2", 1, 6);
		assertErrorAt("round", 1, 5);
	}
}
