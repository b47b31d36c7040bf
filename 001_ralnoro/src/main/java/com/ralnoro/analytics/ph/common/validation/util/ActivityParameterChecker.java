/*
 * Validates one activity parameter definition and rejects the type any for outbound parameters
 * only. The constructors install an anonymous NamedObjectChecker whose error callbacks forward to
 * this class's abstract factory methods. That checker is given no existence home, so it checks
 * only that the name is present (plus uniqueness among the home's entries), not whether it exists.
 * check() runs the inherited checks, then adds the direction-specific type rule.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.VariableBaseType;
import com.ralnoro.analytics.ph.common.util.NamedObjectHome;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

public abstract class ActivityParameterChecker extends VariableCheckerBase
{
	private final boolean _inbound;

	public ActivityParameterChecker(Collection<ValidationResult> validationResults,
			Collection<? extends VariableBaseType> searchList, VariableBaseType variable, boolean inbound)
	{
		// A null search list gives a null home, so no lookup against other parameters is made;
		// otherwise the home is keyed on this variable's name.
		this(
				validationResults,
				searchList != null ? new NamedObjectHome(searchList, variable.getName()) : null,
				variable, 
				inbound);
	}

	public ActivityParameterChecker(Collection<ValidationResult> validationResults,
			ObjectHome<? extends VariableBaseType> home, VariableBaseType variable, boolean inbound)
	{
		super(validationResults, variable);

		_inbound = inbound;
		
		final ActivityParameterChecker outer = this; 

		// The existence home is null and the given home serves only for uniqueness, so a missing
		// name is reported but a name never reported as not found.
		_namedObjectChecker = new NamedObjectChecker<VariableBaseType, VariableBaseType>(validationResults, null, home, variable.getName())
		{
			// Each override forwards through outer because an unqualified call here would resolve
			// to the anonymous class's own method and recurse.
			@Override
			protected ValidationResult getNameMissing(String name)
			{
				return outer.getNameMissing(name);
			}

			@Override
			protected ValidationResult getObjectNotFound(String name)
			{
				return outer.getObjectNotFound(name);
			}

			@Override
			protected ValidationResult getObjectNotUnique(String name)
			{
				return outer.getObjectNotUnique(name);
			}
		};
	}

	@Override
	public NamedObjectType check()
	{
		super.check();
		
		// take the appropriate type check
		if(_name!=null && _type == DataTypes.ANY && !_inbound)  // outbound parameters may not be of type any
		{
			// Inbound parameters of type any pass; the variable is returned even when errors were
			// added.
			_validationResults.add(getInvalidType(_name, _type.toString()));
		}
		return(_variable);
	}
}
