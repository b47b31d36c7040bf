/*
 * Maps RTDM variables onto a BI web service request and maps the reply back into output variables.
 * addInputVariables walks the input list, skips variables with no name, and writes each value at
 * the xpath given by its name: scalars directly, booleans as 1 or 0, datetimes as SAS time
 * numbers, and arrays and tables as delimited strings from Array_and_Table_Encoding. parseResponse
 * walks the context's output parameters and reverses each of these conversions, so the two methods
 * must agree on the representation used for each type.
 */
package com.ralnoro.rtdm.implementation.activity.biwebservice;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.util.SASDateTime;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Request;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;
import com.ralnoro.rtdm.implementation.activity.WSExecution;

import java.util.Calendar;
import java.util.Iterator;

public final class BIWSExecution extends WSExecution {

  private static final long serialVersionUID = 1502133064680131286L;

  public BIWSExecution(ActivityDefinition metadata) {
		super(metadata);
	}

	@Override
	protected void addInputVariables(ActivityExecutionContext context, VariableList list,
      Request request) {

		Iterator<String> it = list.keyIterator();
		while(it.hasNext()) {
			String name = it.next();
			Variable param = list.findReference(name);
      String xpath = param.getName();

      // The variable's name doubles as the request xpath; a variable without one has no place in
      // the request and is skipped.
      if(xpath == null || xpath.length() == 0) {
				continue;
			}


			DataTypes type = param.getType();
			Object value = param.getValue();

			// Arrays and tables go to their encoders even when null, since those check isMissing
			// first; a null scalar of any other type fails the whole request.
			if(value == null && type != DataTypes.TABLE && !param.isArray()) {
				throw new RTDMException("Null values not currently supported in BI Webservice: " + param.getName());
			}

			// The array test comes before the type tests because an array variable's type names
			// its element type, so an INT array is sent as one ARRAY string rather than as a Long.
			if(param.isArray()) {
				request.update(xpath, Array_and_Table_Encoding.encodeArrayStr(param));
			}
			else if(type.equals(DataTypes.STRING)) {
				request.update(xpath, (String)value);
			} else if (type.equals(DataTypes.INT)) {
				request.update(xpath, (Long)value);
			} else if (type.equals(DataTypes.FLOAT)){
        request.update(xpath, (Double)value);
      } else if(type.equals(DataTypes.BOOLEAN)) {
				// Booleans travel as integers: true is sent as 1 and false as 0, which
				// parseResponse reads back with getLong.
				if((Boolean)value) {
					request.update(xpath,Integer.valueOf(1));
				}
				else {
					request.update(xpath,Integer.valueOf(0));
				}
			} else if(type.equals(DataTypes.DATETIME)) {
				// Datetimes are sent as a Double holding the SAS time number converted from the
				// Calendar.
				request.update(xpath,Double.valueOf(SASDateTime.convertCalendarTimeToSASTime((Calendar)value)));
			} else if(type.equals(DataTypes.TABLE)) {
				request.update(xpath, Array_and_Table_Encoding.encodeTableStr(param));
			} else {
				throw new RTDMException("Data type not supported in BI Webservice: "
						+ type.toString());
			}
		}
	}

	@Override
	protected void parseResponse(ActivityExecutionContext context, Response response) {
		Iterator<String> it = context.getOutputParameters().keyIterator();
		while(it.hasNext()) {
			String name = it.next();
			Variable param = context.getOutputParameters().findReference(name);
			String xpath = param.getName();
			if(xpath == null || xpath.length() == 0) {
				continue;
			}

			DataTypes type = param.getType();
			// A field the reply leaves out (the getters yield null) is passed on as null, whatever its type.
			if (param.isArray()) {
				// Array outputs arrive as one encoded string and are decoded by decodeArrayStr
				// into an ArrayList whose elements are typed by the encoded header.
				String value = response.getString(xpath);
				param.setValueFromTypedObject(value == null ? null : Array_and_Table_Encoding.decodeArrayStr(value));
			}
			else if(type.equals(DataTypes.STRING)) {
				param.setValueFromTypedObject(response.getString(xpath));
			} else if (type.equals(DataTypes.INT)) {
				param.setValueFromTypedObject(response.getLong(xpath));
			} else if (type.equals(DataTypes.FLOAT)){
				param.setValueFromTypedObject(response.getDouble(xpath));
			}  else if(type.equals(DataTypes.BOOLEAN)) {
				Long value = response.getLong(xpath);
				// Only exactly 1 maps to TRUE; any other number maps to FALSE.
				if (value == null) {
					param.setValueFromTypedObject(null);
				} else if (value == 1) {
					param.setValueFromTypedObject(Boolean.TRUE);
				} else {
					param.setValueFromTypedObject(Boolean.FALSE);
				}
			} else if(type.equals(DataTypes.DATETIME)) {
				Double value = response.getDouble(xpath);
				param.setValueFromTypedObject(value == null ? null : SASDateTime.convertSASTimeToCalendarTime(value));
			}  else if(type.equals(DataTypes.TABLE)) {
				String value = response.getString(xpath);
				param.setValueFromTypedObject(value == null ? null : Array_and_Table_Encoding.decodeTableStr(value));
			}
			else {
				throw new RTDMException("Data type not supported in BI Webservice: "
						+ type.toString());
			}
		}
	}

}
