package com.q4u.autodelete.models;

import java.io.Serializable;

/**
 * Immutable pair. The constructor takes value before key, so the argument order matters.
 */
public class BlockListItems implements Serializable {
    private String value;
    private String key;

    public BlockListItems(String value, String key) {
        this.value = value;
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
