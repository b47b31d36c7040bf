/*
 * Writes a complete DS2 DATA _null_ program that runs one event's decision flow for every row of
 * the input table. emitExecutionCode first replaces the event with the copy produced by
 * MetadataTransformer. It then emits, in output order, the declarations, an init method that
 * builds the stats hash and the SQL insert statements, and a run method. The run method reads a
 * row, decodes datetimes, calls the flow, encodes datetimes, tallies node hit counts and inserts a
 * response row. A term method follows, which writes one stats row per flow node. Because the write
 * calls produce the program text in sequence, reordering them reorders the generated DS2.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("nls")
public class DS2ExecutionCodeEmitter extends DS2FormattedWriter {

	// private declarations
	private static final String RESPONSE_SQLSTMT_NAME = "_response_insert_stmt";
	/**
	 * Several of these names also appear literally inside hand-written statement strings below
	 * (_stats_insert_stmt, _response_insert_stmt, _hit_counts_tbl, _context), so changing a
	 * constant also requires editing those strings.
	 */
	private static final String STATS_SQLSTMT_NAME = "_stats_insert_stmt";
	private static final String VAR_STATS_HASH = "_stats_hash";
	private static final String VAR_STATS_HITER = "_stats_hiter";
	private static final String VAR_IN_CONTEXT_NAME = "_in_context";
	private static final String VAR_OUT_CONTEXT_NAME = "_out_context";
	private static final String VAR_CONTEXT_NAME = "_context";
	private static final String VAR_FLOW = "_execute_flow";
	private static final String VAR_HIT_COUNTS_TABLE = "_hit_counts_tbl";
	private static final String VAR_INDEX = "_index";
	private static final String VAR_RC = "_return_code";

	private static final String VAR_CURTIME = "_curtime";

	// produces the modified copy of the event used for code generation
	private MetadataTransformer _transformer = new MetadataTransformer();
	
	public DS2ExecutionCodeEmitter(StringBuilder out) {
		super(out);
	}
	
	/**
	 * Each of these three helpers joins a fixed prefix and the parameter name through
	 * DelimitedStringBuilder.delimit. This gives separate names for the input datetime package,
	 * the output datetime package and the output variable of the same parameter.
	 */
	private static String getInputDateTimeParameterName(String name) {
		String _PREFIX = "_idt";
		return DelimitedStringBuilder.delimit(new String[] {_PREFIX, name});
	}
	
	private static String getOutputDateTimeParameterName(String name) {
		String _PREFIX = "_odt";
		return DelimitedStringBuilder.delimit(new String[] {_PREFIX, name});
	}
	
	private static String getOutputPrefixParameterName(String name) {
		String _PREFIX = "_o_";
		return DelimitedStringBuilder.delimit(new String[] {_PREFIX, name});
	}

	public void emitExecutionCode(EventDefinition event) {
		
		// Every name and variable read below comes from the transformed copy rather than from the
		// argument passed in.
		event = _transformer.getModifiedCopy(event);

		writeComment("\nDecision Services Generated Code\n"
				+ "This data null statement executes the "
				+ event.getName() + " event.\n");

		// The indent opened here is matched by the undent before ENDDATA at the end of this
		// method.
		writeStatement("DATA _null_");
		indent();

		writeNewline();

		writeNewline();
		writeInlineComment("Retain the batch_job_id between run loops");
		// retain is needed because init assigns batch_job_id only once, and the value must survive
		// each pass of run.
		writeStatement("retain batch_job_id");

		writeNewline();
		writeNewline();

		writeInlineComment("Retain the ds_stats_table between run loops");
		writeStatement("retain ds_stats_table");

		writeNewline();
		writeNewline();
		writeInlineComment("Required Decision Services Variables");
		writeDeclaration(DataTypeMapping.STRING, "batch_job_id");
		writeDeclaration(DataTypeMapping.STRING, "ds_stats_table");
		writeDeclaration(DataTypeMapping.STRING, "correlation_id");

		writeDeclaration(DataTypeMapping.STRING, "status_cd");

		writeDeclaration(DataTypeMapping.STRING, "flow_node_nm");
		writeDeclaration(DataTypeMapping.FLOAT, "timestamp_dttm");
		writeDeclaration(DataTypeMapping.INT, "hits_cnt");

		writePackageDeclaration("tap_in_context", DS2Emitter.PackageLocation.DEFAULT, VAR_IN_CONTEXT_NAME, new String[] {});
		writePackageDeclaration("tap_out_context", DS2Emitter.PackageLocation.DEFAULT, VAR_OUT_CONTEXT_NAME, new String[] {});
		// tap_context receives the in and out contexts as constructor arguments, so it is declared
		// after both of them.
		writePackageDeclaration("tap_context", DS2Emitter.PackageLocation.DEFAULT, VAR_CONTEXT_NAME, new String[] {
				VAR_IN_CONTEXT_NAME, VAR_OUT_CONTEXT_NAME });
		writePackageDeclaration("tap_hash", DS2Emitter.PackageLocation.DEFAULT, VAR_STATS_HASH, new String[] {});
		// The two sqlstmt packages get no arguments here; init creates them with _new_ once the
		// table names from the macro variables are available.
		writePackageDeclaration("sqlstmt", DS2Emitter.PackageLocation.DEFAULT, RESPONSE_SQLSTMT_NAME, null);
		writePackageDeclaration("sqlstmt", DS2Emitter.PackageLocation.DEFAULT, STATS_SQLSTMT_NAME, null);

		writePackageDeclaration("tap_sqltable", DS2Emitter.PackageLocation.DEFAULT, VAR_HIT_COUNTS_TABLE, null);
		writeDeclaration(DataTypeMapping.INT, VAR_INDEX);
		writeDeclaration(DataTypeMapping.INT, VAR_RC);

		// generate variable declarations for the flow and any DateTime variables
		// that
		// need to be encoded
		// also the temporary output variables for each output
		writeNewline(2);
		writeInlineComment("Create flow package");
		writePackageDeclaration(event.getName(), DS2Emitter.PackageLocation.EVENT, VAR_FLOW, new String[] {});

		writeNewline(2);
		writeInlineComment("Create datetime packages for any in/out datetime variables");
		// One tap_datetime package is declared per DATETIME variable, for example a request
		// variable d gets the _idt-prefixed name and a reply variable d gets the _odt-prefixed
		// name.
		for (ParameterDefinitionType parm : event.getRequestMessage().getVariables()) {
			if (parm.getType() == DataTypes.DATETIME) {
				writePackageDeclaration("tap_datetime", DS2Emitter.PackageLocation.DEFAULT,
						DS2ExecutionCodeEmitter.getInputDateTimeParameterName(parm.getName()), new String[0]);
			}
		}
		for (ParameterDefinitionType parm : event.getReplyMessage().getVariables()) {
			if (parm.getType() == DataTypes.DATETIME) {
				writePackageDeclaration("tap_datetime", DS2Emitter.PackageLocation.DEFAULT,
						DS2ExecutionCodeEmitter.getOutputDateTimeParameterName(parm.getName()), new String[0]);
			}
		}

		// declare input variables
		writeNewline(2);
		writeInlineComment("Declare request parameters");

		for (ParameterDefinitionType parm : event.getRequestMessage().getVariables()) {
			// getMapping declares DATETIME variables as FLOAT, so the raw column holds a number
			// that the matching tap_datetime package decodes in run.
			writeDeclaration(getMapping(parm.getType(), parm.isArray()), parm.getName());
		}

		// declare output variables
		writeNewline();
		writeNewline();
		writeInlineComment("Declare response parameters");
		// Reply variables are declared under _o_-prefixed names; the response insert uses the
		// plain names as columns and binds the prefixed variables as values.
		for (ParameterDefinitionType parm : event.getReplyMessage().getVariables()) {
			writeDeclaration(getMapping(parm.getType(), parm.isArray()),
					DS2ExecutionCodeEmitter.getOutputPrefixParameterName(parm.getName()));
		}

		// The INIT Method method is invoked when the package is instantiated.
		// no return value
		writeComment("The init method is called once when the package is first instantiated.\n"
				+ "Initializiation work is done here.\n");
		writeMethodHeader("init");

		writeNewline();
		writeNewline();
		writeInlineComment("retrieve the ds_batch_job_id from the macro variable, this is retained between run loops");
		writeAssignment("batch_job_id", "%TSLIT(&ds_batch_job_id)");
		writeNewline();
		writeNewline();
		writeInlineComment("retrieve the ds_stats_table from the macro variable, this is retained between run loops");
		writeAssignment("ds_stats_table", "%TSLIT(&ds_stats_table)");
		writeNewline();
		writeNewline();
		writeInlineComment("Only setup the stats table if the stats table name has a value");
		writeNewline();
		// When ds_stats_table is blank, the stats hash and its insert statement are not set up,
		// and hit counting is switched off on the input context; run and term guard their stats
		// code with the same condition.
		writeIfBegin("ds_stats_table NE ''");
		writeBlockBegin();

		writeNewline(2);
		writeInlineComment("setup stats hash object");
		// The hash is keyed by flow_node_nm, and its data fields are the four columns bound by the
		// stats insert built just below.
		writeMethodCall(VAR_STATS_HASH, "DEFINEKEY", new String[] { "'flow_node_nm'" });
		writeMethodCall(VAR_STATS_HASH, "DEFINEDATA", new String[] { "'flow_node_nm'" });
		writeMethodCall(VAR_STATS_HASH, "DEFINEDATA", new String[] { "'batch_job_id'" });
		writeMethodCall(VAR_STATS_HASH, "DEFINEDATA", new String[] { "'hits_cnt'" });
		writeMethodCall(VAR_STATS_HASH, "DEFINEDATA", new String[] { "'timestamp_dttm'" });
		writeMethodCall(VAR_STATS_HASH, "DEFINEDONE");

		writeNewline(2);
		writeInlineComment("create the stats table insert statement");
		writeStatement(
				"_stats_insert_stmt= _new_ [this] sqlstmt('insert into ' || ds_stats_table || ' (batch_job_id, flow_node_nm, hits_cnt, timestamp_dttm) values (?, ?, ?, ?)', [batch_job_id, flow_node_nm, hits_cnt, timestamp_dttm])");
		writeBlockEnd();
		write("ELSE ");

		writeBlockBegin();
		writeMethodCall(VAR_IN_CONTEXT_NAME, "setHitCountersEnabled", new String[] { "0" });
		writeBlockEnd();

		writeNewline();
		writeNewline();
		writeInlineComment("initialize the output context");
		writeMethodCall(VAR_OUT_CONTEXT_NAME, "initialize", new String[] { VAR_IN_CONTEXT_NAME });

		writeNewline();
		writeNewline();
		writeInlineComment("create the response table insert statement");

		// The response insert is spread over three lists: the column names, the placeholders and
		// the bound variables. All three must stay in the same order and have the same length.
		writeLine("_response_insert_stmt = _new_ [this] sqlstmt('insert into ' || %TSLIT(&ds_output_table) || ' ");
		List<String> stmtList = new ArrayList<String>();
		stmtList.add("(batch_job_id");
		stmtList.add("correlation_id");
		stmtList.add("status_cd");
		for (ParameterDefinitionType parm : event.getReplyMessage().getVariables()) {
			stmtList.add(parm.getName());
		}

		writeLinesCommaSeparated(stmtList);
		writeLine(")");

		// create a ?, ?, ... for each output column
		StringBuilder valuesBuilder = new StringBuilder();
		valuesBuilder.append("values (?, ?, ?");
		// There are three fixed placeholders plus one per reply variable; for example, 2 reply
		// variables give "values (?, ?, ?, ?, ?)',".
		for (int i = 0; i < event.getReplyMessage().getVariables().size(); i++)
			valuesBuilder.append(", ?");
		valuesBuilder.append(")',");
		writeLine(valuesBuilder.toString());

		// stmtList is reused for each list, so it is cleared first; without the clear, the
		// previous list's entries would leak into this one.
		stmtList.clear();
		stmtList.add("[batch_job_id");
		stmtList.add("correlation_id");
		stmtList.add("status_cd");
		for (ParameterDefinitionType parm : event.getReplyMessage().getVariables()) {
			stmtList.add(DS2ExecutionCodeEmitter.getOutputPrefixParameterName(parm.getName()));
		}

		writeLinesCommaSeparated(stmtList);
		writeLine("]);");

		writeBlockEnd();

		// The RUN Method method is invoked once for each row in the input
		// table.
		// no return value

		writeNewline();
		writeComment("The run method loops for each row in the input table.\n"
				+ "The Decision Flow is called once for each row and the results\n" + "are written to the output table.\n");
		writeMethodHeader("run");

		writeNewline();
		writeNewline();
		writeInlineComment("select corelation_id + request event variables from input table");

		// The input row supplies correlation_id and then every request variable, in the order of
		// the request message.
		writeLine("set {select ");
		stmtList.clear();
		stmtList.add("correlation_id");
		for (ParameterDefinitionType parm : event.getRequestMessage().getVariables()) {
			stmtList.add(parm.getName());
		}

		writeLinesCommaSeparated(stmtList);
		writeLine(" from &ds_input_table};");

		writeNewline(2);
		writeInlineComment("decode input datetime objects");
		// Decoding fills each _idt package before the flow call, because the call passes the
		// package rather than the raw numeric variable.
		for (ParameterDefinitionType parm : event.getRequestMessage().getVariables()) {
			if (parm.getType() == DataTypes.DATETIME) {
				writeMethodCall(DS2ExecutionCodeEmitter.getInputDateTimeParameterName(parm.getName()), "decode",
						new String[] { parm.getName() });
			}
		}

		writeNewline(2);
		writeInlineComment("Execute flow");
		List<String> args = new ArrayList<String>();
		// The call arguments are the request variables, then the reply variables, then _context.
		// Datetime parameters are passed as their packages, and the other reply parameters as
		// their _o_ variables.
		for (ParameterDefinitionType parm : event.getRequestMessage().getVariables()) {
			if (parm.getType() == DataTypes.DATETIME) {
				args.add(DS2ExecutionCodeEmitter.getInputDateTimeParameterName(parm.getName()));
			} else {
				args.add(parm.getName());
			}
		}
		for (ParameterDefinitionType parm : event.getReplyMessage().getVariables()) {
			if (parm.getType() == DataTypes.DATETIME) {
				args.add(DS2ExecutionCodeEmitter.getOutputDateTimeParameterName(parm.getName()));
			} else {
				args.add(DS2ExecutionCodeEmitter.getOutputPrefixParameterName(parm.getName()));
			}
		}
		args.add("_context");
		writeMethodCall(VAR_FLOW, "onDS2Event", args.toArray(new String[args.size()]));

		writeNewline(2);
		writeInlineComment("encode output datetime objects");
		writeNewline();
		for (ParameterDefinitionType parm : event.getReplyMessage().getVariables()) {
			if (parm.getType() == DataTypes.DATETIME) {
				// A null output datetime package sets the _o_ variable to null; otherwise the
				// variable gets the package's encode() result.
				writeTernaryIf(
						"null(" + DS2ExecutionCodeEmitter.getOutputDateTimeParameterName(parm.getName()) + ")",
						getAssignment(DS2ExecutionCodeEmitter.getOutputPrefixParameterName(parm.getName()), "null"),
						getAssignment(DS2ExecutionCodeEmitter.getOutputPrefixParameterName(parm.getName()),
								DS2ExecutionCodeEmitter.getOutputDateTimeParameterName(parm.getName()) + ".encode()"));
			}
		}

		writeNewline(2);
		writeInlineComment("records stats");
		writeNewline();
		writeIfBegin("ds_stats_table NE ''");
		writeBlockBegin();

		writeNewline();
		writeInlineComment("Update stats hash object");
		// For each hit-count row the key is FlowName.NodeName. When find fails (nonzero return
		// code), the count starts at 1; when it succeeds, the stored count is loaded and
		// incremented before replace saves it. So a node hit on two rows ends with hits_cnt 2.
		writeStatement("_hit_counts_tbl = _context.getHitCounts()");
		writeNewline();
		writeIfBegin("_hit_counts_tbl.row_count() > 0");
		writeBlockBegin();

		writeNewline();
		writeMethodCall(VAR_HIT_COUNTS_TABLE, "rowFirst");
		writeStatement("DO _index = 1 TO _hit_counts_tbl.row_count()");
		indent();

		writeStatement("flow_node_nm = _hit_counts_tbl.getString('FlowName') || '.' || _hit_counts_tbl.getString('NodeName')");
		writeAssignment(VAR_RC, getMethodCall(VAR_STATS_HASH, "find"));
		writeNewline();
		writeIfBegin(VAR_RC + " NE 0");
		writeBlockBegin();
		writeAssignment("hits_cnt", "1");
		writeAssignment("timestamp_dttm", "NULL");
		writeBlockEnd("IF");
		write("ELSE ");
		writeBlockBegin();
		writeAssignment("hits_cnt", "hits_cnt + 1");
		writeBlockEnd("ELSE");
		writeMethodCall(VAR_STATS_HASH, "replace");
		writeMethodCall(VAR_HIT_COUNTS_TABLE, "rowNext");

		writeBlockEnd("DO");
		writeBlockEnd("IF _hit_counts_tbl.row_count > 0");
		writeBlockEnd("IF ds_stats_table NE ''");

		// clear out output context
		writeNewline();
		writeInlineComment("Clear the output context");
		// The output context is cleared on every row, after the hit counts have been read from the
		// context.
		writeMethodCall(VAR_OUT_CONTEXT_NAME, "clear");

		writeNewline(2);
		writeInlineComment("Set status code to complete");
		// status_cd is set to 'complete' for every row before the response insert runs.
		writeAssignment("status_cd", "'complete'");

		writeNewline(2);
		writeInlineComment("Insert the response row");
		writeMethodCall(RESPONSE_SQLSTMT_NAME, "execute");

		writeBlockEnd("Method run()");

		// The TERM Method method is invoked when the package completes.
		// no return value
		writeNewline(2);
		writeComment("The term method is called once when the run method is finished looping.\n"
				+ "Clean up work is done here.\n");
		writeMethodHeader("term");

		// declare some vars
		writeNewline();
		// The iterator is built over _stats_hash by passing the hash's name as a quoted string.
		writePackageDeclaration("tap_hiter", DS2Emitter.PackageLocation.DEFAULT, VAR_STATS_HITER, new String[] { "'" + VAR_STATS_HASH + "'" });
		writeDeclaration(DataTypeMapping.FLOAT, VAR_CURTIME);

		writeNewline(2);
		writeIfBegin("ds_stats_table NE ''");
		writeBlockBegin();
		writeNewline();

		// The time is taken once before the loop, so every stats row written in term gets the same
		// timestamp_dttm, replacing the NULL set in run.
		writeAssignment(VAR_CURTIME, "datetime()");

		// Each next() that returns 0 loads one hash entry into the bound variables, and the stats
		// insert then writes it, giving one row per flow node.
		writeStatement("DO WHILE (" + VAR_STATS_HITER + ".next() = 0)");
		indent();

		writeAssignment("timestamp_dttm", VAR_CURTIME);
		writeMethodCall(STATS_SQLSTMT_NAME, "execute");

		writeBlockEnd("While");
		writeBlockEnd("IF");
		writeBlockEnd("method term()");

		// close the DATA step
		undent();
		writeStatement("ENDDATA");

		// run the DATA step
		writeStatement("RUN");
	}

	/**
	 * DATETIME becomes FLOAT with the same array flag; every other type passes through unchanged.
	 */
	private DataTypeMapping getMapping(DataTypes type, boolean isArray) {
		if (type == DataTypes.DATETIME) {
			// datetime variables are declared as floats
			return DataTypeMapping.getMapping(DataTypes.FLOAT, isArray);
		} else {
			return DataTypeMapping.getMapping(type, isArray);
		}
	}

}
