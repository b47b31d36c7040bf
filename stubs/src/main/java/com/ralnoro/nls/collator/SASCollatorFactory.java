// Stand-in for the maker's collator factory: a collator for the default locale.
package com.ralnoro.nls.collator;

import java.util.Locale;

public final class SASCollatorFactory {
    private SASCollatorFactory() {
    }

    public static SASStringComparator createCollator() {
        return new SASCollator(Locale.getDefault());
    }
}
