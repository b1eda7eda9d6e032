/*
 * Drives the real start of the app in a JVM and prints the visible text of each screen it reaches
 * instead of asserting anything. The launch intent comes from the package manager. show rebuilds
 * each started activity from its intent, and print walks that activity's view tree through
 * collect.
 */
package com.zennolin.callhistory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as its host would: the manifest's launcher activity under the manifest's
 * Application, then the first-run path (tick the terms, press start) to the main screen, printing
 * what each screen shows. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity screen = show(launch);
        // Four seconds of main-looper time pass before the first screen is printed, so its delayed
        // posts have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        print(screen);
        ((CheckBox) screen.findViewById(R.id.term_checkbox)).setChecked(true);
        screen.findViewById(R.id.rl_lets_start).performClick();
        System.out.println("> ticked the terms and pressed start");
        // Follows at most four hops, each taking the next activity the current screen started. A
        // screen that starts nothing ends the walk early.
        for (int i = 0; i < 4; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent with no component cannot be built into an activity here, so its action is
            // printed and the next started intent is taken.
            while (next != null && next.getComponent() == null) {
                System.out.println("> (asks the system: " + next.getAction() + ")");
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            screen = show(next);
            // When a screen has a skip button it is pressed, so the next pass picks up whatever
            // that press started.
            if (screen.findViewById(R.id.button_skip) != null) {
                screen.findViewById(R.id.button_skip).performClick();
                System.out.println("> pressed Skip");
            }
        }
    }

    private static Activity show(Intent intent) {
        try {
            // Loads the class named by the intent's component. A class that is not an Activity
            // throws ClassCastException, and a missing class is rethrown as IllegalStateException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("[" + activity.getClass().getSimpleName() + "]" + text);
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and check boxes are TextViews too, so their labels are collected as well, while
        // empty text adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
