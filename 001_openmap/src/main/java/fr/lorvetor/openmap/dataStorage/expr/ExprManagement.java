package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.expr.gui.ExprManagementPanel;
import fr.lorvetor.openmap.dataStorage.expr.gui.ExpressionPanelListener;
import fr.lorvetor.openmap.dataStorage.expr.gui.TokenFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;

/**
 * manage the expression input box with its evaluation : returns an object,
 * throwing exception if error.
 * 
 */
public class ExprManagement implements ExpressionPanelListener {

	/**
	 * May be null. getDS0 then returns null and the lexer and parser receive no table models.
	 */
	protected ExprDataStorage ds;
	/**
	 * describe the required type of the expression managed.
	 *
	 */
	public static enum ReqType {STANDARD, INDEPENDANT_ON_ROW, BOOLEAN}

	/**
	 * is the expression output is raw data (columns type) or geometry data
	 */
	private boolean _isData = true;
	/**
	 * Remains null until a parse gets past the row-dependency check. A null type makes isData
	 * false.
	 */
	private DataType _dataType = null;
	protected boolean _exprIsOK = false;
	private String expr;
	protected ParserRuleContext treeExpr = null;
	protected List<TokenFormat> treeFormat = null;
	protected MyExprVisitor visitor = null;
	protected MyErrorListener listener = null;
	private ExprLexer lexer = null;
	private String errmsg;
	private int errorLine;
	private int errorCharPosInLine;
	private int errorCharPos;



	/**
	 * ds may be null. A JoinDataStorage also supplies the second table through getDS1.
	 */
	public ExprManagement(ExprDataStorage ds) {
		this.ds = ds;
	}

	public ExprDataStorage getExprDataStorage() {
		return ds;
	}

	public DataStorage getDS0() {
		return ds != null ? ds.getDataStorage() : null;
	}

	public DataStorage getDS1() {
		return ds instanceof JoinDataStorage ? ((JoinDataStorage) ds).getDS1()
				: null;
	}

	/*
	 * exprDataStorage specifics: getters and setters
	 */

	/**
	 * 
	 * @return the current expression if initialized by setExpr
	 */
	@Override
	public String getExpr() {
		return expr;
	}

	/**
	 * 
	 * @param _expr
	 * @return true if the new expression is accepted (parsing complete,
	 *         validated types)
	 */
	@Override
	public boolean setExpr(String _expr) {
		Debug.message("DataStorage", "[Column.setExpr to: " + _expr);
		// A null expression is stored as empty, so parseExpr can compare it without a null check.
		if (_expr == null) {
			_expr = "";
		}
		this.expr = _expr;
		return parseExpr();
	}

	/**
	 * regather all the data needed to evaluate expression and put it in
	 * treeExpr,treeFormat,visitor and fill the _exprIsOK, errmsg and error
	 * position fields
	 * 
	 * @return true if everything gone on, false otherwise
	 * 
	 *         precond: expr is not null
	 */
	public boolean parseExpr() {
		return parseExpr(ReqType.STANDARD);
	}

	/**
	 * regather all the data needed to evaluate expression and put it in
	 * treeExpr,treeFormat,visitor and fill the _exprIsOK, errmsg and error
	 * position fields
	 * 
	 * @param reqType
	 *            the charateristics wanted for the expression
	 * @return true if everything gone on, false otherwise
	 * 
	 *         precond: expr is not null
	 */
	public boolean parseExpr(ReqType reqType) {

		ExprParser parser = null;
		// An empty expression returns before anything else is touched. treeExpr, treeFormat,
		// visitor and the error fields keep the values from the last parse, and the panel message
		// is not updated.
		if (expr.equals("")) {
			_exprIsOK = false;
			return false;
		}
		try {
			// getBytes with a charset name throws UnsupportedEncodingException, which is an
			// IOException. It ends in the catch below.
			lexer = new ExprLexer(new ANTLRInputStream(
					new ByteArrayInputStream(expr.getBytes("UTF-8"))),
					getDS0() != null ? getDS0()
							.getDefaultDataTableModel() : null,
					getDS1() != null ? getDS1()
							.getDefaultDataTableModel() : null);
			parser = new ExprParser(new CommonTokenStream(lexer),
					getDS0() != null ? getDS0().getDefaultDataTableModel()
							: null,
					getDS1() != null ? getDS1().getDefaultDataTableModel()
							: null);

		} catch (IOException e) {
			System.err.println("Expr recognition error: " + e);
			treeExpr = null;
			_exprIsOK = false;
			return false;
		}

		try {

			treeFormat = lexer.getTokenFormatList();

			listener = new MyErrorListener();
			// Removing the default listeners leaves the listener below as the only place where
			// syntax errors are recorded. _exprIsOK depends on that.
			parser.removeErrorListeners();
			parser.addErrorListener(listener);

			switch (reqType) {
			case STANDARD:
				treeExpr = parser.main();
				break;
			case INDEPENDANT_ON_ROW:
				treeExpr = parser.main();
				// Returns before the visitor, type, error fields and panel message are refreshed.
				// Those keep earlier values.
				if (((ExprParser.MainContext) treeExpr).exprValueDependsOnRow) {
					_exprIsOK = false;
					return false;
				}
				break;
			case BOOLEAN:
				treeExpr = parser.mainBoolean();
				break;
			default:
				break;
			}

			// Rebuilt on every successful parse so it sees the current table models.
			visitor = new MyExprVisitor(getDS0(), getDS1());

		} catch (RecognitionException e) {
			e.printStackTrace();
			_exprIsOK = false;
			return false;
		}

		// Read only after the parse rule has run, because the listener collects errors during
		// parsing.
		_exprIsOK = listener.getErrMsg() == null;
		errmsg = listener.getErrMsg();
		errorLine = listener.getErrorLine();
		errorCharPosInLine = listener.getErrorCharPosInLine();
		errorCharPos = lexer.getLinePos(errorLine - 1) + errorCharPosInLine;

		switch (reqType) {
		case STANDARD:
		case INDEPENDANT_ON_ROW:
			_dataType = ((ExprParser.MainContext) treeExpr).type;
			break;
		case BOOLEAN:
			_dataType = ((ExprParser.MainBooleanContext) treeExpr).type;
			break;
		default:
			break;
		}
		// A geometry result counts as not data, and so does a missing type.
		_isData = ((_dataType == null) ? false
				: _dataType.getBaseType() != DataTable.BaseType.GEOM);

		// decorate the text which was not wanted
		if (!_exprIsOK
				&& (treeExpr.stop == null
						|| errorCharPos < treeExpr.stop.getStartIndex() || treeExpr.stop
						.getStopIndex() < expr.length() - 1)) {
			// Styles everything from the error position to the end of the text. Example: length 10
			// and errorCharPos 7 give 3 highlighted characters.
			treeFormat.add(new TokenFormat(errorCharPos, expr.length() - errorCharPos,
					TokenFormat.err_style));
		}

		// The panel exists only after getGUI has been called.
		if (gui != null) {
			gui.setErrorMessage(errmsg);
		}

		return _exprIsOK;

	}

