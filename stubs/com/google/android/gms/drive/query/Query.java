// Part of the Google Drive stand-in (service shut down): which files a query returns, in which order.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /** The entries that pass every filter, sorted when the query has an order. */
    public List<Metadata> apply(List<Metadata> entries) {
        List<Metadata> result = new ArrayList<>();
        for (Metadata entry : entries) {
            boolean matches = true;
            for (Filter filter : filters) matches &= filter.matches(entry);
            if (matches) result.add(entry);
        }
        if (sortOrder != null && sortOrder.comparator != null) result.sort(sortOrder.comparator);
        return result;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
