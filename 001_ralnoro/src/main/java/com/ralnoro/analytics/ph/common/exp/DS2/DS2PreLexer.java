package com.ralnoro.analytics.ph.common.exp.DS2;

import com.ralnoro.analytics.ph.RDMAssertionException;

import org.antlr.runtime.ANTLRStringStream;

/**
 * Pre-Lexer for DS2 source code. This class implements two purposes.
 * 
 * <ul>
 * <li>Remove comments in places where they are illegal for the antlr lexer.
 * <p>Block comments are discarded. A statement comment is also discarded: after a semicolon, it starts with
 * optional white space, followed by an asterisk character, followed by anything up to the closing semicolon.</p>
 * <p>Quoted sequences are passed through unchanged.</p></li>
 * <li>Save the entire source code to a single string.</li>
 * </ul>
 * 
 */
public class DS2PreLexer {
    private final ANTLRStringStream _inStrm;
    private StringBuilder _output = new StringBuilder();

    /**
     * Construct from an input source String.
     * 
     * @param input
     *            the input string
     */
    public DS2PreLexer(String input) {
        _inStrm = new ANTLRStringStream(input);
    }

    /**
     * Return the result of processing the input source.
     * 
     * @return the processed source
     */
    public String getOutput() {
        return _output.toString();
    }

    /**
     * Process the input source, stripping comments; the result is available from {@link #getOutput()}.
     * 
     * @return always null
     */
    public String process() {
        int curChar;
        while ((curChar = _inStrm.LA(1)) != -1) {
            if (curChar == '/' && _inStrm.LA(2) == '*') {
                discardComment();
            } else if (curChar == '\'') {
                matchDelimitedSequence(curChar);
            } else if (curChar == '"') {
                matchDelimitedSequence(curChar);
            } else if (isWhite(curChar)) {
                passThrough(curChar);
            } else if (curChar == ';') {
                if (!discardStatementComment()) {
                    passThrough(curChar);
                }
            } else
            // Any other token
            {
                passThrough(curChar);
            }
        }
        return null;
    }

    private void discard(int numChars) {
        for (int ndx = 0; ndx < numChars; ndx++) {
            _inStrm.consume();
        }
    }

    private void passThrough(int curChar) {
        _inStrm.consume();
        _output.appendCodePoint(curChar);
    }

    private boolean isWhite(int curChar) {
        return (curChar == '\r') || (curChar == '\n') || (curChar == ' ') || (curChar == '\t');
    }

    // Returns true iff a DS2 statement comment was discarded
    private boolean discardStatementComment() {
        // Check for white space followed by an asterisk, at which point we have a statement comment
        int curLA = 2;
        int curChar;
        while ((curChar = _inStrm.LA(curLA)) != -1) {
            if (isWhite(curChar)) {
                curLA++;
            } else if (curChar == '*') {
                curLA++;
                while ((curChar = _inStrm.LA(curLA)) != -1 && curChar != ';') {
                    curLA++;
                }
                if (curChar != ';') {
                    throw new RDMAssertionException(errMsg("Unexpected EOF in DS2 statement comment"));
                }

                // Discard everything
                discard(curLA - 1);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * An unterminated block comment silently consumes the rest of the input, with no error.
     */
    private void discardComment() {
        discard(2);
        int curChar;
        while ((curChar = _inStrm.LA(1)) != -1) {
            if (curChar == '*' && _inStrm.LA(2) == '/') {
                discard(2);
                break;
            }
            discard(1);
        }
    }

    private void matchDelimitedSequence(int delimiter) {
        // Keep everything as is to the next unmatched delimiter
        passThrough(delimiter);
        int curChar;
        while ((curChar = _inStrm.LA(1)) != -1) {
            passThrough(curChar);
            // A doubled delimiter is an escaped quote, as in 'it''s', and does not end the
            // sequence.
            if (curChar == delimiter) {
                if (_inStrm.LA(1) == delimiter) {
                    passThrough(delimiter);
                } else {
                    // unmatched delimiter - end
                    return;
                }
            }
        }
        // The delimiter is reported as its integer code point, not as a character.
        throw new RDMAssertionException(errMsg("Malformed DS2 delimited sequence for delimiter " + delimiter));
    }

    private String errMsg(String msg) {
        return msg + " Line = " + _inStrm.getLine() + ", Column = " + _inStrm.getCharPositionInLine() + ".";
    }
}
