// Stand-in for the maker's DecisionLogic artifact: a named artifact of a kind with its XML.
package com.ralnoro.publicobjects.decisionlogic;

public class DSArtifact {
	private final String _name;
	private final DSArtifactType _type;
	private final String _xml;

	public DSArtifact(String name, DSArtifactType type, String xml) {
		_name = name;
		_type = type;
		_xml = xml;
	}

	public String getName() { return _name; }
	public DSArtifactType getType() { return _type; }
	public String getXml() { return _xml; }
}
