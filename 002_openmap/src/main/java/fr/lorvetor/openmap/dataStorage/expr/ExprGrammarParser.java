/*
 * Turns a token stream of the expression language into a CommonTree syntax tree, building every
 * node through the shared TreeAdaptor. Each rule method looks at the next token with input.LA(1)
 * to choose an alternative, matches tokens, calls sub-rules, and returns an *_return object that
 * holds the rule's first and last tokens and its subtree. Binary operators form a precedence
 * ladder: arithmeticExpression goes down through OR, AND, equality, relational, additive,
 * multiplicative and unary levels to primaryExpression. Each operator node becomes the root over
 * its left operand, so chains of the same operator group to the left. Brackets and commas are
 * dropped from the tree, function-name tokens become parents of their arguments, and braces are
 * rewritten into a LIST node. A recognition error is reported and recovered inside the rule that
 * hit it, which returns an error node in place of its subtree; that recovery relies on the
 * follow-set stack in the shared state staying balanced across calls.
 */
package fr.lorvetor.openmap.dataStorage.expr;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.RewriteRuleSubtreeStream;
import org.antlr.runtime.tree.RewriteRuleTokenStream;
import org.antlr.runtime.tree.TreeAdaptor;

/**
 * One instance parses one token stream at a time: every rule moves the shared input cursor and
 * pushes and pops the follow stack held in the inherited state. Any public rule method can be
 * called directly, and it parses from the current token position. It stops at the first token its
 * rule cannot use and does not check that the input has ended, so trailing tokens are left for the
 * caller to detect.
 */
public class ExprGrammarParser extends Parser {
    /**
     * Indexed by token type. The first four entries belong to the runtime: invalid, end of rule,
     * and the DOWN/UP markers used when walking trees. From index 4 on, each name matches the
     * constant of the same value below, for example tokenNames[4] is "LBRACE" and LBRACE is 4. The
     * array and the constants must change together, or error messages will name the wrong token.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "LBRACE", "RBRACE", "LPAREN", "RPAREN", "DOT", "SEMIC", "COMMA", "LT", "GT", "LTE", "GTE", "EQ", "NEQ", "NOTEQ"
        , "ADD", "SUB", "MUL", "MOD", "AND", "OR", "XOR", "INV", "DIV", "ARGS", "LIST", "NEG", "POS", "DATACOLUMNNAME", "OMCOLUMNNAME", "TRUE", "FALSE", "INT"
        , "FLOAT", "FUNCTION_CLASSIF_NO_CLASS_NUMBER", "FUNCTION_CLASSIF", "FUNCTION_CLASSIF_CUSTOM", "FUNCTION_N_TO_N", "FUNCTION_N1OR2_TO_N", "FUNCTION_G_TO_N", "FUNCTION_G_G_TO_N", "FUNCTION_S_TO_N"
        , "FUNCTION_S_S_TO_N", "IF", "FUNCTION_N_N_TO_G", "FUNCTION_G_TO_G", "FUNCTION_G_N_TO_G", "FUNCTION_G_N_N_TO_G", "FUNCTION_G_G_TO_G", "STRING", "FUNCTION_S_SPLUS_TO_S", "FUNCTION_N_SPLUS_TO_S"
        , "FUNCTION_S_N1OR2_TO_S", "FUNCTION_S_TO_S", "NOT", "LAND", "LOR", "ID", "EXPONENT", "COMMENT", "WS", "ESC_SEQ", "HEX_DIGIT", "UNICODE_ESC", "OCTAL_ESC"
    };
    /**
     * End-of-input type, matching the runtime's Token.EOF. Lookahead returns it once the stream is
     * exhausted, and no alternative in this parser accepts it, so a rule that needs more input
     * fails on EOF.
     */
    public static final int EOF=-1;
    /**
     * The rules test several of these constants as numeric ranges rather than one by one:
     * ADD..SUB, MUL..MOD, LT..GTE, EQ..NEQ, TRUE..IF, STRING..FUNCTION_S_TO_S, DATACOLUMNNAME..NOT
     * and FUNCTION_N_N_TO_G..FUNCTION_G_G_TO_G. Renumbering a type, or inserting one inside such a
     * run, silently changes which tokens those tests accept.
     */
    public static final int LBRACE=4;
    public static final int RBRACE=5;
    public static final int LPAREN=6;
    public static final int RPAREN=7;
    public static final int DOT=8;
    public static final int SEMIC=9;
    public static final int COMMA=10;
    /**
     * LT through GTE (11 to 14) is the run relationalExpression accepts with a single range test,
     * so all four comparison operators share one precedence level.
     */
    public static final int LT=11;
    public static final int GT=12;
    public static final int LTE=13;
    public static final int GTE=14;
    /**
     * EQ and NEQ (15 and 16) form the range equalityExpression accepts. NOTEQ is 17, just outside
     * that range, so equalityExpression never accepts it as an operator.
     */
    public static final int EQ=15;
    public static final int NEQ=16;
    public static final int NOTEQ=17;
    /**
     * ADD and SUB (18 and 19) are tested as a pair: as binary operators in additiveExpression, as
     * leading signs in unaryExpression, and as expression starters in value and list.
     */
    public static final int ADD=18;
    public static final int SUB=19;
    /**
     * MUL and MOD (20 and 21) form one range in multiplicativeExpression, and DIV (26) is tested
     * on its own. AND, OR, XOR and INV (22 to 25) lie between them and are not among the operators
     * that multiplicativeExpression accepts.
     */
    public static final int MUL=20;
    public static final int MOD=21;
    public static final int AND=22;
    public static final int OR=23;
    public static final int XOR=24;
    public static final int INV=25;
    public static final int DIV=26;
    /**
     * Among ARGS, LIST, NEG and POS, no rule here matches one from the input. LIST is created by
     * list() as a new parent node, and NEG and POS replace SUB and ADD on leading signs in
     * unaryOperator.
     */
    public static final int ARGS=27;
    public static final int LIST=28;
    public static final int NEG=29;
    public static final int POS=30;
    /**
     * DATACOLUMNNAME through NOT (31 to 57) is the range list() uses to decide that a value
     * follows an opening brace. It includes OMCOLUMNNAME, every function token, STRING and NOT,
     * but not RBRACE or COMMA.
     */
    public static final int DATACOLUMNNAME=31;
    public static final int OMCOLUMNNAME=32;
    /**
     * TRUE through IF (33 to 46) is one run in unaryExpression's start test. It covers the boolean
     * and numeric literals, the three classification functions, the numeric-result functions and
     * IF, which primaryExpression then tells apart.
     */
    public static final int TRUE=33;
    public static final int FALSE=34;
    public static final int INT=35;
    public static final int FLOAT=36;
    public static final int FUNCTION_CLASSIF_NO_CLASS_NUMBER=37;
    public static final int FUNCTION_CLASSIF=38;
    public static final int FUNCTION_CLASSIF_CUSTOM=39;
    public static final int FUNCTION_N_TO_N=40;
    public static final int FUNCTION_N1OR2_TO_N=41;
    public static final int FUNCTION_G_TO_N=42;
    public static final int FUNCTION_G_G_TO_N=43;
    public static final int FUNCTION_S_TO_N=44;
    public static final int FUNCTION_S_S_TO_N=45;
    public static final int IF=46;
    /**
     * FUNCTION_N_N_TO_G through FUNCTION_G_G_TO_G (47 to 51) is the run geometry() tests to choose
     * geometryFunctionCall. A new geometry function type must stay inside it, or geometry() will
     * reject it.
     */
    public static final int FUNCTION_N_N_TO_G=47;
    public static final int FUNCTION_G_TO_G=48;
    public static final int FUNCTION_G_N_TO_G=49;
    public static final int FUNCTION_G_N_N_TO_G=50;
    public static final int FUNCTION_G_G_TO_G=51;
    /**
     * STRING through FUNCTION_S_TO_S (52 to 56) is the run unaryExpression treats as the start of
     * a stringExpr, reached through primaryExpression.
     */
    public static final int STRING=52;
    public static final int FUNCTION_S_SPLUS_TO_S=53;
    public static final int FUNCTION_N_SPLUS_TO_S=54;
    public static final int FUNCTION_S_N1OR2_TO_S=55;
    public static final int FUNCTION_S_TO_S=56;
    /**
     * NOT is the last value in the DATACOLUMNNAME..NOT range used by list(), and unaryExpression
     * and unaryOperator accept it as a prefix operator.
     */
    public static final int NOT=57;
    /**
     * LAND and LOR are matched one at a time by logicalANDExpression and logicalORExpression,
     * unlike the range-tested operators above.
     */
    public static final int LAND=58;
    public static final int LOR=59;
    /**
     * No rule in this parser matches ID through OCTAL_ESC. Their values only keep the numbering
     * continuous with tokenNames.
     */
    public static final int ID=60;
    public static final int EXPONENT=61;
    public static final int COMMENT=62;
    public static final int WS=63;
    public static final int ESC_SEQ=64;
    public static final int HEX_DIGIT=65;
    public static final int UNICODE_ESC=66;
    public static final int OCTAL_ESC=67;


        /**
         * Uses a fresh RecognizerSharedState, so the error flag, error count and follow stack
         * start empty for this parser alone.
         */
        public ExprGrammarParser(TokenStream input) {
            this(input, new RecognizerSharedState());
        }
        /**
         * Takes an existing shared state, so a caller can share or inspect the error-recovery
         * flag, syntax error count and follow stack that all rules read and update through state.
         */
        public ExprGrammarParser(TokenStream input, RecognizerSharedState state) {
            super(input, state);
             
        }
        

/**
 * Every rule creates, roots and joins nodes through this adaptor and casts its results to
 * CommonTree. A replacement adaptor must therefore produce CommonTree nodes, or the casts fail
 * with ClassCastException.
 */
protected TreeAdaptor adaptor = new CommonTreeAdaptor();

/**
 * Replaces the node factory for later rule calls. It should be set before parsing starts, since a
 * change mid-parse would mix nodes from two adaptors in one tree.
 */
public void setTreeAdaptor(TreeAdaptor adaptor) {
    this.adaptor = adaptor;
}
/**
 * Returns the adaptor in use, for example so that a later tree walk can build nodes in the same
 * way.
 */
public TreeAdaptor getTreeAdaptor() {
    return adaptor;
}
    /**
     * The runtime's error reporting calls this to turn token type numbers into readable names.
     */
    public String[] getTokenNames() { return ExprGrammarParser.tokenNames; }
    /**
     * The runtime reports this name in diagnostic messages.
     */
    public String getGrammarFileName() { return "ExprGrammar.g"; }


