/*
 * Shows a folder picker dialog, sends the chosen path to the rest of the app as a local broadcast
 * and finishes whether a folder is chosen or the picker is cancelled.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SelectFolderActivity extends BaseActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {
    private DirectoryChooserFragment folderChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n);

        // Suggests a new folder named Call Recording, which the user may rename, and also allows
        // read-only folders to be picked.
        folderChooser = DirectoryChooserFragment.newInstance(
                DirectoryChooserConfig.builder()
                        .newDirectoryName("Call Recording")
                        .allowReadOnlyDirectory(true)
                        .allowNewDirectoryNameModification(true)
                        .build()
        );
        folderChooser.show(getFragmentManager(), null);
        // Back presses and outside taps do not close it. The activity finishes only through
        // onCancelChooser or onSelectDirectory.
        folderChooser.setCancelable(false);
    }

    @Override
    public void onCancelChooser() {
        folderChooser.dismiss();
        finish();
    }

    @Override
    public void onSelectDirectory(@NonNull String path) {
        folderChooser.dismiss();
        // Receivers registered with LocalBroadcastManager for ACTION_SELECT_PATH get the chosen
        // folder in the "path" extra.
        Intent intent = new Intent("ACTION_SELECT_PATH");
        intent.putExtra("path", path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
