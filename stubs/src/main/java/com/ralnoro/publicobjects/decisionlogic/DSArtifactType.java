// Stand-in for the maker's DecisionLogic artifact kinds.
package com.ralnoro.publicobjects.decisionlogic;

public enum DSArtifactType {
	EVENT, FLOW, VARIABLE, ACTIVITY, RESOURCE
}
