package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.engine.GlobalVariable;

import java.util.Collection;

/**
 * Receives audit callbacks for engine updates and shutdown, flow activation and deactivation, and
 * changes to a global variable's value.
 */
public interface AuditLogger {
	public void auditEngineUpdate(Collection<FlowExecutionInterface> flowExecutions, Collection<GlobalVariable> globalVariables);
	public void auditEngineShutdown();
	public void auditFlowActivate(String flowName);
	public void auditFlowDeactivate(String flowName);
	public void auditGlobalVariableChangeValue(GlobalVariableDefinition globalVariableDefinition);
}
