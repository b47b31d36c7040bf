package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;

import java.util.TimeZone;

/**
 * An ExecutableTree implementation of the GetServerTimeZoneID(void) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>StringFunctionBuiltinGetServerTimeZoneID</i> production in the parser.
 * 
 */
public class FnGetServerTimeZoneID extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnGetServerTimeZoneID(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * The result depends on the JVM running the evaluation, so the same expression can give
     * different IDs on different servers. Changing the JVM default time zone changes the value.
     */
    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) {
        // Use the default time zone of the JVM the evaluation runs in
        TimeZone timeZone = TimeZone.getDefault();
        
        return timeZone.getID();
    }
}
