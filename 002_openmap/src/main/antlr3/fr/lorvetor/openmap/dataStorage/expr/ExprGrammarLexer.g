/*
 * Lexer of the expressions of ExprDataStorage (002): ANTLR 3 lexer grammar of
 * ExprGrammarLexer, whose tokens feed the generated parser ExprGrammarParser (kept in the
 * sources, with its tree rewriting) through MyExprGrammarParser:
 *
 *   new MyExprGrammarParser(new CommonTokenStream(
 *           new ExprGrammarLexer(new ANTLRStringStream(expr), dataTableModel)))
 *
 * The token types must be those of ExprGrammarParser: they are imported from
 * ExprGrammar.tokens (tokenVocab), the vocabulary of ExprGrammarParser.tokenNames
 * (LBRACE=4 ... OCTAL_ESC=67), and every rule below is one of those tokens (no new type).
 *
 * The language (see ExprGrammarParser and Function):
 *  - numbers: 12 (INT), 1.5 .5 1e3 (FLOAT); strings "text" or 'text', kept with their
 *    quotes (Function.eval strips them); true, false;
 *  - columns: a name (letters, digits, _ and $) or any text between back ticks; a data
 *    column of the data table model is a DATACOLUMNNAME, a geometry column an
 *    OMCOLUMNNAME. A name that holds '/' (LAT/LON) is read whole only if it is a column
 *    name (elsewhere a/b is a division). A name that is not a column nor a function is an
 *    ID (a syntax error), unless there is no data table model: it is then a DATACOLUMNNAME;
 *  - functions, in any case, as in Function (abs, round, st_area, concat, cl_quantile...),
 *    and if(b, x, y); a function name that is also a column name is the function when a
 *    '(' follows, the column otherwise;
 *  - operators + - * / % and unary + - not; comparisons < > <= >= = == <> !=;
 *    and, or (also && ||); parentheses; lists { a, b }; comments // and /* *\/.
 *
 * Samples: pop / area * 1000     if(pop > 1000, "town", "village")
 *          concat(NAME, " (", CODE, ")")     st_area(the_geom)     cl_quantile(pop, 5)
 */
lexer grammar ExprGrammarLexer;

options {
    // the token types of ExprGrammarParser (a lexer grammar numbers its own tokens in
    // alphabetical order): 002_openmap/src/main/antlr3/imports/ExprGrammar.tokens, found
    // through the libDirectory of the antlr3-maven-plugin (-lib)
    tokenVocab = ExprGrammar;
}

@header {
package fr.lorvetor.openmap.dataStorage.expr;

import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
}

