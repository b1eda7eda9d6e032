// Part of the Google Drive stand-in (service shut down): create, query, open, read, write and delete in the drive's folder.
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Each call does its work at once and returns a completed Task. */
public class DriveResourceClient {
    private final LocalDrive drive;

    DriveResourceClient(LocalDrive drive) {
        this.drive = drive;
    }

    private static <T> Task<T> run(Callable<T> work) {
        try {
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private File existing(DriveResource resource) throws FileNotFoundException {
        File file = drive.file(resource.getDriveId());
        if (!file.exists()) throw new FileNotFoundException("Not in the drive: " + resource.getDriveId().getPath());
        return file;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveId("").asDriveFolder());
    }

    /** Everything in the drive that the query matches. */
    public Task<MetadataBuffer> query(Query query) {
        return run(() -> new MetadataBuffer(query.apply(drive.list("", true))));
    }

    /** The folder's direct children that the query matches. */
    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        return run(() -> {
            if (!existing(folder).isDirectory()) throw new IOException("Not a folder");
            return new MetadataBuffer(query.apply(drive.list(folder.getDriveId().getPath(), false)));
        });
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        return run(() -> {
            existing(parent);
            String path = LocalDrive.child(parent.getDriveId(), changeSet.title);
            File dir = new File(drive.root, path);
            // An existing folder of that title is reused here, where real Drive would make a
            // second folder.
            if (!dir.isDirectory() && !dir.mkdir()) throw new IOException("Cannot create folder " + path);
            return new DriveId(path).asDriveFolder();
        });
    }

    /** New contents to write, for createFile. */
    public Task<DriveContents> createContents() {
        return run(() -> new DriveContents(File.createTempFile("drive", ".part", drive.context.getCacheDir()), true));
    }

    /** Places the written contents in the folder under the title; a file of that title is replaced. */
    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        return run(() -> {
            existing(parent);
            contents.close();
            String path = LocalDrive.child(parent.getDriveId(), changeSet.title);
            // A same-titled file is replaced here; real Drive keeps both, since titles need not be
            // unique.
            Files.move(contents.file.toPath(), new File(drive.root, path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            drive.setMimeType(path, changeSet.mimeType == null ? LocalDrive.DEFAULT_MIME_TYPE : changeSet.mimeType);
            return new DriveId(path).asDriveFile();
        });
    }

    /** Deletes the file, or the folder with all it holds. */
    public Task<Void> delete(DriveResource resource) {
        return run(() -> {
            if (resource.getDriveId().getPath().isEmpty()) throw new IOException("The root folder cannot be deleted");
            deleteTree(existing(resource));
            drive.setMimeType(resource.getDriveId().getPath(), null);
            return null;
        });
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        if (!file.delete()) throw new IOException("Cannot delete " + file.getName());
    }

    /** Closes the contents; unplaced new contents are thrown away. */
    public Task<Void> discardContents(DriveContents contents) {
        return run(() -> {
            contents.close();
            if (contents.scratch) contents.file.delete();
            return null;
        });
    }

    public Task<Metadata> getMetadata(DriveResource resource) {
        return run(() -> {
            existing(resource);
            return drive.metadata(resource.getDriveId().getPath());
        });
    }

    /** Opens the file for reading; the callback hears of it on the main thread. */
    public Task<DriveContents> openFile(DriveFile file, int openMode, final OpenFileCallback callback) {
        final Task<DriveContents> task = run(() -> {
            File local = existing(file);
            if (local.isDirectory()) throw new IOException("Not a file");
            // openMode is ignored here and the contents always read the file, while the real
            // client opens them for the mode asked.
            return new DriveContents(local, false);
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            if (task.isSuccessful()) {
                long size = task.getResult().file.length();
                callback.onProgress(size, size);
                callback.onContents(task.getResult());
            } else {
                callback.onError(task.getException());
            }
        });
        // AudienceNetworkAds.initialize only logs; the real SDK starts its ad network.
        return task;
    }
}
