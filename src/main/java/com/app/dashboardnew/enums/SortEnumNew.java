/*
 * Inserting or moving a constant shifts the ordinal of every later one, which changes what stored
 * tags mean.
 */
package com.app.dashboardnew.enums;

/**
 * Sort and filter choices of the recordings list; the popup's tags are these ordinals.
 */
public enum SortEnumNew {
    RECENT_CALL,
    OLDEST_CALL,
    ONLY_RECEIVED_CALL,
    ONLY_DIALED_CALL,
    ONLY_FAVORITE_CALL,
    ONLY_AUDIO,
    ONLY_CALL_RECORD
}
