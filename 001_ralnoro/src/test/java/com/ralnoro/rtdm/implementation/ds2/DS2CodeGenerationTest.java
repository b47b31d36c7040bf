/*
 * Checks the DS2 text produced from a working set of test artifacts built by DS2Artifacts: one
 * flow emitted as a package, an event stub, the globals package, activity packages, and the whole
 * program with its batch wrapper from DS2PackageGenerator. Output is squeezed so any run of
 * whitespace becomes one space, then expected fragments are found with indexOf. Comparing the
 * positions returned checks the order of sections. JUnit makes a new instance per test, so changes
 * a test makes to a flow or to the globals stay within that test.
 */
package com.ralnoro.rtdm.implementation.ds2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2ActivityPublisher;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FlowEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FlowStubEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2GlobalsPackageEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2SASDSCodeActivityPublisher;
import com.ralnoro.rtdm.implementation.ds2codegenerator.FlowToDS2Translator;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/** DS2 text for flows, stubs, globals and activities, and the whole program GeneratePackages writes. */
class DS2CodeGenerationTest {
	private final WorkingSet ws = DS2Artifacts.workingSet("Quote", "Audit", "QuoteFlow", "AuditFlow", "Rates", "Threshold",
			"Lib", "FedServer", "Pricing");

	/**
	 * For example, "END;\n    ELSE" becomes "END; ELSE", so line breaks and indentation never
	 * affect a match.
	 */
	private static String squeeze(CharSequence code) {
		return code.toString().replaceAll("\\s+", " ");
	}

	/**
	 * Fails with the missing fragment in the message; otherwise returns its first position for
	 * order checks.
	 */
	private static int at(String code, String part) {
		int index = code.indexOf(part);
		assertTrue(index >= 0, "missing: " + part);
		return index;
	}

	/**
	 * Takes the first event of that name; if there is none, next() throws and the test fails.
	 */
	private EventDefinition event(String name) {
		return ws.findEventByName(name).iterator().next();
	}

	@Test
	void aFlowBecomesOnePackageWithAGotoBlockPerNode() {
		FlowDefinition flow = ws.findFlowByName("QuoteFlow").iterator().next();
		// Adds a mode=fast property to the first activity node, so its passing into the context
		// can be checked below.
		PropertyType mode = new ObjectFactory().createPropertyType();
		mode.setName("mode");
		mode.setValue("fast");
		flow.getActivityMethodCallNodes().get(0).getProperties().add(mode);
		StringBuilder out = new StringBuilder();
		// Translated for the Quote event, so the package takes the event's name, not the flow's.
		new DS2FlowEmitter(out, ws).translate(flow, event("Quote"));
		String code = squeeze(out);

		at(code, "PACKAGE \"Quote\" /overwrite=yes;");
		// The activity package Rates is created with "()", while Audit, which another flow
		// handles, is only declared.
		at(code, "DCL PACKAGE \"Rates\" \"node_a_Rates\"(); DCL PACKAGE \"Audit\" \"node_f_Audit\";");
		// node methods, then the DS2 entry, then the mid-tier entry with the two context parameters
		int ds2Event = at(code, "METHOD onDS2Event( VARCHAR(32767) \"_request_customerId\", DOUBLE \"_request_amount\", "
				+ "IN_OUT VARCHAR \"_reply_offer\", IN_OUT BIGINT \"_reply_approved\", IN_OUT BIGINT \"_reply_score\", IN_OUT PACKAGE tap_context _context );");
		// Node methods come first, then the DS2 entry, then the mid-tier entry, whose last two
		// parameters carry the wire context.
		assertTrue(at(code, "METHOD \"_fn_Decide\"( PACKAGE tap_context _context );") < ds2Event);
		assertTrue(ds2Event < at(code, "VARCHAR(32767) \"_wire_inContext\", IN_OUT VARCHAR \"_wire_outContext\" );"));
		// A global is read through its getter on the globals package.
		at(code, "\"threshold\" = _tapGlobals.\"get_Threshold\"();");
		at(code, "goto \"_lbl_Start\";");
		// the assignment node and the code node in the expression language, translated
		at(code, "\"_lbl_Score\": \"score\" = ( ( \"amount\" * 2 ) + \"threshold\" );");
		at(code, "IF ( \"score\" > 100 ) THEN DO ; \"approved\" = 1; END ; ELSE DO ; \"approved\" = 0; END ; \"offer\" = 'gold' || \"customerId\";");
		// transitions: the first rule that holds
		at(code, "IF (\"approved\") THEN DO; goto \"_lbl_Rate\"; END; ELSE IF (^ ( \"approved\" )) THEN DO; goto \"_lbl_Answer\"; END;");
		// a node property goes to the context by name, as a string
		at(code, "_context.propertySet('mode', 'fast');");
		at(code, "\"node_a_Rates\".\"rate\"(\"amount\" /* => \"amount\" */, \"rate\" /* => \"rate\" */);");
		// The call into the Audit package passes null where that event's reply parameter goes.
		at(code, "\"node_f_Audit\".onDS2Event(\"customerId\", null, _context);");
		// Each visited node adds to a hit counter keyed by the quoted flow and node names.
		at(code, "_context.hitCountersAdd('\"QuoteFlow\"', '\"Answer\"');");
		at(code, "\"_reply_offer\" = \"offer\"; \"_reply_approved\" = \"approved\"; \"_reply_score\" = \"score\"; goto functionExit;");
		// The mid-tier entry decodes the incoming context, seeds the outgoing one from it, and
		// only then builds the context object the nodes use.
		at(code, "inContext.decode(\"_wire_inContext\"); outContext.initialize(inContext); _context = _NEW_ tap_context(inContext,outContext);");
		at(code, "\"_wire_outContext\" = outContext.encode();");
		assertTrue(code.trim().endsWith("ENDPACKAGE;"));

		StringBuilder byName = new StringBuilder();
		// Translating by event name with a null second argument still gives a full package, with
		// the mid-tier entry a stub lacks.
		new FlowToDS2Translator(ws, null).translateFlow("Audit", byName);
		at(squeeze(byName), "PACKAGE \"Audit\" /overwrite=yes;");
		at(squeeze(byName), "METHOD onMidtierEvent(");
	}

