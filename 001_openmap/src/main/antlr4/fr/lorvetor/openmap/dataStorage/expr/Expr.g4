/*
 * Expression language of the expression data storages (added columns, joins, request
 * filters, values of contours...): ANTLR 4 grammar of ExprLexer and ExprParser.
 *
 * The listener and the visitor, ExprListener, ExprVisitor, ExprBaseListener and
 * ExprBaseVisitor, are kept in 001's sources, so the rule names, the #labels of the
 * alternatives and thus the context classes below must stay as they are: generated with
 * -listener -visitor, this grammar gives the same four files (same methods), and only
 * ExprLexer and ExprParser need compiling. Keep -visitor on: without it the contexts have
 * no accept(), and MyExprVisitor.visit(tree) would return null for every expression
 * (-listener gives them enterRule/exitRule for ExprListener). MyExprVisitor evaluates the
 * trees, with Function.
 *
 * The language
 *  - numbers: 12 (integer), 1.5 .5 1e3 2.5E-2 (decimal); strings: "text" or 'text'
 *    (escapes \" \' \\ \n \t, any other backslash is kept: "\d+" is the regular expression \d+);
 *    booleans: true false;
 *  - columns: a name (letters, digits, _ and $, or any text between back ticks: `Pop 2010`).
 *    Its type comes from the data table models given to the lexer: a geometry column, or a
 *    data column that is an integer, a decimal number, a string, a boolean, or of another
 *    type (use it through a cast: double(x), int(x), string(x), boolean(x), isnull(x), or
 *    compare it). A name that holds a '/' (LAT/LON) is read whole only if it is a column
 *    name: elsewhere a/b is a division. In a join, DS1.name and DS2.name (or @name) read
 *    the first and the second data storage;
 *  - operators: + - * / // (integral quotient) % and unary + -; comparisons < > <= >= = <>
 *    != and == (compares as strings); and, or, not (also && || !); parentheses;
 *  - functions and key words, in any case: if(b, x, y), prev(e), next(e) (e at the
 *    previous/next row), eval(column) (evaluates the expression held by a string column),
 *    the casts int() double() string() boolean() isnull(), and the functions of Function:
 *    abs(x), atan2(y, x), round(x), st_area(geom), makePoint(lat, lon), concat(s1, s2...),
 *    printf(format, e1...), year("01/02/2003", "dd/MM/yyyy"), min(e[, group]),
 *    percentile(e, n[, group]), cl_quantile(e, nbClasses[, group]), cl_custom(e, v1, v2...),
 *    rank(e[, group]), seq_rank(e[, group]), cl_discrete(s[, group])...;
 *  - comments: /* ... *\/ and # up to the end of the line.
 *
 * Samples: pop / area * 1000     if(pop > 1000, "town", "village")     not isnull(name)
 *          concat(upper, " ", `code INSEE`)     st_area(centroid(the_geom)) > 0
 *          pop - prev(pop)     cl_quantile(pop, 5)     DS1.code = DS2.code
 *
 * The package comes from the folder (fr/lorvetor/openmap/dataStorage/expr) through the
 * antlr4-maven-plugin.
 */
grammar Expr;

tokens {
    DATACOLUMNNAME, OMCOLUMNNAME, STRINGCOLUMNNAME, NUMERICCOLUMNNAME, INTCOLUMNNAME,
    BOOLEANCOLUMNNAME,
    IF, TRUE, FALSE, AND, OR, NOT, EVAL, ARR_PREV, ARR_NEXT,
    CAST_EXPLICIT_BOOLEAN, CAST_EXPLICIT_INT, CAST_EXPLICIT_DOUBLE, CAST_EXPLICIT_STRING,
    Function_n_n_to_n, Function_n_to_n, Function_n1or2_to_n,
    Function_g_to_n, Function_g_g_to_b, Function_g_g_to_n,
    Function_g_g_to_g, Function_n_n_to_g, Function_g_to_g, Function_g_n_to_g, Function_g_n_n_to_g,
    Function_s_to_n, Function_s_to_s, Function_n_to_s, Function_s_splus_to_s,
    Function_s_oplus_to_s, Function_n_splus_to_s, Function_s_n_to_s, Function_s_n1or2_to_s,
    Function_s_s_n_to_s, Function_s_s_to_b, Function_s_s_to_n,
    Function_stat_n_to_n, Function_stat_n_i_to_n, Function_classif, Function_classif_const,
    Function_rank_n_to_n, Function_rank_s_to_n, Function_rank_o_to_n
}

@parser::header {
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.dataTypes.TUndefined;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;

import java.util.Arrays;
}

