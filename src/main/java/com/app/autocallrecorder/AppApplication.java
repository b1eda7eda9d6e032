/*
 * Gives the recorder its own ways to show a duration and a file size, on top of the backup
 * Application's start-up work. Both helpers are static, so AppUtils and the lists can call them
 * with any context.
 */
package com.app.autocallrecorder;

import android.content.Context;
import android.text.format.Formatter;

import com.zennolin.callhistory.backup.BackupApplication;

import java.util.Locale;

/**
 * The recorder's Application. It extends the backup Application (and through it the engine's), so
 * the one Application the manifest names runs all of their start-up work.
 */
public class AppApplication extends BackupApplication {

  /** A duration in milliseconds as m:ss, or h:mm:ss from one hour up. */
  public static String formatDuration(Context context, long millis) {
    // Negative input becomes zero. For example, 3,725,000 ms gives 3725 s, which is 1 hour, 2
    // minutes and 5 seconds, shown as "1:02:05"; 65,000 ms shows as "1:05".
    long seconds = Math.max(0, millis) / 1000;
    long hours = seconds / 3600;
    long minutes = (seconds % 3600) / 60;
    long secs = seconds % 60;
    return hours > 0
        ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs)
        : String.format(Locale.getDefault(), "%d:%02d", minutes, secs);
  }

  /** A size in bytes in the device's short form, such as "1.2 MB". */
  public static String formatSize(Context context, long bytes) {
    return Formatter.formatShortFileSize(context, bytes);
  }
}
