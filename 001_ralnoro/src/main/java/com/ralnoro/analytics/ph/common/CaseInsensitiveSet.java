package com.ralnoro.analytics.ph.common;

import java.io.Serializable;
import java.util.TreeSet;

/**
 * A TreeSet which performs all its matching regardless of case.
 * 
 */
public class CaseInsensitiveSet extends TreeSet<String> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An empty case insensitive set (for convenience).
     */
    public static final CaseInsensitiveSet EMPTY = new CaseInsensitiveSet();

    /**
     * Creates a new instance.
     */
    public CaseInsensitiveSet() {
        // Strings equal under CaseInsensitiveComparator count as duplicates, so only the first
        // spelling added is kept.
        super(new CaseInsensitiveComparator());
    }

    @Override
    public String toString() {
        // Prints elements in comparator order, joined by commas with no spaces; an empty set
        // prints "[]".
        StringBuilder retVal = new StringBuilder();
        retVal.append("[");
        boolean isFirst = true;
        for (String curVal : this) {
            if (!isFirst) {
                retVal.append(",");
            }
            retVal.append(curVal);
            isFirst = false;
        }
        retVal.append("]");
        return retVal.toString();
    }
}
