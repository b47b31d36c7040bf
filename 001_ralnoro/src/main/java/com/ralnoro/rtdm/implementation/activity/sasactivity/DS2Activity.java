/*
 * Runs a DS2 method as a JDBC stored-procedure call. The constructor builds one call string per
 * method, with input placeholders first and output placeholders after, each written as a typed
 * CAST. execute borrows a connection through DS2JDBCConnectionResourceContext and prepares that
 * string. It then binds inputs with setInputVariables, registers outputs with
 * registerOutputVariables, executes, and copies results back with getOutputValues. The three
 * static helpers share the placeholder numbering that getHooks produces, so their index arithmetic
 * must stay in step with it; failures go to the context, which either throws or moves to another
 * pool for a retry.
 */
package com.ralnoro.rtdm.implementation.activity.sasactivity;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.Utilities;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.analytics.ph.common.util.SASDateTime;
import com.ralnoro.rtdm.implementation.RTDMObjectFactory;
import com.ralnoro.rtdm.implementation.RTDMToSQLTypeMappings;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;
import com.ralnoro.rtdm.implementation.activity.ExecutableActivity;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionHandle;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionPool;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;

public class DS2Activity extends ExecutableActivity
{

  private static final long serialVersionUID = 8957237024168352704L;
  /**
   * Separate category prefixed with PAY_LOAD., so the parameter values traced as >>> for inputs
   * and <<< for outputs can be switched on apart from this class's ordinary trace.
   */
  private final static Logger    _payloadLogger           = LogManager.getLogger("PAY_LOAD." + DS2Activity.class.getName());
  private final static Logger    _logger                  = LogManager.getLogger (DS2Activity.class);
  /**
   * Requirement name that getConnectionHandle looks up in the activity's resource mappings; the
   * resource mapped to it must be a JDBCConnectionHandle.
   */
  public static String RESOURCE_REQUIREMENT_NAME       = "connectionResource";
  public static final String     DS2_NATIVE_PACKAGE_NAME  = "NativeDS2PackageName";
  public static final String     DS2_DATA_TYPE_NAME       = "DS2DataType";
  /**
   * One instance shared by all the static binding helpers, used to set or register each value by
   * its RTDM type.
   */
  private static final RTDMToSQLTypeMappings mappings = new RTDMToSQLTypeMappings();

  // For DS2 activities, we've generated a SQL call string
  // map, keyed by method name.
  protected final Map<String, String> _sql = new HashMap<String, String>();
  private Map<String, ActivityMethodDefinitionType> _methods = new HashMap<String, ActivityMethodDefinitionType>();
  
  public DS2Activity(ActivityDefinition metadata) {
    
    super(metadata);    
    
    // When the definition carries non-blank DS2 code, the methods and SQL are built from the
    // definition generated from that code, while super was given the definition passed in.
    String ds2Code = metadata.getCode();
    if(null != ds2Code && !ds2Code.trim().equals("")) {
      metadata = SASActivityGenerator.generateActivity(metadata.getName(), ds2Code);
    }
    
    init_methods(metadata);
    init_sql(metadata);    
    
  }
  
  /**
   * Returns the field itself, not a copy, keyed by method name.
   */
  public Map<String, String> getSQLMap()
  {
    return _sql;
  }

  /**
   * Keyed by method name, so a later method with the same name replaces an earlier one; execute
   * reads this map to find the parameter lists for the method named in the context.
   */
  private void init_methods(ActivityDefinition metadata) {
    
    for (ActivityMethodDefinitionType method : metadata.getMethods())
    {
      _methods.put(method.getName(), method); //Build up a map of method names and ActivityMethodDefinitionType's
    }
  }