	@Test
	void aStubHasTheEventSignaturesOnly() {
		StringBuilder out = new StringBuilder();
		new DS2FlowStubEmitter(out, ws).translate(event("Audit"));
		String code = squeeze(out);
		at(code, "PACKAGE \"Audit\" /overwrite=yes;");
		at(code, "METHOD onDS2Event( VARCHAR(32767) \"_request_customerId\", IN_OUT BIGINT \"_reply_logged\", IN_OUT PACKAGE tap_context _context ); END;");
		assertFalse(code.contains("onMidtierEvent"));
	}

	@Test
	void theGlobalsPackageHoldsTheValuesAndTheLibrarySchemas() {
		// A DATETIME global set by datenew is added to this test's working set beside Threshold.
		GlobalVariableDefinition opened = new ObjectFactory().createGlobalVariableDefinition();
		opened.setName("Opened");
		opened.setType(DataTypes.DATETIME);
		opened.getValues().add("datenew('01jan2020:00:00:00'dt)");
		ws.addGlobalVariable(opened);
		StringBuilder out = new StringBuilder();
		new DS2GlobalsPackageEmitter(out, ws).translate();
		String code = squeeze(out);
		at(code, "PACKAGE tap_globals /overwrite=yes;");
		at(code, "DCL BIGINT \"_Threshold\";");
		at(code, "\"_Threshold\" = 10;");
		// The library resource Lib is stored under its upper-case schema name LIB and added to the
		// lookup hash.
		at(code, "_libResourceName = 'Lib'; _libSchemaName = 'LIB'; _libToSchemaNameHash.add();");
		at(code, "METHOD \"get_Threshold\"( ) RETURNS BIGINT; RETURN \"_Threshold\"; END;");
		// a datetime made by datenew outlives the constructor, as a literal's does, and the package has no context for a zone
		at(code, "DCL PACKAGE TAP_DATETIME \"_Opened\"(); DCL BIGINT \"_Threshold\"; METHOD tap_globals( ); \"_Opened\" = _NEW_ [this] TAP_DATETIME('01JAN2020:00:00:00');");
	}

