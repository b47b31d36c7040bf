package com.ralnoro.analytics.ph.common.util;

import org.apache.logging.log4j.Logger;

/**
 * Creates a timer that starts accumulating time as soon as a SASDSTimer object is instantiated.
 * When finish is called, a trace log message describing the elapsed time will be output.
 * 
 * To get a timer, call {@link SASDSTimer#getTimer(Logger, String)}.
 * 
 * The {@link Logger} passed in must allow logging at the TRACE level for the message to appear.
 */
public class SASDSTimer {

    private final Logger _logger;
    private final String _context;
    private final Runtime _runtime;
    private final long _startTime;
    private final long _startMem;

    /**
     * Memory is read only when requested, since _runtime set to null is what disables the memory
     * part of the message.
     */
    protected SASDSTimer(Logger logger, String context, boolean logMem) {
        _logger = logger;
        _context = context;
        if (logMem) {
            _runtime = Runtime.getRuntime();
            _startMem = _runtime.totalMemory() - _runtime.freeMemory();
        } else {
            _runtime = null;
            _startMem = 0;
        }
        // Start time is taken last so the memory read is not counted in the elapsed time.
        _startTime = System.nanoTime();
    }

    /**
     * Call this to get a timer instance that will 
     * generate a trace log when the finish method is called.
     * @param logger
     * @param context
     * @return a started timer
     */
    public static SASDSTimer getTimer(Logger logger, String context) {
        return new SASDSTimer(logger, context, false);
    }

    /**
     * Call this to get a timer instance that will 
     * generate a trace log when the finish method is called.
     * This will include some information about memory usage.
     * @param logger
     * @param context
     * @return a started timer
     */
    public static SASDSTimer getTimerWithMem(Logger logger, String context) {
        return new SASDSTimer(logger, context, true);
    }

    public void finish() {
        finish("");
    }

    public void finish(String extra) {
        String memMessage = "";
        if (_runtime != null) {
            final long endMem = _runtime.totalMemory() - _runtime.freeMemory();
            memMessage = " Memory usage (bytes) before: " + _startMem + " after: " + endMem;
        }
        // Message text is built before the trace call even when TRACE is disabled.
        _logger.trace(_context + extra + ": Elapsed " + (System.nanoTime() - _startTime) + " nanos."
                + memMessage);
    }

}
