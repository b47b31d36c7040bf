package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.CaseInsensitiveMap;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.cache.ComputeDifferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Retains a map of resources to their respective pool object. Synchronizes changes to this map with changes 
 * in the cache. Provides resource checkout (acquire) from pool.
 * 
 * This class is thread-safe.
 */
public class ResourcePool
{    
    private static final Logger _logger = LogManager.getLogger( ResourcePool.class );
    private static final Logger _poolLogger = LogManager.getLogger( ResourcePool.class.getName()+".POOLPARAMETERS" );
    
    // ******* private members **********
    /**
     * Verifies the proper state of the object before allowing it to be a value in the map.
     */
    private static class Entry
    {
        public final Resource _resource;
        public final Object _pool;
        
        /**
         * The pool object itself may be null; only the resource is required, since release and
         * sync dereference it.
         */
        public Entry( Resource resource, Object pool )
        { 
            if( null == resource ) {
                throw new NullPointerException("Pool object added to ResourcePool may not be null");
            }
            _resource = resource;
            _pool = pool;
        }
    }
    
    private final Cache _cache;
    /**
     * Keys compare case-insensitively, so a name that differs only in case maps to the same pool
     * entry.
     */
    private final CaseInsensitiveMap<Entry> _poolMap = new CaseInsensitiveMap<Entry>();
    private final long _syncCheckIntervalInSeconds; // seconds between periodic (background) sync checking of pool with cache
    private long _logPoolParametersCount = 0;
    /**
     * Counts sync runs, not seconds; with a 10 second interval and a value of 6, pool parameters
     * are logged at most every 60 seconds.
     */
    private long _logPoolParametersEvery = 6; // this value is multiplied by the _syncCheckIntervalInSeconds to get the frequency for logging pool settings (value of 6 @ 10 second sync interval logs pools parameters every 60 seconds)
    private ScheduledExecutorService _syncCheckScheduler;

    // ********* constructor **********
    
    public ResourcePool( Cache cache, long syncCheckIntervalInSeconds )
    {
        _cache = cache;
        _syncCheckIntervalInSeconds = syncCheckIntervalInSeconds;
        
        // The sync task is scheduled from the constructor, so the first check can run once the
        // interval has passed, before any acquire.
        scheduleSyncCheck();
    }

    // ********* public methods ************
    
    public synchronized void release()
    {
        /** Stop periodic sync checking of cache and pool. */
        _logger.info( "ResourcePool sync monitor shutting down." );
        // Null check lets release be called more than once; the second call skips the scheduler
        // and finds an empty map.
        if (_syncCheckScheduler != null) {
        	_syncCheckScheduler.shutdownNow();
    		_syncCheckScheduler = null;
        }
        _logger.info( "ResourcePool sync monitor shutdown complete." );
        
        /** Clear the poolMap and release all pools back to the system. */
        Object[] keys = _poolMap.keySet().toArray();
        // Keys are copied to an array first because removePoolEntry changes the map while we
        // iterate.
        for (Object curKey : keys)
        {
            _logger.debug( "ResourcePool removing pool entry "+ (String) curKey );
            removePoolEntry( (String) curKey );
        }
    }
    
    /**
     * The fast path reads the map without the lock; only a missing entry takes the lock, so
     * lookups for existing pools don't contend.
     */
    public ResourceHandle acquire( String name ) throws RTDMException
    {
        Resource resource = _cache.getResource( name );
        if( null == resource )
        {
            throw new RTDMException( "ResourcePool: Resource \""+ name +"\" not found in cache" );
        }

        /** If the resource is not pooled, just acquire it from the resource and return. */
        if( !resource.isPooled() )
        {
            ResourceHandle retVal = resource.acquire();
            _logger.trace( "ResourcePool acquired non-pooled Resource \""+ name +"\"" );
            return retVal;
        }
        
        /**
         * Timing is such that the resource may not be in the pool map yet, so check whether the pool has been
         * initialized.  
         * Because changes to the pool structure are made via synchronization with the cache, there is
         * no need to update or check for updates to the properties of the Resource itself. Pool entries
         * in the cache are assumed to be immutable.
         * 
         * Pooled resources, once "changed" in the cache will cause a sync issued to the pool, which will
         * quiesce the existing pool and start a new one.
         */
        Entry entry = _poolMap.get( name );
        // Double-checked creation: two threads missing the same name must not both initialize a
        // pool, or one pool would be built and never released.
        if( null == entry )
        {
            synchronized( this )
            {
                // in case it was added while we were waiting
                entry = _poolMap.get( name );
                if( null == entry )
                {
                    // Returns null when initialization throws; that case is reported below as an
                    // RTDMException rather than a NullPointerException.
                    entry = addPoolEntry( resource );
                }
            }
        }
        
        /** Attempt to return a resource from the pool. */
        ResourceHandle retVal = null;
        // A failed pool is not stored, so the next acquire or sync run retries initialization.
        if( null != entry ) {
            retVal = entry._resource.acquire( entry._pool );
            _logger.trace( "ResourcePool acquired pooled Resource \""+ name +"\"" );
        }
        else {
            throw new RTDMException( "Unable to acquire pooled Resource \""+ name +"\" because pool creation failed." );
        }
        return retVal;
    }
    
