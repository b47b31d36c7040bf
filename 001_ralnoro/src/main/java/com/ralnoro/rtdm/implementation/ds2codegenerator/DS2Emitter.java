/*
 * Shared base for DS2 code emitters, built on DS2FormattedWriter. It adds the statements that open
 * a package definition, an optional creation-date line, and static lookups that subclasses use to
 * resolve caller/callee name mappings and to find a named method of an activity.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectMapType;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;

import java.util.List;

@SuppressWarnings("nls")
public class DS2Emitter extends DS2FormattedWriter
{
	/**
	 * Defaults to true, so emitCreationTime appends a date line unless setEmitTimestamps(false) is
	 * called before it; with the flag off, that method adds nothing.
	 */
	private boolean _emitTimestamps = true;
	
	private static final String _sasDSCatalog = "sasds"; // catalog for sas datasets
	
	/**
	 * In and InOut answer true to isInput, OutOnly and InOut answer true to isOutput, so InOut is
	 * the one value for which both checks hold.
	 */
	protected enum ParameterInOutType {
		In,
		OutOnly,
		InOut;
		
		public boolean isInput() {
			return this==In || this==InOut;
		}
		
		public boolean isOutput() {
			return this==OutOnly || this==InOut;
		}
	}

	protected enum ParameterEncodingType {
		Midtier_DS2, 
		DS2_DS2
	}
	
	public enum PackageLocation {
		DEFAULT (null), 
		ACTIVITY ("activity"),
		EVENT ("event");  	   // for event packages
		
		private String _schemaName;
		
		private PackageLocation(String schemaName) {
			_schemaName = schemaName;
		}
		
		public String getSchemaName() {
			return this._schemaName;
		}
	}

	public DS2Emitter()
	{
		super();
	}
	
	public DS2Emitter(StringBuilder out)
	{
		super(out);
	}
	
	public void setEmitTimestamps(boolean value) {
		_emitTimestamps = value;
	}
	
	/**
	 * Writes into the caller's StringBuffer, not into this writer's own output, and the text
	 * starts with a newline so it lands on its own line.
	 */
	public void emitCreationTime(StringBuffer buf)
	{
		if (_emitTimestamps)
			buf.append("\nCreation Date: "+ TimeUtilities.getCurrentTimeAsString());
	}

	// Returns the package name; the location does not change it
	// 
	public static String getPackageName(String name, PackageLocation location) {
		return name;
	}

	public void writePackageDefinitionBegin(String packageName, PackageLocation packageLocation)
	{
		writePackageDefinitionBegin(getPackageName(packageName, packageLocation));
	}

	/**
	 * The ds2_options statement is always emitted before the PACKAGE statement, and overwrite=yes
	 * is always attached to the package.
	 */
	public void writePackageDefinitionBegin(String packageName)
	{
		// generate the DS2_OPTIONS statement
		writeStatement("ds2_options sas");
		
		// generate the package definition, always with overwrite=yes
		//
		writeStatement(new String[]{"PACKAGE", packageName, "/overwrite=yes"});		
	}
	
	// Find the corresponding caller for a given callee
	// 
	protected static String findCallerForCallee(List<? extends NamedObjectMapType> mappings, String name) {
		// Linear scan that returns the caller of the first mapping whose callee matches ignoring
		// case; it returns null when nothing matches, including for an empty list.
		for (NamedObjectMapType curMapping : mappings) {
			if (curMapping.getCallee().equalsIgnoreCase(name))
					return curMapping.getCaller();
		}
		return null;
	}
	
	// Find the corresponding callee for a given caller
	// 
	protected static String findCalleeForCaller(List<? extends NamedObjectMapType> mappings, String name) {
		for (NamedObjectMapType curMapping : mappings) {
			// This match is case-sensitive, unlike findCallerForCallee, so a caller of "Score"
			// does not match the name "score"; the first match wins, and null means no match.
			if (curMapping.getCaller().equals(name))
					return curMapping.getCallee();
		}
		return null;
	}
	
	// Get a specified method from an activity
	// 
	protected static ActivityMethodDefinitionType getMethod(ActivityDefinition actDef, String methodName) {
		ActivityMethodDefinitionType method = null;
		for (ActivityMethodDefinitionType curMethod : actDef.getMethods()) {
			if (DelimitedStringBuilder.equals(methodName, curMethod.getName())) {
				method = curMethod;
				break;
			}
		}
		// A missing method is never returned as null; the exception names both the method and the
		// activity so the failing lookup can be traced.
		if (null==method) throw new RDMAssertionException("Method " + methodName + " not found in Activity " + actDef.getName());
		return method;
	}

}
