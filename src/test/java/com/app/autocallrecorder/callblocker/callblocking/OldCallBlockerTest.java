/*
 * Drives the block-list screen and its history screen under Robolectric. It checks that a number
 * entered through two dialogs is stored in the blocking database and listed once, and that a
 * second copy is refused. It also checks that a fresh screen lists the number from the database,
 * that the search box filters the rows, and that tapping a filtered row starts an activity
 * carrying that row's number. The helpers build on each other: typeNumber opens each dialog with
 * clickAndGetDialog and then submits, and rowNumber reads a row straight from the adapter. Within
 * one test, every new screen sees what earlier screens stored.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.Database.AppSQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OldCallBlockerTest {

    /**
     * Idles the main looper after the click so a dialog the click posts has been shown.
     * assertNotSame then fails the test if no new dialog appeared, because the latest dialog would
     * still be the one from before the click.
     */
    private static Dialog clickAndGetDialog(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        return dialog;
    }

    /**
     * Goes through two dialogs in turn: L2 opens the first, k1 inside it opens the second, the two
     * EditTexts there take the name and the number, and M submits. The final idle makes sure any
     * work the submit posts to the main thread has run before the caller asserts.
     */
    private static void typeNumber(BlockListView activity, String name, String number) {
        Dialog prompt = clickAndGetDialog(activity.findViewById(R.id.L2));
        Dialog enter = clickAndGetDialog(prompt.findViewById(R.id.k1));
        ((EditText) enter.findViewById(R.id.X0)).setText(name);
        ((EditText) enter.findViewById(R.id.Y0)).setText(number);
        enter.findViewById(R.id.M).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String rowNumber(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a fresh row, so the text can
        // be read at any position whether or not the ListView has laid that row out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.J)).getText().toString();
    }

    @Test
    public void typedNumberIsBlockedListedAndKeptOnce() {
        ActivityController<BlockListView> controller = Robolectric.buildActivity(BlockListView.class).setup();
        BlockListView activity = controller.get();
        // L0 is expected to be visible while nothing is blocked and GONE once one number has been
        // added.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.L0).getVisibility());

        typeNumber(activity, "Ann Lee", "98765 43210");
        ListView list = activity.findViewById(R.id.H);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("98765 43210", rowNumber(list, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.L0).getVisibility());
        // The number was stored with a space and no country code, but the lookup uses a "+91"
        // prefix and no space. The assert therefore expects isNumberBlocked to match on the digits
        // rather than on the exact string.
        assertTrue(AppSQLiteOpenHelper.isNumberBlocked("+91 9876543210", new AppSQLiteOpenHelper(activity)));
        // the database stays in the app's own storage
        assertTrue(activity.getDatabasePath("ACR CallBlocker1").exists());

        // the same number again is refused
        typeNumber(activity, "Other", "9876543210");
        // The second entry differs from the first only by the missing space and has another name.
        // The count stays at 1, so the duplicate check is expected to ignore spacing.
        assertEquals(1, list.getAdapter().getCount());

        // a new screen lists it from the database, and the search narrows the list
        BlockListView again = Robolectric.buildActivity(BlockListView.class).setup().get();
        ListView listAgain = again.findViewById(R.id.H);
        assertEquals(1, listAgain.getAdapter().getCount());
        ((EditText) again.findViewById(R.id.X3)).setText("zzz");
        // The count is read right after setText, with no looper idle in between, so this assert
        // needs the filter to be applied within setText itself.
        assertEquals(0, listAgain.getAdapter().getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.D2).getVisibility());
    }

    @Test
    public void aSearchResultOpensTheHistoryOfTheRowTapped() {
        BlockListView activity = Robolectric.buildActivity(BlockListView.class).setup().get();
        typeNumber(activity, "Ann Lee", "9876543210");
        typeNumber(activity, "Bob Roy", "9123456780");

        // A fresh screen loads both stored numbers before the search is typed.
        BlockListView again = Robolectric.buildActivity(BlockListView.class).setup().get();
        ((EditText) again.findViewById(R.id.X3)).setText("bob");
        ListView list = again.findViewById(R.id.H);
        // The lower-case query matches only the second name, which is capitalized, so the search
        // is expected to ignore case.
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 is row 0 of the filtered list. The extra must be the second number, not the
        // first stored one, so the click has to use the filtered data.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("9123456780", shadowOf(again).getNextStartedActivity().getStringExtra("number"));
        // a number longer than the name finds its row too
        ((EditText) again.findViewById(R.id.X3)).setText("9123456780");
        // Matching also works on the number, and on a query longer than the name.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void historyOfABlockedNumberOpensFromItsIntent() {
        // Builds the history screen directly from an intent with name and number extras, without
        // going through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockListHistory.class)
                .putExtra("name", "Ann Lee").putExtra("number", "9876543210");
        BlockListHistory activity = Robolectric.buildActivity(BlockListHistory.class, intent).setup().get();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.I)).getText().toString());
        // The expected text is the first letter of each word of the name extra.
        assertEquals("AL", ((TextView) activity.findViewById(R.id.h1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.E2).getVisibility());
    }
}
