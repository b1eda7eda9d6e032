/*
 * Immutable value for one call as the backup code moves it between the call log, backup files and
 * lists. Every field is set once in the constructor. uniqueId is derived there from number and
 * date, so two records of the same number at the same moment share it.
 */
package com.zennolin.callhistory.backup;

/**
 * One call of the call log, as read by BackupDataHandler and as written to and read from a backup
 * file. The date is epoch milliseconds as text.
 */
public class CallLog {
    private final String id;
    private final String name;
    private final String number;
    private final int type;
    private final String duration;
    private final String date;
    private final String photoUri;
    private final String uniqueId;

    public CallLog(String id, String name, String number, int type, String duration, String date, String photoUri) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.type = type;
        this.duration = duration;
        this.date = date;
        this.photoUri = photoUri;
        // For example, number 555 and date 1000 give 555_1000. A null number or date becomes the
        // text null in the key.
        this.uniqueId = number + "_" + date;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public String getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
