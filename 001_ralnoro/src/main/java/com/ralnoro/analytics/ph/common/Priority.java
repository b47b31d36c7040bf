package com.ralnoro.analytics.ph.common;

import java.io.Serializable;

/**
 * Definition of task priority
 */
public class Priority implements Serializable
{
   /**
    * Each level is a separate instance, so levels are compared by identity.
    * Deserializing resolves to the constant with the same level.
    */
   private static final long serialVersionUID = 1L;
   
   private static int nextLevel;
   
   private final int level;
   
   /**
    * Private constructor - use the predefined constants to get priorities
    */
   private Priority()
   {  
      level = nextLevel++;
   }
   
   private Object readResolve()
   {
      Priority[] levels = { LOW, MEDIUM, HIGH, CRITICAL };
      return levels[level];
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
