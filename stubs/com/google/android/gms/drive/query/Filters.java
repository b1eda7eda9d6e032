// Part of the Google Drive stand-in (service shut down): query conditions.
package com.google.android.gms.drive.query;

/**
 * Only eq and and are here, unlike Drive's Filters, which also has or, not and contains.
 */
public final class Filters {
    private Filters() {
    }

    public static <T> Filter eq(final SearchableField<T> field, final T value) {
        return metadata -> value.equals(field.valueOf(metadata));
    }

    public static Filter and(final Filter filter, final Filter... others) {
        return metadata -> {
            if (!filter.matches(metadata)) return false;
            for (Filter other : others) {
                if (!other.matches(metadata)) return false;
            }
            return true;
        };
    }
}
