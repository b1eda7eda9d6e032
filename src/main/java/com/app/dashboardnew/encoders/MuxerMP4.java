/*
 * Encodes 16-bit PCM with a MediaCodec encoder and muxes the result into an MPEG-4 file. start
 * must be called first to create and start the codec and the muxer. writeSamples copies samples
 * into codec input buffers, stamps each buffer from the running frame count, and drains any ready
 * output after each buffer. The muxer track is added and the muxer started when the codec reports
 * its output format. close queues an end-of-stream buffer, drains until the codec returns that
 * flag, then stops and releases both objects, printing rather than rethrowing any failure.
 */
package com.app.dashboardnew.encoders;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(21)
public class MuxerMP4 implements Encoder {
    MediaCodec codec;
    MediaMuxer muxer;
    EncoderInfo info;
    int trackIndex;
    long sampleCount;
    boolean endOfStream;

    public void start(EncoderInfo info, MediaFormat format, File out) {
        this.info = info;
        endOfStream = false;
        try {
            codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // send recorder samples to codec
    @Override
    public void writeSamples(short[] sample) {
        int pos = 0;
        while (pos < sample.length) {
            int left = sample.length - pos;
            // A timeout of -1 blocks until an input buffer is free, so a negative index is not
            // expected here.
            int inputBufferIndex = codec.dequeueInputBuffer(-1); // get encoders in buf
            if (inputBufferIndex < 0)
                throw new RuntimeException("unable to open encoder input buffer");

            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
            inputBuffer.clear();

            // Each short takes two bytes, so a buffer with limit 4096 holds at most 2048 samples;
            // a larger array is split across several input buffers by the outer loop.
            int r = Math.min(left, inputBuffer.limit() / 2);
            for (int i = 0; i < r; i++) {
                short b = sample[pos + i];
                inputBuffer.putShort(b);
            }

            int vs = r;

            // The timestamp is taken before sampleCount grows, so it marks the start of this
            // buffer's audio.
            long pts = getPresentationTimeUs();

            codec.queueInputBuffer(inputBufferIndex, 0, vs * 2, pts, 0);

            // Advances by frames, not samples; e.g. 2048 stereo samples add 1024 frames, which at
            // 44100 Hz moves the next timestamp by 1024*1000000/44100 = 23219 µs.
            sampleCount += vs / info.channels;

            pos += r;

            // Keeps pulling output until drainEncoder reports that nothing is ready, so output
            // does not pile up while input is queued.
            while (drainEncoder())
                ;
        }
    }

    /**
     * Returns false only when the codec has no output right now. A format change adds the track
     * and starts the muxer, which must happen before any writeSampleData call. That case and the
     * other codes return true so the caller polls again.
     */
    boolean drainEncoder() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        int outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
        if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return false;
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            trackIndex = muxer.addTrack(codec.getOutputFormat());
            muxer.start();
        }

        if (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
            outputBuffer.position(info.offset); // expose only the encoded bytes
            outputBuffer.limit(info.offset + info.size);
            // Zero-size buffers, such as a bare end-of-stream marker, are released without being
            // written to the muxer.
            if (info.size > 0)
                muxer.writeSampleData(trackIndex, outputBuffer, info);
            codec.releaseOutputBuffer(outputBufferIndex, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                endOfStream = true;
        }

        return true;
    }

    @Override
    public void close() {
        try {
            signalEndOfStream();
            // Polls with a zero timeout until an output buffer carries the end-of-stream flag, so
            // this loop spins while the codec finishes.
            while (!endOfStream)
                drainEncoder();

            codec.stop();
            codec.release();

            muxer.stop();
            muxer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void signalEndOfStream() {
        int inputBufferIndex = codec.dequeueInputBuffer(-1); // get encoders in buf
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
            inputBuffer.clear();
            codec.queueInputBuffer(inputBufferIndex, 0, 0, getPresentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    long getPresentationTimeUs() {
        // Microseconds = frames * 1000000 / sampleRate in long arithmetic; e.g. 44100 frames at
        // 44100 Hz give 1000000.
        return sampleCount * 1000 * 1000 / info.sampleRate;
    }
}
