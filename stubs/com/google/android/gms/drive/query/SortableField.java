// Part of the Google Drive stand-in (service shut down): the metadata fields a query can sort by.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public final class SortableField {
    public static final SortableField MODIFIED_DATE = new SortableField(Comparator.comparing(Metadata::getModifiedDate));

    final Comparator<Metadata> comparator;

    private SortableField(Comparator<Metadata> comparator) {
        this.comparator = comparator;
    }
}
