package com.q4u.autodelete.models;

import java.io.Serializable;

/**
 * Immutable pair of a number (key) and a name (value).
 */
public class BlockListItems implements Serializable {
    private String value;
    private String key;

    public BlockListItems(String key, String value) {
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
