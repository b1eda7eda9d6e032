/*
 * Static helpers shared by the screens: starting AutoCallDeleteTask for a number, building three
 * styled dialogs that report button presses through callback interfaces, and maintaining the
 * auto-removal list. Adding a number first checks MyDataBaseContact, then updates the caller's
 * list, stores a timestamped row and sends a local broadcast so BlockListView can refresh. Each
 * database helper is created per call rather than held.
 */
package com.q4u.autodelete.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.q4u.autodelete.R;
import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.fragments.BlockListView;
import com.q4u.autodelete.models.BlockListItems;
import com.q4u.autodelete.models.UserDetails;

import engine.app.server.v2.Slave;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Utils {

    public static void startAutoCallDelete(Context context, String phoneNumber) {

        // The extra key must match the one AutoCallDeleteTask.onHandleIntent reads, and
        // startService queues the intent for that service's worker thread.
        Intent triggerService = new Intent(context, AutoCallDeleteTask.class);
        triggerService.putExtra("phoneNumber", phoneNumber);
        context.startService(triggerService);
    }

    public static void showConfirmDialog(Context activity, final ADialogClicked aDialogClicked, String msg, String des, String cancelText, String confirmText) {
        final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
        if (dialog.getWindow() != null) {
            // Color 0 is fully transparent, so only the layout's own background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        // 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView or the
        // call throws.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView tv = dialog.findViewById(R.id.tv_title);
        TextView tv1 = dialog.findViewById(R.id.tv_description);
        tv.setText(msg);
        tv1.setText(des);
        Button ok = dialog.findViewById(R.id.btn_ok);
        Button close = dialog.findViewById(R.id.btn_close);
        ok.setText(confirmText);
        close.setText(cancelText);
        // Confirm runs the callback and then dismisses, whereas cancel hands the dialog to the
        // callback and leaves dismissal to it.
        ok.setOnClickListener(view -> {
            aDialogClicked.onConfirm();
            dialog.dismiss();
        });
        close.setOnClickListener(view -> aDialogClicked.onCancel(dialog));
        dialog.show();
    }

    public static void showCallPermissionDialog(Context activity, final ADialogClicked aDialogClicked) {
        final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_call_permission);

        TextView tv1 = dialog.findViewById(R.id.tv_description);
        CardView ll = dialog.findViewById(R.id.card_view);
        Button ok = dialog.findViewById(R.id.btn_ok);
        // Purchased users get the card hidden and the purchased wording, and everyone else sees
        // the card and the default wording.
        if (Slave.hasPurchased(activity)) {
            ll.setVisibility(View.GONE);
            tv1.setText(activity.getResources().getString(R.string.permission_message_purchased));
            ok.setText(activity.getResources().getString(R.string.permission_button_purchased));
        } else {
            ll.setVisibility(View.VISIBLE);
            tv1.setText(activity.getResources().getString(R.string.permission_message_default));
            ok.setText(activity.getResources().getString(R.string.permission_button_default));
        }
        Button close = dialog.findViewById(R.id.btn_close);
        ok.setOnClickListener(view -> {
            aDialogClicked.onConfirm();
            dialog.dismiss();
        });
        close.setOnClickListener(view -> aDialogClicked.onCancel(dialog));
        dialog.show();
    }


    /**
     * Takes the title, the prefilled number text and the two button labels, and the country code
     * field always starts as "+".
     */
    public static void showNumberInputDialog(Context activity, final ADialogClickedNo aDialogClicked, String msg, String des, String cancelText, String confirmText) {
        final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_number_input);
        TextView tv = dialog.findViewById(R.id.tv_title);
        tv.setText(msg);
        TextView tv1 = dialog.findViewById(R.id.et_country_code);
        TextView tv2 = dialog.findViewById(R.id.et_number);
        tv2.setText(des);
        tv1.setText("+");

        tv1.requestFocus();
        Button ok = dialog.findViewById(R.id.btn_ok);
        Button close = dialog.findViewById(R.id.btn_close);
        ok.setText(confirmText);
        close.setText(cancelText);
        ok.setOnClickListener(view -> aDialogClicked.onCancel(dialog));
        close.setOnClickListener(view -> {
            // Country code must be more than the "+" prefix
            if (tv1.length() > 1) {
                if (tv2.length() > 0) {
                    // Country code and number are joined without a separator, so "+44" and "1234"
                    // submit "+441234".
                    aDialogClicked.onNumberSubmitted(dialog, tv1.getText().toString() + tv2.getText().toString());
                } else {
                    Toast.makeText(activity, "First Add Number", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Please Add Country Code", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * A duplicate number, found by the same substring test as isNumberInBlockList, leaves the
     * caller's list and the database unchanged and only shows a toast.
     */
    public static void addToBlockList(String number, String name, List<BlockListItems> contactNumBackupList, Context context) {

        MyDataBaseContact contactDatabase = new MyDataBaseContact(context);

        if (!Utils.isNumberInBlockList(context, number)) {
            contactNumBackupList.add(new BlockListItems(number, name));

            Calendar calendar = Calendar.getInstance();
            // The timestamp is 24-hour dd/MM/yyyy HH:mm:ss in the device's default time zone.
            @SuppressLint("SimpleDateFormat") String dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime());
            contactDatabase.addBlockedContact(new UserDetails(name, number, dateFormat+""));
            // Sent after the insert, so any receiver that reloads from the database sees the new
            // row.
            Utils.broadcastBlockListUpdate(context);
            // Show toast
            Toast.makeText(context, "Added in Auto-Removal list successfully", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(context, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isNumberInBlockList(Context context, String number) {

        MyDataBaseContact contactDatabase = new MyDataBaseContact(context);

        UserDetails sharedPhoneListResponseModel = contactDatabase.getContactByNumber(number);


        // Same rule as AutoCallDeleteTask.isNumberBlocked: a row must be found and the given
        // number must contain its stored number.
        if (sharedPhoneListResponseModel != null && number.contains(sharedPhoneListResponseModel.getNumber())) {

            return true;

        } else {
            return false;
        }
    }

    public static void broadcastBlockListUpdate(Context context) {
        Log.d("sender", "Broadcasting message");
        // The action string must match the action the refresh receiver listens on, and
        // LocalBroadcastManager delivers only inside this process.
        Intent intent = new Intent(BlockListView.REFRESH_ACTION);
        // You can also include some extra data.
        intent.putExtra("message",true);



        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Used by the confirm and permission dialogs, and onCancel receives the dialog so the
     * implementer decides whether to dismiss it.
     */
    public interface ADialogClicked {
        void onConfirm();

        void onCancel(Dialog alertDialog);
    }

    /**
     * Used by the number input dialog, and onNumberSubmitted receives the joined country code and
     * number together with the still-open dialog.
     */
    public interface ADialogClickedNo {
        void onCancel(Dialog alertDialog);

        void onNumberSubmitted(Dialog alertDialog, String number);
    }
}