@parser::members {
    /** the data table models of the first and of the second (join) data storages */
    private DataTableModel dataTableModel1 = null;
    private DataTableModel dataTableModel2 = null;

    /** depth of the statistical aggregates whose argument is being parsed */
    private int aggregateDepth = 0;

    /** whether a column is read outside of any statistical aggregate */
    private boolean columnReadOutOfAggregate = false;

    public ExprParser(TokenStream input, DataTableModel dataTableModel1,
            DataTableModel dataTableModel2) {
        this(input);
        this.dataTableModel1 = dataTableModel1;
        this.dataTableModel2 = dataTableModel2;
        _interp = new PrecedenceAwareATNSimulator(this);
    }

    /*
     * Prediction: choosing between numericExpr and booleanExpr (content, object, implicit*,
     * comparisons...) reads on through a whole numericExpr. There ANTLR 4.5 takes the
     * precedence predicates of the left recursive rules of the rules that it enters for
     * true, so that every grouping of the operators is tried: the time grows exponentially
     * with the number of operators mixing two levels (pop + n * 1 + n * 2 ...). This
     * simulator evaluates such a predicate against the precedence of the invocation, known
     * from the return state, and drops the groupings that parsing would refuse: prediction
     * becomes linear again. It keeps its own DFA cache.
     */

    /** for each ATN state that follows a rule reference: the precedence of the reference */
    private static int[] invocationPrecedence;
    private static DFA[] precedenceAwareDecisionToDFA;

    private static synchronized void initPrecedenceAwarePrediction() {
        if (invocationPrecedence != null) {
            return;
        }
        int[] precedence = new int[_ATN.states.size()];
        Arrays.fill(precedence, -1);
        for (ATNState state : _ATN.states) {
            if (state == null) {
                continue;
            }
            for (int i = 0; i < state.getNumberOfTransitions(); i++) {
                Transition t = state.transition(i);
                if (t instanceof RuleTransition) {
                    RuleTransition rt = (RuleTransition) t;
                    precedence[rt.followState.stateNumber] = rt.precedence;
                }
            }
        }
        DFA[] dfa = new DFA[_ATN.getNumberOfDecisions()];
        for (int i = 0; i < dfa.length; i++) {
            dfa[i] = new DFA(_ATN.getDecisionState(i), i);
        }
        precedenceAwareDecisionToDFA = dfa;
        invocationPrecedence = precedence;
    }

    private static final class PrecedenceAwareATNSimulator extends ParserATNSimulator {
        PrecedenceAwareATNSimulator(Parser parser) {
            super(parser, _ATN, precedenceAwareDFA(), new PredictionContextCache());
        }

        private static DFA[] precedenceAwareDFA() {
            initPrecedenceAwarePrediction();
            return precedenceAwareDecisionToDFA;
        }

        @Override
        public ATNConfig precedenceTransition(ATNConfig config, PrecedencePredicateTransition pt,
                boolean collectPredicates, boolean inContext, boolean fullCtx) {
            PredictionContext context = config.context;
            if (!inContext && context != null && !context.isEmpty()) {
                // the predicate fails on every path: the current rule was invoked with a
                // higher precedence than the operator
                boolean fails = true;
                for (int i = 0; i < context.size() && fails; i++) {
                    int returnState = context.getReturnState(i);
                    fails = returnState != PredictionContext.EMPTY_RETURN_STATE
                            && returnState >= 0 && returnState < invocationPrecedence.length
                            && invocationPrecedence[returnState] > pt.precedence;
                }
                if (fails) {
                    return null;
                }
            }
            return super.precedenceTransition(config, pt, collectPredicates, inContext, fullCtx);
        }
    }

    public DataTableModel getDataTableModel1() {
        return dataTableModel1;
    }

    public DataTableModel getDataTableModel2() {
        return dataTableModel2;
    }

    private void startExpression() {
        aggregateDepth = 0;
        columnReadOutOfAggregate = false;
    }

    private void columnRead() {
        if (aggregateDepth <= 0) {
            columnReadOutOfAggregate = true;
        }
    }

    /** type of an infix operation: integral when both operands are, except for / */
    private static DataTable.BaseType infixType(DataTable.BaseType left, Token op,
            DataTable.BaseType right) {
        return left == DataTable.BaseType.INT && right == DataTable.BaseType.INT
                && op != null && op.getType() != DIV
                ? DataTable.BaseType.INT : DataTable.BaseType.NUMERIC;
    }
}

