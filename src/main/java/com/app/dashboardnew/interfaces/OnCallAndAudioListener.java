/*
 * Callback that receives a loaded list of AudioDataModel entries.
 */
package com.app.dashboardnew.interfaces;

import java.util.List;

public interface OnCallAndAudioListener extends AudioBaseListner {
    void onCallAndAudioLoaded(List<AudioDataModel> models);
}
