/*
 * Adds a type-compatibility test to the inherited mapping check. After the inherited check() runs,
 * and only when both _lhs and _rhs are set, it compares the data type and array flag of the two
 * sides. If either differs, one mismatch result is added. The constructors pass their arguments
 * straight through, choosing between ObjectHome lookups and search lists with an adaptor. The type
 * and array flag of each side come from protected getters that cast to VariableBaseType, so a
 * subclass can override how they are read.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectMapType;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.VariableBaseType;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;
import com.ralnoro.analytics.ph.common.util.Mapping;
import com.ralnoro.analytics.ph.common.util.MappingAdaptor;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

public abstract class VariableMappingChecker<M extends NamedObjectMapType, U extends VariableDefinitionType, W extends NamedObjectType>
  extends MappingChecker<M, U, W>
{
  public VariableMappingChecker(Collection<ValidationResult> validationResults, Mapping map, ObjectHome<M> lhsMapHome,
                        ObjectHome<M> rhsMapHome, ObjectHome<U> lhsHome, ObjectHome<W> rhsHome)
  {
    super(validationResults, map, lhsMapHome, rhsMapHome, lhsHome, rhsHome);
  }

  public VariableMappingChecker(Collection<ValidationResult> validationResults, Mapping map,
                        Collection<M> searchListLHSMap, Collection<M> searchListRHSMap, MappingAdaptor<M> adaptor,
                        Collection<U> searchListLHS, ObjectHome<W> rhsHome)
  {
    super(validationResults, map, searchListLHSMap, searchListRHSMap, adaptor, searchListLHS, rhsHome);
  }

  public VariableMappingChecker(Collection<ValidationResult> validationResults, Mapping map,
                        Collection<M> searchListLHSMap, Collection<M> searchListRHSMap, MappingAdaptor<M> adaptor,
                        Collection<U> searchListLHS, Collection<W> searchListRHS)
  {
    super(validationResults, map, searchListLHSMap, searchListRHSMap, adaptor, searchListLHS, searchListRHS);
  }

  public void check()
  {
    // The inherited check must run first. Its results precede the type check, which is skipped
    // unless both sides are non-null.
    super.check();
    if(_lhs != null && _rhs != null)
    {
      // The data type is compared before the array flag. Either difference alone yields one result
      // that carries both types and both flags. For example, two sides with the same type but
      // array flags true and false still give a mismatch.
      if(getLHSType() != getRHSType())
      {
        // _lhs is cast to VariableDefinitionType to get its name, so a left side of another kind
        // throws ClassCastException here.
        _validationResults.add(getTypeMismatch(((VariableDefinitionType)_lhs).getName(), 
                                               _rhs.getName(), getLHSType(), getRHSType(),
                                               getLHSIsArray(), getRHSIsArray()));
      }
      else if(getLHSIsArray() != getRHSIsArray())
      {
        _validationResults.add(getTypeMismatch(((VariableDefinitionType)_lhs).getName(), 
                                               _rhs.getName(), getLHSType(), getRHSType(),
                                               getLHSIsArray(), getRHSIsArray()));
      }
    }
  }
  
  /**
   * If a side is not a VariableBaseType, these casts throw ClassCastException. The getters are
   * protected so that a subclass can derive the type or array flag differently.
   */
  protected DataTypes getLHSType()
  {
    VariableBaseType lhsVar = (VariableBaseType) _lhs;
    return lhsVar.getType();
  }
  
  protected DataTypes getRHSType()
  {
    VariableBaseType rhsVar = (VariableBaseType) _rhs;
    return rhsVar.getType();
  }
  
  protected boolean getLHSIsArray()
  {
    VariableBaseType lhsVar = (VariableBaseType) _lhs;
    return lhsVar.isArray();
  }
  
  protected boolean getRHSIsArray()
  {
    VariableBaseType rhsVar = (VariableBaseType) _rhs;
    return rhsVar.isArray();
  }
  
  protected abstract ValidationResult getTypeMismatch(String lhsName, String rhsName, DataTypes lhsType,
                                                      DataTypes rhsType, boolean isArrayLHS, boolean isArrayRHS);

}
