/*
 * Backs a ListView of BlockListItems, where each item's key is a phone number and its value a
 * name. For each row, getView looks the number up in the device contacts to find a photo URI and a
 * display name. When there is no photo it falls back, through bindAvatar, to coloured initials or
 * a default avatar, and it also wires a delete button. Deleting goes through a dialog that removes
 * the matching row from MyDataBaseContact and then the item from the list. That list is the
 * caller's own object, so the caller sees the removal too. When the last item goes, a block-list
 * update broadcast is sent.
 */
package com.q4u.autodelete.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.q4u.autodelete.R;
import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.models.BlockListItems;
import com.q4u.autodelete.models.UserDetails;
import com.zennolin.callhistory.utils.CircleImageView;
import com.q4u.autodelete.utils.Utils;

import java.util.List;
import java.util.Random;

public class BlockListContactAdaptor extends BaseAdapter{

    private final LayoutInflater inflater;
    private final List<BlockListItems> items;
    private final Context context;
    /**
     * Opened per adapter instance and used only by the delete dialog to find and remove a stored
     * contact.
     */
    MyDataBaseContact database ;
    /**
     * Holds the contact id for the row being bound and is overwritten on every getView call.
     */
    long contactId;

    public BlockListContactAdaptor(Context context, List<BlockListItems> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
        database= new MyDataBaseContact(context) ;
    }

    /**
     * Caches a row's views in the row's tag, so a recycled row skips the findViewById calls.
     */
    static class ViewHolder {
        TextView numberView;
        TextView nameView;
        CircleImageView photoView;
        TextView initialsView;

    }

