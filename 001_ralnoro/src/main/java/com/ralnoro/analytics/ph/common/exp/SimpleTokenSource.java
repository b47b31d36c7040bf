package com.ralnoro.analytics.ph.common.exp;

import java.util.LinkedList;
import java.util.Queue;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenSource;

/**
 * This class is intended to be a very simple token source. All it does is provide
 * a place to put and retrieve tokens.
 */
public class SimpleTokenSource implements TokenSource
{
	// list of tokens to process
	private Queue<Token> _tokens = new LinkedList<Token>();

	/**
	 * This will add the token to the end of the list of tokens to
	 * be returned to the calling parser.
	 * @param tok
	 */
	public void addToken( Token tok )
	{
		_tokens.add( tok );
	}

	/**
	 * Provides a simple name for this token source.
	 */
	@Override
	public String getSourceName()
	{
		return "SASDS token list";
	}

	/**
	 * Return the next token - will be an EOF token when we run out.
	 */
	@Override
	public Token nextToken()
	{
		// Once drained, every call returns a fresh EOF token, so parsers may read past the end.
		if( !isEmpty() )
			return _tokens.remove();

		return new CommonToken( Token.EOF );
	}
	
	/**
	 * Will tell the caller if the list is empty.
	 * @return true if the token list is empty
	 */
	public boolean isEmpty()
	{
		return (null == _tokens.peek() );
	}
}
