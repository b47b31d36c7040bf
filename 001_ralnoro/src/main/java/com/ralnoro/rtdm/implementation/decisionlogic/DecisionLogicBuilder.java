/*
 * Creates or reuses a DecisionLogic object in a metadata server folder and publishes a working set
 * into it. buildObject resolves the folder and any existing object through the lookup helpers and
 * takes the single top flow and its event from the working set. It turns the event's request and
 * reply parameters into input and output variables, serializes the working set's definitions into
 * artifacts, then calls publish on the object. The only shared state is the server handle given at
 * construction, which every path lookup uses. Metadata and remote errors are wrapped in
 * RTDMException throughout.
 */
package com.ralnoro.rtdm.implementation.decisionlogic;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.RTDMMarshaller;
import com.ralnoro.analytics.ph.common.RTDMUnmarshaller;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.objectstore.impl.FallbackXML2StringConverter;
import com.ralnoro.analytics.ph.common.objectstore.impl.GZipXML2StringConverter;
import com.ralnoro.analytics.ph.common.objectstore.impl.SimpleXML2StringConverter;
import com.ralnoro.analytics.ph.common.objectstore.impl.XML2StringConverter;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.publicobjects.decisionlogic.DLTarget;
import com.ralnoro.publicobjects.decisionlogic.DSArtifact;
import com.ralnoro.publicobjects.decisionlogic.DSArtifactType;
import com.ralnoro.publicobjects.decisionlogic.DSDataType;
import com.ralnoro.publicobjects.decisionlogic.DSVariable;
import com.ralnoro.publicobjects.decisionlogic.DecisionLogicInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public
class DecisionLogicBuilder
{
   /**
    * Server used to resolve folders and objects by path; set once in the constructor.
    */
   private final ServerInterface _server;

   public DecisionLogicBuilder(final ServerInterface serverInterface)
   {
      _server = serverInterface;
   }

