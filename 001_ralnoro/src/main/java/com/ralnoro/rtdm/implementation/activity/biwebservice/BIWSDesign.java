/*
 * Supplies design-time method details for a BI web service activity by taking the method
 * definition from the resource's WSClient, working on a copy, and retyping its parameters.
 * getMethodDetails copies the definition, then passes both the input and the output parameter
 * lists through adjust_for_bi_webservice, which edits each ParameterDefinitionType in place
 * according to its name suffix.
 */
package com.ralnoro.rtdm.implementation.activity.biwebservice;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.util.ManagedObjectFactory;
import com.ralnoro.rtdm.implementation.activity.ActivityDesignContext;
import com.ralnoro.rtdm.implementation.activity.WSDesign;
import com.ralnoro.rtdm.implementation.resource.WSClient;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class BIWSDesign extends WSDesign  {

  private static final long serialVersionUID = 4343600576146226664L;

  public BIWSDesign(ActivityDefinition metadata) {
		super(metadata);
	}

	@Override
  public ActivityMethodDefinitionType getMethodDetails(ActivityDesignContext context,String methodName) throws RTDMException {
		WSClient wsClient = getWSClient(context);
		// A copy is adjusted: the client's own method details serve every activity on its resource.
		ActivityMethodDefinitionType method;
		try {
			// Copying can fail with IOException or ClassNotFoundException; either is wrapped in
			// RTDMException so callers see one exception type.
			method = (ActivityMethodDefinitionType) ManagedObjectFactory.copyJaxbObject(wsClient.getMethodDetails(methodName));
		} catch (IOException | ClassNotFoundException e) {
			throw new RTDMException(e);
		}

		adjust_for_bi_webservice(method.getInputParameters());
		adjust_for_bi_webservice(method.getOutputParameters());
		return method;
	}

	// Derives array and type information from the parameter name suffixes.
	private void adjust_for_bi_webservice(List<ParameterDefinitionType> params) {
		Iterator<ParameterDefinitionType> it = params.iterator();

		while(it.hasNext()) {
			ParameterDefinitionType param = it.next();

			// Array marking is checked apart from the type rules below, so a name such as
			// count_b_a becomes a BOOLEAN array.
			if(param.getName().endsWith("_a")) {
				param.setArray(true);
			}

			// Names with none of these suffixes keep the type the client reported; for example
			// price_a keeps its reported type but becomes an array.
			if(param.getName().endsWith("_t")) {
				param.setType(DataTypes.TABLE);
			} else if(param.getName().endsWith("_b") || param.getName().endsWith("_b_a")) {
				param.setType(DataTypes.BOOLEAN);
			} else if(param.getName().endsWith("_d") || param.getName().endsWith("_d_a")) {
				param.setType(DataTypes.DATETIME);
			}

		}
	}
}
