/*
 * Draws one pseudo-random double per call from a java.util.Random owned by this node. RANUNI and
 * UNIFORM give a uniform value in [0, 1), and RANNOR and NORMAL give a standard normal value. An
 * optional first argument reseeds the generator only when it differs from the last seed applied,
 * so the sequence continues across calls instead of restarting.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Random;

/*
 * FnRandom - Impl of fn Random: uniform and normal random number generator
 */
public class FnRandom extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    private long m_seed;
    private Random m_rand;

    public FnRandom(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
        m_rand = new Random();
        // Long.MAX_VALUE marks that no seed argument has been applied yet. Until one is, the
        // generator keeps the seeding chosen by its no-argument constructor.
        m_seed = Long.MAX_VALUE;
    }
    
    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ExecutableTree left = getOptionalArg(1);
        if ( null != left ) {
            long seed = left.getLongValue(cxt);
            if (seed != m_seed)
                setSeed(seed);
        }
        
        if (_fnType==FunctionType.RANUNI || _fnType==FunctionType.UNIFORM)
            return m_rand.nextDouble();
            
        if (_fnType==FunctionType.RANNOR || _fnType==FunctionType.NORMAL) {
            return m_rand.nextGaussian();
        }
        
        throw new RDMAssertionException("Unexpected token in function Random");
    }
    
    protected synchronized void setSeed(long seed) {
        if (seed!=m_seed) {
            m_seed = seed;
            m_rand.setSeed(m_seed);
        }
    }
}
