/*
 * Evaluates a parsed expression tree against table data, giving an Integer, Double, String,
 * Boolean, OMDataLocation or null for each node. A caller picks a row context with set_index (one
 * row, or a row pair for a join) or set_rawdata (one object), then calls visit. Column-name nodes
 * read their values from that context. The shared delta field shifts the row that is read while
 * prev/next operators evaluate their operand, and is put back afterward. Statistic, rank and
 * classification functions build a cache on the parse-tree node the first time they are used, by
 * running a fresh visitor over the rows, and then look up the current value in that cache.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Extends the ANTLR base visitor with Object results, so every visit returns a boxed value.
 * Callers cast that value to the type the parser assigned to the node.
 */
public class MyExprVisitor extends ExprBaseVisitor<Object> {

    /**
     * Sets how column names are resolved. REGULAR reads row index1 of the first storage. JOIN
     * reads the first storage at index1, or the second storage at index2 when the name has a
     * leading AT token. RAW reads the single object from set_rawdata and uses no index or offset.
     */
    private enum Mode {
        REGULAR,
        JOIN,
        RAW
    }

    /**
     * Starts as REGULAR. Each setter below changes it, so the last setter called decides how
     * column names resolve during the next visit.
     */
    Mode mode = MyExprVisitor.Mode.REGULAR;

    /**
     * Selects row i of the first storage for the next visit. index2 is set to -1, and no column
     * lookup reads it in REGULAR mode.
     */
    public void set_index(int i) {
        this.index1 = i;
        this.index2 = -1;
        mode = Mode.REGULAR;
    }

    /**
     * Selects row i of the first storage and row j of the second storage for a join. Column names
     * with a leading AT token read row j.
     */
    public void set_index(int i, int j) {
        this.index1 = i;
        this.index2 = j;
        mode = MyExprVisitor.Mode.JOIN;
    }

    /**
     * Evaluates against one standalone object. index1, index2 and delta keep their values but are
     * ignored while the mode is RAW.
     */
    public void set_rawdata(DataObject o) {
        this.o_raw = o;
        mode = Mode.RAW;
    }

    /**
     * Row positions in _ds1 and _ds2. They stay fixed during a visit, and delta is added to them
     * to get the row that is actually read.
     */
    private int index1, index2;
    /**
     * The storages that column names are resolved against. Nested visitors created for caches and
     * sub-expressions get the same two references.
     */
    private final DataStorage _ds1, _ds2;
    /**
     * Read only in RAW mode, where column lookups call it directly, so set_rawdata must run before
     * visiting in that mode.
     */
    private DataObject o_raw = null;


    /**
     * ds2 is read only in JOIN mode and when building a parser. computeEval checks it for null
     * before use.
     */
    public MyExprVisitor(DataStorage ds1, DataStorage ds2) {
        _ds1 = ds1;
        _ds2 = ds2;
    }

    /**
     * Row offset that every column lookup outside RAW mode adds to index1 or index2. Prev/next
     * nodes decrement or increment it around the visit of their operand and then undo the change,
     * so nested shifts add up. Example: with index1 = 5, a prev of a prev reads row 3, and delta
     * is back to 0 once the outer node returns.
     */
    int delta = 0;

    /**
     * Entry point for a full expression; its value is the value of its single content child.
     */
    @Override
    public Object visitMain(@NotNull ExprParser.MainContext ctx) {
        return visit(ctx.content());
    }

    /**
     * Entry point for a boolean-only expression; its value is the value of its implicitBoolean
     * child.
     */
    @Override
    public Object visitMainBoolean(@NotNull ExprParser.MainBooleanContext ctx) {
        return visit(ctx.implicitBoolean());
    }

    /**
     * Tries the typed alternatives in order and returns the first one that is present. Only when
     * none is present is the node treated as a string column whose text is itself an expression.
     */
    @Override
    public Object visitContent(@NotNull ExprParser.ContentContext ctx) {
        if(ctx.string() != null)
            return visit(ctx.string());
        if(ctx.numericExpr() != null)
            return visit(ctx.numericExpr());
        if(ctx.booleanExpr() != null)
            return visit(ctx.booleanExpr());
        if(ctx.geometry() != null)
            return visit(ctx.geometry());
        // Otherwise the column holds an expression as text: parse and evaluate it
        return computeEval((String) visit(ctx.stringColumnName()));
    }

    /**
     * An object node wraps exactly one typed child, so its value is that child's value, unchanged
     * and of any type.
     */
    @Override
    public Object visitObject(@NotNull ExprParser.ObjectContext ctx) {
        return visit(ctx.getChild(0));
    }

    /**
     * Chooses the case by the first token of the node. For function tokens, the token text is
     * passed to valueOf to pick the function, so that text must match a name known to the matching
     * Function group.
     */
    @Override
    public Object visitGeometry(@NotNull ExprParser.GeometryContext ctx) {
        switch (ctx.start.getType()) {
            case ExprLexer.ARR_PREV: {
                OMDataLocation geomPrev;
                // Moves to the previous row only while the operand is evaluated. The increment
                // right after restores delta for sibling nodes that are evaluated later.
                --delta;
                geomPrev = (OMDataLocation) visit(ctx.geometry(0));
                ++delta;
                return geomPrev;
            }
            case ExprLexer.ARR_NEXT: {
                OMDataLocation geomNext;
                ++delta;
                geomNext = (OMDataLocation) visit(ctx.geometry(0));
                --delta;
                return geomNext;
            }
            // Only the chosen branch is evaluated. A null condition, for example from a row that
            // does not exist, gives null and neither branch is visited.
            case ExprLexer.IF: {
                Boolean cond = (Boolean) visit(ctx.implicitBoolean());
                if(null == cond) {
                    return null;
                }
                return cond
                        ? visit(ctx.geometry(0))
                        : visit(ctx.geometry(1));
            }
            // Operands are evaluated left to right. The casts rely on the parser having already
            // typed each child as a geometry.
            case ExprLexer.Function_g_g_to_g: {
                return Function.Function_g_g_to_g.valueOf(ctx.getChild(0).getText())
                        .eval((OMDataLocation) visit(ctx.geometry(0)),
                                (OMDataLocation) visit(ctx.geometry(1)));
            }
            case ExprLexer.Function_g_to_g: {
                return Function.Function_g_to_g.valueOf(ctx.getChild(0).getText())
                        .eval((OMDataLocation) visit(ctx.geometry(0)));
            }
            case ExprLexer.Function_g_n_to_g: {
                return Function.Function_g_n_to_g.valueOf(ctx.getChild(0).getText())
                        .eval((OMDataLocation) visit(ctx.geometry(0)),
                                (Double) visit(ctx.implicitNumeric(0)));
            }
            case ExprLexer.Function_g_n_n_to_g: {
                return Function.Function_g_n_n_to_g.valueOf(ctx.getChild(0).getText())
                        .eval((OMDataLocation) visit(ctx.geometry(0)),
                                (Double) visit(ctx.implicitNumeric(0)),
                                (Double) visit(ctx.implicitNumeric(1)));
            }
            case ExprLexer.Function_n_n_to_g: {
                return Function.Function_n_n_to_g.valueOf(ctx.getChild(0).getText())
                        .eval((Double) visit(ctx.implicitNumeric(0)),
                                (Double) visit(ctx.implicitNumeric(1)));
            }
            // With no leading keyword, the node is a geometry column reference and is read from
            // the current row context.
            default: {
                return visit(ctx.geometryColumnName());
            }
        }
    }

