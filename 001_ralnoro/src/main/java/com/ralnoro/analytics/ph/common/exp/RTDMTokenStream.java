package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenSource;

/**
 * Token stream that provides bounds-checked helpers for fetching and
 * consuming tokens.
 */
public class RTDMTokenStream extends CommonTokenStream {
	
	/**
	 * Reading one token ahead forces the buffer to fill, so size() and get() work before anything
	 * is consumed.
	 */
	public RTDMTokenStream(TokenSource tokenSrc)
	{
		super(tokenSrc);
		
		// need to "prime the pump" here so that tokens will be created.
		LT( 1 );
	}

	/**
	 * Number of buffered tokens, not counting a trailing EOF token.
	 */
	public int size()
	{
		// An empty buffer reports zero tokens; a trailing EOF is left out of the count.
		if( tokens.isEmpty() )
			return 0;

		CommonToken lastToken = (CommonToken)tokens.get( tokens.size() - 1 );
		return lastToken != null && lastToken.getType() == Token.EOF ? tokens.size() - 1 : tokens.size();
	}

	public CommonToken safeGet( int ndx )
	{
		if( ndx < 0 || ndx >= size() )
			return null;

		return (CommonToken)get( ndx );
	}

	/**
	 * Returns null without consuming at the end, so repeated calls past the end stay at the same
	 * index.
	 */
	public CommonToken safeGetNext()
	{
		CommonToken retVal = safeGet( index() );
		if (null != retVal)
			consume();

		return retVal;
	}

	/**
	 * Function will return the next occurrence of the given token type.
	 * @param tokenType the type of token to be found
	 * @return the index of the next token type or -1 if not found
	 */
	public int nextToken( int tokenType )
	{
		// Stops on the matching token without consuming it; returns -1 after consuming everything.
		CommonToken token = null;
		while( null != ( token = safeGet( index() ) ) )
		{
			// see if the token matches what we are looking for
			if( token.getType() == tokenType )
				return index();

			// consume the token
			consume();
		}

		return -1;
	}

	/**
	 * nthOccurence of -1 returns the last match; any count that is never reached returns null.
	 * Tokens are consumed either way.
	 */
	public CommonToken findToken( int tokenType, int nthOccurence )
	{
		// the token to return
		CommonToken retToken = null;

		CommonToken curToken = null;

		// we need a count of the number of particular tokens seen
		int tokenCounter = 0;
		while( null != ( curToken = safeGetNext() ) )
		{
			// see if the current item is the token and if it is,
			// indicate that we need to return it.
			if( curToken.getType() != tokenType )
				continue;

			// increment the counter of discovered tokens
			tokenCounter++;

			// -1 indicates last
			if( nthOccurence == -1 )
			{
				retToken = curToken;
			}
			else
			{
				// see if we found the occurrence we wanted
				if( nthOccurence == tokenCounter )
				{
					retToken = curToken;
					break;
				}
			}
		}

		return retToken;
	}
}
