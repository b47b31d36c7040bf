/*
 * Validates a global variable definition. The same home serves for both existence and uniqueness,
 * so a name must match at least one global and be unique among them. The any type is rejected for
 * globals in every case. Error callbacks from the embedded NamedObjectChecker forward to this
 * class's abstract factory methods.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

public abstract class GlobalVariableChecker extends VariableCheckerBase
{
	public GlobalVariableChecker(Collection<ValidationResult> validationResults,
			ObjectHome<GlobalVariableDefinition> home, GlobalVariableDefinition variable)
	{
		super(validationResults, variable);

		final GlobalVariableChecker outer = this;
		// Uses the inherited _name, so the superclass constructor above must have set it before
		// this line runs.
		_namedObjectChecker = new NamedObjectChecker<GlobalVariableDefinition, GlobalVariableDefinition>(validationResults, home, home, _name)
		{
			@Override
			protected ValidationResult getObjectNotUnique(String name)
			{
				return outer.getObjectNotUnique(name);
			}

			@Override
			// All other validations are missing name and not found
			protected ValidationResult getNameMissing(String name)
			{
				return outer.getNameMissing(name);
			}

			@Override
			protected ValidationResult getObjectNotFound(String name)
			{
				return outer.getObjectNotFound(name);
			}
		};
	}

	@Override
	public NamedObjectType check()
	{
		super.check();

		// take the appropriate type check
		if (_name != null && _type == DataTypes.ANY)
		{
			_validationResults.add(getInvalidType(_name, _type.toString()));
		}
		return (_variable);
	}
}
