/*
 * Holds a fixed table that ties each built-in function type to the name of a class in this
 * package, and resolves function names against it. findMapping scans the table in order and
 * compares a name, ignoring case, with each FunctionType constant's name; isBuiltin is just a null
 * test on that lookup. constructForCompile takes a parse token and looks up its text. Only for
 * rows flagged as having a compile class does it load the named class by reflection, call its
 * public single-Token constructor and set the mapped FunctionType on the new node. All state is
 * the static table, built once at class initialization and not modified by any method here.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.antlr.runtime.Token;

/**
 * This is the purely static map of function types to classes that perform their
 * compilation step.
 */
public class FunctionCallBuiltinMapping {

	/** our built-in compile helper classes are inside the common folder */
	private static final String _compilePackage = "com.ralnoro.analytics.ph.common.exp";

	/**
	 * One row of the mapping table. Its fields are final and are set only by the package-private
	 * constructors, so rows are built here and only read elsewhere.
	 */
	public static class FunctionToClass {

		/**
		 * Key of the row; findMapping compares names against this constant's name(), so the
		 * function name as written must equal the enum constant name apart from case, e.g. "intnx"
		 * matches INTNX.
		 */
		public final FunctionType _type;
		/**
		 * Simple class name without the package; several types share one class, for example MEAN,
		 * RMS, VAR, STD and CV all map to FnMeanVariance.
		 */
		public final String _className;
		/**
		 * When true, constructForCompile instantiates _className by reflection; only the INTNX,
		 * INTCK, LIKE, PRINT, ISPRINTLEVELENABLED, DATENEW and IIF rows set it.
		 */
		public final boolean _hasCompileClass;;

		/**
		 * Shorthand for rows without a compile class; constructForCompile returns null for these
		 * rows.
		 */
		FunctionToClass(FunctionType type, String className) {
			this(type, className, false);
		}

		FunctionToClass(FunctionType type, String className, boolean hasCompile) {

			_type = type;
			_className = className;
			_hasCompileClass = hasCompile;
		}
	}

