/*
 * Checks a variable definition in three steps. It first runs a name lookup through an embedded
 * NamedObjectChecker, then applies the base type and default-value rules, and finally rejects the
 * ANY type. The anonymous checker forwards its three result factories to this class's abstract
 * methods, so one subclass supplies every message.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.VariableBaseType;
import com.ralnoro.analytics.ph.common.util.NamedObjectHome;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

public abstract class VariableChecker
  extends VariableCheckerBase
{
  public VariableChecker(Collection<ValidationResult> validationResults,
                         Collection<? extends VariableBaseType> searchList, VariableBaseType variable)
  {
    // A null search list yields a null home, which makes the uniqueness lookup do nothing.
    // variable must be non-null here because its name is read for the lookup.
    this(validationResults, searchList != null ? new NamedObjectHome(searchList, variable.getName()) : null, variable);
  }

  public VariableChecker(Collection<ValidationResult> validationResults, ObjectHome<? extends VariableBaseType> home,
                         VariableBaseType variable)
  {
    super(validationResults, variable);

    // outer lets the anonymous subclass call this checker's abstract factories instead of its own.
    final VariableChecker outer = this;
    _namedObjectChecker =
      new NamedObjectChecker<VariableBaseType, VariableBaseType>(validationResults, null, home, variable.getName())
    {
      protected ValidationResult getNameMissing(String name)
      {
        return outer.getNameMissing(name);
      }

      protected ValidationResult getObjectNotFound(String name)
      {
        return outer.getObjectNotFound(name);
      }

      protected ValidationResult getObjectNotUnique(String name)
      {
        return outer.getObjectNotUnique(name);
      }
    };
  }

  public NamedObjectType check()
  {
    super.check();
    // This runs after super.check(), so the lookup and missing-type results come first. A null
    // _type is not ANY and adds nothing here.
    if (_name != null && _type == DataTypes.ANY)
    {
      _validationResults.add(getInvalidType(_name, _type.toString()));
    }
    return _variable;
  }
}
