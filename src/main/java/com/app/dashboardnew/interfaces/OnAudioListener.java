/*
 * Callback that receives a list of AudioFile objects once they are ready.
 */
package com.app.dashboardnew.interfaces;

import com.app.dashboardnew.model.AudioFile;

import java.util.List;

public interface OnAudioListener extends AudioBaseListner {
    void onAudioFilesReady(List<AudioFile> audioFiles);
}
