/*
 * Holds the channel count, sample rate and bits per sample; RecordingService passes 1, 8000 and
 * 16.
 */
package com.app.dashboardnew.encoders;

/**
 * Shape of the samples given to an Encoder.
 */
public class EncoderInfo {
    public int channels;
    public int sampleRate;
    public int bitDepth;

    public EncoderInfo(int channels, int sampleRate, int bitDepth) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
    }
}
