package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;

/**Implements the getClientTimeZoneID function.*/
public class FnGetClientTimeZoneID extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnGetClientTimeZoneID(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getStringValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected String getStringValue(ParseTreeExecutionContext cxt) {
		// Returns the timezone ID held for the current event.
		return cxt.getEventInfo().getClientTimeZoneID();
	}
}