	/**
	 * 
	 * @return whether the expression was parsed properly or not
	 */
	public boolean exprIsOK() {
		return _exprIsOK;
	}

	/**
	 * evaluate the expression using the data of this row (use only columns of
	 * the same table) precond: the parsing was ok sometime before. Do not
	 * eval if parsing failed.
	 * 
	 * @param index1
	 * @param index2
	 * @return the evaluation of the expression
	 */
	public Object eval(int index1, int index2) {
		// Needs a parseExpr that reached visitor creation. Before that, visitor is null.
		visitor.set_index(index1, index2);
		return visitor.visit(treeExpr);
	}

	/**
	 * evaluate the expression using the data of this row (use only columns of
	 * the same table) precond: the parsing was ok sometime before. Do not
	 * eval if parsing failed.
	 * 
	 * @param index
	 * @return the evaluation of the expression
	 */
	public Object eval(int index) {
		visitor.set_index(index);
		return visitor.visit(treeExpr);
	}

	/**
	 * evaluate the expression while using a fixed data row. should be used when
	 * filtering, to check how the current row values relate to the selected
	 * data. precond: the parsing was ok sometime before. Do not eval if parsing
	 * failed. This DataObject should remain in JTableModel memory
	 * 
	 * @param o
	 * 
	 * @return the evaluation of the expression
	 */
	public Object eval(DataObject o) {
		// The visitor reads values from this object rather than from a row index.
		visitor.set_rawdata(o);
		return visitor.visit(treeExpr);
	}


	@Override
	public void validateExpr() {
		// called by the gui to validate the expression; nothing to do here
	}

	@Override
	public String getErrorMessage() {
		return errmsg;
	}

	/**
	 * 
	 * @return the line corresponding to the error Location
	 */
	public int getErrorLine() {
		return errorLine;
	}

	/**
	 * 
	 * @return the charPositionInLine corresponding to the error Location
	 */
	public int getErrorCharPosInLine() {
		return errorCharPosInLine;
	}

	/*
	 * Java Property implementation
	 */
	public final static String exprPropertyString = "expr";
	public final static String columnNamePropertyString = "columnName";
	public final static String isDataPropertyString = "isData";

	public void setProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		// Converts the stored two-character sequence backslash-n back into a newline.
		// getProperties applies the reverse conversion.
		setExpr(properties.getProperty(prefix + exprPropertyString, "")
				.replace("\\n", "\n"));
		// Runs after setExpr, so a stored isData overrides the value the parse just derived. When
		// the property is absent, the parsed value is kept.
		_isData = PropUtils.booleanFromProperties(properties, prefix
				+ isDataPropertyString, _isData);
	}

	public Properties getProperties(String prefix, Properties properties) {
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		if (getExpr() != null) {
			// In the replacement string, four backslashes yield one literal backslash. For
			// example, a line break is saved as a backslash followed by n.
			properties.put(prefix + exprPropertyString, getExpr().replaceAll(
					"\n", "\\\\n"));
		}
		properties.put(prefix + isDataPropertyString, String.valueOf(_isData));
		return properties;
	}

	protected ExprManagementPanel gui = null;

	/**
	 * 
	 * @param execButtonPanel
	 * @return the exprManagementPanel, giving an exprInput for editing the expr
	 *         and an errInfo
	 */
	public ExprManagementPanel getGUI(JComponent execButtonPanel) {
		// Created once and reused, so later calls ignore a different execButtonPanel.
		if (gui == null) {
			gui = new ExprManagementPanel(this, execButtonPanel);
		}
		return gui;
	}

	@Override
	public List<TokenFormat> getPrettyPrint() {
		return treeFormat;
	}

	// info
	/**
	 * must be called after parsing
	 * 
	 * @return true if it produce data, false if it is geometry
	 */
	public boolean isData() {
		return _isData;
	}

	/**
	 * must be called after parsing
	 * 
	 * @return the type of evaluation of the expression
	 */
	public DataType getType() {
		return _dataType;
	}


	/*
	 * DEBUG
	 */
	@Override
	public String toString() {
		return " [" + expr + "] " + ((exprIsOK()) ? "ok" : "KO") + " type "
				+ _dataType.getDisplayName();
	}

}
