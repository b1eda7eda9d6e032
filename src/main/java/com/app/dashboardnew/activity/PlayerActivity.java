/*
 * Loads the folder's audio files through RecordingListHelper.readAudioFiles, finds the index whose
 * path equals key_file_path, and plays it at once. Each row tap releases the current MediaPlayer
 * and builds, prepares and starts a new one, so only one plays at a time. Every state change
 * redraws the adapter.
 */
package com.app.dashboardnew.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.adaptor.PlayerAdapter;
import com.app.dashboardnew.model.AudioFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the audio files of the recordings folder, starting with key_file_path; a row tap plays
 * that file and the button pauses or resumes.
 */
public class PlayerActivity extends BaseActivity implements PlayerAdapter.RecyclerViewClickListener {
    /**
     * Stays -1 until the first file starts; after that it holds the index of the file last chosen.
     */
    public int currentPosition = -1;
    private final List<AudioFile> audioFiles = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private PlayerAdapter adapter;
    private ImageView playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        String path = getIntent().getStringExtra("key_file_path");
        audioFiles.addAll(RecordingListHelper.readAudioFiles(this));
        int start = 0;
        // The last matching path wins; with no match or no extra, start stays 0 and the first file
        // plays.
        for (int i = 0; i < audioFiles.size(); i++) {
            if (audioFiles.get(i).getPath().equals(path)) {
                start = i;
            }
        }
        RecyclerView list = findViewById(R.id.player_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlayerAdapter(this, audioFiles, this);
        list.setAdapter(adapter);
        playButton = findViewById(R.id.player_play);
        playButton.setOnClickListener(v -> togglePlay());
        // An empty folder plays nothing, and the button does nothing because mediaPlayer stays
        // null.
        if (!audioFiles.isEmpty()) {
            onItemClick(start);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void togglePlay() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        // Redraws the rows after each pause or resume.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Out-of-range taps are ignored and the current playback continues.
        if (position < 0 || position >= audioFiles.size()) {
            return;
        }
        release();
        currentPosition = position;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFiles.get(position).getPath());
            // On completion the rows are redrawn so they reflect the stopped player.
            mediaPlayer.setOnCompletionListener(mp -> adapter.notifyDataSetChanged());
            // prepare is synchronous, so the main thread waits until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            showToast(getString(R.string.player_error));
        }
        adapter.notifyDataSetChanged();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
