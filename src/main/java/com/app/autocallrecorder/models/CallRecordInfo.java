/*
 * Holds one recording's file, its date and the display texts derived from them. Equality and
 * hashing go by the file alone, so a list's copy and a screen's copy of one recording match.
 */
package com.app.autocallrecorder.models;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.drive.Metadata;

import java.io.File;
import java.util.Date;

/**
 * One call recording. file and date come from the scan; the rest is filled by
 * AppUtils.loadCallDetails when the row is first shown (isLoaded).
 */
public class CallRecordInfo extends BaseModel {
    public File file;
    public Date date;
    public boolean expired;
    public boolean markedForDelete;
    public String contactName;
    public String phoneNumber;
    public String dateLabel;
    public String timeLabel;
    public String dateTime;
    /**
     * loadCallDetails stores the length here in whole seconds as text, or null when it can't be
     * read.
     */
    public String duration;
    /**
     * Formatted text such as "1.2 MB", not a byte count.
     */
    public String size;
    public String note;
    public String infoLabel;
    public String title;
    public String subtitle;
    /**
     * Set by loadCallDetails; updateNumber clears it so that the row's details are read again
     * under the new name.
     */
    public boolean isLoaded;
    public boolean isFavorite;
    public boolean isMarked;
    public boolean incoming;
    public boolean incomingChecked;
    /**
     * transient keeps the bitmap and the view objects that follow out of serialized copies.
     */
    public transient Bitmap photo;
    public transient Metadata driveMetadata;
    /** The older lists' tile behind a record that has no photo. */
    public transient Drawable thumbnail;

    /** One recording file is one record, whichever copy (a list's or a screen's) holds it. */
    @Override
    public boolean equals(Object o) {
        // A record with no file matches no record; hashCode gives such records 0.
        return o instanceof CallRecordInfo && file != null && file.equals(((CallRecordInfo) o).file);
    }

    @Override
    public int hashCode() {
        return file == null ? 0 : file.hashCode();
    }
}
