// Part of the Google Drive stand-in (service shut down): receives an opened file's contents.
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveContents;

public abstract class OpenFileCallback {
    public abstract void onProgress(long bytesDownloaded, long bytesExpected);

    public abstract void onContents(DriveContents contents);

    public abstract void onError(Exception e);
}
