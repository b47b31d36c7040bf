package com.ralnoro.tap.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO to retrieve flow names from a reader.
 * File is assumed to be one flowname per line.
 * Empty lines are skipped.
 */
public class FlowNamesDAO
{
    /**
     * Returns each non-empty line in order; lines holding only spaces are still kept. Closes the
     * reader, which also closes rdr, so the caller must not reuse it.
     */
    public List<String> getFlowNames(Reader rdr) throws IOException
    {
        BufferedReader brdr = new BufferedReader(rdr);
        List<String> list = new ArrayList<String>();
        
        String s;
        
        while ((s = brdr.readLine()) != null)
        {
            if (!s.isEmpty()) //Skip blank lines
            {
                list.add(s);
            }
        }
        brdr.close();
        
        return list;
    }
}
