package com.ralnoro.analytics.ph;

/**
 *  
 * Exception thrown when a compared variable does not have its expected value.
 *
 */
public class EVENTSCompareException extends EVENTSException {

    private static final long serialVersionUID = 1L;
    
    /**
     * @param itemName Variable or expression found to be different
     * @param expectedValue Expected value of the variable or expression 
     * @param actualValue Actual non-matching value  
     */
    public EVENTSCompareException(String itemName, String expectedValue, String actualValue) {
        // Passing a null cause keeps one code path for the message; the resulting exception simply
        // has no cause.
        this(itemName, expectedValue, actualValue, null);
    }
    
    /**
     * @param itemName Variable or expression found to be different
     * @param expectedValue Expected value of the variable or expression 
     * @param actualValue Actual non-matching value
     * @param cause Throwable exception responsible for creation of this exception
     */
    public EVENTSCompareException(String itemName, String expectedValue, String actualValue, Throwable cause) {
        super(constructMessage(itemName, expectedValue, actualValue), cause);
    }

    /**
     * Null arguments are rendered as the text "null" by string concatenation, so the message is
     * always built. Example: name x, expected 1, actual 2 gives three starred lines quoting x, 1
     * and 2.
     */
    private static String constructMessage(String itemName, String expectedValue, String actualValue) {        
        return "***** Error comparing variable \"" 
                + itemName + "\". *****\n***** Expected Value = \"" 
                + expectedValue + "\" *****\n***** Actual Value = \"" 
                + actualValue + "\" *****";
    }
}
