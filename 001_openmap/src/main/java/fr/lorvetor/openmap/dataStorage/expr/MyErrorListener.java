package fr.lorvetor.openmap.dataStorage.expr;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Error listener of the expression parser: keeps the first syntax error
 * message and its position (line, position in line).
 */
public class MyErrorListener extends BaseErrorListener {

	private String errmsg = null;
	private int errorLine;
	private int errorCharPosInLine;

	@Override
	public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
			int charPositionInLine, String msg, RecognitionException e) {
		System.err.println("line " + line + ":" + charPositionInLine + " " + msg);
		// Every error is printed, but only the first is kept. Line and position stay 0 while no
		// error has been seen.
		if (errmsg == null) {
			errmsg = msg;
			errorLine = line;
			errorCharPosInLine = charPositionInLine;
		}
	}

	/**
	 * @return the first error message, or null if there was no error
	 */
	public String getErrMsg() {
		return errmsg;
	}

	/**
	 * Meaningful only when getErrMsg() is not null.
	 */
	public int getErrorLine() {
		return errorLine;
	}

	public int getErrorCharPosInLine() {
		return errorCharPosInLine;
	}
}
