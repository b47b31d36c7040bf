/*
 * Validates a working set before loading it into a cache, then leaves the loading itself to a
 * subclass. The final load method first runs checkWorkingSet, which validates, hands any errors to
 * handleValidationResults and validates again until no errors remain. Only after that does it
 * build a new FunctionTable from the cache's current one and pass it to _load.
 */
package com.ralnoro.rtdm.implementation.cache;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.PHValidator;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;
import com.ralnoro.analytics.ph.common.validation.ValidationResultsHolder;
import com.ralnoro.rtdm.implementation.CacheLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractCacheLoader implements CacheLoader {
    
    private static final Logger _logger = LogManager.getLogger(AbstractCacheLoader.class);
    
    private void checkWorkingSet( final WorkingSet ws) throws RTDMException {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Validating loaded artifacts.");
        }
        ValidationResultsHolder rh = PHValidator.validate(ws);
        // The default handler throws on the first round that has errors, so repeating only matters
        // for overrides that repair ws. Such an override must either throw or change ws until the
        // errors disappear, or this loop does not end.
        while(!rh.getErrors().isEmpty()) {
            handleValidationResults( ws, rh);
            rh = PHValidator.validate(ws);
        }   
        if (_logger.isTraceEnabled()) {
            _logger.trace("Validated loaded artifacts.");
        }
    }
    
    /**
     * This overload receives the working set so an override can correct it between validation
     * rounds; by default it ignores ws.
     */
    protected void handleValidationResults(final WorkingSet ws, final ValidationResultsHolder rh) throws RTDMException {
        handleValidationResults(rh);
    }
    
    protected void handleValidationResults(final ValidationResultsHolder rh) throws RTDMException {        
        StringBuffer sb = new StringBuffer();
        sb.append("Validation errors detected. Command cannot be processed.");
        if(rh.getErrors().size() >0) {
            for(ValidationResult result:rh.getErrors()) {
                _logger.warn(result.getMessage());
                sb.append("\n");
                sb.append(result.getMessage());
            }
            // For two errors, the message is the fixed header followed by each error message on
            // its own line; each error is also logged as a warning first.
            throw new RTDMException(sb.toString());
        }
    }
	@Override
	public final boolean load(final Cache cache, WorkingSet ws) throws RTDMException {
		checkWorkingSet(ws);
        // _load receives a new table built from the cache's table rather than the cache's own
        // instance.
        FunctionTable newFnTable = new FunctionTable(cache.getFunctionTable());
        return _load(cache, ws, newFnTable);
    }
    
    /**
     * This is called only once validation has passed, and its boolean result is returned by load
     * unchanged.
     */
    protected abstract boolean _load(final Cache cache, final WorkingSet ws, final FunctionTable newFnTable) throws RTDMException;
    
    
}
