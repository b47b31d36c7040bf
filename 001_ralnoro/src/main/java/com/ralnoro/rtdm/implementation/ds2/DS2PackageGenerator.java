/*
 * Assembles the DS2 source that a batch run needs. The pieces are a fixed set of internal packages
 * read from classpath resources, a globals package, a package for each SAS or Code activity, and a
 * package for each flow, each package followed by a run statement. GeneratePackages builds that
 * text from the working set. GenerateBatchExecutionCode wraps such text in a PROC DS2 step,
 * followed by the event's execution code and QUIT. Flows are emitted depth-first, so sub-flow
 * packages are written before the flow that calls them. An event called as a sub-flow but handled
 * by no flow in the working set gets a stub package built from the repository's event definition.
 */
package com.ralnoro.rtdm.implementation.ds2;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.WorkingSetFactory;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2ActivityPublisher;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2ExecutionCodeEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FlowEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FlowStubEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2GlobalsPackageEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2SASDSCodeActivityPublisher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Has no fields; each call works only on its arguments and the builders it creates.
 */
public class DS2PackageGenerator {
	 /***
     * Gets a DS2 code string containing all ra libraries and packages required to perform batch execution of an event.
     * @param event The event to execute
     * @param packageCode DS2 packages required to execute all flows for this event and its sub-events
     * @return The generated code
     */
    public String GenerateBatchExecutionCode(EventDefinition event, String packageCode)
    {
        StringBuilder ds2_execution_batch_code = new StringBuilder();
        // The connection options of this PROC DS2 statement are fixed text; packageCode is placed
        // right after it, so the packages it defines are compiled in the same step before the
        // execution code below calls them.
        ds2_execution_batch_code
                .append("PROC DS2 conn='DRIVER=DS2;CONOPTS=(DRIVER=SQL;CONOPTS=(DRIVER=QDB;CATALOG=dsmdscat;SCHEMAS=(\"taptables\");DEFSCHEMA=\"taptables\";IDCASE=\"INSENSITIVE\";REFTYPE=\"VARCHAR\"))';\n")
            .append(packageCode + "\n");

        // The emitter appends to the same builder, so the execution code lands after the package
        // code and before QUIT.
        DS2ExecutionCodeEmitter execution_code_emitter = new DS2ExecutionCodeEmitter(ds2_execution_batch_code);
        execution_code_emitter.emitExecutionCode(event);
        
        ds2_execution_batch_code.append("QUIT;\n");

        return ds2_execution_batch_code.toString();
    }
    
    /**
     * Collects all generated package text into a fresh builder and returns it in a form that can
     * be passed as the packageCode argument of GenerateBatchExecutionCode.
     */
    public String GeneratePackages(WorkingSetFactory wsf, RDMRepositoryInterface repository, PrintWriter log)
    {
        StringBuilder packageCode = new StringBuilder();
        GeneratePackages(wsf, repository, log, packageCode);
        return packageCode.toString();
    }
    
