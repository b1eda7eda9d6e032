/*
 * Wraps the auto-delete list's call-log row so the recent-calls list can read the call type back
 * and show the number.
 */
package com.app.autocallrecorder.callblocker.callblocking;

/**
 * A call-log row of the recent-calls list: the auto-delete list's Bean, with the call type read
 * back and the number as the row shows it.
 */
public class Bean extends com.q4u.autodelete.models.Bean {
    private String type;

    @Override
    public void setType(String type) {
        // The type is kept here as well as passed up, so getType can return it.
        super.setType(type);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The number is shown as it is stored, with no formatting.
     */
    public String getDisplayNumber() {
        return getNumber();
    }
}