    @Override
    public Object visitStringToString(@NotNull ExprParser.StringToStringContext ctx) {
        return visit(ctx.string());
    }

    /**
     * The conversion is chosen from the type the parser stored on the operand. An INT is rendered
     * with Integer.toString, so 3 becomes "3". A double uses Double.toString, so 3.0 becomes
     * "3.0".
     */
    @Override
    public Object visitNumericToString(@NotNull ExprParser.NumericToStringContext ctx) {
        if(ctx.numericExpr().type == DataTable.BaseType.INT) {
            return implicitIntegerToString((Integer) visit(ctx.numericExpr()));
        } else {
            return implicitNumericToString((Double) visit(ctx.numericExpr()));
        }
    }

    /**
     * Produces a String, choosing the case by the first token in the same way as visitGeometry.
     */
    @Override
    public Object visitString(@NotNull ExprParser.StringContext ctx) {
        switch (ctx.start.getType()) {
            case ExprLexer.STRING: {
                // The token text is returned as it is; this method strips no quotes and handles no
                // escapes.
                return ctx.STRING().getText();
            }
            case ExprLexer.ARR_PREV: {
                String stringPrev;
                --delta;
                stringPrev = (String) visit(ctx.string(0));
                ++delta;
                return stringPrev;
            }
            // Reads the following row. With index1 = 2 the operand sees row 3, and delta is
            // restored after the operand returns.
            case ExprLexer.ARR_NEXT: {
                String stringNext;
                ++delta;
                stringNext = (String) visit(ctx.string(0));
                --delta;
                return stringNext;
            }
            case ExprLexer.IF: {
                Boolean cond = (Boolean) visit(ctx.implicitBoolean());
                if(null == cond) {
                    return null;
                }
                return cond
                        ? visit(ctx.string(0))
                        : visit(ctx.string(1));
            }
            case ExprLexer.Function_s_to_s: {
                return Function.Function_s_to_s.valueOf(ctx.getChild(0).getText())
                        .eval((String) visit(ctx.implicitString(0)));
            }
            // Variadic string functions receive every implicitString child as one array, each
            // evaluated in order on the current row.
            case ExprLexer.Function_s_splus_to_s: {
                return Function.Function_s_splus_to_s.valueOf(ctx.getChild(0).getText())
                        .eval(makeArgsFromStringCtx(ctx.implicitString()));
            }
            // The first string is a fixed argument, and all object children follow as an array of
            // untyped values.
            case ExprLexer.Function_s_oplus_to_s: {
                return Function.Function_s_oplus_to_s.valueOf(ctx.getChild(0).getText())
                        .eval((String) visit(ctx.implicitString(0)),
                                makeArgsFromObjectCtx(ctx.object()));
            }
            case ExprLexer.Function_s_n_to_s: {
                return Function.Function_s_n_to_s.valueOf(ctx.getChild(0).getText())
                        .eval((String) visit(ctx.implicitString(0)),
                                (Double) visit(ctx.implicitNumeric(0)));
            }
            // One or two numeric arguments are passed as an array, so the array length tells the
            // function which form was written.
            case ExprLexer.Function_s_n1or2_to_s: {
                return Function.Function_s_n1or2_to_s.valueOf(ctx.getChild(0).getText())
                        .eval((String) visit(ctx.implicitString(0)),
                                makeArgsFromExprCtx(ctx.implicitNumeric()));
            }
            case ExprLexer.Function_n_to_s: {
                return Function.Function_n_to_s.valueOf(ctx.getChild(0).getText())
                        .eval((Double) visit(ctx.implicitNumeric(0)));
            }
            case ExprLexer.Function_s_s_n_to_s: {
                return Function.Function_s_s_n_to_s.valueOf(ctx.getChild(0).getText())
                        .eval((String) visit(ctx.implicitString(0)),
                                (String) visit(ctx.implicitString(1)),
                                (Double) visit(ctx.implicitNumeric(0)));
            }
            case ExprLexer.Function_n_splus_to_s: {
                return Function.Function_n_splus_to_s.valueOf(ctx.getChild(0).getText())
                        .eval((Double) visit(ctx.implicitNumeric(0)),
                                makeArgsFromStringCtx(ctx.implicitString()));
            }
            // Any value is turned into text with toString; null stays null.
            case ExprLexer.CAST_EXPLICIT_STRING: {
                return explicitToString(visit(ctx.object(0)));
            }
            // With no keyword, the node is a string column read from the current row context.
            default: {
                return visit(ctx.stringColumnName());
            }
        }
    }

    /**
     * Converts an INT expression to Double so that numeric consumers always get a Double; for
     * example, 4 becomes 4.0. A Double expression is passed through unchanged.
     */
    @Override
    public Object visitNumericToNumeric(@NotNull ExprParser.NumericToNumericContext ctx) {
        if(ctx.numericExpr().type == DataTable.BaseType.INT) {
            return implicitIntegerToNumeric((Integer) visit(ctx.numericExpr()));
        } else {
            return visit(ctx.numericExpr());
        }
    }

    /**
     * Text such as "2.5" becomes 2.5. Text that cannot be parsed becomes NaN, not null.
     */
    @Override
    public Object visitStringToNumeric(@NotNull ExprParser.StringToNumericContext ctx) {
        return implicitStringToNumeric((String) visit(ctx.string()));
    }

    /**
     * true maps to 1.0, false to 0.0 and null to null.
     */
    @Override
    public Object visitBooleanToNumeric(@NotNull ExprParser.BooleanToNumericContext ctx) {
        return implicitBooleanToNumeric((Boolean) visit(ctx.booleanExpr()));
    }

    /**
     * The operator is the token text of the middle child, looked up by its sign. When the node's
     * type is INT, both operands are read as Integers. Otherwise each side is converted to Double
     * through getDoubleFromParseTree, so an INT on one side is widened; for example, 1 + 0.5 is
     * evaluated with 1.0 and 0.5.
     */
    @Override
    public Object visitNumericInfix(@NotNull ExprParser.NumericInfixContext ctx) {
        Token op = ((TerminalNode) ctx.getChild(1)).getSymbol();
        if(ctx.type == DataTable.BaseType.INT) {
            return Function.FunctionI_n_n_to_n.getFunctionI_n_n_to_nFromSign(op.getText())
                    .eval(getIntegerFromParseTree(ctx.getChild(0)),
                            getIntegerFromParseTree(ctx.getChild(2)));
        } else {
            return Function.FunctionI_n_n_to_n.getFunctionI_n_n_to_nFromSign(op.getText())
                    .eval(getDoubleFromParseTree(ctx.getChild(0)),
                            getDoubleFromParseTree(ctx.getChild(2)));
        }
    }

