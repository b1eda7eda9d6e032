/*
 * Checks that FormatWAV writes a standard 44-byte little-endian RIFF/WAVE header followed by the
 * samples, in order. The size fields in that header must count every sample from all writeSamples
 * calls, not just the last one.
 */
package com.app.dashboardnew.encoders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormatWAVTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void headerAndLengthMatchTheSamplesWritten() throws Exception {
        File out = tmp.newFile("a.wav");
        // Two channels at 44100 Hz and 16 bits set the header's channel, rate, byte-rate and
        // block-align values checked below.
        FormatWAV wav = new FormatWAV(new EncoderInfo(2, 44100, 16), out);
        wav.writeSamples(new short[]{1, -2, 3, 4});
        wav.writeSamples(new short[]{0x1234, 5});
        wav.close();

        byte[] bytes = Files.readAllBytes(out.toPath());
        // Six shorts across two writes at two bytes each give 12 data bytes, so the file is 44 +
        // 12 = 56 bytes.
        assertEquals(44 + 6 * 2, bytes.length);
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF size is the file length minus its first 8 bytes: 36 header bytes after them
        // plus 12 data bytes, so 48.
        assertEquals(36 + 12, bb.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(16, bb.getInt(16));
        assertEquals(1, bb.getShort(20));
        assertEquals(2, bb.getShort(22));
        assertEquals(44100, bb.getInt(24));
        // The byte rate is rate × channels × bytes per sample: 44100 × 2 × 2 = 176400. The block
        // align below is 2 × 2 = 4.
        assertEquals(44100 * 2 * 2, bb.getInt(28));
        assertEquals(4, bb.getShort(32));
        assertEquals(16, bb.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        // A value of 12 rather than 4 or 8 shows that the data size covers both writeSamples
        // calls.
        assertEquals(12, bb.getInt(40));
        short[] samples = new short[6];
        // Samples start right after the header and are read back in the buffer's little-endian
        // order.
        bb.position(44);
        bb.asShortBuffer().get(samples);
        assertArrayEquals(new short[]{1, -2, 3, 4, 0x1234, 5}, samples);
    }
}
