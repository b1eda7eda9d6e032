/*
 * Base activity offering three file actions: opening a file for editing in another app, sharing an
 * audio file, and showing a FileInfo dialog after reading the file's duration. The first two
 * expose the file through a FileProvider whose authority is the package name plus ".provider", and
 * grant the receiving app permission on that URI.
 */
package com.app.dashboardnew.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.model.AudioFile;
import com.app.dashboardnew.model.FileInfo;

import java.io.File;

public class OtherBaseActivity extends AppCompatActivity {

    void openFileEditor(File file) {
        try {
            Uri contentUri =
                    FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_EDIT, contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("was_get_content_intent", false);
            // The editor's result is delivered under request code 100.
            startActivityForResult(intent, 100);
        } catch (Exception ex) {
        }
    }

    void shareFile(Context context, File file) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(
                Intent.EXTRA_TEXT,
                "Download this cool "+context.getString(R.string.e)+" app from https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // This second setType replaces "text/plain", so the chooser is offered for audio with the
        // share text still attached.
        share.setType("audio/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri contentUri =
                FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        context.startActivity(Intent.createChooser(share, "Share Sound File"));
    }

    void showFileInfo(Context context, AudioFile audioFile) {
        // The duration, in milliseconds, is read from the file itself.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioFile.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // The duration is set only after the metadata value parses as an integer.
            audioFile.setDuration(Integer.parseInt(duration));
        } catch (Exception e) {
            // A file the retriever can't read keeps a zero duration.
        }
        FileInfo fileInfo = new FileInfo(context, audioFile);
        fileInfo.show();
    }
}
