/*
 * Dialog that shows one AudioFile's details: the constructor inflates its layout, finds five text
 * views and fills them with the name, modification time, duration, size and path. The values are
 * copied once at construction, so later changes to the AudioFile are not shown.
 */
package com.app.dashboardnew.model;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileInfo extends Dialog {

    public FileInfo(@NonNull Context context, AudioFile audioFile) {
        super(context);
        setContentView(R.layout.E);

        TextView fileName = findViewById(R.id.m5);
        TextView dateModified = findViewById(R.id.j5);
        TextView duration = findViewById(R.id.k5);
        TextView size = findViewById(R.id.p5);
        TextView path = findViewById(R.id.l5);

        fileName.setText(audioFile.getName());

        // Formats in the default locale and time zone, reading dateModified as epoch milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = formatter.format(new Date(audioFile.getDateModified()));
        dateModified.setText(time);

        String durationString = AppApplication.formatDuration(context, audioFile.getDuration());
        duration.setText(durationString);

        size.setText(AppApplication.formatSize(context, audioFile.getSize()));

        path.setText(audioFile.getPath());
    }
}
