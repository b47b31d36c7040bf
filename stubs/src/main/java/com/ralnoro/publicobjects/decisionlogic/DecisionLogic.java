// Stand-in for the maker's DecisionLogic metadata object, kept in its in-memory folder (no metadata server here).
package com.ralnoro.publicobjects.decisionlogic;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.Folder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecisionLogic implements DecisionLogicInterface {
	public static final String TYPE = "DecisionLogic";

	private final Folder _folder;
	private final String _name;
	private String _topFlowName;
	private String _description;
	private List<DSArtifact> _artifacts = new ArrayList<>();
	private Map<DLTarget, String> _sourceCode = new HashMap<>();
	private List<DSVariable> _inputs = new ArrayList<>();
	private List<DSVariable> _outputs = new ArrayList<>();

	public DecisionLogic(Folder folder, String name) {
		_folder = folder;
		_name = name;
	}

	/** Replaces the contents; the top flow must be one of the FLOW artifacts. */
	@Override
	public synchronized void publish(String topFlowName, String description, Collection<DSArtifact> artifacts,
			HashMap<DLTarget, String> sourceCode, Collection<DSVariable> inputs, Collection<DSVariable> outputs)
			throws ServiceException {
		boolean found = false;
		for (DSArtifact artifact : artifacts) {
			found |= artifact.getType() == DSArtifactType.FLOW && artifact.getName().equals(topFlowName);
		}
		if (!found) {
			throw new ServiceException("Top flow " + topFlowName + " is not among the artifacts of " + _name);
		}
		_topFlowName = topFlowName;
		_description = description;
		_artifacts = new ArrayList<>(artifacts);
		_sourceCode = new HashMap<>(sourceCode);
		_inputs = new ArrayList<>(inputs);
		_outputs = new ArrayList<>(outputs);
	}

	@Override
	public void delete() {
		_folder.remove(_name);
	}

	public String getName() { return _name; }
	public String getTopFlowName() { return _topFlowName; }
	public String getDescription() { return _description; }
	public List<DSArtifact> getArtifacts() { return _artifacts; }
	public Map<DLTarget, String> getSourceCode() { return _sourceCode; }
	public List<DSVariable> getInputs() { return _inputs; }
	public List<DSVariable> getOutputs() { return _outputs; }
}
