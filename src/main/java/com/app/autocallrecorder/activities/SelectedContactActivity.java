/*
 * Keeps and edits a stored list of contacts, either the selected list or the ignored list,
 * depending on the "isIgnored" launch extra; that extra picks both the list key and the
 * summary-text key. onCreate wires the views and loads the stored list. The add button opens the
 * system contact picker, whose result goes through onActivityResult into addContactFromPicker.
 * Long-pressing a row starts a contextual action mode where taps toggle rows, a checkbox toggles
 * every row, and the delete action removes checked contacts. Every change goes through
 * saveContactList, which sorts the list, refreshes the adapter, writes a one-line summary and
 * persists the list.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.adapter.ContactsAdaptor;
import com.app.autocallrecorder.models.ContactsInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.fragments.SettingsFragmentNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectedContactActivity extends BaseActivity {

    private ListView contactList;
    private TextView emptyText;
    private ImageView addButton;
    private ActionMode actionMode;
    private ActionModeCallback actionCallback;
    private ContactsAdaptor adapter;
    /**
     * In-memory list shown by the adapter; saveContactList sorts and persists it, and the
     * action-mode callback refills it in place.
     */
    private ArrayList<ContactsInfo> contacts = new ArrayList<>();
    /**
     * True when launched with "isIgnored"; it makes the ignored-list keys be used in place of the
     * selected-list keys.
     */
    private boolean ignoredMode = false;
