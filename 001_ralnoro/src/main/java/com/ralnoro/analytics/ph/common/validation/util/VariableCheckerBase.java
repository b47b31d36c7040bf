/*
 * Holds the shared state and checks for variable-like definitions. At construction it copies the
 * name, type, array flag and default values from either a VariableBaseType or a
 * GlobalVariableDefinition. check() first runs the optional name-lookup checker that a subclass
 * installs in _namedObjectChecker. It then reports a missing type and multiple defaults on a
 * non-array, and returns the original object. Result objects come from the abstract factory
 * methods.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.VariableBaseType;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

abstract class VariableCheckerBase
  extends Checker<NamedObjectType>
{
  protected NamedObjectType _variable = null;
  protected String _name = null;
  protected DataTypes _type = null;
  protected boolean _isArray = false;
  protected List<String> _defaultValues = null;
  /**
   * The base leaves this null. A subclass sets it in its constructor to add a name lookup to
   * check().
   */
  protected Checker<? extends NamedObjectType> _namedObjectChecker = null;

  protected VariableCheckerBase(Collection<ValidationResult> validationResults, VariableBaseType variable)
  {
    super(validationResults);
    _variable = variable;
    if (variable != null)
    {
      _name = _variable.getName();
      _type = variable.getType();
      _isArray = variable.isArray();
      _defaultValues = variable.getDefaultValues();
    }
  }

  protected VariableCheckerBase(Collection<ValidationResult> validationResults, GlobalVariableDefinition variable)
  {
    super(validationResults);
    _variable = variable;
    if (variable != null)
    {
      _name = _variable.getName();
      _type = variable.getType();
      _isArray = variable.isArray();
      // A global variable's values are copied into a new list, so the default-value rule treats
      // both kinds of variable alike.
      _defaultValues = new ArrayList<String>();
      for (String curVal : variable.getValues())
      {
        _defaultValues.add(curVal);
      }
    }
  }

  public NamedObjectType check()
  {
    if (_namedObjectChecker != null)
    {
      _namedObjectChecker.check();
    }
    // A null name, from a null or unnamed variable, skips the type and default checks.
    if (_name != null)
    {
      if (_type == null)
      {
        _validationResults.add(getMissingType(_name));
      }
      // This assumes _defaultValues is non-null whenever _name is. For example, two defaults with
      // isArray false give one result, while two defaults with isArray true give none.
      if (_defaultValues.size() > 1 && !_isArray)
      {
        _validationResults.add(getMultipleDefaultValuesForNonArray(_name));
      }
    }
    return _variable;
  }

  protected abstract ValidationResult getNameMissing(String name);

  protected abstract ValidationResult getObjectNotFound(String name);

  protected abstract ValidationResult getObjectNotUnique(String name);

  protected abstract ValidationResult getMissingType(String name);

  protected abstract ValidationResult getInvalidType(String name, String type);

  protected abstract ValidationResult getMultipleDefaultValuesForNonArray(String name);
}
