// Part of the Google Drive stand-in (service shut down): the drive's folder and the MIME types of its files.
package com.google.android.gms.drive;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Files under getExternalFilesDir("drive") (or files/drive); a drive path is relative to it. */
final class LocalDrive {
    private static final String MIME_INDEX = ".mime-types";
    static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    final Context context;
    final File root;

    LocalDrive(Context context) {
        this.context = context;
        // Files live in app-specific storage on the device in this stub, whereas the Google Drive
        // Android API kept them in the user's Drive.
        File external = context.getExternalFilesDir("drive");
        root = external != null ? external : new File(context.getFilesDir(), "drive");
        root.mkdirs();
    }

    File file(DriveId id) {
        return id.getPath().isEmpty() ? root : new File(root, id.getPath());
    }

    static String child(DriveId parent, String title) {
        String name = title.replace('/', '_');
        return parent.getPath().isEmpty() ? name : parent.getPath() + "/" + name;
    }

    Metadata metadata(String path) {
        File file = path.isEmpty() ? root : new File(root, path);
        String mimeType = file.isDirectory() ? DriveFolder.MIME_TYPE : mimeTypes().getProperty(path, DEFAULT_MIME_TYPE);
        return new Metadata(new DriveId(path), file, mimeType);
    }

    /** The entries directly in the folder, or with all its descendants. */
    List<Metadata> list(String folder, boolean recursive) {
        List<Metadata> list = new ArrayList<>();
        File[] children = (folder.isEmpty() ? root : new File(root, folder)).listFiles();
        if (children == null) return list;
        for (File child : children) {
            if (folder.isEmpty() && child.getName().equals(MIME_INDEX)) continue;
            String path = folder.isEmpty() ? child.getName() : folder + "/" + child.getName();
            list.add(metadata(path));
            if (recursive && child.isDirectory()) list.addAll(list(path, true));
        }
        return list;
    }

    /**
     * In this stub, MIME types are read from a properties file at the drive root instead of each
     * file's Drive metadata, so a missing or unreadable index gives every file
     * application/octet-stream.
     */
    synchronized Properties mimeTypes() {
        Properties properties = new Properties();
        File index = new File(root, MIME_INDEX);
        if (index.exists()) {
            try (InputStream in = new FileInputStream(index)) {
                properties.load(in);
            } catch (IOException e) {
                // an unreadable index leaves every file with the default type
            }
        }
        return properties;
    }

    synchronized void setMimeType(String path, String mimeType) throws IOException {
        Properties properties = mimeTypes();
        if (mimeType == null) {
            properties.remove(path);
            for (String key : properties.stringPropertyNames()) {
                if (key.startsWith(path + "/")) properties.remove(key);
            }
        } else {
            properties.setProperty(path, mimeType);
        }
        try (OutputStream out = new FileOutputStream(new File(root, MIME_INDEX))) {
            properties.store(out, null);
        }
    }
}
