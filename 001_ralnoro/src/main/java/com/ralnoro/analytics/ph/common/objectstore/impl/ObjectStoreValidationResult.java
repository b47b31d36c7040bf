/*
 * Validation result tied to ObjectStoreException, carrying a resource key name and the arguments
 * used to format its message.
 */
package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreException;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Arrays;
import java.util.List;

public class ObjectStoreValidationResult extends ValidationResult
{

    /**
     * Msg args.
     */
    private final List<Object> _msgArgs;

    /**
     * Constructor.
     * 
     * @param keyName
     * @param msgArgs
     */
    public ObjectStoreValidationResult(String keyName, Object[] msgArgs)
    {
        super(ObjectStoreException.class);
        setKeyName(keyName);
        // Arrays.asList gives a fixed-size list backed by the caller's array, so later changes to
        // that array show through.
        _msgArgs = Arrays.asList(msgArgs);
    }

    /**
     * Returns the message parameters.
     * 
     * @return the message parameters.
     */
    @Override
    protected List getMessageParameters()
    {
        return _msgArgs;
    }
}
