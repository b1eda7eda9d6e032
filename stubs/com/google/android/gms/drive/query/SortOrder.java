// Part of the Google Drive stand-in (service shut down): the order of a query's results.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public final class SortOrder {
    final Comparator<Metadata> comparator;

    private SortOrder(Comparator<Metadata> comparator) {
        this.comparator = comparator;
    }

    public static class Builder {
        private Comparator<Metadata> comparator;

        /**
         * Only descending sorts exist here; the Drive API builder also has addSortAscending.
         */
        public Builder addSortDescending(SortableField field) {
            Comparator<Metadata> next = field.comparator.reversed();
            comparator = comparator == null ? next : comparator.thenComparing(next);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(comparator);
        }
    }
}
