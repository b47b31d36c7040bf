package com.ralnoro.analytics.ph.common;

import java.io.Serializable;

/**
 * Definition of task priority
 */
public class Priority implements Serializable
{
   /**
    * Each level is a separate instance with no state, so levels are compared by identity.
    * Deserializing creates a new object that equals none of the constants.
    */
   private static final long serialVersionUID = 1L;
   
   /**
    * Private constructor - use the predefined constants to get priorities
    */
   private Priority()
   {  
   }
   
   /**
    * Low priority
    */
   public static Priority LOW = new Priority();
   
   /**
    * Medium priority
    */
   public static Priority MEDIUM = new Priority();
   
   /**
    * High priority
    */
   public static Priority HIGH = new Priority();
   
   /**
    * Critical priority
    */
   public static Priority CRITICAL = new Priority();
}
