package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.userlog.UserLog;

/**
 * A UserLog that discards output: initialize, send and shutdown do nothing, while the on/off flag
 * is read from and written to the engine's cache.
 */
public class DoNothingUserLog implements UserLog {

   private final Cache _cache;

   public DoNothingUserLog(Engine engine) {
      this._cache = engine.getRTDMObjectFactory().getCache();
   }

   @Override
   public void initialize() throws RTDMException {
   }

   @Override
   public boolean isUserLogOn() {
      // The cache may return null for an unset flag, which is treated as off.
      Boolean retVal = _cache.isUserLogOn();
      return retVal != null ? retVal : false;
   }

   @Override
   public void setUserLogOn(boolean isUserLogOn) {
      _cache.setUserLogOn(isUserLogOn);
   }

   @Override
   public void send(TestOutput testOutput) throws RTDMException {
   }

   @Override
   public void shutdown() {
   }
}
