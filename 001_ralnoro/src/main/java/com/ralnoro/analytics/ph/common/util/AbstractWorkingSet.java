/*
 * Base for WorkingSet types in which every add and remove method throws
 * UnsupportedOperationException unless a subclass overrides it. The find and get methods are left
 * to subclasses, and contains turns an RDMSmartType and a name into a call to the matching find
 * method. merge and add are built on top of contains and the add methods. So in a subclass that
 * keeps the throwing add methods, add always throws, and merge throws as soon as the source holds
 * a name this set lacks.
 */
package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.Collection;
import java.util.Collections;

/**
 * An abstract implementation of WorkingSet
 * 
 *
 */
public abstract class AbstractWorkingSet implements WorkingSet {

    /**
     * Set once by the constructor and returned as is by getName; the constructor does not check
     * it, so it may be null.
     */
    private final String _name;

    /**
     * Construct an abstract working set.
     * 
     * @param name The name of this working set
     */
    public AbstractWorkingSet(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /**
     * This method and every add and remove method after it throw by default, so a subclass that
     * stores items must override each one it supports.
     */
    @Override
    public WorkingSet addSystemResource(SystemResourceDefinitionType systemResource) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet addActivity(ActivityDefinition activity) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet addEvent(EventDefinition event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet addGlobalVariable(GlobalVariableDefinition globalVariable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet addFlow(FlowDefinition flow) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeSystemResource(SystemResourceDefinitionType systemResource) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeActivity(ActivityDefinition activity) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeEvent(EventDefinition event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeGlobalVariable(GlobalVariableDefinition globalVariable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeFlow(FlowDefinition flow) {
        throw new UnsupportedOperationException();
    }

    /**
     * The bulk removers also throw by default; removeAll does not call the per-kind removers.
     */
    @Override
    public WorkingSet removeAll() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeSystemResources() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeActivities() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeEvents() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeGlobalVariables() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WorkingSet removeFlows() {
        throw new UnsupportedOperationException();
    }

    /**
     * Merge the source working set into this working set.
     * 
     * @param source The working set to copy items from if
     *          this does not have the objects already.
     */
    public void merge(WorkingSet source) {

        // Kinds are merged in a fixed order: resources, activities, events, variables, then flows.
        // If an add throws partway through, items already added stay. A match is by name alone, so
        // on a collision the item already in this set is kept. For example, if this set has
        // activity "A" and the source has "A" and "B", only "B" is added.
        for (SystemResourceDefinitionType resource : source.getSystemResources()) {
            if (!this.contains(RDMSmartType.RESOURCE, resource.getName())) {
                this.addSystemResource(resource);
            }
        }
        for (ActivityDefinition activity : source.getActivities()) {
            if (!this.contains(RDMSmartType.ACTIVITY, activity.getName())) {
                this.addActivity(activity);
            }
        }
        for (EventDefinition event: source.getEvents()) {
            if (!this.contains(RDMSmartType.EVENT, event.getName())) {
                this.addEvent(event);
            }
        }
        for (GlobalVariableDefinition variable: source.getGlobalVariables()) {
            if (!this.contains(RDMSmartType.VARIABLE, variable.getName())) {
                this.addGlobalVariable(variable);
            }
        }
        for (FlowDefinition flow: source.getFlows()) {
            if (!this.contains(RDMSmartType.FLOW, flow.getName())) {
                this.addFlow(flow);
            }
        }
    }

    /**
     * Lets subclass find and get methods return an empty list rather than null, which contains
     * relies on when it calls isEmpty. The empty list cannot be modified.
     */
    protected <T> Collection<T> returnEmptyForNull(Collection<T> col) {
        return  (col != null) ? col : Collections.<T>emptyList();
    }
    
    @Override
    public boolean add(ManagedObjectType obj) {
        
        // Tests run in this order, and the first instanceof match wins. A null obj matches none of
        // them and so ends in IllegalArgumentException.
        if (obj instanceof ActivityDefinition) {
            addActivity((ActivityDefinition)obj);
        } else if (obj instanceof EventDefinition) {
            addEvent((EventDefinition)obj);
        } else if (obj instanceof FlowDefinition) {
            addFlow((FlowDefinition)obj);
        } else if (obj instanceof GlobalVariableDefinition) {
            addGlobalVariable((GlobalVariableDefinition)obj);
        } else if (obj instanceof SystemResourceDefinitionType) {
            addSystemResource((SystemResourceDefinitionType)obj);
        } else {
            throw new IllegalArgumentException();
        }
        // True whenever the chosen add method returns without throwing; its returned WorkingSet is
        // ignored.
        return true;
    }
    
    @Override
    public boolean contains(RDMSmartType type, String name) {
        // A null type, or any RDMSmartType other than these five, fails every == test and throws
        // IllegalArgumentException.
        Collection<? extends ManagedObjectType> foundValues = null;
        if (type == RDMSmartType.ACTIVITY) {
            foundValues = findActivityByName(name); 
        } else if (type == RDMSmartType.EVENT) {
            foundValues = findEventByName(name); 
        } else if (type == RDMSmartType.FLOW) {
            foundValues = findFlowByName(name); 
        } else if (type == RDMSmartType.VARIABLE) {
            foundValues = findGlobalVariableByName(name); 
        } else if (type == RDMSmartType.RESOURCE) {
            foundValues = findSystemResourceByName(name); 
        } else {
            throw new IllegalArgumentException();
        }
        // A find method that returns null would cause a NullPointerException here. Several matches
        // for one name still give true.
        return !foundValues.isEmpty();
    }

}
