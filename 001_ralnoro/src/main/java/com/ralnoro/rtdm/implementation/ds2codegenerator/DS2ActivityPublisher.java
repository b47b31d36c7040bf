/*
 * Rewrites compiled DS2 activity code so that generated wrapper methods are inserted just before
 * its last end-of-package token. The code is parsed into an activity definition and turned into a
 * modified copy, and the signatures of its existing methods are collected. Each method then gets a
 * midtier wrapper, a DS2 wrapper, both or neither, depending on its parameters, and each new
 * signature is checked against every earlier one. The static deprecated-table test is shared with
 * the stub emitter.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.DS2.DS2ActivityReader;
import com.ralnoro.analytics.ph.common.exp.DS2.DS2CompiledPackage;
import com.ralnoro.analytics.ph.common.exp.DS2.antlr.DS2Parser;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;

import java.util.ArrayList;
import java.util.List;

public class DS2ActivityPublisher extends DS2ActivityEmitter
{
	/**
	 * Each translate call reads the activity through this transformer and then works on the
	 * modified copy it returns.
	 */
	private MetadataTransformer _transformer = new MetadataTransformer();

	public DS2ActivityPublisher(StringBuilder out)
	{
		super(out);
	}

	@Override
	public void translate(ActivityDefinition actDef)
	{
		// Only the DS2 source entry point below is supported by this emitter.
		throw new RDMAssertionException("Unsupported method");
	}

	@Override
	public void translate(String originalDS2Code)
	{
		DS2CompiledPackage ds2CompiledPackage = new DS2CompiledPackage(originalDS2Code);
		DS2ActivityReader reader = new DS2ActivityReader();
		ActivityDefinition activity = reader.read(ds2CompiledPackage);
		activity = this._transformer.getModifiedCopy(activity);

		// Seeded with the signatures already in the package, so a wrapper cannot repeat one of
		// them.
		List<DS2FunctionSignature> fnSignatures = new ArrayList<DS2FunctionSignature>();
		for (ActivityMethodDefinitionType curMethod : activity.getMethods())
		{
			fnSignatures.add(new DS2FunctionSignature(curMethod));
		}

		// last occurrence of the end-of-package token
		int lastEndPackageMark = ds2CompiledPackage.findToken(DS2Parser.ENDPACKAGE, -1);

		String ds2Code = ds2CompiledPackage.getDS2Code();
		// Everything before the end-package token is copied unchanged and output is then indented
		// for the wrappers; undent and the remaining text, which starts at that token, close the
		// package after them.
		String partialCode = ds2Code.substring(0, lastEndPackageMark);
		write(partialCode);
		indent();

		for (ActivityMethodDefinitionType methodDef : activity.getMethods())
		{
			String methodName = methodDef.getName();
			// Built without a context parameter.
			DS2ActivityMethodParameterList parameters = new DS2ActivityMethodParameterList(methodDef.getInputParameters(), methodDef.getOutputParameters());

			// A method may get both wrappers; each new signature is added to the list, so the
			// second wrapper is also checked against the first.
			if (parameters.needsMidtierWrapper())
			{
				// Midtier wrapper - wire-format parameters
				DS2FunctionSignature fnSig = writeMidtierMethod(parameters, methodName);
				if (fnSignatures.contains(fnSig))
				{
					// Duplicates are found with List.contains, so DS2FunctionSignature equality
					// decides what counts as a clash, and the whole translation stops.
					throw new RTDMException(getDuplicatFunctionMessage(activity.getName(), fnSig));
				}
				else
				{
					fnSignatures.add(fnSig);
				}
			}

			if ((needs5_6TableMethod(methodDef)) || (parameters.needsDS2Wrapper()))
			{
				// DS2/SAS wrapper - DS2 parameters
				DS2FunctionSignature fnSig = writeDS2Wrapper(parameters, methodName);
				if (fnSignatures.contains(fnSig))
				{
					throw new RTDMException(getDuplicatFunctionMessage(activity.getName(), fnSig));
				}
				else
				{
					fnSignatures.add(fnSig);
				}
			}
		}
		undent();

		write(ds2Code.substring(lastEndPackageMark));
	}

	private String getDuplicatFunctionMessage(String activityName, DS2FunctionSignature fnSig)
	{
		StringBuilder message = new StringBuilder();
		message.append("SASDS code generation for DS2 Activity ");
		message.append(activityName);
		message.append(" would result in a duplicate method with signature ");
		message.append(fnSig.toString());
		message.append(". This Activity cannot be translated. The problem usually occurs because of mixed usage of tap_table/tap_sqltable and/or int/bigint.");
		return message.toString();
	}

	/**
	 * Does the method use version 5/6 tables (deprecated)
	 */
	private boolean needs5_6TableMethod(ActivityMethodDefinitionType methodInfo)
	{
		// Inputs are checked before outputs, and the first match returns true.
		if (needs5_6TableMethod(methodInfo.getInputParameters()))
		{
			return true;
		}

		if (needs5_6TableMethod(methodInfo.getOutputParameters()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Does the parameter list use version 5/6 tables (deprecated)
	 */
	@Override
	protected boolean needs5_6TableMethod(List<ParameterDefinitionType> parmlist)
	{
		return _needs5_6TableMethod(parmlist);
	}

	/**
	 * Does the parameter list use version 5/6 tables (deprecated)
	 */
	static boolean _needs5_6TableMethod(List<ParameterDefinitionType> parmlist)
	{
		// Only TABLE parameters are inspected. Example: a TABLE whose NativeDS2PackageName equals
		// the native type of DEP_TABLE5_6, ignoring case, returns true, and so does a TABLE with
		// no such property; a TABLE that names another package does not.
		for (ParameterDefinitionType curType : parmlist)
		{
			if (curType.getType() == DataTypes.TABLE)
			{
				boolean notfound = true;
				for (PropertyType prop : curType.getProperties())
				{
					if (prop.getName().equals("NativeDS2PackageName"))
					{
						notfound = false;
						if (prop.getValue().equalsIgnoreCase(DataTypeMapping.DEP_TABLE5_6.getNativeType()))
						{
							return true;
						}
					}
				}

				// a table without a package name is treated as deprecated
				if (notfound)
				{
					return true;
				}
			}
		}

		return false;
	}

}