    /**
     * Child 0 is the sign token and child 1 is the operand. PLUS leaves the value unchanged and
     * WIGGLE negates it, keeping the Integer or Double type. A null operand gives null before the
     * sign is checked. Under Java int arithmetic, negating Integer.MIN_VALUE gives
     * Integer.MIN_VALUE again.
     */
    @Override
    public Object visitNumericUnary(@NotNull ExprParser.NumericUnaryContext ctx) {
        if(ctx.type == DataTable.BaseType.INT) {
            Integer leftValue = getIntegerFromParseTree(ctx.getChild(1));
            if(null == leftValue) {
                return null;
            }
            switch (ctx.start.getType()) {
                case ExprLexer.PLUS:
                    return +leftValue;
                case ExprLexer.WIGGLE:
                    return -leftValue;
                default:
                    // Should never occur
                    assert false;
                    return null;
            }
        } else {
            Double leftValue = getDoubleFromParseTree(ctx.getChild(1));
            if(null == leftValue) {
                return null;
            }
            switch (ctx.start.getType()) {
                case ExprLexer.PLUS:
                    return +leftValue;
                case ExprLexer.WIGGLE:
                    return -leftValue;
                default:
                    // Should never occur
                    assert false;
                    return null;
            }
        }
    }

    @Override
    public Object visitNumericOnly(@NotNull ExprParser.NumericOnlyContext ctx) {
        return visit(ctx.numeric());
    }

    /**
     * An integer literal, cast or column stays an Integer here; it is widened only where a Double
     * is required.
     */
    @Override
    public Object visitNumericInteger(@NotNull ExprParser.NumericIntegerContext ctx) {
        return visit(ctx.integer());
    }

    @Override
    public Object visitNumericParen(@NotNull ExprParser.NumericParenContext ctx) {
        return visit(ctx.numericExpr());
    }

    /**
     * Shifts delta in the same way as visitGeometry. The operand is a numericExpr, so the result
     * keeps its Integer or Double type.
     */
    @Override
    public Object visitNumericPrevNext(@NotNull ExprParser.NumericPrevNextContext ctx) {
        switch (ctx.start.getType()) {
            case ExprLexer.ARR_PREV: {
                Object doublePrev;
                --delta;
                doublePrev = visit(ctx.numericExpr());
                ++delta;
                return doublePrev;
            }
            case ExprLexer.ARR_NEXT: {
                Object doubleNext;
                ++delta;
                doubleNext = visit(ctx.numericExpr());
                --delta;
                return doubleNext;
            }
            default:
                return null; // Should not append
        }
    }

    /**
     * Produces a numeric value, choosing the case by the first token. The statistic, rank and
     * classification cases first make sure the node's cache exists, then query it with the current
     * value and an optional extra key taken from an object child.
     */
    @Override
    public Object visitNumeric(@NotNull ExprParser.NumericContext ctx) {
        switch (ctx.start.getType()) {
            case ExprLexer.ARR_PREV: {
                Object doublePrev;
                --delta;
                doublePrev = visit(ctx.implicitNumeric(0));
                ++delta;
                return doublePrev;
            }
            case ExprLexer.ARR_NEXT: {
                Object doubleNext;
                ++delta;
                doubleNext = visit(ctx.implicitNumeric(0));
                --delta;
                return doubleNext;
            }
            // The FLOAT literal text goes through the same parse as string-to-number conversion,
            // so malformed text would give NaN.
            case ExprLexer.FLOAT: {
                return implicitStringToNumeric(ctx.FLOAT().getText());
            }
            // Only the selected branch is visited, and it is widened to Double if it is INT, so
            // the result is a Double whichever branch runs.
            case ExprLexer.IF: {
                Boolean cond = (Boolean) visit(ctx.implicitBoolean());
                if(null == cond) {
                    return null;
                }
                return cond
                        ? (ctx.numericExpr(0).type == DataTable.BaseType.INT ?
                        implicitIntegerToNumeric((Integer) visit(ctx.numericExpr(0)))
                        : visit(ctx.numericExpr(0)))
                        : (ctx.numericExpr(1).type == DataTable.BaseType.INT ?
                        implicitIntegerToNumeric((Integer) visit(ctx.numericExpr(1)))
                        : visit(ctx.numericExpr(1)));
            }
            case ExprLexer.Function_n_n_to_n: {
                return Function.Function_n_n_to_n.valueOf(ctx.getChild(0).getText())
                        .eval((Double) visit(ctx.implicitNumeric(0)),
                                (Double) visit(ctx.implicitNumeric(1)));
            }
            // The one-argument form is used when the second implicitNumeric child is missing;
            // ANTLR's indexed accessor returns null in that case.
            case ExprLexer.Function_n1or2_to_n: {
                return null == ctx.implicitNumeric(1)
                        ? Function.Function_n1or2_to_n.valueOf(ctx.getChild(0).getText())
                        .eval((Double) visit(ctx.implicitNumeric(0)))
                        : Function.Function_n1or2_to_n.valueOf(ctx.getChild(0).getText())
                        .eval((Double) visit(ctx.implicitNumeric(0)),
                                (Double) visit(ctx.implicitNumeric(1)));
            }
            case ExprLexer.Function_n_to_n: {
                return Function.Function_n_to_n.valueOf(ctx.getChild(0).getText())
                        .eval((Double) visit(ctx.implicitNumeric(0)));
            }
            // The lookup passes null as the value and uses only the first object child, evaluated
            // on the current row, as the second key. The result therefore depends on that key and
            // on the cache built over all rows.
            case ExprLexer.Function_stat_n_to_n: {
                checkNumericCache(ctx);
                return preCompGetDoubleDouble(ctx,
                        null,
                        ctx.object().isEmpty() ? null : visit(ctx.object(0)));
            }
            // Same lookup as the previous case. The integer parameter from the INT token was
            // already used when the cache was built.
            case ExprLexer.Function_stat_n_i_to_n: {
                checkNumericCache(ctx);
                return preCompGetDoubleDouble(ctx,
                        null,
                        ctx.object().isEmpty() ? null : visit(ctx.object(0)));
            }
            // Looks up the current row's string in the rank cache, with the first object child, if
            // there is one, as the second key.
            case ExprLexer.Function_rank_s_to_n: {
                checkNumericCache(ctx);
                return preCompGetStringDouble(ctx,
                        (String) visit(ctx.implicitString(0)),
                        ctx.object().isEmpty() ? null : visit(ctx.object(0)));
            }
            // The ranked value is the first object child and the second object child, if present,
            // is the extra key. checkNumericCache does not fill this cache by scanning rows.
            case ExprLexer.Function_rank_o_to_n: {
                checkNumericCache(ctx);
                return preCompGetObjectDouble(ctx,
                        visit(ctx.object(0)),
                        ctx.object().size() < 2 ? null : visit(ctx.object(1)));
            }
            case ExprLexer.Function_rank_n_to_n: {
                checkNumericCache(ctx);
                return preCompGetDoubleDouble(ctx,
                        (Double) visit(ctx.implicitNumeric(0)),
                        ctx.object().isEmpty() ? null : visit(ctx.object(0)));
            }
            // With no string children the value is classified as a number; otherwise the current
            // string is classified. In both cases no extra key is passed.
            case ExprLexer.Function_classif_const: {
                checkNumericCache(ctx);
                if(ctx.implicitString().isEmpty()) {
                    return preCompGetDoubleDouble(ctx,
                            (Double) visit(ctx.implicitNumeric(0)),
                            null);

                } else {
                    return preCompGetStringDouble(ctx,
                            (String) visit(ctx.implicitString(0)),
                            null);
                }
            }
            // The class count from the INT token was fixed when the cache was built. Only the
            // current value and the optional key change from row to row.
            case ExprLexer.Function_classif: {
                checkNumericCache(ctx);
                return preCompGetDoubleDouble(ctx,
                        (Double) visit(ctx.implicitNumeric(0)),
                        ctx.object().isEmpty() ? null : visit(ctx.object(0)));
            }
            case ExprLexer.Function_s_s_to_n: {
                return Function.Function_s_s_to_n.valueOf(ctx.getChild(0).getText())
                        .eval((String) visit(ctx.implicitString(0)),
                                (String) visit(ctx.implicitString(1)));
            }
            case ExprLexer.Function_s_to_n: {
                return Function.Function_s_to_n.valueOf(ctx.getChild(0).getText())
                        .eval((String) visit(ctx.implicitString(0)));
            }
            case ExprLexer.Function_g_to_n: {
                return Function.Function_g_to_n.valueOf(ctx.getChild(0).getText())
                        .eval((OMDataLocation) visit(ctx.geometry(0)));
            }
            case ExprLexer.Function_g_g_to_n: {
                return Function.Function_g_g_to_n.valueOf(ctx.getChild(0).getText())
                        .eval((OMDataLocation) visit(ctx.geometry(0)),
                                (OMDataLocation) visit(ctx.geometry(1)));
            }
            // Booleans become 1.0 or 0.0, and any other value goes through Util.parseDouble.
            case ExprLexer.CAST_EXPLICIT_DOUBLE: {
                return explicitToDouble(visit(ctx.object(0)));
            }
            default: {
                // With no keyword, the node is a numeric column read from the current row context.
                return visit(ctx.numericColumnName());
            }
        }
    }

