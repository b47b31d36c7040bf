package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.rtdm.implementation.engine.EventInfo;

import java.io.Serializable;

/**
 * Holds a 'template' of useful metadata for each parameter or local variable
 * defined in a SpecializedRegion
 * 
 * 
 */
public class VariableList extends NamedItemListBase implements OutputVariableListInterface, Serializable {

	private static final long serialVersionUID = 1L;
	
	protected VariableList() {
	}
	
	/**
	 * Computes and sets the default value of every variable in the list.
	 */
	public void computeAndSetDefaultValues(EventInfo eventInfo) {
		// Order follows the iteration order of m_map. The first failure stops the loop and leaves
		// later variables unset.
		for(NamedItemInterface curObj : m_map.values()){
			Variable curVar = (Variable)curObj;
			curVar.computeAndSetDefaultValues(eventInfo);
		}
	}

	
	
	/**
	 * Does not change the state of the variable list but returns a const reference
	 * @param name
	 */
	@Override
	public ConstVariableInterface getConstReference(String name) {
		// Wraps the variable in a read-only view. The lookup fails in getEntry when the name is
		// absent, while findConstReference returns null instead.
		return new ConstVariable((Variable)super.getEntry(name));
	}

	
	/**
	 * Does not change the state of the variable list but returns a const reference
	 * @param name
	 */
	public ConstVariableInterface findConstReference(String name) {
		Variable var = (Variable)super.findEntry(name);
		return null == var ? null : new ConstVariable(var);
	}



	/**
	 * Get a reference for a variable 
	 * @param name
	 * @return
	 */
	@Override
	public Variable getReference(String name) {
		/**
		 * NOTE: Clients that write to the value should use the checked setter setValueFromTypedObject or
		 * operator to avoid corrupting the internal state of the variable.
		 * They should not 'try' to use the reference.setValue(Object)
		 * 
		 */
		return (Variable)super.getEntry(name);
	}
	
	public Variable findReference(String name) {
		return (Variable)super.findEntry(name);
	}

	
	/**
	 * Set a new value
	 * 
	 * @param name
	 * @param value
	 */
	@Override
	public void setValueFromTypedObject(String name, Object value) {
		getReference(name).setValueFromTypedObject(value);
	}

	/**
	 * Copy a new value without checking type or copying
	 * 
	 * @param name
	 * @param value
	 */
	@Override
	public void setValue(String name, Object value) {
		getReference(name).setValue(value);
	}

	
	/**
	 * Given an identifier name, it will make sure the identifier exists with the same type and its kind,
	 * that is, scalar or array.  If so, it wil return the reference value.  Will raise exceptions if conditions
	 * are not met.
	 * @param name
	 * @param type
	 * @param isArray 
	 * @return
	 */
	@Override
	public Object validate(final String name, final DataTypes type, final boolean isArray)
	{
		Object ivalue = null;

		Variable pp;
		pp = getReference(name);

		// The value is read before the checks. For an array with no value it is a fresh empty
		// list.
		ivalue = pp.getValue();

		// Type is checked before array-ness. Note that the message lists the stored type as
		// "expected" and the argument as "actual".
		if (pp.getType() != type)
			throw new RTDMException("Identifer " + name + ", expected type "
					+ pp.getType() + ", actual type " + type);

		if (pp.isArray() != isArray)
			if (isArray)
				throw new RTDMException("Identifier " + name + " is a scalar but should be an array");
			else
				throw new RTDMException("Identifier " + name + " is an array but should be a scalar");

		if (type == DataTypes.TABLE && pp.isArray())
			throw new RTDMException("Array of table  is not supported");
		
		return ivalue;
	}
	
}
