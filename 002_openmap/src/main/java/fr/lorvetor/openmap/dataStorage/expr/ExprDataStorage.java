package fr.lorvetor.openmap.dataStorage.expr;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageListener;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorageAdaptor;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableStoragePanel;
import fr.lorvetor.openmap.dataStorage.gui.MultiDataTableModel;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

/**
 * DataStorage that hold an expression.
 */
public abstract class ExprDataStorage extends RemovableDataStorageAdaptor {
	public static final String exprPropertyString = "expr";
	public static final String exprDSPropertyString = "exprDS";

	/**
	 * the expression
	 */
	protected String expr = null;

	/**
	 * the CommonTree associated to the expr, if any
	 */
	protected CommonTree treeExpr = null;

	public ExprDataStorage(DataStorageListener dsl) {
		this(dsl, null);
	}

	public ExprDataStorage(DataStorageListener dsl, DataStorage dataStorage) {
		super(dsl, dataStorage);
	}

	@Override
	public boolean isReady() {
		// A tree can exist even when the parse reported errors, so being ready does not imply
		// exprIsOK.
		return getDataStorage() != null && getDataStorage().isReady() && treeExpr != null;
	}

	/*
	 * The environment for evaluation.
	 * 
	 * It is reinitialized by a call to setExpr().
	 */
	protected void reinitEnviron() {
		// The environment is cleared on every setExpr call, so values from an earlier expression
		// never carry over.
		_exprEnviron = new HashMap<Object, Object>();
	}

	/**
	 * The map is null until the first setExpr, so this and putEnviron throw NullPointerException
	 * before then.
	 */
	public Object getEnviron(Object key) {
		return _exprEnviron.get(key);
	}

	public void putEnviron(Object key, Object value) {
		_exprEnviron.put(key, value);
	}

	private HashMap<Object, Object> _exprEnviron;

	private boolean _exprIsOK = false;
	private int errorLine;
	private int errorCharPosInLine;

	/**
	 * @return if the current expr is OK.
	 */
	public boolean exprIsOK() {
		return _exprIsOK;
	}

	public String getExpr() {
		return expr;
	}

	/**
	 * Set a new expression, build the corresponding CommonTree.
	 * 
	 * @return if the build was ok.
	 */
	public boolean setExpr(String _expr) {
		Debug.message("DataStorage", "[ExprDataStorage.setExpr to: " + _expr);
		// A null expression is parsed as the empty string, so getExpr never returns null after
		// this call.
		if (_expr == null) {
			_expr = "";
		}

		this.expr = _expr;
		reinitEnviron();
		// The lexer gets this storage's table model, which getDefaultDataTableModel builds from
		// the source storage. The source must therefore be set first.
		MyExprGrammarParser parser = new MyExprGrammarParser(
				new CommonTokenStream(
						new ExprGrammarLexer(new ANTLRStringStream(_expr), getDefaultDataTableModel())));
		try {
			treeExpr = (CommonTree) parser.arg().getTree();
		} catch (RecognitionException e) {
			System.err.println("Expr recognition error: " + e);
			treeExpr = null;
			return false;
		}
		// OK means the parser emitted no error message. The tree may still be partial.
		_exprIsOK = (parser.getErrMsg() == null);

		Debug.message("DataStorage", "[ExprDataStorage] errmsg: " + parser.getErrMsg() + ", ok: " + _exprIsOK + ", expr: " + _expr + ", tree: " + treeExpr.toStringTree() + " type: " + treeExpr.getType());
		errorLine = parser.getErrorLine();
		errorCharPosInLine = parser.getErrorCharPosInLine();
		return _exprIsOK;
	}

	/** Return the expression error line, if any. */
	public int getErrorLine() {
		return errorLine;
	}

	/**
	 * Return the expression error char pos in the error line, if any.
	 */
	public int getErrorCharPosInLine() {
		return errorCharPosInLine;
	}

	@Override
	public abstract void initialize();

	@Override
	public DataTableModel getDefaultDataTableModel() {
		// The model is built lazily. It stays null if the column names cannot yet be determined.
		if (dataTableModel == null) {
			Debug.message("DataStorage", "[ExprDataStorage.getDefaultDataTableModel()] is null ");
			dataTableModel = newMultiDataTableModel();
		}
		return dataTableModel;
	}

	/**
	 * fill the dataColumnNames and omColumnNames
	 */
	protected abstract boolean setColumnNames();

	/**
	 * all (both data and OM) the columns present in the created MultiDataTableModel
	 */
	protected List<String> dataColumnNames = null;// we hold them for the addedColumn to insert in it
	protected List<String> omColumnNames = null;// (ie, it can be seen as a cache)

	protected DataTableModel newMultiDataTableModel() {
		// Returns null when the source storage or its model is missing.
		if (!setColumnNames()) {
			return null;
		}
		return new MultiDataTableModel(this,
				dataColumnNames.toArray(new String[dataColumnNames.size()]),
				omColumnNames.toArray(new String[omColumnNames.size()]));
	}

	@Override
	public JComponent getDataGUI() {
		if (dtsp == null) {
			dataTableModel = getDefaultDataTableModel();
			dtsp = new DataTableStoragePanel(this, dataTableModel);
		}
		return dtsp;
	}

	@Override
	public Properties getProperties(String prefix, Properties properties) {
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + exprDSPropertyString + ".";
		if (getExpr() != null) {
			properties.put(prefix + exprPropertyString, getExpr());
		}
		return properties;
	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix) + exprDSPropertyString + ".";
		// A missing property parses the empty expression.
		setExpr(properties.getProperty(prefix + exprPropertyString, ""));
	}

}
