// Part of the Google Drive stand-in (service shut down): a folder of the drive.
package com.google.android.gms.drive;

public interface DriveFolder extends DriveResource {
    String MIME_TYPE = "application/vnd.google-apps.folder";
}
