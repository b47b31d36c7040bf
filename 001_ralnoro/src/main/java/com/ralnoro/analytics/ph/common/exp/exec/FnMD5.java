package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * An ExecutableTree implementation of the MD5(str) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>StringFunctionBuiltinMD5</i> production in the parser.
 * <br>
 * Uses org.apache.commons.codec utilities to perform the operation.
 * <p>
 * 
 */
public class FnMD5 extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnMD5(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * Returns the MD5 digest of the string argument as 32 uppercase hexadecimal characters.
     */
    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        String inVal = getArg(1).getStringValue(cxt);
        
        // Upper-casing makes the output case-consistent; comparisons against lowercase hex digests
        // will not match.
        return DigestUtils.md5Hex(inVal).toUpperCase();
    }
}