@members {
    /** the columns of the data storage of the expression; null if unknown */
    private DataTableModel dataTableModel = null;

    public ExprGrammarLexer(CharStream input, DataTableModel dataTableModel) {
        this(input);
        this.dataTableModel = dataTableModel;
    }

    /** the token types of the function names (upper case), as in the enums of Function */
    private static final Map<String, Integer> FUNCTIONS = new HashMap<String, Integer>();

    private static void functions(int type, String... names) {
        for (String name : names) {
            FUNCTIONS.put(name, type);
        }
    }

    static {
        functions(FUNCTION_N_TO_N, "ABS", "FLOOR", "INT", "CEIL", "LOG", "LOG10", "DEGTOKM",
                "KMTODEG", "SIN", "COS", "TAN", "NZ");
        functions(FUNCTION_N1OR2_TO_N, "MOD", "ROUND");
        functions(FUNCTION_G_TO_N, "ST_LATITUDE", "ST_LONGITUDE", "ST_AREA", "ST_LENGTH");
        functions(FUNCTION_G_G_TO_N, "CENTROIDDISTANCE", "ST_DISTANCE", "ST_INTERSECTS");
        functions(FUNCTION_G_G_TO_G, "ST_INTERSECTION", "ST_UNION");
        functions(FUNCTION_N_N_TO_G, "MAKEPOINT");
        functions(FUNCTION_G_TO_G, "CENTROID", "ST_CONVEXHULL");
        functions(FUNCTION_G_N_TO_G, "ST_BUFFER", "MAKEDISC", "SIMPLIFY", "SPLINE");
        functions(FUNCTION_G_N_N_TO_G, "MAKERECT", "ST_TRANSLATE");
        functions(FUNCTION_S_TO_N, "LENGTH");
        functions(FUNCTION_S_TO_S, "TRIM", "ORD", "CHAR");
        functions(FUNCTION_S_SPLUS_TO_S, "CONCAT");
        functions(FUNCTION_N_SPLUS_TO_S, "CHOOSE");
        functions(FUNCTION_S_N1OR2_TO_S, "SUBSTRING");
        functions(FUNCTION_S_S_TO_N, "MATCH");
        functions(FUNCTION_CLASSIF, "CL_QUANTILE", "CL_NESTEDMEANS", "CL_STEPCLASSIFICATION",
                "CL_STANDARDIZATION", "CL_BOXPLOT", "PERCENTILE");
        functions(FUNCTION_CLASSIF_NO_CLASS_NUMBER, "CL_DISCRETE", "MIN", "MAX", "COUNT", "SUM",
                "AVERAGE", "MEDIAN", "STDEVP", "VARP", "STDEV", "VAR");
        functions(FUNCTION_CLASSIF_CUSTOM, "CL_CUSTOM");
        functions(IF, "IF");
    }

    /** the key words, which are never column names */
    private static final List<String> KEYWORDS = Arrays.asList("TRUE", "FALSE", "NOT", "AND", "OR");

    /**
     * @param name a function name, in any case
     * @return the token type of that function, or -1 if it is none
     */
    public static int getFunctionType(String name) {
        Integer type = name == null ? null : FUNCTIONS.get(name.toUpperCase(Locale.ROOT));
        return type == null ? -1 : type;
    }

    /** @return DATACOLUMNNAME, OMCOLUMNNAME, or -1 if name is no column */
    private int columnType(String name) {
        if (dataTableModel == null) {
            return -1;
        }
        if (dataTableModel.getIndexForColumnName(name) >= 0) {
            return DATACOLUMNNAME;
        }
        if (dataTableModel.getIndexForOMColumnName(name) >= 0) {
            return OMCOLUMNNAME;
        }
        return -1;
    }

    private static boolean isNameStart(int c) {
        return c == '$' || c == '_' || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || (c >= '\u00C0' && c <= '\u00D6') || (c >= '\u00D8' && c <= '\u00F6')
                || (c >= '\u00F8' && c <= '\u1FFF') || (c >= '\u3040' && c <= '\u318F')
                || (c >= '\u3300' && c <= '\u337F') || (c >= '\u3400' && c <= '\u3D2D')
                || (c >= '\u4E00' && c <= '\u9FFF') || (c >= '\uF900' && c <= '\uFAFF');
    }

    private static boolean isNamePart(int c) {
        return isNameStart(c) || (c >= '0' && c <= '9');
    }

    /**
     * Reads on a name followed by '/' and other names (LAT/LON) while this makes the
     * longest column name: the characters read become part of the current token.
     */
    private void readSlashedColumnName() {
        if (dataTableModel == null) {
            return;
        }
        StringBuilder text = new StringBuilder(getText());
        int i = 1;
        int longest = 0;
        while (input.LA(i) == '/' && isNamePart(input.LA(i + 1))) {
            text.append('/');
            i++;
            while (isNamePart(input.LA(i))) {
                text.append((char) input.LA(i));
                i++;
            }
            if (columnType(text.toString()) != -1) {
                longest = i - 1;
            }
        }
        for (int k = 0; k < longest; k++) {
            input.consume();
        }
    }

    /** whether the next character that is not a blank is c */
    private boolean nextNonBlankIs(char c) {
        int i = 1;
        int la = input.LA(i);
        while (la == ' ' || la == '\t' || la == '\r' || la == '\n') {
            la = input.LA(++i);
        }
        return la == c;
    }

    /**
     * @param name a name, without its back ticks
     * @param quoted whether it was written between back ticks (then it is a column)
     * @return the type of the name: key word, function or column
     */
    private int nameType(String name, boolean quoted) {
        if (!quoted) {
            String upper = name.toUpperCase(Locale.ROOT);
            if (KEYWORDS.contains(upper)) {
                return "AND".equals(upper) ? LAND
                        : "OR".equals(upper) ? LOR
                        : "NOT".equals(upper) ? NOT
                        : "TRUE".equals(upper) ? TRUE : FALSE;
            }
            int function = getFunctionType(upper);
            if (function != -1 && (function == IF || nextNonBlankIs('('))) {
                return function;
            }
            int column = columnType(name);
            if (column != -1) {
                return column;
            }
            if (function != -1) {
                return function;
            }
        } else {
            int column = columnType(name);
            if (column != -1) {
                return column;
            }
        }
        return dataTableModel == null ? DATACOLUMNNAME : ID;
    }
}

