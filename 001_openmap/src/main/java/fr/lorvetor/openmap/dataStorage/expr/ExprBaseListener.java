/*
 * Implements the ExprListener callbacks as no-ops, so a listener for the Expr grammar can extend
 * it and override only the events it needs. An ANTLR ParseTreeWalker calls enterX on reaching a
 * node of alternative X and exitX once all its children are walked, wraps each rule node in
 * enterEveryRule and exitEveryRule, and reports leaves through visitTerminal or visitErrorNode. No
 * state is kept, so one instance can serve any number of walks.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Empty implementation of ExprListener
 */
public class ExprBaseListener implements ExprListener {
	/**
	 * An override of enterBooleanNot runs before the operand subtree is walked and exitBooleanNot
	 * after it, so results of children are available only at exit.
	 */
	@Override
	public void enterBooleanNot(@NotNull ExprParser.BooleanNotContext ctx) {
	}

	@Override
	public void exitBooleanNot(@NotNull ExprParser.BooleanNotContext ctx) {
	}

	/**
	 * NumericInteger, Numeric, Integer and NumericOnly are distinct alternatives, each with its
	 * own pair; overriding one does not catch the others.
	 */
	@Override
	public void enterNumericInteger(@NotNull ExprParser.NumericIntegerContext ctx) {
	}

	@Override
	public void exitNumericInteger(@NotNull ExprParser.NumericIntegerContext ctx) {
	}

	@Override
	public void enterNumeric(@NotNull ExprParser.NumericContext ctx) {
	}

	@Override
	public void exitNumeric(@NotNull ExprParser.NumericContext ctx) {
	}

	@Override
	public void enterBooleanElem(@NotNull ExprParser.BooleanElemContext ctx) {
	}

	@Override
	public void exitBooleanElem(@NotNull ExprParser.BooleanElemContext ctx) {
	}

	/**
	 * Each column-name alternative (Integer, String, Numeric, Geometry, Data, Boolean) has a
	 * separate pair of hooks, so a subclass collecting every referenced column must override all
	 * six.
	 */
	@Override
	public void enterIntegerColumnName(@NotNull ExprParser.IntegerColumnNameContext ctx) {
	}

	@Override
	public void exitIntegerColumnName(@NotNull ExprParser.IntegerColumnNameContext ctx) {
	}

	/**
	 * MainBoolean and Main are reported through different hooks; a listener handling both entry
	 * forms overrides both pairs.
	 */
	@Override
	public void enterMainBoolean(@NotNull ExprParser.MainBooleanContext ctx) {
	}

	@Override
	public void exitMainBoolean(@NotNull ExprParser.MainBooleanContext ctx) {
	}

	/**
	 * For BooleanOr and BooleanAnd, exit fires after both operand subtrees, the usual point to
	 * combine two values already pushed by children.
	 */
	@Override
	public void enterBooleanOr(@NotNull ExprParser.BooleanOrContext ctx) {
	}

	@Override
	public void exitBooleanOr(@NotNull ExprParser.BooleanOrContext ctx) {
	}

	@Override
	public void enterBooleanOnly(@NotNull ExprParser.BooleanOnlyContext ctx) {
	}

	@Override
	public void exitBooleanOnly(@NotNull ExprParser.BooleanOnlyContext ctx) {
	}

	@Override
	public void enterObject(@NotNull ExprParser.ObjectContext ctx) {
	}

	@Override
	public void exitObject(@NotNull ExprParser.ObjectContext ctx) {
	}

	@Override
	public void enterStringColumnName(@NotNull ExprParser.StringColumnNameContext ctx) {
	}

	@Override
	public void exitStringColumnName(@NotNull ExprParser.StringColumnNameContext ctx) {
	}

	/**
	 * Every XToY alternative gets its own hooks, so a subclass reacting to all conversions must
	 * override each one by one.
	 */
	@Override
	public void enterBooleanToNumeric(@NotNull ExprParser.BooleanToNumericContext ctx) {
	}

	@Override
	public void exitBooleanToNumeric(@NotNull ExprParser.BooleanToNumericContext ctx) {
	}

	@Override
	public void enterBooleanStringComp(@NotNull ExprParser.BooleanStringCompContext ctx) {
	}

	@Override
	public void exitBooleanStringComp(@NotNull ExprParser.BooleanStringCompContext ctx) {
	}

	/**
	 * NumericPrevNext events arrive like any other node; the walker gives no row context, so any
	 * row handling belongs to the subclass.
	 */
	@Override
	public void enterNumericPrevNext(@NotNull ExprParser.NumericPrevNextContext ctx) {
	}

	@Override
	public void exitNumericPrevNext(@NotNull ExprParser.NumericPrevNextContext ctx) {
	}

	@Override
	public void enterNumericToNumeric(@NotNull ExprParser.NumericToNumericContext ctx) {
	}

	@Override
	public void exitNumericToNumeric(@NotNull ExprParser.NumericToNumericContext ctx) {
	}

	@Override
	public void enterNumericOnly(@NotNull ExprParser.NumericOnlyContext ctx) {
	}

	@Override
	public void exitNumericOnly(@NotNull ExprParser.NumericOnlyContext ctx) {
	}

	@Override
	public void enterBooleanToBoolean(@NotNull ExprParser.BooleanToBooleanContext ctx) {
	}

