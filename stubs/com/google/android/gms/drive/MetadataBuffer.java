// Part of the Google Drive stand-in (service shut down): the result of a query.
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

/**
 * Unlike the Drive API's buffer, nothing here needs release.
 */
public final class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }
}
