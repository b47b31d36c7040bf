/*
 * Checks a flow definition so that nodes marked concurrent can really run concurrently, and throws
 * RTDMException when data dependencies forbid it. constructAllConcurrentPaths starts one
 * NodeListEntry at each concurrent wait node and traces transitions backward into a tree of source
 * nodes, stopping wherever a source is another wait node. From each leaf of that tree it keeps the
 * first concurrent node met on the way down to the wait node. validateForSequentialExecution then
 * walks each such route from the wait node upstream, comparing each node's outputs with the inputs
 * already collected from the nodes below it. Inputs and outputs come from typed overloads for
 * code, assignment, activity call and sub-flow nodes.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.CaseInsensitiveSet;
import com.ralnoro.analytics.ph.common.MetadataUtils;
import com.ralnoro.analytics.ph.common.Utilities;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeEntryType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeType;
import com.ralnoro.analytics.ph.common.jaxb.CodeNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ConcurrentWaitNodeType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToActivityMethodVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToEventVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.SchedulableNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.TransitionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * The ConcurrencyValidator determines whether the service is properly configured such that concurrent nodes
 * can execute concurrently.
 * 
 */
public class ConcurrencyValidator
{
   /**
    * One node in the backward-traced tree: _child points one step toward the wait node the trace
    * began at, and _parents holds the entries for that node's sources, so each wait node roots a
    * tree whose leaves are route starts.
    */
   private static class NodeListEntry
   {
      private final ForwardingNodeType _node;
      private final NodeListEntry _child;
      private final List<NodeListEntry> _parents;

      /**
       * Registering this entry in the child's _parents is what links the tree both ways;
       * createFirst passes null, so only the root has no child.
       */
      private NodeListEntry(ForwardingNodeType node, NodeListEntry next)
      {
         _parents = new ArrayList<ConcurrencyValidator.NodeListEntry>();
         _node = node;
         _child = next;
         if (null != _child)
         {
            _child._parents.add(this);
         }
      }

      public static NodeListEntry createFirst(ForwardingNodeType node)
      {
         return new NodeListEntry(node, null);
      }

      public NodeListEntry addParent(ForwardingNodeType parentNode)
      {
         return new NodeListEntry(parentNode, this);
      }

      /**
       * Collects, depth first, every entry reachable through _parents that has no parents of its
       * own; called on an entry without parents, it returns a list holding just that entry.
       */
      public List<NodeListEntry> getLeafParentEntries()
      {
         List<NodeListEntry> retVal = new ArrayList<ConcurrencyValidator.NodeListEntry>();
         getLeafParentEntries(this, retVal);
         return retVal;
      }

      /**
       * Walks from this entry along _child links toward the root and returns the first entry whose
       * node is a SchedulableNodeType with isConcurrent set, or null if the root is passed without
       * one.
       */
      public NodeListEntry getFirstConcurrentEntry()
      {
         NodeListEntry curEntry = this;
         while (null != curEntry)
         {
            if (curEntry._node instanceof SchedulableNodeType)
            {
               SchedulableNodeType schedulableNode = (SchedulableNodeType) curEntry._node;
               if (schedulableNode.isConcurrent())
               {
                  return curEntry;
               }
            }
            curEntry = curEntry._child;
         }
         return null;
      }

      /**
       * Returns the nodes from this entry down to the root, this entry first and the root (the
       * wait node) last; the root's null _child is what ends the walk.
       */
      public Deque<ForwardingNodeType> getPathViaChildren()
      {
         Deque<ForwardingNodeType> retVal = new LinkedList<ForwardingNodeType>();
         NodeListEntry curEntry = this;
         while (null != curEntry)
         {
            retVal.addLast(curEntry._node);
            if (null == curEntry._child)
            {
               return retVal;
            }
            curEntry = curEntry._child;
         }
         throw new RDMAssertionException("Unterminated Node List");
      }

      // //////////// Private Methods /////////////