    /**
     * Output order is fixed: internal packages, then the globals package, then activity packages,
     * then flow and stub packages.
     */
    private void GeneratePackages(WorkingSetFactory wsf, RDMRepositoryInterface repository, PrintWriter log, StringBuilder out) {
        WorkingSet ws = wsf.getWorkingSet();

        // Internal packages are appended in this listed order; addInternalPackage strips each
        // resource's own PROC DS2 line and first QUIT line, so the packages can sit inside the
        // single PROC DS2 step built by GenerateBatchExecutionCode.
        addInternalPackage("tap_logger.sas.orig", out);
        addInternalPackage("tap_hash.sas.orig", out);
        addInternalPackage("tap_utilities.sas.orig", out);
        addInternalPackage("tap_datatype.sas.orig", out);
        addInternalPackage("tap_datetime.sas.orig", out);
        addInternalPackage("tap_encoder.sas.orig", out);
        addInternalPackage("tap_tokenizer.sas.orig", out);
        addInternalPackage("tap_array.sas.orig", out);
        addInternalPackage("tap_table.sas.orig", out);
        addInternalPackage("tap_sqlstmt_cache.sas.orig", out);
        addInternalPackage("tap_sqltable.sas.orig", out);
        addInternalPackage("tap_gio.sas.orig", out);
        addInternalPackage("tap_in_context.sas.orig", out);
        addInternalPackage("tap_out_context.sas.orig", out);
        addInternalPackage("tap_context.sas.orig", out);
        addInternalPackage("tap_pkg_utilities.sas.orig", out);

        DS2GlobalsPackageEmitter translator = new DS2GlobalsPackageEmitter(out, ws);

        translator.translate();

        addRun(out);

        //write (Activity) packages
        for (ActivityDefinition act : ws.getActivities())
        {
            // The activity type picks the emitter: SAS activities are translated from their code
            // text, Code activities from the whole definition, GeneralIO activities produce
            // nothing, and any other type is only reported in the log.
            ActivityFactory.Type type = ActivityFactory.Type.getType(act);
            if (type == ActivityFactory.Type.SAS)
            {
                DS2ActivityPublisher ds2Publisher = new DS2ActivityPublisher(out);
                ds2Publisher.translate(act.getCode());
            }
            else if (type == ActivityFactory.Type.Code)
            {
                DS2SASDSCodeActivityPublisher publisher = new DS2SASDSCodeActivityPublisher(out);
                publisher.translate(act);
                addRun(out);
            }
            else if (type == ActivityFactory.Type.GeneralIO)
            {
                continue;
            }
            else
            {
                log.println("Error: Activity \"" + act.getName() + "\" is of type \"" + type + "\" which is currently not supported by the code generator. This will cause the flow packages that rely on the acitivity to fail to compile.");
            }
        }

        // Keyed by event name: if several flows handle the same event, only the last one in the
        // working set's list stays in the map and gets a package.
        Map<String, FlowDefinition> event_to_flow_map = new HashMap<String, FlowDefinition>();
        Set<String> stub_map = new HashSet<String>();

        for(FlowDefinition flow : ws.getFlows())
            event_to_flow_map.put(flow.getEventName(), flow);

        // Event names whose flow package or stub has already been written; this keeps a flowless
        // sub-event to one stub even when several flows call it.
        Set<String> processed_events = new HashSet<String>();
        // Each processFlow call removes at least the chosen flow from the map, plus any sub-flows
        // it reaches, so the loop drains the map; which flow starts each pass depends on HashMap
        // iteration order, not on the working set's order.
        while(!event_to_flow_map.isEmpty())
        {
            FlowDefinition flow = event_to_flow_map.values().iterator().next();

            processFlow(flow, repository, event_to_flow_map, stub_map, ws, log, out, processed_events);
        }

        // Flushes the warnings and errors written during generation; the log is left open for the
        // caller.
        log.flush();

    }

