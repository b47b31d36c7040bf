package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;

import java.util.Collection;

/**
 * A composite working set which, given a base, addend
 * and subtrahend, a find and getAll call with first delegate 
 * to base, then add the addend and remove the subtrahend.
 * 
 *
 */
public class CompositeWorkingSet extends AbstractWorkingSet {
    
    protected final WorkingSet _base;
    protected final WorkingSet _addend;
    protected final WorkingSet _subtrahend;

    /**
     * Construct a new Composite WorkingSet 
     *
     * @param name The name of the working set
     * @param base The base working set - when doing 
     *        a find or getAll call this set is called first.
     * @param addend The addend working set - when doing
     *        a find or getAll call this set is called 
     *        and the results are added to the base working set.
     * @param subtrahend The subtrahend working set - when
     *        doing a find or getAll call this set is called
     *        and the results are removed from the base working
     *        set.
     */
    public CompositeWorkingSet(String name, WorkingSet base, WorkingSet addend, WorkingSet subtrahend) {
        super(name);
        _base = base;
        _addend = addend;
        _subtrahend = subtrahend;
    }
    
    /**
     * Constructor which merely composites the base and addend
     * working sets by calling: 
     * {@link #CompositeWorkingSet(String, WorkingSet, WorkingSet, WorkingSet)}
     * with a completely empty working set.
     * 
     * @param name The name of the working set
     * @param base The base working set - when doing 
     *        a find or getAll call this set is called first.
     * @param addend The addend working set - when doing
     *        a find or getAll call this set is called 
     *        and the results are added to the base working set.
     */
    public CompositeWorkingSet(String name, WorkingSet base, WorkingSet addend) {
        // The subtrahend is a new empty in-memory set, so nothing is subtracted and the result is
        // base plus addend.
        this(name, base, addend, new InMemoryWorkingSet(RB.getStringResource("CompositeWorkingSet.empty.txt")));
    }
    
    @Override
    public Collection<SystemResourceDefinitionType> getSystemResources() {
        // The collections from the three sets are wrapped, not copied, each time this is called.
        return new SubtractiveCollection<SystemResourceDefinitionType>(
                new RTDMCompositeCollection<SystemResourceDefinitionType>(_base.getSystemResources(), _addend.getSystemResources()), 
                _subtrahend.getSystemResources());
    }

    @Override
    public Collection<SystemResourceDefinitionType> findSystemResourceByName(String name) {
        // Each of the three sets is searched by the same name before subtraction, so matching
        // rules come from those sets.
        return new SubtractiveCollection<SystemResourceDefinitionType>(
                new RTDMCompositeCollection<SystemResourceDefinitionType>(
                        _base.findSystemResourceByName(name), 
                        _addend.findSystemResourceByName(name)), 
                        _subtrahend.findSystemResourceByName(name));
    }

    @Override
    public Collection<ActivityDefinition> getActivities() {
        return new SubtractiveCollection<ActivityDefinition>(
                new RTDMCompositeCollection<ActivityDefinition>(_base.getActivities(), _addend.getActivities()), 
                _subtrahend.getActivities());
    }

    @Override
    public Collection<ActivityDefinition> findActivityByName(String name) {
        return new SubtractiveCollection<ActivityDefinition>(
                new RTDMCompositeCollection<ActivityDefinition>(
                        _base.findActivityByName(name), 
                        _addend.findActivityByName(name)), 
                _subtrahend.findActivityByName(name));
    }

    @Override
    public Collection<EventDefinition> getEvents() {
        return new SubtractiveCollection<EventDefinition>(
                new RTDMCompositeCollection<EventDefinition>(_base.getEvents(), _addend.getEvents()), 
                _subtrahend.getEvents());
    }

    @Override
    public Collection<EventDefinition> findEventByName(String name) {
        return new SubtractiveCollection<EventDefinition>(
                new RTDMCompositeCollection<EventDefinition>(
                        _base.findEventByName(name), 
                        _addend.findEventByName(name)), 
                _subtrahend.findEventByName(name));
    }

    @Override
    public Collection<GlobalVariableDefinition> getGlobalVariables() {
        return new SubtractiveCollection<GlobalVariableDefinition>(
                new RTDMCompositeCollection<GlobalVariableDefinition>(_base.getGlobalVariables(), _addend.getGlobalVariables()), 
                _subtrahend.getGlobalVariables());
    }

    @Override
    public Collection<GlobalVariableDefinition> findGlobalVariableByName(String name) {
        return new SubtractiveCollection<GlobalVariableDefinition>(
                new RTDMCompositeCollection<GlobalVariableDefinition>(
                        _base.findGlobalVariableByName(name), 
                        _addend.findGlobalVariableByName(name)), 
                _subtrahend.findGlobalVariableByName(name));
    }

    @Override
    public Collection<FlowDefinition> getFlows() {
        return new SubtractiveCollection<FlowDefinition>(
                new RTDMCompositeCollection<FlowDefinition>(_base.getFlows(), _addend.getFlows()), 
                _subtrahend.getFlows());
    }

    @Override
    public Collection<FlowDefinition> findFlowByName(String name) {
        return new SubtractiveCollection<FlowDefinition>(
                new RTDMCompositeCollection<FlowDefinition>(
                        _base.findFlowByName(name), 
                        _addend.findFlowByName(name)), 
                _subtrahend.findFlowByName(name));
    }

    /**
     * The subtrahend's own matches for this event name are removed, not every flow in the
     * subtrahend.
     */
    @Override
    public Collection<FlowDefinition> findFlowByCallingEventName(String name) {
        return new SubtractiveCollection<FlowDefinition>(
                new RTDMCompositeCollection<FlowDefinition>(
                        _base.findFlowByCallingEventName(name), 
                        _addend.findFlowByCallingEventName(name)), 
                _subtrahend.findFlowByCallingEventName(name));
    }

    @Override
    public Collection<FlowDefinition> findFlowByCalledEventName(String name) {
        return new SubtractiveCollection<FlowDefinition>(
                new RTDMCompositeCollection<FlowDefinition>(
                        _base.findFlowByCalledEventName(name), 
                        _addend.findFlowByCalledEventName(name)), 
                _subtrahend.findFlowByCalledEventName(name));
    }

    @Override
    public Collection<FlowDefinition> findFlowByActivityName(String name) {
        return new SubtractiveCollection<FlowDefinition>(
                new RTDMCompositeCollection<FlowDefinition>(
                        _base.findFlowByActivityName(name), 
                        _addend.findFlowByActivityName(name)), 
                _subtrahend.findFlowByActivityName(name));
    }

    @Override
    public Collection<ActivityDefinition> findActivityBySystemResourceName(String name) {
        return new SubtractiveCollection<ActivityDefinition>(
                new RTDMCompositeCollection<ActivityDefinition>(
                        _base.findActivityBySystemResourceName(name), 
                        _addend.findActivityBySystemResourceName(name)), 
                _subtrahend.findActivityBySystemResourceName(name));
    }

    @Override
    public Collection<FlowDefinition> findFlowByGlobalVariableName(String name) {
        return new SubtractiveCollection<FlowDefinition>(
                new RTDMCompositeCollection<FlowDefinition>(
                        _base.findFlowByGlobalVariableName(name), 
                        _addend.findFlowByGlobalVariableName(name)), 
                _subtrahend.findFlowByGlobalVariableName(name));
    }

}
