package com.ralnoro.analytics.ph.common;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * A TreeMap which performs all its matching regardless of case.
 * 
 * 
 * 
 * @param <V>
 *            Map Value Class.
 */
public class CaseInsensitiveMap<V> extends TreeMap<String, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance.
     */
    public CaseInsensitiveMap() {
        // Keys equal under CaseInsensitiveComparator share one entry, so a put with different case
        // replaces the value but keeps the first key's spelling.
        super(new CaseInsensitiveComparator());
    }
}
