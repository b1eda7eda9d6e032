/*
 * Drives the MOBILE_LOCATOR tab of ShowFragmentToolsActivity under Robolectric against a stub
 * contacts provider. A number found in the contacts shows its name in a toast, and any other
 * number shows a not-found toast. Each lookup is added to a history list, newest first. The
 * history survives reopening the screen and can be emptied through a confirm dialog. Each test
 * opens a fresh screen in setup. lookUp types into N0, clicks c0 and drains the main looper so
 * queued work lands before the assertions run.
 */
package com.app.dashboardnew.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.dashboardnew.db.TrackHistoryFilter;
import com.app.dashboardnew.enums.TabItemsNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberLocatorTest {

    /** The device's contacts: one contact, "Ann", with the number 5550100. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The only column is DISPLAY_NAME, whatever projection the caller passes.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // Any URI is accepted. Only one whose last path segment is exactly 5550100 yields a
            // row, so every other lookup gets an empty cursor and must be reported as not found.
            if ("5550100".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Ann"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ShowFragmentToolsActivity activity;

    @Before
    public void openTheLocator() {
        // This is registered before the screen opens, so every query the screen makes against
        // ContactsContract.AUTHORITY reaches this stub.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity = com.app.dashboardnew.activity.ToolsScreenTest.open(TabItemsNew.MOBILE_LOCATOR.name());
    }

    private void lookUp(String number) {
        ((EditText) activity.findViewById(R.id.N0)).setText(number);
        activity.findViewById(R.id.c0).performClick();
        // Idling runs work posted to the main looper by the click, such as the toast and the list
        // refresh; without it the assertions can see the state from before the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private List<TrackHistoryFilter> history() {
        // Items are read straight from the adapter, so no layout pass is needed for rows to exist.
        ListView list = activity.findViewById(R.id.z1);
        List<TrackHistoryFilter> items = new java.util.ArrayList<>();
        // The unchecked cast assumes every adapter item is a TrackHistoryFilter; any other item
        // type throws ClassCastException here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((TrackHistoryFilter) list.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void numbersFoundAndNotFoundInTheContactsAreLookedUpAndKept() {
        lookUp("5550100");
        assertEquals("Ann", ShadowToast.getTextOfLatestToast());
        // Only the toast text is checked, so a miss still counts as a lookup and is kept in the
        // history.
        lookUp("5559999");
        assertEquals("No caller information found for this number", ShadowToast.getTextOfLatestToast());

        List<TrackHistoryFilter> history = history();
        assertEquals(2, history.size());
        // Newest first: the second lookup is at index 0 and the first at index 1.
        assertEquals("5559999", history.get(0).getContactNumber());
        assertEquals("5550100", history.get(1).getContactNumber());
        // With history present Z0 is visible and W4 is gone; the clearing test shows W4 coming
        // back once the list is empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Z0).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.W4).getVisibility());
        // The input field is emptied after each lookup.
        assertEquals("", ((EditText) activity.findViewById(R.id.N0)).getText().toString());

        // The history outlives the screen.
        activity = com.app.dashboardnew.activity.ToolsScreenTest.open(TabItemsNew.MOBILE_LOCATOR.name());
        // A newly opened activity still lists both entries, so the history is kept outside the
        // activity instance.
        assertEquals(2, history().size());
    }

    @Test
    public void anEmptyNumberIsRefused() {
        // A number of spaces only must be treated as empty.
        lookUp("   ");
        // The refusal shows up as an error set on N0 carrying the string S.
        assertEquals(activity.getString(R.string.S), ((EditText) activity.findViewById(R.id.N0)).getError().toString());
        assertEquals(0, history().size());
        // A null latest toast proves that no toast was shown at all, not even the not-found one.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theHistoryIsClearedFromItsConfirmDialog() {
        lookUp("5550100");
        // Clicking E3 opens a confirm dialog; btn_close on that dialog is the button that carries
        // out the clearing.
        activity.findViewById(R.id.E3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, history().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.W4).getVisibility());
    }
}