      private static void getLeafParentEntries(NodeListEntry entry, List<NodeListEntry> leafEntries)
      {
         if (entry._parents.isEmpty())
         {
            leafEntries.add(entry);
            return;
         }
         for (NodeListEntry curParent : entry._parents)
         {
            getLeafParentEntries(curParent, leafEntries);
         }
      }

   }

   private final FlowDefinition _flow;
   /**
    * Fetched once from the flow in the constructor; findSourceNodes scans all of it for every
    * lookup.
    */
   private final Collection<ForwardingNodeType> _flowForwardingNodes;

   public ConcurrencyValidator(FlowDefinition flow)
   {
      _flow = flow;
      _flowForwardingNodes = MetadataUtils.getForwardingNodes(_flow);
   }

   /**
    * Throws RTDMException on the first route that breaks the rules in
    * validateForSequentialExecution, and returns normally when none does, including when the flow
    * has no concurrent wait nodes.
    */
   public void validate()
   {
      List<List<NodeListEntry>> pathsPerConcurrentWaitNode = constructAllConcurrentPaths();
      for (List<NodeListEntry> curPaths : pathsPerConcurrentWaitNode)
      {
         for (NodeListEntry curEntry : curPaths)
         {
            validateForSequentialExecution(curEntry);
         }
      }
   }

   // ////////////// Private Methods ///////////////

   private void validateForSequentialExecution(NodeListEntry leafParentEntry)
   {
      // The path ends with the wait node, so pollLast below visits nodes from the wait node
      // upstream to the first concurrent node of the route.
      Deque<ForwardingNodeType> path = leafParentEntry.getPathViaChildren();
      ConcurrentWaitNodeType waitNode = (ConcurrentWaitNodeType) path.getLast();

      // allInputNames gathers the inputs of every node already visited, which are the nodes
      // downstream of the current one; concurrentInputNames gathers only those of concurrent
      // nodes.
      CaseInsensitiveSet allInputNames = new CaseInsensitiveSet();
      CaseInsensitiveSet concurrentInputNames = new CaseInsensitiveSet();

      ForwardingNodeType curNode = null;
      while (null != (curNode = path.pollLast()))
      {
         boolean isConcurrent = isConcurrent(curNode);
         CaseInsensitiveSet outputs = getOutputs(curNode);
         if (isConcurrent)
         {
            // For a route C -> N -> W with C concurrent writing x and N reading x, N's inputs are
            // already in allInputNames when C is visited, so x survives retainAll and the
            // exception is thrown.
            outputs.retainAll(allInputNames);
            if (!outputs.isEmpty())
            {
               throw new RTDMException("Concurrent node \"" + curNode.getName() + "\": outputs " + outputs.toString()
                  + " are used as inputs to one or more downstream nodes.");
            }
         }
         else
         {
            // A non-concurrent node may feed non-concurrent nodes further down, but not a
            // concurrent node downstream on the same route.
            outputs.retainAll(concurrentInputNames);
            if (!outputs.isEmpty())
            {
               throw new RTDMException("Non-concurrent node \"" + curNode.getName() + "\": outputs " + outputs.toString()
                  + " are used as inputs to one or more downstream concurrent nodes.");
            }
         }
         // Inputs are added only after the checks, so a node that reads its own output is not
         // reported against itself.
         accumulateInputs(curNode, allInputNames);
         if (isConcurrent)
         {
            accumulateInputs(curNode, concurrentInputNames);
         }
      }

   }

