package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Built-in toString: renders any evaluated argument as text, with an optional time zone as
 * argument 2 that applies only to date arguments.
 */
public class FnToString extends FunctionCallBuiltin
{
    private static final long  serialVersionUID = 1L;


    // Constructor
    public FnToString(AbstractTreeFactory factory, CompiledTree inVal)
    {
        super(factory, inVal);
    }  // FnToString


    /**
     * Cast all primitive types to String.
     * 
     */
    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        // Evaluate the single required parameter.
        ExecutableTree argNode = getArg(1);
        Object argObj = null;
        try
        {
            // A null argument value raises NullValueEvaluationException; it is swallowed so that
            // argObj stays null and is rendered as ".".
            argObj = argNode.execSelf(cxt);
        }
        catch (NullValueEvaluationException ex)
        {
            // do nothing; a null value is rendered as "."
        } // catch

        // The default time zone, in case one is not specified.
        TimeZone timeZone = null;

        ParseTreeType argType = argNode.getExpectedType();
        if (ParseTreeType.ANY_A == argType)
        {
            // An ANY_A array is reported as DATE_A when its first element is a Calendar, so the
            // time zone argument applies to it; only element 0 is checked, and an empty or null
            // list keeps ANY_A.
            List<Object> listObj = (List<Object>)argObj;
            if (null != listObj && !listObj.isEmpty())
            {
                Object element = listObj.get(0);
                if (element instanceof Calendar)
                    argType = ParseTreeType.DATE_A;
            } //outer-if
        } //if

        // Determine if there's a second parameter to use as the dateTime
        // time zone.  If there is, and the 1st argument is a date.
        if (ParseTreeType.DATE == argType ||
            ParseTreeType.DATE_A == argType)
        {
            // The time zone argument is read only for date arguments; for any other type a second
            // argument is never evaluated.
            ExecutableTree tzIDNode = getOptionalArg(2);
            if (null != tzIDNode)
            {
                String tzID = tzIDNode.getStringValue(cxt);
                // Throws TimeZoneIDInvalidEvaluationException, reported against argument 2, when
                // the ID is not found.
                timeZone = LiteralDate.getTimeZone(tzID, getText(), 2);
            } // if
        } // if

        // Cast the result.
        return anyToString(cxt, argObj, timeZone);
    } // getStringValue


    /**
     * Lists recurse element by element, so nested arrays print as nested braces; for example, a
     * list of 1, null and 3 prints as "{ 1 . 3 }", and an empty list prints as "{ }".
     */
    private String anyToString(ParseTreeExecutionContext cxt, Object arg, TimeZone timeZone)
    {
        if (null == arg)
            return ("."); // null value

        // If it is an array literal, evaluate it into a list.
        if (arg instanceof LiteralArray)
            arg = ((LiteralArray)arg).getArrayValue(cxt);
        if (arg instanceof List<?>)
        {
            // Convert to a string.
            StringBuffer buf = new StringBuffer();
            buf.append("{");
            Iterator<?> iter = ((List<?>)(arg)).iterator();
            while (iter.hasNext())
            {
                Object curObj = iter.next();
                buf.append(" " + anyToString(cxt, curObj,timeZone));
            } // while
            buf.append(" }");

            // That's the end of that.
            return buf.toString();
        } // if

        return scalarToString(cxt, arg, timeZone);
    }


    private String scalarToString(ParseTreeExecutionContext cxt, Object arg, TimeZone timeZone)
    {
        // A null time zone is passed through unchanged when no zone argument was given.
        if (arg instanceof Calendar)
            return (TimeUtilities.formatXMLTimeLocal((Calendar)arg, timeZone));

        // simple case
        return arg.toString();
    }


} // FnToString
