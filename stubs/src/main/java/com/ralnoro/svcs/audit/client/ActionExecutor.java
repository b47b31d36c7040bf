// Stand-in for the maker's audit record executor: who carried the action out.
package com.ralnoro.svcs.audit.client;

public class ActionExecutor {
	private String _executorName;
	private String _executorType;

	public String getExecutorName() { return _executorName; }
	public void setExecutorName(String executorName) { _executorName = executorName; }
	public String getExecutorType() { return _executorType; }
	public void setExecutorType(String executorType) { _executorType = executorType; }

	@Override
	public String toString() {
		return _executorName + " (" + _executorType + ")";
	}
}
