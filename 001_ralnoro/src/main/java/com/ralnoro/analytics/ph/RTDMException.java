/*
 * Unchecked exception that carries an ordered list of context strings alongside its message and
 * cause. Context is added at construction or later through addContext, and rendered as
 * tab-indented lines. getContextStrings gathers that context across the whole cause chain, so the
 * static logException helpers can log the exception first and then its context at info level.
 */
package com.ralnoro.analytics.ph;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class RTDMException extends RuntimeException {

    /**
     * Each exception keeps its own list; a null context is appended and later rendered as the text
     * null.
     */
    private List<String> _contextList = new ArrayList<String>();
    private static final long serialVersionUID = 3919797994260318453L;

    protected RTDMException() { };

    public RTDMException(String message) {
        super(message);
    }

    public RTDMException(String message, String context) {
        super(message);
        addContext(context);
    }

    public RTDMException(Throwable cause) {
        super(cause);
    }

    public RTDMException(Throwable cause, String context) {
        super(cause);
        addContext(context);
    }

    public RTDMException(String message, Throwable cause) {
        super(message, cause);
    }

    public RTDMException(String message, Throwable cause, String context) {
        super(message, cause);
        addContext(context);
    }

    public void addContext(String context) {
        _contextList.add(context);
    }

    public String getContextString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("\n");
        for (String curContext : _contextList) {
           strBuf.append("\t" + curContext + "\n");
        }
        return strBuf.toString();
    }

    /**
     * Walks getCause links outward from t. For example, A caused by B, both RTDMException with one
     * context each, gives "\n\tA-ctx\n\n\tB-ctx\n". Other exception types in the chain contribute
     * nothing.
     */
    public static String getContextStrings(Throwable t) {
        StringBuffer strBuf = new StringBuffer();
        Throwable curEx = t;
        while (curEx != null) {
            if (curEx instanceof RTDMException) {
                strBuf.append(((RTDMException)curEx).getContextString());
            }
            curEx = curEx.getCause();
        }
        return strBuf.toString();
    }

    public static void logException(Logger logger, Level priority, String msg, Throwable t) {
        logger.log(priority, msg, t);
        logger.info(getContextStrings(t));
    }

    public static void logException(Logger logger, Level priority, Throwable t) {
        logger.log(priority, t);
        logger.info(getContextStrings(t));
    }
}
