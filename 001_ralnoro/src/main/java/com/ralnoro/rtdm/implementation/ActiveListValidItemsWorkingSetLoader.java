/*
 * Loads only the active repository items that pass validation. If the whole active set validates
 * without errors, everything is returned unchanged. Otherwise each active flow is validated first
 * with the items it references, then together with everything already accepted. A flow is kept
 * only if both checks show no errors. Library and JDBC connection resources are then added whether
 * or not an accepted flow uses them. Warnings never decide acceptance, so filtering them only
 * changes what is logged.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryBase;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.PHValidator;
import com.ralnoro.analytics.ph.common.validation.ValidationResultsHolder;
import com.ralnoro.analytics.ph.common.validation.results.UnmappedEventCalledByFlow;
import com.ralnoro.analytics.ph.rt.GenericWorkingSet;
import com.ralnoro.rtdm.smartobj.serializable.RDMRepositoryItem;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ActiveListValidItemsWorkingSetLoader extends ActiveListWorkingSetLoader {
   private static final Logger _logger = LogManager.getLogger(ActiveListValidItemsWorkingSetLoader.class);

   public ActiveListValidItemsWorkingSetLoader(final String performanceMonitorResourceName) {
      super(performanceMonitorResourceName);
   }

   @Override
   protected void _load(final RDMRepositoryItemCollectionInterface returnedItems, final GenericWorkingSet allActiveItems) throws RTDMException {
      // Fast path: with no errors in the complete set, no per-flow work is done.
      final ValidationResultsHolder vResults = PHValidator.validate(allActiveItems.toWorkingSet());
      if (vResults.getErrors().isEmpty()) {
         for (final ManagedObjectType mo : allActiveItems) {
            returnedItems.add(mo);
         }
         return;
      }
      final GenericWorkingSet validRepositoryContents = new GenericWorkingSet("Validated repository contents");

      // Flows are checked in iteration order, and each accepted flow grows
      // validRepositoryContents, so whether a flow is accepted can depend on the flows accepted
      // before it.
      final Collection<ManagedObjectType> activeFlows = allActiveItems.getByType(RDMSmartType.FLOW);
      final int nActiveFlows = activeFlows.size();
      int currentFlowNum = 0;
      for (final ManagedObjectType curFlowMO : activeFlows) {
         currentFlowNum++;
         // UnmappedEventCalledByFlow warnings are removed from the results when this is passed to
         // validateWorkingSet.
         final Class<?>[] typesToDelete = {UnmappedEventCalledByFlow.class};
         final Set<RDMRepositoryItem.ItemID> referencedItems = new HashSet<RDMRepositoryItem.ItemID>();
         // Fills referencedItems with the IDs of the items reached from this flow within the
         // active set.
         RDMRepositoryBase.getAllChildItemIDs(allActiveItems, referencedItems, curFlowMO);
         final GenericWorkingSet curFlowWS = new GenericWorkingSet("Flow " + curFlowMO.getName() + " and referenced items");
         curFlowWS.add(curFlowMO);
         for (final RDMRepositoryItem.ItemID curID : referencedItems) {
            final ManagedObjectType curMO = allActiveItems.get(curID.getType(), curID.getName());
            // A referenced ID with no matching active item is skipped rather than failing here.
            if (null != curMO) {
               curFlowWS.add(curMO);
            }
         }
         ValidationResultsHolder validationResults = this.validateWorkingSet(curFlowWS.toWorkingSet(), curFlowMO.getName(), typesToDelete);
         if (validationResults.getErrors().isEmpty()) {
            // Combines everything accepted so far with this flow, so errors that appear only in
            // combination with earlier accepted flows reject this flow.
            final GenericWorkingSet curCompositeWorkingSet = new GenericWorkingSet("All valid flows");
            curCompositeWorkingSet.add(validRepositoryContents);
            curCompositeWorkingSet.add(curFlowWS);
            validationResults = this.validateWorkingSet(curCompositeWorkingSet.toWorkingSet(), curFlowMO.getName(),
                  currentFlowNum != nActiveFlows ? typesToDelete : null);
            if (validationResults.getErrors().isEmpty()) {
               _logger.trace("No validation errors found for Flow \"" + curFlowMO.getName() + "\".");
               validRepositoryContents.add(curCompositeWorkingSet);
               if (validationResults.getWarnings().isEmpty()) {
                  _logger.trace("No validation warnings found for Flow \"" + curFlowMO.getName() + "\".");
               }
            }
         }
      }

      for (final ManagedObjectType mo : validRepositoryContents) {
         returnedItems.add(mo);
      }

      // Assumes every RESOURCE item is a SystemResourceDefinitionType. The contains check skips a
      // library or JDBC resource already added through an accepted flow.
      for (final ManagedObjectType mo : allActiveItems.getByType(RDMSmartType.RESOURCE)) {
         final SystemResourceDefinitionType resource = (SystemResourceDefinitionType) mo;
         if (resource.getType() == SystemResourceTypes.LIBRARY_RESOURCE || resource.getType() == SystemResourceTypes.JDBC_CONNECTION_RESOURCE) {
            if (returnedItems.contains(RDMSmartType.RESOURCE, resource.getName())) {
               continue;
            }
            returnedItems.add(resource);
         }
      }
   }

   /**
    * Logs errors as warnings and returns them unfiltered. Only when there are no errors are the
    * listed warning types deleted; a null array keeps all warnings.
    */
   private ValidationResultsHolder validateWorkingSet(final WorkingSet ws, final String flowName, final Class<?>[] warningsToIgnore) {
      final ValidationResultsHolder validationResults = PHValidator.validate(ws);
      if (!validationResults.getErrors().isEmpty()) {
         _logger.warn("Validation errors found for Flow \"" + flowName + "\". This flow and related items will not be added to cache.");
         _logger.warn(validationResults.toString());
      } else {
         if (null != warningsToIgnore) {
            validationResults.deleteFromResults(warningsToIgnore, validationResults.getWarnings());
         }
         if (!validationResults.getWarnings().isEmpty()) {
            _logger.warn("Validation warnings found for Flow \"" + flowName + "\".");
            _logger.warn(validationResults.toString());
         }
      }

      return validationResults;
   }
}
