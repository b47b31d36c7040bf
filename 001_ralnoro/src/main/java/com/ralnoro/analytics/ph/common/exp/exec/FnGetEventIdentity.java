package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**Implements the getEventIdentity function.*/
public class FnGetEventIdentity extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnGetEventIdentity(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getStringValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        // Returns the identity of the event in the current execution context.
        return cxt.getEventInfo().getIdentity();
	}
}
