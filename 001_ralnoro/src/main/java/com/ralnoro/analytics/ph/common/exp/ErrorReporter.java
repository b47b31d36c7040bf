package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.RecognitionException;

public abstract class ErrorReporter
{
  /** helper - no point in making this thread safe */
  protected BaseRecognizer _recognizer;
  
  /** sets the recognizer used to build error messages */
  public void setBaseRecognizer(BaseRecognizer recognizer)
  {
    _recognizer = recognizer;
  }

  public abstract void displayRecognitionError(String[] tokenNames,
            RecognitionException e) ;
  
  /**
   * Builds an error message in the same format as ANTLR's own.
   */
  public static String getRecognitionErrorMsg(BaseRecognizer recognizer, RecognitionException e)
  {
    // Built through the recognizer so the text matches what ANTLR itself would print for the
    // error.
    String hdr = recognizer.getErrorHeader(e);
    String msg = recognizer.getErrorMessage(e, recognizer.getTokenNames());
    return hdr + ": " + msg;    
  }
  
}
