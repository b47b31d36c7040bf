/*
 * Keeps a fixed lookup table from each supported FunctionType to an Entry that names a Java class
 * and a DS2 function name, and, for StaticPackageEntry, the DS2 package variable the call goes
 * through. The static block fills the table once, when the class is first used, by calling
 * addMethod once per function. After that the table is only read: findEntry turns a function name
 * into a FunctionType and returns the entry or null, and the two getEntry methods do the same
 * lookup but throw UnsupportedFunctionException instead. iterator exposes every registered entry,
 * in no defined order.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.UnsupportedFunctionException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * All members are static, so the class keeps no per-instance state and every caller shares one
 * map.
 */
public class FunctionMap
{
	/**
	 * Class name given to entries such as ARRAYSORT, COUNT and INTSEA. Each of these entries still
	 * has a non-null _ds2Fn, for example "sort" or the enum name "COUNT". So
	 * getEntry(FunctionType) returns them instead of throwing, and this class name is the only
	 * thing in the entry that marks them.
	 */
	private static final String _FnGenericUnsupported = "FnGenericUnsupported";                    //$NON-NLS-1$
	/**
	 * Class name shared by most plain single-call functions; their DS2 name comes from the enum
	 * constant's name.
	 */
	private static final String _FnGenericSystem = "FnGenericSystem";                              //$NON-NLS-1$
	/**
	 * Default class name for every StaticPackageEntry built through the two shorter constructors,
	 * for example YEAR or TABLEROWCOUNT.
	 */
	private static final String _FnGenericStaticPackage = "FnGenericStaticPackage";                //$NON-NLS-1$
	
	/**
	 * Immutable record of one mapping; all fields are public and final and are set only by the
	 * constructors.
	 */
	public static class Entry
	{
		public final String _className;           // java Class name
		public final FunctionType _sasDSFn;       // SAS DS function enum
		public final String _ds2Fn;               // ds2 function name
		
		/**
		 * The DS2 name defaults to the enum constant's name with its case kept, so LENGTH gives
		 * "LENGTH".
		 */
		public Entry(String typeName, FunctionType sasDSFn)
		{
			this(typeName, sasDSFn, sasDSFn.name());
		}
		
		/**
		 * Full form used where the DS2 name differs from the enum name. For example, RANUNI and
		 * UNIFORM both map to "ranuni", so two keys share one target.
		 */
		public Entry(String typeName, FunctionType sasDSFn, String ds2Fn)
		{
			_className = typeName;
			_sasDSFn = sasDSFn;
			_ds2Fn = ds2Fn;
		}
	}
	
	/**
	 * Entry for a function that is called through a DS2 package variable; the variable is chosen
	 * by the Type given to the constructor.
	 */
	public static class StaticPackageEntry extends Entry
	{
		/**
		 * Each constant carries the package variable name that its entries copy into _pkgVarName.
		 */
		public enum Type
		{
			DATETIME (DS2Constants.PKGVAR_DATETIME_UTILITIES.getVarName()),
			/**
			 * The only constant whose variable name is a literal; the others read theirs from
			 * DS2Constants when the enum is initialized.
			 */
			CONTEXT ("_context"),   //$NON-NLS-1$
			UTILITY (DS2Constants.PKGVAR_UTILITIES.getVarName()),
			PKG_UTILITY (DS2Constants.PKGVAR_PKG_UTILITIES.getVarName());
			
			private final String _pkgVarName;
			
			Type(String pkgVarName)
			{
				_pkgVarName = pkgVarName;
			}
		}
		
		/**
		 * Copied from the Type at construction, so the entry holds only the variable name and not
		 * the enum constant.
		 */
		public final String _pkgVarName;                            // ds2 package variable name
		
		public StaticPackageEntry(Type type, FunctionType sasDSFn)
		{
			// Chains to (type, fn, fn.name()), then to the four-argument form with
			// _FnGenericStaticPackage, then to Entry; so TODAY ends up as class
			// _FnGenericStaticPackage and DS2 name "TODAY".
			this(type, sasDSFn, sasDSFn.name());
		}
		
