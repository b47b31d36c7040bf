/*
 * Holds the fixed strings used when DS2 code is generated: comment fences, keywords, label and
 * variable names, tap package names, and descriptors of package variables declared in flows. Its
 * static helpers build parameter, node label and node function names by handing prefixes and a
 * name, in order, to DelimitedStringBuilder.delimit, so the same prefix rules apply wherever these
 * names are built.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants used in DS2 code generation
 */
public class DS2Constants
{

	/* comments */
	/** Block comment begin with slash-star and end with star-slash */
	public static final String BLOCK_COMMENT_BEGIN = "/* ";
	/**
	 * Pairs with BLOCK_COMMENT_BEGIN; the spaces inside both fences keep the comment text apart
	 * from the markers.
	 */
	public static final String BLOCK_COMMENT_END = " */";
	/** Longer block comment fence, begin with slash-astericks and line full of astericks ('80 char' width) and end in an asteric line followed by astericks-slash. **/
	public static final String LONG_BLOCK_COMMENT_BEGIN = "/* ****************************************";
	public static final String LONG_BLOCK_COMMENT_END = " *************************************** */";
	/**
	 * Opening and closing keywords for a statement block.
	 */
	public static final String KWD_BLOCK_BEGIN = "DO";
	public static final String KWD_BLOCK_END = "END";

	/* method constants */
	public static final String END_LABEL_NAME = "functionExit";
	/**
	 * Reused inside KWD_NEW_PACKAGE, so renaming it changes that keyword as well.
	 */
	public static final String VARNAME_GBC = "_GBC";

	public static final String KWD_NEW_LOCAL = "_NEW_";
	// CheckStyle:OFF
	public static final String KWD_NEW_PACKAGE = "_NEW_ [" + DS2Constants.VARNAME_GBC + "]";
	/**
	 * Same form as KWD_NEW_PACKAGE, but with this inside the brackets instead of VARNAME_GBC.
	 */
	public static final String KWD_NEW_THIS_PACKAGE = "_NEW_ [this]";
	public static final String KWD_DELETE = "DELETE";
	/**
	 * The parameter list uses this keyword to declare INT native variables.
	 */
	public static final String KWD_DECLARE = "DCL";
	// CheckStyle:ON

	public static final String KWD_IN_OUT = "IN_OUT";
	public static final String KWD_DATA = "DATA";
	public static final String KWD_ENDDATA = "ENDDATA";
	public static final String KWD_FORWARD = "FORWARD";
	public static final String KWD_METHOD = "METHOD";
	public static final String KWD_IF = "IF";
	public static final String KWD_ELSE = "ELSE";
	public static final String KWD_THEN = "THEN";
	public static final String KWD_PACKAGE = "PACKAGE";
	public static final String KWD_PACKAGE_END = "ENDPACKAGE";
	public static final String KWD_PACKAGE_OPTIONS = "/overwrite=yes";
	public static final String KWD_DS2_OPTIONS = "ds2_options sas";
	public static final String KWD_RETURN = "RETURN";
	public static final String KWD_RETURNS = "RETURNS";
	public static final String KWD_RUN = "RUN";
	public static final String KWD_QUIT = "QUIT";
	public static final String KWD_NULL = "NULL";

	public static final String KWD_DEFINEKEY = "DEFINEKEY";
	public static final String KWD_DEFINEDATA = "DEFINEDATA";
	public static final String KWD_DEFINEDONE = "DEFINEDONE";

	public static final String FNNAME_EVENT_MIDTIER = "onMidtierEvent";
	public static final String FNCOMMENT_EVENT_MIDTIER = "Mid-tier Event function";

	public static final String FNNAME_EVENT_DS2 = "onDS2Event";
	public static final String FNCOMMENT_EVENT_DS2 = "DS2 Event function";