LinearLayout container;
    private void loadContactList() {
        // A null or empty stored list leaves contacts unchanged, which on first load is empty, so
        // the empty-state text shows and the adapter gets no data.
        final ArrayList<ContactsInfo> saved = Prefs.getContactList(this,
                ignoredMode ? "PREF_LIST_IGNORED" : "PREF_LIST_SELECTED");
        if (saved != null && saved.size() > 0) {
            contacts.clear();
            contacts.addAll(saved);
        }
        if (contacts.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            adapter.setContacts(contacts);
        }
    }

    private void addContactFromPicker(Intent data) {
        // The picker returns a contact URI; its first row gives the contact id and whether the
        // contact has any phone number.
        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
        if (cursor.moveToFirst()) {
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String hasPhone = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
            if (hasPhone.equalsIgnoreCase("1")) {
                // Phone rows are looked up by contact id, and only the first returned number is
                // used, even when the contact has several.
                Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                        null, null);
                phones.moveToFirst();
                String number = phones.getString(
                        phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // An empty number gets the same message as a contact without a phone, and nothing
                // is saved.
                if (TextUtils.isEmpty(number)) {
                    AppUtils.showMessage(emptyText, R.string.x0);
                    return;
                }
                // A display name that is just the number is stored as no name
                if (name.equalsIgnoreCase(number)) {
                    name = "";
                }
                ContactsInfo contact = new ContactsInfo();
                contact.number = number;
                contact.name = name;
                // The duplicate check relies on ContactsInfo equality; on a match the user is told
                // and the list is left unchanged.
                if (contacts.contains(contact)) {
                    AppUtils.showMessage(emptyText, R.string.w0);
                    return;
                }
                contacts.add(contact);
                saveContactList();
            } else {
                AppUtils.showMessage(emptyText, R.string.x0);
            }
        }
    }

    /**
     * Called for long presses and, while the action mode is open, for plain taps. After the row is
     * flipped, the checked count decides the mode: the first checked row opens the action mode and
     * hides the add button, and unchecking the last one finishes it and shows the button again.
     */
    private void toggleSelection(int position) {
        ContactsAdaptor contactAdaptor = (ContactsAdaptor) contactList.getAdapter();
        contactAdaptor.toggle(position);
        boolean hasChecked = contactAdaptor.getSelectedCount() > 0;
        if (hasChecked && actionMode == null) {
            actionCallback = new ActionModeCallback(this);
            actionMode = startActionMode(actionCallback);
            addButton.setVisibility(View.GONE);
        } else if (!hasChecked && actionMode != null) {
            actionMode.finish();
            addButton.setVisibility(View.VISIBLE);
        }
        if (actionMode != null && actionCallback != null) {
            CheckBox box = actionCallback.selectAllBox;
            if (box != null) {
                // Keep the "select all" box in sync without triggering its listener
                actionCallback.ignoreCheckEvent = true;
                // The box is checked only when every row is checked, e.g. 3 of 3; 2 of 3 clears
                // it.
                box.setChecked(contactAdaptor.getSelectedCount() >= contactAdaptor.getCount());
                actionCallback.ignoreCheckEvent = false;
            }
        }
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(contactAdaptor.getSelectedCount()) + " selected");
        }
    }

    /**
     * Reached only from the select-all checkbox listener, so actionMode is set here. The adapter's
     * count is set to all rows or zero before the rows themselves are flipped, and the title
     * follows that count.
     */
    private void selectAll(boolean z) {
        if (z) {
            adapter.setSelectedCount(adapter.getCount());
        } else {
            adapter.setSelectedCount(0);
        }
        actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
        adapter.selectAll(z);
    }

    private void saveContactList() {
        // Named contacts alphabetically, unnamed ones last
        Collections.sort(contacts, new Comparator<ContactsInfo>() {
            public int compare(ContactsInfo contactsInfo, ContactsInfo contactsInfo2) {
                if (contactsInfo.name.isEmpty() && contactsInfo2.name.isEmpty()) {
                    return 0;
                }
                if (contactsInfo.name.isEmpty()) {
                    // Only the sign matters to the sort; the extreme values place the unnamed
                    // contact after any named one.
                    return Integer.MAX_VALUE;
                }
                if (contactsInfo2.name.isEmpty()) {
                    return Integer.MIN_VALUE;
                }
                return contactsInfo.name.compareTo(contactsInfo2.name);
            }
        });
        // An empty list writes a fixed "0 Contacts ..." summary instead of one built from a name.
        if (contacts.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            if (ignoredMode) {
                Prefs.putString(this, "PREF_IGNORED_CONTACT_TXT", "0 Contacts Ignored");
            } else {
                Prefs.putString(this, "PREF_SELECTED_CONTACT_TXT", "0 Contacts Selected");
            }
        } else {
            emptyText.setVisibility(View.GONE);
            adapter.setContacts(contacts);
            // The summary is the first name after sorting plus a count of the rest, e.g. three
            // contacts led by "Al" give "Al + 2 " followed by the mode's resource text, while one
            // contact gives just its name. Since unnamed contacts sort last, the first name is
            // empty only when no contact has a name.
            StringBuilder sb = new StringBuilder(contacts.get(0).name);
            if (contacts.size() > 1) {
                sb.append(" + " + (contacts.size() - 1) + " " +
                        (ignoredMode ? getResources().getString(R.string.Y)
                                : getResources().getString(R.string.e1)));
            }
            if (ignoredMode) {
                Prefs.putString(this, "PREF_IGNORED_CONTACT_TXT", sb.toString());
            } else {
                Prefs.putString(this, "PREF_SELECTED_CONTACT_TXT", sb.toString());
            }
        }
        // Raises a static flag on SettingsFragmentNew after the summary text is rewritten, so code
        // reading that flag sees the change.
        SettingsFragmentNew.contactTextStale = true;
        // The sorted list is stored under the mode's key, also when it is empty.
        Prefs.putContactList(this, ignoredMode ? "PREF_LIST_IGNORED" : "PREF_LIST_SELECTED",
                contacts);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Handles only request code 1, which the add button uses, together with Activity.RESULT_OK
        // (-1) and a returned intent.
        if (i == 1 && i2 == -1 && intent != null) {
            addContactFromPicker(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.j);
container = (LinearLayout) findViewById(R.id.i);
        showBannerAd(container);
        Toolbar toolbar = findViewById(R.id.y4);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read before the list is loaded, since loadContactList and saveContactList both use it to
        // pick their keys.
        ignoredMode = getIntent().getBooleanExtra("isIgnored", false);
        if (ignoredMode) {
            setTitle("Ignored Contacts");
        }
        addButton = findViewById(R.id.Q0);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivityForResult(
                        new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI),
                        1);
            }
        });
        contactList = (ListView) findViewById(R.id.f2);
        emptyText =findViewById(R.id.V4);
        adapter = new ContactsAdaptor(this);
        contactList.setAdapter(adapter);
        // A long press always toggles the row and consumes the event; a plain tap toggles only
        // while the action mode is open.
        contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos,
                                           long id) {
                toggleSelection(pos);
                return true;
            }
        });
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (actionMode != null) {
                    toggleSelection(pos);
                }
            }
        });
        loadContactList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Any other item goes to the superclass; this id closes the activity.
        if (itemId != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * Drives the contextual action mode; it holds the select-all checkbox and the flag that tells
     * the activity's own check changes apart from user taps.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        SelectedContactActivity activity;
        CheckBox selectAllBox;
        boolean ignoreCheckEvent;

        public ActionModeCallback(SelectedContactActivity callContext) {
            activity = callContext;
            ignoreCheckEvent = false;
        }

        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            // The select-all item is left to its checkbox listener; any other action item deletes.
            if (itemId == R.id.Y3) {
                return false;
            }
            // Remove every checked contact
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < activity.contacts.size(); i++) {
                if (!activity.contacts.get(i).selected) {
                    arrayList.add(activity.contacts.get(i));
                }
            }
            activity.contacts.clear();
            activity.contacts.addAll(arrayList);
            activity.saveContactList();
            AppUtils.showMessage(activity.emptyText,R.string.a0);
            // Finishing the mode leads to onDestroyActionMode, which clears the adapter selection
            // and shows the add button.
            actionMode.finish();
            return false;
        }

        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.f, menu);
            menu.findItem(R.id.d).setVisible(false);
            selectAllBox = (CheckBox) menu.findItem(R.id.Y3).getActionView();
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The flag is cleared after every event, so a suppressed change skips
                    // selectAll once and later user taps act normally.
                    if (!ignoreCheckEvent) {
                        activity.selectAll(checked);
                    }
                    ignoreCheckEvent = false;
                }
            });
            return true;
        }

        public void onDestroyActionMode(ActionMode actionMode) {
            ((ContactsAdaptor) activity.contactList.getAdapter()).clearSelection();
            activity.actionMode = null;
            activity.addButton.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // False reports that the menu was not changed.
            return false;
        }
    }
}
