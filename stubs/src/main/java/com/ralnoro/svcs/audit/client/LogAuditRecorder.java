// Stand-in for the maker's audit service: writes each audit record as one line to the log4j logger "Audit".
package com.ralnoro.svcs.audit.client;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogAuditRecorder implements AuditRecorderInterface {
	private static final Logger AUDIT = LogManager.getLogger("Audit");

	@Override
	public void log(Audit audit) {
		AUDIT.info(audit.toString().replace('\n', ' '));
	}
}