   /**
    * Preconditions: the folder must exist, and the name must be free unless overwrite is true. The
    * working set must also hold exactly one flow named topFlowName and exactly one event named by
    * that flow. sourceCode maps each target to its generated code and goes to publish as given.
    */
   public void buildObject(final String name,
                           final String folderPath,
                           final String topFlowName,
                           final WorkingSet workingSet,
                           final HashMap<DLTarget, String> sourceCode,
                           final boolean overwrite)
   {
      FolderInterface folder = getFolderInterface(folderPath);
      if (folder == null)
        throw new RTDMException("Could not locate Folder on Metadata Server: " + folderPath);

      DecisionLogicInterface dlObject = getDecisionLogicInterface(name, folder);
      // When an object exists and overwrite is true, that object is reused and publish is called
      // on it instead of on a new one.
      if (dlObject != null && !overwrite)
        throw new RTDMException("Decision Logic object \"" + name +
            "\" already exists. Set overwrite to true or delete object through SMC in order to create a new one by the same name in the same folder.");

      Collection<FlowDefinition> flows = workingSet.findFlowByName(topFlowName);
      // Zero matches and several matches both fail; for example, two flows sharing the name give
      // size 2 and an exception.
      if (flows.size() != 1)
        throw new RTDMException("Top Level Flow missing from working set.");

      FlowDefinition flow = flows.iterator().next();
      Collection<EventDefinition> events = workingSet.findEventByName(flow.getEventName());
      if (events.size() != 1)
        throw new RTDMException("Top Level Flow Event missing from working set.");

      EventDefinition event = events.iterator().next();

      // Three fixed string variables with empty descriptions, named from BatchConstants; the same
      // correlation_id instance goes into both the inputs and the outputs.
      DSVariable correlation_id = new DSVariable(BatchConstants.COL_CORRELATION_ID, "Correlation ID",       "", DSDataType.STRING);
      DSVariable batch_job_id   = new DSVariable(BatchConstants.COL_BATCH_JOB_ID,   "Batch Job ID",         "", DSDataType.STRING);
      DSVariable status_cd      = new DSVariable(BatchConstants.COL_STATUS_CODE,  "Status Code",          "", DSDataType.STRING);

      // Prepare the input and output variable collections.
      Collection<DSVariable> inputVariables  = createVariableCollection(event.getRequestMessage().getVariables());
      Collection<DSVariable> outputVariables = createVariableCollection(event.getReplyMessage().getVariables());
      // Inputs are the event's request parameters plus the correlation ID; outputs are its reply
      // parameters plus batch job ID, correlation ID and status code. An unsupported parameter
      // type aborts here, before anything is created on the server.
      inputVariables.add(correlation_id);
      outputVariables.add(batch_job_id);
      outputVariables.add(correlation_id);
      outputVariables.add(status_cd);

      // Artifacts are built before the object is created, so an exception thrown while converting
      // leaves the server untouched.
      Collection<DSArtifact> artifactCollection = createArtifactCollection(workingSet);

      if (dlObject == null)
      {
         try
         {
            // Adds a new item of type DecisionLogic to the folder; a null return is treated as
            // failure just below.
            dlObject = (DecisionLogicInterface)folder.addNewItem(name,"DecisionLogic");
         }
         catch (ServiceException se)
         {
            throw new RTDMException("Metadata Error creating Decision Logic object \"" + name + "\".", se);
         }
         catch (RemoteException re)
         {
            throw new RTDMException("Metadata Error creating Decision Logic object \"" + name + "\".", re);
         }

         if (dlObject == null)
            throw new RTDMException("Unable to create Decision Logic object \"" + name + "\".");
      }

      // Errors from publish are collected first so that cleanup can run before a single wrapped
      // exception is thrown.
      Exception ex = null;
      try
      {
         dlObject.publish(topFlowName, flow.getDescription(), artifactCollection, sourceCode, inputVariables, outputVariables);
      }
      catch (ServiceException se)
      {
         ex = se;
      }
      catch (RemoteException re)
      {
         ex = re;
      }

      if (ex != null)
      {
         if (dlObject != null)
         {
            // Deletes the object after a failed publish, including one that existed before when
            // overwrite was set. Delete errors are swallowed so that the publish error is the one
            // reported.
            try { dlObject.delete(); } catch (ServiceException se) { } catch (RemoteException re) { }
         }

         throw new RTDMException("Metadata Error populating Decision Logic object \"" + name + "\".", ex);
      }
   }

   /**
    * Maps each parameter to a DSVariable with its name, display name, description and converted
    * type, keeping the list order.
    */
   private Collection<DSVariable> createVariableCollection(List<ParameterDefinitionType> parmlist)
   {
      List<DSVariable> retVal = new ArrayList<DSVariable>();

      for (ParameterDefinitionType parm : parmlist)
      {
         DSVariable var = new DSVariable(parm.getName(), parm.getDisplayName(), parm.getDescription(), getDSDataType(parm.getType()));
         retVal.add(var);
      }

      return retVal;
   }

   /**
    * Maps the five supported event types one to one, with INT becoming INTEGER; any other value
    * throws an exception that names the type.
    */
   private DSDataType getDSDataType(DataTypes type)
   {
      if (type == DataTypes.BOOLEAN)
         return DSDataType.BOOLEAN;

      if (type == DataTypes.DATETIME)
         return DSDataType.DATETIME;

      if (type == DataTypes.FLOAT)
         return DSDataType.FLOAT;

      if (type == DataTypes.INT)
         return DSDataType.INTEGER;

      if (type == DataTypes.STRING)
         return DSDataType.STRING;

      throw new RTDMException("\"" + type.value() + "\" is not a supported data type within a DLSO main flow event.");
   }

