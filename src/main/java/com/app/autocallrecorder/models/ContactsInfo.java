/*
 * Holds one contact of the recording lists. Equality goes by number alone, so list lookups ignore
 * the name and the selection state.
 */
package com.app.autocallrecorder.models;

import java.util.Objects;

/**
 * A contact in the "record selected" or "ignored" list; two are equal when their numbers are.
 */
public class ContactsInfo {
    public String name;
    public String number;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        // For example, ("A","555") equals ("B","555"); two null numbers are equal too.
        return o instanceof ContactsInfo && Objects.equals(number, ((ContactsInfo) o).number);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(number);
    }
}
