// Stand-in for the maker's audit record: an action on an object by a user, with entries.
package com.ralnoro.svcs.audit.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Audit {
	private Date _timestamp;
	private String _actionType;
	private String _objectId;
	private String _objectType;
	private String _userId;
	private String _sessionId;
	private String _correlationId;
	private String _auditInfo;
	private ActionExecutor _actionExecutor;
	private List<AuditEntry> _auditEntries = new ArrayList<>();

	public Date getTimestamp() { return _timestamp; }
	public void setTimestamp(Date timestamp) { _timestamp = timestamp; }
	public String getActionType() { return _actionType; }
	public void setActionType(String actionType) { _actionType = actionType; }
	public String getObjectId() { return _objectId; }
	public void setObjectId(String objectId) { _objectId = objectId; }
	public String getObjectType() { return _objectType; }
	public void setObjectType(String objectType) { _objectType = objectType; }
	public String getUserId() { return _userId; }
	public void setUserId(String userId) { _userId = userId; }
	public String getSessionId() { return _sessionId; }
	public void setSessionId(String sessionId) { _sessionId = sessionId; }
	public String getCorrelationId() { return _correlationId; }
	public void setCorrelationId(String correlationId) { _correlationId = correlationId; }
	public String getAuditInfo() { return _auditInfo; }
	public void setAuditInfo(String auditInfo) { _auditInfo = auditInfo; }
	public ActionExecutor getActionExecutor() { return _actionExecutor; }
	public void setActionExecutor(ActionExecutor actionExecutor) { _actionExecutor = actionExecutor; }
	public List<AuditEntry> getAuditEntries() { return _auditEntries; }
	public void setAuditEntries(List<AuditEntry> auditEntries) { _auditEntries = auditEntries; }

	@Override
	public String toString() {
		return "Audit[" + _actionType + " " + _objectType + " " + _objectId + " by " + _userId + " session " + _sessionId
				+ " executor " + _actionExecutor + " correlation " + _correlationId + ": " + _auditInfo + " " + _auditEntries
				+ " at " + (_timestamp == null ? null : _timestamp.toInstant()) + "]";
	}
}
