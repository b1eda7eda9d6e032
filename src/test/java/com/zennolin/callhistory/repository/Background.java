/*
 * Lets Robolectric tests wait for the blocker's background work. waitUntil and settle alternately
 * run the main looper's queued tasks and sleep, so results that other threads post get delivered.
 * blocked and times read BlockRepository and BlockTimeRepository, through offMain or a LiveData
 * observer.
 */
package com.zennolin.callhistory.repository;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennolin.callhistory.models.BlockContact;
import com.zennolin.callhistory.models.BlockContactTime;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Test helper: waits for the blocker's background Room and AsyncTask work. */
public final class Background {
    private Background() {}

    public static void waitUntil(BooleanSupplier condition) {
        // Runs at most 200 rounds with a 25 ms sleep each, about five seconds plus the work. The
        // looper is idled before each check so that posted results count.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    public static void settle() {
        // Ten fixed rounds, about 250 ms, for cases with no condition to wait for.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Room refuses queries on the main thread, which is the test's thread. */
    public static <T> T offMain(Callable<T> read) {
        AtomicReference<T> result = new AtomicReference<>();
        // An exception in read ends only this thread. join still returns, and the caller gets
        // null.
        Thread t = new Thread(() -> {
            try {
                result.set(read.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return result.get();
    }

    public static List<BlockContact> blocked(String number) {
        return offMain(() -> new BlockRepository(RuntimeEnvironment.getApplication()).getContactsByNumber(number));
    }

    public static List<BlockContactTime> times(String number) {
        AtomicReference<List<BlockContactTime>> times = new AtomicReference<>();
        // The LiveData's value is delivered on the main looper, which waitUntil idles. The
        // observer stays registered afterwards.
        new BlockTimeRepository(RuntimeEnvironment.getApplication()).observeTimesByNumber(number).observeForever(times::set);
        waitUntil(() -> times.get() != null);
        return times.get();
    }
}
