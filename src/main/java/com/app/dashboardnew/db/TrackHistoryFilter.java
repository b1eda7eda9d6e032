/*
 * A plain holder of three texts with no checks. TrackHelper.getAll fills it from the number, date
 * and time columns, and insertTrackNumber writes its values back exactly as given, nulls included.
 */
package com.app.dashboardnew.db;

/**
 * One looked-up number of the locator's history, with the date and time of the lookup.
 */
public class TrackHistoryFilter {
    private String contactNumber;
    private String createdDate;
    private String createdTime;

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