	/**
	 * Search order is array order and the first row whose type name matches wins, so a type listed
	 * twice would only ever resolve to its first row. Class names are resolved against
	 * _compilePackage, and only for rows flagged true; for all other rows no method in this class
	 * loads the named class.
	 */
	private static FunctionToClass[] functionToClass = new FunctionToClass[] {
			new FunctionToClass(FunctionType.GETEVENTSIMULATIONDATE,
					"FnGetEventSimulationDate"),
			new FunctionToClass(FunctionType.GETEVENTIDENTITY,
					"FnGetEventIdentity"),
			new FunctionToClass(FunctionType.TODAY, "FnCurrentDatetime"),
			new FunctionToClass(FunctionType.DATETIME, "FnCurrentDatetime"),
			new FunctionToClass(FunctionType.MAX, "FnMinMax"),
			new FunctionToClass(FunctionType.MIN, "FnMinMax"),
			new FunctionToClass(FunctionType.N, "FnN"),
			new FunctionToClass(FunctionType.MISSING, "FnN"),
			new FunctionToClass(FunctionType.NMISS, "FnN"),
			new FunctionToClass(FunctionType.RANGE, "FnMinMax"),
			new FunctionToClass(FunctionType.INTNX, "FnIntNX", true),
			new FunctionToClass(FunctionType.CAT, "OpStringNary"),
			new FunctionToClass(FunctionType.CATT, "OpStringNary"),
			new FunctionToClass(FunctionType.CATS, "OpStringNary"),
			new FunctionToClass(FunctionType.CATX, "OpStringNary"),
			new FunctionToClass(FunctionType.FIND, "FnStringFind"),
			new FunctionToClass(FunctionType.SCAN, "FnStringScan"),
			new FunctionToClass(FunctionType.ROUND, "FnRound"),
			new FunctionToClass(FunctionType.MEAN, "FnMeanVariance"),
			new FunctionToClass(FunctionType.RMS, "FnMeanVariance"),
			new FunctionToClass(FunctionType.GEOMEAN, "FnMeanVariance"),
			new FunctionToClass(FunctionType.HARMEAN, "FnMeanVariance"),
			new FunctionToClass(FunctionType.VAR, "FnMeanVariance"),
			new FunctionToClass(FunctionType.STD, "FnMeanVariance"),
			new FunctionToClass(FunctionType.STDERR, "FnMeanVariance"),
			new FunctionToClass(FunctionType.CV, "FnMeanVariance"),
			new FunctionToClass(FunctionType.SUM, "FnSum"),
			new FunctionToClass(FunctionType.SKEWNESS, "FnSkewnessKurtosis"),
			new FunctionToClass(FunctionType.KURTOSIS, "FnSkewnessKurtosis"),
			new FunctionToClass(FunctionType.CSS, "FnSum"),
			new FunctionToClass(FunctionType.USS, "FnSum"),
			new FunctionToClass(FunctionType.MEDIAN, "FnMedian"),
			new FunctionToClass(FunctionType.MAD, "FnMedian"),
			new FunctionToClass(FunctionType.SMALLEST, "FnOrdinal"),
			new FunctionToClass(FunctionType.LARGEST, "FnOrdinal"),
			new FunctionToClass(FunctionType.ORDINAL, "FnOrdinal"),
			new FunctionToClass(FunctionType.COALESCE, "FnCoalesce"),
			new FunctionToClass(FunctionType.COALESCEC, "FnCoalesce"),
			new FunctionToClass(FunctionType.CHOOSEC, "FnChoose"),
			new FunctionToClass(FunctionType.CHOOSEN, "FnChoose"),
			new FunctionToClass(FunctionType.COUNT, "FnStringCount"),
			new FunctionToClass(FunctionType.SUBSTR, "FnSubstring"),
			new FunctionToClass(FunctionType.INTCK, "FnIntCK", true),
			new FunctionToClass(FunctionType.MDY, "FnMDY"),
			new FunctionToClass(FunctionType.MODZ, "FnMod"),
			new FunctionToClass(FunctionType.COMB, "FnCombAndPerm"),
			new FunctionToClass(FunctionType.PERM, "FnCombAndPerm"),
			new FunctionToClass(FunctionType.INDEX, "FnStringIndex"),
			new FunctionToClass(FunctionType.INTFMT, "FnIntFmt"),
			new FunctionToClass(FunctionType.YYQ, "FnYYQ"),
			new FunctionToClass(FunctionType.ATAN2, "FnATAN2"),
			new FunctionToClass(FunctionType.YRDIF, "FnYrDif"),
			new FunctionToClass(FunctionType.DATDIF, "FnDateDiff"),
			new FunctionToClass(FunctionType.BAND, "OpBitwise"),
			new FunctionToClass(FunctionType.BOR, "OpBitwise"),
			new FunctionToClass(FunctionType.BXOR, "OpBitwise"),
			new FunctionToClass(FunctionType.BLSHIFT, "OpBitwise"),
			new FunctionToClass(FunctionType.BRSHIFT, "OpBitwise"),
			new FunctionToClass(FunctionType.BNOT, "OpBitwise"),
			new FunctionToClass(FunctionType.REPEAT, "FnStringRepeat"),
			new FunctionToClass(FunctionType.DAY, "FnDateUnary"),
			new FunctionToClass(FunctionType.MONTH, "FnDateUnary"),
			new FunctionToClass(FunctionType.YEAR, "FnDateUnary"),
			new FunctionToClass(FunctionType.HOUR, "FnDateUnary"),
			new FunctionToClass(FunctionType.MINUTE, "FnDateUnary"),
			new FunctionToClass(FunctionType.SECOND, "FnDateUnary"),
			new FunctionToClass(FunctionType.QTR, "FnDateUnary"),
			new FunctionToClass(FunctionType.WEEKDAY, "FnDateUnary"),
			new FunctionToClass(FunctionType.LEFT, "FnStringLeft"),
			new FunctionToClass(FunctionType.RIGHT, "FnStringRight"),
			new FunctionToClass(FunctionType.TRIM, "FnStringTrim"),
			new FunctionToClass(FunctionType.STRIP, "FnStringStrip"),
			new FunctionToClass(FunctionType.LOWCASE, "FnStringLowercase"),
			new FunctionToClass(FunctionType.UPCASE, "FnStringUppercase"),
			new FunctionToClass(FunctionType.LENGTH, "FnStringLength"),
			new FunctionToClass(FunctionType.LENGTHC, "FnStringLength"),
			new FunctionToClass(FunctionType.LENGTHN, "FnStringLength"),
			new FunctionToClass(FunctionType.ABS, "FnAbs"),
			new FunctionToClass(FunctionType.SQRT, "FnMathUnary"),
			new FunctionToClass(FunctionType.CEIL, "FnMathUnary"),
			new FunctionToClass(FunctionType.FLOOR, "FnMathUnary"),
			new FunctionToClass(FunctionType.TRUNC, "FnMathUnary"),
			new FunctionToClass(FunctionType.INT, "FnInt"),
			new FunctionToClass(FunctionType.DIM, "FnArrayBound"),
			new FunctionToClass(FunctionType.HBOUND, "FnArrayBound"),
			new FunctionToClass(FunctionType.LBOUND, "FnArrayBound"),
			new FunctionToClass(FunctionType.EXP, "FnMathUnary"),
			new FunctionToClass(FunctionType.LOG, "FnMathUnary"),
			new FunctionToClass(FunctionType.LOG10, "FnMathUnary"),
			new FunctionToClass(FunctionType.LOG2, "FnMathUnary"),
			new FunctionToClass(FunctionType.COS, "FnMathUnary"),
			new FunctionToClass(FunctionType.ARCOS, "FnMathUnary"),
			new FunctionToClass(FunctionType.COSH, "FnMathUnary"),
			new FunctionToClass(FunctionType.SIN, "FnMathUnary"),
			new FunctionToClass(FunctionType.ARSIN, "FnMathUnary"),
			new FunctionToClass(FunctionType.SINH, "FnMathUnary"),
			new FunctionToClass(FunctionType.TAN, "FnMathUnary"),
			new FunctionToClass(FunctionType.ATAN, "FnMathUnary"),
			new FunctionToClass(FunctionType.TANH, "FnMathUnary"),
			new FunctionToClass(FunctionType.FACT, "FnFactorial"),
			new FunctionToClass(FunctionType.COMPBL, "FnStringCompBl"),
			new FunctionToClass(FunctionType.COMPRESS, "FnStringCompress"),
			new FunctionToClass(FunctionType.REVERSE, "FnStringReverse"),
			new FunctionToClass(FunctionType.RANUNI, "FnRandom"),
			new FunctionToClass(FunctionType.UNIFORM, "FnRandom"),
			new FunctionToClass(FunctionType.RANNOR, "FnRandom"),
			new FunctionToClass(FunctionType.NORMAL, "FnRandom"),
			new FunctionToClass(FunctionType.GETCLIENTTIMEZONEID, "FnGetClientTimeZoneID"),
			new FunctionToClass(FunctionType.GETSERVERTIMEZONEID, "FnGetServerTimeZoneID"),
			new FunctionToClass(FunctionType.GETTIMEZONEID, "FnGetTimeZoneID"),
			new FunctionToClass(FunctionType.ARRAYADD, "FnArrayAdd"),
			new FunctionToClass(FunctionType.ARRAYADDALL, "FnArrayAddAll"),
			new FunctionToClass(FunctionType.ARRAYINDEX, "FnArrayIndex"),
			new FunctionToClass(FunctionType.ARRAYCONTAINS, "FnArrayContains"),
			new FunctionToClass(FunctionType.ARRAYLASTINDEX, "FnArrayIndex"),
			new FunctionToClass(FunctionType.ARRAYREMOVE, "FnArrayRemove"),
			new FunctionToClass(FunctionType.ARRAYCLEAR, "FnArrayClear"),
			new FunctionToClass(FunctionType.ARRAYSUBLIST, "FnArraySubList"),
			new FunctionToClass(FunctionType.ARRAYISEMPTY, "FnArrayIsEmpty"),
			new FunctionToClass(FunctionType.ARRAYSIZE, "FnArrayBound"),
			new FunctionToClass(FunctionType.ARRAYCONTAINSALL, "FnArrayContainsAll"),
			new FunctionToClass(FunctionType.ARRAYREMOVEALL, "FnArrayRemoveAll"),
			new FunctionToClass(FunctionType.ARRAYRETAINALL, "FnArrayRetainAll"),
			new FunctionToClass(FunctionType.ARRAYSORT, "FnArraySort"),
			new FunctionToClass(FunctionType.ARRAYBINARYSEARCH, "FnArrayBinarySearch"),
			new FunctionToClass(FunctionType.ARRAYREVERSE, "FnArrayReverse"),
			new FunctionToClass(FunctionType.ARRAYEQUALS, "FnArrayEquals"),
			new FunctionToClass(FunctionType.ARRAYDISJOINT, "FnArrayDisjoint"),
			new FunctionToClass(FunctionType.ARRAYUNIQUE, "FnArrayUnique"),
			new FunctionToClass(FunctionType.LIKE, "FnStringLike", true),
			new FunctionToClass(FunctionType.HMS, "FnHMS"),
			new FunctionToClass(FunctionType.TIME, "FnCurrentTime"),
			new FunctionToClass(FunctionType.TIMEPART, "FnTimepart"),
			new FunctionToClass(FunctionType.DATEPART, "FnDatepart"),
			new FunctionToClass(FunctionType.DHMS, "FnDHMS"),
			new FunctionToClass(FunctionType.TOSTRING, "FnToString"),
			new FunctionToClass(FunctionType.TOFLOAT, "FnToFloat"),
			new FunctionToClass(FunctionType.TOINT, "FnToInt"),
			new FunctionToClass(FunctionType.TOBOOLEAN, "FnToBoolean"),
			new FunctionToClass(FunctionType.GETDATEINTIMEZONE, "FnGetDateInTimeZone"),
			new FunctionToClass(FunctionType.SASDATETODATETIME, "FnSASDateToDateTime"),
			new FunctionToClass(FunctionType.SASDATETIMETODATETIME, "FnSASDateTimeToDateTime"),
			new FunctionToClass(FunctionType.DATETIMETOSASDATE, "FnDateTimeToSASDate"),
			new FunctionToClass(FunctionType.DATETIMETOSASDATETIME, "FnDateTimeToSASDateTime"),
			
			// table functions
			new FunctionToClass(FunctionType.TABLECOLUMNDATAGET, "FnTableColumnDataGet"),
			new FunctionToClass(FunctionType.TABLECOLUMNDATASET, "FnTableColumnDataSet"),
			new FunctionToClass(FunctionType.TABLECOLUMNDELETE, "FnTableColumnDelete"),
			new FunctionToClass(FunctionType.TABLECOLUMNRENAME, "FnTableColumnRename"),
			new FunctionToClass(FunctionType.TABLECOLUMNEXISTS, "FnTableColumnExists"),
			new FunctionToClass(FunctionType.TABLECOLUMNGETTYPE, "FnTableColumnGetType"),
			new FunctionToClass(FunctionType.TABLEROWFIRST, "FnTableRowFirst"),
			new FunctionToClass(FunctionType.TABLEROWNEXT, "FnTableRowNext"),
			new FunctionToClass(FunctionType.TABLEROWLAST, "FnTableRowLast"),
			new FunctionToClass(FunctionType.TABLEROWPREVIOUS, "FnTableRowPrevious"),
			new FunctionToClass(FunctionType.TABLEROWCOLUMNGET, "FnTableRowColumnGet"),
			new FunctionToClass(FunctionType.TABLEROWCOLUMNSET, "FnTableRowColumnSet"),
			new FunctionToClass(FunctionType.TABLEROWDELETE, "FnTableRowDelete"),
			new FunctionToClass(FunctionType.TABLEROWCOUNT, "FnTableRowCount"),
			new FunctionToClass(FunctionType.TABLESELECT, "FnTableSelect"),
			new FunctionToClass(FunctionType.TABLESELECTTOPN, "FnTableSelectN"),
			new FunctionToClass(FunctionType.TABLESELECTBOTTOMN, "FnTableSelectN"),
			new FunctionToClass(FunctionType.TABLEDELETE, "FnTableDelete"),
			new FunctionToClass(FunctionType.TABLEDELETETOPN, "FnTableDeleteN"),
			new FunctionToClass(FunctionType.TABLEDELETEBOTTOMN, "FnTableDeleteN"),
			new FunctionToClass(FunctionType.TABLESORT, "FnTableSort"),
			new FunctionToClass(FunctionType.TABLEUNION, "FnTableUnion"),
			new FunctionToClass(FunctionType.TABLEINNERJOIN, "FnTableInnerJoin"),
			new FunctionToClass(FunctionType.TABLENEW, "FnTableNew"),
			new FunctionToClass(FunctionType.TABLECOLUMNSADD, "FnTableColumnsAdd"),
			new FunctionToClass(FunctionType.TABLEROWSADD, "FnTableRowsAdd"),
			new FunctionToClass(FunctionType.TABLEENCODE, "FnTableEncode"),
			new FunctionToClass(FunctionType.TABLEDECODE, "FnTableDecode"),
			new FunctionToClass(FunctionType.TABLEBUILD, "FnTableBuild"),
			new FunctionToClass(FunctionType.TABLECREATESORTEDCOPY, "FnTableCreateSortedCopy"),
			new FunctionToClass(FunctionType.TABLEMEAN, "FnTableMeanVariance"),
			new FunctionToClass(FunctionType.TABLERMS, "FnTableMeanVariance"),
			new FunctionToClass(FunctionType.TABLEGEOMEAN, "FnTableMeanVariance"),
			new FunctionToClass(FunctionType.TABLEHARMEAN, "FnTableMeanVariance"),
			new FunctionToClass(FunctionType.TABLEVAR, "FnTableMeanVariance"),
			new FunctionToClass(FunctionType.TABLESTD, "FnTableMeanVariance"),
			new FunctionToClass(FunctionType.TABLESTDERR, "FnTableMeanVariance"),
			new FunctionToClass(FunctionType.TABLECV, "FnTableMeanVariance"),
			new FunctionToClass(FunctionType.TABLESUM, "FnTableSum"),
			new FunctionToClass(FunctionType.TABLESKEWNESS, "FnTableSkewnessKurtosis"),
			new FunctionToClass(FunctionType.TABLEKURTOSIS, "FnTableSkewnessKurtosis"),
			new FunctionToClass(FunctionType.TABLECSS, "FnTableSum"),
			new FunctionToClass(FunctionType.TABLEUSS, "FnTableSum"),
			new FunctionToClass(FunctionType.TABLEMEDIAN, "FnTableMedian"),
			new FunctionToClass(FunctionType.TABLEMAD, "FnTableMedian"),
			new FunctionToClass(FunctionType.TABLESMALLEST, "FnTableOrdinal"),
			new FunctionToClass(FunctionType.TABLELARGEST, "FnTableOrdinal"),
			new FunctionToClass(FunctionType.TABLEORDINAL, "FnTableOrdinal"),
			new FunctionToClass(FunctionType.TABLEMAX, "FnTableMinMax"),
			new FunctionToClass(FunctionType.TABLEMIN, "FnTableMinMax"),
			new FunctionToClass(FunctionType.TABLEN, "FnTableN"),
			new FunctionToClass(FunctionType.TABLENMISS, "FnTableN"),

			/* functions with their own compile-time node class */
			new FunctionToClass(FunctionType.PRINT, "FnPrint", true),
			new FunctionToClass(FunctionType.ISPRINTLEVELENABLED, "FnPrintLevelEnabled", true),
			new FunctionToClass(FunctionType.DATENEW, "FnDateNew", true),

			// MD5
			new FunctionToClass(FunctionType.MD5, "FnMD5"),

			/* functions with their own compile-time node class */
			new FunctionToClass(FunctionType.IIF, "FnTernaryIf", true),
	};

