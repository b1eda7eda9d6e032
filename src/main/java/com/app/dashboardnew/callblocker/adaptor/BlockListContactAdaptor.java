/*
 * Backs a list of blocked numbers, where each row shows the number, the name and an avatar. The
 * avatar is the contact's photo when the phone's contacts hold one for that number; otherwise it
 * is up to two initials, or a fixed drawable for names equal to "Unknown". getView resolves the
 * contact id through lookupContactId, passes it to getContactPhotoUri, and falls back to
 * bindAvatarInitials when no photo loads. Each row's delete icon opens showDeleteDialog.
 * Confirming deletes the record through AppSQLiteOpenHelper, then removeItem drops the row from
 * the shared items list and refreshes the list.
 */
package com.app.dashboardnew.callblocker.adaptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.views.CircleImageView;
import com.app.dashboardnew.callblocker.Database.AppSQLiteOpenHelper;
import com.app.dashboardnew.callblocker.callblocking.BlockListItems;
import com.app.dashboardnew.callblocker.callblocking.BlockListView;
import com.app.dashboardnew.callblocker.callblocking.UserDetails;

import java.util.List;
import java.util.Random;

public class BlockListContactAdaptor extends BaseAdapter {

    private LayoutInflater inflater;
    private java.util.List<BlockListItems> items;
    private Context context;
    /**
     * Overwritten on every getView call with the id for the row being bound, so it carries no
     * meaning between rows.
     */
    long contactId;
    /**
     * Used only by the delete dialog to find and remove the stored record for a number.
     */
    AppSQLiteOpenHelper dbHelper;