  /**
   * Iterates through all of the DS2 methods defined in the activity and puts a SQL string
   * for each method into the SQL map. The SQL strings are of the form:
   *
   * {call activity.method(<list of input and output parameters>)}
   *
   * No connection is necessary to create this.
   */
  protected void init_sql(ActivityDefinition metadata) {
	    
    String activityName = metadata.getName();
    
    for (ActivityMethodDefinitionType method : metadata.getMethods())
    {
      String methodName = method.getName();
      // Example: for activity score and method run, with one INT input and one STRING output whose
      // DS2DataType is nvarchar, the string is {call score.run(CAST(? AS BIGINT), CAST(? AS
      // VARCHAR))}.
      _sql.put(methodName, "{call " + activityName + "." + methodName + getHooks(method.getInputParameters(), method.getOutputParameters()) + "}");      
    }

  }

  
  /**
   * Prepares and closes the call for methodName on up to nToPrime connections of every pool.
   * nToPrime is lowered to a pool's maximum total and stays lowered for later pools, so a request
   * for 10 with pools of max 8 and then 4 primes 8 and then 4.
   */
  public void primeStatementPool(RTDMObjectFactory rtdmObjectFactory, String methodName, int nToPrime)
  {
    
    JDBCConnectionHandle connHandle = getConnectionHandle(rtdmObjectFactory);

    List<JDBCConnectionPool.PoolData> resourceList = connHandle.getConnectionPools();
    for (JDBCConnectionPool.PoolData connection_pool : resourceList) {
      
      if(nToPrime > connection_pool.getConnectionPool().getMaxTotal()) nToPrime = connection_pool.getConnectionPool().getMaxTotal();
      
      try {
        
        for(int i=0; i < nToPrime; i++) {
          try (Connection conn = connection_pool.getDataSource().getConnection()) {
          
            final long startP = System.nanoTime();
            String sql = _sql.get(methodName);
            // An unknown method name still opens and closes each connection but prepares nothing.
            if(sql == null) continue;
            CallableStatement cs = conn.prepareCall(sql);
            final long stopP = System.nanoTime();
            if(_logger.isTraceEnabled()) {
              _logger.trace("Activity: " + getName() + " Preparing SQL: " + sql + " took " + (stopP - startP) + " nanos");      
            }        
            // Only the statement is closed here; the try-with-resources closes the connection at
            // the end of each iteration.
            cs.close();
          
          }          
        }
        
      } catch (SQLException e) {        
        // A failure stops priming for the current pool only; it is logged at debug and the loop
        // goes on to the next pool.
        _logger.debug("Could not prime JDBC Statements for DS2 Activity " +
            getName() + " method: " + methodName, e);
      }


    }
    
  }
  
  /**
   * Loops until one attempt succeeds or the resource context throws. Each pass borrows a
   * connection from the context's current pool, and handleException either throws RTDMException or
   * moves the context to another pool for the next pass.
   */
  @Override
  public void execute(ActivityExecutionContext context) throws RTDMException {
    
    JDBCConnectionHandle connHandle = getConnectionHandle(context);
    // A new context for each call, so the randomly chosen starting pool and the retry state are
    // not shared between executions.
    DS2JDBCConnectionResourceContext rContext = 
            new DS2JDBCConnectionResourceContext(connHandle, _logger); 
    CallableStatement cs = null;
    // Looked up once before the loop and reused on every retry.
    ActivityMethodDefinitionType methodDef = _methods.get(context.getActivityMethodName());
    boolean success = false;
    while(!success) {
      try (Connection conn = rContext.getConnection()) {

        final String stmSQL = _sql.get(context.getActivityMethodName());
        if(_logger.isTraceEnabled()) {
          _logger.trace("DS2Activity.execute() preparing statement using SQL " + stmSQL);
        }
        
        final long startP = System.nanoTime();
        cs = conn.prepareCall(stmSQL);
        final long stopP = System.nanoTime();
        if(_logger.isTraceEnabled() && cs.isClosed()) {
          _logger.trace("Callable statement is closed before handle_input.");
        }
        // Binds inputs at positions 1 to n and registers outputs after them, so this must run
        // after prepareCall and before execute.
        handle_input(cs, context, methodDef);
        if(_logger.isTraceEnabled() && cs.isClosed()) {
          _logger.trace("Callable statement is closed before execute.");
        }
        final long startE = System.nanoTime();
        cs.execute();
        final long stopE = System.nanoTime();
        if(_logger.isTraceEnabled()) {
          _logger.trace("DS2Activity.execute() times(nanos)[Prepare: " + (stopP - startP) + " Execute: "+ (stopE - startE) +
              " SQL: " + stmSQL + "]");
        }
        if(_logger.isTraceEnabled() && cs.isClosed()) {
          _logger.trace("Callable statement is closed before handle_output.");
        }
        handle_output(cs, context, methodDef);
        // Set first so the loop ends; the statement is closed and cs cleared here, so the finally
        // block only releases the connection the context holds.
        success = true;
        rContext.close(cs);
        cs = null;        

      } catch (SQLException e) {
        // CORBA failures and IllegalStateException take the same path as SQLException; any other
        // exception leaves the loop, with cleanup done in finally.
        rContext.handleException(cs, e);
      } catch (COMM_FAILURE e) {
        rContext.handleException(cs, e);
      } catch (OBJECT_NOT_EXIST e) {
        rContext.handleException(cs, e);
      } catch (IllegalStateException e) {
        rContext.handleException(cs, e);
      } finally {
        // Runs on every pass, closing any statement a failure left open and the connection the
        // context last handed out; by this point the try-with-resources has already closed conn.
        rContext.close(cs);
      }
    }
  }

