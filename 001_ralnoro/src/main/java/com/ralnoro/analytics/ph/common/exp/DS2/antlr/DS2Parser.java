/*
 * Scans an ANTLR 3 token stream for method signatures and builds an ASTDS2 tree whose nodes
 * describe only those signatures, plus error nodes where recognition fails. program drives
 * statementList, which loops over statement; statement sends a METHOD token to methodHeader and
 * any other allowed single token to pseudoStatement, which consumes it without adding a node.
 * methodHeader descends through parameterList, parameter, returnClause and dataType down to
 * unsizedType, optionallySizedType (with sizeSpec) and userType, and each of these rules hands
 * back its subtree in a small return-scope object. All rules share the token stream, the tree
 * adaptor and the runtime's follow-set stack, so every sub-rule call is bracketed by pushFollow
 * and a pop of state._fsp. Recognition errors are caught inside each rule, reported through the
 * ErrorReporter given to setErrorReporter, and replaced by an error node so that parsing carries
 * on.
 */
package com.ralnoro.analytics.ph.common.exp.DS2.antlr;

import com.ralnoro.analytics.ph.common.exp.DS2.ASTDS2;
import com.ralnoro.analytics.ph.common.exp.DS2.ASTMethodHeader;
import com.ralnoro.analytics.ph.common.exp.DS2.ASTOptionallySizedType;
import com.ralnoro.analytics.ph.common.exp.DS2.ASTParameter;
import com.ralnoro.analytics.ph.common.exp.DS2.ASTReturnsClause;
import com.ralnoro.analytics.ph.common.exp.DS2.ASTSizeSpec;
import com.ralnoro.analytics.ph.common.exp.DS2.ASTUnsizedType;
import com.ralnoro.analytics.ph.common.exp.DS2.ASTUserType;
import com.ralnoro.analytics.ph.common.exp.ErrorReporter;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.TreeAdaptor;

