/*
 * Handles a tap on a permission dialog button for RecordedFragmentnew. The caller fills the three
 * package-private fields before showing the dialog. When requestPermission is true, the tap asks
 * the fragment to show the system permission request. When it is false, the tap opens the app's
 * page in system settings.
 */
package com.app.dashboardnew.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import engine.app.openads.AppOpenAdsHandler;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    boolean requestPermission;
    String[] permissions;
    RecordedFragmentnew fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("TAG", "onClick2: ");
        if (requestPermission) {
            Log.d("TAG", "onClick1: ");
            fragment.requestAppPermissions(permissions);
        } else {
            Log.d("TAG", "onClick3: ");
            // The app-open ad flag is cleared just before leaving for the settings screen, so an
            // app-open ad is not allowed when the user returns from settings.
            AppOpenAdsHandler.canShowAppOpenAd = false;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
            fragment.getActivity().startActivity(intent);
        }

    }
}