    /**
     * Result holder for arg(): start and stop come from ParserRuleReturnScope, and tree is set on
     * every return, holding an error node if the rule failed.
     */
    public static class arg_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses a single value and passes its tree up unchanged. rulePostProcessing collapses the nil
     * root that holds exactly one child into that child, so no extra node is added.
     */
    public final ExprGrammarParser.arg_return arg() throws RecognitionException {
        ExprGrammarParser.arg_return retval = new ExprGrammarParser.arg_return();
        // The first token is captured before anything is consumed. It anchors both
        // setTokenBoundaries on success and the error node's range on failure.
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        ExprGrammarParser.value_return value1 = null;


        try {
            {
            // A nil root is a headless list: children added to it stay siblings until
            // rulePostProcessing or a parent's addChild flattens them.
            root_0 = (CommonTree)adaptor.nil();


            // Pushes the set of tokens allowed after value at this point onto the follow stack, so
            // recovery inside value knows where to resync. Every pushFollow in this class is
            // matched by the state._fsp-- that follows the call.
            pushFollow(FOLLOW_value_in_arg495);
            value1=value();

            // Pops the follow set pushed above. A called rule catches its own recognition errors
            // and returns, so this pop still runs after a syntax error; skipping it would leave
            // stale sets that mislead later recovery.
            state._fsp--;

            // Adding a subtree to a nil root appends it as a child. If the subtree is itself a nil
            // list, its children are appended one by one.
            adaptor.addChild(root_0, value1.getTree());

            }

            // LT(-1) is the last token consumed, so start..stop covers exactly the tokens this
            // rule used.
            retval.stop = input.LT(-1);

            // Unwraps a nil root that holds a single child, so a chain of single-child rules
            // yields the inner node itself rather than layers of empty roots.
            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            // Records the token range on the root node so that the source text of any subtree can
            // be recovered later.
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            // Counts and prints the error. While the parser is already in error-recovery mode,
            // further reports are suppressed until a token is matched successfully.
            reportError(re);
            // Skips tokens until one that can follow in some active rule. If the last error
            // happened at this same position, it consumes at least one token first, so a
            // persistent error cannot loop forever.
            recover(input,re);
    // The rule still returns a tree: an error node spanning from its first token to the last one
    // consumed during recovery. Callers attach it like any other subtree.
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for args(), carrying the flattened argument list as its tree.
     */
    public static class args_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses one or more comma-separated values. For "a, b, c" the result is a nil root holding a,
     * b and c as siblings with no commas. A single argument collapses to that argument's tree, and
     * an empty list is rejected because arg must see a value.
     */
    public final ExprGrammarParser.args_return args() throws RecognitionException {
        ExprGrammarParser.args_return retval = new ExprGrammarParser.args_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token COMMA3=null;
        ExprGrammarParser.arg_return arg2 = null;

        ExprGrammarParser.arg_return arg4 = null;


        CommonTree COMMA3_tree=null;

        try {
            {
            root_0 = (CommonTree)adaptor.nil();


            pushFollow(FOLLOW_arg_in_args513);
            arg2=arg();

            state._fsp--;

            adaptor.addChild(root_0, arg2.getTree());

            loop1:
            do {
                // 2 means leave the loop. Only a COMMA as the next token selects another round, so
                // anything else ends the list without an error here.
                int alt1=2;
                int LA1_0 = input.LA(1);

                if ( (LA1_0==COMMA) ) {
                    alt1=1;
                }


                switch (alt1) {
            	case 1 :
            	    {
            	    // The comma is matched for syntax only; no node is made from it.
            	    COMMA3=(Token)match(input,COMMA,FOLLOW_COMMA_in_args516);  
            	    pushFollow(FOLLOW_arg_in_args519);
            	    arg4=arg();

            	    state._fsp--;

            	    // Each further argument joins the same nil root, which keeps the list flat
            	    // instead of nesting.
            	    adaptor.addChild(root_0, arg4.getTree());

            	    }
            	    break;

            	default :
            	    break loop1;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for value(), carrying whichever of the three subtrees was chosen.
     */
    public static class value_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Picks the kind of value from its first token alone: an arithmetic or logical expression, a
     * geometry, or a brace list. The choice is final, so a construct is parsed by whichever branch
     * claims its first token.
     */
    public final ExprGrammarParser.value_return value() throws RecognitionException {
        ExprGrammarParser.value_return retval = new ExprGrammarParser.value_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression5 = null;

        ExprGrammarParser.geometry_return geometry6 = null;

        ExprGrammarParser.list_return list7 = null;



        try {
            int alt2=3;
            switch ( input.LA(1) ) {
            // Everything that can start a unaryExpression: literals, data column names, brackets,
            // prefix + - and NOT, numeric and string functions, IF and the classification
            // functions. An opening bracket always means arithmetic, so a geometry cannot be
            // wrapped in brackets at this level.
            case FALSE:
            case TRUE:
            case INT:
            case FLOAT:
            case DATACOLUMNNAME:
            case LPAREN:
            case ADD:
            case SUB:
            case NOT:
            case FUNCTION_N_TO_N:
            case FUNCTION_N1OR2_TO_N:
            case FUNCTION_G_TO_N:
            case FUNCTION_G_G_TO_N:
            case FUNCTION_S_TO_N:
            case FUNCTION_S_S_TO_N:
            case IF:
            case STRING:
            case FUNCTION_S_SPLUS_TO_S:
            case FUNCTION_N_SPLUS_TO_S:
            case FUNCTION_S_N1OR2_TO_S:
            case FUNCTION_S_TO_S:
            case FUNCTION_CLASSIF_NO_CLASS_NUMBER:
            case FUNCTION_CLASSIF:
            case FUNCTION_CLASSIF_CUSTOM:
                {
                alt2=1;
                }
                break;
            // OMCOLUMNNAME and the five geometry-producing function tokens start a geometry.
            // Numeric functions that take geometry arguments start with their own token, so they
            // still count as arithmetic.
            case OMCOLUMNNAME:
            case FUNCTION_N_N_TO_G:
            case FUNCTION_G_TO_G:
            case FUNCTION_G_N_TO_G:
            case FUNCTION_G_N_N_TO_G:
            case FUNCTION_G_G_TO_G:
                {
                alt2=2;
                }
                break;
            // An opening brace is the only way to start a list.
            case LBRACE:
                {
                alt2=3;
                }
                break;
            // Any other token, including a closing bracket or EOF, cannot start a value. The
            // exception is caught by this rule's own handler, which turns it into an error node.
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 2, 0, input);

                throw nvae;

            }

            // Each branch wraps exactly one sub-rule in a fresh nil root, so after post-processing
            // the value's tree is just that sub-rule's tree.
            switch (alt2) {
                case 1 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    pushFollow(FOLLOW_arithmeticExpression_in_value538);
                    arithmeticExpression5=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression5.getTree());

                    }
                    break;
                case 2 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    pushFollow(FOLLOW_geometry_in_value546);
                    geometry6=geometry();

                    state._fsp--;

                    adaptor.addChild(root_0, geometry6.getTree());

                    }
                    break;
                case 3 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    pushFollow(FOLLOW_list_in_value554);
                    list7=list();

                    state._fsp--;

                    adaptor.addChild(root_0, list7.getTree());

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for list(), whose tree is always rooted at a LIST node when parsing succeeds.
     */
    public static class list_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses braces around zero or more comma-separated values and replaces them with a LIST node.
     * "{}" gives a LIST with no children, "{1, 2}" gives LIST with children 1 and 2, and "{{1}}"
     * gives a LIST inside a LIST.
     */
    public final ExprGrammarParser.list_return list() throws RecognitionException {
        ExprGrammarParser.list_return retval = new ExprGrammarParser.list_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token LBRACE8=null;
        Token RBRACE10=null;
        ExprGrammarParser.list_content_return list_content9 = null;


        CommonTree LBRACE8_tree=null;
        CommonTree RBRACE10_tree=null;
        RewriteRuleTokenStream stream_RBRACE=new RewriteRuleTokenStream(adaptor,"token RBRACE");
        RewriteRuleTokenStream stream_LBRACE=new RewriteRuleTokenStream(adaptor,"token LBRACE");
        RewriteRuleSubtreeStream stream_list_content=new RewriteRuleSubtreeStream(adaptor,"rule list_content");
        try {
            {
            // The opening brace is required. The next steps only decide whether content follows
            // it.
            LBRACE8=(Token)match(input,LBRACE,FOLLOW_LBRACE_in_list571);  
            stream_LBRACE.add(LBRACE8);

            int alt3=2;
            int LA3_0 = input.LA(1);

            // Content is parsed only if the next token can start a value: LBRACE, LPAREN, ADD,
            // SUB, or anything from DATACOLUMNNAME to NOT. For "{}" the RBRACE fails this test and
            // no content is parsed. "{,1}" also skips content and then fails at the closing brace
            // match.
            if ( (LA3_0==LBRACE||LA3_0==LPAREN||(LA3_0>=ADD && LA3_0<=SUB)||(LA3_0>=DATACOLUMNNAME && LA3_0<=NOT)) ) {
                alt3=1;
            }
            switch (alt3) {
                case 1 :
                    {
                    pushFollow(FOLLOW_list_content_in_list573);
                    // list_content's tree is a nil list when there are two or more values; it is
                    // stored for the rewrite below rather than added straight to root_0.
                    list_content9=list_content();

                    state._fsp--;

                    stream_list_content.add(list_content9.getTree());

                    }
                    break;

            }


            // A missing closing brace is handled by match, which either repairs a single missing
            // or extra token or throws into this rule's handler.
            RBRACE10=(Token)match(input,RBRACE,FOLLOW_RBRACE_in_list576);  
            stream_RBRACE.add(RBRACE10);



            // rewrite the braces into a LIST node holding the list content
            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

            // A new nil root replaces the one used while matching, so neither brace appears in the
            // final tree.
            root_0 = (CommonTree)adaptor.nil();
            {
                {
                // LIST is made from a type and text alone, so it carries no input token of its
                // own. setTokenBoundaries below still gives it the token range of the braces.
                CommonTree root_1 = (CommonTree)adaptor.nil();
                root_1 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(LIST, "LIST")
                , root_1);

                // With no content the stream is empty and LIST stays childless. With content,
                // addChild flattens the nil list, so each value becomes a direct child of LIST.
                if ( stream_list_content.hasNext() ) {
                    adaptor.addChild(root_1, stream_list_content.nextTree());

                }

                // The finished LIST subtree is the single child of root_0, which post-processing
                // then unwraps to LIST itself.
                adaptor.addChild(root_0, root_1);
                }

            }


            // This assignment is replaced at once by the post-processed tree two steps later; what
            // is returned is the unwrapped LIST subtree.
            retval.tree = root_0;

            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for list_content(), whose tree is a nil list of values or a single value.
     */
    public static class list_content_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses value (COMMA value)*. It has the same flat shape as args but calls value directly:
     * "1, x, {2}" yields three siblings. At least one value is required, so list() only calls it
     * after its own lookahead test.
     */
    public final ExprGrammarParser.list_content_return list_content() throws RecognitionException {
        ExprGrammarParser.list_content_return retval = new ExprGrammarParser.list_content_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token COMMA12=null;
        ExprGrammarParser.value_return value11 = null;

        ExprGrammarParser.value_return value13 = null;


        CommonTree COMMA12_tree=null;

        try {
            {
            root_0 = (CommonTree)adaptor.nil();


            pushFollow(FOLLOW_value_in_list_content600);
            value11=value();

            state._fsp--;

            adaptor.addChild(root_0, value11.getTree());

            loop4:
            do {
                // The loop continues only on COMMA, so a closing brace, or any other token, ends
                // the content and is left for list() to match.
                int alt4=2;
                int LA4_0 = input.LA(1);

                if ( (LA4_0==COMMA) ) {
                    alt4=1;
                }


                switch (alt4) {
            	case 1 :
            	    {
            	    // The comma is not kept in the tree.
            	    COMMA12=(Token)match(input,COMMA,FOLLOW_COMMA_in_list_content603); 

            	    pushFollow(FOLLOW_value_in_list_content606);
            	    value13=value();

            	    state._fsp--;

            	    adaptor.addChild(root_0, value13.getTree());

            	    }
            	    break;

            	default :
            	    break loop4;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for primaryExpression(), the innermost level of the precedence ladder.
     */
    public static class primaryExpression_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Handles the operands of the operator ladder: literals, data column names, bracketed
     * expressions and every function call that yields a non-geometry result. Each alternative is
     * chosen by its first token, so no backtracking is needed.
     */
    public final ExprGrammarParser.primaryExpression_return primaryExpression() throws RecognitionException {
        ExprGrammarParser.primaryExpression_return retval = new ExprGrammarParser.primaryExpression_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token TRUE14=null;
        Token FALSE15=null;
        Token DATACOLUMNNAME16=null;
        Token INT17=null;
        Token FLOAT18=null;
        Token LPAREN20=null;
        Token RPAREN22=null;
        ExprGrammarParser.arithmeticFunctionCall_return arithmeticFunctionCall19 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression21 = null;

        ExprGrammarParser.stringExpr_return stringExpr23 = null;

        ExprGrammarParser.classificationCall_return classificationCall24 = null;


        CommonTree TRUE14_tree=null;
        CommonTree FALSE15_tree=null;
        CommonTree DATACOLUMNNAME16_tree=null;
        CommonTree INT17_tree=null;
        CommonTree FLOAT18_tree=null;
        CommonTree LPAREN20_tree=null;
        CommonTree RPAREN22_tree=null;

        try {
            int alt5=9;
            switch ( input.LA(1) ) {
            case TRUE:
                {
                alt5=1;
                }
                break;
            case FALSE:
                {
                alt5=2;
                }
                break;
            case DATACOLUMNNAME:
                {
                alt5=3;
                }
                break;
            case INT:
                {
                alt5=4;
                }
                break;
            case FLOAT:
                {
                alt5=5;
                }
                break;
            // IF is grouped with the numeric-result functions because arithmeticFunctionCall
            // parses it, with its condition as the first argument.
            case IF:
            case FUNCTION_N_TO_N:
            case FUNCTION_N1OR2_TO_N:
            case FUNCTION_G_TO_N:
            case FUNCTION_G_G_TO_N:
            case FUNCTION_S_TO_N:
            case FUNCTION_S_S_TO_N:
                {
                alt5=6;
                }
                break;
            // A bracket restarts the whole ladder at arithmeticExpression, so any expression,
            // including logical ones, can be grouped.
            case LPAREN:
                {
                alt5=7;
                }
                break;
            // String literals and string-producing functions are operands here like any number, so
            // the parser itself accepts mixed expressions such as a string plus a number.
            case STRING:
            case FUNCTION_S_SPLUS_TO_S:
            case FUNCTION_N_SPLUS_TO_S:
            case FUNCTION_S_N1OR2_TO_S:
            case FUNCTION_S_TO_S:
                {
                alt5=8;
                }
                break;
            case FUNCTION_CLASSIF_NO_CLASS_NUMBER:
            case FUNCTION_CLASSIF:
            case FUNCTION_CLASSIF_CUSTOM:
                {
                alt5=9;
                }
                break;
            // Geometry tokens, LBRACE and operators land here if this rule is called directly.
            // Through unaryExpression, only the tokens listed above ever reach this rule.
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 5, 0, input);

                throw nvae;

            }

            switch (alt5) {
                case 1 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    // TRUE becomes a leaf node wrapping its token. The literal stays as token
                    // text; this parser converts no values.
                    TRUE14=(Token)match(input,TRUE,FOLLOW_TRUE_in_primaryExpression627); 
                    TRUE14_tree = (CommonTree)adaptor.create(TRUE14);
                    adaptor.addChild(root_0, TRUE14_tree);


                    }
                    break;
                case 2 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FALSE15=(Token)match(input,FALSE,FOLLOW_FALSE_in_primaryExpression635); 
                    FALSE15_tree = (CommonTree)adaptor.create(FALSE15);
                    adaptor.addChild(root_0, FALSE15_tree);


                    }
                    break;
                case 3 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    // A data column reference becomes a leaf holding its token. Resolving the name
                    // to a column is not done here.
                    DATACOLUMNNAME16=(Token)match(input,DATACOLUMNNAME,FOLLOW_DATACOLUMNNAME_in_primaryExpression643); 
                    DATACOLUMNNAME16_tree = (CommonTree)adaptor.create(DATACOLUMNNAME16);
                    adaptor.addChild(root_0, DATACOLUMNNAME16_tree);


                    }
                    break;
                case 4 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    // INT and FLOAT stay as separate leaf types, so the two kinds of number can
                    // still be told apart in the tree.
                    INT17=(Token)match(input,INT,FOLLOW_INT_in_primaryExpression651); 
                    INT17_tree = (CommonTree)adaptor.create(INT17);
                    adaptor.addChild(root_0, INT17_tree);


                    }
                    break;
                case 5 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FLOAT18=(Token)match(input,FLOAT,FOLLOW_FLOAT_in_primaryExpression655); 
                    FLOAT18_tree = (CommonTree)adaptor.create(FLOAT18);
                    adaptor.addChild(root_0, FLOAT18_tree);


                    }
                    break;
                case 6 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    pushFollow(FOLLOW_arithmeticFunctionCall_in_primaryExpression663);
                    arithmeticFunctionCall19=arithmeticFunctionCall();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticFunctionCall19.getTree());

                    }
                    break;
                case 7 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    // The opening bracket produces no node. Grouping survives only in the tree's
                    // shape: "(1 + 2) * 3" gives MUL with children (ADD 1 2) and 3.
                    LPAREN20=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_primaryExpression671); 

                    pushFollow(FOLLOW_arithmeticExpression_in_primaryExpression674);
                    arithmeticExpression21=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression21.getTree());

                    // The closing bracket must follow the inner expression directly.
                    RPAREN22=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_primaryExpression676); 

                    }
                    break;
                case 8 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    pushFollow(FOLLOW_stringExpr_in_primaryExpression685);
                    stringExpr23=stringExpr();

                    state._fsp--;

                    adaptor.addChild(root_0, stringExpr23.getTree());

                    }
                    break;
                case 9 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    pushFollow(FOLLOW_classificationCall_in_primaryExpression693);
                    classificationCall24=classificationCall();

                    state._fsp--;

                    adaptor.addChild(root_0, classificationCall24.getTree());

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for classificationCall(), rooted at the classification function token.
     */
    public static class classificationCall_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses the three classification forms. NO_CLASS_NUMBER takes a column and an optional
     * expression, CLASSIF takes a column, an INT and an optional expression, and CUSTOM takes a
     * column followed by one or more expressions. The function token becomes the root, and its
     * arguments become children in source order.
     */
    public final ExprGrammarParser.classificationCall_return classificationCall() throws RecognitionException {
        ExprGrammarParser.classificationCall_return retval = new ExprGrammarParser.classificationCall_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token FUNCTION_CLASSIF_NO_CLASS_NUMBER25=null;
        Token LPAREN26=null;
        Token DATACOLUMNNAME27=null;
        Token COMMA28=null;
        Token RPAREN30=null;
        Token FUNCTION_CLASSIF31=null;
        Token LPAREN32=null;
        Token DATACOLUMNNAME33=null;
        Token COMMA34=null;
        Token INT35=null;
        Token COMMA36=null;
        Token RPAREN38=null;
        Token FUNCTION_CLASSIF_CUSTOM39=null;
        Token LPAREN40=null;
        Token DATACOLUMNNAME41=null;
        Token COMMA42=null;
        Token RPAREN44=null;
        ExprGrammarParser.arithmeticExpression_return arithmeticExpression29 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression37 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression43 = null;


        CommonTree FUNCTION_CLASSIF_NO_CLASS_NUMBER25_tree=null;
        CommonTree LPAREN26_tree=null;
        CommonTree DATACOLUMNNAME27_tree=null;
        CommonTree COMMA28_tree=null;
        CommonTree RPAREN30_tree=null;
        CommonTree FUNCTION_CLASSIF31_tree=null;
        CommonTree LPAREN32_tree=null;
        CommonTree DATACOLUMNNAME33_tree=null;
        CommonTree COMMA34_tree=null;
        CommonTree INT35_tree=null;
        CommonTree COMMA36_tree=null;
        CommonTree RPAREN38_tree=null;
        CommonTree FUNCTION_CLASSIF_CUSTOM39_tree=null;
        CommonTree LPAREN40_tree=null;
        CommonTree DATACOLUMNNAME41_tree=null;
        CommonTree COMMA42_tree=null;
        CommonTree RPAREN44_tree=null;

        try {
            int alt9=3;
            switch ( input.LA(1) ) {
            case FUNCTION_CLASSIF_NO_CLASS_NUMBER:
                {
                alt9=1;
                }
                break;
            case FUNCTION_CLASSIF:
                {
                alt9=2;
                }
                break;
            case FUNCTION_CLASSIF_CUSTOM:
                {
                alt9=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 9, 0, input);

                throw nvae;

            }

            switch (alt9) {
                case 1 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_CLASSIF_NO_CLASS_NUMBER25=(Token)match(input,FUNCTION_CLASSIF_NO_CLASS_NUMBER,FOLLOW_FUNCTION_CLASSIF_NO_CLASS_NUMBER_in_classificationCall711); 
                    FUNCTION_CLASSIF_NO_CLASS_NUMBER25_tree = (CommonTree)adaptor.create(FUNCTION_CLASSIF_NO_CLASS_NUMBER25);
                    // becomeRoot makes the function node the parent over root_0's current
                    // children, none yet, so later addChild calls attach arguments under it.
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_CLASSIF_NO_CLASS_NUMBER25_tree, root_0);


                    LPAREN26=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_classificationCall715); 

                    // The first argument must be a DATACOLUMNNAME token itself, not an expression;
                    // something like a bracketed column fails here.
                    DATACOLUMNNAME27=(Token)match(input,DATACOLUMNNAME,FOLLOW_DATACOLUMNNAME_in_classificationCall718); 
                    DATACOLUMNNAME27_tree = (CommonTree)adaptor.create(DATACOLUMNNAME27);
                    adaptor.addChild(root_0, DATACOLUMNNAME27_tree);


                    // One optional extra argument, taken only when a comma follows the column. For
                    // "(col)" the result is the function node with col as its only child.
                    int alt6=2;
                    int LA6_0 = input.LA(1);

                    if ( (LA6_0==COMMA) ) {
                        alt6=1;
                    }
                    switch (alt6) {
                        case 1 :
                            {
                            COMMA28=(Token)match(input,COMMA,FOLLOW_COMMA_in_classificationCall721); 

                            pushFollow(FOLLOW_arithmeticExpression_in_classificationCall724);
                            arithmeticExpression29=arithmeticExpression();

                            state._fsp--;

                            // The optional expression becomes the second child, so a consumer can
                            // tell the two forms apart by the child count, one or two.
                            adaptor.addChild(root_0, arithmeticExpression29.getTree());

                            }
                            break;

                    }


                    RPAREN30=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_classificationCall728); 

                    }
                    break;
                case 2 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_CLASSIF31=(Token)match(input,FUNCTION_CLASSIF,FOLLOW_FUNCTION_CLASSIF_in_classificationCall738); 
                    FUNCTION_CLASSIF31_tree = (CommonTree)adaptor.create(FUNCTION_CLASSIF31);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_CLASSIF31_tree, root_0);


                    LPAREN32=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_classificationCall742); 

