// Part of the Google Drive stand-in (service shut down): the file picker, a list of a drive folder.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** Lists a folder; a folder opens, a file is the result ("response_drive_id"). */
public class OpenFileActivity extends Activity {
    /**
     * Every entry of the folder is listed, whatever its MIME type, unlike Drive's picker, which
     * shows only the MIME types set in its options.
     */
    static final String EXTRA_FOLDER = "start_folder";
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    private LocalDrive drive;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drive = new LocalDrive(getApplicationContext());
        listView = new ListView(this);
        setContentView(listView);
        DriveId folder = getIntent().getParcelableExtra(EXTRA_FOLDER);
        show(folder == null ? new DriveId("") : folder);
    }

    private void show(DriveId folder) {
        setTitle(folder.getPath().isEmpty() ? "/" : folder.getPath());
        final List<Metadata> entries = drive.list(folder.getPath(), false);
        List<String> titles = new ArrayList<>();
        for (Metadata entry : entries) titles.add(entry.isFolder() ? entry.getTitle() + "/" : entry.getTitle());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Metadata entry = entries.get(position);
            if (entry.isFolder()) {
                show(entry.getDriveId());
            } else {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE_DRIVE_ID, entry.getDriveId()));
                finish();
            }
        });
    }
}