    /**
     * Casts the cache stored on the node to the key types that the calling case expects. Because
     * of erasure, this unchecked cast cannot check the cache's type arguments.
     */
    private Object preCompGetDoubleDouble(@NotNull ExprParser.NumericContext ctx,
                                          Double d,
                                          Object o) {
        @SuppressWarnings("unchecked")
        Function.preComp<Double, Double> f = (Function.preComp<Double, Double>) ctx.preCompData;
        return f.get(d, o);
    }

    private Object preCompGetStringObject(@NotNull ExprParser.NumericContext ctx,
                                          String s,
                                          Object o) {
        @SuppressWarnings("unchecked")
        Function.preComp<String, Object> f = (Function.preComp<String, Object>) ctx.preCompData;
        return f.get(s, o);
    }

    private Object preCompGetStringDouble(@NotNull ExprParser.NumericContext ctx,
                                          String s,
                                          Object o) {
        @SuppressWarnings("unchecked")
        Function.preComp<String, Double> f = (Function.preComp<String, Double>) ctx.preCompData;
        return f.get(s, o);
    }

    private Object preCompGetObjectDouble(@NotNull ExprParser.NumericContext ctx,
                                          Object o1,
                                          Object o2) {
        @SuppressWarnings("unchecked")
        Function.preComp<Object, Double> f = (Function.preComp<Object, Double>) ctx.preCompData;
        return f.get(o1, o2);
    }

    /**
     * Integer literal text is parsed with Integer.parseInt. A literal outside the int range fails
     * to parse and gives null, not an error.
     */
    @Override
    public Object visitInteger(@NotNull ExprParser.IntegerContext ctx) {
        switch (ctx.start.getType()) {
            case ExprLexer.INT: {
                return implicitStringToInteger(ctx.INT().getText());
            }
            // Booleans become 1 or 0; other values go through the double parse in explicitToInt.
            case ExprLexer.CAST_EXPLICIT_INT: {
                return explicitToInt(visit(ctx.object()));
            }
            default:
                return visit(ctx.integerColumnName());
        }
    }

    @Override
    public Object visitBooleanToBoolean(@NotNull ExprParser.BooleanToBooleanContext ctx) {
        return visit(ctx.booleanExpr());
    }

    /**
     * Non-zero becomes true and zero becomes false, while null stays null. NaN is not equal to 0,
     * so NaN becomes true.
     */
    @Override
    public Object visitNumericToBoolean(@NotNull ExprParser.NumericToBooleanContext ctx) {
        if(ctx.numericExpr().type == DataTable.BaseType.INT) {
            return implicitIntegerToBoolean((Integer) visit(ctx.numericExpr()));
        } else {
            return implicitNumericToBoolean((Double)visit(ctx.numericExpr()));
        }
    }

    /**
     * The left operand is evaluated first. If it is false, false is returned without visiting the
     * right operand. If it is true or null, the right operand's value is returned as it is: null
     * AND false gives false, null AND true gives true, and true AND null gives null.
     */
    @Override
    public Object visitBooleanAnd(@NotNull ExprParser.BooleanAndContext ctx) {
        // Short-circuit AND
        Boolean left = getBooleanFromParseTree(ctx.getChild(0));
        if(null != left && !left) {
            return false;
        }
        return getBooleanFromParseTree(ctx.getChild(2));
    }

    /**
     * Works like visitBooleanAnd the other way round: a true left operand returns true without
     * visiting the right one, and otherwise the right operand's value is returned. So null OR
     * false gives false, and false OR null gives null.
     */
    @Override
    public Object visitBooleanOr(@NotNull ExprParser.BooleanOrContext ctx) {
        // Short-circuit OR
        Boolean left =  getBooleanFromParseTree(ctx.getChild(0));
        if(null != left && left) {
            return true;
        }
        return getBooleanFromParseTree(ctx.getChild(2));
    }

    /**
     * Null is passed on: NOT null stays null instead of becoming true or false.
     */
    @Override
    public Object visitBooleanNot(@NotNull ExprParser.BooleanNotContext ctx) {
        Boolean value = getBooleanFromParseTree(ctx.booleanExpr());
        if(null == value) {
            return null;
        }
        return !value;
    }

    /**
     * Integer comparison is used only when both sides are INT. Otherwise any INT side is widened,
     * so 2 < 2.5 compares 2.0 with 2.5. The operator is the text of the middle child.
     */
    @Override
    public Object visitBooleanNumericComp(@NotNull ExprParser.BooleanNumericCompContext ctx) {
        if(ctx.numericExpr(0).type == DataTable.BaseType.INT
                && ctx.numericExpr(1).type == DataTable.BaseType.INT) {
            return Function.FunctionRelationnalAndLogical.getFunctionRelationnalAndLogicalFromSign(
                    ctx.getChild(1).getText())
                    .eval((Integer) visit(ctx.numericExpr(0)),
                            (Integer) visit(ctx.numericExpr(1)));
        } else {
            return Function.FunctionRelationnalAndLogical.getFunctionRelationnalAndLogicalFromSign(
                    ctx.getChild(1).getText())
                    .eval((ctx.numericExpr(0).type == DataTable.BaseType.INT
                                    ? implicitIntegerToNumeric((Integer) visit(ctx.numericExpr(0)))
                                    : (Double) visit(ctx.numericExpr(0))),
                            (ctx.numericExpr(1).type == DataTable.BaseType.INT
                                    ? implicitIntegerToNumeric((Integer) visit(ctx.numericExpr(1)))
                                    : (Double) visit(ctx.numericExpr(1))));
        }
    }

