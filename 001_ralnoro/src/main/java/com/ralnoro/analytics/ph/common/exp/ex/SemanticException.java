/*
 * Base for the semantic errors found during parsing. It records where the error happened in one of
 * three ways: a parse node, an explicit line and column, or a fixed message that replaces all
 * other text. getMessage(Locale) builds a preamble from the line, the column and, when there is
 * one, the token text, and then appends the message inherited from ParserException.
 */
package com.ralnoro.analytics.ph.common.exp.ex;

import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParserException;

import java.util.Locale;

/**
 * Base exception type for all semantic errors generated during the parse phase.
 *
 */
public class SemanticException extends ParserException {

    private static final long serialVersionUID = -536804884L;

    // Only one of parse node/_overrideMessage/line/column should be populated
    private final String _overrideMessage;
    /**
     * When this is set, getLine, getColumn and getText read from the node and ignore the int
     * fields.
     */
    private final CompiledTree _parseNode;
    private final int _line;
    private final int _column;

    /**
     * No cause is passed on here; line and column are set to -1 to show that no position is known.
     */
    protected SemanticException(final String msg) {
        _overrideMessage = msg;
        _parseNode = null;
        _column = -1;
        _line = -1;
    }

    protected SemanticException(final int line, final int column) {
        this(line, column, null);
    }

    public SemanticException(final int line, final int column, Throwable cause) {
        super(cause);
        this._parseNode = null;
        this._line = line;
        this._column = column;
        this._overrideMessage = null;
    }

    protected SemanticException(final CompiledTree parseNode) {
        this(parseNode, null);
    }

    /**
     * The line and column fields are set to 0. They are only read when parseNode is null, and in
     * that case getLine and getColumn return 0.
     */
    public SemanticException(final CompiledTree parseNode, Throwable cause) {
        super(cause);
        this._parseNode = parseNode;
        this._line = 0;
        this._column = 0;
        this._overrideMessage = null;
    }

    public int getLine() {
        return null == _parseNode ? _line : _parseNode.getLine();
    }

    public int getColumn() {
        return null == _parseNode ? _column : _parseNode.getCharPositionInLine();
    }

    /**
     * Returns an empty string, not null, when there is no node, which makes getMessage choose the
     * short preamble.
     */
    public String getText() {
        return null == _parseNode ? "" : _parseNode.getText();
    }




    @Override
    public String getMessage(Locale locale) {

        // An override message skips both the preamble and the inherited text.
        if (null != _overrideMessage) {
            return _overrideMessage;
        }
        String preambleMsg = null;
        String token = getText();
        // Null is checked as well as empty, because the node's getText result may be null.
        if ((token == null) || token.isEmpty()) {
            // Short preamble
            ShortSemanticExceptionPreamble exPreamble = new ShortSemanticExceptionPreamble(getLine(), getColumn());
            preambleMsg = exPreamble.getMessage(locale);
        } else {
            // Full preamble
            SemanticExceptionPreamble exPreamble = new SemanticExceptionPreamble(getLine(), getColumn(), getText());
            preambleMsg = exPreamble.getMessage(locale);
        }
        return preambleMsg + " " + super.getMessage(locale);
    }

    @Override
    public String getMessage() {
        // Always uses English, whatever the default locale is; getLocalizedMessage uses the
        // default locale instead.
        return getMessage(Locale.ENGLISH);
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage(Locale.getDefault());
    }
}