    // ********* private methods ***********
    
    private Entry addPoolEntry( Resource resource )
    {
        try
        {
            // Callers must hold the instance lock; both acquire and synchronizeCacheWithPoolMap
            // call this from synchronized code.
            Object pool = resource.initializePool();
            Entry retVal = new Entry( resource, pool );
            _poolMap.put( resource.getName(), retVal );
            _logger.trace( "ResourcePool initialized pool for Resource \""+ resource.getName() +"\"" );
            return retVal;
        }
        catch( Exception ex )
        {
            _logger.warn( "ResourcePool failed to initialize pool entry for Resource \""+ resource.getName() +"\"", ex );
            return null;
        }
    }
    
    private void removePoolEntry( String name )
    {
        try
        {
            Entry entry = _poolMap.remove( name );
            // An unknown name gives a null entry and the resulting exception is caught and logged,
            // so removing a missing name is harmless.
            entry._resource.releasePool( entry._pool );
            _logger.trace( "ResourcePool removed and released pool for Resource \""+ name +"\"" );
        }
        catch( Exception ex )
        {
            _logger.warn( "ResourcePool failed to remove pool entry for Resource \""+ name +"\"", ex );
        }
    }
    
    private void scheduleSyncCheck()
        throws RTDMException
    {
        _logger.info( "ResourcePool starting sync monitor thread" );
        
        /** Create a timer task to periodically check the sync between the cache and pool map. */
        Runnable syncChecker = new Runnable()
        {
            @Override
            public void run()
            {
                // Catching Throwable keeps the periodic task alive; an exception escaping run
                // would cancel every later execution of a fixed-rate schedule.
                try {
                    synchronizeCacheWithPoolMap(); 
                    ResourcePool.this.processRefreshConnectionsCommands();
                } catch (Throwable t) {
                    _logger.warn( "ResourcePool sync failure.", t ); 
                }
            }
        };
        
        /** Schedule the new timer task which was created above. */
        _syncCheckScheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run is delayed by one full interval. A non-positive interval makes
        // scheduleAtFixedRate throw IllegalArgumentException here, in the constructor.
        _syncCheckScheduler.scheduleAtFixedRate( syncChecker,
                _syncCheckIntervalInSeconds,
                _syncCheckIntervalInSeconds,
                TimeUnit.SECONDS );
        
        _logger.info( "ResourcePool sync monitor scheduled to run every " + _syncCheckIntervalInSeconds +" seconds." );
    }

    /**
     * Execute all newly posted Refresh JDBC Connection commands in the cache. 
     */
    private void processRefreshConnectionsCommands() {
        _logger.trace( "ResourcePool sync: starting to check Refresh JDBC Connections command(s) in distributed cache." );
        Collection<JDBCConnectionPool.RefreshJDBCConnectionsCmd> commands = _cache.getRefreshJDBCConnectionsCommands();
        if (null != commands) {
            for (final JDBCConnectionPool.RefreshJDBCConnectionsCmd curCmd : commands ) {
                processSingleRefreshConnectionsCommand( curCmd );
            }
        }
        _logger.trace( "ResourcePool sync: finished checking Refresh JDBC Connections command(s) in distributed cache." );
    }

    /**
     * Execute the passed-in command against all JDBC pools within our _poolMap
     * 
     * @param command
     */
    private void processSingleRefreshConnectionsCommand(
    		JDBCConnectionPool.RefreshJDBCConnectionsCmd command) {
    	// Runs on the scheduler thread while synchronizeCacheWithPoolMap is not holding the lock,
    	// so acquire may add entries concurrently.
    	for (Entry curEntry : _poolMap.values()) {
 			if ( curEntry._pool instanceof JDBCConnectionPool ) {
 				JDBCConnectionPool curPool = (JDBCConnectionPool) curEntry._pool;
 				_logger.trace( "Refreshing JDBC connection for Resource "+ curPool.getName() );
 				curPool.executeCommand( command );
 			}
		}    	
	}