    /**
     * Both sides are turned into Strings first, so a numeric operand is compared by its text: 10
     * becomes "10" and 3.0 becomes "3.0".
     */
    @Override
    public Object visitBooleanStringComp(@NotNull ExprParser.BooleanStringCompContext ctx) {
        return Function.FunctionRelationnalAndLogical.getFunctionRelationnalAndLogicalFromSign(
                ctx.getChild(1).getText())
                .eval(getStringFromParseTree(ctx.getChild(0)),
                        getStringFromParseTree(ctx.getChild(2)));
    }

    @Override
    public Object visitBooleanOnly(@NotNull ExprParser.BooleanOnlyContext ctx) {
        return visit(ctx.booleanElem());
    }

    /**
     * Produces a Boolean, choosing the case by the first token; the literals, parentheses and
     * prev/next cases work the same way as in the other typed visitors.
     */
    @Override
    public Object visitBooleanElem(@NotNull ExprParser.BooleanElemContext ctx) {
        switch (ctx.start.getType()) {
            case ExprLexer.TRUE:
                return true; // true is always cast to boolean without error
            case ExprLexer.FALSE:
                return false; // false is always cast to boolean without error
            case ExprLexer.PARENTHESYSOPEN:
                // (boolean)
                return visit(ctx.booleanExpr());
            case ExprLexer.ARR_PREV: {
                Boolean booleanPrev;
                --delta;
                booleanPrev = (Boolean) visit(ctx.booleanExpr());
                ++delta;
                return booleanPrev;
            }
            case ExprLexer.ARR_NEXT: {
                Boolean booleanNext;
                ++delta;
                booleanNext = (Boolean) visit(ctx.booleanExpr());
                --delta;
                return booleanNext;
            }
            case ExprLexer.Function_g_g_to_b: {
                return Function.Function_g_g_to_b.valueOf(ctx.getChild(0).getText())
                        .eval((OMDataLocation) visit(ctx.geometry(0)),
                                (OMDataLocation) visit(ctx.geometry(1)));
            }
            case ExprLexer.Function_s_s_to_b: {
                return Function.Function_s_s_to_b.valueOf(ctx.getChild(0).getText())
                        .eval((String) visit(ctx.implicitString(0)),
                                (String) visit(ctx.implicitString(1)));
            }
            case ExprLexer.CAST_EXPLICIT_BOOLEAN: {
                // isnull is true when the object child is missing or evaluates to null. The other
                // explicit boolean casts treat a missing child or a null value as false.
                if("isnull".equals(ctx.getChild(0).getText())) {
                    return ctx.object() == null || visit(ctx.object()) == null;
                } else {
                    return explicitToBoolean(ctx.object() == null ? null : visit(ctx.object()));
                }
            }
            default:
                // With no keyword, the node is a boolean column read from the current row context.
                return visit(ctx.booleanColumnName());
        }
    }

    /**
     * Reads the column named by the token text. Outside RAW mode, the row read is the stored index
     * plus delta, and a row outside 0 to getCount minus 1 gives null. Example: prev on row 0 asks
     * for row -1 and gets null. The five typed column visitors below follow the same steps.
     */
    @Override
    public Object visitDataColumnName(@NotNull ExprParser.DataColumnNameContext ctx) {
        switch (mode) {
            case REGULAR: {
                int i = index1 + delta;
                return i>=0 && i<_ds1.getCount()
                        ? _ds1.getElementAt(i).getData(ctx.DATACOLUMNNAME().getText())
                        : null;
            }
            case JOIN: {
                // In a join, a leading AT token selects the second storage and index2; names
                // without it use the first storage and index1.
                if(ctx.start.getType() == ExprLexer.AT) {
                    int i = index2 + delta;
                    return i>=0 && i<_ds2.getCount()
                            ? _ds2.getElementAt(i).getData(ctx.DATACOLUMNNAME().getText())
                            : null;
                } else {
                    int i = index1 + delta;
                    return i>=0 && i<_ds1.getCount()
                            ? _ds1.getElementAt(i).getData(ctx.DATACOLUMNNAME().getText())
                            : null;
                }
            }
            // RAW mode does not use delta, so prev and next have no effect here.
            case RAW:
            default: {
                return o_raw.getData(ctx.DATACOLUMNNAME().getText());
            }
        }
    }

    /**
     * Resolves the row in the same way as visitDataColumnName, but reads the value with
     * getOMDataLocation instead of getData.
     */
    @Override
    public Object visitGeometryColumnName(@NotNull ExprParser.GeometryColumnNameContext ctx) {
        switch (mode) {
            case REGULAR: {
                int i = index1 + delta;
                return i>=0 && i<_ds1.getCount()
                        ? _ds1.getElementAt(i).getOMDataLocation(ctx.OMCOLUMNNAME().getText())
                        : null;
            }
            case JOIN: {
                if(ctx.start.getType() == ExprLexer.AT) {
                    int i = index2 + delta;
                    return i>=0 && i<_ds2.getCount()
                            ? _ds2.getElementAt(i).getOMDataLocation(ctx.OMCOLUMNNAME().getText())
                            : null;
                } else {
                    int i = index1 + delta;
                    return i>=0 && i<_ds1.getCount()
                            ? _ds1.getElementAt(i).getOMDataLocation(ctx.OMCOLUMNNAME().getText())
                            : null;
                }
            }
            case RAW:
            default: {
                return o_raw.getOMDataLocation(ctx.OMCOLUMNNAME().getText());
            }
        }
    }

    /**
     * Resolves the row in the same way as visitDataColumnName; callers cast the raw value to
     * String.
     */
    @Override
    public Object visitStringColumnName(@NotNull ExprParser.StringColumnNameContext ctx) {
        switch (mode) {
            case REGULAR: {
                int i = index1 + delta;
                return i>=0 && i<_ds1.getCount()
                        ? _ds1.getElementAt(i).getData(ctx.STRINGCOLUMNNAME().getText())
                        : null;
            }
            case JOIN: {
                if(ctx.start.getType() == ExprLexer.AT) {
                    int i = index2 + delta;
                    return i>=0 && i<_ds2.getCount()
                            ? _ds2.getElementAt(i).getData(ctx.STRINGCOLUMNNAME().getText())
                            : null;
                } else {
                    int i = index1 + delta;
                    return i>=0 && i<_ds1.getCount()
                            ? _ds1.getElementAt(i).getData(ctx.STRINGCOLUMNNAME().getText())
                            : null;
                }
            }
            case RAW:
            default: {
                return o_raw.getData(ctx.STRINGCOLUMNNAME().getText());
            }
        }
    }

    /**
     * Resolves the row in the same way as visitDataColumnName; callers cast the raw value to
     * Double.
     */
    @Override
    public Object visitNumericColumnName(@NotNull ExprParser.NumericColumnNameContext ctx) {
        switch (mode) {
            case REGULAR: {
                int i = index1 + delta;
                return i>=0 && i<_ds1.getCount()
                        ? _ds1.getElementAt(i).getData(ctx.NUMERICCOLUMNNAME().getText())
                        : null;
            }
            case JOIN: {
                if(ctx.start.getType() == ExprLexer.AT) {
                    int i = index2 + delta;
                    return i>=0 && i<_ds2.getCount()
                            ? _ds2.getElementAt(i).getData(ctx.NUMERICCOLUMNNAME().getText())
                            : null;
                } else {
                    int i = index1 + delta;
                    return i>=0 && i<_ds1.getCount()
                            ? _ds1.getElementAt(i).getData(ctx.NUMERICCOLUMNNAME().getText())
                            : null;
                }
            }
            case RAW:
            default: {
                return o_raw.getData(ctx.NUMERICCOLUMNNAME().getText());
            }
        }
    }

