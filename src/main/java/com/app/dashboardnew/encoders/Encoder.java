/*
 * Callers pass sample buffers to writeSamples and finish with close.
 */
package com.app.dashboardnew.encoders;

/**
 * Takes interleaved 16-bit samples and writes them in one file format.
 */
public interface Encoder {
    void writeSamples(short[] buf);

    void close();
}