  /**
   * Rejects both a missing mapping and a resource that is not a JDBC connection handle with
   * RDMAssertionException.
   */
  private JDBCConnectionHandle getConnectionHandle(RTDMObjectFactory rtdmObjectFactory) throws RTDMException {

    final ResourceHandle rh = rtdmObjectFactory.resourceAcquireViaMapping(
        RESOURCE_REQUIREMENT_NAME,
        getMetadata().getActivityResourceRequirementToSystemResourceMappings()
        );

    if (rh == null) {
      throw new RDMAssertionException("Resource mapped to " + RESOURCE_REQUIREMENT_NAME + " not found in activity " + getName());
    }
    if (!(rh instanceof JDBCConnectionHandle)) {
      throw new RDMAssertionException("Resource requirement " + RESOURCE_REQUIREMENT_NAME + " is not mapped to JDBCConnectionResource in activity " + getName());
    }
    
    return (JDBCConnectionHandle) rh;
  }

  protected JDBCConnectionHandle getConnectionHandle(ActivityExecutionContext context) throws RTDMException {

    if(context == null) {
      throw new RDMAssertionException("Null context passed to activity " + getName());
    }
    return getConnectionHandle(context.getRTDMObjectFactory());
  }

  /**
   * Both calls walk the method definition's parameter lists, so context variables that the
   * definition does not list are ignored.
   */
  protected void handle_input(CallableStatement cs, 
      ActivityExecutionContext context,
      ActivityMethodDefinitionType methodDef) {

    setInputVariables(cs, context.getInputParameters(), methodDef.getInputParameters());
    registerOutputVariables(methodDef.getInputParameters().size(), cs, methodDef.getOutputParameters());
  }
  
  protected void handle_output(CallableStatement cs, 
      ActivityExecutionContext context,
      ActivityMethodDefinitionType methodDef) {
    
    getOutputValues(methodDef.getInputParameters().size(), cs, context.getOutputParameters(), methodDef.getOutputParameters());
    
  }

  /**
   * The isFirst flag is passed through both calls, so a comma goes only between entries, including
   * across the input/output boundary; a method with no parameters yields ().
   */
  private String getHooks(List<ParameterDefinitionType> inParams, List<ParameterDefinitionType> outParams)
  {

    StringBuilder result = new StringBuilder();
    result.append("(");    
    boolean isFirst = true;    
    isFirst = getHooks(result, inParams, isFirst);
    isFirst = getHooks(result, outParams, isFirst);
    result.append(")");
    
    return result.toString();
            
  }

