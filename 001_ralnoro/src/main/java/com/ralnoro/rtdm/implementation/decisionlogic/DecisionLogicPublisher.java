/*
 * Publishes a top-level flow as a DecisionLogic object when the only requested target is DI.
 * publish checks that the flow and its event exist in the repository, generates DS2 package code
 * from the working set factory and runs it through DS2Publisher. If execution reports an error, it
 * stops and returns those results. Otherwise it wraps the code with batch execution code for the
 * event and passes it, keyed by DLTarget.DI, to DecisionLogicBuilder along with the factory's
 * working set. The repository, metadata repository, session and workspace server name come from
 * the constructor and are only read.
 */
package com.ralnoro.rtdm.implementation.decisionlogic;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.DS2GenerationResultType;
import com.ralnoro.analytics.ph.common.jaxb.DecisionLogicTargets;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.publicobjects.decisionlogic.DLTarget;
import com.ralnoro.rtdm.implementation.WorkingSetFactory;
import com.ralnoro.rtdm.implementation.ds2.DS2PackageGenerator;
import com.ralnoro.rtdm.implementation.ds2.DS2Publisher;
import com.ralnoro.rtdm.implementation.ds2.ExecutionResults;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

public
class DecisionLogicPublisher
{
   /**
    * Creates the DS2 generation result object that receives the final code.
    */
   private final ObjectFactory                         _objectFactory = new ObjectFactory();
   private final RDMRepositoryInterface                _repository;
   private final OMIRepositoryInterface                _omiRepository;
   /**
    * Passed to DS2Publisher together with the metadata repository and session.
    */
   private final String                                _workspaceServerName;
   private final SessionContextInterface               _session;

   public
   DecisionLogicPublisher(RDMRepositoryInterface        repository,
                          OMIRepositoryInterface        omiRepository,
                          SessionContextInterface       session,
                          String                        workspaceServerName)
   {
      _repository = repository;
      _omiRepository = omiRepository;
      _session = session;
      _workspaceServerName = workspaceServerName;
   }

   public
   ExecutionResults
   publish(String                          name,
           String                          smrFolder,
           String                          topFlowName,
           List<String>                    subFlowName,
           WorkingSetFactory               wsf,
           List<DecisionLogicTargets>      decisionLogicTarget,
           boolean                         overwrite,
           PrintWriter                     log)
   {
      FlowDefinition flow = _repository.getFlow(topFlowName);
      if (flow == null)
         throw new RTDMException("Top Level flow could not be located in repository: " + topFlowName + ".");
        
      EventDefinition event = _repository.getEvent(flow.getEventName());
      if (event == null)
         throw new RTDMException("Main Event could not be located in repository: " + flow.getEventName() + ".");


      // Appends the top flow to the caller's list, so that list must be modifiable and gains one
      // entry on each call.
      subFlowName.add(topFlowName);

     
      DS2GenerationResultType    retVal     = _objectFactory.createDS2GenerationResultType();
  
      // Requires exactly one target, and it must be DI; an empty list, or DI plus another target,
      // falls through to the exception below.
      if (decisionLogicTarget.size() == 1 && decisionLogicTarget.iterator().next() == DecisionLogicTargets.DI)
      {
         HashMap<DLTarget, String> targetMap = new HashMap<DLTarget, String>();

         DS2PackageGenerator cpg = new DS2PackageGenerator();
         String code = cpg.GeneratePackages(wsf,_repository,log);

         DS2Publisher ds2publisher = new DS2Publisher( _omiRepository,_session,_workspaceServerName);
         ExecutionResults results = ds2publisher.executeProcDS2(code);

         // On an execution error the results are returned before any metadata object is touched.
         if (results.error())
            return results;

         code = cpg.GenerateBatchExecutionCode(event,code);
         
         retVal.setCode(code.toString());

         targetMap.put(DLTarget.DI, code.toString());

         try
         {
            DecisionLogicBuilder builder = new DecisionLogicBuilder(_omiRepository.getServer());
            // Exceptions from getServer are wrapped as connection failures; RTDMExceptions raised
            // inside buildObject propagate unchanged.
            builder.buildObject(name, smrFolder, topFlowName, wsf.getWorkingSet(), targetMap, overwrite);
         }
         catch (ServiceException se) { throw new RTDMException("Unable to connect to Metadata Server.", se); }
         catch (RemoteException   re) { throw new RTDMException("Unable to connect to Metadata Server.", re); }
         return results;
      }
      else
        throw new RTDMException("Publishing supported to " + DecisionLogicTargets.DI + " only.");
   }

}
