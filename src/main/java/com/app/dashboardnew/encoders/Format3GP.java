/*
 * Builds an AMR-NB format from info's sample rate and channels at 12200 bit/s, then hands it and
 * the output file to MuxerMP4's start.
 */
package com.app.dashboardnew.encoders;

import android.media.MediaFormat;

import java.io.File;

/**
 * AMR narrow band (8 kHz mono) in an MP4/3GP container.
 */
public class Format3GP extends MuxerMP4 {

    public Format3GP(EncoderInfo info, File out) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, info.sampleRate, info.channels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
        start(info, format, out);
    }
}
