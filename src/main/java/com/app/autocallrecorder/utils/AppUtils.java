/*
 * Gathers the recorder's static helpers: the language setting, messages, file copying, media-store
 * updates, formatting, contact lookup, sharing and, above all, the recording file names.
 * Recordings live in the folder that getRecordingDir builds. Their names carry the date, the
 * direction, the number and the favourite mark, so nameParts and the name readers recover those
 * fields, and setFavorite and updateNumber change them by renaming. loadCallDetails combines these
 * readers with the contact lookup, the media metadata and the saved note to fill a CallRecordInfo.
 * Notes are keyed by file name, which is why renameRecording moves the note with the file.
 */
package com.app.autocallrecorder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.interfaces.OnUpdateNumberListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.zennolin.callhistory.activities.MainActivity;
import com.zennolin.callhistory.activities.SplashActivityV3;
import com.zennolin.callhistory.backup.BackupApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The recorder's static helpers. Where callers use two names for one job, the second name
 * points at the first.
 */
public class AppUtils {

  /** Language codes by the position kept in PREF_LANGUAGE_POSTION; 0 keeps the device's. */
  private static final String[] LANGUAGE_CODES = {"system", "hi", "fr", "es", "ar", "bn", "ru", "de", "it", "fil", "fa"};

  public static Class<?> getLauncherClass(Context context) {
    return SplashActivityV3.class;
  }

  public static Class<?> getMainActivityClass(Context context) {
    return MainActivity.class;
  }

  /** Starts the launcher as a new task, which rebuilds every screen with the current settings. */
  public static void restartApp(Context context) {
    Intent intent = new Intent(context, getLauncherClass(context));
    // CLEAR_TASK takes effect only together with NEW_TASK; NEW_TASK also lets a context that isn't
    // an activity start the launcher.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    context.startActivity(intent);
  }

  /** Saves the language position and applies it to this context's resources. */
  public static void changeLanguage(Context context, int position) {
    Prefs.putInt(context, "PREF_LANGUAGE_POSTION", position);
    Resources res = context.getResources();
    Configuration conf = res.getConfiguration();
    // For example, position 2 gives "fr". Position 0, a negative value or anything past the last
    // index falls back to the default locale, so the "system" entry is never used as a locale
    // code.
    conf.locale = position <= 0 || position >= LANGUAGE_CODES.length
        ? Locale.getDefault() : new Locale(LANGUAGE_CODES[position]);
    // Only this context's resources change; other screens pick up the language when they are
    // recreated, for example through restartApp.
    res.updateConfiguration(conf, res.getDisplayMetrics());
  }

  public static void setLanguage(Context context, int position) {
    changeLanguage(context, position);
  }

  public static void showMessage(View view, String message) {
    // A TextView shows the message in place and is made visible; any other view shows a short
    // toast, and a null view does nothing.
    if (view instanceof TextView) {
      ((TextView) view).setText(message);
      view.setVisibility(View.VISIBLE);
    } else if (view != null) {
      Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }
  }

  public static void showMessage(View view, int resId) {
    if (view != null) {
      // The string is resolved through the view's own context, so it follows that context's
      // language.
      showMessage(view, view.getContext().getString(resId));
    }
  }

  public static void showMessageRes(View view, int resId) {
    showMessage(view, resId);
  }

  public static void showBriefMessage(View view, String message) {
    showMessage(view, message);
  }

  /** The call blocker, the rate item and the recording options are all shown in this build. */
  public static boolean shouldHideCallBlocker() {
    return false;
  }

  public static boolean shouldReplaceCallBlocker() {
    return false;
  }

  public static boolean shouldHideRateItem() {
    return false;
  }

  public static boolean shouldHideRecordingOptions(Activity activity) {
    return false;
  }

  public static boolean shouldHideOptions(Activity activity) {
    return shouldHideRecordingOptions(activity);
  }

