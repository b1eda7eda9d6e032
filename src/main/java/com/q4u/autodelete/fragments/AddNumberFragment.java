/*
 * Form screen that adds one number and name to the contacts table. setup must be called first to
 * supply the activity and a caller-owned list, since submit uses both. On submit it applies a size
 * limit for non-premium users, checks the input and duplicates, then appends to the list, writes
 * the row with the current time, closes the activity and sends an update broadcast.
 */
package com.q4u.autodelete.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.q4u.autodelete.R;
import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.models.BlockListItems;
import com.q4u.autodelete.models.UserDetails;
import com.q4u.autodelete.utils.Utils;

import engine.app.adshandler.AHandler;
import engine.app.analytics.AppAnalyticsKt;
import engine.app.server.v2.Slave;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AddNumberFragment extends Fragment {
    private EditText numberField, nameField;
    private Activity activity;
    private TextView submitButton;
    private MyDataBaseContact contactDatabase;
    /**
     * Held by reference from setup, so additions made here appear in the caller's list.
     */
    private List<BlockListItems> blockList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the root of the layout file are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_add_number, null);
        contactDatabase = new MyDataBaseContact(getContext());
        numberField = view.findViewById(R.id.et_number);
        nameField = view.findViewById(R.id.et_name);
        submitButton = view.findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
        return view;
    }

    private void onSubmitClicked(View view) {
        AppAnalyticsKt.logEvent(getContext(), "RemoveLogs_PlusNumber_Yes");
        // The limit applies only when blockListLimit is set, non-empty and not "0", and only to
        // non-premium users; with "5" and five stored rows, 5 >= 5 opens the upgrade dialog and
        // returns before the form is read. A non-numeric value makes parseInt throw.
        if (contactDatabase.getAllContacts() != null && Slave.blockListLimit != null
                && Slave.blockListLimit.length() > 0 && !Slave.blockListLimit.equals("0")) {
            if (!Slave.isPremiumUser(getContext())) {
                if (contactDatabase.getAllContacts().size() >=
                        Integer.parseInt(Slave.blockListLimit)) {
                    showUpgradeDialog();
                    ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                    return;
                }
            }
        }

        String number = numberField.getText().toString();
        // An empty field only shows a toast; nothing is saved.
        if (number.length() <= 0) {
            Toast.makeText(activity, "Please enter the number", Toast.LENGTH_SHORT).show();
        } else {
            String name;
            if (nameField.getText().length() <= 0) {
                name = "Unknown";
            } else {
                name = nameField.getText().toString();
            }
            // The duplicate check runs on the raw text, before insertContact strips spaces and
            // cuts it to 10 characters.
            if (!Utils.isNumberInBlockList(getContext(), number)) {
                blockList.add(new BlockListItems(number, name));
                Calendar cal = Calendar.getInstance();
                // Day/month/year with 24-hour time, formatted in the default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDate = sdf.format(cal.getTime());
                UserDetails userContact = new UserDetails(name, number, currentDate);
                // insertContact normalizes the number inside the UserDetails and sets
                // contactsChanged.
                contactDatabase.insertContact(userContact);
                if (blockList.size() > 0) {
                    Toast.makeText(activity, "Contact added", Toast.LENGTH_SHORT).show();
                    // Finishing the activity does not stop this call, so the field reset and
                    // broadcast below still run.
                    requireActivity().finish();
                    numberField.setText(null);
                    Utils.broadcastBlockListUpdate(getContext());
                }
            } else {
                Toast.makeText(activity, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
            }
        }
        ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
    }

    /**
     * Only onCancel does anything: it opens the upgrade page with the "AutoDelete_Add_Number" tag
     * and dismisses the dialog; onConfirm is empty.
     */
    private void showUpgradeDialog(){
        Utils.showConfirmDialog(getContext(), new Utils.ADialogClicked() {
                    @Override
                    public void onConfirm(){
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        AHandler.getInstance().showUpgradePage(AddNumberFragment.this.getContext(), "AutoDelete_Add_Number");
                        dialog.dismiss();
                    }

                },getContext().getResources().getString(R.string.add_limit_title),
                getContext().getResources().getString(R.string.add_limit_message),
                getContext().getResources().getString(R.string.add_limit_positive),
                getContext().getResources().getString(R.string.add_limit_negative));
    }

    /**
     * Must run before the submit button is pressed, since onSubmitClicked uses activity for toasts
     * and the keyboard and appends to blockList.
     */
    public void setup(Activity activity, List<BlockListItems> blockList) {
        this.activity = activity;
        this.blockList = blockList;
    }
}
