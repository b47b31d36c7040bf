/*
 * Builds the request parameter list for an event, with one entry per variable in the event's
 * request message, and pairs each entry with the flow process variable it feeds. Each entry can
 * produce its input declaration, its parameter name, an optional decode from wire form into the
 * process variable, and an optional direct assignment. Encoding always yields nothing.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

public class InputParameterList extends AbstractParameterList {

  //------------------------------------------------------------------------

  private static class Item extends AbstractParameter {

    public Item(String eventVarName, String processVarName, DataTypeMapping typeMapping,
        DataTypes type, boolean isArray) {
      super(eventVarName, typeMapping, type, isArray);
      // This stays null when the list is built without a flow, and the decode and assignment
      // methods then return null.
      _nativeVarName = processVarName;
    }

    @Override
    public String getParameterName(DS2Emitter.ParameterEncodingType encodingType) {
      // The wire-form name is used only when the type needs encoding and the target is
      // Midtier_DS2. Every other combination uses the plain request name.
      boolean isWire = _typeMapping.requiresEncoding()
          && encodingType == DS2Emitter.ParameterEncodingType.Midtier_DS2;
      return DS2Constants.getRequestParameterName(_originalName, isWire);
    }

    @Override
    public String getDeclaration(DS2Emitter.ParameterEncodingType encodingType) {
      return _typeMapping.getParameterDeclaration(getParameterName(encodingType),
          DS2Emitter.ParameterInOutType.In, encodingType);
    }

    @Override
    public String getNativeVariableDeclaration() {
      return null;
    }

    @Override
    public String getAssignmentToNativeVariable() {
      if (null != _nativeVarName) {
        // The assignment always reads the DS2_DS2 name, whatever encoding the caller uses for
        // declarations.
        return DataTypeMapping.getDirectAssignment(_nativeVarName,
            getParameterName(DS2Emitter.ParameterEncodingType.DS2_DS2));
      }
      else
        return null;
    }

    @Override
    public String getDecodeStatement(DS2Emitter.ParameterEncodingType encoding) {
      // A decode is produced only when the type needs encoding and a process variable receives the
      // value.
      if (_typeMapping.requiresEncoding() && null != _nativeVarName) {
        return _typeMapping.getWireToNativeAssignment(getParameterName(encoding), _nativeVarName);
      }
      else
        return null;
    }

    @Override
    public String getEncodeStatement(DS2Emitter.ParameterEncodingType encoding) {
      // Input parameters are never encoded.
      return null;
    }

    @Override
    public String getStringValue(DS2Emitter.ParameterEncodingType encodingType) {
      return _typeMapping.getParameterStringValue(getParameterName(encodingType), encodingType);
    }
  }

  //------------------------------------------------------------------------

  public InputParameterList(EventDefinition event, FlowDefinition flow) {
    // Entries are added in the order of the request message's variables, so generated parameters
    // follow that order.
    for (ParameterDefinitionType curParam : event.getRequestMessage()
        .getVariables()) {
      String eventVarName = curParam.getName();
      String processVarName = null;
      if (null != flow)
        processVarName = DS2Emitter.findCalleeForCaller(flow.getRequestMappings(), eventVarName);
      // The mapping is looked up from the declared type and array flag, and that same pair is also
      // stored on the item.
      DataTypeMapping typeMapping = DataTypeMapping.getMapping(curParam.getType(),
          curParam.isArray());
      _contents.add(new Item(eventVarName, processVarName, typeMapping, curParam.getType(),
          curParam.isArray()));
    }
  }

  //------------------------------------------------------------------------

}
