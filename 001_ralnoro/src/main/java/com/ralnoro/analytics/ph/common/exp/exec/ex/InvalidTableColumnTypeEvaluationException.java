package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * The specified column type is invalid for this function argument.
 */
public class InvalidTableColumnTypeEvaluationException extends EvaluationException {
    static final long serialVersionUID = -1L;

    /**
     * The specified column type is invalid for this function argument: No nested exception.
     * @param typeName
     *            Column's data type name.
     */
    public InvalidTableColumnTypeEvaluationException(String typeName) {
        this(typeName, null);
    }

    /**
     * The specified column type is invalid for this function argument: With nested exception.
     * @param typeName
     *            Column's data type name.
     * @param cause
            The nested exception.
     */
    public InvalidTableColumnTypeEvaluationException(String typeName, Throwable cause) {
        super(cause);
        // The column type name is the only message argument, replacing any from the cause.
        setMessageArguments(new Object[] { typeName });
    }

}
