// Stand-in for the maker's locale collator: compares and sorts strings as java.text.Collator does.
package com.ralnoro.nls.collator;

import java.text.Collator;
import java.util.Locale;

public class SASCollator implements SASStringComparator {
    private final Collator collator;

    public SASCollator(Locale locale) {
        collator = Collator.getInstance(locale);
    }

    /** Strength as java.text.Collator: 0 primary (base letters), 1 secondary (plus accents), 2 tertiary (plus case). */
    public void setStrength(int strength) {
        collator.setStrength(strength);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return collator.compare(o1, o2);
    }
}
