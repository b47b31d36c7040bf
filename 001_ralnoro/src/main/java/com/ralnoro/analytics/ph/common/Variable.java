package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.EVENTSCompareException;
import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.VariableBaseType;
import com.ralnoro.rtdm.implementation.engine.EventInfo;
import com.ralnoro.rtdm.implementation.engine.GlobalVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is an internal class that contains the correct getters and setters for
 * data items
 * 
 * 
 */
public class Variable implements NamedItemInterface, Serializable {

	private static final Logger _logger = LogManager
			.getLogger(Variable.class);

	private static final long serialVersionUID = 1L;

	/**
	 * The name of the DataItem.
	 */
	private final String m_name;

	/**
	 * Type of the variable, one of DataTypes.BOOLEAN, DataTypes.FLOAT, etc.
	 */
	private DataTypes m_type;

	/**
	 * true if the data item is an array, false otherwise. Calling isArray
	 * should always return this value.
	 */
	private final boolean m_isArray;

	/**
	 * The value of the DataItem. In some cases, it can be an element that is
	 * immutable such as double , String. In some other cases it can be either
	 * a List, Calendar and RTDMTable object.
	 */
	private Object m_value;
	
	/**
	 * Holds the unevaluated expression strings; computeDefaultValues turns them into a value.
	 */
	private final List<String> m_initialValues = new ArrayList<String>();
	
	/**
	 * Constructor for the DataItem.  Can be used to create a local or
	 * parameter varible.
	 * 
	 * @param name
	 *            the name of the DataItem. Cannot be null or empty string.
	 * @param type
	 *            the type of DataItem. Cannot be null.
	 * @param isArray
	 *            true if the DataItem is an array, otherwise false.
	 * @param value
	 *            the value of the DataItem. Can be null for Parameters.
	 * @see com.ralnoro.analytics.ph.common.jaxb.DataTypes
	 */
	public Variable(String name, DataTypes type, boolean isArray, Object value) {
		
		verifyName(name);
		if (type == null) {
			throw new IllegalArgumentException(
					"Null type supplied for class Variable");
		}

		m_name = name;
		m_type = type;
		m_isArray = isArray;
		m_value = value;
	}