	/* Core TAP packages */
	public static final String PKGNAME_TAP_CONTEXT = "tap_context";
	// CheckStyle:OFF
	public static final String VARNAME_TAP_CONTEXT = "_context";
	// CheckStyle:ON

	public static final String PKGNAME_TAP_IN_CONTEXT = "tap_in_context";
	public static final String VARNAME_TAP_IN_CONTEXT = "inContext";

	public static final String PKGNAME_TAP_OUT_CONTEXT = "tap_out_context";
	public static final String VARNAME_TAP_OUT_CONTEXT = "outContext";

	public static final String PKGNAME_TAP_HASH = "tap_hash";

	public static final String PKGNAME_TAP_HITER = "tap_hiter";

	public static final String PKGNAME_TAP_TABLE = "tap_sqltable";

	public static final String PKGNAME_TAP_DATETIME = "tap_datetime";
	public static final String PKGNAME_TAP_TIME = "tap_time";
	public static final String PKGNAME_TAP_DATETIME_UTILITIES = "tap_datetime_utilities";
	public static final String PKGNAME_TAP_PKG_UTILITIES = "tap_pkg_utilities";
	public static final String PKGNAME_TAP_LOGGER = "tap_logger";
	public static final String PKGNAME_TAP_GLOBALS = "tap_globals";
	public static final String PKGNAME_TAP_SQLSTMT_CACHE = "tap_sqlstmt_cache";
	public static final String PKGNAME_TAP_LIST = "tap_list";

	/* Packages with SAS supplied source */
	public static final String PKGNAME_UTILITIES = "tap_utilities";

	public static final String PKGNAME_GIO = "tap_gio";

	/* package for general nodes */
	public static final String VARNAME_TEMP = "_tmp";
	public static final String PKGNAME_SQLSTMT = "sqlstmt";

	/* variables for package-in-a-package support */
	public static final PackageVariableForFlows PKGVAR_LOGGER = new PackageVariableForFlows(PKGNAME_TAP_LOGGER, DS2Emitter.PackageLocation.DEFAULT, "_tapLogger",
			"Logger", true, PackageVariableForFlows.DeleteAndRecreate.No);
	/**
	 * Arguments are, in order, a package name constant, a DS2Emitter.PackageLocation, a variable
	 * name, descriptive text, a boolean flag and a DeleteAndRecreate choice.
	 */
	public static final PackageVariableForFlows PKGVAR_GLOBALS = new PackageVariableForFlows(PKGNAME_TAP_GLOBALS, DS2Emitter.PackageLocation.DEFAULT, "_tapGlobals",
			"Global Variables", false, PackageVariableForFlows.DeleteAndRecreate.No);
	public static final PackageVariableForFlows PKGVAR_SQLSTMT_CACHE = new PackageVariableForFlows(PKGNAME_TAP_SQLSTMT_CACHE, DS2Emitter.PackageLocation.DEFAULT,
			"_tapSqlstmtCache", "Cache of sqlstmt for GeneralIO nodes", false, PackageVariableForFlows.DeleteAndRecreate.No);
	/**
	 * Of the six descriptors, only the datetime utilities and the package utilities use
	 * DeleteAndRecreate.Yes; the other four use No.
	 */
	public static final PackageVariableForFlows PKGVAR_DATETIME_UTILITIES = new PackageVariableForFlows(PKGNAME_TAP_DATETIME_UTILITIES,
			DS2Emitter.PackageLocation.DEFAULT, "_dtUtils", "Instance of tap_datetime utilities for logically static functions", true,
			PackageVariableForFlows.DeleteAndRecreate.Yes);
	public static final PackageVariableForFlows PKGVAR_PKG_UTILITIES = new PackageVariableForFlows(PKGNAME_TAP_PKG_UTILITIES, DS2Emitter.PackageLocation.DEFAULT,
			"_tapPkgUtils", "Instance of tap package utilities for logically static functions", true,
			PackageVariableForFlows.DeleteAndRecreate.Yes);
	public static final PackageVariableForFlows PKGVAR_UTILITIES = new PackageVariableForFlows(PKGNAME_UTILITIES, DS2Emitter.PackageLocation.DEFAULT, "_tapUtilities",
			"Instance of tap_utilities for logically static functions", true, PackageVariableForFlows.DeleteAndRecreate.No);

