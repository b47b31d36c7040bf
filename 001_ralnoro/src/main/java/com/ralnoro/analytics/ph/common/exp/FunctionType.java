package com.ralnoro.analytics.ph.common.exp;

/**
 * List of native functions. This is a list of functions for which the implementation
 * is directly implemented by Java code. The RDM expression specification allows
 * functions to be included in code and built into a dictionary function table, but they
 * aren't implemented as RDM expressions.
 */
public enum FunctionType {
    // *******************************************************************************
    // All entries must be in all capitals!
    // *******************************************************************************

    // Date and time functions
    //
    YEAR,
    /**
     * The constant names must stay in all capitals. FunctionSignature upper-cases its names, and
     * the two are compared in that case.
     */
    MONTH,
    DAY,
    HOUR,
    MINUTE,
    SECOND,
    WEEKDAY,
    TODAY,
    DATETIME,
    INTCK,
    INTNX,
    INTFMT,
    MDY,
    QTR,
    YYQ,
    DATDIF,
    YRDIF,

    // Conversion functions
    //
    DHMS,
    HMS,
    TIME,
    TIMEPART,
    DATEPART,

    // Array bounds functions
    //
    DIM,
    HBOUND,
    LBOUND,

    // Library of string functions
    //
    LENGTH,
    LENGTHC,
    LENGTHN,
    LEFT,
    RIGHT,
    TRIM,
    STRIP,
    LOWCASE,
    UPCASE,
    SUBSTR,
    CAT,
    CATS,
    CATT,
    CATX,
    REPEAT,
    REVERSE,
    COMPBL,
    COMPRESS,
    FIND,
    SCAN,
    COUNT,
    INDEX,

    // Extremes, counts and ranges
    //
    MAX,
    MIN,
    N,
    RANGE,
   
    // Library of Math functions
    //

    ABS,
    MODZ,
    SQRT,
    CEIL,
    FLOOR,
    INT,
    TRUNC,
    ROUND,
    EXP,
    LOG,
    LOG10,
    LOG2,

    // Library of descriptive statistics
    //

    MEAN,
    RMS,
    GEOMEAN,
    HARMEAN,
    STD,
    STDERR,
    CV,
    VAR,
    SUM,
    CSS,
    USS,
    MISSING,
    NMISS,
    SMALLEST,
    ORDINAL,
    LARGEST,
    MEDIAN,

    // Pseudo-random number generator

    RANUNI,
    UNIFORM,
    RANNOR,
    NORMAL,

    // Quantiles

    IQR,
    MAD,

    // Combinatorial Functions
    // 

    FACT,
    COMB,
    PERM,

    // Utility functions

    COALESCE,
    COALESCEC,
    CHOOSEC,
    CHOOSEN,

    SKEWNESS,
    KURTOSIS,

    // Library of trigonometric functions
    //

    COS,
    ARCOS,
    COSH,
    SIN,
    ARSIN,
    SINH,
    TAN,
    ATAN,
    ATAN2,
    TANH,

    // Library of bit functions

    BAND,
    BOR,
    BXOR,
    BNOT,
    BLSHIFT,
    BRSHIFT,
    
    // Library of array functions     
    ARRAYADD, 
    ARRAYADDALL, 
    ARRAYCONTAINS, 
    ARRAYREMOVE, 
    ARRAYCLEAR, 
    ARRAYSUBLIST, 
    ARRAYISEMPTY, 
    ARRAYSIZE,
    ARRAYINDEX,
    ARRAYLASTINDEX,
    ARRAYCONTAINSALL,
    ARRAYREMOVEALL,
    ARRAYRETAINALL,
    ARRAYSORT,
    ARRAYBINARYSEARCH,
    ARRAYREVERSE,
    ARRAYEQUALS,
    ARRAYDISJOINT,
    ARRAYUNIQUE,
    
    LIKE, 
    
    // Library of casting to string datatype
    TOSTRING,
    
