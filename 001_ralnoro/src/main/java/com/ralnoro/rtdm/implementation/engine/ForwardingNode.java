package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ErrorDefinitionToFaultPathMapType;
import com.ralnoro.analytics.ph.common.jaxb.FaultPathDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.analytics.ph.common.jaxb.TransitionType;
import com.ralnoro.rtdm.implementation.RTDMExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the base class for all nodes who transition control,
 * using the Transition object.
 */
public abstract class ForwardingNode extends Node {
	private static final long serialVersionUID = 7402689182194897509L;

	/**
	 * The list keeps metadata order, which sets the order in which transitions are evaluated.
	 */
	private final List<Transition> _transitions = new ArrayList<Transition>();	// Transitions for this node
	private final List<String> _errorNames =  new ArrayList<String>();
	private final boolean _handlesAnyException;
	private final Map<String, FaultPath> _faultPathMap = new HashMap<String, FaultPath>();

	/**
	 * This function looks through all the transitions and returns the destination node
	 * of the first one that evaluates to true.
	 */
	@Override
	protected Node getNextNode(FlowExecutionContext context) {
		RTDMExecutor executor = context.getExecutor();

		// Evaluate using executor's execution method
		for (Transition t : _transitions)
			if (executor.execute(context, t)) {
				Node node = getParent().getNode(t.getDestinationNodeName());
				if (node == null) {
					throw new RDMAssertionException("Node " + t.getDestinationNodeName() + " not found referenced by transition " + t.getName());
				}
				return node;
			}
		// At leaset one transition should evaluate to true.  If we are here than it's an error.
		throw new RTDMException("No transitions evaluated to true.", context.toString());
	}

	/**
	 * (Constructor)
	 * @param ic Flow settings
	 * @param metadata node metadata
	 */
	protected ForwardingNode(FlowInitializationContext ic, Path parent, ForwardingNodeType metadata) {
		super(ic, parent, metadata);

		// create transitions
		for (TransitionType tmeta : metadata.getTransitions()) {
			Transition t = new Transition(ic, tmeta);
			_transitions.add(t);
		}


		// Create fault paths if they exist.
		// Also, maintain mappings between exception names and fault paths.
		boolean handlesAnyException = false;
		// Fault paths are built only when some error mapping exists; fault paths defined without a
		// mapping are never created.
		if (metadata.getErrorToFaultPathMappings().size() > 0) {
			// create fault paths
			Map<String, FaultPath> faultPaths = new HashMap<String, FaultPath>();
			for (FaultPathDefinitionType fmeta : metadata.getFaultPaths()) {
				faultPaths.put(fmeta.getName(), new FaultPath(ic, fmeta));
			}

			// map fault paths to errors
			for (ErrorDefinitionToFaultPathMapType map : metadata.getErrorToFaultPathMappings()) {
				// get the fault path
				FaultPath fp = faultPaths.get(map.getFaultPathName());

				// error checking and create links
				if (fp == null) {
					throw new RDMAssertionException("FaultPath " + map.getFaultPathName() + " not found referenced by node " + metadata.getName());
				}
				_errorNames.add(map.getErrorName());
				// A duplicate error name replaces the earlier fault path in the map, but
				// _errorNames keeps both entries.
				_faultPathMap.put(map.getErrorName(), fp);

				// "AnyException" is the catch-all key that getFaultPathFromException falls back
				// to.
				if ("AnyException".equals(map.getErrorName())) {
					handlesAnyException = true;
				}
			}
		}
		_handlesAnyException = handlesAnyException;
	}


	/**
	 * Finds the fault path mapped to the class name of the exception,
	 * falling back to the "AnyException" mapping.
	 * @param e Exception that has occurred
	 * @return fault path if available, otherwise null
	 */
	@Override
	protected FaultPath getFaultPathFromException(Exception e) {
		// get the key for the map of exception names to fault paths
		String faultKey = e.getClass().getName();

		FaultPath retVal = _faultPathMap.get(faultKey);
		if (retVal == null) {
			// map all other exceptions to "AnyException" if defined.
			retVal = _faultPathMap.get("AnyException");
		}

		// Null when neither the exact class nor "AnyException" is mapped.
		return retVal;
	}

}
