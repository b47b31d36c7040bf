/*
 * Holds a directed graph of names as forward and backward multimaps and finds at most one cycle by
 * depth-first search. addEdge fills both maps. detectCycles walks from every source node, stops at
 * the first cycle, and rotates it into a standard starting point. After one cycle is reported,
 * every later call returns null. The back-edge map serves only checkDestinationButNotSource.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.util.RTDMLinkedListMultiHashMap;
import com.ralnoro.analytics.ph.common.util.RTDMMultiMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Edges
{
	/**
	 * Maps each source to its destinations in insertion order; this defines the order in which the
	 * search follows edges.
	 */
	protected RTDMMultiMap<String, String> _edges = new RTDMLinkedListMultiHashMap<String, String>();
	protected RTDMMultiMap<String, String> _backEdges = new RTDMLinkedListMultiHashMap<String, String>();
	/**
	 * Nodes whose whole reachable subgraph was searched without finding a cycle, so they are never
	 * searched again.
	 */
	private List<String> _visitedList = new ArrayList<String>();
	/**
	 * The current search path, from the starting node down to the node now being expanded.
	 */
	private List<String> _visitingList = new ArrayList<String>();
	/**
	 * Never reset, so a graph reports at most one cycle over its lifetime.
	 */
	private boolean _cycleDetected = false;

	public void addEdge(String sourceName, String destinationName)
	{
		_edges.put(sourceName, destinationName);
		_backEdges.put(destinationName, sourceName);
	}

	public List<String> detectCycles()
	{
		if (!_cycleDetected)
		{
			_visitedList.clear();
			_visitingList.clear();

			// Only nodes with outgoing edges can start a cycle, so the search starts only from
			// those keys.
			for (String sourceNode : _edges.keySet())
			{
				List<String> result = dfsCycleDetect(sourceNode);

				if (result != null)
				{
					_cycleDetected = true;
					return (normalizeResult(result));
				}
			}
		}
		return (null);
	}

	private List<String> normalizeResult(List<String> result)
	{
		// rotate the result list so that it starts at the lowest value, giving a standard form
		String min = Collections.min(result);
		// Example: [c, b, a] has min a at position 2 and becomes [a, c, b]; with equal strings
		// indexOf picks the first.
		int pos = result.indexOf(min);
		List<String> retVal = new ArrayList<String>();

		for (int i = pos; i < result.size(); i++)
		{
			retVal.add(result.get(i));
		}
		for (int i = 0; i < pos; i++)
		{
			retVal.add(result.get(i));
		}
		return (retVal);
	}

	private List<String> dfsCycleDetect(String nodeName)
	{
		if (_visitedList.contains(nodeName))
		{
			return (null);
		}
		if (_visitingList.contains(nodeName))
		{
			// The list holds the in-progress nodes from the one that closes the cycle onward, so it
			// holds the cycle in reverse order.
			List<String> result = new ArrayList<String>(_visitingList.subList(_visitingList.indexOf(nodeName), _visitingList.size()));
			Collections.reverse(result);

			return (result);
		}
		// A node with no outgoing edges is marked visited at once.
		if (_edges.containsKey(nodeName))
		{
			_visitingList.add(nodeName);
			List<String> destinations = (List<String>) _edges.get(nodeName);
			if (destinations == null)
			{
				throw new RDMAssertionException("destinations == null");
			}
			for (String destinationNode : destinations)
			{
				List<String> result = dfsCycleDetect(destinationNode);

				if (result != null)
				{
					// The path is left as is because the search ends here.
					return (result);
				}
			}
			// Backtracking: the node leaves the path before it is marked visited below.
			_visitingList.remove(nodeName);
		}
		_visitedList.add(nodeName);

		return (null);
	}

	public boolean checkDestinationButNotSource(String nodeName)
	{
		// Example: with only the edge a→b, b gives true, a gives false, and an unknown name gives
		// false.
		return (_backEdges.containsKey(nodeName) && !(_edges.containsKey(nodeName)));
	}
}
