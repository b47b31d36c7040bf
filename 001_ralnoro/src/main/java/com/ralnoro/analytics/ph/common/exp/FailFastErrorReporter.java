/*
 * Stops at the first recognition error by throwing, with a message in ANTLR's format;
 * setBaseRecognizer must be called first.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.ANTLRSemanticException;

import org.antlr.runtime.RecognitionException;

public class FailFastErrorReporter extends ErrorReporter
{  
  public void displayRecognitionError(String[] tokenNames,
        RecognitionException e)
  {
    throw new ANTLRSemanticException(ErrorReporter.getRecognitionErrorMsg(_recognizer, e));
  }

}