                    DATACOLUMNNAME33=(Token)match(input,DATACOLUMNNAME,FOLLOW_DATACOLUMNNAME_in_classificationCall745); 
                    DATACOLUMNNAME33_tree = (CommonTree)adaptor.create(DATACOLUMNNAME33);
                    adaptor.addChild(root_0, DATACOLUMNNAME33_tree);


                    // For CLASSIF the comma and the class count are required.
                    COMMA34=(Token)match(input,COMMA,FOLLOW_COMMA_in_classificationCall747); 

                    // The count must be an INT token. A signed number such as -3 lexes as SUB then
                    // INT, so it fails this match.
                    INT35=(Token)match(input,INT,FOLLOW_INT_in_classificationCall750); 
                    INT35_tree = (CommonTree)adaptor.create(INT35);
                    adaptor.addChild(root_0, INT35_tree);


                    // A further expression is optional, giving two or three children under
                    // FUNCTION_CLASSIF.
                    int alt7=2;
                    int LA7_0 = input.LA(1);

                    if ( (LA7_0==COMMA) ) {
                        alt7=1;
                    }
                    switch (alt7) {
                        case 1 :
                            {
                            COMMA36=(Token)match(input,COMMA,FOLLOW_COMMA_in_classificationCall754); 

                            pushFollow(FOLLOW_arithmeticExpression_in_classificationCall757);
                            arithmeticExpression37=arithmeticExpression();

                            state._fsp--;

                            adaptor.addChild(root_0, arithmeticExpression37.getTree());

                            }
                            break;

                    }


