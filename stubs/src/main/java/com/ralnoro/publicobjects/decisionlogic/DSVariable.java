// Stand-in for the maker's DecisionLogic input or output variable.
package com.ralnoro.publicobjects.decisionlogic;

public class DSVariable {
	private final String _name;
	private final String _displayName;
	private final String _description;
	private final DSDataType _type;

	public DSVariable(String name, String displayName, String description, DSDataType type) {
		_name = name;
		_displayName = displayName;
		_description = description;
		_type = type;
	}

	public String getName() { return _name; }
	public String getDisplayName() { return _displayName; }
	public String getDescription() { return _description; }
	public DSDataType getType() { return _type; }
}