	@Override
	public void exitBooleanToBoolean(@NotNull ExprParser.BooleanToBooleanContext ctx) {
	}

	@Override
	public void enterInteger(@NotNull ExprParser.IntegerContext ctx) {
	}

	@Override
	public void exitInteger(@NotNull ExprParser.IntegerContext ctx) {
	}

	@Override
	public void enterNumericToBoolean(@NotNull ExprParser.NumericToBooleanContext ctx) {
	}

	@Override
	public void exitNumericToBoolean(@NotNull ExprParser.NumericToBooleanContext ctx) {
	}

	@Override
	public void enterNumericColumnName(@NotNull ExprParser.NumericColumnNameContext ctx) {
	}

	@Override
	public void exitNumericColumnName(@NotNull ExprParser.NumericColumnNameContext ctx) {
	}

	@Override
	public void enterNumericToString(@NotNull ExprParser.NumericToStringContext ctx) {
	}

	@Override
	public void exitNumericToString(@NotNull ExprParser.NumericToStringContext ctx) {
	}

	@Override
	public void enterGeometryColumnName(@NotNull ExprParser.GeometryColumnNameContext ctx) {
	}

	@Override
	public void exitGeometryColumnName(@NotNull ExprParser.GeometryColumnNameContext ctx) {
	}

	@Override
	public void enterBooleanNumericComp(@NotNull ExprParser.BooleanNumericCompContext ctx) {
	}

	@Override
	public void exitBooleanNumericComp(@NotNull ExprParser.BooleanNumericCompContext ctx) {
	}

	@Override
	public void enterGeometry(@NotNull ExprParser.GeometryContext ctx) {
	}

	@Override
	public void exitGeometry(@NotNull ExprParser.GeometryContext ctx) {
	}

	/**
	 * The ctx argument is the node being visited; its children can be read here before the walker
	 * descends into them.
	 */
	@Override
	public void enterMain(@NotNull ExprParser.MainContext ctx) {
	}

	@Override
	public void exitMain(@NotNull ExprParser.MainContext ctx) {
	}

	@Override
	public void enterBooleanAnd(@NotNull ExprParser.BooleanAndContext ctx) {
	}

	@Override
	public void exitBooleanAnd(@NotNull ExprParser.BooleanAndContext ctx) {
	}

	@Override
	public void enterContent(@NotNull ExprParser.ContentContext ctx) {
	}

	@Override
	public void exitContent(@NotNull ExprParser.ContentContext ctx) {
	}

	/**
	 * NumericInfix, NumericUnary and NumericParen exits run in post-order, so an inner
	 * parenthesised term exits before the infix node around it.
	 */
	@Override
	public void enterNumericInfix(@NotNull ExprParser.NumericInfixContext ctx) {
	}

	@Override
	public void exitNumericInfix(@NotNull ExprParser.NumericInfixContext ctx) {
	}

	@Override
	public void enterBooleanColumnName(@NotNull ExprParser.BooleanColumnNameContext ctx) {
	}

	@Override
	public void exitBooleanColumnName(@NotNull ExprParser.BooleanColumnNameContext ctx) {
	}

	@Override
	public void enterNumericUnary(@NotNull ExprParser.NumericUnaryContext ctx) {
	}

	@Override
	public void exitNumericUnary(@NotNull ExprParser.NumericUnaryContext ctx) {
	}

	@Override
	public void enterNumericParen(@NotNull ExprParser.NumericParenContext ctx) {
	}

	@Override
	public void exitNumericParen(@NotNull ExprParser.NumericParenContext ctx) {
	}

	/**
	 * String exits follow its child tokens, which have already reached visitTerminal.
	 */
	@Override
	public void enterString(@NotNull ExprParser.StringContext ctx) {
	}

	@Override
	public void exitString(@NotNull ExprParser.StringContext ctx) {
	}

	@Override
	public void enterDataColumnName(@NotNull ExprParser.DataColumnNameContext ctx) {
	}

	@Override
	public void exitDataColumnName(@NotNull ExprParser.DataColumnNameContext ctx) {
	}

	@Override
	public void enterStringToString(@NotNull ExprParser.StringToStringContext ctx) {
	}

	@Override
	public void exitStringToString(@NotNull ExprParser.StringToStringContext ctx) {
	}

	@Override
	public void enterStringToNumeric(@NotNull ExprParser.StringToNumericContext ctx) {
	}

	@Override
	public void exitStringToNumeric(@NotNull ExprParser.StringToNumericContext ctx) {
	}

	/**
	 * The walker calls this before the specific enterX of the same node, so a generic override
	 * here always sees a node first.
	 */
	@Override
	public void enterEveryRule(@NotNull ParserRuleContext ctx) {
	}

	/**
	 * Called after the specific exitX of the same node, giving the last look at every rule node.
	 */
	@Override
	public void exitEveryRule(@NotNull ParserRuleContext ctx) {
	}

	/**
	 * Receives each token leaf of the tree, in left-to-right order between the enter and exit of
	 * its parent.
	 */
	@Override
	public void visitTerminal(@NotNull TerminalNode node) {
	}

	/**
	 * Receives nodes the parser built while recovering from a syntax error; left empty here, so a
	 * walk over malformed input raises nothing from this class.
	 */
	@Override
	public void visitErrorNode(@NotNull ErrorNode node) {
	}
}
