/*
 * Backs a list view of blocked numbers; each row shows the number, the name, a contact photo or
 * initials, and a delete button. For every row, getView looks up a contact id by number and asks
 * the contacts provider whether that contact has a photo, falling back to bindAvatar when it has
 * none. Deleting asks for confirmation, removes the entry from the AppSQLiteOpenHelper block list
 * and from the backing list, and shows BlockListView's empty layout when nothing is left.
 */
package com.app.autocallrecorder.callblocker.adaptor;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.app.autocallrecorder.callblocker.Database.AppSQLiteOpenHelper;
import com.app.autocallrecorder.callblocker.callblocking.BlockListItems;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;
import com.app.autocallrecorder.callblocker.callblocking.UserDetails;
import com.zennolin.callhistory.utils.CircleImageView;

import java.util.List;
import java.util.Random;

public class BlockListContactAdaptor extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BlockListItems> items;
    private Context context;

    /**
     * Holds the id for the row most recently bound by getView; each bind overwrites it.
     */
    long contactId;

    AppSQLiteOpenHelper helper ;

    public BlockListContactAdaptor(Context mcontext, List<BlockListItems> flist) {
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = flist;
        this.context =  mcontext;
        helper = new AppSQLiteOpenHelper(context);
    }

    /**
     * Returns a URI only when the contacts Data table has a row with this contact id and the photo
     * MIME type; the URI is the contact's URI with the photo directory appended. A null cursor, no
     * matching row or any exception gives null.
     */
    public static Uri getContactPhotoUri(Context context, String number, long contactId) {
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Contacts.Photo.CONTACT_ID + "=" + contactId + " AND " + "mimetype" + "='" + "vnd.android.cursor.item/photo" + "'", null, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            cursor.close();
            Uri contactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            return contactPhotoUri;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A named entry shows up to two initials, taken from its first two words, and hides the photo;
     * "Unknown" in any letter case shows the default drawable instead. Example: "  john   smith
     * doe " collapses to "john smith doe", the first two parts give "js", and "JS" is shown.
     */
    public void bindAvatar(int position, final ViewHolder holder) {

        if(!items.get(position).getName().equalsIgnoreCase("Unknown")){

            holder.photoView.setVisibility(View.GONE);

            final String clean_text = items.get(position).getName().replaceAll("( +)", " ").trim();
            String[] parts = clean_text.split(" ");

            String initialsName =null;
            int len = parts.length;
            if(len > 2)  len = 2;

            for (int i=0 ;i<len; i++){
                // Empty parts occur when the trimmed name is empty, since split then yields one
                // empty string; initials stay null and an empty text is shown.
                if (parts[i].isEmpty()) continue;
                if(initialsName==null){
                    initialsName = String.valueOf(parts[i].charAt(0));
                }else
                    initialsName = initialsName + parts[i].charAt(0);
            }

            holder.initialsView.setText(initialsName == null ? "" : initialsName.toUpperCase());

            holder.initialsView.setVisibility(View.VISIBLE);

        }
        else {
            holder.initialsView.setVisibility(View.GONE);
            holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.n));
            holder.photoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from a random int, so a number that matches no contact still yields an id. When the
     * phone lookup returns rows, the _ID of the last one wins, and an exception returns whatever
     * id was set by then.
     */
    public long getContactIdByNumber(String number) {
        long contactId=0;
        try {
            String phoneNumber    = Uri.encode(number);
            // Fallback id when the lookup finds no contact
            contactId = new Random().nextInt();
            Cursor contactLookupCursor

                    = context.getContentResolver().query(
                    Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            phoneNumber),
                    new String[] {
                            ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup._ID
                    }
                    , null, null, null);
            while(contactLookupCursor.moveToNext()){
                // Data._ID and the projected PhoneLookup._ID both name the "_id" column, so the
                // lookup by name finds it.
                contactId = contactLookupCursor.getLong(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
            }
            contactLookupCursor.close();
            return contactId;
        } catch (Exception e) {

        }

        return contactId;
    }

    /**
     * Removes from the list passed to the constructor, so the caller's list shrinks too, and shows
     * the empty layout once it reaches zero before refreshing the view.
     */
    public void removeItem(int positionToRemove)
    {
        items.remove(positionToRemove);
        if (items.size() == 0)
        {
            BlockListView.emptyLayout.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * On Yes, the stored row is resolved through getContact, with the same prefix matching used
     * for call blocking, and deleted by that row's clean number; the list item at position is then
     * dropped.
     */
    protected void showDeleteDialog(final Activity activity, final String name, final String number, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.s1));
        builder.setMessage(activity.getResources().getString(R.string.r1));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    UserDetails u = helper.getContact(number);
                    helper.deleteContact(u.getCleanNumber());
                    removeItem(position);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    static class ViewHolder {
        TextView nameView;
        TextView detailView;
        CircleImageView photoView;
        TextView initialsView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the item, as getItemId also does.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates and caches the four views once per new row; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.r, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.J);
            holder.detailView = (TextView) convertView.findViewById(R.id.I);
            holder.photoView = (CircleImageView) convertView.findViewById(R.id.i1);
            holder.initialsView = (TextView) convertView.findViewById(R.id.h1);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind runs two content provider queries: one for the contact id and one to check
        // for a photo.
        contactId = getContactIdByNumber(items.get(position).getNumber());
        Uri responseUri = getContactPhotoUri(context, items.get(position).getNumber(), contactId);
        System.out.println("uri in track details" + items.get(position).getNumber() +" "+ responseUri + " " +contactId);

        if (responseUri != null) {

            holder.initialsView.setVisibility(View.GONE);

            holder.photoView.setImageURI(responseUri);


            holder.photoView.setVisibility(View.VISIBLE);

            // When setImageURI leaves no drawable, the photo could not be loaded, so initials or
            // the default image are shown instead.
            if(holder.photoView.getDrawable()==null){
               bindAvatar(position, holder);
            }

            System.out.println("uri in track details comming.." + holder.photoView.getDrawable());

        }
        else  {

            System.out.println("uri in track details.." + items.get(position).getName().equalsIgnoreCase("Unknown")  + "   " + items.get(position).getNumber());

            bindAvatar(position, holder);

        }

        // The number goes into nameView and the name into detailView.
        holder.nameView.setText(items.get(position).getNumber());
        holder.detailView.setText(items.get(position).getName());

        ImageView deleteBtn = (ImageView) convertView.findViewById(R.id.a);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity for the dialog, so the adapter must be built
                // with an Activity; position is captured per bind, and the dialog removes whatever
                // item sits there when Yes is pressed.
                showDeleteDialog((Activity) context, items.get(position).getName(), items.get(position).getNumber(), position);
            }
        });

        return convertView;
    }
}
