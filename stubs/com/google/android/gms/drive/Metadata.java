// Part of the Google Drive stand-in (service shut down): what the drive knows of a file or folder.
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public final class Metadata {
    private final DriveId driveId;
    private final String title;
    private final boolean folder;
    private final long fileSize;
    private final Date modifiedDate;
    private final String mimeType;

    Metadata(DriveId driveId, File file, String mimeType) {
        this.driveId = driveId;
        this.title = file.getName();
        this.folder = file.isDirectory();
        this.fileSize = folder ? 0 : file.length();
        this.modifiedDate = new Date(file.lastModified());
        this.mimeType = mimeType;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFolder() {
        return folder;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** Deleted files are gone at once: nothing is in the trash. */
    public boolean isTrashed() {
        return false;
    }
}
