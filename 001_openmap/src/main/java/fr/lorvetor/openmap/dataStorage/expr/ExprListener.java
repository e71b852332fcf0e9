package fr.lorvetor.openmap.dataStorage.expr;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link ExprParser}.
 */
public interface ExprListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanNot}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanNot(@NotNull ExprParser.BooleanNotContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanNot}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanNot(@NotNull ExprParser.BooleanNotContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericInteger}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericInteger(@NotNull ExprParser.NumericIntegerContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericInteger}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericInteger(@NotNull ExprParser.NumericIntegerContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumeric(@NotNull ExprParser.NumericContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumeric(@NotNull ExprParser.NumericContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanElem}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanElem(@NotNull ExprParser.BooleanElemContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanElem}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanElem(@NotNull ExprParser.BooleanElemContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#integerColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterIntegerColumnName(
			@NotNull ExprParser.IntegerColumnNameContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#integerColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitIntegerColumnName(@NotNull ExprParser.IntegerColumnNameContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#mainBoolean}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterMainBoolean(@NotNull ExprParser.MainBooleanContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#mainBoolean}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitMainBoolean(@NotNull ExprParser.MainBooleanContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanOr}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanOr(@NotNull ExprParser.BooleanOrContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanOr}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanOr(@NotNull ExprParser.BooleanOrContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanOnly}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanOnly(@NotNull ExprParser.BooleanOnlyContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanOnly}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanOnly(@NotNull ExprParser.BooleanOnlyContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#object}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterObject(@NotNull ExprParser.ObjectContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#object}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitObject(@NotNull ExprParser.ObjectContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#stringColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterStringColumnName(@NotNull ExprParser.StringColumnNameContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#stringColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitStringColumnName(@NotNull ExprParser.StringColumnNameContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanToNumeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanToNumeric(@NotNull ExprParser.BooleanToNumericContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanToNumeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanToNumeric(@NotNull ExprParser.BooleanToNumericContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanStringComp}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanStringComp(
			@NotNull ExprParser.BooleanStringCompContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanStringComp}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanStringComp(@NotNull ExprParser.BooleanStringCompContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericPrevNext}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericPrevNext(@NotNull ExprParser.NumericPrevNextContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericPrevNext}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericPrevNext(@NotNull ExprParser.NumericPrevNextContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericToNumeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericToNumeric(@NotNull ExprParser.NumericToNumericContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericToNumeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericToNumeric(@NotNull ExprParser.NumericToNumericContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericOnly}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericOnly(@NotNull ExprParser.NumericOnlyContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericOnly}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericOnly(@NotNull ExprParser.NumericOnlyContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanToBoolean}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanToBoolean(
			@NotNull ExprParser.BooleanToBooleanContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanToBoolean}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanToBoolean(@NotNull ExprParser.BooleanToBooleanContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#integer}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterInteger(@NotNull ExprParser.IntegerContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#integer}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitInteger(@NotNull ExprParser.IntegerContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericToBoolean}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericToBoolean(@NotNull ExprParser.NumericToBooleanContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericToBoolean}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericToBoolean(@NotNull ExprParser.NumericToBooleanContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericColumnName(
			@NotNull ExprParser.NumericColumnNameContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericColumnName(@NotNull ExprParser.NumericColumnNameContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericToString}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericToString(@NotNull ExprParser.NumericToStringContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericToString}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericToString(@NotNull ExprParser.NumericToStringContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#geometryColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterGeometryColumnName(
			@NotNull ExprParser.GeometryColumnNameContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#geometryColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitGeometryColumnName(
			@NotNull ExprParser.GeometryColumnNameContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanNumericComp}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanNumericComp(
			@NotNull ExprParser.BooleanNumericCompContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanNumericComp}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanNumericComp(
			@NotNull ExprParser.BooleanNumericCompContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#geometry}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterGeometry(@NotNull ExprParser.GeometryContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#geometry}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitGeometry(@NotNull ExprParser.GeometryContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#main}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterMain(@NotNull ExprParser.MainContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#main}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitMain(@NotNull ExprParser.MainContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanAnd}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanAnd(@NotNull ExprParser.BooleanAndContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanAnd}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanAnd(@NotNull ExprParser.BooleanAndContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#content}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterContent(@NotNull ExprParser.ContentContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#content}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitContent(@NotNull ExprParser.ContentContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericInfix}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericInfix(@NotNull ExprParser.NumericInfixContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericInfix}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericInfix(@NotNull ExprParser.NumericInfixContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#booleanColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterBooleanColumnName(
			@NotNull ExprParser.BooleanColumnNameContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#booleanColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitBooleanColumnName(@NotNull ExprParser.BooleanColumnNameContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericUnary}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericUnary(@NotNull ExprParser.NumericUnaryContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericUnary}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericUnary(@NotNull ExprParser.NumericUnaryContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#numericParen}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterNumericParen(@NotNull ExprParser.NumericParenContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#numericParen}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitNumericParen(@NotNull ExprParser.NumericParenContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#string}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterString(@NotNull ExprParser.StringContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#string}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitString(@NotNull ExprParser.StringContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#dataColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterDataColumnName(@NotNull ExprParser.DataColumnNameContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#dataColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitDataColumnName(@NotNull ExprParser.DataColumnNameContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#stringToString}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterStringToString(@NotNull ExprParser.StringToStringContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#stringToString}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitStringToString(@NotNull ExprParser.StringToStringContext ctx);

	/**
	 * Enter a parse tree produced by {@link ExprParser#stringToNumeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void enterStringToNumeric(@NotNull ExprParser.StringToNumericContext ctx);

	/**
	 * Exit a parse tree produced by {@link ExprParser#stringToNumeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 */
	void exitStringToNumeric(@NotNull ExprParser.StringToNumericContext ctx);
}
