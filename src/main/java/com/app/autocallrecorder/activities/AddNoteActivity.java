/*
 * Edits the note of one recording. It loads the saved text into the field and, on save, stores the
 * trimmed text under the recording's note key and closes. The key comes from the file name, so a
 * note stays with its file only because AppUtils renames the key along with the file.
 */
package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;

import java.io.File;

/**
 * Writes the note of the recording at PARAM_FILE_PATH; AppUtils.loadCallDetails reads it back.
 */
public class AddNoteActivity extends BaseActivity {
    private File file;
    private EditText noteInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        String path = getIntent().getStringExtra("PARAM_FILE_PATH");
        // Without a path there is no key to read or write, so the screen closes at once.
        if (path == null) {
            finish();
            return;
        }
        file = new File(path);
        noteInput = findViewById(R.id.note_input);
        noteInput.setText(Prefs.getString(this, AppUtils.noteKey(file)));
        findViewById(R.id.note_save).setOnClickListener(v -> {
            // The text is trimmed, so a note of only spaces is stored as an empty string.
            Prefs.putString(this, AppUtils.noteKey(file), noteInput.getText().toString().trim());
            showResourceToast(R.string.note_saved);
            finish();
        });
    }
}