	@Test
	void activitiesBecomePackages() {
		StringBuilder ds2 = new StringBuilder();
		// This publisher works from the activity's raw code, while the one for Rates takes the
		// whole definition.
		new DS2ActivityPublisher(ds2).translate(ws.findActivityByName("Pricing").iterator().next().getCode());
		String code = squeeze(ds2);
		// the user's package, with a wrapper taking the INT as the BIGINT the engine sends, before endpackage
		int original = at(code, "package Pricing /overwrite=yes; method price(double amount, int units, in_out double total, in_out varchar(10) band);");
		int wrapper = at(code, "METHOD \"price\"( DOUBLE \"amount\", BIGINT \"_wire__request_units\", IN_OUT DOUBLE \"total\", IN_OUT VARCHAR \"band\" );");
		// The BIGINT value from the wire is copied into the INT variable before the user's method
		// is called.
		at(code, "\"units\" = \"_wire__request_units\";");
		at(code, "\"price\"(\"amount\", \"units\", \"total\", \"band\"); END;");
		assertTrue(original < wrapper && wrapper < at(code, "endpackage;"));

		StringBuilder sasds = new StringBuilder();
		new DS2SASDSCodeActivityPublisher(sasds).translate(ws.findActivityByName("Rates").iterator().next());
		code = squeeze(sasds);
		at(code, "PACKAGE \"Rates\" /overwrite=yes;");
		at(code, "METHOD \"rate\"( DOUBLE \"amount\", IN_OUT DOUBLE \"rate\"); \"rate\" = ( \"amount\" / 10 ); END;");
	}

	@Test
	void theProgramHasTheLibraryThenGlobalsActivitiesAndFlowsSubFlowsFirst() {
		// No AuditFlow or Pricing here, so Audit must be stubbed and no user-coded activity is
		// published.
		WorkingSet flows = DS2Artifacts.workingSet("Quote", "Audit", "QuoteFlow", "Rates", "Threshold", "Lib", "FedServer");
		StringWriter log = new StringWriter();
		DS2PackageGenerator generator = new DS2PackageGenerator();
		String code = generator.GeneratePackages(DS2Artifacts.factory(flows), DS2Artifacts.repository(flows), new PrintWriter(log));

		int library = at(code, "package tap_logger /overwrite=yes;");
		int lastLibrary = at(code, "package tap_pkg_utilities /overwrite=yes;");
		// The program itself has no PROC DS2 or quit; only the batch code below wraps it.
		assertFalse(code.toLowerCase().contains("proc ds2"));
		assertFalse(code.contains("quit;"));
		int globals = at(code, "PACKAGE tap_globals /overwrite=yes;");
		int rates = at(code, "PACKAGE \"Rates\" /overwrite=yes;");
		int audit = at(code, "PACKAGE \"Audit\" /overwrite=yes;");
		int quote = at(code, "PACKAGE \"Quote\" /overwrite=yes;");
		// Library packages first, then globals, the activity, and Audit before Quote, whose flow
		// calls Audit.
		assertTrue(library < lastLibrary && lastLibrary < globals && globals < rates && rates < audit && audit < quote);
		// Audit has no flow here: a stub, and a warning
		assertTrue(log.toString().contains("No flow found that handles event \"Audit\""), log.toString());
		assertFalse(squeeze(code.substring(audit, quote)).contains("onMidtierEvent"));

		// The batch code wraps the program, so the part after it is the step that runs the flow.
		String batch = generator.GenerateBatchExecutionCode(event("Quote"), code);
		assertTrue(batch.startsWith("PROC DS2 conn='DRIVER=DS2;"));
		assertTrue(batch.trim().endsWith("QUIT;"));
		String execution = squeeze(batch.substring(batch.indexOf(code) + code.length()));
		assertTrue(at(execution, "DATA _null_;") < at(execution, "from &ds_input_table};"));
		// The flow's replies go into variables named with an _o_ prefix, in the same order as the
		// DS2 entry's parameters.
		at(execution, "_execute_flow.onDS2Event( \"customerId\", \"amount\", \"_o_offer\", \"_o_approved\", \"_o_score\", _context );");
		at(execution, "%TSLIT(&ds_output_table)");
		at(execution, "\"Quote\"");
		at(execution, "ENDDATA;");
	}
}