	private void verifyName(String name) {
		if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException(
					"Null name supplied for class Variable");
		}
		
	}

	/**
	 * Constructor for the DataItem. The value will always be null.
	 * 
	 * @param name
	 *            the name of the DataItem. Cannot be null or empty string.
	 * @param type
	 *            the type of DataItem. Cannot be null.
	 * @param isArray
	 *            true if the DataItem is an array, otherwise false.
	 * @see com.ralnoro.analytics.ph.common.jaxb.DataTypes
	 */
	public Variable(String name, DataTypes type, boolean isArray) {
		this(name,type,isArray,null);
	}

	
	/**
	 * 
	 * Copy Constructor.
	 * 
	 * @param rhs
	 *            The item to copy
	 */
	public Variable(Variable rhs)
	{
	    // The copy keeps the source name; values are deep-copied through copyValue.
	    this(rhs.m_name, rhs);
	}
	
	/**
	 * 
	 * Copy Constructor, using the new name to replace the old
	 * 
	 * @param newName
	 *            The name of the copy
	 * @param rhs
	 *            The item to copy
	 */
	public Variable(String newName, Variable rhs) {
		
		// Goes through the three-argument constructor, so the new name is validated again.
		this(newName, rhs.m_type, rhs.m_isArray);
		m_initialValues.addAll(rhs.m_initialValues);
		// Lists, Calendars and RTDMTables are copied so the two variables share no mutable state.
		m_value = copyValue(rhs.m_value);
		
	}

	/**
	 * Copy constructor which produces a variable from an Global Variable
	 * @param rhs
	 */
	public Variable(GlobalVariable rhs) {
		this(rhs.getName(), rhs.getType(), rhs.isArray());
		m_initialValues.addAll(rhs.getExpressions());
	}

	public Variable(VariableBaseType rhs) {
		this(rhs.getName(), rhs.getType(), rhs.isArray(), null);
		m_initialValues.addAll(rhs.getDefaultValues());
	}

	
	public Object computeDefaultValues(EventInfo eventInfo) {
		// Each call compiles with a fresh, empty function table, so user-defined functions are not
		// available to default expressions.
		return computeValueFromStrings(new FunctionTable(), m_initialValues,eventInfo);
	}
	
	public void computeAndSetDefaultValues(EventInfo eventInfo)
	{
		try {
		   m_value = computeDefaultValues(eventInfo);
		} catch(RTDMException e) {
		   // Adds the variable name to the exception and rethrows it; m_value keeps its previous
		   // value.
		   e.addContext("Error computing and setting default values for variable " + getName());
		   throw e;
		}
	}

	

	private Object computeValueFromStrings(FunctionTable userDefinedFunctionTable, List<String> inputValues, EventInfo eventInfo) {

	    VariableList varList = VariableListLoader.createVariableList();
    	
	    //For compilation, we'll create a set/placeholder for the scalar processing.  
    	String placeholderName = "placeholder_";
    	// Every expression is compiled as an assignment to this one-element scalar list. The
    	// result is then read back from that placeholder, whatever the variable's real name is.
    	Variable var = new Variable(placeholderName, m_type, false);
    	VariableListLoader.add(varList, var);

		Object result;
    	if ( isArray() ) {
    		
    		// inputValues is typed as a List, so this check fails only when inputValues is null.
    		if ( !List.class.isInstance(inputValues) ) {
    			throw new RTDMException("Identifer " + getName() + " should be an array but is a scalar");
    		}
    		
    		List<Object> myList = new ArrayList<Object>();
    		
    		for(String curVal : inputValues){
    			myList.add(
    					computeScalarValueFromString(varList, userDefinedFunctionTable, 
    							//we substitute the parameter name/identifer with the placeholder variable...
						    	var.getName(), 
						        curVal, 
						        eventInfo));
    			
	    	}
    		
    		result = myList;
    		
    	} else {
    		
    		// A scalar with no initial expressions defaults to null. Any expressions after the
    		// first are ignored.
    		if ( inputValues.isEmpty() ) {
    			result = null;
    		} else {
    			result = computeScalarValueFromString(varList, userDefinedFunctionTable, var
    					.getName(), inputValues.get(0), eventInfo);
    		}
    	}
    	
		return result;

	}

	private Object computeScalarValueFromString(VariableList varList, FunctionTable userDefinedFunctionTable,
			String varName, String varValueExpression, EventInfo eventInfo) {
		
		ExecutableTree parsedExp = RTDMCompiler.compileExpressionForAssignmentNode(
				varName,varValueExpression,
				varList,
				userDefinedFunctionTable);

		/** Need to execute parsedExp to compute its value. */
		parsedExp.exec(new ParseTreeExecutionContext(
				varList,
				userDefinedFunctionTable,
				eventInfo,
				_logger));
		

        // Reads the first entry of the list, which is the placeholder. The list is expected to
        // hold only that one variable.
        Variable var = (Variable)varList.get().get(0);		
        return var.m_value;
	}
	
	/**
	 * The casts only check the type; a mismatch throws ClassCastException, which
	 * setValueFromTypedObject turns into an RTDMException. INT values must be Long and FLOAT
	 * values Double, not Integer or Float.
	 */
	private Object getCheckedScalarValue(Object value) {
		if (m_type == DataTypes.BOOLEAN) {
			return (Boolean)value;
		} else if (m_type == DataTypes.FLOAT) {
			return (Double)value;
		} else if (m_type == DataTypes.INT) {
			return (Long)value;
		} else if (m_type == DataTypes.STRING) {
			return (String)value;
		} else if (m_type == DataTypes.DATETIME) {
			return (Calendar)value;
		} else if (m_type == DataTypes.TABLE) {
			return (RTDMTable)value;
		} else if (m_type == DataTypes.ANY ) {
			return value;
		} else {
			throw new RDMAssertionException("Invalid data type");
		}
	}

	/**
	 * Sets the value of the DataItem. This value will be copied
	 * by reference.  If the value was an object instead of basic
	 * type, the caller should hold a reference value and avoid
	 * manipulation when the DataItem was setting.
	 * 
	 * @param value
	 *            the value of the DataItem.
	 */
	public void setValueFromTypedObject( Object value ) {
		
		
		if (null == value) {
			m_value = null;
			return;
		}

	
		try {
			if (isArray()) {
	    		
	    		if ( !List.class.isInstance(value) ) {
	    			throw new RTDMException("Variable " + getName() + " should be an array but is a scalar");
	    		}
	    		
	    		// The list is copied, so later changes to the caller's list do not reach this
	    		// variable. The elements themselves are not copied.
	    		List<Object> myList = new ArrayList<Object>();
	    		
	    		@SuppressWarnings("unchecked")
	    		List<Object> values = (List<Object>)value;
	    		
	    		for(Object curVal : values){
	    			myList.add(getCheckedScalarValue(curVal));
	    		}
	    		
	    		m_value = myList;
	    		
			} else {
				m_value =  getCheckedScalarValue(value);
			}
		} catch ( ClassCastException e ) {
		
			String msg = "Incorrect type encountered while assigning ";
			msg += isArray() ? "array elements to variable " + getName() + ", an array of type " :
			                   "value to variable " + getName() + ", a scalar of type ";
			msg += m_type.value();
			
			throw new RTDMException(msg, e);
		}
	}

	/**
	 * Sets the internal value without copying or verifying for the auto/checked setters
	 */
	public void setValue(Object value) {
		// No type check is done here, so a wrong value shows up only when a reader later casts it.
		m_value = value;
	}

	public void compare(Variable expectedDataItem) {
		// Both null counts as a match. An array whose value is null counts as null here even
		// though getValue would return an empty list.
		if( expectedDataItem.m_value == null && m_value == null ) {
			return;
		} 
		
		if( expectedDataItem.m_value == null || m_value == null ) {
			throw new EVENTSCompareException(expectedDataItem.getName(), String.valueOf(expectedDataItem.m_value), 
					String.valueOf( m_value));
		}
		
		if (expectedDataItem.isArray()) {
			@SuppressWarnings("unchecked")
			List<Object> actual = (List<Object>)m_value;
			
			@SuppressWarnings("unchecked")
			List<Object> expected = (List<Object>)expectedDataItem.m_value;
			
			if ( expected.size() != actual.size() ) {
				throw new EVENTSCompareException(expectedDataItem.getName(), String.valueOf(new ArrayList<Object>(expected)), 
						String.valueOf( actual));
			}

			for( int ndx = 0; ndx < actual.size(); ++ndx ) {
				Object actualObj = actual.get(ndx);
				Object expectedObj = expected.get(ndx);

				// Calendars are compared by instant and raw time-zone offset, not by equals, which
				// also compares other Calendar fields.
				if ( m_type == DataTypes.DATETIME) {
					
					compare(expectedDataItem.getName(), (Calendar)actualObj, (Calendar)expectedObj);
				
				} else {
    				boolean isEqual;
    				if ( null == actualObj || null == expectedObj ) {
    					isEqual = actualObj == expectedObj;
    				} else {
    				    //else compare normally
    					isEqual = actualObj.equals(expectedObj);
    				}
    				if ( !isEqual ) {
	    				throw new EVENTSCompareException(expectedDataItem.getName(), String.valueOf(expected), 
	    						String.valueOf( actual));
	    			}
				}
			}
		} else {

			if ( m_type == DataTypes.DATETIME) {
				compare(expectedDataItem.getName(), (Calendar)m_value, (Calendar)expectedDataItem.m_value);
			} else {
    			if (!m_value.equals(expectedDataItem.m_value)) {
    				throw new EVENTSCompareException(expectedDataItem.getName(),
    						String.valueOf(expectedDataItem.m_value), 
    						String.valueOf( m_value));
    			}
			}
		}
	}

	private void compare(String itemName, Calendar actualCal, Calendar expectedCal) {
		
		boolean isEqual;
		if ( null == actualCal || null == expectedCal ) {
			isEqual = actualCal == expectedCal;
		} else {
		    // Only the raw offset is compared, so two different zone IDs with the same offset
		    // count as equal.
		    isEqual = actualCal.getTimeInMillis() == expectedCal.getTimeInMillis() &&
		              actualCal.getTimeZone().getRawOffset() == expectedCal.getTimeZone().getRawOffset();
		}

		if (!isEqual) {
			
			String expectedValue = "null";
			if( null != expectedCal ) {
				expectedValue = "Calendar, ms=" + expectedCal.getTimeInMillis() + ", tz=" + expectedCal.getTimeZone().getID();
			}
			String actualValue = "null";
			if( null != actualCal ) {
				actualValue = "Calendar, ms=" + actualCal.getTimeInMillis() + ", tz=" + actualCal.getTimeZone().getID();
			}
			
			throw new EVENTSCompareException(itemName,
					expectedValue,
					actualValue);
		}
	}
	
	//Make a deep copy of the value object.
	private static Object copyValue(Object obj){

		//Don't do anything for NULLs...
		if(obj == null)
			return null;
		
		//If the value is a List, then we need to make a copy of the list,
		// and copy each of its elements (unless they are imutable, such as String).
		if ( obj instanceof List<?>) {
			
			@SuppressWarnings("unchecked")
			List<Object> src = (List<Object>)obj;
			
			List<Object> retVal = new ArrayList<Object>(src.size());

			for (Object curObj : src) {
				retVal.add(copyValue(curObj));
			}
			
			return retVal;
		} else if (obj instanceof Calendar) {
		    // Calendar is mutable, so it is cloned. Immutable types such as String and Double fall
		    // through and are returned as they are.
		    return ((Calendar)obj).clone();
        } else if (obj instanceof RTDMTable) {
        	return new RTDMTable((RTDMTable)obj);
		}

		//We haven't found a mutable type to clone, so we'll just return the
		// original obj.	
		return obj;
	}

	/**
	 * Retrieve the name of the data item.
	 * 
	 * @return The name of the data item.
	 */
	@Override
	public String getName() {
		return m_name;
	}

	/**
	 * Retrieve the type of the data item. Return value will be one of DataTypes.BOOLEAN, DataTypes.STRING, etc.
	 * 
	 * @return The type.
	 */
	public DataTypes getType() {
		return m_type;
	}
	
	/**
	 * Retrieve the value held by this object.
	 * The returned value depends on the setter used; an array variable
	 * without a value returns an empty list.
	 * 
	 * @return This should return either above types unless is null
	 */
	public Object getValue() {
		// Returns a new, unattached list each time, so adding elements to it does not set the
		// value.
		if ( m_isArray && null == m_value ) {
			return new ArrayList<Object>();
		}
		return m_value;
	}
	

	/**
	 * Retrieve the initialization expressions of this object.
	 * 
	 * @return The list of initial value strings
	 */
	public List<String> getInitialValues() {
		// Returns the live list; changes made by the caller alter the defaults.
		return m_initialValues;
	}
	

	
	/**
	 * Check if the data item is an array of values or a scalar.
	 * 
	 * @return True if the data item is an array of values.
	 */
	public boolean isArray() {
		return m_isArray;
	}

	/**
	 * Check if the value is missing: null, or a non-finite double.
	 */
	public boolean isMissing() {
		if( null == m_value )
			return true;
		
		if (m_value instanceof Double) {
			Double dblVal = ((Double)m_value).doubleValue();
			// NaN and both infinities count as missing.
			return Double.isInfinite(dblVal) || Double.isNaN(dblVal);
		} 
		
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();

		s.append("Name:");
		s.append(m_name);
		s.append(", ");

		s.append("Type:");
		s.append(m_type.toString());
		s.append(", ");

		s.append("isArray:");
		s.append(m_isArray);
		s.append(", ");

		s.append("Value:");
		s.append(String.valueOf(m_value));
		s.append(", ");

		//For diagnostic purposes, list the value as a list of the 
		//original initialization strings.
		s.append("Initial Value:[");
		for(String curVal : m_initialValues){
			s.append(curVal);
		}
		s.append("]");
		
		return s.toString();
	}
}
