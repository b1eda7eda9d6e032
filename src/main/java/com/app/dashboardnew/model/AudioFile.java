/*
 * Serializable data holder for one audio file, carrying its duration, name, path, size,
 * modification time and optional Drive metadata through plain getters and setters.
 */
package com.app.dashboardnew.model;

import com.app.dashboardnew.interfaces.AudioDataModel;
import com.google.android.gms.drive.Metadata;

import java.io.Serializable;

public class AudioFile extends AudioDataModel implements Serializable {

    /**
     * Passed unchanged to AppApplication.formatDuration when the file is displayed.
     */
    private int duration;
    private String name;
    private String path;
    private long size;
    /**
     * FileInfo passes this to new Date, so it is read as milliseconds since the epoch.
     */
    private long dateModified;
    /**
     * Stays null unless setDriveMetadata is called.
     */
    private Metadata driveMetadata; // Metadata instance to store Drive-specific details

    public int getDuration() {
        return duration;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getSize() {
        return size;
    }

    public Metadata getDriveMetadata() {
        return driveMetadata;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDriveMetadata(Metadata metadata) {
        this.driveMetadata = metadata;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
