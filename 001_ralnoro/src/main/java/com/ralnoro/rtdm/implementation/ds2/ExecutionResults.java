/*
 * Holds the log and output lines of one SAS submission and decides once, at construction, whether
 * it failed; getLog joins the log lines with newlines for use in messages.
 */
package com.ralnoro.rtdm.implementation.ds2;

public class ExecutionResults {
	private final String[] m_logLines;
    private final String[] m_outputLines;
    private boolean m_error = false;

    public ExecutionResults(String[] logLines, String[] outputLines)
    {
        m_logLines = logLines;
        m_outputLines = outputLines;

        for (String line : m_logLines)
        {
            // Failure means a log line starting with ERROR:, or a line starting with WARNING: that
            // contains RUN;; log lines with only NOTE: messages leave error() false.
            if (line.startsWith("ERROR:") || (line.startsWith("WARNING:") && line.contains("RUN;")))
            {
                m_error = true;
                break;
            }
        }
    }

    public String[] getLogLines()
    {
        return m_logLines;
    }

    public String[] getOutputLines()
    {
        return m_outputLines;
    }

    public String getLog()
    {
        StringBuilder strBld = new StringBuilder();

        for (String logLine : m_logLines)
        {
            strBld.append(logLine);
            strBld.append('\n');
        }

        return strBld.toString();
    }

    public boolean error()
    {
        return m_error;
    }
}
