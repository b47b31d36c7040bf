/*
 * Assigns a package-level variable to each sub-flow call node and each non-GeneralIO activity call
 * node of a flow, and produces declaration and initialization code for those variables. The
 * constructor builds Items from the flow's sub-flow nodes and from MetadataWrapper's
 * node-to-activity map. It registers each Item in two maps: node name to variable name, and
 * variable name to Item. Code generation then fetches variable names by node name and iterates the
 * Items for declarations and initializations. A null flow leaves both maps empty.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeVariableList {

  //-----------------------------------------------------------------------

  private final Map<String, String> _nodeNameToVariableNameMap;
  /**
   * Because variable names ignore the node name, two nodes of the same kind and type share one
   * variable. This map then keeps only the later Item, while both node names point at that
   * variable.
   */
  private final Map<String, Item> _variableNameToItemMap;

  //-----------------------------------------------------------------------

  public static class Item {

    /**
     * The prefix keeps sub-flow and activity variables of the same native type apart.
     */
    private enum Type {
      SubFlow("_f_"),
      Activity("_a_");

      private String _prefix;

      Type(String prefix) {
        _prefix = prefix;
      }

      public String getPrefix() {
        return _prefix;
      }
    };

    private final String _nodeName;
    private final Type _nodeType;
    private final String _varName;
    private final DataTypeMapping _typeMapping;

    public Item(String nodeName, Type nodeType, DataTypeMapping typeMapping) {
      _nodeName = nodeName;
      _nodeType = nodeType;
      _typeMapping = typeMapping;
      // The name is built from "node", the kind prefix and the native type, joined by delimit; the
      // node name is not part of it.
      _varName = DelimitedStringBuilder.delimit(new String[] { "node", nodeType.getPrefix(),
          typeMapping.getNativeType() });
    }

    public String getVarName() {
      return _varName;
    }

    public String getDeclaration() {
      DataTypeMapping.DeclarationSyntax declDetails;
      // Sub-flow variables are declared without a constructor call and get one later through
      // getInitializationViaCtor, while activity variables are declared with one.
      if (_nodeType == Type.SubFlow)
        declDetails = DataTypeMapping.DeclarationSyntax.NO_CTOR;
      else
        declDetails = DataTypeMapping.DeclarationSyntax.CTOR;
      return _typeMapping.getNativeVariableDeclaration(_varName, declDetails);
    }

    public String getInitialization() {
      // Both node kinds are initialized here with an empty argument list.
      return _typeMapping.getNativeVariableInitialization(_varName,
          DataTypeMapping.Scope.PACKAGE, Collections.EMPTY_LIST);
    }

    public String getInitializationViaCtor(List<String> args) {
      // Only sub-flow variables get constructor initialization; activity items return null, which
      // the list method drops.
      if (_nodeType == Type.SubFlow)
        return _typeMapping.getNativeVariableInitializationViaCtor(_varName,
            DataTypeMapping.Scope.PACKAGE, args);
      else
        return null;
    }
  }

  //-----------------------------------------------------------------------

  public NodeVariableList(EventDefinition event, FlowDefinition flow,
      MetadataWrapper cache) {
    _nodeNameToVariableNameMap = new HashMap<String, String>();
    _variableNameToItemMap = new HashMap<String, Item>();
    // Without a flow, the getters return empty lists and getPackageVariableName throws for every
    // node.
    if (null == flow)
      return;
    for (SubFlowCallNodeType curNode : flow.getSubFlowCallNodes()) {
      String nodeName = curNode.getName();
      // The sub-flow variable's type is the event package named by the node's event reference.
      Item item = new Item(nodeName, Item.Type.SubFlow,
          DataTypeMapping.getCustomPackageMapping(curNode.getEventName(),
              DS2Emitter.PackageLocation.EVENT));
      addItem(item);
    }
    // GeneralIO activity nodes are excluded and get no variable, and an unsupported activity type
    // makes this call throw.
    Map<String, String> nodeToActivityNameMap =
    cache.getFlowNodeToActivityMap(flow,
        new ActivityFactory.Type[] { ActivityFactory.Type.GeneralIO });
    for (Map.Entry<String, String> curEntry : nodeToActivityNameMap.entrySet()) {
      Item item = new Item(curEntry.getKey(), Item.Type.Activity,
          DataTypeMapping.getCustomPackageMapping(curEntry.getValue(),
              DS2Emitter.PackageLocation.ACTIVITY));
      addItem(item);
    }
  }

  //-----------------------------------------------------------------------

  private void addItem(Item item) {
    // A repeated node name overwrites its earlier entry, so a sub-flow node and an activity node
    // with the same name keep only the later variable.
    _nodeNameToVariableNameMap.put(item._nodeName, item._varName);
    _variableNameToItemMap.put(item._varName, item);
  }

  //-----------------------------------------------------------------------

  public String getPackageVariableName(String nodeName) {
    // Throws rather than returning null for a node without a variable, such as a GeneralIO
    // activity node.
    if (!_nodeNameToVariableNameMap.containsKey(nodeName))
      throw new RDMAssertionException("Node Variable data not found for node \""
          + nodeName + "\"");
    return _nodeNameToVariableNameMap.get(nodeName);
  }

  //-----------------------------------------------------------------------

  public List<String> getDeclarations() {
    List<String> retVal = new ArrayList<String>();
    // Order follows HashMap iteration over variable names, so the order of the declarations is
    // unspecified.
    for (Map.Entry<String, Item> mapEntry : _variableNameToItemMap.entrySet()) {
      retVal.add(mapEntry.getValue().getDeclaration());
    }
    return retVal;
  }

  //-----------------------------------------------------------------------

  public List<String> getInitializations() {
    List<String> retVal = new ArrayList<String>();
    for (Map.Entry<String, Item> mapEntry : _variableNameToItemMap.entrySet()) {
      retVal.add(mapEntry.getValue().getInitialization());
    }
    return retVal;
  }

  //-----------------------------------------------------------------------

  public List<String> getInitializationViaCtor(List<String> args) {
    List<String> retVal = new ArrayList<String>();
    for (Map.Entry<String, Item> mapEntry : _variableNameToItemMap.entrySet()) {
      Item item = mapEntry.getValue();
      // Null results from activity items are skipped, so only sub-flow constructor initializations
      // are returned.
      String val = item.getInitializationViaCtor(args);
      if (null != val)
        retVal.add(val);
    }
    return retVal;
  }

  //-----------------------------------------------------------------------
}
