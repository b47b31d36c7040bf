package com.ralnoro.rtdm.implementation;

import java.io.Serializable;

/**
 * Each command's sequence number is one more than the command it was created from, or 0 if none.
 */
public class CacheCommand implements Serializable {
   private static final long serialVersionUID = -1L;

   private final long _sequenceNumber;

   public CacheCommand(CacheCommand oldCmd) {
      if (null == oldCmd) {
         _sequenceNumber = 0;
      } else {
         _sequenceNumber = oldCmd._sequenceNumber + 1;
      }

   }

   public long getSequenceNumber() {
      return _sequenceNumber;
   }

   /**
    * The chain the command belongs to: a receiver keeps the last sequence number of each key.
    */
   public Object getKey() {
      return null;
   }
}
