/*
 * Value for one backup file shown in a list. Identity rests only on filePath: equals and hashCode
 * both use it, so sets and maps treat two entries with the same path as one, even when their names
 * or times differ.
 */
package com.zennolin.callhistory.backup;

import java.util.Objects;

/**
 * One backup file in the list: its name, its absolute path and its last-modified time in epoch
 * milliseconds. Two entries are equal when they name the same path.
 */
public class FileBackUpList {
    private final String fileName;
    private final String filePath;
    /**
     * Boxed, but always set from a primitive long, so it is never null.
     */
    private final Long dataTime;

    public FileBackUpList(String fileName, String filePath, long lastModified) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.dataTime = lastModified;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Long getDataTime() {
        return dataTime;
    }

    /**
     * Returns the same value as getDataTime under a second name.
     */
    public Long getDate() {
        return dataTime;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileBackUpList && Objects.equals(filePath, ((FileBackUpList) o).filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(filePath);
    }
}
