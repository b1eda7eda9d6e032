/*
 * Builds an AAC LC format from info's rate and channels at 64 * 1024 = 65536 bit/s, then passes it
 * and the output file to MuxerMP4's start.
 */
package com.app.dashboardnew.encoders;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;

/**
 * AAC in an MP4 container.
 */
public class FormatM4A extends MuxerMP4 {

    public FormatM4A(EncoderInfo info, File out) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, info.sampleRate, info.channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64 * 1024);
        start(info, format, out);
    }
}
