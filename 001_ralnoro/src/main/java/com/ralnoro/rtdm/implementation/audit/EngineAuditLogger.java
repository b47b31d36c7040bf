/*
 * Sends engine audit events off the calling thread. The inherited audit methods build each Audit
 * as usual, but sendToLog queues it for a single worker thread, which then runs the parent's
 * truncation and recorder call. With one thread, events reach the recorder in the order they were
 * queued.
 */
package com.ralnoro.rtdm.implementation.audit;

import com.ralnoro.analytics.ph.common.session.RTDMSessionFactory;
import com.ralnoro.rtdm.implementation.thread.ThreadPoolExecutorFactory;
import com.ralnoro.rtdm.smartobj.impl.SASDSVersion;
import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;

import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EngineAuditLogger extends AuditLoggerImpl {

    private static final Logger _logger = LogManager.getLogger(EngineAuditLogger.class);
    
    // Single-threaded queue for asynchronous audit logging
    private final ExecutorService _queue;
    
    private final RTDMSessionFactory _sessionFactory;
    
    
    public EngineAuditLogger(final RTDMSessionFactory sessionFactory) {
        // Both flags are true, so audits carry the stored user name and session id and this fixed
        // executor name rather than the caller's security or thread context.
        super(true, true, SASDSVersion.ENGINE_SERVER_NAME);
        _sessionFactory = sessionFactory;
        
        // Create the queue
        // Set up a single-thread pool with an unbounded queue
        ThreadPoolExecutorFactory tpf = new ThreadPoolExecutorFactory("Audit Logger");
        tpf.setCorePoolSize(1);
        tpf.setMaxThreads(1);
        // With a maximum-size queue and one thread, pending audits wait here until the worker
        // takes them.
        tpf.setQueueCapacity(Integer.MAX_VALUE);
        tpf.setPreStartCoreThreads(true);

        _queue = tpf.createInstance();
        
     }
    
    @Override
    public AuditRecorderInterface getAuditRecorder() {
        // This is looked up on each send from the worker thread, so whatever recorder the session
        // factory holds at that moment is used.
        return _sessionFactory.getAuditRecorder();
    }
    
    @Override
    protected void sendToLog(final Audit audit) {
        _queue.execute(new Runnable() {

            @Override
            public void run() {
                _sendToLog(audit);
            }
        });
    }
    
    protected void _sendToLog(final Audit audit) {
        super.sendToLog(audit);        
    }
    
    public void shutdown() throws InterruptedException {
        _logger.info("Shutting down Audit Logging Service...");
        // This stops new audits from being accepted but does not wait for queued ones, so the
        // second message can be logged before they are recorded.
        _queue.shutdown();
        _logger.info("Audit Logging Service shutdown.");
    }
}