  private boolean getHooks(StringBuilder result, final List<ParameterDefinitionType> params,
      boolean isFirst)
  {

    for (ParameterDefinitionType paramDef : params) {
      if (!isFirst) {
        result.append(", ");
      }
      
      result.append("CAST(? AS " + getDS2Type(paramDef) + ")");
      isFirst = false;
    }
    return isFirst;
  }

  /**
   * Arrays and tables become VARCHAR because they travel as encoded strings. BOOLEAN and INT
   * become BIGINT, and DATETIME becomes DOUBLE to match the Double read back in getOutputValues.
   * FLOAT uses the DS2DataType property as written, and so does STRING, except that nvarchar and
   * nchar become VARCHAR. The property lookup runs before the type check, so it happens for every
   * parameter.
   */
  private String getDS2Type(ParameterDefinitionType paramDef)
  {

      final List<PropertyType> properties = paramDef.getProperties();
      String ds2Type = Utilities.findRequiredPropertyValue(DS2_DATA_TYPE_NAME, properties);
      
      if (paramDef.isArray()) {
        return "VARCHAR";
      }
      switch (paramDef.getType()) {
        case TABLE:
          return "VARCHAR";
        case BOOLEAN:
        case INT:
          return "BIGINT";
        case FLOAT:
          return ds2Type;
        case STRING:
          if (ds2Type.equalsIgnoreCase("nvarchar")) {
            return "VARCHAR";
          } else if (ds2Type.equalsIgnoreCase("nchar")) {
            return "VARCHAR";
          } else {
            return ds2Type;
          }
        case DATETIME:
          return "DOUBLE";
        default:
          throw new RDMAssertionException("Unexpected SASDS data type");
      }

  }

  /**
   * Reads outputs in the definition's order, starting just after the inputs. Example: with 2
   * inputs and outputs a, b, c where b is absent from the list, a is read at 3, position 4 is
   * skipped, and c is read at 5.
   */
  public static void getOutputValues(int nInputs,
      CallableStatement cs, VariableList list, List<ParameterDefinitionType> output_order)
          throws RTDMException {

    int parmIndex = nInputs + 1;
    for(ParameterDefinitionType param_def : output_order) {

      final Variable param = list.findReference(param_def.getName());
      
      try {
        if(param != null) {
          final DataTypes dataType = param.getType();
          if(_logger.isTraceEnabled() && cs.isClosed()) {
            _logger.trace("Callable statement is closed before getObject for. " + param.getName());
          }
          Object result = cs.getObject(parmIndex++);
          if(_payloadLogger.isTraceEnabled()) {
            _payloadLogger.trace("<<<" + param.getName() + "=" + result);
          }
          // A SQL null sets the variable to null whatever its type, before any decoding or cast.
          if(result == null) {
            param.setValueFromTypedObject(null);
          } else if(param.isArray()) {
            // Arrays are checked before the data type, so an array of any element type is decoded
            // from its string form.
            param.setValueFromTypedObject(DS2ObjectEncoding.decodeArrayStr((String)result));        
          } else if(dataType == DataTypes.TABLE) {
            param.setValueFromTypedObject(DS2ObjectEncoding.decodeTableStr((String)result));
          } else if(dataType == DataTypes.BOOLEAN) {
            // A Long is tested first, and any other result is cast to Integer; zero gives false
            // and any other value gives true.
            if(result instanceof Long) {
              if(((Long)result).longValue() == 0) {
                param.setValueFromTypedObject(Boolean.FALSE);
              } else {
                param.setValueFromTypedObject(Boolean.TRUE);
              }
            } else {
              if(((Integer)result).intValue() == 0) {
                param.setValueFromTypedObject(Boolean.FALSE);
              } else {
                param.setValueFromTypedObject(Boolean.TRUE);
              }
            }
          } else if(dataType == DataTypes.DATETIME) {
            // DATETIME values are read as the DOUBLE chosen by getDS2Type and converted from SAS
            // time to calendar time.
            param.setValueFromTypedObject(SASDateTime.convertSASTimeToCalendarTime((Double)result));
          } else {        
            param.setValueFromTypedObject(result);
          }
        } else {
          //If we don't have the result column returned by the DS2 method set 
          // as an output column, we have to increment the parm index so we don't
          // get the wrong value when calling getObject
          parmIndex++;
        }
      } catch (SQLException e) {
        throw new RTDMException(e.getMessage(), e);
      }

    }

  }

