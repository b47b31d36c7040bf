package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.Token;

/**
 * Base class for WhereTree node classes of operations that can have an optional trailing 'not' modifier
 * 
 */
public abstract class OpWithOptionalNot extends CompiledTree
{
	/**
	 * Constructor
	 * 
	 * @param tok Token object that this node is created from
	 */
	public OpWithOptionalNot(Token tok)
	{
		// The 'not' flag starts false and is set separately after construction.
		super(tok);
	}

	/**
	 * Sets the 'not' modifier state of this object
	 * 
	 * @param value true if a 'not' modifier (e.g. not in, not like) exists for this node; false by default
	 */
	public void setNotModifier(boolean value) { _hasNotModifier = value; }

	/**
	 * Returns true if this node has an optional 'not' modifier
	 * 
	 * @return true if this node has an optional 'not' modifier
	 */
	public boolean hasNotModifier() { return _hasNotModifier; }

	// The state of the optional not modifier of this node
	protected boolean _hasNotModifier = false;
}
