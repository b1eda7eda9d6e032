// Part of the Google Drive stand-in (service shut down): sync and the file picker.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveClient {
    private final Context context;

    DriveClient(Context context) {
        this.context = context;
    }

    /** The drive is on the device: it is always in sync. */
    public Task<Void> requestSync() {
        // Never fails here; the real call can fail when syncs are requested too often.
        return Tasks.forResult(null);
    }

    /** Opens OpenFileActivity; its result carries the chosen file's DriveId as "response_drive_id". */
    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent intent = new Intent(context, OpenFileActivity.class)
                .putExtra(OpenFileActivity.EXTRA_FOLDER, options.startFolder);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forResult(pending.getIntentSender());
    }
}
