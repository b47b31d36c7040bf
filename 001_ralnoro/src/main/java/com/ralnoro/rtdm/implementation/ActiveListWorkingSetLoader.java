/*
 * Fills a working set from the repository's active items plus two named resources, and reports
 * problems to Observers. load gathers everything into a temporary set, adds the performance
 * monitor resource as optional and the activity resource as required, then passes the set to
 * _load. Subclasses override _load to filter; the base copies everything. Repository failures are
 * sent to observers as the exception and rethrown. Problems with the optional resource are sent as
 * message strings, and loading continues.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.rt.GenericWorkingSet;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ActiveListWorkingSetLoader extends Observable implements WorkingSetLoader {
   private static final Logger _logger = LogManager.getLogger(ActiveListWorkingSetLoader.class);

   private final String _performanceMonitorResourceName;

   public ActiveListWorkingSetLoader(String performanceMonitorResourceName) {
      _performanceMonitorResourceName = performanceMonitorResourceName;
   }

   @Override
   public void load(final WorkingSet ws, final RDMRepositoryInterface repository) throws RTDMException {
      final GenericWorkingSet allActiveItems = new GenericWorkingSet("Active Repository Items");
      try {
         repository.getActiveItems(allActiveItems);
         // Optional, so a null name or a missing resource only logs a warning and notifies
         // observers.
         loadOptionalResource(allActiveItems, repository, "User Log", _performanceMonitorResourceName, true);
         // Required, so a missing resource throws RTDMException, which the catch below reports to
         // observers and rethrows.
         loadOptionalResource(allActiveItems, repository, "DS2 Flows", "$SAS_Activity_Resource", false);
      } catch (final RTDMException e) {
         _logger.warn("Active Items could not be loaded from repository.", e);
         // Observable delivers notifyObservers only after setChanged.
         setChanged();
         notifyObservers(e);
         throw e;
      }

      // Reached only after all items and both resources have been gathered without a thrown error.
      _load(ws, allActiveItems);
   }

   protected void _load(final RDMRepositoryItemCollectionInterface returnedItems, final GenericWorkingSet allActiveItems) throws RTDMException {
      for (final ManagedObjectType mo : allActiveItems) {
         returnedItems.add(mo);
      }
   }

   private void loadOptionalResource(RDMRepositoryItemCollectionInterface itemList, RDMRepositoryInterface repository, String resourcePurpose, String resourceName, boolean isOptional)
         throws RTDMException {
      if (resourceName == null) {
         String msg = resourcePurpose + " resource name is null. " + resourcePurpose + " resource will not be loaded.";
         handleError(msg, null, isOptional);
         return;
      }

      // A resource already among the active items is neither fetched again nor added twice.
      if (isDuplicateResource(itemList, resourcePurpose, resourceName)) {
         return;
      }

      try {
         SystemResourceDefinitionType resource = (SystemResourceDefinitionType) repository.get(RDMSmartType.RESOURCE, resourceName);
         if (resource == null) {
            String msg = resourcePurpose + " resource: " + resourceName + " does not exist in repository.";
            handleError(msg, null, isOptional);
            return;
         }
         itemList.add(resource);
         return;
      } catch (RuntimeException e) {
         String msg = "Could not load " + resourcePurpose + " resource: " + resourceName + ".";
         handleError(msg, e, isOptional);
         return;
      }
   }

   private boolean isDuplicateResource(RDMRepositoryItemCollectionInterface itemList, String resourcePurpose, String resourceName) {
      if (itemList.contains(RDMSmartType.RESOURCE, resourceName)) {
         String msg = resourcePurpose + " resource: " + resourceName + " already loaded from repository.";
         _logger.debug(msg);
         return true;
      }
      return false;
   }

   /**
    * An optional failure logs a warning and notifies observers with the message string. A required
    * failure throws, wrapping the cause when one is given.
    */
   private void handleError(String msg, RuntimeException e, boolean isOptional) {
      if (isOptional) {
         if (e == null) {
            _logger.warn(msg);
         } else {
            _logger.warn(msg, e);
         }
         setChanged();
         notifyObservers(msg);
      } else {
         if (e == null) {
            throw new RTDMException(msg);
         } else {
            throw new RTDMException(msg, e);
         }
      }
   }
}
