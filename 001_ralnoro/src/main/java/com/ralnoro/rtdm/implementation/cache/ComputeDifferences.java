/*
 * Compares a target WorkingSet of definitions with what the Cache currently holds and sorts the
 * differences into three in-memory working sets: additions, deletions and updates. The whole
 * comparison runs once, inside the constructor, so the getters only return finished results and
 * the cache itself is never changed here. Target resources, activities, global variables and flows
 * with no cached counterpart are added first. Then each cached object is looked up by name in the
 * target: missing ones become deletions, and ones whose JAXB-marshalled definition bytes differ
 * become additions, with changed activities also recorded as updates.
 */
package com.ralnoro.rtdm.implementation.cache;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.ManagedObjectFactory;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.activity.ExecutableActivity;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.engine.GlobalVariable;
import com.ralnoro.rtdm.implementation.resource.Resource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ComputeDifferences {

  private static final Logger _logger = LogManager.getLogger(ComputeDifferences.class);
  private static final String DEFAULT_CONTEXT_PATH = "com.ralnoro.analytics.ph.common.jaxb";
  /**
   * Encoding set on the marshaller, so both objects in every comparison are marshalled with the
   * same encoding.
   */
  private static String encoding = "US-ASCII";

  private final JAXBContext _jc;
  private final Marshaller _marshaller;

  private final Cache _cache;
  private final WorkingSet _target;

  /**
   * The three result sets start empty and are filled only while compute runs, through add, update
   * and delete.
   */
  private final WorkingSet _additions = new InMemoryWorkingSet("Compute Differences - Additions");
  private final WorkingSet _deletions = new InMemoryWorkingSet("Compute Differences - Deletions");
  private final WorkingSet _updates = new InMemoryWorkingSet("Compute Differences - Updates");
  /**
   * Becomes true as soon as add or delete records anything, including an object that was already
   * in the set.
   */
  private boolean _changesAvailable;
  
  public ComputeDifferences(Cache cache, WorkingSet target) {
    if (cache == null) {
      throw new NullPointerException("cache is null");
    }
    if (target == null) {
      throw new NullPointerException("target is null");
    }

    _cache = cache;
    _target = target;

    try {
      // The context covers the JAXB classes of the named package, loaded through this class's
      // class loader.
      _jc = JAXBContext.newInstance(DEFAULT_CONTEXT_PATH, this.getClass().getClassLoader());
      _marshaller = _jc.createMarshaller();
      // Unformatted output keeps indentation out of the bytes, so only the content of a definition
      // decides whether two compare equal.
      _marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
      _marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
    } catch (JAXBException e) {
      throw new RTDMException("Could not instantiate JAXBContext", e);
    }

    // compute must run after the marshaller is set up because jaxbBytesEqual uses it; once the
    // constructor returns, all three result sets are complete.
    compute();
  }

  public WorkingSet getAdditions() {
    return _additions;
  }

  public WorkingSet getUpdates() {
    return _updates;
  }

  public WorkingSet getDeletions() {
    return _deletions;
  }
  
  public boolean isChangesAvailable() {
    return this._changesAvailable;
  }

  private void compute() throws RTDMException {
    // Resources are processed before activities
    for (SystemResourceDefinitionType resource : _target.getSystemResources()) { 
      // Only absence is checked here; a resource that exists but has changed is found in the later
      // loop over cached resources.
      if (_cache.getResource(resource.getName()) == null) {
        add(resource, "Adding new resource to cache: " + resource.getName());
      }
    }

    for (ActivityDefinition activity : _target.getActivities()) {
      if (_cache.getExecutableActivity(activity.getName()) == null) {
        add(activity, "Adding new activity to cache: " + activity.getName());
      }
    }

    for (GlobalVariableDefinition variable : _target.getGlobalVariables()) { 
      if (_cache.getGlobalVariable(variable.getName()) == null) {
        add(variable, "Adding new global variable to cache: " + variable.getName());
      }
    }

    for (FlowDefinition flowDef : _target.getFlows()) { 
      FlowExecutionInterface flow = _cache.getFlowByEventName(flowDef.getEventName());

      //Add the Flow if none currently exists OR if a different flow exists for the event
      if (flow == null || !flowDef.getName().equals(flow.getName())) {
        // Takes the first target event with the flow's event name; if there is none, next() throws
        // NoSuchElementException.
        EventDefinition event = _target.findEventByName(flowDef.getEventName()).iterator().next();
        add(flowDef, "Adding new flow to cache: " + flowDef.getName() + " for event: " + flowDef.getEventName());
        // The event is recorded together with its flow, with a null message so no second trace
        // line is written.
        add(event, null);
      }
    }
 
    // detect deactivated or changed activities.
    for (ExecutableActivity ea : _cache.getActivities()) {
      Collection<ActivityDefinition> activities = _target.findActivityByName(ea.getName());
      if (activities.isEmpty()) { 
        delete(ea.getMetadata(), "Deleting unused activity from cache: " + ea.getName());
      } else {
        ActivityDefinition activity = activities.iterator().next();
        if (!jaxbBytesEqual(ea.getMetadata(), activity)) {
          // Changed activities go to both additions and updates, whereas changed resources and
          // global variables below go only to additions.
          update(activity, "Updating changed activity in cache: " + activity.getName());
        }
      }
    }

    // detect deactivated or changed resources.
    for (Resource resource : _cache.getResources()) {
      Collection<SystemResourceDefinitionType> resources = _target.findSystemResourceByName(resource.getName());
      if (resources.isEmpty()) {
        delete(resource.getMetadata(), "Deleting unused resource from cache: " + resource.getName());
      } else {
        SystemResourceDefinitionType res = resources.iterator().next();
        if (!jaxbBytesEqual(resource.getMetadata(), res)) {
          add(res, "Updating changed " + res.getType().name() + " resource in cache: " + res.getName());
        }
      }
    }

    // detect deactivated or changed global variables.
    for (GlobalVariable variable : _cache.getGlobalVariables()) {
      Collection<GlobalVariableDefinition> variables = _target.findGlobalVariableByName(variable.getName());
      if (variables.isEmpty()) {
        delete(variable.getMetadata(), "Deleting unused global variable from cache: " + variable.getName());
      } else {
        GlobalVariableDefinition gv = variables.iterator().next();
        if (!jaxbBytesEqual(variable.getMetadata(), gv)) {
          add(gv, "Updating changed global variable in cache: " + gv.getName());
        }
      }
    }

    // detect inactive or changed flows.
    for (FlowExecutionInterface flow : _cache.getFlows()) {
      Collection<FlowDefinition> flows = _target.findFlowByName(flow.getName());
      if (flows.isEmpty()) {
        // A cached flow is matched to the target by its flow name here, although the cache itself
        // keys flows by event name.
        delete(flow.getFlowMetadata(), "Deleting inactive flow from cache: " + flow.getName());
      } else {
        FlowDefinition flowDef = flows.iterator().next();
        Collection<EventDefinition> events = _target.findEventByName(flowDef.getEventName());
        // Fails with NoSuchElementException when the target has no event under the target flow's
        // event name.
        EventDefinition event = events.iterator().next();
        // A flow counts as changed when either its flow definition or its event definition
        // marshals to different bytes.
        if (!jaxbBytesEqual(flow.getFlowMetadata(), flowDef)
                || !jaxbBytesEqual(flow.getEventMetadata(), event)) {
          add(flowDef, "Updating changed flow/event in cache: " + flowDef.getName() + " for event: " + flowDef.getEventName());
          add(event, null);
          //Event name has changed. Delete flow with old event name.
          if (!flow.getFlowMetadata().getEventName().equals(flowDef.getEventName())) {
            // The cached flow's metadata, which still holds the old event name, goes into
            // deletions with no log message.
            delete(flow.getFlowMetadata(), null);
          }
        }
      }                
    }     
  }
  
  private void update(ManagedObjectType obj, String msg) {
    // Every update is also an addition; the updates set marks which additions came from a changed
    // cached activity.
    add(obj, msg);
    _updates.add(obj);              
  }
  
  private void add(ManagedObjectType obj, String msg) {
    // Duplicates are found by smart type and name, so the first object recorded under a name stays
    // and later ones with the same name are skipped.
    if (!_additions.contains(ManagedObjectFactory.managedObjectToSmartType(obj), obj.getName())) {
      if (null != msg) {
        _logger.trace(msg);
      }
      _additions.add(obj);
    }      
    // Set even when the object was already present, so a skipped duplicate still counts as a
    // change.
    _changesAvailable = true;
  }

  private void delete(ManagedObjectType obj, String msg) {
    // Same duplicate check as add, applied to the deletions set.
    if (!_deletions.contains(ManagedObjectFactory.managedObjectToSmartType(obj), obj.getName())) {
      if (null != msg) {
        _logger.trace(msg);
      }
      _deletions.add(obj);          
    }
    _changesAvailable = true;
  }
  
  /**
   * Compares by Java serialization rather than JAXB; the length check only short-cuts, since
   * Arrays.equals also compares lengths.
   */
  public static boolean bytesEqual(Object lhs, Object rhs) { 
    byte[] lhsBytes = makeBytes(lhs);
    byte[] rhsBytes = makeBytes(rhs);
    
    if (lhsBytes.length == rhsBytes.length) {
      return Arrays.equals(lhsBytes, rhsBytes);
    } else {
      return false;
    }
  }
  
  /** Convert object to byte array. **/
  public static byte[] makeBytes(Object obj) {
    try {
      ByteArrayOutputStream memOutputStream = new ByteArrayOutputStream();
      ObjectOutputStream serializer = new ObjectOutputStream(memOutputStream);
      // An object that is not Serializable makes writeObject throw NotSerializableException, an
      // IOException, which is rethrown below as an unchecked RuntimeException.
      serializer.writeObject(obj);
      serializer.flush();
      return memOutputStream.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException("Unable to Serialize", e);
    }
  }   
  
  /**
   * Used by every comparison in compute; both objects must be marshallable by the JAXB context,
   * otherwise jaxbMakeBytes throws.
   */
  private boolean jaxbBytesEqual(Object lhs, Object rhs) { 
    byte[] lhsBytes = jaxbMakeBytes(lhs);
    byte[] rhsBytes = jaxbMakeBytes(rhs);
    
    if (lhsBytes.length == rhsBytes.length) {
      return Arrays.equals(lhsBytes, rhsBytes);
    } else {
      return false;
    }
  }
  
  /** Marshal JAXB object to byte array. **/
  private byte[] jaxbMakeBytes(Object obj) {
    try {
      ByteArrayOutputStream memOutputStream = new ByteArrayOutputStream();
      // A marshalling failure is rethrown as a RuntimeException, which escapes compute and so the
      // constructor, leaving no ComputeDifferences object.
      _marshaller.marshal(obj, memOutputStream);
      return memOutputStream.toByteArray();
    } catch (JAXBException e) {
      throw new RuntimeException("Unable to Marshall JAXB object", e);
    }
  }  
 
}