public class DS2Parser extends Parser {
    /**
     * Indexed by token type: entry n is the display name of type n, so "COMMA" at index 4 agrees
     * with the constant COMMA = 4 below. Error messages get these names through getTokenNames and
     * displayRecognitionError, so the array and the constants have to be kept in step if a token
     * is added or renumbered.
     */
    public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "COMMA", "COMMENT", "DIGIT", "ENDPACKAGE", "EXTRA_STUFF", "ID", "ID_PART", "ID_START", "IN_OUT", "LPAREN", "METHOD", "NEWLINE", "PACKAGE", "RETURNS", "RPAREN", "SEMI", "SIMPLE_ID", "SIMPLE_LATIN_CHARACTER", "STRING", "TYPE_BIGINT", "TYPE_BINARY", "TYPE_CHAR", "TYPE_DATE", "TYPE_DOUBLE", "TYPE_FLOAT", "TYPE_INT", "TYPE_NCHAR", "TYPE_NVARCHAR", "TYPE_REAL", "TYPE_SMALLINT", "TYPE_TIME", "TYPE_TIMESTAMP", "TYPE_TINYINT", "TYPE_VARBINARY", "TYPE_VARCHAR", "UNDERSCORE", "UNSINT", "WS" };
    /**
     * Token type the stream reports once input is exhausted; program matches the literal -1 to
     * require that every token is consumed.
     */
    public static final int EOF = -1;
    /**
     * The rule methods compare lookahead against these values as bare numbers, for instance 14 for
     * METHOD and 13 for LPAREN, so renumbering a constant without updating those literals silently
     * changes what each rule accepts.
     */
    public static final int COMMA = 4;
    public static final int COMMENT = 5;
    public static final int DIGIT = 6;
    public static final int ENDPACKAGE = 7;
    public static final int EXTRA_STUFF = 8;
    public static final int ID = 9;
    public static final int ID_PART = 10;
    public static final int ID_START = 11;
    public static final int IN_OUT = 12;
    public static final int LPAREN = 13;
    public static final int METHOD = 14;
    public static final int NEWLINE = 15;
    public static final int PACKAGE = 16;
    public static final int RETURNS = 17;
    public static final int RPAREN = 18;
    public static final int SEMI = 19;
    public static final int SIMPLE_ID = 20;
    public static final int SIMPLE_LATIN_CHARACTER = 21;
    public static final int STRING = 22;
    public static final int TYPE_BIGINT = 23;
    public static final int TYPE_BINARY = 24;
    public static final int TYPE_CHAR = 25;
    public static final int TYPE_DATE = 26;
    public static final int TYPE_DOUBLE = 27;
    public static final int TYPE_FLOAT = 28;
    public static final int TYPE_INT = 29;
    public static final int TYPE_NCHAR = 30;
    public static final int TYPE_NVARCHAR = 31;
    public static final int TYPE_REAL = 32;
    public static final int TYPE_SMALLINT = 33;
    public static final int TYPE_TIME = 34;
    public static final int TYPE_TIMESTAMP = 35;
    public static final int TYPE_TINYINT = 36;
    public static final int TYPE_VARBINARY = 37;
    public static final int TYPE_VARCHAR = 38;
    public static final int UNDERSCORE = 39;
    public static final int UNSINT = 40;
    public static final int WS = 41;
    /**
     * No imported grammars take part, so the runtime is given an empty delegate array.
     */
    public Parser[] getDelegates() {
        return new Parser[0];
    }
    /**
     * Begins with fresh shared state: an empty follow stack and no error recovery in progress.
     */
    public DS2Parser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }
    /**
     * The supplied state carries the follow-set stack indexed by state._fsp and the error-recovery
     * flags that every rule method reads and updates.
     */
    public DS2Parser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }
    /**
     * Creates, links and re-roots every tree node built below. Each rule casts adaptor results to
     * ASTDS2, so the adaptor in use must produce ASTDS2 nodes; setTreeAdaptor installs such an
     * adaptor before program() is called.
     */
    protected TreeAdaptor adaptor = new CommonTreeAdaptor();
    public void setTreeAdaptor(TreeAdaptor adaptor) {
        this.adaptor = adaptor;
    }
    public TreeAdaptor getTreeAdaptor() {
        return adaptor;
    }
    public String[] getTokenNames() {
        return DS2Parser.tokenNames;
    }
    /**
     * Reports a grammar source path for diagnostics only; nothing in this class opens or reads
     * that path.
     */
    public String getGrammarFileName() {
        return "/sas/builder/buildhost/Products/PolicyHub/PHRuntime/Source/Java/com/ralnoro/analytics/ph/common/exp/DS2/DS2.g";
    }
    /**
     * Starts as null and is assigned only in setErrorReporter; displayRecognitionError
     * dereferences it, so a reporter has to be set before parsing any input that can raise a
     * recognition error.
     */
    private ErrorReporter _errorReporter = null;
    /**
     * Registers the reporter and passes it this parser through setBaseRecognizer before any
     * message is routed to it.
     */
    public void setErrorReporter(ErrorReporter errorReporter) {
        _errorReporter = errorReporter;
        _errorReporter.setBaseRecognizer(this);
    }
    /**
     * Replaces the runtime's default printing: reportError, called from every rule's catch block,
     * ends up here, and the token name table and exception are handed to the registered reporter.
     * While the runtime is already recovering from an earlier error, reportError suppresses
     * further reports, so cascading errors do not each arrive here.
     */
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        _errorReporter.displayRecognitionError(tokenNames, e);
    }
    /**
     * Result of program(): start and stop, inherited from ParserRuleReturnScope, hold the first
     * and last tokens the rule covered, and tree holds the built subtree, or an error node if the
     * rule failed. Every other *_return class below has this same shape for its own rule.
     */
    public static class program_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Entry rule: a statementList and then end of input. The returned tree is whatever
     * statementList produced: one method header node when there is exactly one, a nil root listing
     * the headers when there are several, and null when only pseudo-statements were seen, because
     * rulePostProcessing collapses a nil root with one child to that child and a nil root with
     * none to null.
     */
    public final program_return program() throws RecognitionException {
        DS2Parser.program_return retval = new DS2Parser.program_return();
        // start is the first lookahead token before anything is consumed; stop is taken later with
        // LT(-1), the last token consumed, and setTokenBoundaries stores both on the tree.
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token EOF2 = null;
        ParserRuleReturnScope statementList1 = null;
        ASTDS2 EOF2_tree = null;
        try {
            // A nil root is a list placeholder: children added to it become siblings, and addChild
            // of a nil-rooted result copies that result's children instead of nesting the nil
            // node.
            root_0 = (ASTDS2)this.adaptor.nil();
            // pushFollow records what may come after statementList so that error recovery inside
            // it can resynchronise; the decrement of state._fsp just after the call pops that
            // entry, and the two have to stay paired or the follow stack drifts for every later
            // rule.
            this.pushFollow(DS2Parser.FOLLOW_statementList_in_program693);
            statementList1 = this.statementList();
            this.state._fsp--;
            this.adaptor.addChild(root_0, statementList1.getTree());
            // Matching -1 forces the whole stream to be consumed: a trailing token that no
            // statement accepts, such as a COMMA, makes match report a mismatch here instead of
            // being ignored.
            EOF2 = (Token)this.match(this.input, -1, DS2Parser.FOLLOW_EOF_in_program695);
            retval.stop = this.input.LT(-1);
            // Collapses the nil root, so the program tree is the statementList tree itself rather
            // than a wrapper around it.
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            // reportError routes the message to the reporter, recover consumes tokens until one in
            // the combined follow sets appears, and an error node spanning from the rule's start
            // token to the last consumed token becomes the tree, so callers always get a return
            // value rather than an exception.
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class statementList_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * One or more statements. After the first, another statement is parsed for as long as the next
     * token can start one; for example METHOD ID LPAREN RPAREN SEMI STRING SEMI runs methodHeader
     * once and pseudoStatement twice, then stops at EOF, which is outside the start set.
     */
    public final statementList_return statementList() throws RecognitionException {
        DS2Parser.statementList_return retval = new DS2Parser.statementList_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        ParserRuleReturnScope statement3 = null;
        ParserRuleReturnScope statement4 = null;
        try {
            root_0 = (ASTDS2)this.adaptor.nil();
            // The first statement is mandatory: on an empty stream statement meets EOF, raises
            // NoViableAltException and catches it itself, so the list holds a single error node
            // and program still matches EOF.
            this.pushFollow(DS2Parser.FOLLOW_statement_in_statementList708);
            statement3 = this.statement();
            this.state._fsp--;
            this.adaptor.addChild(root_0, statement3.getTree());
            while (true) {
                int alt1 = 2;
                final int LA1_0 = this.input.LA(1);
                // Start set of statement: ENDPACKAGE (7), ID (9), LPAREN and METHOD (13–14),
                // RPAREN and SEMI (18–19), STRING (22) and UNSINT (40). It has to equal the union
                // tested in statement, or tokens would be accepted here and rejected there, or end
                // the list early.
                if (LA1_0 == 7 || LA1_0 == 9 || (LA1_0 >= 13 && LA1_0 <= 14) || (LA1_0 >= 18 && LA1_0 <= 19) || LA1_0 == 22 || LA1_0 == 40) {
                    alt1 = 1;
                }
                switch (alt1) {
                    case 1: {
                        this.pushFollow(DS2Parser.FOLLOW_statement_in_statementList710);
                        statement4 = this.statement();
                        this.state._fsp--;
                        // Each statement's tree is appended as a sibling; a pseudoStatement
                        // contributes null, which addChild ignores, so only method headers and
                        // error nodes accumulate.
                        this.adaptor.addChild(root_0, statement4.getTree());
                        continue;
                    }
                    default: {
                        // The loop leaves only here, on a token outside the start set; start and
                        // stop then bracket every statement consumed.
                        retval.stop = this.input.LT(-1);
                        retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
                        this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
                        return retval;
                    }
                }
            }
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            // The return inside the catch is needed because the loop above has no exit of its own
            // other than the default branch.
            return retval;
        }
    }
    public static class statement_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Chooses between a method header and a pseudo-statement with one token of lookahead: METHOD
     * (14) selects methodHeader, any other member of the start set selects pseudoStatement.
     */
    public final statement_return statement() throws RecognitionException {
        DS2Parser.statement_return retval = new DS2Parser.statement_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        ParserRuleReturnScope methodHeader5 = null;
        ParserRuleReturnScope pseudoStatement6 = null;
        try {
            int alt2 = 2;
            final int LA2_0 = this.input.LA(1);
            if (LA2_0 == 14) {
                alt2 = 1;
            }
            else {
                // Any other token, EOF included, has no alternative; the NoViableAltException is
                // thrown into this method's own catch, so it produces an error node instead of
                // leaving the method.
                if (LA2_0 != 7 && LA2_0 != 9 && LA2_0 != 13 && (LA2_0 < 18 || LA2_0 > 19) && LA2_0 != 22 && LA2_0 != 40) {
                    final NoViableAltException nvae = new NoViableAltException("", 2, 0, this.input);
                    throw nvae;
                }
                alt2 = 2;
            }
            switch (alt2) {
                case 1: {
                    // Wrapping the sub-rule result in a nil root and post-processing it returns
                    // that result unchanged: one child collapses to the child itself, no child to
                    // null.
                    root_0 = (ASTDS2)this.adaptor.nil();
                    this.pushFollow(DS2Parser.FOLLOW_methodHeader_in_statement722);
                    methodHeader5 = this.methodHeader();
                    this.state._fsp--;
                    this.adaptor.addChild(root_0, methodHeader5.getTree());
                    break;
                }
                case 2: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    this.pushFollow(DS2Parser.FOLLOW_pseudoStatement_in_statement727);
                    pseudoStatement6 = this.pseudoStatement();
                    this.state._fsp--;
                    this.adaptor.addChild(root_0, pseudoStatement6.getTree());
                    break;
                }
            }
            retval.stop = this.input.LT(-1);
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class methodHeader_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Parses METHOD ID LPAREN parameters RPAREN, an optional return clause, and SEMI. The METHOD
     * token becomes an ASTMethodHeader root whose children are, in order, the name ID, one node
     * per parameter, and the return clause if present; the parentheses and semicolon are matched
     * but left out of the tree.
     */
    public final methodHeader_return methodHeader() throws RecognitionException {
        DS2Parser.methodHeader_return retval = new DS2Parser.methodHeader_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token METHOD7 = null;
        Token ID8 = null;
        Token LPAREN9 = null;
        Token RPAREN11 = null;
        Token SEMI13 = null;
        ParserRuleReturnScope parameterList10 = null;
        ParserRuleReturnScope returnClause12 = null;
        ASTDS2 METHOD7_tree = null;
        ASTDS2 ID8_tree = null;
        ASTDS2 LPAREN9_tree = null;
        ASTDS2 RPAREN11_tree = null;
        ASTDS2 SEMI13_tree = null;
        try {
            root_0 = (ASTDS2)this.adaptor.nil();
            METHOD7 = (Token)this.match(this.input, 14, DS2Parser.FOLLOW_METHOD_in_methodHeader738);
            METHOD7_tree = new ASTMethodHeader(METHOD7);
            // becomeRoot makes the header node the parent of whatever root_0 held, nothing at this
            // point, so every later addChild in this rule attaches under it.
            root_0 = (ASTDS2)this.adaptor.becomeRoot(METHOD7_tree, root_0);
            ID8 = (Token)this.match(this.input, 9, DS2Parser.FOLLOW_ID_in_methodHeader758);
            // The method name is kept as a plain node created by the adaptor, always the header's
            // first child.
            ID8_tree = (ASTDS2)this.adaptor.create(ID8);
            this.adaptor.addChild(root_0, ID8_tree);
            LPAREN9 = (Token)this.match(this.input, 13, DS2Parser.FOLLOW_LPAREN_in_methodHeader760);
            this.pushFollow(DS2Parser.FOLLOW_parameterList_in_methodHeader763);
            parameterList10 = this.parameterList();
            this.state._fsp--;
            // parameterList returns a nil root when it holds two or more parameters, and addChild
            // then adds each parameter directly, so the header's children stay flat: ID, p1, p2
            // and so on. With one parameter the node itself arrives, and an empty list's null
            // result adds nothing.
            this.adaptor.addChild(root_0, parameterList10.getTree());
            RPAREN11 = (Token)this.match(this.input, 18, DS2Parser.FOLLOW_RPAREN_in_methodHeader765);
            int alt3 = 2;
            final int LA3_0 = this.input.LA(1);
            // Only a RETURNS token (17) right after the closing parenthesis selects the return
            // clause; any other token skips it and SEMI is expected next.
            if (LA3_0 == 17) {
                alt3 = 1;
            }
            switch (alt3) {
                case 1: {
                    this.pushFollow(DS2Parser.FOLLOW_returnClause_in_methodHeader768);
                    returnClause12 = this.returnClause();
                    this.state._fsp--;
                    this.adaptor.addChild(root_0, returnClause12.getTree());
                    break;
                }
            }
            // Worked case: METHOD ID LPAREN TYPE_INT ID COMMA TYPE_CHAR LPAREN UNSINT RPAREN ID
            // RPAREN RETURNS TYPE_DOUBLE SEMI yields an ASTMethodHeader with four children: the
            // ID, an ASTParameter over an ASTUnsizedType, an ASTParameter over an
            // ASTOptionallySizedType with an ASTSizeSpec child, and an ASTReturnsClause over an
            // ASTUnsizedType.
            SEMI13 = (Token)this.match(this.input, 19, DS2Parser.FOLLOW_SEMI_in_methodHeader771);
            retval.stop = this.input.LT(-1);
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class returnClause_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Parses RETURNS and a data type; the RETURNS token becomes an ASTReturnsClause root and the
     * type subtree is its single child.
     */
    public final returnClause_return returnClause() throws RecognitionException {
        DS2Parser.returnClause_return retval = new DS2Parser.returnClause_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token RETURNS14 = null;
        ParserRuleReturnScope dataType15 = null;
        ASTDS2 RETURNS14_tree = null;
        try {
            root_0 = (ASTDS2)this.adaptor.nil();
            RETURNS14 = (Token)this.match(this.input, 17, DS2Parser.FOLLOW_RETURNS_in_returnClause784);
            RETURNS14_tree = new ASTReturnsClause(RETURNS14);
            root_0 = (ASTDS2)this.adaptor.becomeRoot(RETURNS14_tree, root_0);
            // The type is mandatory: RETURNS directly followed by SEMI reaches dataType's
            // no-viable-alternative branch and yields an error node as the clause's child.
            this.pushFollow(DS2Parser.FOLLOW_dataType_in_returnClause804);
            dataType15 = this.dataType();
            this.state._fsp--;
            this.adaptor.addChild(root_0, dataType15.getTree());
            retval.stop = this.input.LT(-1);
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class parameterList_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Parses an optional first parameter followed by zero or more COMMA parameter pairs. Commas
     * are matched but not kept, so the result is a nil root of parameter nodes, which
     * rulePostProcessing collapses to the lone parameter when there is one and to null for an
     * empty list such as LPAREN RPAREN.
     */
    public final parameterList_return parameterList() throws RecognitionException {
        DS2Parser.parameterList_return retval = new DS2Parser.parameterList_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token COMMA17 = null;
        ParserRuleReturnScope parameter16 = null;
        ParserRuleReturnScope parameter18 = null;
        ASTDS2 COMMA17_tree = null;
        try {
            root_0 = (ASTDS2)this.adaptor.nil();
            int alt4 = 2;
            final int LA4_0 = this.input.LA(1);
            // A parameter may begin with IN_OUT (12), PACKAGE (16) or any type token from 23 to
            // 38; any other token, such as RPAREN, means the list has no first parameter.
            if (LA4_0 == 12 || LA4_0 == 16 || (LA4_0 >= 23 && LA4_0 <= 38)) {
                alt4 = 1;
            }
            switch (alt4) {
                case 1: {
                    this.pushFollow(DS2Parser.FOLLOW_parameter_in_parameterList815);
                    parameter16 = this.parameter();
                    this.state._fsp--;
                    this.adaptor.addChild(root_0, parameter16.getTree());
                    break;
                }
            }
            while (true) {
                int alt5 = 2;
                final int LA5_0 = this.input.LA(1);
                // Each further parameter must be introduced by COMMA (4); the loop ends at the
                // first token that is not a comma and leaves RPAREN for methodHeader to match.
                if (LA5_0 == 4) {
                    alt5 = 1;
                }
                switch (alt5) {
                    case 1: {
                        COMMA17 = (Token)this.match(this.input, 4, DS2Parser.FOLLOW_COMMA_in_parameterList819);
                        this.pushFollow(DS2Parser.FOLLOW_parameter_in_parameterList822);
                        parameter18 = this.parameter();
                        this.state._fsp--;
                        this.adaptor.addChild(root_0, parameter18.getTree());
                        continue;
                    }
                    default: {
                        retval.stop = this.input.LT(-1);
                        retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
                        this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
                        return retval;
                    }
                }
            }
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            // As in statementList, the loop has no exit except its default branch, so the error
            // path returns on its own.
            return retval;
        }
    }
    public static class parameter_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Parses an optional IN_OUT, a data type and an ID. The IN_OUT node and type subtree are first
     * collected under a nil root, then the parameter name becomes an ASTParameter root over them,
     * so the name sits above its modifier and type although it comes last in the input.
     */
    public final parameter_return parameter() throws RecognitionException {
        DS2Parser.parameter_return retval = new DS2Parser.parameter_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token IN_OUT19 = null;
        Token ID21 = null;
        ParserRuleReturnScope dataType20 = null;
        ASTDS2 IN_OUT19_tree = null;
        ASTDS2 ID21_tree = null;
        try {
            root_0 = (ASTDS2)this.adaptor.nil();
            int alt6 = 2;
            final int LA6_0 = this.input.LA(1);
            // IN_OUT (12) is optional and, when present, is kept as a plain adaptor-created node
            // and becomes the parameter's first child.
            if (LA6_0 == 12) {
                alt6 = 1;
            }
            switch (alt6) {
                case 1: {
                    IN_OUT19 = (Token)this.match(this.input, 12, DS2Parser.FOLLOW_IN_OUT_in_parameter835);
                    IN_OUT19_tree = (ASTDS2)this.adaptor.create(IN_OUT19);
                    this.adaptor.addChild(root_0, IN_OUT19_tree);
                    break;
                }
            }
            this.pushFollow(DS2Parser.FOLLOW_dataType_in_parameter838);
            dataType20 = this.dataType();
            this.state._fsp--;
            this.adaptor.addChild(root_0, dataType20.getTree());
            // The name must follow the type directly; a missing ID is reported by match through
            // reportError.
            ID21 = (Token)this.match(this.input, 9, DS2Parser.FOLLOW_ID_in_parameter840);
            ID21_tree = new ASTParameter(ID21);
            // becomeRoot over a nil root that already has children moves those children under the
            // new node: for IN_OUT TYPE_INT ID the result is ASTParameter with children IN_OUT and
            // ASTUnsizedType, in that order.
            root_0 = (ASTDS2)this.adaptor.becomeRoot(ID21_tree, root_0);
            retval.stop = this.input.LT(-1);
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class dataType_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Dispatches on the first token into three groups of types, and the chosen sub-rule's tree is
     * returned unchanged.
     */
    public final dataType_return dataType() throws RecognitionException {
        DS2Parser.dataType_return retval = new DS2Parser.dataType_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        ParserRuleReturnScope unsizedType22 = null;
        ParserRuleReturnScope optionallySizedType23 = null;
        ParserRuleReturnScope userType24 = null;
        try {
            int alt7 = 3;
            switch (this.input.LA(1)) {
                // Types that never take a length: BIGINT, DATE, DOUBLE, FLOAT, INT, REAL,
                // SMALLINT, TIME, TIMESTAMP and TINYINT (23, 26–29, 32–36).
                case 23:
                case 26:
                case 27:
                case 28:
                case 29:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36: {
                    alt7 = 1;
                    break;
                }
                // Types that may carry a length: BINARY, CHAR, NCHAR, NVARCHAR, VARBINARY and
                // VARCHAR (24, 25, 30, 31, 37, 38).
                case 24:
                case 25:
                case 30:
                case 31:
                case 37:
                case 38: {
                    alt7 = 2;
                    break;
                }
                // PACKAGE (16) begins a reference to a user-defined package type.
                case 16: {
                    alt7 = 3;
                    break;
                }
                // The three groups are disjoint and together equal the type tokens accepted by
                // parameterList's start test; a token outside all of them fails here and becomes
                // an error node.
                default: {
                    final NoViableAltException nvae = new NoViableAltException("", 7, 0, this.input);
                    throw nvae;
                }
            }
            switch (alt7) {
                case 1: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    this.pushFollow(DS2Parser.FOLLOW_unsizedType_in_dataType869);
                    unsizedType22 = this.unsizedType();
                    this.state._fsp--;
                    this.adaptor.addChild(root_0, unsizedType22.getTree());
                    break;
                }
                case 2: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    this.pushFollow(DS2Parser.FOLLOW_optionallySizedType_in_dataType874);
                    optionallySizedType23 = this.optionallySizedType();
                    this.state._fsp--;
                    this.adaptor.addChild(root_0, optionallySizedType23.getTree());
                    break;
                }
                case 3: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    this.pushFollow(DS2Parser.FOLLOW_userType_in_dataType879);
                    userType24 = this.userType();
                    this.state._fsp--;
                    this.adaptor.addChild(root_0, userType24.getTree());
                    break;
                }
            }
            retval.stop = this.input.LT(-1);
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class unsizedType_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Matches exactly one fixed-size type token and wraps it in a childless ASTUnsizedType node;
     * the ten alternatives differ only in the token type matched.
     */
    public final unsizedType_return unsizedType() throws RecognitionException {
        DS2Parser.unsizedType_return retval = new DS2Parser.unsizedType_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token TYPE_BIGINT25 = null;
        Token TYPE_DATE26 = null;
        Token TYPE_DOUBLE27 = null;
        Token TYPE_FLOAT28 = null;
        Token TYPE_INT29 = null;
        Token TYPE_REAL30 = null;
        Token TYPE_SMALLINT31 = null;
        Token TYPE_TIME32 = null;
        Token TYPE_TIMESTAMP33 = null;
        Token TYPE_TINYINT34 = null;
        ASTDS2 TYPE_BIGINT25_tree = null;
        ASTDS2 TYPE_DATE26_tree = null;
        ASTDS2 TYPE_DOUBLE27_tree = null;
        ASTDS2 TYPE_FLOAT28_tree = null;
        ASTDS2 TYPE_INT29_tree = null;
        ASTDS2 TYPE_REAL30_tree = null;
        ASTDS2 TYPE_SMALLINT31_tree = null;
        ASTDS2 TYPE_TIME32_tree = null;
        ASTDS2 TYPE_TIMESTAMP33_tree = null;
        ASTDS2 TYPE_TINYINT34_tree = null;
        try {
            int alt8 = 10;
            // Alternatives 1–10 map one to one onto token types 23, 26, 27, 28, 29, 32, 33, 34, 35
            // and 36. dataType routes here only for these ten, so the default branch cannot be
            // reached through dataType.
            switch (this.input.LA(1)) {
                case 23: {
                    alt8 = 1;
                    break;
                }
                case 26: {
                    alt8 = 2;
                    break;
                }
                case 27: {
                    alt8 = 3;
                    break;
                }
                case 28: {
                    alt8 = 4;
                    break;
                }
                case 29: {
                    alt8 = 5;
                    break;
                }
                case 32: {
                    alt8 = 6;
                    break;
                }
                case 33: {
                    alt8 = 7;
                    break;
                }
                case 34: {
                    alt8 = 8;
                    break;
                }
                case 35: {
                    alt8 = 9;
                    break;
                }
                case 36: {
                    alt8 = 10;
                    break;
                }
                default: {
                    final NoViableAltException nvae = new NoViableAltException("", 8, 0, this.input);
                    throw nvae;
                }
            }
            switch (alt8) {
                case 1: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_BIGINT25 = (Token)this.match(this.input, 23, DS2Parser.FOLLOW_TYPE_BIGINT_in_unsizedType890);
                    TYPE_BIGINT25_tree = new ASTUnsizedType(TYPE_BIGINT25);
                    // becomeRoot over an empty nil root just yields the new node, which
                    // post-processing then returns as the rule's tree.
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_BIGINT25_tree, root_0);
                    break;
                }
                case 2: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_DATE26 = (Token)this.match(this.input, 26, DS2Parser.FOLLOW_TYPE_DATE_in_unsizedType914);
                    TYPE_DATE26_tree = new ASTUnsizedType(TYPE_DATE26);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_DATE26_tree, root_0);
                    break;
                }
                case 3: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_DOUBLE27 = (Token)this.match(this.input, 27, DS2Parser.FOLLOW_TYPE_DOUBLE_in_unsizedType938);
                    TYPE_DOUBLE27_tree = new ASTUnsizedType(TYPE_DOUBLE27);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_DOUBLE27_tree, root_0);
                    break;
                }
                case 4: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_FLOAT28 = (Token)this.match(this.input, 28, DS2Parser.FOLLOW_TYPE_FLOAT_in_unsizedType962);
                    TYPE_FLOAT28_tree = new ASTUnsizedType(TYPE_FLOAT28);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_FLOAT28_tree, root_0);
                    break;
                }
                case 5: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_INT29 = (Token)this.match(this.input, 29, DS2Parser.FOLLOW_TYPE_INT_in_unsizedType986);
                    TYPE_INT29_tree = new ASTUnsizedType(TYPE_INT29);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_INT29_tree, root_0);
                    break;
                }
                case 6: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_REAL30 = (Token)this.match(this.input, 32, DS2Parser.FOLLOW_TYPE_REAL_in_unsizedType1011);
                    TYPE_REAL30_tree = new ASTUnsizedType(TYPE_REAL30);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_REAL30_tree, root_0);
                    break;
                }
                case 7: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_SMALLINT31 = (Token)this.match(this.input, 33, DS2Parser.FOLLOW_TYPE_SMALLINT_in_unsizedType1035);
                    TYPE_SMALLINT31_tree = new ASTUnsizedType(TYPE_SMALLINT31);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_SMALLINT31_tree, root_0);
                    break;
                }
                case 8: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_TIME32 = (Token)this.match(this.input, 34, DS2Parser.FOLLOW_TYPE_TIME_in_unsizedType1059);
                    TYPE_TIME32_tree = new ASTUnsizedType(TYPE_TIME32);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_TIME32_tree, root_0);
                    break;
                }
                case 9: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_TIMESTAMP33 = (Token)this.match(this.input, 35, DS2Parser.FOLLOW_TYPE_TIMESTAMP_in_unsizedType1083);
                    TYPE_TIMESTAMP33_tree = new ASTUnsizedType(TYPE_TIMESTAMP33);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_TIMESTAMP33_tree, root_0);
                    break;
                }
                case 10: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_TINYINT34 = (Token)this.match(this.input, 36, DS2Parser.FOLLOW_TYPE_TINYINT_in_unsizedType1107);
                    TYPE_TINYINT34_tree = new ASTUnsizedType(TYPE_TINYINT34);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_TINYINT34_tree, root_0);
                    break;
                }
            }
            retval.stop = this.input.LT(-1);
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class sizeSpec_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Parses LPAREN UNSINT RPAREN and keeps only the number, as an ASTSizeSpec node; the nil root
     * with that one child collapses to the node itself, so a sized type ends up with exactly one
     * ASTSizeSpec child.
     */
    public final sizeSpec_return sizeSpec() throws RecognitionException {
        DS2Parser.sizeSpec_return retval = new DS2Parser.sizeSpec_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token LPAREN35 = null;
        Token UNSINT36 = null;
        Token RPAREN37 = null;
        ASTDS2 LPAREN35_tree = null;
        ASTDS2 UNSINT36_tree = null;
        ASTDS2 RPAREN37_tree = null;
        try {
            root_0 = (ASTDS2)this.adaptor.nil();
            LPAREN35 = (Token)this.match(this.input, 13, DS2Parser.FOLLOW_LPAREN_in_sizeSpec1137);
            // Only an unsigned integer token (40) is accepted as the size; an identifier or empty
            // parentheses make match report a mismatch through reportError.
            UNSINT36 = (Token)this.match(this.input, 40, DS2Parser.FOLLOW_UNSINT_in_sizeSpec1140);
            UNSINT36_tree = new ASTSizeSpec(UNSINT36);
            this.adaptor.addChild(root_0, UNSINT36_tree);
            // The closing parenthesis is required but, like the opening one, adds no node.
            RPAREN37 = (Token)this.match(this.input, 18, DS2Parser.FOLLOW_RPAREN_in_sizeSpec1159);
            retval.stop = this.input.LT(-1);
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class optionallySizedType_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Matches one length-capable type token as an ASTOptionallySizedType root and, only when
     * LPAREN (13) follows immediately, parses a sizeSpec as its single child. TYPE_CHAR alone
     * gives a childless node; TYPE_CHAR LPAREN UNSINT RPAREN gives the node with one ASTSizeSpec
     * child.
     */
    public final optionallySizedType_return optionallySizedType() throws RecognitionException {
        DS2Parser.optionallySizedType_return retval = new DS2Parser.optionallySizedType_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token TYPE_BINARY38 = null;
        Token TYPE_CHAR40 = null;
        Token TYPE_NCHAR42 = null;
        Token TYPE_NVARCHAR44 = null;
        Token TYPE_VARBINARY46 = null;
        Token TYPE_VARCHAR48 = null;
        ParserRuleReturnScope sizeSpec39 = null;
        ParserRuleReturnScope sizeSpec41 = null;
        ParserRuleReturnScope sizeSpec43 = null;
        ParserRuleReturnScope sizeSpec45 = null;
        ParserRuleReturnScope sizeSpec47 = null;
        ParserRuleReturnScope sizeSpec49 = null;
        ASTDS2 TYPE_BINARY38_tree = null;
        ASTDS2 TYPE_CHAR40_tree = null;
        ASTDS2 TYPE_NCHAR42_tree = null;
        ASTDS2 TYPE_NVARCHAR44_tree = null;
        ASTDS2 TYPE_VARBINARY46_tree = null;
        ASTDS2 TYPE_VARCHAR48_tree = null;
        try {
            int alt15 = 6;
            // Six alternatives map to token types 24, 25, 30, 31, 37 and 38 in that order; each
            // repeats the same match, re-root and optional-size steps.
            switch (this.input.LA(1)) {
                case 24: {
                    alt15 = 1;
                    break;
                }
                case 25: {
                    alt15 = 2;
                    break;
                }
                case 30: {
                    alt15 = 3;
                    break;
                }
                case 31: {
                    alt15 = 4;
                    break;
                }
                case 37: {
                    alt15 = 5;
                    break;
                }
                case 38: {
                    alt15 = 6;
                    break;
                }
                default: {
                    final NoViableAltException nvae = new NoViableAltException("", 15, 0, this.input);
                    throw nvae;
                }
            }
            switch (alt15) {
                case 1: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_BINARY38 = (Token)this.match(this.input, 24, DS2Parser.FOLLOW_TYPE_BINARY_in_optionallySizedType1171);
                    TYPE_BINARY38_tree = new ASTOptionallySizedType(TYPE_BINARY38);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_BINARY38_tree, root_0);
                    int alt9 = 2;
                    final int LA9_0 = this.input.LA(1);
                    // LPAREN is the only trigger for a size. Inside a parameter the type is
                    // otherwise followed by ID, and after RETURNS by SEMI, so the size test cannot
                    // take a token that belongs to the following input.
                    if (LA9_0 == 13) {
                        alt9 = 1;
                    }
                    switch (alt9) {
                        case 1: {
                            this.pushFollow(DS2Parser.FOLLOW_sizeSpec_in_optionallySizedType1193);
                            sizeSpec39 = this.sizeSpec();
                            this.state._fsp--;
                            // The sizeSpec tree is a single ASTSizeSpec node, so it becomes the
                            // direct child of the type node with no nil wrapper.
                            this.adaptor.addChild(root_0, sizeSpec39.getTree());
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_CHAR40 = (Token)this.match(this.input, 25, DS2Parser.FOLLOW_TYPE_CHAR_in_optionallySizedType1199);
                    TYPE_CHAR40_tree = new ASTOptionallySizedType(TYPE_CHAR40);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_CHAR40_tree, root_0);
                    int alt10 = 2;
                    final int LA10_0 = this.input.LA(1);
                    if (LA10_0 == 13) {
                        alt10 = 1;
                    }
                    switch (alt10) {
                        case 1: {
                            this.pushFollow(DS2Parser.FOLLOW_sizeSpec_in_optionallySizedType1221);
                            sizeSpec41 = this.sizeSpec();
                            this.state._fsp--;
                            this.adaptor.addChild(root_0, sizeSpec41.getTree());
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_NCHAR42 = (Token)this.match(this.input, 30, DS2Parser.FOLLOW_TYPE_NCHAR_in_optionallySizedType1227);
                    TYPE_NCHAR42_tree = new ASTOptionallySizedType(TYPE_NCHAR42);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_NCHAR42_tree, root_0);
                    int alt11 = 2;
                    final int LA11_0 = this.input.LA(1);
                    if (LA11_0 == 13) {
                        alt11 = 1;
                    }
                    switch (alt11) {
                        case 1: {
                            this.pushFollow(DS2Parser.FOLLOW_sizeSpec_in_optionallySizedType1249);
                            sizeSpec43 = this.sizeSpec();
                            this.state._fsp--;
                            this.adaptor.addChild(root_0, sizeSpec43.getTree());
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_NVARCHAR44 = (Token)this.match(this.input, 31, DS2Parser.FOLLOW_TYPE_NVARCHAR_in_optionallySizedType1255);
                    TYPE_NVARCHAR44_tree = new ASTOptionallySizedType(TYPE_NVARCHAR44);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_NVARCHAR44_tree, root_0);
                    int alt12 = 2;
                    final int LA12_0 = this.input.LA(1);
                    if (LA12_0 == 13) {
                        alt12 = 1;
                    }
                    switch (alt12) {
                        case 1: {
                            this.pushFollow(DS2Parser.FOLLOW_sizeSpec_in_optionallySizedType1277);
                            sizeSpec45 = this.sizeSpec();
                            this.state._fsp--;
                            this.adaptor.addChild(root_0, sizeSpec45.getTree());
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_VARBINARY46 = (Token)this.match(this.input, 37, DS2Parser.FOLLOW_TYPE_VARBINARY_in_optionallySizedType1283);
                    TYPE_VARBINARY46_tree = new ASTOptionallySizedType(TYPE_VARBINARY46);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_VARBINARY46_tree, root_0);
                    int alt13 = 2;
                    final int LA13_0 = this.input.LA(1);
                    if (LA13_0 == 13) {
                        alt13 = 1;
                    }
                    switch (alt13) {
                        case 1: {
                            this.pushFollow(DS2Parser.FOLLOW_sizeSpec_in_optionallySizedType1305);
                            sizeSpec47 = this.sizeSpec();
                            this.state._fsp--;
                            this.adaptor.addChild(root_0, sizeSpec47.getTree());
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    TYPE_VARCHAR48 = (Token)this.match(this.input, 38, DS2Parser.FOLLOW_TYPE_VARCHAR_in_optionallySizedType1311);
                    TYPE_VARCHAR48_tree = new ASTOptionallySizedType(TYPE_VARCHAR48);
                    root_0 = (ASTDS2)this.adaptor.becomeRoot(TYPE_VARCHAR48_tree, root_0);
                    int alt14 = 2;
                    final int LA14_0 = this.input.LA(1);
                    if (LA14_0 == 13) {
                        alt14 = 1;
                    }
                    switch (alt14) {
                        case 1: {
                            this.pushFollow(DS2Parser.FOLLOW_sizeSpec_in_optionallySizedType1333);
                            sizeSpec49 = this.sizeSpec();
                            this.state._fsp--;
                            this.adaptor.addChild(root_0, sizeSpec49.getTree());
                            break;
                        }
                    }
                    break;
                }
            }
            retval.stop = this.input.LT(-1);
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class userType_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Parses PACKAGE ID: the PACKAGE token becomes an ASTUserType root with the package name as a
     * plain ID child.
     */
    public final userType_return userType() throws RecognitionException {
        DS2Parser.userType_return retval = new DS2Parser.userType_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token PACKAGE50 = null;
        Token ID51 = null;
        ASTDS2 PACKAGE50_tree = null;
        ASTDS2 ID51_tree = null;
        try {
            root_0 = (ASTDS2)this.adaptor.nil();
            PACKAGE50 = (Token)this.match(this.input, 16, DS2Parser.FOLLOW_PACKAGE_in_userType1345);
            PACKAGE50_tree = new ASTUserType(PACKAGE50);
            root_0 = (ASTDS2)this.adaptor.becomeRoot(PACKAGE50_tree, root_0);
            // The name is required; PACKAGE followed by anything other than ID (9) is reported as
            // a mismatch by match.
            ID51 = (Token)this.match(this.input, 9, DS2Parser.FOLLOW_ID_in_userType1365);
            ID51_tree = (ASTDS2)this.adaptor.create(ID51);
            this.adaptor.addChild(root_0, ID51_tree);
            retval.stop = this.input.LT(-1);
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    public static class pseudoStatement_return extends ParserRuleReturnScope {
        ASTDS2 tree;
        public ASTDS2 getTree() {
            return this.tree;
        }
    }
    /**
     * Consumes exactly one of seven token types and builds nothing: root_0 stays an empty nil
     * root, which rulePostProcessing turns into null, so the caller adds no child. Text between
     * method headers is skipped this way, one token per call, while its tokens still count toward
     * start and stop.
     */
    public final pseudoStatement_return pseudoStatement() throws RecognitionException {
        DS2Parser.pseudoStatement_return retval = new DS2Parser.pseudoStatement_return();
        retval.start = this.input.LT(1);
        ASTDS2 root_0 = null;
        Token STRING52 = null;
        Token UNSINT53 = null;
        Token LPAREN54 = null;
        Token RPAREN55 = null;
        Token SEMI56 = null;
        Token ID57 = null;
        Token ENDPACKAGE58 = null;
        ASTDS2 STRING52_tree = null;
        ASTDS2 UNSINT53_tree = null;
        ASTDS2 LPAREN54_tree = null;
        ASTDS2 RPAREN55_tree = null;
        ASTDS2 SEMI56_tree = null;
        ASTDS2 ID57_tree = null;
        ASTDS2 ENDPACKAGE58_tree = null;
        try {
            int alt16 = 7;
            // Token types 22, 40, 13, 18, 19, 9 and 7 select alternatives 1–7; with METHOD they
            // form the start set tested in statementList and statement, and all three lists have
            // to change together.
            switch (this.input.LA(1)) {
                case 22: {
                    alt16 = 1;
                    break;
                }
                case 40: {
                    alt16 = 2;
                    break;
                }
                case 13: {
                    alt16 = 3;
                    break;
                }
                case 18: {
                    alt16 = 4;
                    break;
                }
                case 19: {
                    alt16 = 5;
                    break;
                }
                case 9: {
                    alt16 = 6;
                    break;
                }
                case 7: {
                    alt16 = 7;
                    break;
                }
                default: {
                    final NoViableAltException nvae = new NoViableAltException("", 16, 0, this.input);
                    throw nvae;
                }
            }
            switch (alt16) {
                case 1: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    // The matched token is held only in a local variable; no node is created for
                    // it.
                    STRING52 = (Token)this.match(this.input, 22, DS2Parser.FOLLOW_STRING_in_pseudoStatement1376);
                    break;
                }
                case 2: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    UNSINT53 = (Token)this.match(this.input, 40, DS2Parser.FOLLOW_UNSINT_in_pseudoStatement1382);
                    break;
                }
                case 3: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    LPAREN54 = (Token)this.match(this.input, 13, DS2Parser.FOLLOW_LPAREN_in_pseudoStatement1388);
                    break;
                }
                case 4: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    RPAREN55 = (Token)this.match(this.input, 18, DS2Parser.FOLLOW_RPAREN_in_pseudoStatement1394);
                    break;
                }
                case 5: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    SEMI56 = (Token)this.match(this.input, 19, DS2Parser.FOLLOW_SEMI_in_pseudoStatement1400);
                    break;
                }
                case 6: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    ID57 = (Token)this.match(this.input, 9, DS2Parser.FOLLOW_ID_in_pseudoStatement1406);
                    break;
                }
                case 7: {
                    root_0 = (ASTDS2)this.adaptor.nil();
                    // ENDPACKAGE is handled like any other filler token; no package nesting is
                    // tracked here.
                    ENDPACKAGE58 = (Token)this.match(this.input, 7, DS2Parser.FOLLOW_ENDPACKAGE_in_pseudoStatement1412);
                    break;
                }
            }
            retval.stop = this.input.LT(-1);
            // With no children added, post-processing returns null, which is the tree the
            // statement rule then passes upward.
            retval.tree = (ASTDS2)this.adaptor.rulePostProcessing(root_0);
            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
        }
        catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            retval.tree = (ASTDS2)this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
        }
        return retval;
    }
    /**
     * Follow sets used by pushFollow and match: in each BitSet, bit n set means token type n may
     * come after the element in the field's name, within the rule named after "_in_". recover
     * combines the sets on the follow stack to choose which tokens to skip, so they have to
     * describe the same grammar as the lookahead tests above.
     */
    public static final BitSet FOLLOW_statementList_in_program693 = new BitSet(new long[] { 0L });
    public static final BitSet FOLLOW_EOF_in_program695 = new BitSet(new long[] { 2L });
    /**
     * Both statement call sites have the same set, since after any statement comes either another
     * statement or the end of the list.
     */
    public static final BitSet FOLLOW_statement_in_statementList708 = new BitSet(new long[] { 1099516633730L });
    public static final BitSet FOLLOW_statement_in_statementList710 = new BitSet(new long[] { 1099516633730L });
    /**
     * Sets for the last element of a rule are equal across rules, because nothing inside that rule
     * follows it; recovery then relies on the entries pushed by callers lower on the stack.
     */
    public static final BitSet FOLLOW_methodHeader_in_statement722 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_pseudoStatement_in_statement727 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_METHOD_in_methodHeader738 = new BitSet(new long[] { 512L });
    public static final BitSet FOLLOW_ID_in_methodHeader758 = new BitSet(new long[] { 8192L });
    /**
     * After the opening parenthesis the set has to admit both parameter starts and the closing
     * parenthesis, since the parameter list may be empty.
     */
    public static final BitSet FOLLOW_LPAREN_in_methodHeader760 = new BitSet(new long[] { 549747757072L });
    public static final BitSet FOLLOW_parameterList_in_methodHeader763 = new BitSet(new long[] { 262144L });
    public static final BitSet FOLLOW_RPAREN_in_methodHeader765 = new BitSet(new long[] { 655360L });
    public static final BitSet FOLLOW_returnClause_in_methodHeader768 = new BitSet(new long[] { 524288L });
    public static final BitSet FOLLOW_SEMI_in_methodHeader771 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_RETURNS_in_returnClause784 = new BitSet(new long[] { 549747490816L });
    public static final BitSet FOLLOW_dataType_in_returnClause804 = new BitSet(new long[] { 2L });
    /**
     * Both parameter call sites share one set, since each parameter is followed either by another
     * comma or by the end of the list.
     */
    public static final BitSet FOLLOW_parameter_in_parameterList815 = new BitSet(new long[] { 18L });
    public static final BitSet FOLLOW_COMMA_in_parameterList819 = new BitSet(new long[] { 549747494912L });
    public static final BitSet FOLLOW_parameter_in_parameterList822 = new BitSet(new long[] { 18L });
    public static final BitSet FOLLOW_IN_OUT_in_parameter835 = new BitSet(new long[] { 549747490816L });
    public static final BitSet FOLLOW_dataType_in_parameter838 = new BitSet(new long[] { 512L });
    public static final BitSet FOLLOW_ID_in_parameter840 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_unsizedType_in_dataType869 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_optionallySizedType_in_dataType874 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_userType_in_dataType879 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_BIGINT_in_unsizedType890 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_DATE_in_unsizedType914 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_DOUBLE_in_unsizedType938 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_FLOAT_in_unsizedType962 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_INT_in_unsizedType986 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_REAL_in_unsizedType1011 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_SMALLINT_in_unsizedType1035 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_TIME_in_unsizedType1059 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_TIMESTAMP_in_unsizedType1083 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_TINYINT_in_unsizedType1107 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_LPAREN_in_sizeSpec1137 = new BitSet(new long[] { 1099511627776L });
    public static final BitSet FOLLOW_UNSINT_in_sizeSpec1140 = new BitSet(new long[] { 262144L });
    public static final BitSet FOLLOW_RPAREN_in_sizeSpec1159 = new BitSet(new long[] { 2L });
    /**
     * The six length-capable type tokens share one set, since each may be followed by an optional
     * sizeSpec or by whatever follows the type.
     */
    public static final BitSet FOLLOW_TYPE_BINARY_in_optionallySizedType1171 = new BitSet(new long[] { 8194L });
    public static final BitSet FOLLOW_sizeSpec_in_optionallySizedType1193 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_CHAR_in_optionallySizedType1199 = new BitSet(new long[] { 8194L });
    public static final BitSet FOLLOW_sizeSpec_in_optionallySizedType1221 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_NCHAR_in_optionallySizedType1227 = new BitSet(new long[] { 8194L });
    public static final BitSet FOLLOW_sizeSpec_in_optionallySizedType1249 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_NVARCHAR_in_optionallySizedType1255 = new BitSet(new long[] { 8194L });
    public static final BitSet FOLLOW_sizeSpec_in_optionallySizedType1277 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_VARBINARY_in_optionallySizedType1283 = new BitSet(new long[] { 8194L });
    public static final BitSet FOLLOW_sizeSpec_in_optionallySizedType1305 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_TYPE_VARCHAR_in_optionallySizedType1311 = new BitSet(new long[] { 8194L });
    public static final BitSet FOLLOW_sizeSpec_in_optionallySizedType1333 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_PACKAGE_in_userType1345 = new BitSet(new long[] { 512L });
    public static final BitSet FOLLOW_ID_in_userType1365 = new BitSet(new long[] { 2L });
    /**
     * Each pseudoStatement match ends its rule, so these sets equal those of every other
     * rule-final element.
     */
    public static final BitSet FOLLOW_STRING_in_pseudoStatement1376 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_UNSINT_in_pseudoStatement1382 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_LPAREN_in_pseudoStatement1388 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_RPAREN_in_pseudoStatement1394 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_SEMI_in_pseudoStatement1400 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_ID_in_pseudoStatement1406 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_ENDPACKAGE_in_pseudoStatement1412 = new BitSet(new long[] { 2L });
}
