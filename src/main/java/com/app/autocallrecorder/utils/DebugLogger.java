/*
 * Sends the recorder's messages to the Android log at debug, info or error level; log and debug
 * write at the same level.
 */
package com.app.autocallrecorder.utils;

import android.util.Log;

/** The recorder's log calls, written to the Android log. */
public class DebugLogger {

  public static void log(String tag, String message) {
    // String.valueOf turns a null message into the text "null".
    Log.d(tag, String.valueOf(message));
  }

  public static void debug(String tag, String message) {
    Log.d(tag, String.valueOf(message));
  }

  public static void info(String tag, String message) {
    Log.i(tag, String.valueOf(message));
  }

  public static void logError(String tag, String message) {
    Log.e(tag, String.valueOf(message));
  }
}
