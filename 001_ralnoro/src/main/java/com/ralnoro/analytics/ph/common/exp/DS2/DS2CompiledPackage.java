package com.ralnoro.analytics.ph.common.exp.DS2;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.ANTLRNoCaseStringStream;
import com.ralnoro.analytics.ph.common.exp.DS2.antlr.DS2Lexer;
import com.ralnoro.analytics.ph.common.exp.DS2.antlr.DS2Parser;
import com.ralnoro.analytics.ph.common.exp.FailFastErrorReporter;
import com.ralnoro.analytics.ph.common.exp.RTDMTokenStream;
import com.ralnoro.analytics.ph.common.exp.SimpleTokenSource;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenSource;
import org.antlr.runtime.TokenStream;

/**
 * Compiles a complete DS2 package, including method definitions.
 * 
 * <p>The compilation consists of several major steps.</p>
 * <ul>
 * <li>Parse the DS2 source
 * <p>See {@link #DS2CompiledPackage(String)}.</p></li>
 * <li>Construct an Abstract Syntax Tree (AST) based on the parsed source
 * <p>The tokens of each method definition are collected into their own token source, which is then parsed
 * with the antlr grammar.</p>
 * <p>Note that an AST is only constructed for method definitions. Currently, this is the only usable part of a DS2
 * source program.</p>
 * 
 * <p>See {@link #constructParseTree}.</p></li>
 * <li>Compile the AST as specified by the grammar
 * <p>The compiler performs the semantic checking of the resulting AST as dictated by the antlr grammar. The compile
 * method implements the specialized compilation logic associated with each node in an AST.</p>
 * <p>See {@link #compile(ASTDS2 node)}.</p></li>
 * <li>Pick out necessary information of the compiled package
 * <p>The compiler collects the pertinent information from the various components of the package as required for
 * subsequent processing of a DS2 package.</p></li>
 * </ul>
 * 
 */
public class DS2CompiledPackage {
    private final String _ds2Code;
    private final RTDMTokenStream _tokenStream;

    private List<ASTMethodHeader> _methodDefinitions;
    private String _packageName;

    /**
     * The lexer reports errors through a fail-fast reporter, so a lexing error throws instead of
     * recovering.
     */
    private DS2Lexer createLexer() {
        // DS2 support needs to be case insensitive
        ANTLRStringStream inStrm = new ANTLRNoCaseStringStream(_ds2Code);
        DS2Lexer lexer = new DS2Lexer(inStrm);
        lexer.setErrorReporter(new FailFastErrorReporter());
        return lexer;
    }

    private RTDMTokenStream createTokenStream() {
        DS2Lexer lexer = createLexer();
        return new RTDMTokenStream(lexer);
    }

    private static DS2Parser createParser(TokenStream tokenStream) {
        DS2Parser retVal = new DS2Parser(tokenStream);
        retVal.setTreeAdaptor(new DS2TreeAdaptor());
        retVal.setErrorReporter(new FailFastErrorReporter());
        return retVal;
    }

    /**
     * Parse a DS2 package.
     * <p>The source is pre-parsed to satisfy antlr pre-conditions. Line and column information, currently not provided
     * by the pre-parsing phase, are not available in any exceptions that are thrown.</p>
     * 
     * @param input
     *            the input source
     */
    public DS2CompiledPackage(String input) {
        // Parse the raw source
        DS2PreLexer preLexer = new DS2PreLexer(input);
        preLexer.process();
        _ds2Code = preLexer.getOutput();

        // Construct the token stream so that the tokens are buffered up
        _tokenStream = createTokenStream();

        // Position the stream at the last package start (token type 16); 7 ends a package
        int pkgMark = 0;
        int tempMark;
        // Scanning start to end leaves pkgMark on the last package start; with no package it stays
        // 0, so compile runs from the beginning.
        while (-1 != (tempMark = _tokenStream.nextToken(16))) {
            pkgMark = tempMark;
            _tokenStream.nextToken(7);
        }
        _tokenStream.seek(pkgMark);
        compile();
    }

    /**
     * Get the DS2 source code for the package.
     * 
     * @return the DS2 source
     */
    public String getDS2Code() {
        return _ds2Code;
    }

    /**
     * Get the package name, if there is one.
     * 
     * @return the package name
     */
    public String getPackageName() {
        return _packageName;
    }

    /**
     * Get the list of method definitions
     * 
     * @return the method definitions
     */
    public List<ASTMethodHeader> getMethodDefinitions() {
        return _methodDefinitions;
    }

    /**
     * Collects each method from its start token through its end token, parses and compiles it
     * alone, and takes the first name after a package start as the package name.
     */
    private void compile() {
        _methodDefinitions = new ArrayList<ASTMethodHeader>();
        Token token;
        while (null != (token = _tokenStream.safeGetNext())) {
            // METHOD starts a method, SEMI ends it
            if (token.getType() == DS2Parser.METHOD) {
                SimpleTokenSource tokenSrc = new SimpleTokenSource();
                tokenSrc.addToken(token);
                do {
                    token = _tokenStream.safeGetNext();
                    // A method start with no matching end before EOF is an error.
                    if (null == token) {
                        throw new RTDMException("Premature EOF parsing DS2 package");
                    }
                    tokenSrc.addToken(token);
                } while (token.getType() != DS2Parser.SEMI);

                ASTDS2 methodAST = constructParseTree(tokenSrc);
                compile(methodAST);
                _methodDefinitions.add((ASTMethodHeader) methodAST);
            } else if (token.getType() == DS2Parser.PACKAGE) {
                token = _tokenStream.safeGetNext();
                if (null == token) {
                    throw new RTDMException("Premature EOF parsing DS2 package");
                }
                if (token.getType() != DS2Parser.ID) {
                    throw new RTDMException("Malformed DS2 package");
                }
                // Only the first package name seen from the seek point is kept.
                if (null == _packageName) {
                    _packageName = token.getText();
                }
            }
        }
    }

    // Construct an AST node from a token source
    private ASTDS2 constructParseTree(TokenSource tokenSource) {
        DS2Parser parser = createParser(new CommonTokenStream(tokenSource));
        DS2Parser.program_return retVal = null;
        try {
            retVal = parser.program();
        } catch (RecognitionException e) {
            e.printStackTrace();
        }
        return retVal.getTree();
    }

    /**
     * Compile an Abstract Syntax Tree (AST).
     * <p>This method assumes compilation errors throw an exception and there is no outside access to an actual compiled
     * entity.</p>
     * 
     * @param node
     *            the AST node to compile
     */
    public static void compile(ASTDS2 node) {
        for (ASTDS2 curNode : node.getChildren()) {
            compile(curNode);
        }
        node.compile();
    }

    /**
     * Rewinds the shared stream first, so this disturbs any position compile relied on; returns
     * the character start index or -1.
     */
    public int findToken(int tokenType, int nthOccurence) {
        _tokenStream.rewind();

        CommonToken foundToken = _tokenStream.findToken(tokenType, nthOccurence);
        return (null != foundToken) ? foundToken.getStartIndex() : -1;
    }
}
