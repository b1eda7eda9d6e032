/*
 * Renames the key-value pair of a blocked entry so the blocker code reads it as a number and a
 * name.
 */
package com.app.autocallrecorder.callblocker.callblocking;

/**
 * A blocked number and its name: the auto-delete list's pair (number as key, name as value) under
 * the names this blocker reads.
 */
public class BlockListItems extends com.q4u.autodelete.models.BlockListItems {

    public BlockListItems(String number, String name) {
        // The order matters: the number becomes the key and the name becomes the value.
        super(number, name);
    }

    public String getName() {
        return getValue();
    }

    public String getNumber() {
        return getKey();
    }
}
