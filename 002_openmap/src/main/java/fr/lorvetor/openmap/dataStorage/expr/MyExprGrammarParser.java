/*
 * Parser that records and prints its last error message, and keeps the line and column taken from
 * the exception in getErrorHeader. ExprDataStorage.setExpr uses these to judge the expression and
 * report where it failed.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;

/**
 * Expression parser that keeps the last error message and its position.
 */
class MyExprGrammarParser extends ExprGrammarParser {

	public MyExprGrammarParser(TokenStream input) {
		super(input);
	}
	
	private String errmsg = null;
	private int errorLine;
	private int errorCharPosInLine;
	
	public String getErrMsg() {
		return errmsg;
	}

	public void emitErrorMessage(String msg) {
		errmsg = msg;
		System.err.println(msg);
	}
	
	public int getErrorLine() {
		return errorLine;
	}

	public int getErrorCharPosInLine() {
		return errorCharPosInLine;
	}
	
	@Override
	public String getErrorHeader(RecognitionException e) {
        // Only the latest error's position is kept.
        errorLine = e.line;        
        errorCharPosInLine = e.charPositionInLine;        
        return super.getErrorHeader(e);
    }
}