  /** Copies source to target; true when every byte was written. */
  public static boolean copyFile(File source, File target) {
    // FileOutputStream replaces any existing target; try-with-resources closes both streams on
    // success and on failure.
    try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
      byte[] buffer = new byte[8192];
      int n;
      // read returns -1 at the end of the stream, which ends the loop.
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      return true;
    } catch (IOException e) {
      // Any I/O failure is logged and reported as false.
      DebugLogger.logError("AppUtils", "copyFile " + e);
      return false;
    }
  }

  /** Replaces the content of target with the items of source that are of the given type. */
  public static <T> void copyList(List<?> source, List<T> target, Class<T> type) {
    // target is cleared first, so a null source leaves it empty rather than unchanged.
    target.clear();
    if (source == null) {
      return;
    }
    for (Object item : source) {
      // isInstance is false for null, so null items are dropped along with items of other types.
      if (type.isInstance(item)) {
        target.add(type.cast(item));
      }
    }
  }

  public static <T> void copyItems(List<?> source, List<T> target, Class<T> type) {
    copyList(source, target, type);
  }

  /** Tells the media store about the given files. */
  public static void scanFiles(Context context, String[] paths) {
    if (paths != null && paths.length > 0) {
      // The application context keeps the scan from holding on to an activity; null or empty paths
      // do nothing, and no callback reports when the scan ends.
      MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
  }

  public static void refreshMediaFiles(Context context, String[] paths) {
    scanFiles(context, paths);
  }

  /** Drops a deleted file from the media store: a scan of a path that is gone removes its entry. */
  public static void notifyFileDeleted(File file) {
    // Without the application instance there is no context to scan with, so nothing happens.
    if (file != null && BackupApplication.instance != null) {
      scanFiles(BackupApplication.instance, new String[] {file.getAbsolutePath()});
    }
  }

  public static void removeFromMediaStore(File file) {
    notifyFileDeleted(file);
  }

  public static String formatSize(long bytes) {
    // Without the application instance the size is shown raw, such as "2048 B".
    return BackupApplication.instance != null
        ? AppApplication.formatSize(BackupApplication.instance, bytes) : bytes + " B";
  }

  public static String formatFileSize(long bytes) {
    return formatSize(bytes);
  }

  public static String formatTime(Date date) {
    // hh and a give 12-hour time with an AM/PM marker; each call builds a new formatter, because
    // SimpleDateFormat is not thread-safe.
    return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date);
  }

  /** The contact's display name for a number, or the number when the contact is unknown. */
  public static String getContactName(Context context, String number) {
    // A null or empty number is returned as it is, with no lookup.
    if (number == null || number.length() == 0) {
      return number;
    }
    // PhoneLookup matches the stored contact whatever formatting the number has; Uri.encode
    // escapes characters such as '+' and '#' for the path.
    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    try (Cursor c = context.getContentResolver().query(uri,
        new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
      // When several contacts share the number, the first row wins.
      if (c != null && c.moveToFirst()) {
        return c.getString(0);
      }
    } catch (Exception e) {
      // Any failure of the query, such as a missing contacts permission, is logged, and the number
      // is returned.
      DebugLogger.logError("AppUtils", "getContactName " + e);
    }
    return number;
  }

  public static String contactNameFor(Context context, String number) {
    return getContactName(context, number);
  }

  /** Shares the given file URIs with any app that takes audio. */
  public static void shareFiles(Context context, ArrayList<Uri> files) {
    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    intent.setType("audio/*");
    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
    // The read grant lets the receiving app open the content URIs in the list.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent chooser = Intent.createChooser(intent, "Share");
    // NEW_TASK lets callers pass a context that isn't an activity.
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(chooser);
  }

  /**
   * Call recordings are named CallRecord_<yyyyMMdd-HHmmss>_<in|out>_<number>[_fav].<ext>, voice
   * recordings AudioRecord_<yyyyMMdd-HHmmss>.<ext>, in the recordings folder.
   */
  public static final String CALL_RECORD_TAG = "CallRecord_";
  public static final String AUDIO_FILE_TAG = "AudioRecord_";
  public static final String RECORDING_NAME_TAG = "Record_";
  public static final String TITLE_MARKER_ONE = CALL_RECORD_TAG;
  public static final String TITLE_MARKER_TWO = AUDIO_FILE_TAG;
  /**
   * setFavorite appends this mark before the extension; isFavoriteName looks for its text after
   * the last '_'.
   */
  private static final String FAVORITE_MARK = "_fav";
  /**
   * The pattern is fixed-width and, with Locale.US, uses ASCII digits, so names sort by time and
   * parse back with the same pattern.
   */
  private static final String NAME_DATE_FORMAT = "yyyyMMdd-HHmmss";

  /**
   * PREF_RECORDING_PATH plus (.)Recordings. The default, the app's external files folder, is
   * stored there when first chosen, so the settings page reads the same folder.
   */
  public static File getRecordingDir(Context context) {
    String path = Prefs.getString(context, "PREF_RECORDING_PATH");
    if (path == null || path.length() == 0) {
      // The first time, the app's own external folder is used and saved, so later calls and the
      // settings page read the same path.
      path = context.getExternalFilesDir(null).getAbsolutePath();
      Prefs.putString(context, "PREF_RECORDING_PATH", path);
    }
    File base = new File(path);
    boolean visible = Prefs.getBoolean(context, "PREF_SHOW_SOUND_FILE", false);
    // For example, a base of "/x" gives "/x/.Recordings" when hidden and "/x/Recordings" when
    // shown. Switching PREF_SHOW_SOUND_FILE therefore moves to the other folder, and files in the
    // first one are no longer listed.
    File dir = new File(base, (visible ? "" : ".") + "Recordings");
    dir.mkdirs();
    return dir;
  }

  public static String recordingFileName(String number, boolean incoming, String extension) {
    // For example, "+1 (555) 010" gives "+1555010"; a null number leaves the number field empty,
    // as in "..._out_.m4a".
    String digits = number == null ? "" : number.replaceAll("[^0-9+]", "");
    // The new name never carries the favourite mark; setFavorite adds it later.
    return CALL_RECORD_TAG + new SimpleDateFormat(NAME_DATE_FORMAT, Locale.US).format(new Date())
        + "_" + (incoming ? "in" : "out") + "_" + digits + "." + extension;
  }

  private static File[] listByTag(Context context, String tag) {
    // The tag must start the name; listFiles gives null when the folder can't be read.
    return getRecordingDir(context).listFiles((dir, name) -> name.startsWith(tag));
  }

  public static File[] getRecordingFiles(Context context) {
    return listByTag(context, CALL_RECORD_TAG);
  }

  public static File[] getAudioFiles(Context context) {
    return listByTag(context, AUDIO_FILE_TAG);
  }

  private static String[] nameParts(String name) {
    int dot = name.lastIndexOf('.');
    // The extension is cut off first, and split with a limit of -1 keeps empty fields.
    // "CallRecord_<stamp>_out_.m4a" yields CallRecord, <stamp>, out and "", so the empty number
    // still sits at index 3.
    return (dot > 0 ? name.substring(0, dot) : name).split("_", -1);
  }

  /** The date in a recording's name, or null when the name carries none. */
  public static Date getDateFromFileName(String name) {
    // Part 1 is the stamp in both call and audio names, so both kinds get a date.
    String[] parts = nameParts(name);
    if (parts.length < 2) {
      return null;
    }
    try {
      // parse reads the stamp from the start of the part; text that doesn't begin with a date
      // throws, and the method returns null.
      return new SimpleDateFormat(NAME_DATE_FORMAT, Locale.US).parse(parts[1]);
    } catch (java.text.ParseException e) {
      return null;
    }
  }

  /** days is the age limit; 0 or less keeps recordings for ever. */
  public static boolean isExpired(Date date, int days) {
    // 24L makes the product a long: 30 days is 2,592,000,000 ms, which would overflow an int. A
    // date further back than that is expired, and date must not be null.
    return days > 0 && System.currentTimeMillis() - date.getTime() > days * 24L * 60 * 60 * 1000;
  }

  public static boolean isIncomingName(String name) {
    String[] parts = nameParts(name);
    // Audio names have only two parts, so they count as outgoing.
    return parts.length > 2 && "in".equals(parts[2]);
  }

  public static boolean isFavoriteName(String name) {
    // For example, "..._555_fav.m4a" ends in "fav" and is a favourite; a name with no underscore
    // compares its whole base.
    return nameParts(name)[nameParts(name).length - 1].equals(FAVORITE_MARK.substring(1));
  }

  public static String phoneNumberFromName(String name) {
    String[] parts = nameParts(name);
    // Parts after index 3 are left out, so "fav" never becomes part of the number.
    return parts.length > 3 ? parts[3] : "";
  }

  /**
   * Fills in the row texts of a recording from its file name, the contacts and its note. The name
   * is read from the CallRecord_ tag on, since an uploaded title starts with the number and name.
   */
  public static CallRecordInfo loadCallDetails(Context context, CallRecordInfo info) {
    String name = info.file.getName();
    // indexOf gives -1 when the tag is absent, and max then keeps the whole name.
    name = name.substring(Math.max(0, name.indexOf(CALL_RECORD_TAG)));
    info.phoneNumber = phoneNumberFromName(name);
    String contact = getContactName(context, info.phoneNumber);
    // getContactName returns the number itself for an unknown contact, so contactName stays null
    // unless a real name was found.
    info.contactName = contact != null && !contact.equals(info.phoneNumber) ? contact : null;
    info.incoming = isIncomingName(name);
    info.incomingChecked = true;
    info.isFavorite = isFavoriteName(name);
    // Without a date, the three labels keep whatever they held.
    if (info.date != null) {
      info.dateLabel = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(info.date);
      info.timeLabel = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(info.date);
      info.dateTime = formatTime(info.date);
    }
    android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
    try {
      retriever.setDataSource(info.file.getAbsolutePath());
      String ms = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
      // The metadata is in milliseconds: "125400" becomes "125". Any failure, including an
      // unreadable file, leaves duration null.
      info.duration = ms == null ? null : String.valueOf(Long.parseLong(ms) / 1000);
      retriever.release();
    } catch (Exception e) {
      info.duration = null;
    }
    // File.length() is 0 for a missing file, so a row with no local file and no size shows zero.
    if (info.file.exists() || info.size == null) {
      info.size = formatSize(info.file.length()); // a Drive row keeps the Drive file's size
    }
    // The note is keyed by the current name, so it is read under whatever name the file has now.
    info.note = Prefs.getString(context, noteKey(info.file));
    info.infoLabel = info.note;
    info.isLoaded = true;
    return info;
  }

  /** The Prefs key of a recording's note. */
  public static String noteKey(File file) {
    // For example, "x.m4a" gives "NOTE_x.m4a". The folder is not part of the key, so files with
    // the same name in two folders share a note.
    return "NOTE_" + file.getName();
  }

  /** Renames the file; its note moves with it. */
  private static boolean renameRecording(CallRecordInfo info, String newName) {
    File target = new File(info.file.getParentFile(), newName);
    // If the rename fails, nothing changes: neither the note nor info.file.
    if (!info.file.renameTo(target)) {
      return false;
    }
    Context context = BackupApplication.getContext();
    // The note is read under the old name after the file has moved; this works because keys are
    // built from names, not from files on disk.
    String note = Prefs.getString(context, noteKey(info.file));
    if (note != null) {
      Prefs.putString(context, noteKey(target), note);
      Prefs.putString(context, noteKey(info.file), null);
    }
    // info.file is switched only after both the rename and the note move.
    info.file = target;
    return true;
  }

  /** Marks or unmarks a recording as favourite by renaming its file; false when that fails. */
  public static boolean setFavorite(CallRecordInfo info, boolean favorite) {
    String name = info.file.getName();
    int dot = name.lastIndexOf('.');
    String base = dot > 0 ? name.substring(0, dot) : name;
    String ext = dot > 0 ? name.substring(dot) : "";
    // Already in the wanted state: only the flag is set, and no rename happens.
    if (base.endsWith(FAVORITE_MARK) == favorite) {
      info.isFavorite = favorite;
      return true;
    }
    // For example, "CallRecord_<stamp>_in_555" becomes "..._555_fav" when marked; unmarking cuts
    // the last four characters back off.
    base = favorite ? base + FAVORITE_MARK : base.substring(0, base.length() - FAVORITE_MARK.length());
    if (!renameRecording(info, base + ext)) {
      return false;
    }
    info.isFavorite = favorite;
    return true;
  }

  /** Puts a new number into a recording's file name and tells the listener. */
  public static void updateNumber(CallRecordInfo info, String number, OnUpdateNumberListener listener) {
    String[] parts = nameParts(info.file.getName());
    // Names without a number field, such as audio names, are left alone.
    if (parts.length < 4) {
      return;
    }
    String name = info.file.getName();
    // Only digits and '+' are kept. The other parts, including a "fav" part, are joined back
    // unchanged, so the favourite mark survives.
    parts[3] = number.replaceAll("[^0-9+]", "");
    // The extension is taken from the last dot of the old name.
    if (renameRecording(info, String.join("_", parts) + name.substring(name.lastIndexOf('.')))) {
      info.phoneNumber = parts[3];
      // Cleared so that the row reloads its contact name and other texts for the new number.
      info.isLoaded = false;
      if (listener != null) {
        listener.onNumberUpdated(info);
      }
    }
  }

  /** The other names callers use for the recording-name helpers above. */
  public static File getRecordingsDir(Context context) {
    return getRecordingDir(context);
  }

  public static boolean isIncomingCall(String name) {
    return isIncomingName(name);
  }

  public static boolean isFavorite(String name) {
    return isFavoriteName(name);
  }

  public static String getNumberFromFileName(String name) {
    return phoneNumberFromName(name);
  }

  public static String extractNumber(String name) {
    return phoneNumberFromName(name);
  }

  /** A picture file decoded into a bitmap, or null when it can't be read. */
  public static android.graphics.Bitmap loadBitmap(String path) {
    return android.graphics.BitmapFactory.decodeFile(path);
  }

  /** The mark that call recordings carry in their file names. */
  public static final String RECORDING_FILE_TAG = CALL_RECORD_TAG;

  public static Date parseDate(String name) {
    return getDateFromFileName(name);
  }

  /** A file name with every character other than letters, digits, '.', '_', '+' and '-' made '_'. */
  public static String sanitizeName(String name) {
    // For example, "a b#c.m4a" becomes "a_b_c.m4a"; null stays null.
    return name == null ? null : name.replaceAll("[^A-Za-z0-9._+-]", "_");
  }
}
