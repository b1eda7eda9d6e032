// Part of the Google Drive stand-in (service shut down): the bytes of a file being read or written.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads a drive file, or writes a new one into a scratch file until createFile places it. */
public final class DriveContents {
    final File file;
    final boolean scratch;
    private InputStream input;
    private OutputStream output;

    DriveContents(File file, boolean scratch) {
        this.file = file;
        this.scratch = scratch;
    }

    /**
     * Either stream can be had here whatever the open mode; the real class throws
     * IllegalStateException for a stream the mode does not allow.
     */
    public InputStream getInputStream() {
        if (input == null) {
            try {
                input = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return input;
    }

    public OutputStream getOutputStream() {
        if (output == null) {
            try {
                output = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return output;
    }

    void close() throws IOException {
        if (input != null) input.close();
        if (output != null) output.close();
    }
}
