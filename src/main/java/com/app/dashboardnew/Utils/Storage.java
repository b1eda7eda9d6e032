/*
 * Chooses where the raw recording file lives, and reports the free space on a path's volume.
 */
package com.app.dashboardnew.Utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public class Storage {
    Context context;

    public Storage(Context context) {
        this.context = context;
    }

    public long getFreeSpace(File f) {
        // Walks up to the nearest existing parent, because StatFs needs a path that exists. Free
        // bytes are block size times available blocks; for example, 4096 × 1000 = 4096000.
        while (!f.exists())
            f = f.getParentFile();
        StatFs stat = new StatFs(f.getPath());
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }

    public File getRecordingFile() {
        File f;
        f = new File(context.getApplicationInfo().dataDir, "recorind.data");
        // An existing file is reused first, checking the internal data directory before the
        // external cache, so appends keep going to the same file.
        if (f.exists())
            return f;
        f = new File(context.getExternalCacheDir(), "recorind.data");
        if (f.exists())
            return f;
        // otherwise pick the location with more free space
        long i = getFreeSpace(new File(context.getApplicationInfo().dataDir, "recorind.data"));
        File ext = context.getExternalCacheDir();
        // With no external cache directory the internal one is used. When free space is equal, the
        // external one wins.
        if (ext == null)
            return new File(context.getApplicationInfo().dataDir, "recorind.data");
        long e = getFreeSpace(new File(ext, "recorind.data"));
        if (i > e)
            return new File(context.getApplicationInfo().dataDir, "recorind.data");
        else
            return new File(ext, "recorind.data");
    }

    public void deleteFile(File f) {
        f.delete();
    }
}
