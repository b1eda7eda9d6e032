/*
 * Lists the user-installed apps, other than this one, that request the microphone permission.
 * scanOtherApps runs findRecorderApps on a new thread and posts the list back to the main thread,
 * so the listener can update views directly.
 */
package com.app.autocallrecorder.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the other installed apps that can record audio: another recorder holding the microphone
 * during a call is the usual reason a recording stays silent.
 */
public class OtherAppHelper {

    public interface OtherAppScanListener {
        void onAppsScanned(List<ApplicationInfo> apps);
    }

    /** Scans off the main thread and answers on it. */
    public static void scanOtherApps(Context context, final OtherAppScanListener listener) {
        final Context appContext = context.getApplicationContext();
        // The handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final List<ApplicationInfo> apps = findRecorderApps(appContext);
            handler.post(() -> listener.onAppsScanned(apps));
        }).start();
    }

    static List<ApplicationInfo> findRecorderApps(Context context) {
        List<ApplicationInfo> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // GET_PERMISSIONS fills requestedPermissions; without it that field is null and every app
        // would be skipped.
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // Packages with no requested permissions, this app itself and system apps are all
            // skipped.
            if (info.applicationInfo == null || info.requestedPermissions == null
                    || info.packageName.equals(context.getPackageName())
                    || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            for (String permission : info.requestedPermissions) {
                if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    apps.add(info.applicationInfo);
                    // One match is enough; break keeps an app from being added twice.
                    break;
                }
            }
        }
        return apps;
    }
}
