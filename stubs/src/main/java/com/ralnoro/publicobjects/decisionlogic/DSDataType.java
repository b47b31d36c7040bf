// Stand-in for the maker's DecisionLogic variable types.
package com.ralnoro.publicobjects.decisionlogic;

public enum DSDataType {
	BOOLEAN, DATETIME, FLOAT, INTEGER, STRING
}
