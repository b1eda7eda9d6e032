/*
 * Clears RecordingListHelper's private static instance field by reflection, so the next
 * getInstance call builds a new helper.
 */
package com.app.dashboardnew.Utils;

import java.lang.reflect.Field;

/**
 * Tests share one JVM: a scan that an earlier test left running keeps the singleton's "scanning"
 * flag set and makes later scans return at once. Each test starts from a new helper.
 */
public final class RecordingListHelperReset {
    private RecordingListHelperReset() {
    }

    /**
     * getDeclaredField throws NoSuchFieldException if the field is absent, failing setUp rather
     * than letting a stale helper slip through.
     */
    public static void reset() throws ReflectiveOperationException {
        Field instance = RecordingListHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field is static; the value null drops the old helper.
        instance.set(null, null);
    }
}
