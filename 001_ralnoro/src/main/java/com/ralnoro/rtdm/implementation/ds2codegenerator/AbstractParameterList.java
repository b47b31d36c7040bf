/*
 * Keeps an ordered list of parameters that subclasses fill, and turns it into lists of generated
 * statements. Each builder asks every parameter for one piece of text and keeps the non-null
 * results in list order. Callers can also iterate the parameters or look one up by its original
 * name.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractParameterList implements Iterable<AbstractParameter>
{
    /**
     * Subclasses add to this list in their constructors; its order is the order of every list
     * built below.
     */
    protected final List<AbstractParameter> _contents = new ArrayList<AbstractParameter>();

    protected AbstractParameterList()
    {
    }
    
    @Override
	public Iterator<AbstractParameter> iterator()
    {
        return _contents.iterator();
    }

    /**
     * Matches case-insensitively and returns the first hit, so with parameters named "Score" and
     * "SCORE" only the first is found. Returns null when nothing matches, and a null name throws
     * NullPointerException once the list is non-empty.
     */
    public AbstractParameter findByOriginalName(String name)
    {
        for (AbstractParameter curParam : _contents)
        {
            if (name.equalsIgnoreCase(curParam._originalName))
            {
                return curParam; 
            }
        }
        return null;
    }
    
    public List<String> getDeclarations(DS2Emitter.ParameterEncodingType encodingType)
    {
        List<String> retVal = new ArrayList<String>();
        for (AbstractParameter item : _contents)
        {
        	addIfNotNull(retVal, item.getDeclaration(encodingType));
        }
        return retVal;
    }
    
    /**
     * The encoding argument is not passed on, because a parameter's native declaration takes no
     * encoding type.
     */
    public List<String> getNativeVariableDeclarations(DS2Emitter.ParameterEncodingType encoding)
    {
        List<String> retVal = new ArrayList<String>();
        for (AbstractParameter item : _contents)
       	{
        	addIfNotNull(retVal, item.getNativeVariableDeclaration());
       	}
        return retVal;
    }

    /**
     * The base getNativeVariableReference returns "NULL" rather than null, so unless a subclass
     * overrides it this list has one entry per parameter.
     */
    public List<String> getNativeVariableReferences()
    {
        List<String> retVal = new ArrayList<String>();
        for (AbstractParameter item : _contents)
       	{
        	addIfNotNull(retVal, item.getNativeVariableReference());
       	}
        return retVal;
    }

    public List<String> getAssignmentsToNativeVariables()
    {
        List<String> retVal = new ArrayList<String>();
        for (AbstractParameter item : _contents)
       	{
        	addIfNotNull(retVal, item.getAssignmentToNativeVariable());
       	}
        return retVal;
    }

    public List<String> getDecodeStatements(DS2Emitter.ParameterEncodingType encoding)
    {
        List<String> retVal = new ArrayList<String>();
        for (AbstractParameter item : _contents)
       	{
        	addIfNotNull(retVal, item.getDecodeStatement(encoding));
       	}
        return retVal;
    }

    public List<String> getEncodeStatements(DS2Emitter.ParameterEncodingType encoding)
    {
        List<String> retVal = new ArrayList<String>();
        for (AbstractParameter item : _contents)
       	{
        	addIfNotNull(retVal, item.getEncodeStatement(encoding));
       	}
        return retVal;
    }

	protected void addIfNotNull(List<String> stmList, String statement)
	{
		if (null != statement)
		{
			stmList.add(statement);
		}
	}
}