    /**
     * Resolves the row in the same way as visitDataColumnName; callers cast the raw value to
     * Integer.
     */
    @Override
    public Object visitIntegerColumnName(@NotNull ExprParser.IntegerColumnNameContext ctx) {
        switch (mode) {
            case REGULAR: {
                int i = index1 + delta;
                return i>=0 && i<_ds1.getCount()
                        ? _ds1.getElementAt(i).getData(ctx.INTCOLUMNNAME().getText())
                        : null;
            }
            case JOIN: {
                if(ctx.start.getType() == ExprLexer.AT) {
                    int i = index2 + delta;
                    return i>=0 && i<_ds2.getCount()
                            ? _ds2.getElementAt(i).getData(ctx.INTCOLUMNNAME().getText())
                            : null;
                } else {
                    int i = index1 + delta;
                    return i>=0 && i<_ds1.getCount()
                            ? _ds1.getElementAt(i).getData(ctx.INTCOLUMNNAME().getText())
                            : null;
                }
            }
            case RAW:
            default: {
                return o_raw.getData(ctx.INTCOLUMNNAME().getText());
            }
        }
    }

    /**
     * Resolves the row in the same way as visitDataColumnName; callers cast the raw value to
     * Boolean.
     */
    @Override
    public Object visitBooleanColumnName(@NotNull ExprParser.BooleanColumnNameContext ctx) {
        switch (mode) {
            case REGULAR: {
                int i = index1 + delta;
                return i>=0 && i<_ds1.getCount()
                        ? _ds1.getElementAt(i).getData(ctx.BOOLEANCOLUMNNAME().getText())
                        : null;
            }
            case JOIN: {
                if(ctx.start.getType() == ExprLexer.AT) {
                    int i = index2 + delta;
                    return i>=0 && i<_ds2.getCount()
                            ? _ds2.getElementAt(i).getData(ctx.BOOLEANCOLUMNNAME().getText())
                            : null;
                } else {
                    int i = index1 + delta;
                    return i>=0 && i<_ds1.getCount()
                            ? _ds1.getElementAt(i).getData(ctx.BOOLEANCOLUMNNAME().getText())
                            : null;
                }
            }
            case RAW:
            default: {
                return o_raw.getData(ctx.BOOLEANCOLUMNNAME().getText());
            }
        }
    }

    /* implicit cast */

    /* String <--> other */
    private String implicitNumericToString(Double d) {
        // Null stays null. Double.toString gives forms such as "2.5", "1.0E10" or "NaN".
        if(null == d) {
            return null;
        }
        return d.toString();
    }

    private String implicitIntegerToString(Integer d) {
        if(null == d) {
            return null;
        }
        return d.toString();
    }

