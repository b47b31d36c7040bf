/*
 * Builds runtime tree nodes that mirror compiled parse tree nodes, picking the destination class
 * by reflection from the compiled node's class name. The public createClass(CompiledTree) strips
 * the package and any nested-class suffix to get a leaf name. FnCall nodes go to the subclass hook
 * createFunctionCallClass. Every other node is instantiated as the class with the same leaf name
 * inside the destination package given at construction.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A factory for creating runtime trees of all kinds
 */
public abstract class AbstractTreeFactory
{
    /**
     * The destination package
     */
    private final String _destinationPackageName;

    /**
     * Constructor
     */
    protected AbstractTreeFactory(String destinationPackageName)
    {
        _destinationPackageName = destinationPackageName;
    }

    /**
     * @param compileNode
     * @return
     */
    public abstract BaseTreeInterface createFunctionCallClass(FunctionCall compileNode);

    /**
     * Creates a subclass object that mirrors the operation of this node.
     *
     * @param compileNode  Parse tree to take metadata from.
     */
    public BaseTreeInterface createClass(CompiledTree compileNode)
    {
        // A null node yields null rather than an exception.
        if (null == compileNode)
        {
            return null;
        }

        Class<? extends CompiledTree> clazz = compileNode.getClass();
        String classFullName = clazz.getName();
        int lastDotNdx = classFullName.lastIndexOf(".");
        String classLeafName = classFullName.substring(lastDotNdx + 1);
        // Nested or anonymous subclasses map onto their outer class, e.g. "a.b.OpAdd$1" gives leaf
        // "OpAdd$1" and then "OpAdd".
        int dollarNdx = classLeafName.indexOf("$");
        if (dollarNdx != -1)
        {
            classLeafName = classLeafName.substring(0, dollarNdx);
        }

    	// FnCall is not mirrored by name; the FunctionCall it wraps goes to the subclass hook
    	// instead.
    	if (classLeafName.equals("FnCall"))
    	{
    	    FnCall compileFnCallNode = (FnCall)compileNode;
            return createFunctionCallClass(compileFnCallNode.getFunctionCall());
        }
    	return createClass(classLeafName, compileNode);
    }

    /**
     * Create the subclass that mirrors the compile tree node provided.
     * @param compileNode
     * @return
     */
    public BaseTreeInterface createClass(String destinationLeafName, CompiledTree compileNode)
    {
        // For example, destination package "x.rt" and leaf "OpAdd" give "x.rt.OpAdd".
        String destinationClassName = _destinationPackageName + "." + destinationLeafName;
        String errMsg = "Error loading class '" + destinationClassName + "': ";
        Class clazz;
        try
        {
            clazz = Class.forName(destinationClassName);
        }
        catch (ClassNotFoundException e)
        {
            throw new RDMAssertionException(errMsg + e.getMessage(), e);
        }

        // first try to find a constructor that matches the derived compile node
        Class<? extends CompiledTree> compileClass = compileNode.getClass();
        // getConstructor finds public constructors only; if the exact-type lookup fails, the
        // failure is ignored so the general CompiledTree signature is tried next.
        Constructor ctor = null;
        try
        {
            ctor = clazz.getConstructor(AbstractTreeFactory.class, compileClass);
        }
        catch (Exception ignored)
        {}

        errMsg = "Error finding constructor for class '" + destinationClassName + "': ";
        if (null == ctor)
        {
            try
            {
                ctor = clazz.getConstructor(AbstractTreeFactory.class, CompiledTree.class);
            }
            catch (SecurityException e)
            {
                throw new RDMAssertionException(errMsg + e.getMessage(), e);
            }
            catch (NoSuchMethodException e)
            {
                throw new RDMAssertionException(errMsg + e.getMessage(), e);
            }
        }

        errMsg = "Error calling constructor for class '" + destinationClassName + "': ";
        BaseTreeInterface retVal = null;
        try
        {
            // A constructor such as AbstractRuntimeTree(factory, node) calls createClass for each
            // child, so one call here builds the whole subtree.
            retVal = (BaseTreeInterface)ctor.newInstance(this, compileNode);

            return retVal;
        }
        catch (IllegalArgumentException e)
        {
            throw new RDMAssertionException(errMsg + e.getMessage(), e);
        }
        catch (InstantiationException e)
        {
            throw new RDMAssertionException(errMsg + e.getMessage(), e);
        }
        catch (IllegalAccessException e)
        {
            throw new RDMAssertionException(errMsg + e.getMessage(), e);
        }
        catch (InvocationTargetException e)
        {
            // A ParserException thrown inside the constructor is rethrown unchanged, so callers
            // see the parse error itself; any other cause is wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof ParserException)
            {
                throw (ParserException)cause;
            }
            throw new RDMAssertionException(errMsg + cause.getMessage(), cause);
        }
    }
}
