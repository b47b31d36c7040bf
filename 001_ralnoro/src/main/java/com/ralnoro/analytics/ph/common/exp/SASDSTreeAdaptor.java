package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;

/**
 * Keep in mind that it is possible for the createXXX functions of this class
 * to be called multiple times with the same information.
 */
class SASDSTreeAdaptor extends CommonTreeAdaptor
{

	public SASDSTreeAdaptor()
	{} 

	/**
	 * Create an AST node based on an already initialized token.
	 */
	@Override
	public Object create( Token token )
	{
		return new CompiledTree( token );
	}

	@Override
	public Object dupNode( Object node )
	{
		if( null == node )
			return null;

		// Only the token is copied, so the duplicate is a plain CompiledTree without children or
		// subclass data.
		return create( ((CompiledTree)node).token );
	}

	@Override
	public Object errorNode( TokenStream input, Token start, Token stop, RecognitionException e ) {

		// No error nodes are built, since the fail-fast reporters abort the parse before one could
		// be used.
		return null;
	}
}
