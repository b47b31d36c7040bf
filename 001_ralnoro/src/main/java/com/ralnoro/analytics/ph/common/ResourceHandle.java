package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.resource.Resource;

/**
 *  Handle representing a claimable {@link Resource}.
 *  
 *  These handles wrap a Resource and provide access to it for clients.
 *  Releasing a handle returns it to the originating Resource.
 */
public abstract class ResourceHandle implements AutoCloseable
{
   /**
    *  Resource associated with this handle.
    */
   private Resource _resource;

   /**
    *  Construct a handle for the specified resource.
    *  
    *  @param resource
    *     Resource to be associated with this handle.
    */
   public ResourceHandle( Resource resource )
   {
      // Non-null is required because getResourceName dereferences the resource without a check.
      if ( null == resource )
      {
         throw new RTDMException( "Resource wrapped by ResourceHandle may not be null" );
      }
      _resource = resource;
   }
   
   /**
    *  Name of the resource associated with this handle.
    *  
    *  @return
    *     Name of associated resource.
    */
   public final String getResourceName()
   {
      // After release the resource is null, so this throws NullPointerException.
      return _resource.getName();
   }
   
   /**
    *  Gets whether the wrapped resource is still valid.
    *  
    * @return
    *    True if the associated resource is still valid, false otherwise.
    */
   public abstract boolean isValid();
   
   
   /**
    * Releases the handle back to the wrapped resource and clears it.
    */
   public final void release()
   {
      // Makes release idempotent: the second and later calls do nothing.
      if ( null != _resource )
      {
         try
         {
            _resource.release( this );
         }
         finally
         {
            // Cleared even when release throws, so a failed release is never retried through this
            // handle.
            _resource = null;
         }
      }
   }

   /**
    * Lets try-with-resources release the handle; closing twice is harmless.
    */
   @Override
   public void close() throws Exception
   {
      release();
   }

}
