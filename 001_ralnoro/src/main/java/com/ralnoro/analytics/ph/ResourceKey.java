/*
 * Keys for localized messages: RTDMLocalizableException appends .fmt.txt to a constant's name to
 * choose the resource, so ObjectStorePutError looks up ObjectStorePutError.fmt.txt. Renaming a
 * constant changes which resource file is found.
 */
package com.ralnoro.analytics.ph;

public enum ResourceKey {
  forwardingException,
  ObjectStoreItemNotFoundException,
  ObjectStorePermissionsException,
  ObjectStoreDeleteNotSupportedForVersion,
  ObjectStorePutNotSupportedForVersion,
  ObjectStoreInvalidRepository,
  ObjectStoreRepositoryExists,
  ObjectStoreRepositoryNotFound,
  ObjectStoreErrorCopyingItemXML,
  ObjectStoreDeleteError,
  ObjectStoreSkeletalSmartObjectDeleteError,
  ObjectStoreDeleteErrorWithTypeAndName,
  ObjectStorePutError,
  ObjectStoreSetFlowActiveError,
  ObjectStoreIsFlowActiveError,
  ObjectStoreItemTypeOrNameError,
  ObjectStoreConnectionViaSCIError,
  ObjectStoreOptimisticLockDateRetrievalException,
  ObjectStoreOptimisticLockDateChangeException
}