    // Returns the contact's photo URI, or null when the contact has no photo row
    public static Uri getContactPhotoUri(Context context, String contactNumber, long contactId) {
        try {
            // Only checks that a photo data row exists for this contact id; the URI returned is
            // built from the id alone.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst() == false) {
                cursor.close();
                return null;
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Uri contactUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return photoUri;
    }

    /**
     * Chooses between initials and the default avatar from the item's stored name, not from the
     * contacts lookup done in getView.
     */
    public void bindAvatar(int position,ViewHolder holder) {
        Log.i("details>>>..", "getView: 22...." + items.get(position).getValue());

        // A null, blank or "Unknown" name gets the default avatar.
        if (items.get(position).getValue() != null &&
                !items.get(position).getValue().trim().isEmpty() &&
                !items.get(position).getValue().equalsIgnoreCase("Unknown")) {
            holder.photoView.setVisibility(View.GONE);
            // For example, "  ann   lee " is collapsed and trimmed to "ann lee", split into two
            // parts, and shows "A".
            String displayName= items.get(position).getValue().replaceAll("( +)", " ").trim();

            String[] parts = displayName.split(" ");
            int count = parts.length <= 2 ? parts.length : 2;
            String text = null;
            // Only the first part's initial is kept, e.g. "Mary Ann" gives "M". Blank names
            // never reach this branch.
            for (int i = 0; i < count; i++) {
                if (text == null) {
                    text = String.valueOf(parts[i].charAt(0));
                    Log.d("", "blockedImagesText: " + text);
                }
            }
            holder.initialsView.setText(text.toUpperCase());
            holder.initialsView.setVisibility(View.VISIBLE);
        } else {
            holder.initialsView.setVisibility(View.GONE);
            holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
            holder.photoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters contacts by the URI-encoded number and keeps the _ID of the last row returned.
     * Exceptions are swallowed, and the value already in cid is returned.
     */
    public long lookupContactId(String phoneNumber){
        long cid = 0;
        try{
            String sanitizedNumber = Uri.encode(phoneNumber);
            Random rand = new Random();
            cid= rand.nextInt();

            Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, sanitizedNumber);
            Cursor phones = context.getContentResolver().query(
                    filterUri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup._ID},
                    null,
                    null,
                    null);

            while (phones.moveToNext()) {
                cid = phones.getLong(phones.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            phones.close();
        }catch (Exception e){
        }

        return cid;
    }


    /**
     * Returns the display name of the first contact matching the number. It returns null when the
     * query gives no cursor or no rows. Unlike lookupContactId, it does not catch exceptions.
     */
    public String lookupContactName(String phoneNumber) {
        String name = null;
        Cursor phones = null;
        String sanitizedNumber = Uri.encode(phoneNumber);
        Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, sanitizedNumber);
        phones = context.getContentResolver().query(
                filterUri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
                null,
                null,
                null);
        if (phones == null) {
            return null;
        }
        if (phones.moveToFirst()) {
            name = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));

        }
        if (!phones.isClosed()) phones.close();

        return name;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        // A new row is inflated only when there is none to recycle; otherwise the holder stored in
        // the view's tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_block_contact, parent, false);
            holder.numberView = (TextView) view.findViewById(R.id.number_view);
            holder.nameView = (TextView) view.findViewById(R.id.name_view);
            holder.photoView= (CircleImageView) view.findViewById(R.id.photo_view);
            holder.initialsView= (TextView) view.findViewById(R.id.initials_view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }


        // The contacts are queried on every bind, including rebinds of recycled rows, so scrolling
        // repeats these lookups.
        contactId = lookupContactId(items.get(position).getKey());

       Uri uri= getContactPhotoUri(context, items.get(position).getKey(),contactId);
        System.out.println("uri in track details"+items.get(position).getKey() +" "+uri+" "+contactId);
        Resources res = context.getResources();
        int[] rainbow = res.getIntArray(R.array.avatar_colors);
        Random rand = new Random();
        // A fresh random index is drawn on each bind, so the same row can change colour when it is
        // rebound. Both backgrounds must be GradientDrawable, or the casts below throw.
        int i = rand.nextInt(rainbow.length);
        // same random background colour for the photo and the initials
        GradientDrawable gd = (GradientDrawable) holder.photoView.getBackground();
        GradientDrawable gd1 = (GradientDrawable) holder.initialsView.getBackground();
        gd.setColor(rainbow[i]);
        gd1.setColor(rainbow[i]);

        // A URI alone is not enough: if setImageURI leaves no drawable, bindAvatar replaces the
        // photo with initials or the default avatar.
        if (uri != null) {
            Log.i("details>>>..", "getView: 00..." + position+items.size());
            holder.initialsView.setVisibility(View.GONE);
            holder.photoView.setImageURI(uri);
            holder.photoView.setVisibility(View.VISIBLE);

            if (holder.photoView.getDrawable() == null) {
                bindAvatar(position,holder);
            }
            System.out.println("uri in track details comming.."+holder.photoView.getDrawable());
        } else {
                Log.i("details>>>..", "getView: 11...." + position+items.size());
                bindAvatar(position,holder);
            }

        holder.numberView.setText(items.get(position).getKey());

        String blockedNumberName =lookupContactName(items.get(position).getKey());
        System.out.println("my blocked name "+blockedNumberName);

        // The contacts name wins over the stored name; with no contact match, the number is shown
        // on the name line too.
        if (blockedNumberName != null) {
            holder.nameView.setText(blockedNumberName);
        }
        else
            holder.nameView.setText(items.get(position).getKey());

        ImageView delete = (ImageView) view.findViewById(R.id.delete_button);
        // position is captured when the row is bound, so the dialog acts on whatever item sits at
        // that index when it runs.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog((Activity) context, items.get(position).getKey(), position);
            }
        });

        return view;
    }
    /**
     * Removes the item from the shared list. The update broadcast goes out only when this removal
     * empties the list, and notifyDataSetChanged then redraws the rows.
     */
    public void removeItem(int position) {
        items.remove(position);
        if (items.size()==0) {
            Utils.broadcastBlockListUpdate(context);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, not the item; getName and getNumber give the row's data.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The deletion runs in the onCancel callback; onConfirm is empty. The database row is found by
     * number and deleted by its phone digits. If no row is found, the list item stays and the
     * dialog is just dismissed. An exception skips the dismiss and is only printed.
     */
    protected void showDeleteDialog(Activity activity, final String number, final int position) {
        Utils.showConfirmDialog(activity, new Utils.ADialogClicked() {
            @Override
            public void onCancel(Dialog dialog) {
                try {
                    UserDetails details = database.findContact(number);
                    if (details != null) {
                        database.deleteContact(details.getPhoneDigits());
                        removeItem(position);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConfirm() {

            }
        }, activity.getResources().getString(R.string.delete_dialog_title), activity.getResources().getString(R.string.delete_dialog_message), activity.getResources().getString(R.string.delete_dialog_positive),
                activity.getResources().getString(R.string.delete_dialog_negative));

    }

    /**
     * The item's value is the name and its key the number, matching how getView uses them.
     */
    public String getName(int index){
        String name=items.get(index).getValue();
        return name;
    }
    public String getNumber(int index){
        String number=items.get(index).getKey();
        return number;
    }
}
