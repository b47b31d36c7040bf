/*
 * Turns a General IO activity method-call node into DS2 source text, appended to the StringBuilder
 * handed to the constructor. writeMethod is the entry point. It reads the optional where-clause
 * property and turns it, through the inner GIOWhereClause, into a parameterized SQL string plus
 * one DS2 expression per placeholder. It then pairs the method's input and output parameters with
 * the node's mappings and dispatches on the method name to exactly one generator. Each generator
 * declares its locals and resolves the schema name through the globals package variable. It then
 * either builds SQL with gioUtils, fetches a statement from the sqlstmt cache, binds values and
 * executes it, or leaves the whole job to a single gioUtils driver call.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.toDS2.SASDS_to_DS2Translator;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.rtdm.implementation.WhereClauseJDBC;
import com.ralnoro.rtdm.implementation.activity.generalio.GeneralIOExec;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no instance fields of its own; every generator writes through DS2Emitter's writer
 * methods into the builder given to the constructor, so output order is exactly the order of the
 * write calls below.
 */
public class GIOMethodCallNodeEmitter extends DS2Emitter
{
  /**
   * Method names from GeneralIOExec.Methods passed through DelimitedStringBuilder.delimit;
   * writeMethod compares the node's activity method name against these case-insensitively to pick
   * a generator.
   */
  private static final String METHOD_DELETE                = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.Delete.getName());
  private static final String METHOD_INCREMENT_UPDATE      = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.IncrementUpdate.getName());
  private static final String METHOD_INSERT                = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.Insert.getName());
  private static final String METHOD_INSERT_UPDATE         = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.InsertUpdate.getName());
  private static final String METHOD_READ                  = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.Read.getName());
  private static final String METHOD_UPDATE                = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.Update.getName());
  private static final String METHOD_DELETE_PASSTHROUGH    = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.DeletePassthrough.getName());
  private static final String METHOD_INSERT_PASSTHROUGH    = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.InsertPassthrough.getName());
  private static final String METHOD_READ_PASSTHROUGH      = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.ReadPassthrough.getName());
  private static final String METHOD_UPDATE_PASSTHROUGH    = DelimitedStringBuilder.delimit(GeneralIOExec.Methods.UpdatePassthrough.getName());

  /**
   * Delimited event-variable names of the activity's parameters; getProcessVarName looks each one
   * up in the input or output ProcessVariableList to find the process variable mapped to it.
   */
  private static final String PARAM_UPDATE_VALUES     = DelimitedStringBuilder.delimit("G_IO_Update_Values");
  private static final String PARAM_INCREMENT_VALUES  = DelimitedStringBuilder.delimit("G_IO_Increment_Values");
  private static final String PARAM_ROWS_UPDATED      = DelimitedStringBuilder.delimit("G_IO_Rows_Updated");
  private static final String PARAM_INSERT_VALUES     = DelimitedStringBuilder.delimit("G_IO_Insert_Values");
  private static final String PARAM_RESULT_TABLE      = DelimitedStringBuilder.delimit("G_IO_Result_Table");

  private static final String PARAM_LIB_NAME          = DelimitedStringBuilder.delimit("G_IO_libraryName");
  private static final String PARAM_TABLE_NAME        = DelimitedStringBuilder.delimit("G_IO_tableName");

  private static final String PARAM_SQL_STATEMENT     = DelimitedStringBuilder.delimit("G_IO_SQL_Statement");
  private static final String PARAM_SQL_PARAMETERS    = DelimitedStringBuilder.delimit("G_IO_SQL_Parameters");

  /**
   * Names of locals declared in the emitted DS2 code, package-private so other emitters in this
   * package can refer to them; generateGIOIncrementUpdate appends a suffix to them when it is
   * nested inside the insert-update output.
   */
  static final String VAR_SQL_STRING                = "sqlString";
  static final String VAR_SCHEMA_NAME               = "schemaName";
  static final String VAR_GIO_UTILS                 = "gioUtils";
  static final String VAR_SQLSTMT                   = "statement";
  static final String VAR_NUM_VALUES                = "numValues";

  public GIOMethodCallNodeEmitter (StringBuilder out){
    super(out);
  }

  /**
   * Holds a where clause in two parts: the parameterized SQL text, and the DS2 expressions and
   * parse types for its placeholders. The emitted code binds those placeholders at run time
   * instead of splicing values into the SQL.
   */
  private class GIOWhereClause {
    private final String _sqlString;
    private final List<String> _parameterExpressions;
    private final List<ParseTreeType> _parameterTypes;

    /**
     * One translator per where clause, created with UseContext.YES and reused for every
     * placeholder expression of that clause.
     */
    private final SASDS_to_DS2Translator _expressionTranslator = new SASDS_to_DS2Translator(SASDS_to_DS2Translator.UseContext.YES);

    /**
     * With a null clause both lists stay empty and _sqlString is null, so generateSqlstmtSetCalls
     * emits nothing and generateSQLString yields the text NULL.
     */
    public GIOWhereClause(String originalClause, SymbolTable pvSymbolTable){
      _parameterExpressions = new ArrayList<>();
      _parameterTypes = new ArrayList<>();
      if (null != originalClause){
        // WhereClauseJDBC parses the clause against the process-variable symbol table and supplies
        // the raw expressions, their executable trees and the parameterized statement read below.
        WhereClauseJDBC whereClauseJDBC = new WhereClauseJDBC(pvSymbolTable, "_MyTable", originalClause);

        //translate each raw where-clause expression to DS2
        List<String> sasdsExpressions = new ArrayList<>();
        sasdsExpressions = whereClauseJDBC.getRawExpressions();
        for (String curExpr : sasdsExpressions){
          // Each raw expression is translated with ParseTreeType.ANY and both boolean flags false,
          // so the result is the DS2 text later passed as the value argument of a set call.
          String translatedExpr = DS2FlowEmitter.translateSASDSCode(ParseTreeType.ANY, curExpr, false, false, pvSymbolTable, _expressionTranslator);
          _parameterExpressions.add(translatedExpr);
        }

        //collect the parameter types
        for (ExecutableTree curExpr : whereClauseJDBC.getParameterExpressions()){
          // Types are appended in the same order as the translated expressions;
          // generateSqlstmtSetCalls pairs the two lists by position, so the i-th parameter tree
          // must describe the i-th raw expression.
          _parameterTypes.add(curExpr.getDataType());
        }

        // The parameterized statement becomes the where-clause text that callers embed in the SQL
        // built by gioUtils.
        _sqlString = whereClauseJDBC.getParameterizedStatement();
      } else {
        _sqlString = null;
      }
    }

    public String generateSQLString(){
      // Callers pass this through squote before putting it into a gioUtils call, so a missing
      // clause reaches the emitted code as the quoted word NULL, not as a missing argument.
      return null == _sqlString ? "NULL" : _sqlString;
    }

    /**
     * Emits one set call per where-clause parameter. The index is written as the DS2 expression "n
     * + offset", so the offset may be a literal such as "0" or a runtime variable such as
     * numValues; the sum is computed when the DS2 runs.
     */
    public void generateSqlstmtSetCalls(String sqlstmtVarName, String stmParamOffsetExpression) {
      int whereParamNum = 1;
      for (String curExpr : _parameterExpressions){
        // whereParamNum starts at 1 and _parameterTypes is 0-based, hence the minus one when
        // reading the matching type.
        ParseTreeType curType = _parameterTypes.get(whereParamNum-1);
        GIOMethodCallNodeEmitter.this.writeNewline();
        if (curType == ParseTreeType.DATE){
          //handle the DATE cast from double to DateTime
          String tempVarName = "tempDT";
          // A DATE value goes into a DATETIME temporary inside its own block and is bound with
          // setdouble as toJavaMilliseconds of that temporary. Every DATE parameter reuses the
          // name tempDT, each in its own block.
          GIOMethodCallNodeEmitter.this.writeBlockBegin();
          writeDeclaration(DataTypeMapping.DATETIME, tempVarName);
          writeAssignment(tempVarName, curExpr);
          // For the second parameter with offset "0" this emits statement.setdouble(2 + 0,
          // tempDT.toJavaMilliseconds()), in whatever exact syntax writeMethodCall produces.
          writeMethodCall(sqlstmtVarName,
                          "setdouble",
                          new String[]{whereParamNum + " + " + stmParamOffsetExpression,
                                       DS2FormattedWriter.getMethodCall(tempVarName, "toJavaMilliseconds")
                                       });
          GIOMethodCallNodeEmitter.this.writeBlockEnd();
        } else {
        // The setter name is "set" plus the mapped type, so an INT or BOOL parameter at position 1
        // with offset numValues becomes setinteger(1 + numValues, expr) and a STRING becomes
        // setvarchar.
        writeMethodCall(sqlstmtVarName,
                        "set" + parserTypeToSqlstmtType(curType),
                        new String[]{whereParamNum + " + " + stmParamOffsetExpression,
                                     curExpr});
        }
        whereParamNum++;
      }

    }
  }

  /**
   * Emits the DS2 for one method-call node. The where clause is parsed for every method, including
   * insert and passthrough methods that never use it. All generated lines are written between
   * indent and undent.
   */
  public void writeMethod(ActivityMethodCallNodeType node, ActivityDefinition activity, SymbolTable pvSymbolTable){
    //get the method name
    String methodName = node.getActivityMethodName();
    ActivityMethodDefinitionType method = getMethod(activity, methodName);

    String originalWhereClause = null;

    // Scans the node properties in order and keeps only the first one named exactly
    // G_IO_Where_Clause (case-sensitive); later duplicates are ignored, and with none the clause
    // stays null.
    for (PropertyType curProp : node.getProperties()){
      String curName = curProp.getName();
      String curVal = curProp.getValue();
      if (curName.equals("G_IO_Where_Clause")){
        originalWhereClause = curVal;
        break;
      }
    }

    // Built before dispatch so that delete, read, update, increment-update and insert-update all
    // share the same parsed clause object.
    GIOWhereClause gioWhereClause = new GIOWhereClause(originalWhereClause, pvSymbolTable);

    // Get the ProcessVariableList for the inputs and outputs and pass those matched 3-pair variables to each method that is generating DS2 code
    ProcessVariableList pvInputs = new ProcessVariableList(method.getInputParameters(),node.getInputParameterMappings());
    ProcessVariableList pvOutputs = new ProcessVariableList(method.getOutputParameters(),node.getOutputParameterMappings());

    // Everything the generators write is indented one level deeper than the surrounding code; the
    // matching undent comes after the dispatch.
    indent();

    // Names are compared case-insensitively against the delimited constants. Each branch calls
    // exactly one generator, and a name that matches none of the ten raises RDMAssertionException.
    if (methodName.equalsIgnoreCase(METHOD_DELETE)){
      generateGIODelete(node, pvInputs, pvOutputs, gioWhereClause);
    } else if (methodName.equalsIgnoreCase(METHOD_INCREMENT_UPDATE)){
      generateGIOIncrementUpdate(node, pvInputs, pvOutputs, gioWhereClause, null);
    } else if (methodName.equalsIgnoreCase (METHOD_INSERT)){
      generateGIOInsert(node, pvInputs, pvOutputs);
    } else if (methodName.equalsIgnoreCase (METHOD_INSERT_UPDATE)){
      generateGIOInsertUpdate(node, pvInputs, pvOutputs, gioWhereClause);
    } else if (methodName.equalsIgnoreCase (METHOD_READ)){
      generateGIORead(node, pvInputs, pvOutputs, gioWhereClause);
    } else if (methodName.equalsIgnoreCase (METHOD_UPDATE)){
      generateGIOUpdate(node, pvInputs, pvOutputs, gioWhereClause);
    } else if (methodName.equalsIgnoreCase (METHOD_DELETE_PASSTHROUGH)){
      // The delete and update passthrough methods both map to the same executePassthrough driver
      // routine; only the insert passthrough uses a separate one.
      generateGIOPassthrough(node, pvInputs, pvOutputs, "executePassthrough");
    } else if (methodName.equalsIgnoreCase (METHOD_INSERT_PASSTHROUGH)){
      generateGIOPassthrough(node, pvInputs, pvOutputs, "executeInsertPassthrough");
    } else if (methodName.equalsIgnoreCase (METHOD_READ_PASSTHROUGH)){
      generateGIOReadPassthrough(node, pvInputs, pvOutputs);
    } else if (methodName.equalsIgnoreCase (METHOD_UPDATE_PASSTHROUGH)){
      generateGIOPassthrough(node, pvInputs, pvOutputs, "executePassthrough");
    } else {
      // Reached for any method name outside the ten known ones; the exception is thrown before
      // undent runs.
      throw new RDMAssertionException("Unrecognized method name");
    }

    undent();
  }

  /**
   * Emits a parameterized DELETE. It declares the locals, resolves the schema, asks gioUtils for
   * the delete SQL with the where text, fetches a statement from the cache, binds where parameters
   * starting at offset 0, and executes.
   */
  private void generateGIODelete(ActivityMethodCallNodeType node, ProcessVariableList pvInputs, ProcessVariableList pvOutputs, GIOWhereClause gioWhereClause){
    String varLibName = getLibNameVar(pvInputs);
    String varTableName = getTableNameVar(pvInputs);
    //write declarations
    writeDeclaration(DataTypeMapping.STRING , VAR_SQL_STRING);
    writeDeclaration(DataTypeMapping.STRING , VAR_SCHEMA_NAME);
    writeDeclaration(DataTypeMapping.TAP_GIO, VAR_GIO_UTILS, DataTypeMapping.DeclarationSyntax.CTOR);

    writeDeclaration(DataTypeMapping.DS2_SQLSTMT, VAR_SQLSTMT);

    writeNewline();

    // The library name from the G_IO_libraryName mapping is turned into a schema name through the
    // globals package variable; every generator in this class resolves the schema this way.
    writeAssignment(VAR_SCHEMA_NAME,
                    getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(),
                                  "getSchemaNameFromLibraryResourceName",
                                  new String[]{varLibName}));

    // The SQL is built at run time from the schema, the table-name variable and the quoted where
    // text, so the table name itself is never a bound parameter.
    writeAssignment(VAR_SQL_STRING,
                    getMethodCall(VAR_GIO_UTILS,
                                  "getDeleteClause",
                                  new String[]{VAR_SCHEMA_NAME,
                                               varTableName,
                                               squote(gioWhereClause.generateSQLString())
                                               }));

    // The statement comes from the sqlstmt cache package variable keyed by the SQL string, rather
    // than being declared fresh for each node.
    writeAssignment(VAR_SQLSTMT,
                    getMethodCall(DS2Constants.PKGVAR_SQLSTMT_CACHE.getVarName(),
                                  "getStatement",
                                  new String[]{VAR_SQL_STRING}));

    writeNewline();

    // Offset "0" because a DELETE has no value placeholders ahead of the where parameters, so they
    // bind at 1, 2 and so on.
    gioWhereClause.generateSqlstmtSetCalls(VAR_SQLSTMT, "0");

    writeNewline();

    writeMethodCall(VAR_SQLSTMT,
                    "execute");
  }

  //Note: this method is also called by generateGIOInsertUpdate inside its if block; the suffix keeps the
  //      local variable names distinct from the ones declared there.
  private void generateGIOIncrementUpdate(ActivityMethodCallNodeType node, ProcessVariableList pvInputs, ProcessVariableList pvOutputs, GIOWhereClause gioWhereClause, String localVariableSuffix){
    // A null suffix becomes empty, so a direct call declares plain names such as gioUtils and
    // statement, while the insert-update path passes "1" and gets gioUtils1 and statement1.
    if (null == localVariableSuffix){
      localVariableSuffix = "";
    }

    // Assignments are collected here and written only after every declaration has been emitted, so
    // the emitted block declares all its locals before running any statement.
    List<String> assignments = new ArrayList<>();

    String varLibName = getLibNameVar(pvInputs);
    String varTableName = getTableNameVar(pvInputs);
    // Local copies of the update and increment tables; the mapped process variables are assigned
    // to them in the deferred assignments below.
    String varUpdateTable = "updateTable" + localVariableSuffix;
    String varIncrementTable = "incrementTable" + localVariableSuffix;
    getProcessVarName(PARAM_ROWS_UPDATED, pvOutputs);

    writeDeclaration(DataTypeMapping.TABLE, varUpdateTable);
    assignments.add(getAssignment(varUpdateTable, getProcessVarName(PARAM_UPDATE_VALUES, pvInputs)));
    writeDeclaration(DataTypeMapping.TABLE, varIncrementTable);
    assignments.add(getAssignment(varIncrementTable, getProcessVarName(PARAM_INCREMENT_VALUES, pvInputs)));

    writeNewline();

    //write declarations
    String varGIOUtils = VAR_GIO_UTILS + localVariableSuffix;
    writeDeclaration(DataTypeMapping.TAP_GIO, varGIOUtils, DataTypeMapping.DeclarationSyntax.CTOR);

    String varSchemaName = VAR_SCHEMA_NAME + localVariableSuffix;
    writeDeclaration(DataTypeMapping.STRING, varSchemaName);
    assignments.add(getAssignment(varSchemaName,
                                  getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(),
                                                "getSchemaNameFromLibraryResourceName",
                                                new String[]{varLibName})));

    String varSQLString = VAR_SQL_STRING + localVariableSuffix;
    writeDeclaration(DataTypeMapping.STRING, varSQLString);
    assignments.add(getAssignment(varSQLString,
                                  getMethodCall(varGIOUtils,
                                                "getIncrementUpdateClause",
                                                new String[]{varSchemaName,
                                                             varTableName,
                                                             squote(gioWhereClause.generateSQLString()),
                                                             varUpdateTable,
                                                             varIncrementTable
                                                             }) ));

    String varSQLStmt = VAR_SQLSTMT + localVariableSuffix;
    writeDeclaration(DataTypeMapping.DS2_SQLSTMT, varSQLStmt);
    assignments.add(getAssignment(varSQLStmt,
                                  getMethodCall(DS2Constants.PKGVAR_SQLSTMT_CACHE.getVarName(),
                                                "getStatement",
                                                new String[]{varSQLString})));

    String varNumValues = VAR_NUM_VALUES + localVariableSuffix;
    writeDeclaration(DataTypeMapping.INT, varNumValues);

    writeNewline();

    // Assignment order matters: the tables first, then the schema, then the SQL that uses the
    // schema and tables, then the statement looked up by that SQL.
    writeStatements(assignments);

    writeNewline();

    // Each table is positioned on its first row with rowFirst before setParametersFromTable reads
    // it into the statement.
    writeMethodCall(varUpdateTable, "rowFirst");
    writeMethodCall(varGIOUtils,
                    "setParametersFromTable",
                    new String[]{varSQLStmt,
                                 varUpdateTable
                                 });

    writeNewline();

    // numValues starts as the update table's column count and then has the increment table's
    // column count added to it.
    writeAssignment(varNumValues, getMethodCall(varUpdateTable, "column_count"));
    writeMethodCall(varIncrementTable, "rowFirst");
    writeMethodCall(varGIOUtils,
                    "setParametersFromTable",
                    new String[]{varSQLStmt,
                                 varIncrementTable
                                 });

    writeNewline();

    // With 2 update columns and 3 increment columns numValues ends at 5, so the first where
    // parameter is bound at 1 + 5 = 6 and the second at 7.
    writeAssignment(varNumValues,
                    varNumValues + " + " +
                    getMethodCall(varIncrementTable, "column_count"));

    // Where parameters are bound after both tables because their offset is the combined column
    // count computed just above.
    gioWhereClause.generateSqlstmtSetCalls(varSQLStmt, varNumValues);

    writeNewline();

    writeMethodCall(varSQLStmt,
                    "execute");

  }

  /**
   * Emits an insert as a single gioUtils executeInsert call with the schema, table name, values
   * table and statement cache; no SQL string, where clause or explicit statement is built here.
   */
  private void generateGIOInsert(ActivityMethodCallNodeType node, ProcessVariableList pvInputs, ProcessVariableList pvOutputs){
    String varLibName = getLibNameVar(pvInputs);
    String varTableName = getTableNameVar(pvInputs);
    String varValueTable = getProcessVarName(PARAM_INSERT_VALUES, pvInputs);

    writeDeclaration(DataTypeMapping.TAP_GIO, VAR_GIO_UTILS, DataTypeMapping.DeclarationSyntax.CTOR);
    writeDeclaration(DataTypeMapping.STRING, VAR_SCHEMA_NAME);

    writeNewline();
    // The schema is resolved before the driver call because executeInsert takes the schema
    // variable as its first argument.
    writeAssignment(VAR_SCHEMA_NAME,
                    getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(),
                                  "getSchemaNameFromLibraryResourceName",
                                  new String[]{varLibName}));

    //make the driver method call
    writeMethodCall(VAR_GIO_UTILS,
                    "executeInsert",
                    new String[]{VAR_SCHEMA_NAME, varTableName, varValueTable, DS2Constants.PKGVAR_SQLSTMT_CACHE.getVarName()});
  }

  /**
   * Emits an insert that falls back to an increment update. It merges the update, increment and
   * insert tables into one composite table and tries executeInsert with it; on a nonzero return it
   * runs the full increment-update sequence.
   */
  private void generateGIOInsertUpdate(ActivityMethodCallNodeType node, ProcessVariableList pvInputs, ProcessVariableList pvOutputs, GIOWhereClause gioWhereClause){
    String varLibName = getLibNameVar(pvInputs);
    String varTableName = getTableNameVar(pvInputs);
    String varUpdateTable = getProcessVarName(PARAM_UPDATE_VALUES, pvInputs);
    String varIncrementTable  = getProcessVarName(PARAM_INCREMENT_VALUES, pvInputs);
    String varInsertTable = getProcessVarName(PARAM_INSERT_VALUES, pvInputs);

    writeDeclaration(DataTypeMapping.INT, "rc");
    writeDeclaration(DataTypeMapping.STRING, VAR_SCHEMA_NAME);
    writeDeclaration(DataTypeMapping.TAP_GIO, VAR_GIO_UTILS, DataTypeMapping.DeclarationSyntax.CTOR);
    writeDeclaration(DataTypeMapping.TABLE, "compositeInsertTable");

    writeNewline();
    writeAssignment(VAR_SCHEMA_NAME,
                    getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(),
                                  "getSchemaNameFromLibraryResourceName",
                                  new String[]{varLibName}));

    // buildInsertTableForInsertUpdate receives the three mapped tables in the order update,
    // increment, insert, and its result is the only table the insert sees.
    writeAssignment("compositeInsertTable",
                    getMethodCall(VAR_GIO_UTILS,
                                  "buildInsertTableForInsertUpdate",
                                  new String[]{varUpdateTable, varIncrementTable, varInsertTable}));

    // The return code of executeInsert is kept in rc; this is the one generator that tests a
    // driver call's result.
    writeAssignment("rc",
                    getMethodCall(VAR_GIO_UTILS,
                                  "executeInsert",
                                  new String[]{VAR_SCHEMA_NAME, varTableName, "compositeInsertTable", DS2Constants.PKGVAR_SQLSTMT_CACHE.getVarName()}));

    writeNewline();
    // ^= is DS2's not-equal, so the fallback runs whenever executeInsert returns anything other
    // than 0.
    writeIfBegin("rc ^= 0");
    writeBlockBegin();
    // The nested call uses the suffix "1" so that its gioUtils1, schemaName1 and other locals sit
    // beside the gioUtils and schemaName already declared in this block. It re-reads the update
    // and increment tables from the same input mappings.
    generateGIOIncrementUpdate(node, pvInputs, pvOutputs, gioWhereClause, "1");
    writeBlockEnd();
  }

  /**
   * Emits a parameterized SELECT. The result-table variable is passed both to getReadClause and,
   * after execution, to transferResultSetToTable, which copies the result set into the mapped
   * output table.
   */
  private void generateGIORead(ActivityMethodCallNodeType node, ProcessVariableList pvInputs, ProcessVariableList pvOutputs, GIOWhereClause gioWhereClause){
    String varLibName = getLibNameVar(pvInputs);
    String varTableName = getTableNameVar(pvInputs);
    String varResultTable = getProcessVarName(PARAM_RESULT_TABLE, pvOutputs);


    //write declarations
    writeDeclaration(DataTypeMapping.STRING , VAR_SQL_STRING);
    writeDeclaration(DataTypeMapping.STRING , VAR_SCHEMA_NAME);
    writeDeclaration(DataTypeMapping.TAP_GIO, VAR_GIO_UTILS, DataTypeMapping.DeclarationSyntax.CTOR);
    writeDeclaration(DataTypeMapping.DS2_SQLSTMT, VAR_SQLSTMT);


    writeNewline();
    writeAssignment(VAR_SCHEMA_NAME,
                    getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(),
                                  "getSchemaNameFromLibraryResourceName",
                                  new String[]{varLibName}));

    // The result table is also an argument here, alongside the schema, table and where text, when
    // gioUtils builds the read SQL.
    writeAssignment(VAR_SQL_STRING,
                    getMethodCall(VAR_GIO_UTILS,
                                  "getReadClause",
                                  new String[]{VAR_SCHEMA_NAME,
                                               varTableName,
                                               squote(gioWhereClause.generateSQLString()),
                                               varResultTable
                                               }));

    writeAssignment(VAR_SQLSTMT,
                    getMethodCall(DS2Constants.PKGVAR_SQLSTMT_CACHE.getVarName(),
                                  "getStatement",
                                  new String[]{VAR_SQL_STRING}));

    writeNewline();

    gioWhereClause.generateSqlstmtSetCalls(VAR_SQLSTMT, "0");

    writeNewline();

    // Execution must come before transferResultSetToTable, which reads the rows from the statement
    // that was just run.
    writeMethodCall(VAR_SQLSTMT, "execute");

    writeMethodCall(VAR_GIO_UTILS,
                  "transferResultSetToTable",
                  new String[]{VAR_SQLSTMT,
                               varResultTable
                               });

  }

  /**
   * Emits a plain update through the increment-update SQL builder with "NULL" in place of an
   * increment table, so only the values table supplies SET values before the where parameters.
   */
  private void generateGIOUpdate(ActivityMethodCallNodeType node, ProcessVariableList pvInputs, ProcessVariableList pvOutputs, GIOWhereClause gioWhereClause){
    String varLibName = getLibNameVar(pvInputs);
    String varTableName = getTableNameVar(pvInputs);
    // Unlike generateGIOIncrementUpdate, this local name is fixed and gets no suffix, because this
    // generator is never nested inside another one.
    String varValueTable = "valuesTable";
    getProcessVarName(PARAM_ROWS_UPDATED, pvOutputs);

    //declare the local copy of the values table
    writeDeclaration(DataTypeMapping.TABLE, "valuesTable");

    //write declarations
    writeDeclaration(DataTypeMapping.TAP_GIO, VAR_GIO_UTILS, DataTypeMapping.DeclarationSyntax.CTOR);
    writeDeclaration(DataTypeMapping.STRING , VAR_SCHEMA_NAME);
    writeDeclaration(DataTypeMapping.STRING , VAR_SQL_STRING);
    writeDeclaration(DataTypeMapping.DS2_SQLSTMT, VAR_SQLSTMT);
    writeDeclaration(DataTypeMapping.INT, VAR_NUM_VALUES);

    writeNewline();
    // Copies the mapped G_IO_Update_Values process variable into the local table before any
    // gioUtils call uses it.
    writeAssignment(varValueTable, getProcessVarName(PARAM_UPDATE_VALUES, pvInputs));
    writeNewline();
    writeAssignment(VAR_SCHEMA_NAME,
                    getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(),
                                  "getSchemaNameFromLibraryResourceName",
                                  new String[]{varLibName}));

    // The literal NULL in the last argument stands where generateGIOIncrementUpdate passes its
    // increment table.
    writeAssignment(VAR_SQL_STRING,
                    getMethodCall(VAR_GIO_UTILS,
                                  "getIncrementUpdateClause",
                                  new String[]{VAR_SCHEMA_NAME,
                                               varTableName,
                                               squote(gioWhereClause.generateSQLString()),
                                               varValueTable,
                                               "NULL"
                                               }) );


    writeAssignment(VAR_SQLSTMT,
                    getMethodCall(DS2Constants.PKGVAR_SQLSTMT_CACHE.getVarName(),
                                  "getStatement",
                                  new String[]{VAR_SQL_STRING}));

    //set the values in the parameter statement from table
    writeMethodCall(varValueTable, "rowFirst");
    writeMethodCall(VAR_GIO_UTILS,
                    "setParametersFromTable",
                    new String[]{VAR_SQLSTMT,
                                 varValueTable
                                 });


    //get column count to set the WHERE parameters
    writeNewline();
    // With a 4-column values table numValues is 4, so the where parameters bind at 1 + 4 = 5
    // onward.
    writeAssignment(VAR_NUM_VALUES, getMethodCall(varValueTable, "column_count"));


    // The offset is the variable name, so the index sum is computed by the DS2 code at run time
    // rather than here.
    gioWhereClause.generateSqlstmtSetCalls(VAR_SQLSTMT, VAR_NUM_VALUES);

    writeNewline();

    writeMethodCall(VAR_SQLSTMT,
                    "execute");

  }

  /**
   * Emits a single driver call that runs caller-supplied SQL with caller-supplied parameters.
   * methodName picks the gioUtils routine, and both the SQL text and the parameters come from
   * process variables, not from a where clause.
   */
  private void generateGIOPassthrough(ActivityMethodCallNodeType node, ProcessVariableList pvInputs, ProcessVariableList pvOutputs, String methodName){
    String varLibName = getLibNameVar(pvInputs);
    String varSQLStatement = getProcessVarName(PARAM_SQL_STATEMENT, pvInputs);
    String varSQLParameters = getProcessVarName(PARAM_SQL_PARAMETERS, pvInputs);

    writeDeclaration(DataTypeMapping.TAP_GIO, VAR_GIO_UTILS, DataTypeMapping.DeclarationSyntax.CTOR);
    writeDeclaration(DataTypeMapping.STRING, VAR_SCHEMA_NAME);

    writeNewline();
    writeAssignment(VAR_SCHEMA_NAME,
                    getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(),
                                  "getSchemaNameFromLibraryResourceName",
                                  new String[]{varLibName}));


    //make the driver method call
    writeMethodCall(VAR_GIO_UTILS,
                    methodName,
                    new String[]{VAR_SCHEMA_NAME, varSQLStatement, varSQLParameters, DS2Constants.PKGVAR_SQLSTMT_CACHE.getVarName()});

  }

  /**
   * Same as generateGIOPassthrough but also passes the G_IO_Result_Table output variable, so
   * executeReadPassthrough can fill it with the query result.
   */
  private void generateGIOReadPassthrough(ActivityMethodCallNodeType node, ProcessVariableList pvInputs, ProcessVariableList pvOutputs){
    String varLibName = getLibNameVar(pvInputs);
    String varSQLStatement = getProcessVarName(PARAM_SQL_STATEMENT, pvInputs);
    String varSQLParameters = getProcessVarName(PARAM_SQL_PARAMETERS, pvInputs);
    String varResultTable = getProcessVarName(PARAM_RESULT_TABLE, pvOutputs);

    writeDeclaration(DataTypeMapping.TAP_GIO, VAR_GIO_UTILS, DataTypeMapping.DeclarationSyntax.CTOR);
    writeDeclaration(DataTypeMapping.STRING, VAR_SCHEMA_NAME);

    writeNewline();
    writeAssignment(VAR_SCHEMA_NAME,
                    getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(),
                                  "getSchemaNameFromLibraryResourceName",
                                  new String[]{varLibName}));

    //make the driver method call
    writeMethodCall(VAR_GIO_UTILS,
                    "executeReadPassthrough",
                    new String[]{VAR_SCHEMA_NAME, varSQLStatement, varSQLParameters, varResultTable, DS2Constants.PKGVAR_SQLSTMT_CACHE.getVarName()});

  }

  /**
   * Emits the same call as generateGIOPassthrough does with "executeInsertPassthrough": schema,
   * SQL statement, SQL parameters and statement cache.
   */
  private void generateGIOInsertPassthrough(ActivityMethodCallNodeType node, ProcessVariableList pvInputs, ProcessVariableList pvOutputs){
    String varLibName = getLibNameVar(pvInputs);
    String varSQLStatement = getProcessVarName(PARAM_SQL_STATEMENT, pvInputs);
    String varSQLParameters = getProcessVarName(PARAM_SQL_PARAMETERS, pvInputs);

    writeDeclaration(DataTypeMapping.TAP_GIO, VAR_GIO_UTILS, DataTypeMapping.DeclarationSyntax.CTOR);
    writeDeclaration(DataTypeMapping.STRING, VAR_SCHEMA_NAME);

    writeNewline();
    writeAssignment(VAR_SCHEMA_NAME,
                    getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(),
                                  "getSchemaNameFromLibraryResourceName",
                                  new String[]{varLibName}));

    //make the driver method call
    writeMethodCall(VAR_GIO_UTILS,
                    "executeInsertPassthrough",
                    new String[]{VAR_SCHEMA_NAME, varSQLStatement, varSQLParameters, DS2Constants.PKGVAR_SQLSTMT_CACHE.getVarName()});
  }

  //----------------------------------------------------------------------
  //<editor-fold defaultstate="collapsed" desc="Helpers">
  //----------------------------------------------------------------------

  private String getLibNameVar(ProcessVariableList gioInputs){
    return getProcessVarName(PARAM_LIB_NAME, gioInputs);
  }

  private String getTableNameVar(ProcessVariableList gioInputs){
    return getProcessVarName(PARAM_TABLE_NAME, gioInputs);
  }

  /**
   * Finds the mapping whose event-variable name matches paramName and returns its native reference
   * prefixed with "this.", so the emitted code reaches process variables as members of the
   * enclosing object.
   */
  private String getProcessVarName(String paramName, ProcessVariableList variables){
    ProcessVariableList.Item item = variables.getItemByEventVarName(paramName);
    return "this." + item.getNativeVariableReference();
  }

  /**
   * Maps a placeholder's parse type to the suffix of a DS2 sqlstmt setter: BOOL and INT map to
   * integer, DATE and FLOAT to double, STRING to varchar.
   */
  private String parserTypeToSqlstmtType(ParseTreeType type){

    //the type must match the sqlstmt set call type
    //also, a date can be cast to a DATETIME then get/set as a double to avoid issues passing to the driver
    switch (type){
      case BOOL:
      case INT:
        return "integer";
      case DATE:
      case FLOAT:
        return "double";
      case STRING:
        return "varchar";
    }
    // Any other type, such as ANY, leaves the switch without a return and ends code generation
    // with RDMAssertionException.
    throw new RDMAssertionException("Unrecognized ParseTreeType for use DS2 sqlstmt get/set");
  }
  // </editor-fold>

}