	/** Prefix used for the name of a mid-tier input parameter */
	private static final String REQUEST_PARAMETER_PREFIX = "_request_";
	/** Prefix used for the name of a mid-tier output parameter */
	private static final String REPLY_PARAMETER_PREFIX = "_reply_";
	/** Prefix used for parameters in a midtier wrapper that are sent over the wire */
	private static final String WIRE_PARAMETER_PREFIX = "_wire_";
	/**
	 * Public, unlike the other prefixes; the parameter list passes it as the additional prefix for
	 * deprecated parameters under DS2_DS2 encoding.
	 */
	public static final String CURRENT_VERSION_PARAMETER_PREFIX = "_cur_";

	private static final String NODE_FUNCTION_PREFIX = "_fn_";
	private static final String NODE_LABEL_PREFIX = "_lbl_";

	public static final String TABLE_NAME_MARKER = "_MyTable";

	/**
	 * With wire set, the wire prefix goes before the request prefix. Example: originalName amount
	 * gives the parts wire prefix, request prefix and amount; without wire, the wire prefix is
	 * left out.
	 */
	public static String getRequestParameterName(String originalName, boolean wire)
	{
		String additionalPrefix = null;
		if (wire)
		{
			additionalPrefix = WIRE_PARAMETER_PREFIX;
		}
		return getParameterName(originalName, REQUEST_PARAMETER_PREFIX, additionalPrefix);
	}

	/**
	 * The given prefix takes the place of the wire prefix; a null prefix yields the same parts as
	 * the boolean overload with false.
	 */
	public static String getRequestParameterName(String originalName, String additionalPrefix)
	{
		return getParameterName(originalName, REQUEST_PARAMETER_PREFIX, additionalPrefix);
	}

	/**
	 * Mirrors the request overloads but uses the reply prefix.
	 */
	public static String getReplyParameterName(String originalName, boolean wire)
	{
		String additionalPrefix = null;
		if (wire)
		{
			additionalPrefix = WIRE_PARAMETER_PREFIX;
		}
		return getParameterName(originalName, REPLY_PARAMETER_PREFIX, additionalPrefix);
	}

	public static String getReplyParameterName(String originalName, String additionalPrefix)
	{
		return getParameterName(originalName, REPLY_PARAMETER_PREFIX, additionalPrefix);
	}

	/**
	 * Uses only the wire prefix and the name, with no request or reply prefix.
	 */
	public static String getWireParameterName(String originalName)
	{
		return getParameterName(originalName, WIRE_PARAMETER_PREFIX, null);
	}

	/**
	 * The order is fixed: the optional additional prefix, then the main prefix, then the name.
	 */
	private static String getParameterName(String originalName, String prefix, String additionalPrefix)
	{
		List<String> parts = new ArrayList<String>();
		if (additionalPrefix != null)
		{
			parts.add(additionalPrefix);
		}
		parts.add(prefix);
		parts.add(originalName);
		// The list is turned into an array, so delimit receives either two or three parts.
		return DelimitedStringBuilder.delimit(parts.toArray(new String[0]));
	}

	/**
	 * Node labels and node functions share one scheme, a fixed prefix joined to the node name, so
	 * two nodes with the same name get the same label and function names.
	 */
	public static String getNodeLabelName(String nodeName)
	{
		return DelimitedStringBuilder.delimit(NODE_LABEL_PREFIX, nodeName);
	}

	public static String getNodeFunctionName(String nodeName)
	{
		return DelimitedStringBuilder.delimit(NODE_FUNCTION_PREFIX, nodeName);
	}
}