LBRACE : '{' ;
RBRACE : '}' ;
LPAREN : '(' ;
RPAREN : ')' ;
SEMIC  : ';' ;
COMMA  : ',' ;

LTE : '<=' ;
GTE : '>=' ;
NEQ : '<>' | '!=' ;
LT  : '<' ;
GT  : '>' ;
EQ  : '=' '='? ;

ADD : '+' ;
SUB : '-' ;
MUL : '*' ;
MOD : '%' ;
DIV : '/' ;

LAND : '&&' ;
LOR  : '||' ;
AND  : '&' ;
OR   : '|' ;
XOR  : '^' ;
INV  : '~' ;
NOT  : '!' ;

INT : '0'..'9'+ ;

FLOAT
    : ('0'..'9')+ '.' ('0'..'9')* EXPONENT?
    | '.' ('0'..'9')+ EXPONENT?
    | ('0'..'9')+ EXPONENT
    ;

DOT : '.' ;

STRING
    : '"' ( ESC_SEQ | ~('\\'|'"') )* '"'
    | '\'' ( ESC_SEQ | ~('\\'|'\'') )* '\''
    ;

/** a key word, a function or a column; the rule of every name */
ID
    : ( '$' | '_' | 'A'..'Z' | 'a'..'z' | '\u00C0'..'\u00D6' | '\u00D8'..'\u00F6'
      | '\u00F8'..'\u1FFF' | '\u3040'..'\u318F' | '\u3300'..'\u337F' | '\u3400'..'\u3D2D'
      | '\u4E00'..'\u9FFF' | '\uF900'..'\uFAFF' )
      ( '$' | '_' | 'A'..'Z' | 'a'..'z' | '0'..'9' | '\u00C0'..'\u00D6' | '\u00D8'..'\u00F6'
      | '\u00F8'..'\u1FFF' | '\u3040'..'\u318F' | '\u3300'..'\u337F' | '\u3400'..'\u3D2D'
      | '\u4E00'..'\u9FFF' | '\uF900'..'\uFAFF' )*
      { readSlashedColumnName(); $type = nameType(getText(), false); }
    | '`' ( ~('`'|'\r'|'\n') )+ '`'
      { String n = getText().substring(1, getText().length() - 1); setText(n); $type = nameType(n, true); }
    ;

COMMENT
    : '//' ~('\n'|'\r')* {$channel=HIDDEN;}
    | '/*' ( options {greedy=false;} : . )* '*/' {$channel=HIDDEN;}
    ;

WS  : ( ' ' | '\t' | '\r' | '\n' ) {$channel=HIDDEN;} ;

fragment
EXPONENT : ('e'|'E') ('+'|'-')? ('0'..'9')+ ;

fragment
HEX_DIGIT : ('0'..'9'|'a'..'f'|'A'..'F') ;

/* escapes are kept in the text of the string; any character may follow a backslash */
fragment
ESC_SEQ
    : ('\\' 'u' HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT)=> UNICODE_ESC
    | ('\\' '0'..'7')=> OCTAL_ESC
    | '\\' ~('0'..'7')
    ;

fragment
OCTAL_ESC
    : ('\\' '0'..'3' '0'..'7' '0'..'7')=> '\\' ('0'..'3') ('0'..'7') ('0'..'7')
    | ('\\' '0'..'7' '0'..'7')=> '\\' ('0'..'7') ('0'..'7')
    | '\\' ('0'..'7')
    ;

fragment
UNICODE_ESC : '\\' 'u' HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT ;
