/*
 * Writes 16-bit PCM samples into a RIFF/WAVE file. The constructor writes a 44-byte header with
 * zero sizes, and writeSamples appends little-endian sample data and counts frames. close seeks
 * back to the start and writes the header again with the final sizes. The header length is fixed,
 * so the second write exactly overwrites the placeholder and leaves the data in place. I/O
 * failures are rethrown as RuntimeException.
 */
package com.app.dashboardnew.encoders;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FormatWAV implements Encoder {
    RandomAccessFile file;
    EncoderInfo info;
    /**
     * Number of frames (one sample per channel) written so far; it sizes the data chunk in the
     * header.
     */
    int frameCount;
    int bytesPerSample;
    ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    public FormatWAV(EncoderInfo info, File out) {
        this.info = info;
        this.frameCount = 0;
        // Bytes per sample as written in the header, e.g. a bit depth of 16 gives 2.
        this.bytesPerSample = info.bitDepth / 8;

        try {
            file = new RandomAccessFile(out, "rw");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        writeHeader();
    }

    @Override
    public void writeSamples(short[] buf) {
        // Samples are interleaved, so with integer division 2000 stereo samples count as 1000
        // frames.
        frameCount += buf.length / info.channels;
        try {
            ByteBuffer bb = ByteBuffer.allocate(buf.length * 2);
            bb.order(byteOrder);
            for (int i = 0; i < buf.length; i++) {
                bb.putShort(buf[i]);
            }
            bb.flip();

            // The backing array's capacity is exactly buf.length*2, so array() holds just the
            // filled bytes.
            file.write(bb.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeHeader() {
        // Worked example: 1000 frames of 16-bit stereo give 2*1000*2 = 4000 data bytes, and the
        // RIFF size is 36 + 4000 = 4036, which covers everything after the first 8 bytes.
        int subchunksize = bytesPerSample * frameCount * info.channels;
        int chunksize = 36 + subchunksize;
        int format = 1; // PCM
        // Chunk tags are single bytes, so the byte order passed has no effect and the tags are
        // written as plain ASCII characters.
        writeString("RIFF", ByteOrder.BIG_ENDIAN);
        writeInt(chunksize, byteOrder);
        writeString("WAVE", ByteOrder.BIG_ENDIAN);
        int channels = info.channels;
        int byteRate = info.sampleRate * channels * bytesPerSample;
        int blockAlign = channels * bytesPerSample;
        writeString("fmt ", ByteOrder.BIG_ENDIAN);
        // 16 is the length of the fmt body that follows: format, channels, rate, byte rate, block
        // align and bit depth (2+2+4+4+2+2).
        writeInt(16, byteOrder);
        writeShort((short) format, byteOrder);
        writeShort((short) info.channels, byteOrder);
        writeInt(info.sampleRate, byteOrder);
        writeInt(byteRate, byteOrder);
        writeShort((short) blockAlign, byteOrder);
        writeShort((short) info.bitDepth, byteOrder);
        writeString("data", ByteOrder.BIG_ENDIAN);
        writeInt(subchunksize, byteOrder);
    }

    void writeShort(short v, ByteOrder byteOrder) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(byteOrder);
        bb.putShort(v);
        bb.flip();

        try {
            file.write(bb.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void writeInt(int v, ByteOrder byteOrder) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(byteOrder);
        bb.putInt(v);
        bb.flip();

        try {
            file.write(bb.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void writeString(String v, ByteOrder byteOrder) {
        try {
            byte[] b = v.getBytes("UTF-8");
            ByteBuffer bb = ByteBuffer.allocate(b.length);
            bb.order(byteOrder);
            bb.put(b);
            bb.flip();
            file.write(bb.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        try {
            // Rewinds so that writeHeader overwrites the placeholder header written by the
            // constructor.
            file.seek(0);

            writeHeader();

            file.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
