/*
 * Builds a conversion function name from the first argument's type and a postfix supplied by the
 * caller, then emits that name as a static package method call.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

import java.util.Collections;

/**
 * Generates conversions such as "byteToLong" or "arrayToDouble".
 */
public abstract class FnConversion extends FnGenericStaticPackage
{
	public FnConversion(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    protected String exec(ParseTreeContext cxt, ParseTreeType defaultSourceType, String fnPostfix) {
        String prefix;
        ParseTreeType arg1Type = getArg(1).getDataType();
        // Arrays give "array", ANY falls back to defaultSourceType, and other types use their own
        // long name; a type whose long name is byte, with postfix "ToLong", gives "byteToLong".
        if (arg1Type.isArray()) {
            prefix = "array";
        } else if (arg1Type.isAny()) {
            prefix = defaultSourceType.getLongName();
        } else {
            prefix = arg1Type.getLongName();
        }
        String newFnName = prefix + fnPostfix;
        // A NULL first argument is dropped, so the conversion is called with an empty argument
        // list.
        if(arg1Type == ParseTreeType.NULL) {
            return super.exec(cxt, newFnName, Collections.EMPTY_LIST);
        } else {
            return super.exec(cxt, newFnName);
        }
    }
}
