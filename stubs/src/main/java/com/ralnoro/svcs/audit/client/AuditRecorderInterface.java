// Stand-in for the maker's audit service client: records audit records.
package com.ralnoro.svcs.audit.client;

public interface AuditRecorderInterface {
	void log(Audit audit);
}
