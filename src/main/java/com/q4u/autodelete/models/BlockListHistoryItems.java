/*
 * Immutable holder: the time stamp is fixed at construction and only read back through
 * getDateTime.
 */
package com.q4u.autodelete.models;

/**
 * One removal of a listed number's call: the time stamp it was recorded with.
 */
public class BlockListHistoryItems {
    private final String dateTime;

    public BlockListHistoryItems(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }
}