    /**
     * Null input gives null and a parse failure gives NaN, so callers can tell missing from
     * not-a-number. Double.parseDouble also accepts surrounding whitespace and forms such as "1e3"
     * or "Infinity".
     */
    private Double implicitStringToNumeric(String s) {
        if(null == s) {
            return null;
        }
        // convert the string to double
        try {
            return Double.parseDouble(s);
        }
        // unparsable double give NaN
        catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Unlike the numeric parse, a failure here gives null: "12.5", "abc" and digits beyond the int
     * range all become null.
     */
    private Integer implicitStringToInteger(String s) {
        if(null == s) {
            return null;
        }
        // convert the string to integer
        try {
            return Integer.parseInt(s);
        }
        // unparsable integer give NULL
        catch (Exception e) {
            return null;
        }
    }

    /* Numeric <--> other */
    private Double implicitBooleanToNumeric(Boolean b) {
        // Lets booleans take part in arithmetic as 1.0 and 0.0 while keeping null as null.
        if(null == b) {
            return null;
        }
        return (b ? 1.0 : 0.0);
    }

    /**
     * Every int converts to double exactly, so widening never loses a value.
     */
    private Double implicitIntegerToNumeric(Integer i) {
        if(null == i) {
            return null;
        }
        return (double) i;
    }

    /* Boolean <--> other */
    private Boolean implicitNumericToBoolean(Double d) {
        // Any non-zero Double, including NaN and infinities, becomes true.
        if(null == d) {
            return null;
        }
        return d != 0;
    }

    /**
     * Null stays null, zero becomes false and any other int becomes true.
     */
    private Boolean implicitIntegerToBoolean(Integer d) {
        if(null == d) {
            return null;
        }
        return d != 0;
    }

    /* explicit cast */

    // Cast back to whatever
    /* String <--> other */
    private String explicitToString(Object o) {
        // Unlike the implicit casts, this accepts a value of any type and uses its own toString.
        if(null == o)
            return null; // oups
        return o.toString();
    }

    /**
     * Booleans become 1 or 0. Other values are parsed as a double by Util.parseDouble and then
     * converted by Util.toInt, so text such as "3.7" goes through the double path first.
     */
    private Integer explicitToInt(Object o) {
        if(null == o)
            return null; // oups
        if(o instanceof Boolean)
            return ((Boolean) o) ? 1 : 0;
        // Last Resort: try to parse as Double, then proceed
        return Util.toInt(Util.parseDouble(o));
    }

    /**
     * Booleans become 1.0 or 0.0, and every other non-null value is handed to Util.parseDouble.
     */
    private Double explicitToDouble(Object o) {
        if(null == o)
            return null; // oups
        if(o instanceof Boolean)
            return ((Boolean) o) ? 1.0 : 0.0;
        // Last Resort: try to parse as Double, then proceed
        return Util.parseDouble(o);
    }

    /**
     * Null gives false. Strings are true when they are not empty, so "0" and "false" are both
     * true. Numbers are true when not zero, and any other non-null type is true.
     */
    private Boolean explicitToBoolean(Object o) {
        if(null == o)
            return false; // oups
        if(o instanceof Boolean)
            return (Boolean) o;
        if(o instanceof Number)
            return ((Number) o).doubleValue() != 0;
        if(o instanceof String)
            return !((String) o).isEmpty(); // dubious, but this is a cast anyway, not an operation.
        return true; // By default, assume non-null means positive
    }

    /**
     * Turns an operand subtree into a Double based on its node class and type. INT expressions are
     * widened, booleans become 1.0 or 0.0, and strings are parsed, giving NaN on failure. Any
     * other node prints a message to standard error and gives null.
     */
    private Double getDoubleFromParseTree(ParseTree t) {
        if(t instanceof ExprParser.NumericExprContext
                && ((ExprParser.NumericExprContext) t).type == DataTable.BaseType.INT) {
            return implicitIntegerToNumeric((Integer) visit((ExprParser.NumericExprContext) t));

        } else if (t instanceof ExprParser.NumericExprContext) {
            return (Double) visit((ExprParser.NumericExprContext) t);

        } else if (t instanceof ExprParser.BooleanElemContext) {
            return implicitBooleanToNumeric((Boolean) visit((ExprParser.BooleanElemContext) t));

        } else if (t instanceof ExprParser.StringContext) {
            return implicitStringToNumeric((String) visit((ExprParser.StringContext) t));

        } else {
            System.err.println("ErrorBinaryOp: unkown left operand type (expected Numeric):" + t.getText());
            return null;
        }
    }

    /**
     * Accepts only numeric expressions whose type is INT. For any other node it prints to standard
     * error, and callers get null.
     */
    private Integer getIntegerFromParseTree(ParseTree t) {
        if(t instanceof ExprParser.NumericExprContext
                && ((ExprParser.NumericExprContext) t).type == DataTable.BaseType.INT) {
            return (Integer) visit((ExprParser.NumericExprContext) t);

        } else {
            System.err.println("ErrorBinaryOp: unkown left operand type (expected Numeric (int)):" + t.getText());
            return null;
        }
    }

    /**
     * Accepts boolean expressions directly and numeric nodes through the non-zero test. Any other
     * node is reported to standard error and gives null, which the AND/OR logic then passes on
     * like any other null.
     */
    private Boolean getBooleanFromParseTree(ParseTree t) {
        if(t instanceof ExprParser.BooleanExprContext) {
            return (Boolean) visit((ExprParser.BooleanExprContext) t);

        } else if(t instanceof ExprParser.NumericContext) {
            return implicitNumericToBoolean((Double) visit((ExprParser.NumericContext) t));

        } else {
            System.err.println("ErrorBinaryOp: unkown left operand type (excepted boolean):" + t.getText());
            return null;
        }
    }

    /**
     * Turns a comparison operand into a String. Values of data columns of any type are turned into
     * text with toString.
     */
    private String getStringFromParseTree(ParseTree t) {
        if(t instanceof ExprParser.StringContext) {
            return (String) visit((ExprParser.StringContext) t);

        } else if(t instanceof ExprParser.NumericExprContext
                && ((ExprParser.NumericExprContext) t).type == DataTable.BaseType.INT) {
            return implicitIntegerToString((Integer) visit((ExprParser.NumericExprContext) t));

        } else if(t instanceof ExprParser.NumericExprContext) {
            return implicitNumericToString((Double) visit((ExprParser.NumericExprContext) t));

        } else if(t instanceof ExprParser.DataColumnNameContext) {
            return explicitToString(visit((ExprParser.DataColumnNameContext) t));

        } else {
            System.err.println("ErrorBinaryOp: unkown left operand type (excepted String):" + t.getText());
            return null;
        }
    }

    /* *** * * * Precalculation cache **** * * */

    private synchronized void checkNumericCache(@NotNull ExprParser.NumericContext ctx) {
        // Intended to be atomic
        if(ctx.preCompData != null) {
            // Once built, the cache stays on the parse-tree node, so every later row evaluated
            // with the same tree reuses it. The method is synchronized on this visitor, so builds
            // are serialized only among callers that share this instance.
            return;
        }
        // Each case builds the cache for one function group and passes the token text to valueOf
        // to pick the function. Reaching the end means the token matched none of the cached
        // groups.
        switch (ctx.start.getType()) {
            case ExprLexer.Function_stat_n_to_n: {
                ctx.preCompData = computeCacheDoubleDouble(
                        Function.Function_stat_n_to_n.valueOf(ctx.getChild(0).getText())
                                .newPreComp(),
                        ctx);
                return;
            }
            case ExprLexer.Function_stat_n_i_to_n: {
                // The integer parameter comes from the node's INT token. Integer.parseInt throws
                // NumberFormatException if that text is not an int.
                ctx.preCompData = computeCacheDoubleDouble(
                        Function.Function_stat_n_i_to_n.valueOf(ctx.getChild(0).getText())
                                .newPreComp(Integer.parseInt(ctx.INT().getText())),
                        ctx);
                return;
            }
            case ExprLexer.Function_rank_s_to_n: {
                ctx.preCompData = computeCacheStringDouble(
                        Function.Function_rank_s_to_n.valueOf(ctx.getChild(0).getText())
                                .newPreComp(),
                        ctx);
                return;
            }
            // This case only creates the cache object and does not scan any rows.
            case ExprLexer.Function_rank_o_to_n: {
                // NOTE: objects have no "null" value, implicit cast here is a bit dubious.
                ctx.preCompData = Function.Function_rank_o_to_n.valueOf(ctx.getChild(0).getText())
                                .newPreComp();
                return;
            }
            case ExprLexer.Function_rank_n_to_n: {
                ctx.preCompData = computeCacheDoubleDouble(
                        Function.Function_rank_n_to_n.valueOf(ctx.getChild(0).getText())
                                .newPreComp(),
                        ctx);
                return;
            }
            case ExprLexer.Function_classif: {
                ctx.preCompData = computeCacheDoubleDouble(
                        Function.Function_classif.valueOf(ctx.getChild(0).getText())
                                .newPreComp(Integer.parseInt(ctx.INT().getText())),
                        ctx);
                return;
            }
            // The constant class bounds come from the literal children: the numeric ones when
            // there are no string children, and the string ones otherwise. They are evaluated
            // once, when the cache is built, not for each row.
            case ExprLexer.Function_classif_const: {
                if(ctx.string().isEmpty()) {
                    ctx.preCompData = Function.Function_classif_const.valueOf(ctx.getChild(0).getText())
                            .newPreComp(makeArgsFromNumericExpr(ctx.numericExpr()));
                } else {
                    ctx.preCompData = Function.Function_classif_const.valueOf(ctx.getChild(0).getText())
                            .newPreComp(makeArgsFromString(ctx.string()));
                }
                return;
            }
            default: {
                break;
            }
        }
        // This is not supposed to happen.
        assert false;
    }

    /**
     * Fills the cache by evaluating the node's first implicitNumeric child, and its first object
     * child if present, on every row of the first storage, or on every row pair in JOIN mode. A
     * separate visitor is used so that this visitor's indices and delta are left alone; the scan
     * runs at delta 0, so each row is read as itself.
     */
    private Function.preComp<Double, Double> computeCacheDoubleDouble(
            Function.preComp<Double, Double> preComp,
            @NotNull ExprParser.NumericContext ctx) {
        MyExprVisitor visitor = new MyExprVisitor(_ds1, _ds2);
        // Precompute all the cache values
        switch (mode) {
            case REGULAR:
                for(int i=0; i<_ds1.getCount(); ++i) {
                    visitor.set_index(i);
                    Double value = (Double) visitor.visit(ctx.implicitNumeric(0));
                    Object subclass = null == ctx.object(0) ? null : visitor.visit(ctx.object(0));
                    preComp.add(value, subclass);
                }
                break;
            // A join scans the full cross product with i in the outer loop. For example, 3 rows in
            // _ds1 and 4 rows in _ds2 give 12 add calls.
            case JOIN:
                for(int i=0; i<_ds1.getCount(); ++i) {
                    for(int j=0; j<_ds2.getCount(); ++j) {
                        visitor.set_index(i, j);
                        Double value = (Double) visitor.visit(ctx.implicitNumeric(0));
                        Object subclass = null == ctx.object(0) ? null : visitor.visit(ctx.object(0));
                        preComp.add(value, subclass);
                    }
                }
                break;
            // RAW mode has no rows to scan, so finish runs on a cache that received no values.
            case RAW:
            default: {
                // This is not supposed to happen.
                assert false;
            }
        }
        // finish is called once, after every add call for the scan.
        preComp.finish();
        return preComp;
    }

    /**
     * Scans the rows in the same way as computeCacheDoubleDouble, but the value is the first
     * implicitString child, so the keys are Strings.
     */
    private Function.preComp<String, Double> computeCacheStringDouble(
            Function.preComp<String, Double> preComp,
            @NotNull ExprParser.NumericContext ctx) {
        MyExprVisitor visitor = new MyExprVisitor(_ds1, _ds2);
        // Precompute all the cache values
        switch (mode) {
            case REGULAR:
                for(int i=0; i<_ds1.getCount(); ++i) {
                    visitor.set_index(i);
                    String value = (String) visitor.visit(ctx.implicitString(0));
                    Object subclass = null == ctx.object(0) ? null : visitor.visit(ctx.object(0));
                    preComp.add(value, subclass);
                }
                break;
            case JOIN:
                for(int i=0; i<_ds1.getCount(); ++i) {
                    for(int j=0; j<_ds2.getCount(); ++j) {
                        visitor.set_index(i, j);
                        String value = (String) visitor.visit(ctx.implicitString(0));
                        Object subclass = null == ctx.object(0) ? null : visitor.visit(ctx.object(0));
                        preComp.add(value, subclass);
                    }
                }
                break;
            case RAW:
            default: {
                // This is not supposed to happen.
                assert false;
            }
        }
        preComp.finish();
        return preComp;
    }

    /* ************** Eval macrostring ***************************** */

    /* Usage: set expression AND MyExprVisitor ready to perform accordingly, then visit*/
    private Object computeEval(String s) {
        // WARNING: this is a sub-parse of whatever expression was previously parsed.

        // parse the expression
        MyExprVisitor visitor = new MyExprVisitor(_ds1, _ds2);
        // Parses the text s as a new expression and evaluates it on the current row. Parse errors
        // are collected by MyErrorListener, and any reported error is returned as a message string
        // instead of a value. Evaluation happens only in REGULAR mode, on row index1, through a
        // fresh visitor whose delta is 0.
        MyErrorListener listener;
        ExprParser.MainContext treeExpr;
        try {
            // The text is read again as UTF-8 bytes. The table models passed to the lexer and
            // parser let them resolve column names of both storages.
            ExprLexer lexer = new ExprLexer(
                    new ANTLRInputStream(new ByteArrayInputStream(s.getBytes("UTF-8"))),
                    _ds1.getDefaultDataTableModel(),
                    _ds2 == null ? null
                            : _ds2.getDefaultDataTableModel());

            // create a parser
            ExprParser parser = new ExprParser(
                    new CommonTokenStream(lexer),
                    _ds1 != null ? _ds1.getDefaultDataTableModel() : null,
                    _ds2 != null ? _ds2.getDefaultDataTableModel() : null);
            listener = new MyErrorListener();
            // The default listeners are removed before this one is added, so syntax errors are
            // reported only through getErrMsg.
            parser.removeErrorListeners();
            parser.addErrorListener(listener);
            treeExpr = parser.main();
        } catch (IOException e) {
            // An IOException from the encoding lookup or from reading the stream is returned as a
            // message string, which becomes the expression's value.
            return "Error in eval for "+s+" (Cause: "+e.toString()+")";
        }

        if(listener.getErrMsg() != null) {
            return " Invalid expression "+s+"("+listener.getErrMsg()+")";

        } else {
            switch (mode) {
                case REGULAR: {
                    visitor.set_index(index1);
                    return visitor.visit(treeExpr);
                }
                case JOIN:
                case RAW:
                default: {
                    // This is not supposed to happen.
                    assert false;
                }
            }
        }
        // Reached only when the mode is not REGULAR and assertions are turned off.
        return null;
    }

    // Just some (NON optimized) trivial padding
    private String[] makeArgsFromStringCtx(List<ExprParser.ImplicitStringContext> list) {
        // Each child is evaluated in list order with this visitor, so the current row and delta
        // apply to every argument.
        ExprParser.ImplicitStringContext[] args_AST = new ExprParser.ImplicitStringContext[list.size()];
        args_AST = list.toArray(args_AST);
        int argc = args_AST.length;
        String[] args = new String[argc];
        for(int i=0; i<argc; ++i) {
            args[i] = (String) visit(args_AST[i]);
        }
        return args;
    }

    /**
     * Evaluates each object child in list order on the current row and keeps the values untyped.
     */
    private Object[] makeArgsFromObjectCtx(List<ExprParser.ObjectContext> list) {
        ExprParser.ObjectContext[] args_AST = new ExprParser.ObjectContext[list.size()];
        args_AST = list.toArray(args_AST);
        int argc = args_AST.length;
        Object[] args = new Object[argc];
        for(int i=0; i<argc; ++i) {
            args[i] = visit(args_AST[i]);
        }
        return args;
    }

    /**
     * Evaluates each numeric child in list order on the current row. The casts assume that each
     * child gives a Double or null.
     */
    private Double[] makeArgsFromExprCtx(List<ExprParser.ImplicitNumericContext> list) {
        ExprParser.ImplicitNumericContext[] args_AST = new ExprParser.ImplicitNumericContext[list.size()];
        args_AST = list.toArray(args_AST);
        int argc = args_AST.length;
        Double[] args = new Double[argc];
        for(int i=0; i<argc; ++i) {
            args[i] = (Double) visit(args_AST[i]);
        }
        return args;
    }

    // It is of interest to note that generic NumbericExpr and String inputs are NOT ImplicitNumeric or ImplicitString, resp., but assimilated as (subset of) Object !
    // Note that this is NOT cached, DO NOT abuse this method !

    private Double[] makeArgsFromNumericExpr(List<ExprParser.NumericExprContext> list) {
        // An out-of-range index is set, so the values do not depend on the current row.
        ArrayList<Double> args = new ArrayList<>();
        // Row -99999 lies outside every storage, so a column reference inside a constant reads
        // null. Each result then goes through Util.parseDouble, whatever its runtime type.
        MyExprVisitor visitor = new MyExprVisitor(_ds1, _ds2);
        visitor.set_index(-99999);
        for (ExprParser.NumericExprContext arg : list) {
            Double res = Util.parseDouble(visitor.visit(arg));
            args.add(res);
        }
        return args.toArray(new Double[args.size()]);
    }

    private String[] makeArgsFromString(List<ExprParser.StringContext> list) {
        // An out-of-range index is set, so the values do not depend on the current row.
        ArrayList<String> args = new ArrayList<>();
        // Works like makeArgsFromNumericExpr but for strings. The results are cast to String, so
        // each constant must evaluate to a String or null.
        MyExprVisitor visitor = new MyExprVisitor(_ds1, _ds2);
        visitor.set_index(-99999);
        for (ExprParser.StringContext arg : list) {
            String res =  (String) visitor.visit(arg);
            args.add(res);
        }
        return args.toArray(new String[args.size()]);
    }
}
