/*
 * Checks that an expression is acceptable as a variable's value. It compiles the expression
 * against an empty variable list and a fresh function table, with write operations and multiple
 * statements marked invalid, and expects the variable's declared type. A SemanticException becomes
 * a result for either a global variable or a flow's process variable default.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeCompileContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;
import com.ralnoro.analytics.ph.common.validation.results.InvalidDefaultValueForProcessVariableDefinition;
import com.ralnoro.analytics.ph.common.validation.results.InvalidValueForGlobalVariableDefinition;

import java.util.ArrayList;
import java.util.Collection;

public class VariableValueChecker
  extends ExpressionChecker
{
  private final ParseTreeType      _type;

  public VariableValueChecker(Collection<ValidationResult> validationResults, String name, DataTypes type)
  {
    super(validationResults, name, new ArrayList<>(), new FunctionTable());
    // A null declared type stays null and is replaced by ParseTreeType.ANY when the expression is
    // compiled.
    _type = (type == null) ? null : ParseTreeType.valueOf(type, false);
  }

  public void check(String expression)
  {
    // The one-argument form reports failures as invalid global variable values.
    check(expression, null);
  }

  public void check(String expression, String flowName)
  {
    try
    {
      // Only success or a SemanticException matters here; the parsed result is discarded. Other
      // exceptions propagate to the caller.
      RTDMCompiler.parseExpression(
          expression,
          new ParseTreeCompileContext(_varList, _userDefinedFunctionTable,
              ParseTreeCompileContext.WriteOperations.INVALID, ParseTreeCompileContext.MultiStatement.INVALID),
              (_type != null) ? _type : ParseTreeType.ANY);
    }
    catch (SemanticException e)
    {
      // flowName chooses the result kind: null means a global variable, and otherwise the failure
      // is reported as that flow's variable default.
      if (flowName == null)
      {
        _validationResults.add(new InvalidValueForGlobalVariableDefinition(_name, expression, e));
      }
      else
      {
        _validationResults.add(new InvalidDefaultValueForProcessVariableDefinition(flowName, _name, expression, e));
      }
    }
  }
}