	/**
	 * True for any name listed in the table, whether or not it has a compile class, so a true
	 * result does not mean constructForCompile will return a node.
	 */
	public static boolean isBuiltin(String fnName) {
		return null != findMapping(fnName);
	}

	/**
	 * Returns the row whose FunctionType name equals fnName ignoring case, or null when none does.
	 * Each call walks the table from the start, so cost grows with the table length.
	 */
	public static FunctionToClass findMapping(String fnName) {

		// case-insensitive linear search
		for (FunctionToClass curMap : functionToClass) {
			// fnName must not be null, because equalsIgnoreCase is called on it. Case is ignored
			// on both sides, so "Sum", "SUM" and "sum" all hit the SUM row.
			if (fnName.equalsIgnoreCase(curMap._type.name()))
				return curMap;
		}

		// Reached for names not in the table, such as user-defined function names; isBuiltin and
		// constructForCompile both treat null as not built-in.
		return null;
	}

	/**
	 * Constructs the compile-time function node for a built-in function that
	 * has its own compile class; returns null otherwise.
	 * 
	 * @param tok
	 * @return
	 */
	public static FunctionCallBuiltin constructForCompile(Token tok) {

		// The token text is the function name as written in the source, matched
		// case-insensitively.
		final FunctionToClass mapping = findMapping(tok.getText());
		if (null == mapping)
			return null;
		// A built-in without its own compile class, e.g. "sum" mapping to FnSum with the flag
		// false, also yields null, so this return value alone does not separate it from an unknown
		// name; isBuiltin does.
		if (!mapping._hasCompileClass)
			return null;
		// The mapped type is passed along because the reflected constructor receives only the
		// token.
		return constructForCompile(mapping._type, mapping._className, tok);
	}