    /**
     * Logs information about the JDBC connection pools of JDBC connection resources to the trace level
     * of the ResourcePool.POOLPARAMETERS logger (one logger message per pool in existence within _poolMap).
     */
    private void logPoolDetails() {
        for (Entry curEntry : _poolMap.values()) {
			if ( curEntry._pool instanceof JDBCConnectionPool ) {
				JDBCConnectionPool curPool = (JDBCConnectionPool) curEntry._pool;
				// Only pools whose metadata type is a JDBC connection resource are logged; other
				// JDBCConnectionPool users are skipped.
				if ( curPool.getMetadata().getType() == SystemResourceTypes.JDBC_CONNECTION_RESOURCE ) {
					try {
						List<JDBCConnectionPool.PoolData> pools = curPool.getConnectionPools();
						for (JDBCConnectionPool.PoolData poolData : pools) {
					    	StringBuilder sb = new StringBuilder();
					    	sb.append( "JDBC Pool Resource:["); sb.append( curPool.getName() );
					    	sb.append( "] URL:["); sb.append( poolData.getServerURL() );
					    	sb.append( "] Created:["); sb.append( new Date( poolData.getCreateTime() ) );
					    	sb.append( "] Active:["); sb.append( poolData.getConnectionPool().getNumActive() );
					    	sb.append( "] High:["); sb.append( poolData.getMostActive() );
					    	sb.append( "] Max active:["); sb.append( poolData.getConnectionPool().getMaxTotal() );
					    	sb.append( "] Idle:["); sb.append( poolData.getConnectionPool().getNumIdle() );
					    	sb.append( "] Max idle:["); sb.append( poolData.getConnectionPool().getMaxIdle() );
					    	sb.append( "] Min idle:["); sb.append( poolData.getConnectionPool().getMinIdle() );
					    	sb.append( "]" );
					    	
					    	_poolLogger.trace( sb.toString() );
						}
					} catch (Exception e) {
						// A failure on one pool is logged and the loop moves on to the remaining
						// pools.
						_logger.error( "Could not retrieve pool parameters for logging.", e );
					}
				}
			}
		}
    }
    

    /**
     * Holds the instance lock for the whole pass, so acquire cannot create a pool between the diff
     * and the updates.
     */
    private synchronized void synchronizeCacheWithPoolMap()
    {
        //Optionally log all pool parameters if allowed.
        if (_poolLogger.isTraceEnabled() && ((++_logPoolParametersCount) % _logPoolParametersEvery == 0)) {
            // Resetting the counter keeps it from growing without bound; the modulo test alone
            // would still fire every sixth run.
            _logPoolParametersCount = 0;
            logPoolDetails();
        }
        _logger.trace( "ResourcePool sync check starting" );
        CaseInsensitiveMap<Resource> cachedResources = new CaseInsensitiveMap<Resource>();
        // Non-pooled resources are left out, so any pool entry whose resource became non-pooled is
        // treated as deleted.
        for( Resource curRes : _cache.getResources() ) {
        	if (curRes.isPooled()) {
        		cachedResources.put( curRes.getName(), curRes );
        	}
        }
        
        /** Determine what should be deleted and what should be changed. */
        List<String> deletions = new ArrayList<String>();
        CaseInsensitiveMap<Resource> changes = new CaseInsensitiveMap<Resource>();
        // Deletions and changes are collected first and applied afterwards so the map is not
        // modified while its key set is iterated.
        for( String poolEntryName : _poolMap.keySet() )
        {
            Resource cachedResource = cachedResources.get( poolEntryName );
            if( null == cachedResource )
            {
                deletions.add( poolEntryName );
            }
            else
            {
                Entry entry = _poolMap.get( poolEntryName );
                // A change is detected by comparing serialized metadata bytes; any difference
                // rebuilds the pool instead of updating it in place.
                if( !ComputeDifferences.bytesEqual( cachedResource.getMetadata(), entry._resource.getMetadata() ) ) {
                    changes.put( poolEntryName, cachedResource );
                }
            }
        }
        
        /** Execute the deletions and changes as identified above. */
        for( String poolEntryName : deletions )
        {
            _logger.trace( "ResourcePool sync check deleting entry \""+ poolEntryName +"\"" );
            removePoolEntry( poolEntryName );
        }
        for( Map.Entry<String, Resource> entry : changes.entrySet() )
        {
            _logger.trace( "ResourcePool sync check changing entry \""+ entry.getKey() +"\"" );
            // The old pool is released before the new one is built; if the rebuild fails the name
            // is absent and the add loop below retries it.
            removePoolEntry( entry.getKey() );
            addPoolEntry( entry.getValue() );
        }
        /** Add new ones **/
        for( Resource curRes : cachedResources.values() )
        {
            // Also picks up entries whose rebuild failed just above, giving them a second
            // initialization attempt in the same pass.
            if (!_poolMap.containsKey( curRes.getName() )) {
                _logger.trace( "ResourcePool sync check adding entry \""+ curRes.getName() +"\"" );
                addPoolEntry( curRes );                
            }
        }
        _logger.trace( "ResourcePool sync check finished" );
    }    
}
