package com.ralnoro.rtdm.implementation.ds2;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * PrintWriter that can also wrap text as SAS put statements.
 */
public class WorkSpacePrintWriter extends PrintWriter
{

  public WorkSpacePrintWriter(Writer out)
  {
    super(out);
  }
  
  /**
   * Prints a string to produce "put" statements and then terminates the line.
   */
    public void printputln(String x) {
	synchronized (this.lock) {
	    // Blank or whitespace-only input writes just a line break with no put statement.
	    if (x.trim().length() > 0) {
            //escape the string.  Make sure quotes are escaped with double quotes and not backslash.
            print ("put \""); 
            // Quotes are doubled, e.g. a"b becomes put "a""b";.
            print(x.replace("\"", "\"\""));
            print("\";");
        }
        println ();
	}
    }

}
