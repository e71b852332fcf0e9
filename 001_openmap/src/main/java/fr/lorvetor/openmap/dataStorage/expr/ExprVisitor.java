package fr.lorvetor.openmap.dataStorage.expr;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ExprParser}.
 * 
 * @param <T>
 *            The return type of the visit operation. Use {@link Void} for
 *            operations with no return type.
 */
public interface ExprVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanNot}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanNot(@NotNull ExprParser.BooleanNotContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericInteger}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericInteger(@NotNull ExprParser.NumericIntegerContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumeric(@NotNull ExprParser.NumericContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanElem}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanElem(@NotNull ExprParser.BooleanElemContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#integerColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitIntegerColumnName(@NotNull ExprParser.IntegerColumnNameContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#mainBoolean}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitMainBoolean(@NotNull ExprParser.MainBooleanContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanOr}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanOr(@NotNull ExprParser.BooleanOrContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanOnly}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanOnly(@NotNull ExprParser.BooleanOnlyContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#object}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitObject(@NotNull ExprParser.ObjectContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#stringColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitStringColumnName(@NotNull ExprParser.StringColumnNameContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanToNumeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanToNumeric(@NotNull ExprParser.BooleanToNumericContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanStringComp}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanStringComp(@NotNull ExprParser.BooleanStringCompContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericPrevNext}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericPrevNext(@NotNull ExprParser.NumericPrevNextContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericToNumeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericToNumeric(@NotNull ExprParser.NumericToNumericContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericOnly}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericOnly(@NotNull ExprParser.NumericOnlyContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanToBoolean}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanToBoolean(@NotNull ExprParser.BooleanToBooleanContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#integer}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitInteger(@NotNull ExprParser.IntegerContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericToBoolean}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericToBoolean(@NotNull ExprParser.NumericToBooleanContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericColumnName(@NotNull ExprParser.NumericColumnNameContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericToString}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericToString(@NotNull ExprParser.NumericToStringContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#geometryColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitGeometryColumnName(@NotNull ExprParser.GeometryColumnNameContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanNumericComp}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanNumericComp(@NotNull ExprParser.BooleanNumericCompContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#geometry}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitGeometry(@NotNull ExprParser.GeometryContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#main}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitMain(@NotNull ExprParser.MainContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanAnd}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanAnd(@NotNull ExprParser.BooleanAndContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#content}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitContent(@NotNull ExprParser.ContentContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericInfix}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericInfix(@NotNull ExprParser.NumericInfixContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#booleanColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitBooleanColumnName(@NotNull ExprParser.BooleanColumnNameContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericUnary}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericUnary(@NotNull ExprParser.NumericUnaryContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#numericParen}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitNumericParen(@NotNull ExprParser.NumericParenContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#string}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitString(@NotNull ExprParser.StringContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#dataColumnName}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitDataColumnName(@NotNull ExprParser.DataColumnNameContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#stringToString}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitStringToString(@NotNull ExprParser.StringToStringContext ctx);

	/**
	 * Visit a parse tree produced by {@link ExprParser#stringToNumeric}.
	 * 
	 * @param ctx
	 *            the parse tree
	 * @return the visitor result
	 */
	T visitStringToNumeric(@NotNull ExprParser.StringToNumericContext ctx);
}
