/*
 * Plays one audio file through MediaPlayer and exposes it to a MediaController. It can also raise
 * the music volume to its maximum while playing. The player is created and prepared in the
 * constructor, and the activity receives its prepared, info, error and completion callbacks.
 * start() saves the current music volume before raising it, and pause() and release() put the
 * saved volume back. After release() the player is gone, and the queries return 0 or false.
 */
package com.app.dashboardnew.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.MediaController;

import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.activity.CallPlayerActivityNew;

import java.io.IOException;

public class AudioPlayerControlNew implements MediaController.MediaPlayerControl {
    private String sourcePath;
    private Context context;
    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager;
    /**
     * -1 means no volume has been saved yet. Until start has run with the volume option on, pause
     * and release leave the volume alone.
     */
    private int savedVolume = -1;

    /**
     * prepare() runs synchronously, so the constructor blocks until the source is ready. It throws
     * IOException if the path cannot be set or read.
     */
    public AudioPlayerControlNew(Context context, String uri, CallPlayerActivityNew myLis) throws IOException {
        this.sourcePath = uri;
        Log.d("AudioPlayerControlNew", "Test AudioPlayerControlNew " + uri);
        this.context = context;
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(uri);
        mediaPlayer.setOnPreparedListener(myLis);
        mediaPlayer.setOnInfoListener(myLis);
        mediaPlayer.setOnErrorListener(myLis);
        mediaPlayer.setOnCompletionListener(myLis);
        mediaPlayer.prepare();
    }

    public void release() {
        Log.e("CallRecorder", "Error in AudioPlayerControl destroy");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            // Clearing the field turns later calls into no-ops instead of calls on a released
            // player.
            mediaPlayer = null;
        }
        if (audioManager != null) {
            try {
                // Restores the level captured by start, on the same music stream it raised.
                if (savedVolume != -1)
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC, this.savedVolume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (audioManager != null) {
            try {
                if (savedVolume != -1)
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC, this.savedVolume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void seekTo(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public void start() {
        // The option counts as on when it was never set. Example: with music volume at 5 of 15,
        // savedVolume becomes 5 and the stream is set to 15; a later pause sets it back to 5.
        if (Prefs.getBoolean(context, "PREF_INCREASE_CALL_VOLUME", true)) {
            this.audioManager = (AudioManager) this.context
                    .getSystemService(Context.AUDIO_SERVICE);
            this.savedVolume = this.audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    this.audioManager
                            .getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
        if (mediaPlayer != null) {
            // The volume is raised before playback begins, so the first audio is already loud.
            mediaPlayer.start();
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }


    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }
}