    public BlockListContactAdaptor(Context context, List<BlockListItems> items) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;
        this.context = context;
         dbHelper = new AppSQLiteOpenHelper(context);
    }

    /**
     * Checks the contacts Data table for a photo row belonging to contactID. If one exists, it
     * returns the contact's photo directory URI; if none exists or the query throws, it returns
     * null.
     */
    public static Uri getContactPhotoUri(Context context, String number,long contactID ) {
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor c= cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ "="+contactID+" AND "+ ContactsContract.Data.MIMETYPE+"='"+ ContactsContract.CommonDataKinds.Photo .CONTENT_ITEM_TYPE+"'",null,null);
            if(c == null) {
                return null;
            }
            else {
                // Only the existence of a photo row matters here: the cursor is closed in both
                // cases, and the URI is built from the id alone.
                if (c.moveToFirst()) {
                    c.close();
                }else {
                    c.close();
                    return null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactID), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);


    }


    static class ViewHolder

    {
        TextView numberText;
        TextView nameText;
        CircleImageView avatarImage;
        TextView initialsText;
    }

    public void bindAvatarInitials(int position, ViewHolder holder){
        // A name equal to "Unknown", in any case, gets the fixed drawable. Every other name gets
        // text initials, and the image view is hidden.
        if (!items.get(position).getName().equalsIgnoreCase("Unknown")) {
            holder.avatarImage.setVisibility(View.GONE);
            // Runs of spaces collapse to one, so split yields no empty parts between words. For
            // example, "ann  lee smith" gives three parts; the first two give "al", shown as "AL".
            String initials = items.get(position).getName().replaceAll("( +)", " ").trim();
            String[] nameParts = initials.split(" ");
            String firstInitial = null;
            //we check the number of parts of the name
            //and loop through 2 of them (first and last name - or last and first)
            //and retrieve the first letter.
            int count = nameParts.length > 2 ? 2 : nameParts.length;
            for (int i = 0; i < count; i++) {
                if (firstInitial == null) {
                    //initials value is null, that means this is the first time we are adding an initial.
                    firstInitial = String.valueOf(nameParts[i].charAt(0));
                } else {
                    //initials value is not null, that means this is not the first time we are adding an initial.
                    //so we append the initial instead of replacing it (like we did above)
                    firstInitial = firstInitial + nameParts[i].charAt(0);
                }
            }
            //set initials to the text view
            holder.initialsText.setText(firstInitial.toUpperCase());
            holder.initialsText.setVisibility(View.VISIBLE);
        } else {
            holder.initialsText.setVisibility(View.GONE);
            holder.avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.n));
            holder.avatarImage.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Queries the contacts PhoneLookup filter with the number URI-encoded as a path segment, and
     * keeps the _id of the last matching row. With no match, or if anything in the lookup throws,
     * the random value set first is returned, so an unmatched number gets a fresh random id on
     * each call.
     */
    public long lookupContactId(String phoneNumber) {
        long result = 0L;
        try{
        final String cleanNumber = Uri.encode(phoneNumber);
        // random id when no contact matches the number
        result = new Random().nextInt();
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, cleanNumber),
                new String[]{"display_name", "_id"}, null, null, null);

        // Query the contact ID
        while (cursor.moveToNext()) {
            // Several contacts can share a number; the loop leaves the id of the last one.
            result = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        cursor.close();
        }catch (Exception e){
        }
        return result;
    }
    /**
     * The position indexes the same list object passed to the constructor, so the caller's list
     * shrinks too. The empty layout is shown when the last row goes, and nothing here hides it
     * again.
     */
    public void removeItem(int position){

        items.remove(position);
        if (items.size()==0){
            BlockListView.emptyLayout.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();


    }

    /**
     * Confirming removes the database record and then the row at the position that was captured
     * when the delete icon was bound.
     */
    protected void showDeleteDialog(Activity activity, String name,String number, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.s1));
        builder.setMessage(activity.getResources().getString(R.string.r1));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    // The record is looked up by the number as displayed, but deleted by its
                    // stored normalized number, so the lookup must come first.
                    UserDetails userDetails = dbHelper.getContact(number);
                    dbHelper.deleteContact(userDetails.getNormalizedNumber());
                    removeItem(position);

                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
        builder.create().show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        // Rows are recycled: a layout is inflated only when no convertView is given, and the
        // ViewHolder stored as its tag keeps the child views found once.
        ViewHolder holder = null;
        View vi = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.r, arg2, false);


            holder.numberText = (TextView) vi.findViewById(R.id.J);
            holder.nameText = (TextView) vi.findViewById(R.id.I);
            holder.avatarImage = (CircleImageView) vi.findViewById(R.id.i1);
            holder.initialsText = (TextView) vi.findViewById(R.id.h1);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // The contact lookup and the photo query run on every bind, including binds of recycled
        // rows.
        contactId =lookupContactId(items.get(position).getNumber());
        Uri uri = getContactPhotoUri(context,items.get(position).getNumber(),contactId);
        System.out.println("uri in track details"+items.get(position).getNumber()+" "+uri+" "+contactId);
        if (uri != null) {
            holder.initialsText.setVisibility(View.GONE);
            holder.avatarImage.setImageURI(uri);
            holder.avatarImage.setVisibility(View.VISIBLE);
            // A URI that fails to load leaves no drawable, so the initials or the fixed drawable
            // take over.
            if(holder.avatarImage.getDrawable()==null){
                bindAvatarInitials(position,holder);
            }
            System.out.println("uri in track details comming.."+holder.avatarImage.getDrawable());

        } else {
            System.out.println("uri in track details.."+(items.get(position).getName().equalsIgnoreCase("Unknown"))+"   "+items.get(position).getNumber());
            bindAvatarInitials(position,holder);
            }

        holder.numberText.setText(items.get(position).getNumber());
        holder.nameText.setText(items.get(position).getName());

        // A new listener is set on each bind, so a recycled row's icon acts on the position the
        // row shows now.
        ImageView deleteImage = vi.findViewById(R.id.a);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog((Activity)context,items.get(position).getName(),items.get(position).getNumber(),position);
            }
        });

        return vi;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the BlockListItems entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
