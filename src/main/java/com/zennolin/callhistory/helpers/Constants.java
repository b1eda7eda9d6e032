/*
 * Shared strings for writing and parsing call-log backups: the file-name prefix, the encoding, the
 * serializer feature, and one tag name for each CallLog field.
 */
package com.zennolin.callhistory.helpers;

/**
 * Names of a call-log backup file: the writer (BackupCallLogService) and the readers
 * (BackUpActivity, BackUpDetailActivity) must agree on the tag names.
 */
public class Constants {
    public static final String FILE_PREFIX = "CallLog_";
    public static final String ENCODING = "UTF-8";
    /**
     * XmlPull feature key that makes the serializer indent its output.
     */
    public static final String SERIALIZER_FEATURE = "http://xmlpull.org/v1/doc/features.html#indent-output";

    public static final String ROOT_TAG = "CallLogs";
    public static final String CALL_LOG_TAG = "CallLog";
    public static final String NUMBER_TAG = "Number";
    public static final String NAME_TAG = "Name";
    public static final String DATE_TAG = "CallDayTime";
    public static final String TYPE_TAG = "CallType";
    public static final String DURATION_TAG = "CallDuration";
    public static final String ID_TAG = "_id";
    public static final String UNIQUE_ID_TAG = "uniqueId";
    public static final String PHOTO_URI_TAG = "CallUri";

    public static class Messages {
        public static final String BACKUP_ERROR = "Backup failed";
    }
}
