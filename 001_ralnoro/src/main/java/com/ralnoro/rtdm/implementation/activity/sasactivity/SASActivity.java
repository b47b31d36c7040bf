/*
 * Calls a stored procedure that takes one string in and returns one string. init_sql maps each
 * activity method to its call text. handle_input packs the flow's input and output parameters into
 * the msg argument with SDSEncoding and registers the response output. handle_output reads the
 * response and decodes it back into the output parameters.
 */
package com.ralnoro.rtdm.implementation.activity.sasactivity;

import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;

import java.sql.CallableStatement;
import java.util.ArrayList;
import java.util.List;

public class SASActivity extends DS2Activity {
  private static final long serialVersionUID = 1L;

  /**
   * Shared by every instance and filled once by the static block: one scalar STRING input named
   * msg and one scalar STRING output named response.
   */
  private static final List<ParameterDefinitionType> m_inputs = new ArrayList<ParameterDefinitionType>();
  private static final List<ParameterDefinitionType> m_outputs = new ArrayList<ParameterDefinitionType>();
  static {
    ObjectFactory factory = new ObjectFactory();

    ParameterDefinitionType param_def = factory.createParameterDefinitionType();
    param_def.setName("msg");
    param_def.setType(DataTypes.STRING);
    param_def.setArray(false);
    m_inputs.add(param_def);

    param_def = factory.createParameterDefinitionType();
    param_def.setName("response");
    param_def.setType(DataTypes.STRING);
    param_def.setArray(false);
    m_outputs.add(param_def);
  }

  public SASActivity(ActivityDefinition metadata) {
    super(metadata);
  }

  @Override
  protected void init_sql(ActivityDefinition metadata) {
    List<ActivityMethodDefinitionType> mds = metadata.getMethods();
    for (int i = 0; i < mds.size(); i++) {
      ActivityMethodDefinitionType md = mds.get(i);
      // Each method gets a call with two placeholders, matching the one input and one output
      // declared above; a repeated method name overwrites the earlier entry.
      _sql.put(md.getName(), "{call " + md.getName() + ".execute(?,?)}");
    }
  }

  @Override
  protected void handle_input(CallableStatement cs
    , ActivityExecutionContext context
    , ActivityMethodDefinitionType methodDef) {
    VariableList var_list = VariableListLoader.createVariableList();
    // SDSEncoding.encode receives both the input and the output parameter lists, and its result is
    // the only value sent to the call.
    Variable var = new Variable("msg", DataTypes.STRING, false,
      SDSEncoding.encode(context.getInputParameters()
        , context.getOutputParameters()));
    VariableListLoader.add(var_list, var);
    setInputVariables(cs, var_list, m_inputs);

    var_list = VariableListLoader.createVariableList();
    var = new Variable("response", DataTypes.STRING, false);
    VariableListLoader.add(var_list, var);
    registerOutputVariables(1, cs, m_outputs);
  }

  @Override
  protected void handle_output(CallableStatement cs
    , ActivityExecutionContext context
    , ActivityMethodDefinitionType methodDef) {
    VariableList var_list = VariableListLoader.createVariableList();
    Variable var = new Variable("response", DataTypes.STRING, false);
    VariableListLoader.add(var_list, var);
    getOutputValues(1, cs, var_list, m_outputs);
    // var is the same object that was added to var_list, which is what getOutputValues receives;
    // its string is then decoded into the context's output parameters.
    SDSEncoding.decode((String)var.getValue(), context.getOutputParameters());
  }
}