   /**
    * Returns one list per concurrent wait node, in the flow's order, each holding the first
    * concurrent entry of every traced route; routes with no concurrent node are dropped, and the
    * same entry can appear more than once when several leaves lie upstream of it.
    */
   private List<List<NodeListEntry>> constructAllConcurrentPaths()
   {
      List<NodeListEntry> waitNodeEntries = new ArrayList<ConcurrencyValidator.NodeListEntry>();
      for (ConcurrentWaitNodeType curNode : _flow.getConcurrentWaitNodes())
      {
         waitNodeEntries.add(NodeListEntry.createFirst((curNode)));
      }
      for (NodeListEntry curEntry : waitNodeEntries)
      {
         constructSourceNodeSequences(curEntry);
      }
      List<List<NodeListEntry>> retVal = new ArrayList<List<NodeListEntry>>();
      for (NodeListEntry curWaitNodeEntry : waitNodeEntries)
      {
         List<NodeListEntry> leafParentEntries = curWaitNodeEntry.getLeafParentEntries();
         List<NodeListEntry> firstConcurrentParentEntries = new ArrayList<ConcurrencyValidator.NodeListEntry>();
         for (NodeListEntry curLeafParent : leafParentEntries)
         {
            NodeListEntry firstConcurrentParent = curLeafParent.getFirstConcurrentEntry();
            if (null != firstConcurrentParent)
            {
               firstConcurrentParentEntries.add(firstConcurrentParent);
            }
         }
         retVal.add(firstConcurrentParentEntries);
      }
      return retVal;
   }

   /**
    * Recursively adds an entry for each source of the entry's node; a route ends at a node whose
    * sources are all wait nodes, or which has no sources.
    */
   private void constructSourceNodeSequences(NodeListEntry entry)
   {
      for (ForwardingNodeType curSource : findSourceNodes(entry._node))
      {
         // A wait node among the sources ends only that route; the other sources of this node
         // are still traced.
         if (curSource instanceof ConcurrentWaitNodeType)
         {
            // We're looking for paths that ultimately lead from a schedulable
            // back to a concurrent wait node, so we stop when we reach the
            // wait node
            continue;
         }
         NodeListEntry newEntry = entry.addParent(curSource);
         constructSourceNodeSequences(newEntry);
      }
   }

   /**
    * Returns every forwarding node with a transition whose destination matches targetNode's name
    * under Utilities.nameEquals; a node with two such transitions is added twice and so is traced
    * twice.
    */
   private Collection<ForwardingNodeType> findSourceNodes(ForwardingNodeType targetNode)
   {
      Collection<ForwardingNodeType> retVal = new ArrayList<ForwardingNodeType>();
      for (ForwardingNodeType curNode : _flowForwardingNodes)
      {
         for (TransitionType curTransition : curNode.getTransitions())
         {
            if (Utilities.nameEquals(targetNode.getName(), curTransition.getDestinationNodeName()))
            {
               retVal.add(curNode);
            }
         }
      }
      return retVal;
   }

   /**
    * Only a SchedulableNodeType with its concurrent flag set counts; every other node type is
    * treated as non-concurrent.
    */
   private boolean isConcurrent(ForwardingNodeType node)
   {
      if (node instanceof SchedulableNodeType)
      {
         SchedulableNodeType schedulableNode = (SchedulableNodeType) node;
         return schedulableNode.isConcurrent();
      }
      return false;
   }

   /**
    * Node types other than the four handled add nothing, so they never count as readers of any
    * variable.
    */
   private void accumulateInputs(ForwardingNodeType node, CaseInsensitiveSet outValues)
   {
      if (node instanceof CodeNodeType)
      {
         accumulateInputs((CodeNodeType) node, outValues);
      }
      else if (node instanceof AssignmentNodeType)
      {
         accumulateInputs((AssignmentNodeType) node, outValues);
      }
      else if (node instanceof ActivityMethodCallNodeType)
      {
         accumulateInputs((ActivityMethodCallNodeType) node, outValues);
      }
      else if (node instanceof SubFlowCallNodeType)
      {
         accumulateInputs((SubFlowCallNodeType) node, outValues);
      }
   }

   /**
    * A code node's inputs are the input names of its compiled expression, after RTDMCompiler
    * adapts the text for code nodes.
    */
   private void accumulateInputs(CodeNodeType node, CaseInsensitiveSet outValues)
   {
      CompiledTree compiledTree = constructParseTree(node);
      CaseInsensitiveSet inputNames = compiledTree.getInputNames();
      outValues.addAll(inputNames);
   }

