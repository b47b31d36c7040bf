/*
 * Builds a BatchService ready to run. It takes an executor from the RTDMExecutorFactory, loads
 * that executor's cache from the working set, sets each supplied global variable in the cache, and
 * primes DS2 statements. It then wraps the executor in an Engine and an EngineBatchDriver. Every
 * service built here shares the one ExecutorService given to the constructor.
 */
package com.ralnoro.rtdm.batch;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.GlobalValue;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.CacheLoader;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.RTDMExecutor;
import com.ralnoro.rtdm.implementation.RTDMExecutorFactory;
import com.ralnoro.rtdm.implementation.WorkingSetFactory;
import com.ralnoro.rtdm.implementation.batch.EngineBatchDriver;
import com.ralnoro.rtdm.implementation.cache.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatchServiceFactory {
   private static final Logger _logger = LogManager.getLogger(BatchServiceFactory.class);

   private final RTDMExecutorFactory _internal;
   private final CacheLoader _cacheLoader;
   private final ExecutorService _executor;

   public BatchServiceFactory(final RTDMExecutorFactory internal, final CacheLoader cacheLoader, final ExecutorService executor) {
      this._internal = internal;
      this._cacheLoader = cacheLoader;
      this._executor = executor;
   }

   public BatchService getBatchService(final WorkingSetFactory wsf, final List<GlobalValue> globalValues) throws RTDMException {
      final RTDMExecutor executor = _internal.getExecutor();
      final Cache cache = executor.getRTDMObjectFactory().getCache();
      final WorkingSet ws = wsf.getWorkingSet();
      // The working set is loaded into the cache first, and the supplied global values are written
      // to the cache after that load.
      _cacheLoader.load(cache, ws);
      for(GlobalValue globalValue : globalValues){
         String name = globalValue.getName();
         // Each global's values are copied into a new list before they are handed to the cache. An
         // empty globalValues list skips this loop.
         List<String> values = new ArrayList<String>();
         for(String value : globalValue.getValue()){
            values.add(value);
         }
         cache.setGlobalVariableValue(name, values);
      }
      executor.getRTDMObjectFactory().primeDS2Statements();

      // Each call creates a fresh Engine and driver around the executor obtained above.
      final Engine engine = new Engine(executor);
      final EngineBatchDriver batchDriver = new EngineBatchDriver(engine);
      // Tells the driver to release its engine when the batch completes.
      batchDriver.setReleaseEngineOnCompletion(true);

      return new BatchService(batchDriver, _executor);
   }
}
