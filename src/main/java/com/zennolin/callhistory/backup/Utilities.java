/*
 * Static helpers that lean on BackupApplication's static context. They start a service, build a
 * file path under the app's external "bks" directory, turn null strings into empty ones and show
 * short toasts. The DisplayToastInRunnable wrapper lets a toast be handed off as a Runnable.
 */
package com.zennolin.callhistory.backup;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class Utilities {
    private static final String TAG = "TAG";

    /**
     * Always uses the application context, so callers need no Context of their own, but it must
     * run after BackupApplication.onCreate.
     */
    public static void startService(Class<?> serviceClass) {
        Intent i = new Intent(BackupApplication.getContext(), serviceClass);
        BackupApplication.getContext().startService(i);
    }

    /**
     * Only the passed context decides the directory; for example, fileName "calls.json" yields the
     * absolute path of calls.json inside the app's external bks folder.
     */
    public static String getFilePath(String fileName, Context context) {
        ContextWrapper cw = new ContextWrapper(BackupApplication.getContext());
        Log.d(TAG, "getDataFilePathWithFolder12: ");

        File directory = new File(
                context.getExternalFilesDir(
                        "/bks")
                        .getPath());

        // Create the directory(folder) if not exists
        if (!directory.exists()) {
            // mkdirs also creates any missing parents, so the returned path's folder exists before
            // anyone writes the file.
            directory.mkdirs();
        }

        File filePath = new File(directory, fileName);

        return filePath.getAbsolutePath();
    }

    /**
     * Example: null becomes "", while "Alice" or "" are returned unchanged.
     */
    public static String emptyIfNull(String text) {
        if (text == null) {
            return "";
        }

        return text;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    public static void showToastWithAppContext(String message) {
        showToast(BackupApplication.getContext(), message);
    }

    /**
     * Wraps a message so a toast can be posted, for example to a Handler or runOnUiThread, and
     * shown later with the application context.
     */
    public static class DisplayToastInRunnable implements Runnable {
        String message;

        public DisplayToastInRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            showToastWithAppContext(message);
        }
    }
}