   /**
    * An assignment node reads every variable used by any of its assignment expressions.
    */
   private void accumulateInputs(AssignmentNodeType node, CaseInsensitiveSet outValues)
   {
      for (AssignmentNodeEntryType curAssignment : node.getAssignments())
      {
         CompiledTree compiledTree = RTDMCompiler.constructParseTree(curAssignment.getExpr());
         CaseInsensitiveSet inputNames = compiledTree.getInputNames();
         outValues.addAll(inputNames);
      }
   }

   /**
    * For an activity call, the caller side of each input mapping names a variable the call reads.
    */
   private void accumulateInputs(ActivityMethodCallNodeType node, CaseInsensitiveSet outValues)
   {
      for (ProcessVariableToActivityMethodVariableMapType curMapping : node.getInputParameterMappings())
      {
         outValues.add(curMapping.getCaller());
      }
   }

   private void accumulateInputs(SubFlowCallNodeType node, CaseInsensitiveSet outValues)
   {
      for (ProcessVariableToEventVariableMapType curMapping : node.getRequestMappings())
      {
         outValues.add(curMapping.getCaller());
      }
   }

   /**
    * Returns the names a node writes; for other node types it returns CaseInsensitiveSet.EMPTY,
    * which retainAll in validateForSequentialExecution leaves empty, so such nodes never fail a
    * check.
    */
   private CaseInsensitiveSet getOutputs(ForwardingNodeType node)
   {
      if (node instanceof CodeNodeType)
      {
         return getOutputs((CodeNodeType) node);
      }
      if (node instanceof AssignmentNodeType)
      {
         return getOutputs((AssignmentNodeType) node);
      }
      if (node instanceof ActivityMethodCallNodeType)
      {
         return getOutputs((ActivityMethodCallNodeType) node);
      }
      if (node instanceof SubFlowCallNodeType)
      {
         return getOutputs((SubFlowCallNodeType) node);
      }
      return CaseInsensitiveSet.EMPTY;
   }

   private CaseInsensitiveSet getOutputs(CodeNodeType node)
   {
      CompiledTree compiledTree = constructParseTree(node);
      return compiledTree.getOutputNames();
   }

   /**
    * An assignment writes each of its target process variables.
    */
   private CaseInsensitiveSet getOutputs(AssignmentNodeType node)
   {
      CaseInsensitiveSet retVal = new CaseInsensitiveSet();
      for (AssignmentNodeEntryType curAssignment : node.getAssignments())
      {
         retVal.add(curAssignment.getProcessVariableName());
      }
      return retVal;
   }

   private CaseInsensitiveSet getOutputs(ActivityMethodCallNodeType node)
   {
      CaseInsensitiveSet retVal = new CaseInsensitiveSet();
      for (ProcessVariableToActivityMethodVariableMapType curMapping : node.getOutputParameterMappings())
      {
         retVal.add(curMapping.getCaller());
      }
      return retVal;
   }

   /**
    * A sub-flow call writes the caller variables of its reply mappings, as an activity call does
    * with its output mappings.
    */
   private CaseInsensitiveSet getOutputs(SubFlowCallNodeType node)
   {
      CaseInsensitiveSet retVal = new CaseInsensitiveSet();
      for (ProcessVariableToEventVariableMapType curMapping : node.getReplyMappings())
      {
         retVal.add(curMapping.getCaller());
      }
      return retVal;
   }

   /**
    * Shared by the input and output lookups so both see the same adapted expression; each call
    * compiles the expression afresh.
    */
   private CompiledTree constructParseTree(CodeNodeType codeNode)
   {
      String exp = RTDMCompiler.modifyExpressionForCodeNode(codeNode.getExpression());
      return RTDMCompiler.constructParseTree(exp);
   }

}
