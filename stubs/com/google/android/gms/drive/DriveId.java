// Part of the Google Drive stand-in (service shut down): a file's or folder's path in the drive.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public final class DriveId implements Parcelable {
    private final String path;

    DriveId(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public DriveFile asDriveFile() {
        // Any id becomes a file here, even a folder's; the real DriveId throws
        // IllegalStateException when the id names a folder.
        return new LocalResource(this);
    }

    public DriveFolder asDriveFolder() {
        return new LocalResource(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    /** A file or folder of the drive, by its id. */
    static final class LocalResource implements DriveFile, DriveFolder {
        private final DriveId driveId;

        LocalResource(DriveId driveId) {
            this.driveId = driveId;
        }

        @Override
        public DriveId getDriveId() {
            return driveId;
        }
    }
}