    // Library of client timezone functions
    GETCLIENTTIMEZONEID,
    GETSERVERTIMEZONEID,
    GETTIMEZONEID,
    GETDATEINTIMEZONE,
    
    // Library of sasdate and sasdatetime conversion functions
    SASDATETODATETIME,
    SASDATETIMETODATETIME,    
    DATETIMETOSASDATE,
    DATETIMETOSASDATETIME,
    
    // Library of sas7inorm compatibility functions
    INTCINDEX,
    INTCYCLE,
    INTINDEX,
    INTSEA,
    
    // Table methods -- manipulate a single RTDMTable
    TABLECOLUMNDATAGET,
    TABLECOLUMNDATASET,
    TABLECOLUMNDELETE,
    TABLECOLUMNRENAME,
    TABLECOLUMNEXISTS,
    TABLECOLUMNGETTYPE,
    
    TABLEROWFIRST, 
    TABLEROWNEXT,
    TABLEROWLAST,
    TABLEROWPREVIOUS,
    TABLEROWCOLUMNGET,
    TABLEROWCOLUMNSET,
    TABLEROWDELETE,
    TABLEROWCOUNT,
    
    TABLESELECT,
    TABLESELECTTOPN,
    TABLESELECTBOTTOMN,
    

    TABLEDELETE,
    TABLEDELETETOPN,
    TABLEDELETEBOTTOMN,    
   
    TABLESORT,
    
    // Table methods that combine multiple RTDMTables
    
    TABLEUNION,
    TABLEINNERJOIN,
    
    TABLENEW,
    TABLECOLUMNSADD,
    TABLEROWSADD,
    
    // Table methods that encode and decode the columns of an RTDMTable
    TABLEENCODE,
    TABLEDECODE,

    // Table-related methods on arrays
    TABLEBUILD,

    // Table method that sorts (indirectly) and creates an HTDMTable
    TABLECREATESORTEDCOPY,
    
    // Table methods that operate on columns, use Array Methods to get counts
    
    TABLEMEAN(MEAN),
    /**
     * Each TABLE statistic names the array function it reduces to, and getBaseType returns that
     * function. For example, TABLEMEAN returns MEAN.
     */
    TABLERMS(RMS),
    TABLEGEOMEAN(GEOMEAN),
    TABLEHARMEAN(HARMEAN),
    TABLEVAR(VAR),
    TABLESTD(STD),
    TABLESTDERR(STDERR),
    TABLECV(CV),
    TABLESUM(SUM),
    TABLESKEWNESS(SKEWNESS),
    TABLEKURTOSIS(KURTOSIS),
    TABLECSS(CSS),
    TABLEUSS(USS),
    
    TABLEMEDIAN(MEDIAN),
    TABLEMAD(MAD),
    TABLESMALLEST(SMALLEST),
    TABLELARGEST(LARGEST),
    TABLEORDINAL(ORDINAL),
    
    TABLEMAX(MAX),
    TABLEMIN(MIN),
    TABLEN(N),
    TABLENMISS(NMISS),
    TABLEMISSING(MISSING),
    
    // Functions used to implement the casting syntax, often removed by
    // implicit/explicit casting at compile time.
    TOFLOAT,
    TOINT,
    TOBOOLEAN,

    // Print facilities
    PRINT,
    ISPRINTLEVELENABLED,
    
    DATENEW,
    
    GETEVENTSIMULATIONDATE,  
    GETEVENTIDENTITY,
    
    MD5,
    IIF;

    /**
     * Used only by the TABLE column-statistic constants, to record their base function.
     */
    private FunctionType(FunctionType baseType) {
        _baseType = baseType;
    }

    /**
     * All other constants have no base type, so getBaseType returns null for them.
     */
    private FunctionType() { _baseType = null; }

    public FunctionType getBaseType() {
        return _baseType;
    }

    private FunctionType _baseType;    
}
