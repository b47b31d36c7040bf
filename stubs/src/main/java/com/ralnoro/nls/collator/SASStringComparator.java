// Stand-in for the maker's national-language string comparator: a Comparator over strings.
package com.ralnoro.nls.collator;

import java.util.Comparator;

public interface SASStringComparator extends Comparator<Object> {
}