                    RPAREN38=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_classificationCall761); 

                    }
                    break;
                case 3 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_CLASSIF_CUSTOM39=(Token)match(input,FUNCTION_CLASSIF_CUSTOM,FOLLOW_FUNCTION_CLASSIF_CUSTOM_in_classificationCall771); 
                    FUNCTION_CLASSIF_CUSTOM39_tree = (CommonTree)adaptor.create(FUNCTION_CLASSIF_CUSTOM39);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_CLASSIF_CUSTOM39_tree, root_0);


                    LPAREN40=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_classificationCall775); 

                    DATACOLUMNNAME41=(Token)match(input,DATACOLUMNNAME,FOLLOW_DATACOLUMNNAME_in_classificationCall778); 
                    DATACOLUMNNAME41_tree = (CommonTree)adaptor.create(DATACOLUMNNAME41);
                    adaptor.addChild(root_0, DATACOLUMNNAME41_tree);


                    // cnt8 counts the comma-expression pairs read so far. CUSTOM needs at least
                    // one: "(col)" ends with cnt8 at 0 and raises EarlyExitException, while "(col,
                    // 1, 2)" gives FUNCTION_CLASSIF_CUSTOM with children col, 1 and 2.
                    int cnt8=0;
                    loop8:
                    do {
                        int alt8=2;
                        int LA8_0 = input.LA(1);

                        if ( (LA8_0==COMMA) ) {
                            alt8=1;
                        }


                        switch (alt8) {
                    	case 1 :
                    	    {
                    	    COMMA42=(Token)match(input,COMMA,FOLLOW_COMMA_in_classificationCall781); 

                    	    pushFollow(FOLLOW_arithmeticExpression_in_classificationCall784);
                    	    arithmeticExpression43=arithmeticExpression();

                    	    state._fsp--;

                    	    adaptor.addChild(root_0, arithmeticExpression43.getTree());

                    	    }
                    	    break;

                    	default :
                    	    // Leaving is allowed only after at least one round. Otherwise the
                    	    // early exit is thrown, caught below and turned into an error node.
                    	    if ( cnt8 >= 1 ) break loop8;
                                EarlyExitException eee =
                                    new EarlyExitException(8, input);
                                throw eee;
                        }
                        cnt8++;
                    } while (true);


                    // The closing bracket ends the open-ended list of expressions; any non-comma
                    // token here must be it.
                    RPAREN44=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_classificationCall788); 

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for arithmeticFunctionCall(), rooted at the function or IF token.
     */
    public static class arithmeticFunctionCall_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses the seven non-geometry, non-string function forms by their token. The function token
     * becomes the parent of its arguments, and brackets and commas are dropped. The argument
     * counts are fixed per token type, apart from the optional second argument of
     * FUNCTION_N1OR2_TO_N.
     */
    public final ExprGrammarParser.arithmeticFunctionCall_return arithmeticFunctionCall() throws RecognitionException {
        ExprGrammarParser.arithmeticFunctionCall_return retval = new ExprGrammarParser.arithmeticFunctionCall_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token FUNCTION_N_TO_N45=null;
        Token LPAREN46=null;
        Token RPAREN48=null;
        Token FUNCTION_N1OR2_TO_N49=null;
        Token LPAREN50=null;
        Token COMMA52=null;
        Token RPAREN54=null;
        Token FUNCTION_G_TO_N55=null;
        Token LPAREN56=null;
        Token RPAREN58=null;
        Token FUNCTION_G_G_TO_N59=null;
        Token LPAREN60=null;
        Token COMMA62=null;
        Token RPAREN64=null;
        Token FUNCTION_S_TO_N65=null;
        Token LPAREN66=null;
        Token RPAREN68=null;
        Token FUNCTION_S_S_TO_N69=null;
        Token LPAREN70=null;
        Token COMMA72=null;
        Token RPAREN74=null;
        Token IF75=null;
        Token LPAREN76=null;
        Token COMMA78=null;
        Token COMMA80=null;
        Token RPAREN82=null;
        ExprGrammarParser.arithmeticExpression_return arithmeticExpression47 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression51 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression53 = null;

        ExprGrammarParser.geometry_return geometry57 = null;

        ExprGrammarParser.geometry_return geometry61 = null;

        ExprGrammarParser.geometry_return geometry63 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression67 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression71 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression73 = null;

        ExprGrammarParser.logicalORExpression_return logicalORExpression77 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression79 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression81 = null;


        CommonTree FUNCTION_N_TO_N45_tree=null;
        CommonTree LPAREN46_tree=null;
        CommonTree RPAREN48_tree=null;
        CommonTree FUNCTION_N1OR2_TO_N49_tree=null;
        CommonTree LPAREN50_tree=null;
        CommonTree COMMA52_tree=null;
        CommonTree RPAREN54_tree=null;
        CommonTree FUNCTION_G_TO_N55_tree=null;
        CommonTree LPAREN56_tree=null;
        CommonTree RPAREN58_tree=null;
        CommonTree FUNCTION_G_G_TO_N59_tree=null;
        CommonTree LPAREN60_tree=null;
        CommonTree COMMA62_tree=null;
        CommonTree RPAREN64_tree=null;
        CommonTree FUNCTION_S_TO_N65_tree=null;
        CommonTree LPAREN66_tree=null;
        CommonTree RPAREN68_tree=null;
        CommonTree FUNCTION_S_S_TO_N69_tree=null;
        CommonTree LPAREN70_tree=null;
        CommonTree COMMA72_tree=null;
        CommonTree RPAREN74_tree=null;
        CommonTree IF75_tree=null;
        CommonTree LPAREN76_tree=null;
        CommonTree COMMA78_tree=null;
        CommonTree COMMA80_tree=null;
        CommonTree RPAREN82_tree=null;

        try {
            int alt11=7;
            switch ( input.LA(1) ) {
            case FUNCTION_N_TO_N:
                {
                alt11=1;
                }
                break;
            case FUNCTION_N1OR2_TO_N:
                {
                alt11=2;
                }
                break;
            case FUNCTION_G_TO_N:
                {
                alt11=3;
                }
                break;
            case FUNCTION_G_G_TO_N:
                {
                alt11=4;
                }
                break;
            case FUNCTION_S_TO_N:
                {
                alt11=5;
                }
                break;
            case FUNCTION_S_S_TO_N:
                {
                alt11=6;
                }
                break;
            case IF:
                {
                alt11=7;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 11, 0, input);

                throw nvae;

            }

            switch (alt11) {
                case 1 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_N_TO_N45=(Token)match(input,FUNCTION_N_TO_N,FOLLOW_FUNCTION_N_TO_N_in_arithmeticFunctionCall806); 
                    FUNCTION_N_TO_N45_tree = (CommonTree)adaptor.create(FUNCTION_N_TO_N45);
                    // From here on, each addChild puts an argument under the function node,
                    // keeping source order.
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_N_TO_N45_tree, root_0);


                    LPAREN46=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_arithmeticFunctionCall809); 

                    pushFollow(FOLLOW_arithmeticExpression_in_arithmeticFunctionCall812);
                    arithmeticExpression47=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression47.getTree());

                    RPAREN48=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_arithmeticFunctionCall814); 

                    }
                    break;
                case 2 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_N1OR2_TO_N49=(Token)match(input,FUNCTION_N1OR2_TO_N,FOLLOW_FUNCTION_N1OR2_TO_N_in_arithmeticFunctionCall824); 
                    FUNCTION_N1OR2_TO_N49_tree = (CommonTree)adaptor.create(FUNCTION_N1OR2_TO_N49);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_N1OR2_TO_N49_tree, root_0);


                    LPAREN50=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_arithmeticFunctionCall827); 

                    pushFollow(FOLLOW_arithmeticExpression_in_arithmeticFunctionCall830);
                    arithmeticExpression51=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression51.getTree());

                    // The second argument is optional, so FUNCTION_N1OR2_TO_N nodes have one or
                    // two children; "f(x)" and "f(x, 2)" are both accepted.
                    int alt10=2;
                    int LA10_0 = input.LA(1);

                    if ( (LA10_0==COMMA) ) {
                        alt10=1;
                    }
                    switch (alt10) {
                        case 1 :
                            {
                            COMMA52=(Token)match(input,COMMA,FOLLOW_COMMA_in_arithmeticFunctionCall833); 

                            pushFollow(FOLLOW_arithmeticExpression_in_arithmeticFunctionCall836);
                            arithmeticExpression53=arithmeticExpression();

                            state._fsp--;

                            adaptor.addChild(root_0, arithmeticExpression53.getTree());

                            }
                            break;

                    }


                    RPAREN54=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_arithmeticFunctionCall840); 

                    }
                    break;
                case 3 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_G_TO_N55=(Token)match(input,FUNCTION_G_TO_N,FOLLOW_FUNCTION_G_TO_N_in_arithmeticFunctionCall850); 
                    FUNCTION_G_TO_N55_tree = (CommonTree)adaptor.create(FUNCTION_G_TO_N55);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_G_TO_N55_tree, root_0);


                    LPAREN56=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_arithmeticFunctionCall853); 

                    // The argument is parsed by geometry(), so only OMCOLUMNNAME or a geometry
                    // function call is accepted; a numeric expression or a bracketed geometry
                    // fails here.
                    pushFollow(FOLLOW_geometry_in_arithmeticFunctionCall856);
                    geometry57=geometry();

                    state._fsp--;

                    adaptor.addChild(root_0, geometry57.getTree());

                    RPAREN58=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_arithmeticFunctionCall858); 

                    }
                    break;
                case 4 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_G_G_TO_N59=(Token)match(input,FUNCTION_G_G_TO_N,FOLLOW_FUNCTION_G_G_TO_N_in_arithmeticFunctionCall867); 
                    FUNCTION_G_G_TO_N59_tree = (CommonTree)adaptor.create(FUNCTION_G_G_TO_N59);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_G_G_TO_N59_tree, root_0);


                    LPAREN60=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_arithmeticFunctionCall870); 

                    // Both arguments go through geometry(), and the comma between them is
                    // required, giving exactly two geometry children.
                    pushFollow(FOLLOW_geometry_in_arithmeticFunctionCall873);
                    geometry61=geometry();

                    state._fsp--;

                    adaptor.addChild(root_0, geometry61.getTree());

                    COMMA62=(Token)match(input,COMMA,FOLLOW_COMMA_in_arithmeticFunctionCall875); 

                    pushFollow(FOLLOW_geometry_in_arithmeticFunctionCall878);
                    geometry63=geometry();

                    state._fsp--;

                    adaptor.addChild(root_0, geometry63.getTree());

                    RPAREN64=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_arithmeticFunctionCall880); 

                    }
                    break;
                case 5 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_S_TO_N65=(Token)match(input,FUNCTION_S_TO_N,FOLLOW_FUNCTION_S_TO_N_in_arithmeticFunctionCall889); 
                    FUNCTION_S_TO_N65_tree = (CommonTree)adaptor.create(FUNCTION_S_TO_N65);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_S_TO_N65_tree, root_0);


                    LPAREN66=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_arithmeticFunctionCall892); 

                    // The argument is an ordinary arithmeticExpression. The parser does not
                    // require it to be a string: STRING reaches here through the operand chain,
                    // and so does any number.
                    pushFollow(FOLLOW_arithmeticExpression_in_arithmeticFunctionCall895);
                    arithmeticExpression67=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression67.getTree());

                    RPAREN68=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_arithmeticFunctionCall897); 

                    }
                    break;
                case 6 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_S_S_TO_N69=(Token)match(input,FUNCTION_S_S_TO_N,FOLLOW_FUNCTION_S_S_TO_N_in_arithmeticFunctionCall907); 
                    FUNCTION_S_S_TO_N69_tree = (CommonTree)adaptor.create(FUNCTION_S_S_TO_N69);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_S_S_TO_N69_tree, root_0);


                    LPAREN70=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_arithmeticFunctionCall910); 

                    // Two required arithmetic arguments separated by a comma, with the same lack
                    // of a type check as the single-argument form.
                    pushFollow(FOLLOW_arithmeticExpression_in_arithmeticFunctionCall913);
                    arithmeticExpression71=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression71.getTree());

                    COMMA72=(Token)match(input,COMMA,FOLLOW_COMMA_in_arithmeticFunctionCall915); 

                    pushFollow(FOLLOW_arithmeticExpression_in_arithmeticFunctionCall918);
                    arithmeticExpression73=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression73.getTree());

                    RPAREN74=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_arithmeticFunctionCall920); 

                    }
                    break;
                case 7 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    IF75=(Token)match(input,IF,FOLLOW_IF_in_arithmeticFunctionCall930); 
                    IF75_tree = (CommonTree)adaptor.create(IF75);
                    // IF always gets exactly three children in order: condition, result when true,
                    // result when false. For example "IF(a > 1, 2, 3)" gives IF with children (GT
                    // a 1), 2 and 3.
                    root_0 = (CommonTree)adaptor.becomeRoot(IF75_tree, root_0);


                    LPAREN76=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_arithmeticFunctionCall933); 

                    // The condition calls logicalORExpression directly. arithmeticExpression only
                    // wraps the same rule, so the condition's tree has the same shape either way.
                    pushFollow(FOLLOW_logicalORExpression_in_arithmeticFunctionCall936);
                    logicalORExpression77=logicalORExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, logicalORExpression77.getTree());

                    COMMA78=(Token)match(input,COMMA,FOLLOW_COMMA_in_arithmeticFunctionCall938); 

                    pushFollow(FOLLOW_arithmeticExpression_in_arithmeticFunctionCall941);
                    arithmeticExpression79=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression79.getTree());

                    COMMA80=(Token)match(input,COMMA,FOLLOW_COMMA_in_arithmeticFunctionCall943); 

                    pushFollow(FOLLOW_arithmeticExpression_in_arithmeticFunctionCall946);
                    arithmeticExpression81=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression81.getTree());

                    RPAREN82=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_arithmeticFunctionCall948); 

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for geometry(), whose tree is a column leaf or a geometry function subtree.
     */
    public static class geometry_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * A geometry is either an OMCOLUMNNAME reference or a call to one of the five
     * geometry-producing functions; nothing else, not even brackets, is accepted.
     */
    public final ExprGrammarParser.geometry_return geometry() throws RecognitionException {
        ExprGrammarParser.geometry_return retval = new ExprGrammarParser.geometry_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token OMCOLUMNNAME83=null;
        ExprGrammarParser.geometryFunctionCall_return geometryFunctionCall84 = null;


        CommonTree OMCOLUMNNAME83_tree=null;

        try {
            int alt12=2;
            int LA12_0 = input.LA(1);

            // OMCOLUMNNAME is tested first, then the contiguous run of geometry function types.
            // Any other token raises NoViableAltException, which this rule turns into an error
            // node.
            if ( (LA12_0==OMCOLUMNNAME) ) {
                alt12=1;
            }
            else if ( ((LA12_0>=FUNCTION_N_N_TO_G && LA12_0<=FUNCTION_G_G_TO_G)) ) {
                alt12=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 12, 0, input);

                throw nvae;

            }
            switch (alt12) {
                case 1 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    // The geometry column reference becomes a leaf node holding its token.
                    OMCOLUMNNAME83=(Token)match(input,OMCOLUMNNAME,FOLLOW_OMCOLUMNNAME_in_geometry971); 
                    OMCOLUMNNAME83_tree = (CommonTree)adaptor.create(OMCOLUMNNAME83);
                    adaptor.addChild(root_0, OMCOLUMNNAME83_tree);


                    }
                    break;
                case 2 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    pushFollow(FOLLOW_geometryFunctionCall_in_geometry979);
                    geometryFunctionCall84=geometryFunctionCall();

                    state._fsp--;

                    adaptor.addChild(root_0, geometryFunctionCall84.getTree());

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for geometryFunctionCall(), rooted at the function token.
     */
    public static class geometryFunctionCall_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses the five geometry-producing functions. Each token type has a fixed argument pattern:
     * two numbers, one geometry, a geometry and a number, a geometry and two numbers, or two
     * geometries. Arguments become children of the function node in source order, so consumers can
     * read them by position.
     */
    public final ExprGrammarParser.geometryFunctionCall_return geometryFunctionCall() throws RecognitionException {
        ExprGrammarParser.geometryFunctionCall_return retval = new ExprGrammarParser.geometryFunctionCall_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token FUNCTION_N_N_TO_G85=null;
        Token LPAREN86=null;
        Token COMMA88=null;
        Token RPAREN90=null;
        Token FUNCTION_G_TO_G91=null;
        Token LPAREN92=null;
        Token RPAREN94=null;
        Token FUNCTION_G_N_TO_G95=null;
        Token LPAREN96=null;
        Token COMMA98=null;
        Token RPAREN100=null;
        Token FUNCTION_G_N_N_TO_G101=null;
        Token LPAREN102=null;
        Token COMMA104=null;
        Token COMMA106=null;
        Token RPAREN108=null;
        Token FUNCTION_G_G_TO_G109=null;
        Token LPAREN110=null;
        Token COMMA112=null;
        Token RPAREN114=null;
        ExprGrammarParser.arithmeticExpression_return arithmeticExpression87 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression89 = null;

        ExprGrammarParser.geometry_return geometry93 = null;

        ExprGrammarParser.geometry_return geometry97 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression99 = null;

        ExprGrammarParser.geometry_return geometry103 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression105 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression107 = null;

        ExprGrammarParser.geometry_return geometry111 = null;

        ExprGrammarParser.geometry_return geometry113 = null;


        CommonTree FUNCTION_N_N_TO_G85_tree=null;
        CommonTree LPAREN86_tree=null;
        CommonTree COMMA88_tree=null;
        CommonTree RPAREN90_tree=null;
        CommonTree FUNCTION_G_TO_G91_tree=null;
        CommonTree LPAREN92_tree=null;
        CommonTree RPAREN94_tree=null;
        CommonTree FUNCTION_G_N_TO_G95_tree=null;
        CommonTree LPAREN96_tree=null;
        CommonTree COMMA98_tree=null;
        CommonTree RPAREN100_tree=null;
        CommonTree FUNCTION_G_N_N_TO_G101_tree=null;
        CommonTree LPAREN102_tree=null;
        CommonTree COMMA104_tree=null;
        CommonTree COMMA106_tree=null;
        CommonTree RPAREN108_tree=null;
        CommonTree FUNCTION_G_G_TO_G109_tree=null;
        CommonTree LPAREN110_tree=null;
        CommonTree COMMA112_tree=null;
        CommonTree RPAREN114_tree=null;

        try {
            int alt13=5;
            switch ( input.LA(1) ) {
            case FUNCTION_N_N_TO_G:
                {
                alt13=1;
                }
                break;
            case FUNCTION_G_TO_G:
                {
                alt13=2;
                }
                break;
            case FUNCTION_G_N_TO_G:
                {
                alt13=3;
                }
                break;
            case FUNCTION_G_N_N_TO_G:
                {
                alt13=4;
                }
                break;
            case FUNCTION_G_G_TO_G:
                {
                alt13=5;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 13, 0, input);

                throw nvae;

            }

            switch (alt13) {
                case 1 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    // FUNCTION_N_N_TO_G takes two arithmetic expressions and no geometry; for
                    // example "f(1, 2)" gives the function node with children 1 and 2.
                    FUNCTION_N_N_TO_G85=(Token)match(input,FUNCTION_N_N_TO_G,FOLLOW_FUNCTION_N_N_TO_G_in_geometryFunctionCall996); 
                    FUNCTION_N_N_TO_G85_tree = (CommonTree)adaptor.create(FUNCTION_N_N_TO_G85);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_N_N_TO_G85_tree, root_0);


                    LPAREN86=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_geometryFunctionCall999); 

                    pushFollow(FOLLOW_arithmeticExpression_in_geometryFunctionCall1002);
                    arithmeticExpression87=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression87.getTree());

                    COMMA88=(Token)match(input,COMMA,FOLLOW_COMMA_in_geometryFunctionCall1004); 

                    pushFollow(FOLLOW_arithmeticExpression_in_geometryFunctionCall1007);
                    arithmeticExpression89=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression89.getTree());

                    RPAREN90=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_geometryFunctionCall1009); 

                    }
                    break;
                case 2 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_G_TO_G91=(Token)match(input,FUNCTION_G_TO_G,FOLLOW_FUNCTION_G_TO_G_in_geometryFunctionCall1019); 
                    FUNCTION_G_TO_G91_tree = (CommonTree)adaptor.create(FUNCTION_G_TO_G91);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_G_TO_G91_tree, root_0);


                    LPAREN92=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_geometryFunctionCall1022); 

                    // A single geometry argument; nesting works because geometry() can call back
                    // into this rule.
                    pushFollow(FOLLOW_geometry_in_geometryFunctionCall1025);
                    geometry93=geometry();

                    state._fsp--;

                    adaptor.addChild(root_0, geometry93.getTree());

                    RPAREN94=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_geometryFunctionCall1027); 

                    }
                    break;
                case 3 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_G_N_TO_G95=(Token)match(input,FUNCTION_G_N_TO_G,FOLLOW_FUNCTION_G_N_TO_G_in_geometryFunctionCall1037); 
                    FUNCTION_G_N_TO_G95_tree = (CommonTree)adaptor.create(FUNCTION_G_N_TO_G95);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_G_N_TO_G95_tree, root_0);


                    LPAREN96=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_geometryFunctionCall1040); 

                    // The geometry comes first and the number second; the reverse order fails at
                    // the geometry() call.
                    pushFollow(FOLLOW_geometry_in_geometryFunctionCall1043);
                    geometry97=geometry();

                    state._fsp--;

                    adaptor.addChild(root_0, geometry97.getTree());

                    COMMA98=(Token)match(input,COMMA,FOLLOW_COMMA_in_geometryFunctionCall1045); 

                    pushFollow(FOLLOW_arithmeticExpression_in_geometryFunctionCall1048);
                    arithmeticExpression99=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression99.getTree());

                    RPAREN100=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_geometryFunctionCall1050); 

                    }
                    break;
                case 4 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_G_N_N_TO_G101=(Token)match(input,FUNCTION_G_N_N_TO_G,FOLLOW_FUNCTION_G_N_N_TO_G_in_geometryFunctionCall1060); 
                    FUNCTION_G_N_N_TO_G101_tree = (CommonTree)adaptor.create(FUNCTION_G_N_N_TO_G101);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_G_N_N_TO_G101_tree, root_0);


                    LPAREN102=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_geometryFunctionCall1063); 

                    // Geometry, then two required numbers, each after a comma, for three children
                    // in all.
                    pushFollow(FOLLOW_geometry_in_geometryFunctionCall1066);
                    geometry103=geometry();

                    state._fsp--;

                    adaptor.addChild(root_0, geometry103.getTree());

                    COMMA104=(Token)match(input,COMMA,FOLLOW_COMMA_in_geometryFunctionCall1068); 

                    pushFollow(FOLLOW_arithmeticExpression_in_geometryFunctionCall1071);
                    arithmeticExpression105=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression105.getTree());

                    COMMA106=(Token)match(input,COMMA,FOLLOW_COMMA_in_geometryFunctionCall1073); 

                    pushFollow(FOLLOW_arithmeticExpression_in_geometryFunctionCall1076);
                    arithmeticExpression107=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression107.getTree());

                    RPAREN108=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_geometryFunctionCall1078); 

                    }
                    break;
                case 5 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_G_G_TO_G109=(Token)match(input,FUNCTION_G_G_TO_G,FOLLOW_FUNCTION_G_G_TO_G_in_geometryFunctionCall1088); 
                    FUNCTION_G_G_TO_G109_tree = (CommonTree)adaptor.create(FUNCTION_G_G_TO_G109);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_G_G_TO_G109_tree, root_0);


                    LPAREN110=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_geometryFunctionCall1091); 

                    // Two geometry arguments, both parsed by geometry(), so a numeric expression
                    // in either place fails.
                    pushFollow(FOLLOW_geometry_in_geometryFunctionCall1094);
                    geometry111=geometry();

                    state._fsp--;

                    adaptor.addChild(root_0, geometry111.getTree());

                    COMMA112=(Token)match(input,COMMA,FOLLOW_COMMA_in_geometryFunctionCall1096); 

                    pushFollow(FOLLOW_geometry_in_geometryFunctionCall1099);
                    geometry113=geometry();

                    state._fsp--;

                    adaptor.addChild(root_0, geometry113.getTree());

                    RPAREN114=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_geometryFunctionCall1101); 

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for stringExpr(), whose tree is a STRING leaf or a string function subtree.
     */
    public static class stringExpr_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses a string literal or one of four string-producing functions. Every function argument
     * here is an arithmeticExpression, so the parser accepts numbers and strings alike in any
     * position. The function token becomes the root over its arguments.
     */
    public final ExprGrammarParser.stringExpr_return stringExpr() throws RecognitionException {
        ExprGrammarParser.stringExpr_return retval = new ExprGrammarParser.stringExpr_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token STRING115=null;
        Token FUNCTION_S_SPLUS_TO_S116=null;
        Token LPAREN117=null;
        Token COMMA119=null;
        Token RPAREN121=null;
        Token FUNCTION_N_SPLUS_TO_S122=null;
        Token LPAREN123=null;
        Token COMMA125=null;
        Token RPAREN127=null;
        Token FUNCTION_S_N1OR2_TO_S128=null;
        Token LPAREN129=null;
        Token COMMA131=null;
        Token COMMA133=null;
        Token RPAREN135=null;
        Token FUNCTION_S_TO_S136=null;
        Token LPAREN137=null;
        Token RPAREN139=null;
        ExprGrammarParser.arithmeticExpression_return arithmeticExpression118 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression120 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression124 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression126 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression130 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression132 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression134 = null;

        ExprGrammarParser.arithmeticExpression_return arithmeticExpression138 = null;


        CommonTree STRING115_tree=null;
        CommonTree FUNCTION_S_SPLUS_TO_S116_tree=null;
        CommonTree LPAREN117_tree=null;
        CommonTree COMMA119_tree=null;
        CommonTree RPAREN121_tree=null;
        CommonTree FUNCTION_N_SPLUS_TO_S122_tree=null;
        CommonTree LPAREN123_tree=null;
        CommonTree COMMA125_tree=null;
        CommonTree RPAREN127_tree=null;
        CommonTree FUNCTION_S_N1OR2_TO_S128_tree=null;
        CommonTree LPAREN129_tree=null;
        CommonTree COMMA131_tree=null;
        CommonTree COMMA133_tree=null;
        CommonTree RPAREN135_tree=null;
        CommonTree FUNCTION_S_TO_S136_tree=null;
        CommonTree LPAREN137_tree=null;
        CommonTree RPAREN139_tree=null;

        try {
            int alt17=5;
            switch ( input.LA(1) ) {
            case STRING:
                {
                alt17=1;
                }
                break;
            case FUNCTION_S_SPLUS_TO_S:
                {
                alt17=2;
                }
                break;
            case FUNCTION_N_SPLUS_TO_S:
                {
                alt17=3;
                }
                break;
            case FUNCTION_S_N1OR2_TO_S:
                {
                alt17=4;
                }
                break;
            case FUNCTION_S_TO_S:
                {
                alt17=5;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 17, 0, input);

                throw nvae;

            }

            switch (alt17) {
                case 1 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    // A string literal becomes a leaf with its token text unchanged; any escape
                    // handling is left to the lexer or later stages.
                    STRING115=(Token)match(input,STRING,FOLLOW_STRING_in_stringExpr1116); 
                    STRING115_tree = (CommonTree)adaptor.create(STRING115);
                    adaptor.addChild(root_0, STRING115_tree);


                    }
                    break;
                case 2 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_S_SPLUS_TO_S116=(Token)match(input,FUNCTION_S_SPLUS_TO_S,FOLLOW_FUNCTION_S_SPLUS_TO_S_in_stringExpr1124); 
                    FUNCTION_S_SPLUS_TO_S116_tree = (CommonTree)adaptor.create(FUNCTION_S_SPLUS_TO_S116);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_S_SPLUS_TO_S116_tree, root_0);


                    LPAREN117=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_stringExpr1127); 

                    pushFollow(FOLLOW_arithmeticExpression_in_stringExpr1130);
                    arithmeticExpression118=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression118.getTree());

                    // cnt14 counts the arguments read after the first. At least one is required,
                    // so FUNCTION_S_SPLUS_TO_S needs two or more arguments: one argument raises
                    // EarlyExitException, while three arguments give a node with three children.
                    int cnt14=0;
                    loop14:
                    do {
                        int alt14=2;
                        int LA14_0 = input.LA(1);

                        if ( (LA14_0==COMMA) ) {
                            alt14=1;
                        }


                        switch (alt14) {
                    	case 1 :
                    	    {
                    	    COMMA119=(Token)match(input,COMMA,FOLLOW_COMMA_in_stringExpr1133); 

                    	    pushFollow(FOLLOW_arithmeticExpression_in_stringExpr1136);
                    	    arithmeticExpression120=arithmeticExpression();

                    	    state._fsp--;

                    	    adaptor.addChild(root_0, arithmeticExpression120.getTree());

                    	    }
                    	    break;

                    	default :
                    	    // Leaving after one or more extra arguments is normal; leaving after
                    	    // none throws the early-exit error, which this rule's handler turns
                    	    // into an error node.
                    	    if ( cnt14 >= 1 ) break loop14;
                                EarlyExitException eee =
                                    new EarlyExitException(14, input);
                                throw eee;
                        }
                        cnt14++;
                    } while (true);


                    RPAREN121=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_stringExpr1140); 

                    }
                    break;
                case 3 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_N_SPLUS_TO_S122=(Token)match(input,FUNCTION_N_SPLUS_TO_S,FOLLOW_FUNCTION_N_SPLUS_TO_S_in_stringExpr1150); 
                    FUNCTION_N_SPLUS_TO_S122_tree = (CommonTree)adaptor.create(FUNCTION_N_SPLUS_TO_S122);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_N_SPLUS_TO_S122_tree, root_0);


                    LPAREN123=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_stringExpr1153); 

                    pushFollow(FOLLOW_arithmeticExpression_in_stringExpr1156);
                    arithmeticExpression124=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression124.getTree());

                    // The same two-or-more argument rule, counted by cnt15, applies to
                    // FUNCTION_N_SPLUS_TO_S.
                    int cnt15=0;
                    loop15:
                    do {
                        int alt15=2;
                        int LA15_0 = input.LA(1);

                        if ( (LA15_0==COMMA) ) {
                            alt15=1;
                        }


                        switch (alt15) {
                    	case 1 :
                    	    {
                    	    COMMA125=(Token)match(input,COMMA,FOLLOW_COMMA_in_stringExpr1159); 

                    	    pushFollow(FOLLOW_arithmeticExpression_in_stringExpr1162);
                    	    arithmeticExpression126=arithmeticExpression();

                    	    state._fsp--;

                    	    adaptor.addChild(root_0, arithmeticExpression126.getTree());

                    	    }
                    	    break;

                    	default :
                    	    if ( cnt15 >= 1 ) break loop15;
                                EarlyExitException eee =
                                    new EarlyExitException(15, input);
                                throw eee;
                        }
                        cnt15++;
                    } while (true);


                    RPAREN127=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_stringExpr1166); 

                    }
                    break;
                case 4 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_S_N1OR2_TO_S128=(Token)match(input,FUNCTION_S_N1OR2_TO_S,FOLLOW_FUNCTION_S_N1OR2_TO_S_in_stringExpr1176); 
                    FUNCTION_S_N1OR2_TO_S128_tree = (CommonTree)adaptor.create(FUNCTION_S_N1OR2_TO_S128);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_S_N1OR2_TO_S128_tree, root_0);


                    LPAREN129=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_stringExpr1179); 

                    pushFollow(FOLLOW_arithmeticExpression_in_stringExpr1182);
                    arithmeticExpression130=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression130.getTree());

                    // The first two arguments of FUNCTION_S_N1OR2_TO_S are required and separated
                    // by a required comma.
                    COMMA131=(Token)match(input,COMMA,FOLLOW_COMMA_in_stringExpr1184); 

                    pushFollow(FOLLOW_arithmeticExpression_in_stringExpr1187);
                    arithmeticExpression132=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression132.getTree());

                    // A third argument is optional, so these nodes have two or three children.
                    int alt16=2;
                    int LA16_0 = input.LA(1);

                    if ( (LA16_0==COMMA) ) {
                        alt16=1;
                    }
                    switch (alt16) {
                        case 1 :
                            {
                            COMMA133=(Token)match(input,COMMA,FOLLOW_COMMA_in_stringExpr1190); 

                            pushFollow(FOLLOW_arithmeticExpression_in_stringExpr1193);
                            arithmeticExpression134=arithmeticExpression();

                            state._fsp--;

                            adaptor.addChild(root_0, arithmeticExpression134.getTree());

                            }
                            break;

                    }


                    RPAREN135=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_stringExpr1197); 

                    }
                    break;
                case 5 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    FUNCTION_S_TO_S136=(Token)match(input,FUNCTION_S_TO_S,FOLLOW_FUNCTION_S_TO_S_in_stringExpr1206); 
                    FUNCTION_S_TO_S136_tree = (CommonTree)adaptor.create(FUNCTION_S_TO_S136);
                    root_0 = (CommonTree)adaptor.becomeRoot(FUNCTION_S_TO_S136_tree, root_0);


                    LPAREN137=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_stringExpr1209); 

                    // FUNCTION_S_TO_S takes exactly one argument; a comma after it fails at the
                    // closing bracket match.
                    pushFollow(FOLLOW_arithmeticExpression_in_stringExpr1212);
                    arithmeticExpression138=arithmeticExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, arithmeticExpression138.getTree());

                    RPAREN139=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_stringExpr1214); 

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for unaryExpression().
     */
    public static class unaryExpression_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Handles any number of leading +, - or NOT signs in front of an operand, by recursing once
     * per sign. "- - 3" gives NEG over NEG over 3. Signs bind tighter than any binary operator:
     * "-a * b" gives MUL with children (NEG a) and b.
     */
    public final ExprGrammarParser.unaryExpression_return unaryExpression() throws RecognitionException {
        ExprGrammarParser.unaryExpression_return retval = new ExprGrammarParser.unaryExpression_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        ExprGrammarParser.primaryExpression_return primaryExpression140 = null;

        ExprGrammarParser.unaryOperator_return unaryOperator141 = null;

        ExprGrammarParser.unaryExpression_return unaryExpression142 = null;



        try {
            int alt18=2;
            int LA18_0 = input.LA(1);

            // The operand test covers LPAREN, DATACOLUMNNAME, the TRUE..IF run and the
            // STRING..FUNCTION_S_TO_S run. OMCOLUMNNAME, geometry functions and LBRACE are not in
            // it, so geometries and lists cannot appear inside arithmetic except as function
            // arguments.
            if ( (LA18_0==LPAREN||LA18_0==DATACOLUMNNAME||(LA18_0>=TRUE && LA18_0<=IF)||(LA18_0>=STRING && LA18_0<=FUNCTION_S_TO_S)) ) {
                alt18=1;
            }
            else if ( ((LA18_0>=ADD && LA18_0<=SUB)||LA18_0==NOT) ) {
                // ADD, SUB and NOT at this position are prefix operators, not binary ones, because
                // a binary operator is only consumed by the loops above after a complete operand.
                alt18=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 18, 0, input);

                throw nvae;

            }
            switch (alt18) {
                case 1 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    pushFollow(FOLLOW_primaryExpression_in_unaryExpression1229);
                    primaryExpression140=primaryExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, primaryExpression140.getTree());

                    }
                    break;
                case 2 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    pushFollow(FOLLOW_unaryOperator_in_unaryExpression1234);
                    unaryOperator141=unaryOperator();

                    state._fsp--;

                    // The operator node returned by unaryOperator becomes the parent. The operand
                    // parsed next is its only child.
                    root_0 = (CommonTree)adaptor.becomeRoot(unaryOperator141.getTree(), root_0);

                    pushFollow(FOLLOW_unaryExpression_in_unaryExpression1237);
                    // Recursing instead of looping means each sign wraps the result of the
                    // following ones, so the sign nearest the operand ends up innermost.
                    unaryExpression142=unaryExpression();

                    state._fsp--;

                    adaptor.addChild(root_0, unaryExpression142.getTree());

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for unaryOperator(), whose tree is a single operator leaf.
     */
    public static class unaryOperator_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Matches one prefix sign and returns it as a leaf node. NOT keeps its type, while ADD and SUB
     * are retyped so that later stages can tell unary signs from binary operators of the same
     * symbol.
     */
    public final ExprGrammarParser.unaryOperator_return unaryOperator() throws RecognitionException {
        ExprGrammarParser.unaryOperator_return retval = new ExprGrammarParser.unaryOperator_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token op=null;
        Token NOT143=null;

        CommonTree op_tree=null;
        CommonTree NOT143_tree=null;

        try {
            int alt19=3;
            switch ( input.LA(1) ) {
            case NOT:
                {
                alt19=1;
                }
                break;
            case ADD:
                {
                alt19=2;
                }
                break;
            case SUB:
                {
                alt19=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 19, 0, input);

                throw nvae;

            }

            switch (alt19) {
                case 1 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    NOT143=(Token)match(input,NOT,FOLLOW_NOT_in_unaryOperator1249); 
                    NOT143_tree = (CommonTree)adaptor.create(NOT143);
                    // NOT is stored with its own type; no retyping is needed because NOT is never
                    // a binary operator here.
                    adaptor.addChild(root_0, NOT143_tree);


                    }
                    break;
                case 2 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    op=(Token)match(input,ADD,FOLLOW_ADD_in_unaryOperator1259); 
                    // The node wraps the token it was created from and reads its type from that
                    // token, so retyping the token in the step below still changes the node's type
                    // to POS.
                    op_tree = (CommonTree)adaptor.create(op);
                    adaptor.addChild(root_0, op_tree);


                    // a leading '+' is retyped as unary plus
                    op.setType(POS);

                    }
                    break;
                case 3 :
                    {
                    root_0 = (CommonTree)adaptor.nil();


                    op=(Token)match(input,SUB,FOLLOW_SUB_in_unaryOperator1268); 
                    // As with unary plus, the node reads its type from the wrapped token, so the
                    // later retyping also makes this node a NEG node.
                    op_tree = (CommonTree)adaptor.create(op);
                    adaptor.addChild(root_0, op_tree);


                    // a leading '-' is retyped as negation
                    op.setType(NEG);

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for multiplicativeExpression().
     */
    public static class multiplicativeExpression_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses unaryExpression followed by any number of (MUL, MOD or DIV) unaryExpression pairs,
     * grouping to the left. "8 / 2 * 3" first builds DIV(8, 2), then places it under MUL: MUL with
     * children (DIV 8 2) and 3, which evaluates to 12 rather than 8 / 6.
     */
    public final ExprGrammarParser.multiplicativeExpression_return multiplicativeExpression() throws RecognitionException {
        ExprGrammarParser.multiplicativeExpression_return retval = new ExprGrammarParser.multiplicativeExpression_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set145=null;
        ExprGrammarParser.unaryExpression_return unaryExpression144 = null;

        ExprGrammarParser.unaryExpression_return unaryExpression146 = null;


        CommonTree set145_tree=null;

        try {
            {
            root_0 = (CommonTree)adaptor.nil();


            pushFollow(FOLLOW_unaryExpression_in_multiplicativeExpression1281);
            unaryExpression144=unaryExpression();

            state._fsp--;

            adaptor.addChild(root_0, unaryExpression144.getTree());

            loop20:
            do {
                int alt20=2;
                int LA20_0 = input.LA(1);

                // The operator test is the MUL..MOD range plus DIV on its own; any other token
                // ends the loop and is left for the additive level.
                if ( ((LA20_0>=MUL && LA20_0<=MOD)||LA20_0==DIV) ) {
                    alt20=1;
                }


                switch (alt20) {
            	case 1 :
            	    {
            	    // Both reads take the same lookahead token without consuming it; the token is
            	    // consumed only after the range check below.
            	    set145=(Token)input.LT(1);

            	    set145=(Token)input.LT(1);

            	    // The same set is checked again before consuming, since consume bypasses match
            	    // and its checks.
            	    if ( (input.LA(1)>=MUL && input.LA(1)<=MOD)||input.LA(1)==DIV ) {
            	        input.consume();
            	        // If root_0 is still a nil list, the new operator takes over its child,
            	        // the left operand. If root_0 is an earlier operator node, that whole node
            	        // becomes the left child, which is what groups the operators to the left.
            	        root_0 = (CommonTree)adaptor.becomeRoot(
            	        (CommonTree)adaptor.create(set145)
            	        , root_0);
            	        // A successful match ends error-recovery mode. match would do this itself,
            	        // but consume does not, so it is done by hand here.
            	        state.errorRecovery=false;
            	    }
            	    else {
            	        MismatchedSetException mse = new MismatchedSetException(null,input);
            	        throw mse;
            	    }


            	    // The right operand is only a unaryExpression, so a following additive or
            	    // comparison operator ends this level and is handled by the caller.
            	    pushFollow(FOLLOW_unaryExpression_in_multiplicativeExpression1300);
            	    unaryExpression146=unaryExpression();

            	    state._fsp--;

            	    adaptor.addChild(root_0, unaryExpression146.getTree());

            	    }
            	    break;

            	default :
            	    break loop20;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for additiveExpression().
     */
    public static class additiveExpression_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses multiplicative operands joined by ADD or SUB, grouping to the left. "1 - 2 - 3" gives
     * SUB with children (SUB 1 2) and 3, which is -4, not 2. Because each operand is a full
     * multiplicativeExpression, "1 + 2 * 3" gives ADD with children 1 and (MUL 2 3).
     */
    public final ExprGrammarParser.additiveExpression_return additiveExpression() throws RecognitionException {
        ExprGrammarParser.additiveExpression_return retval = new ExprGrammarParser.additiveExpression_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set148=null;
        ExprGrammarParser.multiplicativeExpression_return multiplicativeExpression147 = null;

        ExprGrammarParser.multiplicativeExpression_return multiplicativeExpression149 = null;


        CommonTree set148_tree=null;

        try {
            {
            root_0 = (CommonTree)adaptor.nil();


            pushFollow(FOLLOW_multiplicativeExpression_in_additiveExpression1314);
            multiplicativeExpression147=multiplicativeExpression();

            state._fsp--;

            adaptor.addChild(root_0, multiplicativeExpression147.getTree());

            loop21:
            do {
                int alt21=2;
                int LA21_0 = input.LA(1);

                // Only ADD and SUB continue the loop. Here they are binary because an operand has
                // just been parsed, whereas at the start of an operand unaryExpression claims them
                // as signs.
                if ( ((LA21_0>=ADD && LA21_0<=SUB)) ) {
                    alt21=1;
                }


                switch (alt21) {
            	case 1 :
            	    {
            	    set148=(Token)input.LT(1);

            	    set148=(Token)input.LT(1);

            	    if ( (input.LA(1)>=ADD && input.LA(1)<=SUB) ) {
            	        input.consume();
            	        // The operator becomes the new root above everything built so far, using
            	        // the same left-grouping step as the multiplicative level.
            	        root_0 = (CommonTree)adaptor.becomeRoot(
            	        (CommonTree)adaptor.create(set148)
            	        , root_0);
            	        state.errorRecovery=false;
            	    }
            	    else {
            	        MismatchedSetException mse = new MismatchedSetException(null,input);
            	        throw mse;
            	    }


            	    pushFollow(FOLLOW_multiplicativeExpression_in_additiveExpression1329);
            	    multiplicativeExpression149=multiplicativeExpression();

            	    state._fsp--;

            	    adaptor.addChild(root_0, multiplicativeExpression149.getTree());

            	    }
            	    break;

            	default :
            	    break loop21;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for relationalExpression().
     */
    public static class relationalExpression_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses additive operands joined by LT, GT, LTE or GTE. Chains are accepted and group to the
     * left: "a < b < c" gives LT with children (LT a b) and c. Whether such a chain makes sense is
     * not checked here.
     */
    public final ExprGrammarParser.relationalExpression_return relationalExpression() throws RecognitionException {
        ExprGrammarParser.relationalExpression_return retval = new ExprGrammarParser.relationalExpression_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set151=null;
        ExprGrammarParser.additiveExpression_return additiveExpression150 = null;

        ExprGrammarParser.additiveExpression_return additiveExpression152 = null;


        CommonTree set151_tree=null;

        try {
            {
            root_0 = (CommonTree)adaptor.nil();


            pushFollow(FOLLOW_additiveExpression_in_relationalExpression1343);
            additiveExpression150=additiveExpression();

            state._fsp--;

            adaptor.addChild(root_0, additiveExpression150.getTree());

            loop22:
            do {
                int alt22=2;
                int LA22_0 = input.LA(1);

                // One range test covers all four comparison types, so they share one precedence
                // level and one grouping direction.
                if ( ((LA22_0>=LT && LA22_0<=GTE)) ) {
                    alt22=1;
                }


                switch (alt22) {
            	case 1 :
            	    {
            	    set151=(Token)input.LT(1);

            	    set151=(Token)input.LT(1);

            	    if ( (input.LA(1)>=LT && input.LA(1)<=GTE) ) {
            	        input.consume();
            	        root_0 = (CommonTree)adaptor.becomeRoot(
            	        (CommonTree)adaptor.create(set151)
            	        , root_0);
            	        state.errorRecovery=false;
            	    }
            	    else {
            	        MismatchedSetException mse = new MismatchedSetException(null,input);
            	        throw mse;
            	    }


            	    pushFollow(FOLLOW_additiveExpression_in_relationalExpression1367);
            	    additiveExpression152=additiveExpression();

            	    state._fsp--;

            	    adaptor.addChild(root_0, additiveExpression152.getTree());

            	    }
            	    break;

            	default :
            	    break loop22;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for equalityExpression().
     */
    public static class equalityExpression_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses relational operands joined by EQ or NEQ, one level looser than comparisons: "a < b ==
     * c" gives EQ with children (LT a b) and c.
     */
    public final ExprGrammarParser.equalityExpression_return equalityExpression() throws RecognitionException {
        ExprGrammarParser.equalityExpression_return retval = new ExprGrammarParser.equalityExpression_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set154=null;
        ExprGrammarParser.relationalExpression_return relationalExpression153 = null;

        ExprGrammarParser.relationalExpression_return relationalExpression155 = null;


        CommonTree set154_tree=null;

        try {
            {
            root_0 = (CommonTree)adaptor.nil();


            pushFollow(FOLLOW_relationalExpression_in_equalityExpression1381);
            relationalExpression153=relationalExpression();

            state._fsp--;

            adaptor.addChild(root_0, relationalExpression153.getTree());

            loop23:
            do {
                int alt23=2;
                int LA23_0 = input.LA(1);

                // The range EQ..NEQ stops before NOTEQ, so a NOTEQ token ends this loop rather
                // than being accepted as an operator.
                if ( ((LA23_0>=EQ && LA23_0<=NEQ)) ) {
                    alt23=1;
                }


                switch (alt23) {
            	case 1 :
            	    {
            	    set154=(Token)input.LT(1);

            	    set154=(Token)input.LT(1);

            	    if ( (input.LA(1)>=EQ && input.LA(1)<=NEQ) ) {
            	        input.consume();
            	        root_0 = (CommonTree)adaptor.becomeRoot(
            	        (CommonTree)adaptor.create(set154)
            	        , root_0);
            	        state.errorRecovery=false;
            	    }
            	    else {
            	        MismatchedSetException mse = new MismatchedSetException(null,input);
            	        throw mse;
            	    }


            	    pushFollow(FOLLOW_relationalExpression_in_equalityExpression1396);
            	    relationalExpression155=relationalExpression();

            	    state._fsp--;

            	    adaptor.addChild(root_0, relationalExpression155.getTree());

            	    }
            	    break;

            	default :
            	    break loop23;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for logicalANDExpression().
     */
    public static class logicalANDExpression_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses equality operands joined by LAND, grouping to the left. Because LAND sits below LOR
     * in the ladder, it binds tighter.
     */
    public final ExprGrammarParser.logicalANDExpression_return logicalANDExpression() throws RecognitionException {
        ExprGrammarParser.logicalANDExpression_return retval = new ExprGrammarParser.logicalANDExpression_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token LAND157=null;
        ExprGrammarParser.equalityExpression_return equalityExpression156 = null;

        ExprGrammarParser.equalityExpression_return equalityExpression158 = null;


        CommonTree LAND157_tree=null;

        try {
            {
            root_0 = (CommonTree)adaptor.nil();


            pushFollow(FOLLOW_equalityExpression_in_logicalANDExpression1410);
            equalityExpression156=equalityExpression();

            state._fsp--;

            adaptor.addChild(root_0, equalityExpression156.getTree());

            loop24:
            do {
                int alt24=2;
                int LA24_0 = input.LA(1);

                if ( (LA24_0==LAND) ) {
                    alt24=1;
                }


                switch (alt24) {
            	case 1 :
            	    {
            	    LAND157=(Token)match(input,LAND,FOLLOW_LAND_in_logicalANDExpression1414); 
            	    LAND157_tree = (CommonTree)adaptor.create(LAND157);
            	    // Each LAND becomes the root above the expression built so far; "a LAND b LAND
            	    // c" gives LAND with children (LAND a b) and c.
            	    root_0 = (CommonTree)adaptor.becomeRoot(LAND157_tree, root_0);


            	    pushFollow(FOLLOW_equalityExpression_in_logicalANDExpression1417);
            	    equalityExpression158=equalityExpression();

            	    state._fsp--;

            	    adaptor.addChild(root_0, equalityExpression158.getTree());

            	    }
            	    break;

            	default :
            	    break loop24;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for logicalORExpression().
     */
    public static class logicalORExpression_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses LAND-level operands joined by LOR, the loosest binary operator. "a LOR b LAND c"
     * gives LOR with children a and (LAND b c). IF calls this rule directly for its condition.
     */
    public final ExprGrammarParser.logicalORExpression_return logicalORExpression() throws RecognitionException {
        ExprGrammarParser.logicalORExpression_return retval = new ExprGrammarParser.logicalORExpression_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token LOR160=null;
        ExprGrammarParser.logicalANDExpression_return logicalANDExpression159 = null;

        ExprGrammarParser.logicalANDExpression_return logicalANDExpression161 = null;


        CommonTree LOR160_tree=null;

        try {
            {
            root_0 = (CommonTree)adaptor.nil();


            pushFollow(FOLLOW_logicalANDExpression_in_logicalORExpression1432);
            logicalANDExpression159=logicalANDExpression();

            state._fsp--;

            adaptor.addChild(root_0, logicalANDExpression159.getTree());

            loop25:
            do {
                int alt25=2;
                int LA25_0 = input.LA(1);

                if ( (LA25_0==LOR) ) {
                    alt25=1;
                }


                switch (alt25) {
            	case 1 :
            	    {
            	    LOR160=(Token)match(input,LOR,FOLLOW_LOR_in_logicalORExpression1436); 
            	    LOR160_tree = (CommonTree)adaptor.create(LOR160);
            	    // Same left-grouping step: each later LOR is placed above the tree built so
            	    // far.
            	    root_0 = (CommonTree)adaptor.becomeRoot(LOR160_tree, root_0);


            	    pushFollow(FOLLOW_logicalANDExpression_in_logicalORExpression1439);
            	    logicalANDExpression161=logicalANDExpression();

            	    state._fsp--;

            	    adaptor.addChild(root_0, logicalANDExpression161.getTree());

            	    }
            	    break;

            	default :
            	    break loop25;
                }
            } while (true);


            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


    /**
     * Result holder for arithmeticExpression(), the tree most function arguments and bracketed
     * groups receive.
     */
    public static class arithmeticExpression_return extends ParserRuleReturnScope {
        CommonTree tree;
        public Object getTree() { return tree; }
    };

    /**
     * The top of the precedence ladder. Despite its name it accepts the full expression language,
     * including comparisons and logical operators, because it only wraps logicalORExpression. Its
     * nil root holds one child, so the returned tree is the OR-level tree itself.
     */
    public final ExprGrammarParser.arithmeticExpression_return arithmeticExpression() throws RecognitionException {
        ExprGrammarParser.arithmeticExpression_return retval = new ExprGrammarParser.arithmeticExpression_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        ExprGrammarParser.logicalORExpression_return logicalORExpression162 = null;



        try {
            {
            root_0 = (CommonTree)adaptor.nil();


            pushFollow(FOLLOW_logicalORExpression_in_arithmeticExpression1456);
            logicalORExpression162=logicalORExpression();

            state._fsp--;

            adaptor.addChild(root_0, logicalORExpression162.getTree());

            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
            catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
    retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), re);

        }
        return retval;
    }


 

    /**
     * Each constant lists the token types allowed after one element inside one rule; the name
     * gives the element, the rule and a position number. match and pushFollow pass them to the
     * runtime, which joins the sets on the stack to decide where to resync after an error. They
     * must stay consistent with the rule code and the token numbering, or recovery skips to the
     * wrong place.
     */
    public static final BitSet FOLLOW_value_in_arg495 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * The sets for args and value are only consulted when recovery inside those rules needs to
     * know what may come next.
     */
    public static final BitSet FOLLOW_arg_in_args513 = new BitSet(new long[]{0x0000000000000402L});
    public static final BitSet FOLLOW_COMMA_in_args516 = new BitSet(new long[]{0x03FFFFFF800C0050L});
    public static final BitSet FOLLOW_arg_in_args519 = new BitSet(new long[]{0x0000000000000402L});
    public static final BitSet FOLLOW_arithmeticExpression_in_value538 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_geometry_in_value546 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_list_in_value554 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * The sets for list and list_content are handed to the brace and comma matches and sub-rule
     * calls in the same order as those steps in the rule bodies.
     */
    public static final BitSet FOLLOW_LBRACE_in_list571 = new BitSet(new long[]{0x03FFFFFF800C0070L});
    public static final BitSet FOLLOW_list_content_in_list573 = new BitSet(new long[]{0x0000000000000020L});
    public static final BitSet FOLLOW_RBRACE_in_list576 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_value_in_list_content600 = new BitSet(new long[]{0x0000000000000402L});
    public static final BitSet FOLLOW_COMMA_in_list_content603 = new BitSet(new long[]{0x03FFFFFF800C0050L});
    public static final BitSet FOLLOW_value_in_list_content606 = new BitSet(new long[]{0x0000000000000402L});
    /**
     * Sets for primaryExpression: one per literal match, per sub-rule call and for each bracket of
     * a grouped expression.
     */
    public static final BitSet FOLLOW_TRUE_in_primaryExpression627 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FALSE_in_primaryExpression635 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DATACOLUMNNAME_in_primaryExpression643 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_INT_in_primaryExpression651 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FLOAT_in_primaryExpression655 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_arithmeticFunctionCall_in_primaryExpression663 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LPAREN_in_primaryExpression671 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_primaryExpression674 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_primaryExpression676 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_stringExpr_in_primaryExpression685 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_classificationCall_in_primaryExpression693 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets for the three classificationCall forms, one for each matched token and expression call,
     * in the order the rule consumes them.
     */
    public static final BitSet FOLLOW_FUNCTION_CLASSIF_NO_CLASS_NUMBER_in_classificationCall711 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_classificationCall715 = new BitSet(new long[]{0x0000000080000000L});
    public static final BitSet FOLLOW_DATACOLUMNNAME_in_classificationCall718 = new BitSet(new long[]{0x0000000000000480L});
    public static final BitSet FOLLOW_COMMA_in_classificationCall721 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_classificationCall724 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_classificationCall728 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_CLASSIF_in_classificationCall738 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_classificationCall742 = new BitSet(new long[]{0x0000000080000000L});
    public static final BitSet FOLLOW_DATACOLUMNNAME_in_classificationCall745 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_classificationCall747 = new BitSet(new long[]{0x0000000800000000L});
    public static final BitSet FOLLOW_INT_in_classificationCall750 = new BitSet(new long[]{0x0000000000000480L});
    public static final BitSet FOLLOW_COMMA_in_classificationCall754 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_classificationCall757 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_classificationCall761 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_CLASSIF_CUSTOM_in_classificationCall771 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_classificationCall775 = new BitSet(new long[]{0x0000000080000000L});
    public static final BitSet FOLLOW_DATACOLUMNNAME_in_classificationCall778 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_classificationCall781 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_classificationCall784 = new BitSet(new long[]{0x0000000000000480L});
    public static final BitSet FOLLOW_RPAREN_in_classificationCall788 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets for the seven arithmeticFunctionCall forms, one for each function token, bracket, comma
     * and argument call.
     */
    public static final BitSet FOLLOW_FUNCTION_N_TO_N_in_arithmeticFunctionCall806 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_arithmeticFunctionCall809 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_arithmeticFunctionCall812 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_arithmeticFunctionCall814 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_N1OR2_TO_N_in_arithmeticFunctionCall824 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_arithmeticFunctionCall827 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_arithmeticFunctionCall830 = new BitSet(new long[]{0x0000000000000480L});
    public static final BitSet FOLLOW_COMMA_in_arithmeticFunctionCall833 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_arithmeticFunctionCall836 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_arithmeticFunctionCall840 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_G_TO_N_in_arithmeticFunctionCall850 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_arithmeticFunctionCall853 = new BitSet(new long[]{0x000F800100000000L});
    public static final BitSet FOLLOW_geometry_in_arithmeticFunctionCall856 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_arithmeticFunctionCall858 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_G_G_TO_N_in_arithmeticFunctionCall867 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_arithmeticFunctionCall870 = new BitSet(new long[]{0x000F800100000000L});
    public static final BitSet FOLLOW_geometry_in_arithmeticFunctionCall873 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_arithmeticFunctionCall875 = new BitSet(new long[]{0x000F800100000000L});
    public static final BitSet FOLLOW_geometry_in_arithmeticFunctionCall878 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_arithmeticFunctionCall880 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_S_TO_N_in_arithmeticFunctionCall889 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_arithmeticFunctionCall892 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_arithmeticFunctionCall895 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_arithmeticFunctionCall897 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_S_S_TO_N_in_arithmeticFunctionCall907 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_arithmeticFunctionCall910 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_arithmeticFunctionCall913 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_arithmeticFunctionCall915 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_arithmeticFunctionCall918 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_arithmeticFunctionCall920 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IF_in_arithmeticFunctionCall930 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_arithmeticFunctionCall933 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_logicalORExpression_in_arithmeticFunctionCall936 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_arithmeticFunctionCall938 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_arithmeticFunctionCall941 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_arithmeticFunctionCall943 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_arithmeticFunctionCall946 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_arithmeticFunctionCall948 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets used by geometry for its column leaf and its function-call branch.
     */
    public static final BitSet FOLLOW_OMCOLUMNNAME_in_geometry971 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_geometryFunctionCall_in_geometry979 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets for the five geometryFunctionCall forms, paired with each token match and argument call
     * in the rule.
     */
    public static final BitSet FOLLOW_FUNCTION_N_N_TO_G_in_geometryFunctionCall996 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_geometryFunctionCall999 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_geometryFunctionCall1002 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_geometryFunctionCall1004 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_geometryFunctionCall1007 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_geometryFunctionCall1009 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_G_TO_G_in_geometryFunctionCall1019 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_geometryFunctionCall1022 = new BitSet(new long[]{0x000F800100000000L});
    public static final BitSet FOLLOW_geometry_in_geometryFunctionCall1025 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_geometryFunctionCall1027 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_G_N_TO_G_in_geometryFunctionCall1037 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_geometryFunctionCall1040 = new BitSet(new long[]{0x000F800100000000L});
    public static final BitSet FOLLOW_geometry_in_geometryFunctionCall1043 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_geometryFunctionCall1045 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_geometryFunctionCall1048 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_geometryFunctionCall1050 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_G_N_N_TO_G_in_geometryFunctionCall1060 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_geometryFunctionCall1063 = new BitSet(new long[]{0x000F800100000000L});
    public static final BitSet FOLLOW_geometry_in_geometryFunctionCall1066 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_geometryFunctionCall1068 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_geometryFunctionCall1071 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_geometryFunctionCall1073 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_geometryFunctionCall1076 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_geometryFunctionCall1078 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_G_G_TO_G_in_geometryFunctionCall1088 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_geometryFunctionCall1091 = new BitSet(new long[]{0x000F800100000000L});
    public static final BitSet FOLLOW_geometry_in_geometryFunctionCall1094 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_geometryFunctionCall1096 = new BitSet(new long[]{0x000F800100000000L});
    public static final BitSet FOLLOW_geometry_in_geometryFunctionCall1099 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_geometryFunctionCall1101 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets for the stringExpr forms, including the ones passed inside the repeating argument
     * loops.
     */
    public static final BitSet FOLLOW_STRING_in_stringExpr1116 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_S_SPLUS_TO_S_in_stringExpr1124 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_stringExpr1127 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_stringExpr1130 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_stringExpr1133 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_stringExpr1136 = new BitSet(new long[]{0x0000000000000480L});
    public static final BitSet FOLLOW_RPAREN_in_stringExpr1140 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_N_SPLUS_TO_S_in_stringExpr1150 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_stringExpr1153 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_stringExpr1156 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_stringExpr1159 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_stringExpr1162 = new BitSet(new long[]{0x0000000000000480L});
    public static final BitSet FOLLOW_RPAREN_in_stringExpr1166 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_S_N1OR2_TO_S_in_stringExpr1176 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_stringExpr1179 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_stringExpr1182 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_COMMA_in_stringExpr1184 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_stringExpr1187 = new BitSet(new long[]{0x0000000000000480L});
    public static final BitSet FOLLOW_COMMA_in_stringExpr1190 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_stringExpr1193 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_stringExpr1197 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FUNCTION_S_TO_S_in_stringExpr1206 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_LPAREN_in_stringExpr1209 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_arithmeticExpression_in_stringExpr1212 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_RPAREN_in_stringExpr1214 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets for unaryExpression and unaryOperator: the operand call, the operator call and the
     * recursive operand after a sign.
     */
    public static final BitSet FOLLOW_primaryExpression_in_unaryExpression1229 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_unaryOperator_in_unaryExpression1234 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_unaryExpression_in_unaryExpression1237 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_NOT_in_unaryOperator1249 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ADD_in_unaryOperator1259 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_SUB_in_unaryOperator1268 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets for the binary operator levels from multiplicative to equality, used for each operand
     * call and inside each repeating operator loop.
     */
    public static final BitSet FOLLOW_unaryExpression_in_multiplicativeExpression1281 = new BitSet(new long[]{0x0000000004300002L});
    public static final BitSet FOLLOW_set_in_multiplicativeExpression1285 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_unaryExpression_in_multiplicativeExpression1300 = new BitSet(new long[]{0x0000000004300002L});
    public static final BitSet FOLLOW_multiplicativeExpression_in_additiveExpression1314 = new BitSet(new long[]{0x00000000000C0002L});
    public static final BitSet FOLLOW_set_in_additiveExpression1318 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_multiplicativeExpression_in_additiveExpression1329 = new BitSet(new long[]{0x00000000000C0002L});
    public static final BitSet FOLLOW_additiveExpression_in_relationalExpression1343 = new BitSet(new long[]{0x0000000000007802L});
    public static final BitSet FOLLOW_set_in_relationalExpression1347 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_additiveExpression_in_relationalExpression1367 = new BitSet(new long[]{0x0000000000007802L});
    public static final BitSet FOLLOW_relationalExpression_in_equalityExpression1381 = new BitSet(new long[]{0x0000000000018002L});
    public static final BitSet FOLLOW_set_in_equalityExpression1385 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_relationalExpression_in_equalityExpression1396 = new BitSet(new long[]{0x0000000000018002L});
    /**
     * Sets for the logical AND and OR levels, passed to the LAND or LOR match and to the operand
     * calls around it.
     */
    public static final BitSet FOLLOW_equalityExpression_in_logicalANDExpression1410 = new BitSet(new long[]{0x0400000000000002L});
    public static final BitSet FOLLOW_LAND_in_logicalANDExpression1414 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_equalityExpression_in_logicalANDExpression1417 = new BitSet(new long[]{0x0400000000000002L});
    public static final BitSet FOLLOW_logicalANDExpression_in_logicalORExpression1432 = new BitSet(new long[]{0x0800000000000002L});
    public static final BitSet FOLLOW_LOR_in_logicalORExpression1436 = new BitSet(new long[]{0x03F07FFE800C0040L});
    public static final BitSet FOLLOW_logicalANDExpression_in_logicalORExpression1439 = new BitSet(new long[]{0x0800000000000002L});
    /**
     * Set pushed while arithmeticExpression calls logicalORExpression, the last link of the
     * precedence ladder.
     */
    public static final BitSet FOLLOW_logicalORExpression_in_arithmeticExpression1456 = new BitSet(new long[]{0x0000000000000002L});

}
