// Stand-in for the maker's DecisionLogic publishing targets.
package com.ralnoro.publicobjects.decisionlogic;

public enum DLTarget {
	DI
}