   /**
    * Serializes every definition in the working set to a string and tags it with its name and
    * artifact type, in the order events, flows, global variables, activities, system resources.
    * For example, a set with one event and two flows yields three artifacts: EVENT, FLOW, FLOW.
    */
   private Collection<DSArtifact> createArtifactCollection(WorkingSet workingSet)
   {
      List<DSArtifact> retVal               = new ArrayList<DSArtifact>();
      RTDMJaxbContext  _jaxbContext         = new RTDMJaxbContext();
      RTDMMarshaller   _marshaller          = _jaxbContext.getMarshaller();
      RTDMUnmarshaller _unmarshaller        = _jaxbContext.getUnmarshaller();
      // A fresh JAXB context and one converter are built on each call and shared by all five
      // loops; the converter combines a gzip converter and a simple converter under
      // FallbackXML2StringConverter.
      XML2StringConverter converter         =   new FallbackXML2StringConverter(
                                                    new GZipXML2StringConverter(_marshaller, _unmarshaller),
                                                    new SimpleXML2StringConverter(_marshaller, _unmarshaller)
                                                );

      for (EventDefinition event : workingSet.getEvents())
      {
         String xml = converter.convertToString(event);
         retVal.add(new DSArtifact(event.getName(), DSArtifactType.EVENT, xml));
      }

      for (FlowDefinition flow : workingSet.getFlows())
      {
         String xml = converter.convertToString(flow);
         retVal.add(new DSArtifact(flow.getName(), DSArtifactType.FLOW, xml));
      }

      for (GlobalVariableDefinition variable : workingSet.getGlobalVariables())
      {
         String xml = converter.convertToString(variable);
         retVal.add(new DSArtifact(variable.getName(), DSArtifactType.VARIABLE, xml));
      }

      for (ActivityDefinition act : workingSet.getActivities())
      {
         String xml = converter.convertToString(act);
         retVal.add(new DSArtifact(act.getName(), DSArtifactType.ACTIVITY, xml));
      }

      for (SystemResourceDefinitionType resource : workingSet.getSystemResources())
      {
         String xml = converter.convertToString(resource);
         retVal.add(new DSArtifact(resource.getName(), DSArtifactType.RESOURCE, xml));
      }

      return retVal;
   }

   /**
    * Returns true when the lookup finds an object; a missing folder throws instead of returning
    * false, because getFolderInterface never returns null.
    */
   public boolean checkForDecisionLogicObject(final String name,
                                              final String folderPath)
   {
      DecisionLogicInterface dli = getDecisionLogicInterface(name, folderPath);
      return dli != null;
   }

   public DecisionLogicInterface getDecisionLogicInterface(final String name,
                                                           final String folderPath)
   {
      final FolderInterface folder = getFolderInterface(folderPath);
      return getDecisionLogicInterface(name, folder);
   }

   /**
    * Builds the object path from the folder's path URL plus the name, typed as DecisionLogic, and
    * asks the server for it; callers treat a null result as no such object.
    */
   public DecisionLogicInterface getDecisionLogicInterface(final String name,
                                                           final FolderInterface folder)
   {
      try
      {
         final PathUrl objPath = new PathUrl(folder.getPathUrl(), name);
         objPath.setType("DecisionLogic");
         return (DecisionLogicInterface) _server.getObjectByPath(objPath);
      }
      catch (final ServiceException se)
      {
         throw new RTDMException("Error while trying to locate Decision Logic object: " + name, se);
      }
      catch (final RemoteException re)
      {
         throw new RTDMException("Error while trying to locate Decision Logic object: " + name, re);
      }
   }

   /**
    * Resolves an absolute folder path after adding a trailing slash, so "/Shared/Logic" is looked
    * up as "/Shared/Logic/". It never returns null: an unresolved path throws RTDMException.
    */
   public FolderInterface getFolderInterface(final String path)
   {
      try
      {
         PathUrl url = PathUrl.newPathUrlFromAbsolutePath(_server, path + "/");
         FolderInterface folder = (FolderInterface)_server.getObjectByPath(url);
         if (folder == null)
            throw new RTDMException("Error: Metadata folder path: \"" + path + "\" does not exits.");

         return folder;
      }
      catch (ServiceException se)
      {
         throw new RTDMException("Error while trying to locate Metadata folder for path: " + path, se);
      }
      catch (RemoteException re)
      {
         throw new RTDMException("Error while trying to locate Metadata folder for path: " + path, re);
      }
   }
}