    /**
     * Handles each sub-flow call before emitting this flow's own package: a sub-event whose flow
     * is still in the map is processed recursively, a flowless sub-event with no earlier package
     * gets a stub, and an already processed event is skipped.
     */
    private void processFlow(FlowDefinition flow, RDMRepositoryInterface repository, Map<String, FlowDefinition> event_to_flow_map, Set<String> stub_set, WorkingSet ws, PrintWriter log, StringBuilder out, Set<String> processed_events)
    {
        //generate the stub packages
        for(SubFlowCallNodeType subflow : flow.getSubFlowCallNodes())
        {
            if(event_to_flow_map.containsKey(subflow.getEventName()))
            {
                processFlow(event_to_flow_map.get(subflow.getEventName()), repository, event_to_flow_map, stub_set, ws, log, out, processed_events);
            }
            else
            {
                // A sub-event whose flow was already emitted is no longer in the map but is in
                // processed_events, so it lands here and is skipped rather than stubbed.
                if(!processed_events.contains(subflow.getEventName()))
                {
                    String subEventName = subflow.getEventName();
                    log.println("Warning: No flow found that handles event \"" + subEventName + "\" called as a sub-flow in flow \"" + flow.getName() + "\". Creating package stub to handle event.");

                    // A stub needs the event definition; an event missing from the repository
                    // aborts the whole generation with an RTDMException.
                    EventDefinition event = repository.getEvent(subEventName);

                    if(event == null)
                        throw new RTDMException("Error: Could not locate Event \"" + subEventName + "\" in repository. Flow \"" + flow.getName() + "\" calls this event as a subflow call.");

                    DS2FlowStubEmitter translator = new DS2FlowStubEmitter(out, ws);

                    translator.translate(event);

                    addRun(out);

                    // Recorded so that later callers of the same sub-event reuse this stub.
                    processed_events.add(subEventName);
                }
            }
        }

        //generate the real flow package
        EventDefinition event = repository.getEvent(flow.getEventName());

        if(event == null)
            throw new RTDMException("Error: Could not locate Event \"" + flow.getEventName() + "\" in repository. Flow \"" + flow.getName() + "\" requires this event.");

        // Any failure inside the flow emitter is rethrown as an RTDMException that names the flow
        // and keeps the original exception as its cause.
        try
        {

            DS2FlowEmitter translator = new DS2FlowEmitter(out, ws);
            translator.translate(flow, event); //actually generate the package code

            addRun(out);
        }
        catch(Exception e)
        {
            throw new RTDMException("Error: Unable to generate ds2 package for flow \"" + flow.getName(), e);
        }

        // Removing the flow lets the outer loop and other recursive calls treat it as done; adding
        // its event name stops later sub-flow calls to it from producing a stub.
        event_to_flow_map.remove(flow.getEventName());
        processed_events.add(flow.getEventName());
    }

    private void addRun(StringBuilder out)
    {
        // Closes each emitted package definition with a run statement on its own line so PROC DS2
        // executes it.
        out.append("\nrun;\n");
    }

    /**
     * Copies a classpath resource under /SASCode/ into out line by line, dropping two lines: the
     * first line starting with "proc ds2" and the first line after it starting with "quit;" (both
     * tests on trimmed, lower-cased text). For example, the lines proc ds2;, package p;,
     * endpackage;, run; and quit; yield package p;, endpackage; and run;. If there is no proc ds2
     * line, the first loop consumes the whole file and nothing is dropped.
     */
    private void addInternalPackage(String fileName, StringBuilder out)
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(DS2PackageGenerator.class.getResourceAsStream("/SASCode/" + fileName)));

            // Extract everything up to the "proc ds2" command
            String line = in.readLine();
            while(line != null)
            {
                if(line.trim().toLowerCase().startsWith("proc ds2"))
                {
                    line = in.readLine(); //skip processing the line and read the next one.
                    break;
                }
                out.append(line + "\n");
                line = in.readLine();
            }

            // Extract everything up to the (next) first bare-statement "quit;" command

            //if the line currently contains "quit;" (with or without leading/trailing whitespace)
            //then skip this line
            while(line != null)
            {
                // Matching on the trimmed, lower-cased line start means QUIT; or an indented quit;
                // also counts, but a line with other text before quit; does not.
                if(line.trim().toLowerCase().startsWith("quit;"))
                {
                    line = in.readLine(); //skip processing the line and read the next one.
                    break;
                }
                out.append(line + "\n");
                line = in.readLine();
            }

            // Extract everything after the first bare-statement "quit;" command
            while(line != null)
            {
                out.append(line + "\n");
                line = in.readLine();
            }
        }
        catch (IOException e)
        {
            // Read failures are rethrown as RTDMException, which callers here do not have to
            // declare.
            throw new RTDMException(e);
        }
    }
}
