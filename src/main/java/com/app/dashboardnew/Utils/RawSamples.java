/*
 * Reads and writes raw PCM samples in one file, storing each 16-bit sample as two big-endian
 * bytes. The static format fields set the mapping from samples to bytes for every instance at
 * once. The static helpers turn sample levels into decibels. A caller opens the file for reading,
 * seeking or appending, moves samples with readSamples or writeSamples, then calls close().
 * truncate works on its own.
 */
package com.app.dashboardnew.Utils;

import android.media.AudioFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;

public class RawSamples {
    /**
     * With 16-bit PCM each sample takes two bytes. Any other value makes the conversions count one
     * byte per sample.
     */
    public static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public static int frameMs = 20;
    public static int thresholdDb = 90;
    InputStream inputStream;
    OutputStream outputStream;
    byte[] buffer;
    File file;

    public RawSamples(File f) {
        this.file = f;
    }

    /**
     * Root mean square over len samples starting at bufOffset. Each square fits in an int, the
     * largest being 1073741824 for -32768. A len of 0 gives 0.0/0, which is NaN.
     */
    public static double rms(short[] buf, int bufOffset, int len) {
        double rms = 0;
        for (int i = bufOffset; i < bufOffset + len; i++)
            rms += buf[i] * buf[i];
        rms /= len;
        rms = Math.sqrt(rms);
        return rms;
    }

    public void close() {
        try {
            if (inputStream != null)
                inputStream.close();
            inputStream = null;
            if (outputStream != null)
                outputStream.close();
            outputStream = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void openForRead(int samples) {
        try {
            // The buffer is sized in samples, which caps how much one readSamples call returns.
            // For example, 1000 samples gives a 2000-byte buffer.
            buffer = new byte[(int) samplesToBytes(samples)];
            inputStream = new FileInputStream(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void openForAppend(long samples) {
        truncate(samples);
        try {
            // Truncating first and then opening in append mode puts new samples right after the
            // kept ones, and anything past that point is dropped.
            outputStream = new BufferedOutputStream(new FileOutputStream(this.file, true));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void seekAndOpen(long pos, int samples) {
        try {
            buffer = new byte[(int) samplesToBytes(samples)];
            inputStream = new FileInputStream(file);
            // pos counts samples and is turned into a byte offset the same way samplesToBytes
            // does.
            inputStream.skip(pos * (audioEncoding != AudioFormat.ENCODING_PCM_16BIT ? 1 : 2));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int readSamples(short[] buf) {
        try {
            // Returns 0 at end of file. An odd byte count converts only whole samples, so 5 bytes
            // give 2 samples. buf must have room for that many.
            int b = inputStream.read(buffer);
            if (b <= 0)
                return 0;

            ByteBuffer bb = ByteBuffer.wrap(buffer, 0, b);
            bb.order(ByteOrder.BIG_ENDIAN);
            ShortBuffer sb = bb.asShortBuffer();
            sb.get(buf, 0, (int) bytesToSamples(b));
            return (int) bytesToSamples(b);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public long sampleCount() {
        return bytesToSamples(file.length());
    }

    public void truncate(long samples) {
        try {
            // Opening in append mode keeps the existing bytes. truncate only shortens, so a file
            // already shorter than the limit stays as it is.
            FileOutputStream fos = new FileOutputStream(this.file, true);
            FileChannel channel = fos.getChannel();
            channel.truncate(samplesToBytes(samples));
            channel.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeShort(short sh) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            // Big-endian order matches what readSamples expects.
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.putShort(sh);
            outputStream.write(byteBuffer.array(), 0, byteBuffer.limit());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeSamples(short[] buf) {
        for (int i = 0; i < buf.length; i++)
            writeShort(buf[i]);
    }

    public static long samplesToBytes(long samples) {
        return samples * (audioEncoding != AudioFormat.ENCODING_PCM_16BIT ? 1 : 2);
    }

    public static double toDecibels(double val) {
        val = val / Short.MAX_VALUE;
        // Full scale (32767) gives 0 dB, half of it about -6 dB, and silence gives negative
        // infinity.
        return 20 * Math.log10(val);
    }

    public static double decibels(short[] buf, int bufOffset, int len) {
        return toDecibels(rms(buf, bufOffset, len));
    }

    public static long bytesToSamples(long bytes) {
        return bytes / (audioEncoding != AudioFormat.ENCODING_PCM_16BIT ? 1 : 2);
    }
}
