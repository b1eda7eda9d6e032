// Part of the Google Drive stand-in (service shut down): the metadata fields a query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class SearchableField<T> {
    public static final SearchableField<String> MIME_TYPE = new SearchableField<>(0);
    public static final SearchableField<Boolean> TRASHED = new SearchableField<>(1);

    private final int field;

    private SearchableField(int field) {
        this.field = field;
    }

    Object valueOf(Metadata metadata) {
        return field == 0 ? metadata.getMimeType() : (Object) metadata.isTrashed();
    }
}
