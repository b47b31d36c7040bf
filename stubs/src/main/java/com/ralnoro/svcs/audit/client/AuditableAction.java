// Stand-in for the maker's audit service action types.
package com.ralnoro.svcs.audit.client;

public enum AuditableAction {
	ADD, REMOVE, UPDATE, STATUS_CHANGE, CLOSE
}