	/**
	 * 
	 * @param fnType
	 * @param className
	 * @param tok
	 * @return
	 */
	private static FunctionCallBuiltin constructForCompile(final FunctionType fnType, String className, Token tok) {
		// Prepended to every failure message below. Each failure is rethrown as
		// RDMAssertionException, so reflection problems surface as internal errors instead of
		// checked exceptions.
		final String errMsgPrefix = "Unexpected error constructing compile-time function call node: ";
		final String fullClassName = _compilePackage + "." + className;
		// Initialized to null only to satisfy definite assignment; every catch below throws, so
		// after each try block the variable is set.
		Class clazz = null;
		Constructor ctor = null;
		FunctionCallBuiltin retVal = null;

		// get class by name
		try {
			// Class names in the table are relative. For example, "FnIntNX" becomes
			// "com.ralnoro.analytics.ph.common.exp.FnIntNX". A class moved out of this package fails
			// here.
			clazz = Class.forName(fullClassName);
		} catch (ClassNotFoundException e) {
			// internal logic failure
			throw new RDMAssertionException(errMsgPrefix + e.getMessage());
		}

		// find constructor
		try {
			// Class.getConstructor finds only public constructors, so each compile class needs a
			// public constructor taking exactly one org.antlr.runtime.Token; any other signature
			// ends in NoSuchMethodException.
			ctor = clazz.getConstructor(org.antlr.runtime.Token.class);
		} catch (SecurityException e) {
			// internal logic failure
			throw new RDMAssertionException(errMsgPrefix + e.getMessage());
		} catch (NoSuchMethodException e) {
			// internal logic failure
			throw new RDMAssertionException(errMsgPrefix + e.getMessage());
		}

		// construct instance
		try {
			// The named class must be a FunctionCallBuiltin subtype for this cast. An exception
			// thrown inside the constructor itself arrives wrapped in InvocationTargetException,
			// and only that wrapper's message reaches the rethrown error.
			retVal = (FunctionCallBuiltin) ctor.newInstance(tok);
		} catch (IllegalArgumentException e) {
			// internal logic failure
			throw new RDMAssertionException(errMsgPrefix + e.getMessage());
		} catch (InstantiationException e) {
			// internal logic failure
			throw new RDMAssertionException(errMsgPrefix + e.getMessage());
		} catch (IllegalAccessException e) {
			// internal logic failure
			throw new RDMAssertionException(errMsgPrefix + e.getMessage());
		} catch (InvocationTargetException e) {
			// internal logic failure
			throw new RDMAssertionException(errMsgPrefix + e.getMessage());
		}

		// The type is set after construction because the constructor takes only the token; for
		// example a token "iif" yields an FnTernaryIf node whose type is IIF.
		retVal.setFnType(fnType);
		return retVal;
	}
}
