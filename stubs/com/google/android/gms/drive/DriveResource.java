// Part of the Google Drive stand-in (service shut down): a file or folder of the drive.
package com.google.android.gms.drive;

public interface DriveResource {
    DriveId getDriveId();
}