		public StaticPackageEntry(Type type, FunctionType sasDSFn, String ds2Fn)
		{
			this(_FnGenericStaticPackage, type, sasDSFn, ds2Fn);
		}
		
		/**
		 * Used directly when a function needs its own class name, such as "FnDateDiff" or the
		 * FnTable* and FnTo* classes.
		 */
		public StaticPackageEntry(String typeName, Type type, FunctionType sasDSFn, String ds2Fn)
		{
			super(typeName, sasDSFn, ds2Fn);
			_pkgVarName = type._pkgVarName;
		}
	}
	
	/**
	 * Must stay above the static block. Java runs static initializers in text order, so if this
	 * line moved below the block, addMethod would call put on a null map and class initialization
	 * would fail.
	 */
	private static Map<FunctionType, Entry> _fnMap = new HashMap<FunctionType, Entry>();
	/**
	 * Each addMethod call puts by FunctionType, so a later line with the same key replaces an
	 * earlier one. A FunctionType that no line registers has no entry: findEntry returns null for
	 * it and getEntry throws.
	 */
	static
	{
		addMethod(new Entry(_FnGenericSystem, FunctionType.LENGTH));
		addMethod(new Entry(_FnGenericSystem, FunctionType.LENGTHC));
		addMethod(new Entry(_FnGenericSystem, FunctionType.LENGTHN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.LEFT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.RIGHT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.TRIM));
		addMethod(new Entry(_FnGenericSystem, FunctionType.STRIP));
		addMethod(new Entry(_FnGenericSystem, FunctionType.LOWCASE));
		addMethod(new Entry(_FnGenericSystem, FunctionType.UPCASE));
		addMethod(new Entry(_FnGenericSystem, FunctionType.SUBSTR));
		addMethod(new Entry(_FnGenericSystem, FunctionType.CAT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.CATS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.CATT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.CATX));
		addMethod(new Entry(_FnGenericSystem, FunctionType.REPEAT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.REVERSE));
		addMethod(new Entry(_FnGenericSystem, FunctionType.COMPBL));
		addMethod(new Entry(_FnGenericSystem, FunctionType.COMPRESS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.FIND));
		addMethod(new Entry(_FnGenericSystem, FunctionType.SCAN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.N));
		addMethod(new Entry(_FnGenericSystem, FunctionType.RANGE));
		addMethod(new Entry(_FnGenericSystem, FunctionType.INDEX));
		addMethod(new Entry(_FnGenericSystem, FunctionType.MAX));
		addMethod(new Entry(_FnGenericSystem, FunctionType.MIN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.ABS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.MODZ));
		addMethod(new Entry(_FnGenericSystem, FunctionType.SQRT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.CEIL));
		addMethod(new Entry(_FnGenericSystem, FunctionType.FLOOR));
		addMethod(new Entry(_FnGenericSystem, FunctionType.INT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.TRUNC));
		addMethod(new Entry(_FnGenericSystem, FunctionType.ROUND));
		addMethod(new Entry(_FnGenericSystem, FunctionType.EXP));
		addMethod(new Entry(_FnGenericSystem, FunctionType.LOG));
		addMethod(new Entry(_FnGenericSystem, FunctionType.LOG10));
		addMethod(new Entry(_FnGenericSystem, FunctionType.LOG2));
		addMethod(new Entry(_FnGenericSystem, FunctionType.MEAN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.RMS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.GEOMEAN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.HARMEAN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.STD));
		addMethod(new Entry(_FnGenericSystem, FunctionType.STDERR));
		addMethod(new Entry(_FnGenericSystem, FunctionType.CV));
		addMethod(new Entry(_FnGenericSystem, FunctionType.VAR));
		addMethod(new Entry(_FnGenericSystem, FunctionType.SUM));
		addMethod(new Entry(_FnGenericSystem, FunctionType.CSS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.USS));
		// MISSING is handled by class "FnN" but keeps the DS2 name "MISSING".
		addMethod(new Entry("FnN", FunctionType.MISSING)); //$NON-NLS-1$
		// IIF gets its own class; the DS2 name is the enum name "IIF".
		addMethod(new Entry("FnTernaryIf", FunctionType.IIF)); //$NON-NLS-1$
		addMethod(new Entry(_FnGenericSystem, FunctionType.NMISS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.SMALLEST));
		addMethod(new Entry(_FnGenericSystem, FunctionType.ORDINAL));
		addMethod(new Entry(_FnGenericSystem, FunctionType.LARGEST));
		addMethod(new Entry(_FnGenericSystem, FunctionType.MEDIAN));
		// RANUNI and UNIFORM are aliases: both use class "FnRandom" and DS2 name "ranuni". The
		// next two lines do the same for RANNOR and NORMAL with "rannor".
		addMethod(new Entry("FnRandom", FunctionType.RANUNI, "ranuni"));    //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new Entry("FnRandom", FunctionType.UNIFORM, "ranuni"));   //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new Entry("FnRandom", FunctionType.RANNOR, "rannor"));       //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new Entry("FnRandom", FunctionType.NORMAL, "rannor"));       //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new Entry(_FnGenericSystem, FunctionType.IQR));
		addMethod(new Entry(_FnGenericSystem, FunctionType.MAD));
		addMethod(new Entry(_FnGenericSystem, FunctionType.FACT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.COMB));
		addMethod(new Entry(_FnGenericSystem, FunctionType.PERM));
		addMethod(new Entry(_FnGenericSystem, FunctionType.COALESCE));
		addMethod(new Entry(_FnGenericSystem, FunctionType.COALESCEC));
		addMethod(new Entry(_FnGenericSystem, FunctionType.CHOOSEC));
		addMethod(new Entry(_FnGenericSystem, FunctionType.CHOOSEN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.SKEWNESS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.KURTOSIS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.COS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.ARCOS));
		addMethod(new Entry(_FnGenericSystem, FunctionType.COSH));
		addMethod(new Entry(_FnGenericSystem, FunctionType.SIN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.ARSIN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.SINH));
		addMethod(new Entry(_FnGenericSystem, FunctionType.TAN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.ATAN));
		addMethod(new Entry(_FnGenericSystem, FunctionType.ATAN2));
		addMethod(new Entry(_FnGenericSystem, FunctionType.TANH));
		addMethod(new Entry(_FnGenericSystem, FunctionType.BAND));
		addMethod(new Entry(_FnGenericSystem, FunctionType.BOR));
		addMethod(new Entry(_FnGenericSystem, FunctionType.BXOR));
		addMethod(new Entry(_FnGenericSystem, FunctionType.BNOT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.BLSHIFT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.BRSHIFT));
		addMethod(new Entry(_FnGenericSystem, FunctionType.MD5));
		// These three functions go through the CONTEXT package variable, "_context", rather than a
		// DS2Constants variable.
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.CONTEXT, FunctionType.GETCLIENTTIMEZONEID));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.CONTEXT, FunctionType.GETEVENTSIMULATIONDATE));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.CONTEXT, FunctionType.GETEVENTIDENTITY));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.YEAR));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.MONTH));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.DAY));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.HOUR));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.MINUTE));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.SECOND));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.WEEKDAY));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.INTCK));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.INTNX));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.QTR));
		// DATDIF is the only DATETIME entry with its own class name; the others use the generic
		// static-package class.
		addMethod(new StaticPackageEntry("FnDateDiff", StaticPackageEntry.Type.DATETIME, FunctionType.DATDIF, "datdif")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.HMS));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.TIME));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.TIMEPART));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.DATEPART));
		// Renamed in DS2: DATETIMETOSASDATE becomes "toSASDate", and the next line maps
		// DATETIMETOSASDATETIME to "toSASDatetime".
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.DATETIMETOSASDATE, "toSASDate")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.DATETIMETOSASDATETIME, "toSASDatetime")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.GETDATEINTIMEZONE));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.SASDATETODATETIME));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.SASDATETIMETODATETIME));
		// Registered as a plain Entry, so it carries no package variable. Its DS2 name is the
		// literal "ERROR", which is non-null, so getEntry(FunctionType) returns this entry.
		addMethod(new Entry("FnDateNew", FunctionType.DATENEW, ("ERROR")));                    //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.TODAY));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.DATETIME));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.DHMS));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.MDY));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.DATETIME, FunctionType.YYQ));
		// Array functions go through the PKG_UTILITY variable and get camel-case DS2 names, for
		// example DIM becomes "arrayDim" and ARRAYREMOVE becomes "arrayRemoveValue".
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.DIM,"arrayDim")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.HBOUND,"arrayHBound")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.LBOUND,"arrayLBound")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.ARRAYADD,"arrayAdd")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.ARRAYADDALL,"arrayAddAll")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.ARRAYCONTAINS,"arrayContains")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.ARRAYREMOVE,"arrayRemoveValue")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.ARRAYCLEAR,"arrayClear")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.ARRAYISEMPTY,"arrayIsEmpty")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.ARRAYSIZE,"arraySize")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.ARRAYINDEX,"arrayIndex")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.ARRAYUNIQUE,"arrayUnique")); //$NON-NLS-1$
		// These array functions are plain Entries with the unsupported class name and no package
		// variable, each with its own non-null DS2 name.
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYSUBLIST,"arraySubList")); //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYLASTINDEX,"lastIndex")); //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYCONTAINSALL,"containsAll"));  //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYREMOVEALL,"removeAll"));  //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYRETAINALL,"retainAll"));  //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYSORT,"sort"));  //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYBINARYSEARCH,"binarySearch"));  //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYREVERSE,"reverse")); //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYEQUALS,"equals"));  //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.ARRAYDISJOINT,"disjoint")); //$NON-NLS-1$
		// Table functions that need their own class pass it explicitly; the ones from
		// TABLECOLUMNDELETE onward fall back to the generic static-package class and the enum
		// name.
		addMethod(new StaticPackageEntry("FnTableRowColumnGet", StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEROWCOLUMNGET,"tableRowColumnGet")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry("FnTableColumnDataGet", StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLECOLUMNDATAGET,"tableColumnDataGet")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry("FnTableColumnDataSet", StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLECOLUMNDATASET,"tableColumnDataSet")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry("FnTableColumnsAdd", StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLECOLUMNSADD,"tableColumnsAdd")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry("FnTableRowsAdd", StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEROWSADD,"tableRowsAdd")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry("FnTableBuild", StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEBUILD,"tableBuild")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLECOLUMNDELETE));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLECOLUMNRENAME));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLECOLUMNEXISTS));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLECOLUMNGETTYPE));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEROWFIRST));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEROWNEXT));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEROWLAST));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEROWPREVIOUS));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEROWCOLUMNSET));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEROWDELETE));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEROWCOUNT));
		addMethod(new StaticPackageEntry("FnTableSelect",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLESELECT,"tableSelect")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLESELECTTOPN,"tableSelectTopN")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLESELECTBOTTOMN,"tableSelectBottomN")); //$NON-NLS-1$
		addMethod(new StaticPackageEntry("FnTableInnerJoin",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEINNERJOIN,"tableInnerJoin")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry("FnTableDelete",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEDELETE,"tableDelete")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEDELETETOPN));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEDELETEBOTTOMN));
		addMethod(new StaticPackageEntry("FnTableSort",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLESORT,"tableSort")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry("FnTableNew",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLENEW,"tableNew")); //$NON-NLS-1$ //$NON-NLS-2$
		// TABLECREATESORTEDCOPY reuses class "FnTableSort" but keeps a separate key and the DS2
		// name "tableCreateSortedCopy".
		addMethod(new StaticPackageEntry("FnTableSort",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLECREATESORTEDCOPY,"tableCreateSortedCopy")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEMEAN));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEVAR));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLESTD));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLESTDERR));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLESUM));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLESKEWNESS));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEKURTOSIS));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLECSS));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEUSS));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEMAX));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEMIN));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEN));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLENMISS));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TABLEMISSING));
		addMethod(new StaticPackageEntry("FnToInt",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TOINT,"toInt")); //$NON-NLS-1$ //$NON-NLS-2$
		// TOBOOLEAN has the same class and DS2 name as TOINT; only the key differs.
		addMethod(new StaticPackageEntry("FnToInt",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TOBOOLEAN,"toInt")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry("FnToString",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TOSTRING,"toString")); //$NON-NLS-1$ //$NON-NLS-2$
		addMethod(new StaticPackageEntry("FnToFloat",StaticPackageEntry.Type.PKG_UTILITY,FunctionType.TOFLOAT,"toFloat")); //$NON-NLS-1$ //$NON-NLS-2$
		// PRINT and ISPRINTLEVELENABLED go through the UTILITY package variable.
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.UTILITY,FunctionType.PRINT));
		addMethod(new StaticPackageEntry(StaticPackageEntry.Type.UTILITY,FunctionType.ISPRINTLEVELENABLED));
		// Built with the short constructor, so the DS2 name is the enum name, for example "COUNT",
		// and is non-null.
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.COUNT));
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.GETSERVERTIMEZONEID));
		// LIKE is a plain Entry with its own class, "FnStringLike".
		addMethod(new Entry("FnStringLike",FunctionType.LIKE)); //$NON-NLS-1$
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.INTCINDEX));
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.INTCYCLE));
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.INTINDEX));
		addMethod(new Entry(_FnGenericUnsupported,FunctionType.INTSEA));
	}
	
	/**
	 * Iterator to allow browsing the contents
	 * @return iterator of type FunctionMap.Entry
	 */
	public static Iterator<Entry> iterator()
	{
		// Iterates the HashMap's values view, so the order is unspecified. Calling remove on this
		// iterator would delete the entry from the shared map for every caller.
		return _fnMap.values().iterator();
	}
	
	/**
	 * Returns the entry associated with the passed in SasDS function name or null if none exist.
	 * @param sasDSFnName - name of the function 
	 * @return Entry for matching function or null if none exist
	 */
	public static Entry findEntry(String sasDSFnName)
	{
		Entry retVal = null;
		FunctionType fnType = null;
		try
		{
			// Matching ignores case: "substr" and "SubStr" both become SUBSTR. A null name fails
			// in toUpperCase with a NullPointerException before valueOf runs.
			fnType = FunctionType.valueOf((sasDSFnName.toUpperCase())); // this does not handle polymorphic functions
		}
		catch(IllegalArgumentException ex)
		{
			return null;  // if it is not a valid FunctionType then no entry can exist
		}
		
		// A valid FunctionType that the static block never registered also gives null here. An
		// entry is returned as stored, whatever its class name.
		return _fnMap.get(fnType);
	}
	
	/**
	 * Same name conversion as findEntry, but it never returns null: unknown names and unregistered
	 * functions both end in UnsupportedFunctionException.
	 */
	public static Entry getEntry(String sasDSFnName)
	{
		Entry retVal = null;
		FunctionType fnType = null;
		try
		{
			fnType = FunctionType.valueOf((sasDSFnName.toUpperCase())); // this does not handle polymorphic functions
		}
		catch(IllegalArgumentException ex)
		{
			// The exception carries the caller's original string, not the upper-cased form.
			throw new UnsupportedFunctionException(sasDSFnName);
		}
		
		// Delegates so the null-entry and null-DS2-name checks stay in one place.
		return getEntry(fnType);
	}
	
	/**
	 * Returns the entry associated with the FunctionType passed in or an exception.
	 * @param fnType
	 * @return the entry associated with the FunctionType passed in
	 * @throws UnsupportedFunctionException if either no map entry is in the map or there is the map entry does not indicate support for the function
	 */
	public static Entry getEntry(FunctionType fnType)
	{
		Entry retVal = _fnMap.get(fnType);
		// Both conditions throw. Entries with the unsupported class name pass this check because
		// their _ds2Fn is set.
		if (null == retVal || null == retVal._ds2Fn)
		{
			// The message uses the enum's toString, so the name appears upper-cased here. If
			// fnType itself is null, the map lookup returns null and this call throws a
			// NullPointerException instead.
			throw new UnsupportedFunctionException(fnType.toString());
		}
		return retVal;
	}
	
	private static void addMethod(Entry method)
	{
		// The key comes from the entry itself, so the key and _sasDSFn always agree for every
		// stored entry.
		_fnMap.put(method._sasDSFn, method);
	}
}