  /**
   * Binds inputs at positions 1 to n in the definition's order, looking up each one by name in the
   * context's variables.
   */
  public static void setInputVariables(CallableStatement cs, VariableList list, List<ParameterDefinitionType> input_order)
      throws RTDMException {

    int parmIndex = 1;    
    for(ParameterDefinitionType param_def : input_order) {

      Variable param = list.findReference(param_def.getName());
      
      try {
        // A missing array or table input is still sent, as the encoding of a new variable with no
        // value; any other missing input is bound as a null of the declared type.
        if(param == null) {
          if(param_def.isArray()) {
            param = new Variable(param_def.getName(), param_def.getType(), true, null);
            if(_payloadLogger.isTraceEnabled()) {
              _payloadLogger.trace(">>>" + param.getName() + "=" + param.getValue());
            }           
            mappings.setData(cs, DataTypes.STRING, DS2ObjectEncoding.encodeArrayStr(param), parmIndex++, false);
          } else if(param_def.getType() == DataTypes.TABLE) {
            param = new Variable(param_def.getName(), DataTypes.TABLE, false, null);
            if(_payloadLogger.isTraceEnabled()) {
              _payloadLogger.trace(">>>" + param.getName() + "=" + param.getValue());
            }           
            mappings.setData(cs, DataTypes.STRING, DS2ObjectEncoding.encodeTableStr(param), parmIndex++, false);
          } else {
            // Inputs that have no value in the variable list are passed as null.
            if(_payloadLogger.isTraceEnabled()) {
              _payloadLogger.trace(">>>" + param_def.getName() + "=null");
            }            
            mappings.setData(cs, param_def.getType(), null, parmIndex++, false);
          }
        } else {
          if(_payloadLogger.isTraceEnabled()) {
            _payloadLogger.trace(">>>" + param.getName() + "=" + param.getValue());
          }          
          final DataTypes dataType = param.getType();
          if(param.isArray()) {
            mappings.setData(cs, DataTypes.STRING, DS2ObjectEncoding.encodeArrayStr(param), parmIndex++, false);
          } else if(dataType == DataTypes.TABLE) {
            mappings.setData(cs, DataTypes.STRING, DS2ObjectEncoding.encodeTableStr(param), parmIndex++, false);
          } else {
            // Scalars are bound with the variable's own type, not the type in the definition.
            mappings.setData(cs, dataType, param.getValue(), parmIndex++, false);
          }
        }
        
      } catch (SQLException e) {
        throw new RTDMException(e.getMessage(), e);
      }

    }

  }

  
  /**
   * Registers every output after the inputs, passing true to setData where the input binders pass
   * false. Arrays and tables are registered as STRING so they can receive their encoded form.
   */
  public static void registerOutputVariables(int nInputs,
      CallableStatement cs, List<ParameterDefinitionType> output_order)
          throws RTDMException {

    int parmIndex = nInputs + 1;
    for(ParameterDefinitionType param_def : output_order) {

      try {
        if(param_def.isArray() || param_def.getType() == DataTypes.TABLE){
          mappings.setData(cs, DataTypes.STRING, null, parmIndex++, true);
        } else {
          mappings.setData(cs, param_def.getType(), null, parmIndex++, true);
        }
      } catch (SQLException e) {
        throw new RTDMException(e.getMessage(), e);
      }

    }
  
  }
  
  /**
   * Returns the field itself, keyed by method name.
   */
  public Map<String, ActivityMethodDefinitionType> getMethods() {
    
    return _methods;
    
  }
  
}