@lexer::header {
import fr.lorvetor.openmap.dataStorage.DataTable;
import fr.lorvetor.openmap.dataStorage.dataTypes.DataType;
import fr.lorvetor.openmap.dataStorage.expr.gui.TokenFormat;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.text.AttributeSet;

import org.antlr.v4.runtime.misc.Interval;
}

@lexer::members {
    /*
     * The token types of the tokens{} section: in a combined grammar ANTLR gives them to the
     * parser only, and the lexer sets them (setType) to the names it reads.
     */
    public static final int DATACOLUMNNAME = ExprParser.DATACOLUMNNAME;
    public static final int OMCOLUMNNAME = ExprParser.OMCOLUMNNAME;
    public static final int STRINGCOLUMNNAME = ExprParser.STRINGCOLUMNNAME;
    public static final int NUMERICCOLUMNNAME = ExprParser.NUMERICCOLUMNNAME;
    public static final int INTCOLUMNNAME = ExprParser.INTCOLUMNNAME;
    public static final int BOOLEANCOLUMNNAME = ExprParser.BOOLEANCOLUMNNAME;
    public static final int IF = ExprParser.IF;
    public static final int TRUE = ExprParser.TRUE;
    public static final int FALSE = ExprParser.FALSE;
    public static final int AND = ExprParser.AND;
    public static final int OR = ExprParser.OR;
    public static final int NOT = ExprParser.NOT;
    public static final int EVAL = ExprParser.EVAL;
    public static final int ARR_PREV = ExprParser.ARR_PREV;
    public static final int ARR_NEXT = ExprParser.ARR_NEXT;
    public static final int CAST_EXPLICIT_BOOLEAN = ExprParser.CAST_EXPLICIT_BOOLEAN;
    public static final int CAST_EXPLICIT_INT = ExprParser.CAST_EXPLICIT_INT;
    public static final int CAST_EXPLICIT_DOUBLE = ExprParser.CAST_EXPLICIT_DOUBLE;
    public static final int CAST_EXPLICIT_STRING = ExprParser.CAST_EXPLICIT_STRING;
    public static final int Function_n_n_to_n = ExprParser.Function_n_n_to_n;
    public static final int Function_n_to_n = ExprParser.Function_n_to_n;
    public static final int Function_n1or2_to_n = ExprParser.Function_n1or2_to_n;
    public static final int Function_g_to_n = ExprParser.Function_g_to_n;
    public static final int Function_g_g_to_b = ExprParser.Function_g_g_to_b;
    public static final int Function_g_g_to_n = ExprParser.Function_g_g_to_n;
    public static final int Function_g_g_to_g = ExprParser.Function_g_g_to_g;
    public static final int Function_n_n_to_g = ExprParser.Function_n_n_to_g;
    public static final int Function_g_to_g = ExprParser.Function_g_to_g;
    public static final int Function_g_n_to_g = ExprParser.Function_g_n_to_g;
    public static final int Function_g_n_n_to_g = ExprParser.Function_g_n_n_to_g;
    public static final int Function_s_to_n = ExprParser.Function_s_to_n;
    public static final int Function_s_to_s = ExprParser.Function_s_to_s;
    public static final int Function_n_to_s = ExprParser.Function_n_to_s;
    public static final int Function_s_splus_to_s = ExprParser.Function_s_splus_to_s;
    public static final int Function_s_oplus_to_s = ExprParser.Function_s_oplus_to_s;
    public static final int Function_n_splus_to_s = ExprParser.Function_n_splus_to_s;
    public static final int Function_s_n_to_s = ExprParser.Function_s_n_to_s;
    public static final int Function_s_n1or2_to_s = ExprParser.Function_s_n1or2_to_s;
    public static final int Function_s_s_n_to_s = ExprParser.Function_s_s_n_to_s;
    public static final int Function_s_s_to_b = ExprParser.Function_s_s_to_b;
    public static final int Function_s_s_to_n = ExprParser.Function_s_s_to_n;
    public static final int Function_stat_n_to_n = ExprParser.Function_stat_n_to_n;
    public static final int Function_stat_n_i_to_n = ExprParser.Function_stat_n_i_to_n;
    public static final int Function_classif = ExprParser.Function_classif;
    public static final int Function_classif_const = ExprParser.Function_classif_const;
    public static final int Function_rank_n_to_n = ExprParser.Function_rank_n_to_n;
    public static final int Function_rank_s_to_n = ExprParser.Function_rank_s_to_n;
    public static final int Function_rank_o_to_n = ExprParser.Function_rank_o_to_n;

    /** the data table models of the first and of the second (join) data storages */
    private DataTableModel dataTableModel1 = null;
    private DataTableModel dataTableModel2 = null;

    /** the styles of the tokens read so far, for the expression editor */
    private final List<TokenFormat> tokenFormatList = new ArrayList<TokenFormat>();

    /** the data storage named by the prefix just read: 0 none, 1 "DS1.", 2 "DS2." */
    private int columnPrefix = 0;

    public ExprLexer(CharStream input, DataTableModel dataTableModel1,
            DataTableModel dataTableModel2) {
        this(input);
        this.dataTableModel1 = dataTableModel1;
        this.dataTableModel2 = dataTableModel2;
    }

    /**
     * The styles of the tokens, filled while the tokens are read (that is, while parsing):
     * the list is the same object all along.
     */
    public List<TokenFormat> getTokenFormatList() {
        return tokenFormatList;
    }

    /**
     * @param line a line number, starting at 0
     * @return the index in the whole text of the first character of that line
     */
    public int getLinePos(int line) {
        if (line <= 0 || _input == null || _input.size() == 0) {
            return 0;
        }
        String text = _input.getText(Interval.of(0, _input.size() - 1));
        int pos = 0;
        for (int l = 0; l < line; l++) {
            int eol = text.indexOf('\n', pos);
            if (eol < 0) {
                return text.length();
            }
            pos = eol + 1;
        }
        return pos;
    }

    /**
     * @param name a function name or a key word (the callers give it in upper case)
     * @return the token type of that function or key word, or -1 if it is none
     */
    public static int getFunctionType(String name) {
        if (name == null) {
            return -1;
        }
        String n = name.toUpperCase(Locale.ROOT);
        switch (n) {
        case "IF": return IF;
        case "TRUE": return TRUE;
        case "FALSE": return FALSE;
        case "AND": return AND;
        case "OR": return OR;
        case "NOT": return NOT;
        case "EVAL": return EVAL;
        case "PREV": return ARR_PREV;
        case "NEXT": return ARR_NEXT;
        case "ISNULL":
        case "BOOLEAN": return CAST_EXPLICIT_BOOLEAN;
        case "INT": return CAST_EXPLICIT_INT;
        case "DOUBLE": return CAST_EXPLICIT_DOUBLE;
        case "STRING": return CAST_EXPLICIT_STRING;
        default: break;
        }
        if (Function.isFunction_n_n_to_n(n)) return Function_n_n_to_n;
        if (Function.isFunction_n_to_n(n)) return Function_n_to_n;
        if (Function.isFunction_n1or2_to_n(n)) return Function_n1or2_to_n;
        if (Function.isFunction_g_to_n(n)) return Function_g_to_n;
        if (Function.isFunction_g_g_to_b(n)) return Function_g_g_to_b;
        if (Function.isFunction_g_g_to_n(n)) return Function_g_g_to_n;
        if (Function.isFunction_g_g_to_g(n)) return Function_g_g_to_g;
        if (Function.isFunction_n_n_to_g(n)) return Function_n_n_to_g;
        if (Function.isFunction_g_to_g(n)) return Function_g_to_g;
        if (Function.isFunction_g_n_to_g(n)) return Function_g_n_to_g;
        if (Function.isFunction_g_n_n_to_g(n)) return Function_g_n_n_to_g;
        if (Function.isFunction_s_to_n(n)) return Function_s_to_n;
        if (Function.isFunction_s_to_s(n)) return Function_s_to_s;
        if (Function.isFunction_n_to_s(n)) return Function_n_to_s;
        if (Function.isFunction_s_splus_to_s(n)) return Function_s_splus_to_s;
        if (Function.isFunction_s_oplus_to_s(n)) return Function_s_oplus_to_s;
        if (Function.isFunction_n_splus_to_s(n)) return Function_n_splus_to_s;
        if (Function.isFunction_s_n_to_s(n)) return Function_s_n_to_s;
        if (Function.isFunction_s_n1or2_to_s(n)) return Function_s_n1or2_to_s;
        if (Function.isFunction_s_s_n_to_s(n)) return Function_s_s_n_to_s;
        if (Function.isFunction_s_s_to_b(n)) return Function_s_s_to_b;
        if (Function.isFunction_s_s_to_n(n)) return Function_s_s_to_n;
        if (Function.isFunction_stat_n_to_n(n)) return Function_stat_n_to_n;
        if (Function.isFunction_stat_n_i_to_n(n)) return Function_stat_n_i_to_n;
        if (Function.isFunction_classif(n)) return Function_classif;
        if (Function.isFunction_classif_const(n)) return Function_classif_const;
        if (Function.isFunction_rank_n_to_n(n)) return Function_rank_n_to_n;
        if (Function.isFunction_rank_s_to_n(n)) return Function_rank_s_to_n;
        if (Function.isFunction_rank_o_to_n(n)) return Function_rank_o_to_n;
        return -1;
    }

    private static boolean isCast(int type) {
        return type == CAST_EXPLICIT_BOOLEAN || type == CAST_EXPLICIT_INT
                || type == CAST_EXPLICIT_DOUBLE || type == CAST_EXPLICIT_STRING;
    }

    private static AttributeSet styleOf(int type) {
        switch (type) {
        case CAST_EXPLICIT_BOOLEAN:
        case CAST_EXPLICIT_INT:
        case CAST_EXPLICIT_DOUBLE:
        case CAST_EXPLICIT_STRING:
            return TokenFormat.conv_style;
        case ARR_PREV:
        case ARR_NEXT:
            return TokenFormat.col_mod_style;
        case Function_stat_n_to_n:
        case Function_stat_n_i_to_n:
        case Function_rank_n_to_n:
        case Function_rank_o_to_n:
            return TokenFormat.stat_style;
        case Function_classif:
        case Function_classif_const:
        case Function_rank_s_to_n:
            return TokenFormat.classif_style;
        default:
            return TokenFormat.keyword_style;
        }
    }

    private void addFormat(int start, int length, AttributeSet style) {
        if (length > 0 && style != null) {
            tokenFormatList.add(new TokenFormat(start, length, style));
        }
    }

    /** styles the whole current token */
    private void addFormat(AttributeSet style) {
        addFormat(_tokenStartCharIndex, getCharIndex() - _tokenStartCharIndex, style);
    }

    private DataTableModel currentModel() {
        return columnPrefix == 2 ? dataTableModel2 : dataTableModel1;
    }

    /** whether name is a data or geometry column of the data storage in use */
    private boolean isColumnName(String name) {
        DataTableModel model = currentModel();
        return model != null && (model.getIndexForColumnName(name) >= 0
                || model.getIndexForOMColumnName(name) >= 0);
    }

    /**
     * Gives its type, text and style to a name: a key word or a function (in any case, not
     * after a "DS1."/"DS2." prefix nor between back ticks), otherwise a column, typed from
     * the data table model.
     *
     * @param name the name, without its back ticks
     * @param quoted whether it was written between back ticks
     */
    private void classifyName(String name, boolean quoted) {
        int prefix = columnPrefix;
        if (!quoted && prefix == 0) {
            int type = getFunctionType(name);
            if (type != -1) {
                setType(type);
                if (isCast(type)) {
                    // MyExprVisitor tells isnull from boolean by the lower case text
                    setText(name.toLowerCase(Locale.ROOT));
                } else if (type >= Function_n_n_to_n && type <= Function_rank_o_to_n) {
                    // the text is the name of the constant of the Function enum
                    setText(name.toUpperCase(Locale.ROOT));
                }
                addFormat(styleOf(type));
                return;
            }
        }
        DataTableModel model = currentModel();
        columnPrefix = 0;
        int type = DATACOLUMNNAME;
        AttributeSet style = TokenFormat.unkown_datacol_style;
        if (model != null) {
            int index = model.getIndexForColumnName(name);
            if (index >= 0) {
                style = TokenFormat.datacol_style;
                DataType dataType = model.getColumnType(index);
                DataTable.BaseType baseType = dataType == null ? null : dataType.getBaseType();
                if (baseType != null) {
                    switch (baseType) {
                    case INT: type = INTCOLUMNNAME; break;
                    case NUMERIC: type = NUMERICCOLUMNNAME; break;
                    case STRING: type = STRINGCOLUMNNAME; break;
                    case BOOLEAN: type = BOOLEANCOLUMNNAME; break;
                    default: type = DATACOLUMNNAME; break;
                    }
                }
            } else if (model.getIndexForOMColumnName(name) >= 0) {
                type = OMCOLUMNNAME;
                style = TokenFormat.omcol_style;
            }
        }
        setType(type);
        setText(name);
        if (quoted) {
            int start = _tokenStartCharIndex;
            int length = getCharIndex() - start;
            addFormat(start, 1, TokenFormat.quote_style);
            addFormat(start + 1, length - 2, style);
            addFormat(start + length - 1, 1, TokenFormat.quote_style);
        } else {
            addFormat(style);
        }
    }

    private static boolean fitsInInt(String digits) {
        try {
            Integer.parseInt(digits);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** the text of a string literal, without its quotes and with its escapes replaced */
    private static String unquote(String literal) {
        StringBuilder b = new StringBuilder(literal.length());
        for (int i = 1; i < literal.length() - 1; i++) {
            char c = literal.charAt(i);
            if (c == '\\' && i + 1 < literal.length() - 1) {
                char e = literal.charAt(i + 1);
                switch (e) {
                case '"': case '\'': case '\\': b.append(e); i++; continue;
                case 'n': b.append('\n'); i++; continue;
                case 't': b.append('\t'); i++; continue;
                default: break;
                }
            }
            b.append(c);
        }
        return b.toString();
    }
}

/*
 * Parser
 */

/** an expression of any type */
main returns [DataType type, boolean exprValueDependsOnRow]
@init { startExpression(); }
@after { $exprValueDependsOnRow = columnReadOutOfAggregate; }
    : content EOF { $type = $content.type; }
    ;

/** a boolean expression (filters) */
mainBoolean returns [DataType type]
@init { startExpression(); }
    : implicitBoolean EOF { $type = DataType.tBoolean; }
    ;

content returns [DataType type]
    : string        { $type = DataType.tString; }
    | numericExpr   { $type = $numericExpr.type == DataTable.BaseType.INT
                              ? DataType.tInt : DataType.tNumeric; }
    | booleanExpr   { $type = DataType.tBoolean; }
    | geometry      { $type = DataType.tGeom; }
    | EVAL PARENTHESYSOPEN stringColumnName PARENTHESYSCLOSE { $type = TUndefined.tUndefined; }
    ;

/** an argument of any type, given as it is */
object
    : numericExpr
    | string
    | booleanExpr
    | geometry
    | dataColumnName
    ;

/* implicit conversions of the arguments */

implicitNumeric
    : numericExpr   #numericToNumeric
    | booleanExpr   #booleanToNumeric
    | string        #stringToNumeric
    ;

implicitBoolean
    : booleanExpr   #booleanToBoolean
    | numericExpr   #numericToBoolean
    ;

implicitString
    : string        #stringToString
    | numericExpr   #numericToString
    ;

booleanExpr
    : NOT booleanExpr                                                       #booleanNot
    | numericExpr op=(LT | GT | LTE | GTE | EQ | NEQ | NOTEQ) numericExpr   #booleanNumericComp
    | (string | numericExpr | dataColumnName)
      op=(LT | GT | LTE | GTE | EQ | EQS | NEQ | NOTEQ)
      (string | numericExpr | dataColumnName)                               #booleanStringComp
    | booleanElem                                                           #booleanOnly
    | booleanExpr AND booleanExpr                                           #booleanAnd
    | booleanExpr OR booleanExpr                                            #booleanOr
    ;

booleanElem
    : TRUE
    | FALSE
    | PARENTHESYSOPEN booleanExpr PARENTHESYSCLOSE
    | (ARR_PREV | ARR_NEXT) PARENTHESYSOPEN booleanExpr PARENTHESYSCLOSE
    | Function_g_g_to_b PARENTHESYSOPEN geometry COMMA geometry PARENTHESYSCLOSE
    | Function_s_s_to_b PARENTHESYSOPEN implicitString COMMA implicitString PARENTHESYSCLOSE
    | CAST_EXPLICIT_BOOLEAN PARENTHESYSOPEN object? PARENTHESYSCLOSE
    | booleanColumnName
    ;

/** a number, typed INT (integral) or NUMERIC */
numericExpr returns [DataTable.BaseType type]
    : (PLUS | WIGGLE) e=numericExpr                         { $type = $e.type; }    #numericUnary
    | PARENTHESYSOPEN e=numericExpr PARENTHESYSCLOSE        { $type = $e.type; }    #numericParen
    | (ARR_PREV | ARR_NEXT) PARENTHESYSOPEN e=numericExpr PARENTHESYSCLOSE
                                                            { $type = $e.type; }    #numericPrevNext
    | integer                       { $type = DataTable.BaseType.INT; }            #numericInteger
    | numeric                       { $type = DataTable.BaseType.NUMERIC; }        #numericOnly
    | l=numericExpr op=(MULT | DIV | INTDIV | MODULO) r=numericExpr
                                    { $type = infixType($l.type, $op, $r.type); }  #numericInfix
    | l=numericExpr op=(PLUS | WIGGLE) r=numericExpr
                                    { $type = infixType($l.type, $op, $r.type); }  #numericInfix
    ;

/** a decimal number; preCompData is the cache of the statistical functions */
numeric
locals [Object preCompData = null]
    : (ARR_PREV | ARR_NEXT) PARENTHESYSOPEN implicitNumeric PARENTHESYSCLOSE
    | FLOAT
    | IF PARENTHESYSOPEN implicitBoolean COMMA numericExpr COMMA numericExpr PARENTHESYSCLOSE
    | Function_n_n_to_n PARENTHESYSOPEN implicitNumeric COMMA implicitNumeric PARENTHESYSCLOSE
    | Function_n1or2_to_n PARENTHESYSOPEN implicitNumeric (COMMA implicitNumeric)? PARENTHESYSCLOSE
    | Function_n_to_n PARENTHESYSOPEN implicitNumeric PARENTHESYSCLOSE
    | Function_stat_n_to_n PARENTHESYSOPEN
      { aggregateDepth++; } implicitNumeric { aggregateDepth--; }
      (COMMA object)? PARENTHESYSCLOSE
    | Function_stat_n_i_to_n PARENTHESYSOPEN
      { aggregateDepth++; } implicitNumeric { aggregateDepth--; }
      COMMA INT (COMMA object)? PARENTHESYSCLOSE
    | Function_classif PARENTHESYSOPEN implicitNumeric COMMA INT (COMMA object)? PARENTHESYSCLOSE
    | Function_classif_const PARENTHESYSOPEN
      ( implicitNumeric COMMA numericExpr (COMMA numericExpr)*
      | implicitString COMMA string (COMMA string)*
      ) PARENTHESYSCLOSE
    | Function_rank_n_to_n PARENTHESYSOPEN implicitNumeric (COMMA object)? PARENTHESYSCLOSE
    | Function_rank_s_to_n PARENTHESYSOPEN implicitString (COMMA object)? PARENTHESYSCLOSE
    | Function_rank_o_to_n PARENTHESYSOPEN object (COMMA object)? PARENTHESYSCLOSE
    | Function_s_s_to_n PARENTHESYSOPEN implicitString COMMA implicitString PARENTHESYSCLOSE
    | Function_s_to_n PARENTHESYSOPEN implicitString PARENTHESYSCLOSE
    | Function_g_to_n PARENTHESYSOPEN geometry PARENTHESYSCLOSE
    | Function_g_g_to_n PARENTHESYSOPEN geometry COMMA geometry PARENTHESYSCLOSE
    | CAST_EXPLICIT_DOUBLE PARENTHESYSOPEN object PARENTHESYSCLOSE
    | numericColumnName
    ;

/** an integer */
integer
    : INT
    | CAST_EXPLICIT_INT PARENTHESYSOPEN object PARENTHESYSCLOSE
    | integerColumnName
    ;

string
    : STRING
    | (ARR_PREV | ARR_NEXT) PARENTHESYSOPEN string PARENTHESYSCLOSE
    | IF PARENTHESYSOPEN implicitBoolean COMMA string COMMA string PARENTHESYSCLOSE
    | Function_s_to_s PARENTHESYSOPEN implicitString PARENTHESYSCLOSE
    | Function_s_splus_to_s PARENTHESYSOPEN implicitString (COMMA implicitString)* PARENTHESYSCLOSE
    | Function_s_oplus_to_s PARENTHESYSOPEN implicitString (COMMA object)* PARENTHESYSCLOSE
    | Function_s_n_to_s PARENTHESYSOPEN implicitString COMMA implicitNumeric PARENTHESYSCLOSE
    | Function_s_n1or2_to_s PARENTHESYSOPEN implicitString COMMA implicitNumeric
      (COMMA implicitNumeric)? PARENTHESYSCLOSE
    | Function_n_to_s PARENTHESYSOPEN implicitNumeric PARENTHESYSCLOSE
    | Function_s_s_n_to_s PARENTHESYSOPEN implicitString COMMA implicitString COMMA implicitNumeric
      PARENTHESYSCLOSE
    | Function_n_splus_to_s PARENTHESYSOPEN implicitNumeric (COMMA implicitString)+ PARENTHESYSCLOSE
    | CAST_EXPLICIT_STRING PARENTHESYSOPEN object PARENTHESYSCLOSE
    | stringColumnName
    ;

geometry
    : (ARR_PREV | ARR_NEXT) PARENTHESYSOPEN geometry PARENTHESYSCLOSE
    | IF PARENTHESYSOPEN implicitBoolean COMMA geometry COMMA geometry PARENTHESYSCLOSE
    | Function_g_g_to_g PARENTHESYSOPEN geometry COMMA geometry PARENTHESYSCLOSE
    | Function_g_to_g PARENTHESYSOPEN geometry PARENTHESYSCLOSE
    | Function_g_n_to_g PARENTHESYSOPEN geometry COMMA implicitNumeric PARENTHESYSCLOSE
    | Function_g_n_n_to_g PARENTHESYSOPEN geometry COMMA implicitNumeric COMMA implicitNumeric
      PARENTHESYSCLOSE
    | Function_n_n_to_g PARENTHESYSOPEN implicitNumeric COMMA implicitNumeric PARENTHESYSCLOSE
    | geometryColumnName
    ;

/* columns: AT (DS2.) reads the second data storage of a join */

dataColumnName      : AT? DATACOLUMNNAME    { columnRead(); } ;
geometryColumnName  : AT? OMCOLUMNNAME      { columnRead(); } ;
stringColumnName    : AT? STRINGCOLUMNNAME  { columnRead(); } ;
numericColumnName   : AT? NUMERICCOLUMNNAME { columnRead(); } ;
integerColumnName   : AT? INTCOLUMNNAME     { columnRead(); } ;
booleanColumnName   : AT? BOOLEANCOLUMNNAME { columnRead(); } ;

/*
 * Lexer
 */

PARENTHESYSOPEN  : '(' ;
PARENTHESYSCLOSE : ')' ;
COMMA            : ',' ;

PLUS   : '+' ;
WIGGLE : '-' ;
MULT   : '*' ;
INTDIV : '//' ;
DIV    : '/' ;
MODULO : '%' ;

LTE   : '<=' ;
GTE   : '>=' ;
NEQ   : '<>' ;
NOTEQ : '!=' ;
EQS   : '==' ;
EQ    : '=' ;
LT    : '<' ;
GT    : '>' ;

LOGICAL_AND : '&&' { setType(AND); } ;
LOGICAL_OR  : '||' { setType(OR); } ;
LOGICAL_NOT : '!'  { setType(NOT); } ;

/** the prefix of a column of the second data storage of a join */
AT : ( 'DS2.' | '@' ) { columnPrefix = 2; addFormat(TokenFormat.col_mod_style); } ;

/** the prefix of a column of the first data storage of a join: no token */
DS1 : 'DS1.' { columnPrefix = 1; addFormat(TokenFormat.col_mod_style); skip(); } ;

FLOAT
    : DIGIT+ '.' DIGIT* EXPONENT?
    | '.' DIGIT+ EXPONENT?
    | DIGIT+ EXPONENT
    ;

/** an integer; one too big for an int is a decimal number */
INT : DIGIT+ { if (!fitsInInt(getText())) setType(FLOAT); } ;

STRING
    : ( '"' ( '\\' . | ~["\\] )* '"'
      | '\'' ( '\\' . | ~['\\] )* '\''
      )
      { addFormat(TokenFormat.string_style); setText(unquote(getText())); }
    ;

/** a name that holds '/' (LAT/LON): only a column name, or else a division */
SLASHED_NAME
    : NAME_START NAME_PART* ( '/' NAME_PART+ )+ { isColumnName(getText()) }?
      { classifyName(getText(), false); }
    ;

/** a key word, a function or a column */
NAME : NAME_START NAME_PART* { classifyName(getText(), false); } ;

/** a column name between back ticks */
QUOTED_NAME
    : '`' ~[`\r\n]+ '`' { String t = getText(); classifyName(t.substring(1, t.length() - 1), true); }
    ;

COMMENT
    : ( '/*' .*? '*/' | '#' ~[\r\n]* ) { addFormat(TokenFormat.comment_style); setChannel(HIDDEN); }
    ;

WS : [ \t\r\n\f]+ -> skip ;

/** any other character: a token that no rule takes, so that the parser tells the error */
ERRORCHAR : . { addFormat(TokenFormat.err_style); } ;

fragment DIGIT    : [0-9] ;
fragment EXPONENT : [eE] [+\-]? DIGIT+ ;

/* the letters of the names, as in ExpressionPanel.isAnIdPattern */
fragment NAME_START
    : [$A-Z_a-z\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u00FF\u0100-\u1FFF\u3040-\u318F\u3300-\u337F\u3400-\u3D2D\u4E00-\u9FFF\uF900-\uFAFF]
    | UNICODE_DIGIT
    ;
fragment NAME_PART
    : NAME_START
    | [0-9]
    ;
fragment UNICODE_DIGIT
    : [\u0660-\u0669\u06F0-\u06F9\u0966-\u096F\u09E6-\u09EF\u0A66-\u0A6F\u0AE6-\u0AEF\u0B66-\u0B6F\u0BE7-\u0BEF\u0C66-\u0C6F\u0CE6-\u0CEF\u0D66-\u0D6F\u0E50-\u0E59\u0ED0-\u0ED9\u1040-\u1049]
    ;
